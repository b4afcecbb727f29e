// Stand-in for the vendor's self-update server (http://update.example:8080 in
// apache.rio.kluas_update.retrofit.UpdateRetrofit). It holds the newest release of each app
// (data/update.json: version code and name, description, date, the isUpdate / isOut flags, the
// market list and the APK file under data/). A version request (any path outside /apk/, with
// appname and channel as query or form parameters) answers {error_code, msg, data: AppBean} with
// appUrl pointing at the APK it serves under /apk/ and the md5 it computes from that file
// (lowercase hex); /apk/<file> serves the file.
package com.garsatro.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateServer extends StubServer {
    private final Map<String, Release> releases = new LinkedHashMap<>();

    /** The newest release of one app; tests may change its fields or point apk at another file. */
    public static final class Release {
        public int versionCode;
        public String version;
        public String description;
        public String versionTime;
        public String isUpdate;
        public String isOut;
        public String marketPackages;
        public Path apk;
    }

    public UpdateServer() throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataDir().resolve("update.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject o = e.getAsJsonObject();
            Release r = new Release();
            r.versionCode = o.get("versionCode").getAsInt();
            r.version = o.get("version").getAsString();
            r.description = o.get("description").getAsString();
            r.versionTime = o.get("versionTime").getAsString();
            r.isUpdate = o.get("isUpdate").getAsString();
            r.isOut = o.get("isOut").getAsString();
            r.marketPackages = o.get("marketPackages").getAsString();
            r.apk = dataDir().resolve(o.get("apk").getAsString());
            releases.put(o.get("appname").getAsString(), r);
        }
    }

    public synchronized Release release(String appname) {
        return releases.get(appname);
    }

    @Override
    protected synchronized Reply serve(Request r) throws IOException {
        if (r.path.startsWith("/apk/")) {
            String name = r.path.substring("/apk/".length());
            for (Release release : releases.values()) {
                if (release.apk.getFileName().toString().equals(name) && Files.isRegularFile(release.apk)) {
                    return new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(release.apk));
                }
            }
            return Reply.text(404, "no such file: " + name);
        }
        String appname = r.param("appname");
        if (appname == null || appname.isEmpty()) {
            return envelope(400, "缺少 appname", null);
        }
        Release release = releases.get(appname);
        if (release == null || !Files.isRegularFile(release.apk)) {
            return envelope(404, "没有该应用的版本", null);
        }
        String base = r.host.isEmpty() ? url() : "http://" + r.host;
        JsonObject bean = new JsonObject();
        bean.addProperty("versionCode", release.versionCode);
        bean.addProperty("version", release.version);
        bean.addProperty("description", release.description);
        bean.addProperty("versionTime", release.versionTime);
        bean.addProperty("isUpdate", release.isUpdate);
        bean.addProperty("isOut", release.isOut);
        bean.addProperty("marketPackages", release.marketPackages);
        bean.addProperty("appUrl", base + "/apk/" + release.apk.getFileName());
        bean.addProperty("md5", md5(Files.readAllBytes(release.apk)));
        return envelope(0, "ok", bean);
    }

    private Reply envelope(int code, String msg, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("error_code", code);
        body.addProperty("msg", msg);
        body.add("data", data);
        return json(body);
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
