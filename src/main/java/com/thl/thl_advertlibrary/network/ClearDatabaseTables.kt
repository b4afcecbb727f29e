/*
 * Deletes all stored AdvertModel and FreeTimeModel rows through LitePal, logging before and after.
 */
package com.thl.thl_advertlibrary.network

import android.util.Log

import com.thl.thl_advertlibrary.network.bean.AdvertModel
import com.thl.thl_advertlibrary.network.bean.FreeTimeModel

import org.litepal.LitePal

/**
 * 清空数据库表
 */
suspend fun ApiUtils.clearDatabase(): Int {
    Log.d("【Advert】", "clearDatabase ====> start")
    LitePal.deleteAll(AdvertModel::class.java)
    LitePal.deleteAll(FreeTimeModel::class.java)
    // The returned Int is just what Log.d returns, not a count of deleted rows.
    return Log.d("【Advert】", "clearDatabase ====> end")
}
