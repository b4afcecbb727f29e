/*
 * Routes a nullable agreement update: null reaches fail as code -1 with a fixed message, and any
 * other value reaches success.
 */
package com.thl.thl_advertlibrary.network

import com.cylevel.network.Code
import com.thl.thl_advertlibrary.network.bean.AgreementUpdate

fun deliverAgreementUpdate(
    update: AgreementUpdate?,
    fail: (code: Code) -> Unit,
    success: (update: AgreementUpdate) -> Unit
) {
    if (update == null) {
        fail(Code.of(-1, "后台未设置配置信息"))
    } else {
        success(update)
    }
}
