/*
 * Passes the response data straight to onSuccess; the data must be non-null, since the !! operator
 * throws on null.
 */
package com.thl.thl_advertlibrary.network

import com.cylevel.network.DataResponse
import com.thl.thl_advertlibrary.network.bean.FreeTimeModel

fun deliverAppSet(onSuccess: (config: FreeTimeModel) -> Unit, response: DataResponse<FreeTimeModel>) = response.data!!.let(onSuccess)
