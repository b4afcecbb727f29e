/*
 * Pages through a list of thumbnail beans with one PreviewFragment per entry, and the page count
 * follows the list size. Each page is a blank fragment from getItem that receives its bean in
 * instantiateItem. The adapter remembers the last container the pager passed in, so
 * instantiateItem(int) can fetch or build a page without a container once the pager has laid out
 * at least one page.
 */
package com.garsatro.photomaster.adapter;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;
import com.garsatro.photomaster.ui.fragment.PreviewFragment;

import java.util.ArrayList;

public class PreviewFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<ThumbnailBean> mData;

    /**
     * Set on every container-based instantiateItem call and null until the first one.
     */
    private ViewGroup mContainer;

    public PreviewFragmentPagerAdapter(FragmentManager fragmentManager, ArrayList<ThumbnailBean> data) {
        super(fragmentManager);
        mData = data;
    }


    @Override
    public Fragment getItem(int position) {
        // The bean is attached later in instantiateItem, which covers both new fragments and
        // fragments restored by the state adapter.
        Fragment previewFragment = new PreviewFragment();
        return previewFragment;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public PreviewFragment instantiateItem(ViewGroup container, int position) {
        mContainer = container;
        // The superclass returns the existing fragment for this position, or calls getItem to
        // create one.
        PreviewFragment currentFragment = (PreviewFragment) super.instantiateItem(container, position);
        if (currentFragment instanceof PreviewFragment) {
            if (mData != null) {
                for (int i = 0; i < mData.size(); i++) {
                    // Hands the fragment the bean at the page's own index, so position must stay
                    // below the list size.
                    currentFragment.setData(mData.get(position));
                }
            }
        }
        Log.d("PreviewPagerAdapter", "currentFragment position = " + position);
        return currentFragment;
    }

    /**
     * Returns null if the pager has not yet instantiated any page through the container overload.
     */
    public PreviewFragment instantiateItem(int position) {
        if (mContainer == null) {
            return null;
        }
        return instantiateItem(mContainer, position);
    }

}
