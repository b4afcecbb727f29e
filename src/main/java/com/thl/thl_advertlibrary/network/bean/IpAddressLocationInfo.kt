/*
 * Holds an IP lookup result and derives a rectangle and its center from the rectangle text.
 */
package com.thl.thl_advertlibrary.network.bean

import android.graphics.RectF

data class IpAddressLocationInfo(
    val infocode: String,
    val province: String,
    val city: String,
    val adcode: String,
    val rectangle: String,
) {
    /**
     * Parses "x1,y1;x2,y2" on each access, so "116,39;117,40" gives RectF(116, 39, 117, 40). A
     * pair with a missing second value uses "0" for it.
     */
    val rect: RectF
        get() {
            val rectangles = rectangle.split(";")
            val lbPoint = rectangles[0].split(",")
            val left = if (lbPoint.lastIndex >= 0) lbPoint[0] else "0"
            val down = if (lbPoint.lastIndex >= 1) lbPoint[1] else "0"
            val rtPoint = rectangles[1].split(",")
            val right = if (rtPoint.lastIndex >= 0) rtPoint[0] else "0"
            val up = if (rtPoint.lastIndex >= 1) rtPoint[1] else "0"
            return RectF(left.toFloat(), down.toFloat(), right.toFloat(), up.toFloat())
        }

    /**
     * Midpoint of left and right, which is 116.5 for the example above.
     */
    val longitude: Double
        get() = rect.centerX().toDouble()

    val latitude: Double
        get() = rect.centerY().toDouble()
}
