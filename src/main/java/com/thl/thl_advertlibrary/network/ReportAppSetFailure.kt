/*
 * Forwards a failed app-set response to onFailure, keeping the response's own code and
 * description.
 */
package com.thl.thl_advertlibrary.network

import com.cylevel.network.Code
import com.cylevel.network.DataResponse
import com.thl.thl_advertlibrary.network.bean.FreeTimeModel

fun reportAppSetFailure(
    onFailure: (code: Code) -> Unit,
    response: DataResponse<FreeTimeModel>
) = onFailure(Code.of(response.code, response.description))
