/*
 * Three UI-facing states; Error and Loading are Result<Nothing>, so they fit any Result<T>.
 */
package com.cylevel.network

sealed class Result<out T>{
    data class Success<out T>(val data:T):Result<T>()
    data class Error(val throwable: Throwable?=null):Result<Nothing>()
    data class Loading(val msg:String?=null):Result<Nothing>()
}
