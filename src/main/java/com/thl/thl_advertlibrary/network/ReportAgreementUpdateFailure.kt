/*
 * Reports a failed agreement-update response to fail; the response code is replaced by -1 and only
 * the description is kept.
 */
package com.thl.thl_advertlibrary.network

import com.cylevel.network.Code
import com.cylevel.network.DataResponse
import com.thl.thl_advertlibrary.network.bean.AgreementUpdate

fun reportAgreementUpdateFailure(
    fail: (code: Code) -> Unit,
    response: DataResponse<AgreementUpdate>
) = fail(Code.of(-1, response.description))
