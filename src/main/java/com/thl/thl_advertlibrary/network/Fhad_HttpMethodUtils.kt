package com.thl.thl_advertlibrary.network

import android.content.Context
import com.garsatro.photomaster.bean.BaseEntity
import com.thl.thl_advertlibrary.network.bean.AdvertModel
import io.reactivex.Observable
import io.reactivex.Observer
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.litepal.LitePal

/**
 * The ad-config refresh as an Rx stream: the app settings (GetAppSet_v2) and the ad list
 * (GetAllAdList_v2) through ApiUtils within its 5 s timeout, then the stored ad rows.
 */
object Fhad_HttpMethodUtils {

    @JvmStatic
    fun updateAdvert_v2(context: Context?, observer: Observer<BaseEntity<List<AdvertModel>>>) {
        Observable.create<BaseEntity<List<AdvertModel>>> { emitter ->
            MainScope().launch {
                ApiUtils(this).fetchConfigAdvertListWithTimeout(success = {
                    val entity = BaseEntity<List<AdvertModel>>()
                    entity.data = LitePal.findAll(AdvertModel::class.java)
                    emitter.onNext(entity)
                    emitter.onComplete()
                }, fail = {
                    emitter.onError(Throwable(it.msg, it.throwable))
                })
            }
        }.subscribe(observer)
    }
}
