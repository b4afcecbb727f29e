/*
 * Turns an exception into code -1 for fail, using its message or an empty string when the message
 * is null.
 */
package com.thl.thl_advertlibrary.network

import com.cylevel.network.Code

fun reportAgreementUpdateException(
    fail: (code: Code) -> Unit,
    e: Exception
) = fail(Code.of(-1, e.message ?: ""))
