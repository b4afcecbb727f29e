package com.syberel.advert_helper.adv.utils

import android.view.View

/**
 *  View 可见性监听
 */
interface OnVisibilityChangeListener {
    /**
     * @param view 当前监听的view
     * @param isVisible view是否可见
     */
    fun onVisibilityChange(view: View, isVisible: Boolean)
}
