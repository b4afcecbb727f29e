/*
 * Plugs into Retrofit so that service methods declared to return Flow<X>, where X implements
 * IResponse, become cold flows. get picks these methods and reports X as the type for the
 * converter to decode. FlowCallAdapter then runs the call when the flow is collected. It turns
 * HTTP failures, empty bodies and a failed business status into HttpException, and emits the body
 * only when all checks pass.
 */
package com.cylevel.network

import android.util.Log
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

class FlowCallAdapterFactory : CallAdapter.Factory() {

    companion object {
        @JvmStatic
        fun create() = FlowCallAdapterFactory()
    }

    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        // 只处理 Flow 返回类型的方法
        if (getRawType(returnType) != Flow::class.java) return null

        // 检查 Flow 的泛型参数
        check(returnType is ParameterizedType) {
            "Flow return type must be parameterized as Flow<Body>"
        }



        // 获取 Flow 的泛型参数
        val responseType = getParameterUpperBound(0, returnType)
        val responseClass = getRawType(responseType)

        // 确保 responseType 是 IResponse 的实现
        if (!isIResponseInstance(responseClass.kotlin)) {
            throw IllegalArgumentException("Response must be of type BaseResponse")
        }
        return FlowCallAdapter<IResponse<*>>(responseType)
    }
    private fun isIResponseInstance(rawFlowType: KClass<*>): Boolean {
        return IResponse::class.java.isAssignableFrom(rawFlowType.java)
    }

    inner class FlowCallAdapter<T : IResponse<*>>(
        private val responseType: Type
    ) : CallAdapter<T, Flow<out T>> {

        override fun responseType(): Type = responseType

        /**
         * Nothing happens until collection. Then the call runs synchronously on the collecting
         * coroutine's thread, and at most one body is emitted.
         */
        override fun adapt(call: Call<T>): Flow<T> = flow {
            val response = call.execute()

            // 处理 HTTP 错误状态码（如 404, 500）
            if (!response.isSuccessful) {
                val code=Code.of(response.code(),response.message(),null)
                throw HttpException(code)
            }

            val body = response.body() ?: run {
                val code=Code.of(-1,"响应内容为空",null)
                 throw HttpException(code)
            }
            Log.d("XXX", "响应结果：isSuccessful :" +body.isSuccessful +"  code :"+body.statusCode+" data:"+body.body+" messag:"+body.description)

            // 解析业务状态码
            if (!body.isSuccessful) {
                val code=Code.of(body.statusCode,body.description)
                throw HttpException(code)
            }
            emit(body)
        }
    }


}
