package com.syberel.advert_helper.adv.utils

import com.thl.thl_advertlibrary.network.bean.FreeTimeModel
import org.litepal.LitePal

/**
 * The app settings stored from the last GetAppSet_v2 answer (null when none is stored).
 */
object AppConfigUtils {
    fun getAppConfig(): FreeTimeModel? = LitePal.findFirst(FreeTimeModel::class.java)
}
