/*
 * Opens a URL in an external app via ACTION_VIEW, or, when isThird is false, in the library's
 * in-app web page.
 */
package com.syberel.advert_helper.adv.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity

fun Context.startURL(url: String, isThird: Boolean = true){
    if (isThird) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }else {
        Fhad_WebPageActivity.openActivity(this, url, "")
    }
}
