/*
 * Looks up stored advert rows by location, renders and opens self-rendered adverts, and reports
 * each advert's status to the server. Lookups query the LitePal AdvertModel table with bound
 * parameters. showAdvert draws the image and then records a Show, and clickAdvert records a Click
 * before opening the link. Every report goes through upload, which drops rows without an
 * advert_id.
 */
package com.thl.thl_advertlibrary.utils

import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity
import com.thl.thl_advertlibrary.network.ApiUtils
import com.thl.thl_advertlibrary.network.bean.AdvStatus
import com.thl.thl_advertlibrary.network.bean.AdvertModel
import org.litepal.LitePal

/**
 * The stored advert rows (LitePal AdvertModel, filled from GetAllAdList_v2) by location, the
 * self-rendered advert (image advert_param_0, link advert_param_1) and the status reports
 * (InfoView_v2) of an advert.
 */
object AdvertUtils {

    /**
     * Returns null when no row has that location; when several do, only the first one LitePal
     * returns is given.
     */
    @JvmStatic
    fun searchFirstAdvertByLocation(location: String): AdvertModel? =
        LitePal.where("advert_location = ?", location).findFirst(AdvertModel::class.java)

    @JvmStatic
    fun searchAdvertByLocation(location: String): List<AdvertModel> =
        LitePal.where("advert_location = ?", location).find(AdvertModel::class.java)

    /**
     * Both location and title must match exactly.
     */
    @JvmStatic
    fun searchAdvertByLocationWithTitle(location: String, title: String): List<AdvertModel> =
        LitePal.where("advert_location = ? and advert_title = ?", location, title).find(AdvertModel::class.java)

    /** Renders a self-rendered advert's image under the other children of the container. */
    @JvmStatic
    fun showAdvert(activity: FragmentActivity, model: AdvertModel, container: RelativeLayout) {
        val image = ImageView(activity)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        // Added at index 0 so the image is drawn beneath every child already in the container.
        // MATCH_PARENT fills the container, and CENTER_CROP crops any overflow while keeping the
        // aspect ratio.
        container.addView(
            image, 0, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
            )
        )
        // Glide is bound to the ImageView, so the load follows that view's lifecycle. The Show
        // report is sent right after the load starts, not when the image arrives.
        Glide.with(image).load(model.advert_param_0).into(image)
        showAdvertRecord(activity, model)
    }

    /** Opens the advert's link (type 4 is not clickable) and reports the click. */
    @JvmStatic
    fun clickAdvert(activity: FragmentActivity, model: AdvertModel) {
        // Returns before reporting, so a type-4 advert or an empty link records no Click.
        if (model.advert_type == 4 || TextUtils.isEmpty(model.advert_param_1)) return
        upload(model, AdvStatus.Click)
        Fhad_WebPageActivity.openActivity(activity, model.advert_param_1, model.advert_title)
    }

    @JvmStatic
    fun showAdvertRecord(activity: FragmentActivity?, model: AdvertModel) = upload(model, AdvStatus.Show)

    @JvmStatic
    fun uploadStatusGet(model: AdvertModel) = upload(model, AdvStatus.Get)

    /**
     * The numeric code is sent as decimal text, e.g. -3 becomes "-3".
     */
    @JvmStatic
    fun uploadStatusError(model: AdvertModel, code: Int) = upload(model, AdvStatus.Error(code.toString()))

    private fun upload(model: AdvertModel, status: AdvStatus) {
        // Nothing is sent when advert_id is null, and each report uses a new ApiUtils.
        model.advert_id?.let { ApiUtils().uploadAdvStatus(it, status) }
    }
}
