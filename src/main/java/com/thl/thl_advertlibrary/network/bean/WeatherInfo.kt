/*
 * Weather query response, whose lives list holds the individual reports.
 */
package com.thl.thl_advertlibrary.network.bean

data class WeatherInfo(
    val count: String,
    val info: String,
    val infocode: String,
    val lives: List<Live>,
    val status: String
) {
    /**
     * True only when status is exactly "1".
     */
    val isSuccess: Boolean
        get() = status == "1"
}
