/*
 * Checks that Gson fills the typed data of the two reply wrappers when given a TypeToken for the
 * full generic type. The wrappers are BaseEntity from the business API and DataModel from the
 * update API, and the checks include their success and invalid-token flags.
 */
package com.garsatro.photomaster.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import apache.rio.kluas_base.bean.response.Res_UserInfo;
import apache.rio.kluas_update.bean.AppBean;
import apache.rio.kluas_update.bean.DataModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

public class BaseEntityTest {
    private final Gson gson = new Gson();

    @Test
    public void businessReplyReadsCodeMessageAndTypedData() {
        // The anonymous TypeToken subclass keeps the Res_UserInfo type argument that erasure would
        // drop, so getData returns a Res_UserInfo and not a map.
        BaseEntity<Res_UserInfo> ok = gson.fromJson(
                "{\"error_code\":200,\"msg\":\"ok\",\"data\":{\"status\":\"2\",\"available_times\":3}}",
                new TypeToken<BaseEntity<Res_UserInfo>>() {}.getType());
        assertTrue(ok.isSuccess());
        assertFalse(ok.isInvalid());
        assertEquals("2", ok.getData().getStatus());
        assertEquals(3, ok.getData().getAvailable_times());

        // With error_code 10001 the reply is not a success and isInvalid is true, while msg still
        // comes through and a null data is accepted.
        BaseEntity<Res_UserInfo> expired = gson.fromJson(
                "{\"error_code\":10001,\"msg\":\"token expired\",\"data\":null}",
                new TypeToken<BaseEntity<Res_UserInfo>>() {}.getType());
        assertFalse(expired.isSuccess());
        assertTrue(expired.isInvalid());
        assertEquals("token expired", expired.getMsg());
    }

    @Test
    public void updateReplyReadsAppBean() {
        DataModel<AppBean> model = gson.fromJson(
                "{\"error_code\":0,\"data\":{\"versionCode\":2024052039,\"isUpdate\":\"0\",\"md5\":\"0f8\"}}",
                new TypeToken<DataModel<AppBean>>() {}.getType());
        assertTrue(model.isSuccess());
        assertEquals(2024052039, model.getData().getVersionCode());
        assertEquals("0", model.getData().getIsUpdate());
    }
}
