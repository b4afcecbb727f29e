/*
 * Holds what one page needs for display: its Fragment, a name, active and inactive icons, and
 * active and inactive colors. Icons come either as Drawables, resolved from resource ids against
 * the application context, or as URLs with resource ids kept in the error-icon fields. The
 * constructor used decides which fields are filled, and the rest keep their defaults of null or 0.
 * The resource-id constructors chain down to the Drawable constructor, while the URL constructor
 * stands alone.
 */
package com.syberel.advert_helper.adv;

import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.Utils;

public class PageItem {
    private Fragment fragment;
    private Drawable activeIcon;
    private Drawable inactiveIcon;
    private String name;
    private int activeColor;
    /**
     * Both colors stay 0 when a constructor without color arguments is used.
     */
    private int inActiveColor;

    //icon url 绑定
    private String activeIconUrl;
    private String inactiveIconUrl;

    /**
     * Stays 0 unless set by the URL constructor or a setter.
     */
    private int activeErrorIconRes;
    private int inactiveErrorIconRes;


    public PageItem(Fragment fragment,@DrawableRes int activeIconRes, String name) {
        // Only the active icon is resolved; the inactive icon stays null.
        this(fragment,ContextCompat.getDrawable(Utils.getApp(),activeIconRes),null,name);
    }

    public PageItem(Fragment fragment, Drawable activeIcon, Drawable inactiveIcon, String name) {
        this(fragment,activeIcon,inactiveIcon,name,0,0);
    }

    public PageItem(Fragment fragment, @DrawableRes int activeIconRes, int inactiveIconRes, String name) {
        this(  fragment,  activeIconRes,   inactiveIconRes,  name,0,0);
    }
    public PageItem(Fragment fragment,@DrawableRes int activeIconRes,int inactiveIconRes, String name,int activeColor, int inActiveColor) {
        // Both ids are turned into Drawables at once through Utils.getApp, so they are fixed at
        // construction and the caller needs no Context.
        this(fragment,ContextCompat.getDrawable(Utils.getApp(),activeIconRes),ContextCompat.getDrawable(Utils.getApp(),inactiveIconRes),name,activeColor,inActiveColor);
    }



    /**
     * The default ids go into the error-icon fields; the Drawables stay null and the colors stay
     * 0.
     */
    public PageItem(Fragment fragment, String activeIconUrl, String inactiveIconUrl, int defaultActiveIconRes, int defaultInactiveIconRes,  String name) {
        this.fragment = fragment;
        this.activeIconUrl = activeIconUrl;
        this.inactiveIconUrl = inactiveIconUrl;
        this.activeErrorIconRes = defaultActiveIconRes;
        this.inactiveErrorIconRes = defaultInactiveIconRes;
        this.name = name;
    }



    /**
     * With this constructor and every one that chains to it, the URL fields stay null and the
     * error-icon ids stay 0.
     */
    public PageItem(Fragment fragment, Drawable activeIcon, Drawable inactiveIcon, String name, int activeColor, int inActiveColor) {
        this.fragment = fragment;
        this.activeIcon = activeIcon;
        this.inactiveIcon = inactiveIcon;
        this.name = name;
        this.activeColor = activeColor;
        this.inActiveColor = inActiveColor;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * May be null, for example after the three-argument constructor or the URL constructor.
     */
    public Drawable getInactiveIcon() {
        return inactiveIcon;
    }

    public Drawable getActiveIcon() {
        return activeIcon;
    }

    public int getActiveColor() {
        return activeColor;
    }

    public int getInActiveColor() {
        return inActiveColor;
    }

    public void setInactiveIcon(Drawable inactiveIcon) {
        this.inactiveIcon = inactiveIcon;
    }

    public void setActiveIcon(Drawable activeIcon) {
        this.activeIcon = activeIcon;
    }

    public String getActiveIconUrl() {
        return activeIconUrl;
    }

    public void setActiveIconUrl(String activeIconUrl) {
        this.activeIconUrl = activeIconUrl;
    }

    public String getInactiveIconUrl() {
        return inactiveIconUrl;
    }

    public void setInactiveIconUrl(String inactiveIconUrl) {
        this.inactiveIconUrl = inactiveIconUrl;
    }

    public int getActiveErrorIconRes() {
        return activeErrorIconRes;
    }

    public void setActiveErrorIconRes(int activeErrorIconRes) {
        this.activeErrorIconRes = activeErrorIconRes;
    }

    public int getInactiveErrorIconRes() {
        return inactiveErrorIconRes;
    }

    public void setInactiveErrorIconRes(int inactiveErrorIconRes) {
        this.inactiveErrorIconRes = inactiveErrorIconRes;
    }

    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
    }

    public void setInActiveColor(int inActiveColor) {
        this.inActiveColor = inActiveColor;
    }
}
