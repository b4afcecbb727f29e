package com.syberel.advert_helper.adv.callback

/**
 * A tap on the banner's placeholder (shown when there is no advert).
 */
interface OnBannerItemClickListener {
    fun onPlaceholderItemClick()
}
