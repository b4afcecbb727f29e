/*
 * Models a reply envelope of code, data and message, where Gson also accepts status and info as
 * key names. transform turns a Retrofit response into one success or fail call.
 */
package com.cylevel.network

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import retrofit2.Response

@Serializable
data class DataResponse<T>(
    @SerializedName(value = "code", alternate = ["status"]) val code: Int,
    @Contextual val data: T,
    @SerializedName(value = "msg", alternate = ["info"]) val msg: String
) :
    IResponse<T> {
    /**
     * Only 0 and 200 count as success, so code 1 fails here.
     */
    override val isSuccessful: Boolean
        get() = (code == 0) || (code == 200)
    override val description: String
        get() = msg
    override val body: T?
        get() = data
    override val statusCode: Int
        get() {
        return code;
    }
}

suspend fun <Data> Response<DataResponse<Data>>.transform(
    success: suspend (Data) -> Unit,
    fail: suspend (Code) -> Unit = {},
) {
    if (isSuccessful) {
        body()?.run {
            // Inside run, isSuccessful, code and msg refer to the envelope rather than the HTTP
            // response. A null body reaches fail with code 0.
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
