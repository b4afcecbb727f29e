/*
 * Gives a ViewPager one page per entry of the fragment list. Each page is a fresh inflation of the
 * same item layout. The fragments themselves are only counted and never attached.
 */
package com.garsatro.photomaster.widget.viewpager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.garsatro.photomaster.R;

import java.util.List;

public class CustomPagerAdapter extends PagerAdapter {

    private Context mContext;


    private List<Fragment> mData;


    public CustomPagerAdapter(Context mContext, List<Fragment> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages rather than a crash.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the inflated view itself, so identity
        // comparison is enough here and the cast in destroyItem holds.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {


        // The layout is inflated with no parent, so its root layout params are not applied before
        // the add below.
        View itemView = View.inflate(mContext, R.layout.vp_item, null);
        container.addView(itemView);
        return itemView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


}
