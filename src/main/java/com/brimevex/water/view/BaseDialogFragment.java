/*
 * Base dialog fragment that drops the window title and ignores repeated show calls while the
 * dialog is up, using an mIsShown flag. All three show variants check the flag first. onDismiss
 * clears it after calling the optional OnDismissListener, so the same instance can be shown again.
 */
package com.brimevex.water.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public abstract class BaseDialogFragment extends DialogFragment {

	protected abstract void initViews(View rootView);
	protected abstract void initListeners();
	protected abstract void initData();

	private OnDismissListener mOnDismissListener;
	public boolean mIsShouldFullScreen = false;

	/**
	 * Passing null clears the listener.
	 */
	public void setOnDismissListener(@Nullable OnDismissListener mOnDismissListener) {
		this.mOnDismissListener = mOnDismissListener;
	}

	public void setIsShouldFullScreen(boolean isShouldFullScreen) {
		this.mIsShouldFullScreen = isShouldFullScreen;
	}


	/**
	 * Set by the show methods and cleared in onDismiss; it tracks only calls made through this
	 * class.
	 */
	private boolean mIsShown = false;


	public boolean isShown() {
		return mIsShown;
	}


	/**
	 * The flag is set only after super.show returns, so an exception there leaves it false.
	 */
	@Override
	public void show(@NonNull FragmentManager manager, @Nullable String tag) {
		if (mIsShown) {
			return;
		}
		super.show(manager, tag);
		mIsShown = true;
	}

	/**
	 * Here the flag is set before the transaction runs. When the dialog is already shown, -1 is
	 * returned in place of a back stack id.
	 */
	@Override
	public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {
		if (mIsShown) {
			return -1;
		}
		mIsShown = true;
		return super.show(transaction, tag);
	}

	@Override
	public void showNow(@NonNull FragmentManager manager, @Nullable String tag) {
		if (mIsShown) {
			return;
		}
		super.showNow(manager, tag);
		mIsShown = true;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

		//去掉默认的标题行
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The listener runs after the base dismissal but before the flag resets, so isShown still
	 * reports true inside the callback.
	 */
	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mOnDismissListener != null) {
			mOnDismissListener.onDismiss();
		}
		mIsShown = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Callback with no arguments, invoked from onDismiss.
	 */
	public interface OnDismissListener {
		void onDismiss();
	}
}
