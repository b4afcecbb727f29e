/*
 * Reports a generic advert-list error to fail, always with code -1 and a fixed message.
 */
package com.thl.thl_advertlibrary.network

import com.cylevel.network.Code

fun reportAdvertListError(fail: (code: Code) -> Unit) = fail(Code.of(-1, "发生错误"))
