package com.cylevel.network

/**
 * FlowCallAdapter emits an instance only when isSuccessful is true.
 */
interface IResponse<T> {
    val statusCode: Int
    val description: String
    val body: T?
    val isSuccessful: Boolean
}
