package com.cylevel.network

import retrofit2.Response

/**
 * The outer isSuccessful is the HTTP status. A successful reply with no body goes to fail with
 * code 0.
 */
suspend fun <Data> Response<DataResponse<Data>>.transform(
    success: suspend (Data) -> Unit,
    fail: suspend (Code) -> Unit = {},
) {
    if (isSuccessful) {
        body()?.run {
            if (isSuccessful) {
                success(data)
            } else {
                fail(Code.of(code,msg))
            }
        } ?: run {
            fail(Code.of(0,"请求响应为空"))
        }
    } else {
        fail(Code.of(code(),message()))
    }
}
