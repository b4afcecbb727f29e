/*
 * Callbacks that report a splash advert's show, click, close or failure message.
 */
package com.syberel.advert_helper.adv.helper

interface SplashAdLoadListener {
    fun onAdShow()

    fun onAdClick()

    fun onAdClose()

    fun onFail(msg : String)
}
