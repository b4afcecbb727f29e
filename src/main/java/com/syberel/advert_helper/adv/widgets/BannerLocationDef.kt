/*
 * Marks a location string as one of the advert location keys.
 */
package com.syberel.advert_helper.adv.widgets

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class BannerLocationDef
