/*
 * Converts thumbnail records between the in-memory form, which holds a Uri, and the stored form,
 * which holds the Uri as a string. It also hands batches of encrypt or decrypt work to a shared
 * thread pool. One eagerly created instance serves all callers and holds no state of its own. The
 * two conversion methods copy the same eight fields in opposite directions, so a field added to
 * one direction must be added to the other. encodeList and decodeList return as soon as the task
 * is queued and give no result back themselves.
 */
package com.meltenix.imagepicker.dbHelper;

import android.net.Uri;
import android.text.TextUtils;

import com.meltenix.imagepicker.dbHelper.bean.EncryptBean;
import com.meltenix.imagepicker.dbHelper.bean.LocalThumbnailBean;
import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;
import com.meltenix.imagepicker.dbHelper.encrypt.Listeners;
import com.meltenix.imagepicker.dbHelper.threadpools.DecodeTask;
import com.meltenix.imagepicker.dbHelper.threadpools.EncodeTask;
import com.meltenix.imagepicker.dbHelper.threadpools.ThreadPoolMgr;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 加、解密业务类：负责缩略图数据与本地存储数据之间的转换，并在线程池中执行加密、解密任务。
 *
 */
public class EncryptHelper {

	private static final EncryptHelper ourInstance = new EncryptHelper();

	public static EncryptHelper getInstance() {
		return ourInstance;
	}

	private EncryptHelper() {}


	/**
	 * Builds a new list in input order, with one converted entry per element; an empty input gives
	 * an empty list.
	 */
	public List<LocalThumbnailBean> changeThumbnailList2LocalThumbnaiList(List<ThumbnailBean> list){

		List<LocalThumbnailBean> beans = new ArrayList<>();

		for (ThumbnailBean thumbnailBean : list) {

			LocalThumbnailBean bean = changeThumbnailBean2LocalThumbnailBean(thumbnailBean);

			beans.add(bean);

		}
		return beans;
	}


	public LocalThumbnailBean changeThumbnailBean2LocalThumbnailBean(ThumbnailBean bean ){

		LocalThumbnailBean thumbnailBean = new LocalThumbnailBean();
		thumbnailBean.setDate(bean.getDate());
		Uri uri = bean.getUri();
		// A null Uri stays null in the stored form instead of failing on toString.
		thumbnailBean.setUri(uri == null ? null : uri.toString());
		thumbnailBean.setPath(bean.getPath());
		thumbnailBean.setDuration(bean.getDuration());
		thumbnailBean.setType(bean.getType());
		thumbnailBean.setSourceType(bean.getSourceType());
		thumbnailBean.setTempPath(bean.getTempPath());
		thumbnailBean.setChecked(bean.isChecked());
		return thumbnailBean;

	}

	/**
	 * This overload has the same name as the one above but takes the stored type, so it converts
	 * from the stored form back to the in-memory form.
	 */
	public ThumbnailBean changeThumbnailBean2LocalThumbnailBean(LocalThumbnailBean bean ){

		ThumbnailBean thumbnailBean = new ThumbnailBean();
		thumbnailBean.setDate(bean.getDate());
		String uriStr = bean.getUri();
		// A null or empty stored string is parsed as "", so this direction never yields a null
		// Uri, while the forward direction keeps null as null.
		uriStr = TextUtils.isEmpty(uriStr) ? "" : uriStr;
		Uri uri = Uri.parse(uriStr);
		thumbnailBean.setUri(uri);
		thumbnailBean.setPath(bean.getPath());
		thumbnailBean.setDuration(bean.getDuration());
		thumbnailBean.setType(bean.getType());
		thumbnailBean.setSourceType(bean.getSourceType());
		thumbnailBean.setTempPath(bean.getTempPath());
		thumbnailBean.setChecked(bean.isChecked());
		return thumbnailBean;

	}

	public void encodeList(List<EncryptBean> originalFiles, Listeners.EncodeListListener listener, Listeners.EncodeListener encodeListener) {

		EncodeTask task = new EncodeTask(originalFiles, listener, encodeListener);

		// Only queues the task, so the caller's thread does not wait for the encryption to finish.
		ThreadPoolMgr.getInstance().getThreadPool().execute(task);

	}

	public void decodeList(ArrayList<EncryptBean> encryptBeans, Listeners.DecodeListListener listener, Listeners.DecodeListener decodeListener) {

		DecodeTask task = new DecodeTask(encryptBeans, listener, decodeListener);

		ThreadPoolMgr.getInstance().getThreadPool().execute(task);

	}



}
