/*
 * Adds a shake() extension that plays the library's shake animation on any View.
 */
package com.syberel.advert_helper.adv.utils

import android.view.View
import android.view.animation.AnimationUtils
import com.syberel.advert_helper.R

fun View.shake() = startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.advert_helper_shake_animation))
