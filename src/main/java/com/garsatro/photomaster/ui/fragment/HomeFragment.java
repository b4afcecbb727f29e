/*
 * Builds a two-tab home screen, a FixedIndicatorView tab strip tied to a ViewPager that holds
 * PicFragment and VideoFragment, and offers an add button that asks for a new album name. initView
 * sets up the strip and the adapter, and initListener keeps the selected page in mPos. The add
 * button reads mPos twice: to choose which storage path to check for name clashes, and to tag the
 * FolderMsg it posts on EventBus.
 */
package com.garsatro.photomaster.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import apache.rio.kluas_base.base.App;
import apache.rio.kluas_base.base.BaseFragment;
import apache.rio.kluas_base.utils.SizeUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.meltenix.imagepicker.utils.PathUtils;
import com.meltenix.imagepicker.utils.ScreenUtil;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.bean.FolderMsg;
import com.garsatro.photomaster.config.RootConfig;
import com.garsatro.photomaster.widget.dialog.DialogHelper;
import com.garsatro.photomaster.widget.tab.view.indicator.FixedIndicatorView;
import com.garsatro.photomaster.widget.tab.view.indicator.IndicatorViewPager;
import com.garsatro.photomaster.widget.tab.view.indicator.slidebar.ColorBar;
import com.garsatro.photomaster.widget.tab.view.indicator.transition.OnTransitionTextListener;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class HomeFragment extends BaseFragment {

    /**
     * 当前标记
     */
    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * 上下文信息
     */
    private Context context;

    private Activity activity;
    /**
     * tab栏的indicator
     */
    @BindView(R.id.home_indicator)
    FixedIndicatorView homeIndicator;
    /**
     * viewPager 显示内容部分
     */
    @BindView(R.id.home_viewPager)
    ViewPager homeViewPager;
    /**
     * tab栏与ViewPager进行绑定
     */
    private IndicatorViewPager indicatorViewPager;
    /**
     * layout加载
     */
    private LayoutInflater inflate;
    /**
     * 添加新相册
     */
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    private Unbinder unbinder;

    /**
     * Index of the selected tab, following HomeAdapter's array order: 0 is pictures and 1 is
     * videos. It starts at 0, so before any page change the dialog checks the picture path.
     */
    private int mPos = 0;
    /**
     * Base name for a new album; checkAndRenameFolder appends 1, 2 and so on when a folder with
     * this name already exists.
     */
    private final String mNewFolder = "新相册";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View rootView) {
        context = getContext();
        activity = getActivity();
        //indicator的滚动带
        ColorBar colorBar = new ColorBar(context.getApplicationContext(), Color.parseColor("#00BCC7"), ScreenUtil.dip2px(context, 3f));
        colorBar.setWidth(ScreenUtil.dip2px(context, 42f));
        homeIndicator.setScrollBar(colorBar);

        //文本变化监听设置
        OnTransitionTextListener onTransitionTextListener = new OnTransitionTextListener()
                .setColor(Color.parseColor("#00BCC7"), Color.parseColor("#C6C6C6"))
                .setSize(20, 17);
        homeIndicator.setOnTransitionListener(onTransitionTextListener);
        //缓存fragment不进行回收
        homeViewPager.setOffscreenPageLimit(2);
        indicatorViewPager = new IndicatorViewPager(homeIndicator, homeViewPager);
        //获取layoutInflater
        inflate = LayoutInflater.from(context.getApplicationContext());
        // inflate must be assigned before the adapter is set, because HomeAdapter.getViewForTab
        // reads it when the tabs are built.
        indicatorViewPager.setAdapter(new HomeAdapter(getChildFragmentManager()));

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                Log.e(TAG, "preItem : "+preItem+" ; currentItem :" + currentItem);
                // Without this, mPos would stay 0, and every new album would be checked against
                // the picture path and tagged as the picture tab.
                mPos = currentItem ;
            }
        });
    }

    @Override
    protected void onBindButterKnife(View view) {
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    protected void onUnBindButterKnife() {
        // unbinder is only set in onBindButterKnife, so that call must come first; a second unbind
        // throws IllegalStateException.
        unbinder.unbind();
    }

    @OnClick(R.id.iv_add)
    public void onViewClicked() {
        showCreateFileDialog(getResources().getString(R.string.add_album_new));
    }

    private void showCreateFileDialog(String title) {
        String message = checkAndRenameFolder();
        DialogHelper.Builder builder = new DialogHelper.Builder()
                .setTitleContent(title)
                .setMessage(message)
                .isShowMessage(false)
                .isShowEditText(true)
                .setOkContent(App.mContext.getString(R.string.dialog_default_positive_text))
                .setCancelContent(App.mContext.getString(R.string.dialog_default_negative_text));
        AlertDialog dialog_createFile = DialogHelper.getInstance().createFolderDialog(context, builder,
                new DialogHelper.EditDialogCallback() {
                    @Override
                    public void onOkClick(AlertDialog dialog, String editText) {
                        // The selected tab and the typed text travel together in FolderMsg to any
                        // EventBus subscriber for that type; the dialog then closes.
                        EventBus.getDefault().post(new FolderMsg(mPos , editText));
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancelClick(AlertDialog dialog) {
                        dialog.dismiss();
                    }
                });

        dialog_createFile.show();
        SizeUtil.setDialogSize(dialog_createFile, RootConfig.DIALOG_WIDTH, 203);
    }



    /**
     *  获取一个文件夹，如果存在文件名称重复，则重命名文件名称
     */
    private String checkAndRenameFolder() {

        // Starts from the picture path and switches to the video path only when the video tab is
        // selected.
        File dir = new File(PathUtils.PATH_IMAGE + File.separator + mNewFolder);
        if (1 == mPos) {
            dir = new File(PathUtils.PATH_VIDEO + File.separator + mNewFolder);
        }
        if (!dir.exists()) {
            return mNewFolder;
        }
        String newName;

        // Each pass replaces dir with the next numbered candidate while the current one exists.
        // Example: the base name and suffix 1 both exist. At i=1 the base is taken, so dir moves
        // to suffix 1; at i=2 suffix 1 is taken, so dir moves to suffix 2; if that folder is free,
        // the loop stops there.
        for (int i = 1; dir.exists(); i++) {
            if (1 == mPos) {
                dir = new File(PathUtils.PATH_VIDEO + File.separator + mNewFolder + i);
            }else if(mPos == 0){
                dir = new File(PathUtils.PATH_IMAGE + File.separator + mNewFolder + i);
            }

        }
        // Only the free name is returned; no folder is created here.
        newName = dir.getName();
        Log.d("xxxx" , "newName "+newName) ;

        return newName;
    }

    /**
     * 设置adapter
     */
    private class HomeAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        /**
         * tab 的名称
         */
        private String[] tabNames = {"照片", "视频"};

        /**
         * 显示的fragment内容
         */
        private Fragment[] fragments = {new PicFragment(), new VideoFragment()};

        /**
         * The fragment array is built once per adapter, so each page gets the same instance every
         * time. getCount uses fragments.length, so tabNames needs at least as many entries.
         */
        public HomeAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public View getViewForTab(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // A given view is reused. Otherwise the tab layout is inflated, and its root must
                // be a TextView for the cast below to succeed.
                view = inflate.inflate(R.layout.home_top_bar, viewGroup, false);
            }
            TextView textView = (TextView) view;
            textView.setText(tabNames[i]);
            return view;
        }

        @Override
        public Fragment getFragmentForPage(int i) {
            return fragments[i];
        }
    }
}
