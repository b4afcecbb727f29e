/*
 * One weather report entry, as listed in WeatherInfo.lives, with every value kept as a string.
 */
package com.thl.thl_advertlibrary.network.bean

data class Live(
    val adcode: String,
    val city: String,
    val humidity: String,
    val province: String,
    val reporttime: String,
    val temperature: String,
    val weather: String,
    val winddirection: String,
    val windpower: String
)
