// Stand-in for the thl ad library's config server (AdvertConfig.GENERAL_HOST_BUSS,
// http://ads.example:8080) and its service host (http://service.example, the absolute URLs in
// com.thl.thl_advertlibrary.network.ApiService). It answers from data/ad_config.json, per package:
// GetAppSet_v2 the app-set row (FreeTimeModel), GetAllAdList_v2 the ad rows (AdvertModel),
// Agreement the agreement-update row; InfoView_v2 (ad status) and VIPPayErr reports are stored.
// Every answer is the envelope {code, msg, data} (200 = success).
package com.garsatro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers the ad library's config calls from the per-package apps object of ad_config.json, which
 * is held in memory so tests can edit rows through appSet and adverts. serve routes by path. The
 * app-set, ad-list and ad-status calls first need F_Package, a numeric F_VersionCode and a
 * non-empty sig, and the sig value is never verified. Ad-status and VIP-error calls are recorded
 * with only their listed parameters, and reports returns a copy of that list.
 */
public class AdConfigServer extends StubServer {
    private final JsonObject apps;
    private final List<JsonObject> reports = new ArrayList<>();

    public AdConfigServer() throws IOException {
        try (Reader reader = Files.newBufferedReader(dataDir().resolve("ad_config.json"), StandardCharsets.UTF_8)) {
            apps = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("apps");
        }
    }

    /** The app-set row of a package (tests may change it). */
    public synchronized JsonObject appSet(String pkg) {
        return app(pkg) == null ? null : app(pkg).getAsJsonObject("appSet");
    }

    /** The ad rows of a package (tests may change them). */
    public synchronized JsonArray adverts(String pkg) {
        return app(pkg) == null ? null : app(pkg).getAsJsonArray("adverts");
    }

    /** The ad status and VIP payment error reports received, in order. */
    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    private JsonObject app(String pkg) {
        return pkg == null || !apps.has(pkg) ? null : apps.getAsJsonObject(pkg);
    }

    @Override
    protected synchronized Reply serve(Request r) {
        switch (r.path) {
            case "/Api/Appcomm/GetAppSet_v2":
                return signed(r, "appSet");
            case "/Api/Appcomm/GetAllAdList_v2":
                return signed(r, "adverts");
            case "/Api/Appcomm/InfoView_v2":
                return infoView(r);
            case "/Api/Appcomm/VIPPayErr":
                return report(r, "VIPPayErr", "F_Package", "F_Channel", "version", "userId", "payType", "name",
                        "sdkTimesdk", "synTime", "orderSn", "isValidValue");
            case "/Api/AppApi/Agreement": {
                JsonObject app = app(r.param("package"));
                return app == null ? envelope(404, "应用未配置", null) : envelope(200, "成功", app.get("agreement"));
            }
            default:
                return Reply.text(404, "no such api: " + r.path);
        }
    }

    private Reply signed(Request r, String part) {
        String problem = checkCommon(r);
        if (problem != null) {
            return envelope(400, problem, null);
        }
        JsonObject app = app(r.param("F_Package"));
        return app == null ? envelope(404, "应用未配置", null) : envelope(200, "成功", app.get(part));
    }

    private Reply infoView(Request r) {
        String problem = checkCommon(r);
        if (problem != null) {
            return envelope(400, problem, null);
        }
        JsonArray rows = adverts(r.param("F_Package"));
        boolean known = false;
        if (rows != null) {
            for (JsonElement e : rows) {
                known |= e.getAsJsonObject().get("advert_id").getAsString().equals(r.param("F_InfoId"));
            }
        }
        if (!known) {
            return envelope(404, "广告不存在", null);
        }
        // F_Work must be an optional minus sign followed by digits, such as -1 or 3; any other
        // value gets a 400 and is not recorded.
        if (r.param("F_Work") == null || !r.param("F_Work").matches("-?\\d+")) {
            return envelope(400, "F_Work 错误", null);
        }
        return report(r, "InfoView", "F_InfoId", "F_Work", "F_ErrCode", "F_Package", "F_Channel", "F_VersionCode");
    }

    private String checkCommon(Request r) {
        if (r.param("F_Package") == null || r.param("F_Package").isEmpty()) {
            return "缺少 F_Package";
        }
        if (r.param("F_VersionCode") == null || !r.param("F_VersionCode").matches("\\d+")) {
            return "F_VersionCode 错误";
        }
        if (r.param("sig") == null || r.param("sig").isEmpty()) {
            return "缺少签名";
        }
        return null;
    }

    private Reply report(Request r, String kind, String... names) {
        JsonObject report = new JsonObject();
        report.addProperty("kind", kind);
        for (String name : names) {
            if (r.param(name) != null) {
                report.addProperty(name, r.param(name));
            }
        }
        reports.add(report);
        return envelope(200, "成功", null);
    }

    private Reply envelope(int code, String msg, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        body.add("data", data);
        return json(body);
    }
}
