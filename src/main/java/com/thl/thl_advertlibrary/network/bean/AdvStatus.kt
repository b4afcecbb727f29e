/*
 * Sealed set of ad events, each pairing a label with an int code, where Error also carries its own
 * error code.
 */
package com.thl.thl_advertlibrary.network.bean

/**
 * 广告上传状态
 */
sealed class AdvStatus(
    val label: String,
    val value: Int
) {
    object Get : AdvStatus("获取", 0)
    object Show : AdvStatus("展示", 1)
    object Click : AdvStatus("点击", 2)
    object Cancel : AdvStatus("取消", 3)
    object Skip : AdvStatus("跳过", 4)
    class Error(val errorCode: String) : AdvStatus("异常", -1)
}
