/*
 * Unchecked exception carrying a Code, with Code's msg and throwable as its message and cause.
 */
package com.cylevel.network

data class HttpException(val code: Code):RuntimeException(code.msg, code.throwable) {
    override fun toString(): String = code.toString()
}
