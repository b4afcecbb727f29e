/*
 * Turns an exception into code -1 for onFailure, using its localized message or an empty string
 * when that is null.
 */
package com.thl.thl_advertlibrary.network

import com.cylevel.network.Code

fun reportAppSetException(
    onFailure: (code: Code) -> Unit,
    e: Exception
) = onFailure(Code.of(-1, e.localizedMessage ?: ""))
