/*
 * Forwards a failed advert-list response to fail, keeping the response's own code and description.
 */
package com.thl.thl_advertlibrary.network

import com.cylevel.network.Code
import com.cylevel.network.DataResponse
import com.thl.thl_advertlibrary.network.bean.AdvertModel

fun reportAdvertListFailure(
    fail: (code: Code) -> Unit,
    response: DataResponse<List<AdvertModel>>
) = fail(Code.of(response.code, response.description))
