/*
 * Declares the envelope that every response must implement, plus Flow operators that consume it.
 * ofBody and ofNullableBody unwrap the payload and throw HttpException when isSuccessful is false.
 * withLoadingState maps a flow into Result states, and handleException swallows upstream errors.
 */
package com.cylevel.network

import android.content.Context
import android.os.Looper
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

interface IResponse<T> {
    val statusCode: Int
    val description: String
    val body: T?
    val isSuccessful: Boolean
}

@JvmName("withLoadingState")
fun <T> Flow<T>.withLoadingState(msg: String? = null): Flow<Result<T>> {
    return flow {
        // Loading and Error go straight to the downstream collector, Success goes through map
        this@withLoadingState.onStart {
            this@flow.emit(Result.Loading(msg))
        }.map<T, Result<T>> {
            return@map Result.Success(it)
        }.catch {
            it.printStackTrace()
            this@flow.emit(Result.Error(it))
        }.collect(this)
    }
}

@JvmName("handleException")
fun <T : Any> Flow<T>.handleException(throwable: ((throwable: Throwable) -> Unit)? = null): Flow<T> {
    // The exception is consumed either way, so the returned flow completes without error and emits
    // nothing further.
    return this.catch {
        if (throwable != null) throwable.invoke(it)
        else it.printStackTrace()
    }
}

private suspend fun String.showToast(context: Context) {
    if (Looper.myLooper() == Looper.getMainLooper())
        Toast.makeText(context, this, Toast.LENGTH_SHORT).show()
    else withContext(Dispatchers.Main) {
        Toast.makeText(context, this@showToast, Toast.LENGTH_SHORT).show()
    }
}

/**
 * A successful response with a null body is still treated as an error here, since the result type
 * T is non-null.
 */
fun <T : Any> Flow<IResponse<T>>.ofBody(): Flow<T> {
    return flow {
        map {
            if (it.isSuccessful) {
                it.body ?: throw HttpException(
                    Code.of(it.statusCode, it.description, null)
                )
            } else throw HttpException(
                Code.of(it.statusCode, it.description, null)
            )
        }.collect {
            emit(it)
        }
    }
}

/**
 * The distinct JvmName keeps this overload from clashing on the JVM with the generic ofBody, since
 * both erase to the same signature.
 */
@JvmName("ofUnitBody")
fun Flow<IResponse<Unit>>.ofBody(): Flow<Unit> {
    return flow {
        map {
            if (it.isSuccessful) {
                Unit
            } else throw HttpException(
                Code.of(it.statusCode, it.description, null)
            )
        }.collect {
            emit(it)
        }
    }
}

fun <T : Any> Flow<IResponse<T>>.ofNullableBody(): Flow<T?> {
    return flow {
        map {
            if (it.isSuccessful) {
                it.body
            } else throw HttpException(
                Code.of(it.statusCode, it.description, null)
            )
        }.collect {
            emit(it)
        }
    }
}
