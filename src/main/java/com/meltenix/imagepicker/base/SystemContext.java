/*
 * Keeps the application Context in a static field, which stays null until init has run.
 */
package com.meltenix.imagepicker.base;

import android.content.Context;

/**
 * 保存全局的系统变量，目前只保存了Application Context
 *
 */
public class SystemContext {

	/**
	 * Application Context
	 */
	public static Context mContext;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}
}
