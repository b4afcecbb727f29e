/*
 * Runs fetchConfigAdvertListContent with a 5000 ms limit; an overrun or any other thrown exception
 * reaches fail as code -1 with the exception attached.
 */
package com.thl.thl_advertlibrary.network

import com.cylevel.network.Code
import kotlinx.coroutines.withTimeout

suspend fun ApiUtils.fetchConfigAdvertListWithTimeout(
    success: () -> Unit,
    fail: (code: Code) -> Unit
) = try {
    withTimeout(5000) {
        fetchConfigAdvertListContent(
            success = { success() },
            fail = fail
        )
    }
} catch (e: Exception) {
    fail(Code.of(-1, "获取广告数据及APP设置失败！", e))
}
