package com.cylevel.network

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class DataResponse<T>(
    @SerializedName(value = "code", alternate = ["status"]) val code: Int,
    @Contextual val data: T,
    @SerializedName(value = "msg", alternate = ["info"]) val msg: String
) :
    IResponse<T> {
    /**
     * Only 0 and 200 count as success; any other code, including 1, is a failure.
     */
    override val isSuccessful: Boolean
        get() = (code == 0) || (code == 200)
    override val description: String
        get() = msg
    override fun getBody(): T = data
    override fun getStatusCode(): Int {
        return code;
    }
}
