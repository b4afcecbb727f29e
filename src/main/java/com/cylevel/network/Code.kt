/*
 * An immutable status value that pairs a numeric code and a message with an optional cause. OK and
 * Net are shared presets, and of builds any other value.
 */
package com.cylevel.network

data class Code(val code: Int, val msg: String, val throwable: Throwable? = null) {
    companion object {
        val OK = Code(1, "成功")
        val Net = Code(2, "网络出错")
        fun of(code: Int, message: String, throwable: Throwable? = null): Code =
            Code(code, message, throwable)
    }

    override fun toString(): String =
        if (throwable == null) "code:$code msg:$msg"
        else "code:$code msg:$msg throwable:$throwable"
}
