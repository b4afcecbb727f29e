/*
 * Hands an advert-list response's data to success, substituting an empty list when the data is
 * null.
 */
package com.thl.thl_advertlibrary.network

import com.thl.thl_advertlibrary.network.bean.AdvertModel
import com.cylevel.network.DataResponse

fun deliverAdvertList(
    success: (advert: List<AdvertModel>) -> Unit,
    response: DataResponse<List<AdvertModel>>
) {
    success(response.data ?: emptyList())
}
