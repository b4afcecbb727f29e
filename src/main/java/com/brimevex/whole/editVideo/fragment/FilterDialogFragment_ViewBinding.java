/*
 * Binds the views of a filter dialog layout to the fields of a FilterDialogFragment and wires
 * their clicks, using Butter Knife helpers. The constructor looks up each view id in the given
 * source view and stores the result in the fragment. For twenty of the views it also attaches a
 * click listener that forwards to the fragment's single onViewClicked method, and keeps that raw
 * view in a private field here. unbind reverses this once: it nulls the fragment's view fields,
 * then detaches each stored listener, so it must run only after construction and never twice.
 */
package com.brimevex.whole.editVideo.fragment;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garsatro.photomaster.R;

/**
 * Holds the links between one fragment instance and one inflated view tree; one binding object
 * serves exactly one constructor call and at most one unbind.
 */
public class FilterDialogFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being filled; it is set to null by unbind, and that null is what makes a second
     * unbind call fail.
     */
    private FilterDialogFragment target;
    /**
     * Each of these twenty fields keeps the plain View behind one clickable fragment field, so
     * unbind can still reach it to remove the listener after the fragment's own references have
     * been cleared.
     */
    private View viewNoneIv;
    private View viewOneTv;
    private View viewTwoTv;
    private View viewThreeTv;
    private View viewFourTv;
    private View viewFiveTv;
    private View viewMkingTv;
    private View viewFilterTv;
    private View viewBeautyTv;
    private View viewOrigin;
    private View viewWarm;
    private View viewAntique;
    private View viewInkwell;
    private View viewBrannan;
    private View viewN1977;
    private View viewFreud;
    private View viewHefe;
    private View viewHudson;
    private View viewNashville;
    private View viewCool;

    /**
     * source must be the root that contains every id used here; a missing id or a view of the
     * wrong class makes Butter Knife throw, and the quoted description string is what it reports
     * to name the failing field.
     */
    public FilterDialogFragment_ViewBinding(final FilterDialogFragment target, View source) {
        this.target = target;

        // Scratch reference reused for each clickable view in turn; it is needed because the
        // uncast View is both stored locally and given a listener.
        View view;
        // Views without click handling are fetched and cast in one step, since no raw reference
        // has to be kept for them.
        target.mPopFilterTv = Utils.findRequiredViewAsType(source, R.id.pop_filter_tv, "field 'mPopFilterTv'", TextView.class);
        target.mPopFilterSv = Utils.findRequiredViewAsType(source, R.id.pop_filter_sv, "field 'mPopFilterSv'", HorizontalScrollView.class);
        // For clickable views the lookup and the cast are split, so the same View object can go
        // into the fragment field, the local field and the listener call.
        view = Utils.findRequiredView(source, R.id.none_iv, "field 'mNoneIv' and method 'onViewClicked'");
        target.mNoneIv = Utils.castView(view, R.id.none_iv, "field 'mNoneIv'", ImageView.class);
        viewNoneIv = view;
        // Butter Knife's debouncing listener drops a click that comes while an earlier one is
        // still pending, so a quick double tap yields one onViewClicked call rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every clickable view in this class forwards to this same method and passes
                // itself, so the fragment has to tell the buttons apart from the View argument,
                // for example by its id.
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.one_tv, "field 'mOneTv' and method 'onViewClicked'");
        target.mOneTv = Utils.castView(view, R.id.one_tv, "field 'mOneTv'", TextView.class);
        viewOneTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.two_tv, "field 'mTwoTv' and method 'onViewClicked'");
        target.mTwoTv = Utils.castView(view, R.id.two_tv, "field 'mTwoTv'", TextView.class);
        viewTwoTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.three_tv, "field 'mThreeTv' and method 'onViewClicked'");
        target.mThreeTv = Utils.castView(view, R.id.three_tv, "field 'mThreeTv'", TextView.class);
        viewThreeTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.four_tv, "field 'mFourTv' and method 'onViewClicked'");
        target.mFourTv = Utils.castView(view, R.id.four_tv, "field 'mFourTv'", TextView.class);
        viewFourTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.five_tv, "field 'mFiveTv' and method 'onViewClicked'");
        target.mFiveTv = Utils.castView(view, R.id.five_tv, "field 'mFiveTv'", TextView.class);
        viewFiveTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // These two layouts get no listener and no stored raw view; unbind only nulls their
        // fragment fields.
        target.mPopBeautyLl = Utils.findRequiredViewAsType(source, R.id.pop_beauty_ll, "field 'mPopBeautyLl'", LinearLayout.class);
        target.mPopFilterLl = Utils.findRequiredViewAsType(source, R.id.pop_filter_ll, "field 'mPopFilterLl'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.mking_tv, "field 'mMkingTv' and method 'onViewClicked'");
        target.mMkingTv = Utils.castView(view, R.id.mking_tv, "field 'mMkingTv'", TextView.class);
        viewMkingTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.filter_tv, "field 'mFilterTv' and method 'onViewClicked'");
        target.mFilterTv = Utils.castView(view, R.id.filter_tv, "field 'mFilterTv'", TextView.class);
        viewFilterTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.beauty_tv, "field 'mBeautyTv' and method 'onViewClicked'");
        target.mBeautyTv = Utils.castView(view, R.id.beauty_tv, "field 'mBeautyTv'", TextView.class);
        viewBeautyTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // From here on, the filter option views are bound in the same way as the tab buttons
        // above, with the same handler and a debounced listener each; the field names are kept
        // exactly as the fragment declares them.
        view = Utils.findRequiredView(source, R.id.origin, "field 'morigin' and method 'onViewClicked'");
        target.morigin = Utils.castView(view, R.id.origin, "field 'morigin'", TextView.class);
        viewOrigin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.warm, "field 'mwarm' and method 'onViewClicked'");
        target.mwarm = Utils.castView(view, R.id.warm, "field 'mwarm'", TextView.class);
        viewWarm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.antique, "field 'mantique' and method 'onViewClicked'");
        target.mantique = Utils.castView(view, R.id.antique, "field 'mantique'", TextView.class);
        viewAntique = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.inkwell, "field 'minkwell' and method 'onViewClicked'");
        target.minkwell = Utils.castView(view, R.id.inkwell, "field 'minkwell'", TextView.class);
        viewInkwell = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.brannan, "field 'mbrannan' and method 'onViewClicked'");
        target.mbrannan = Utils.castView(view, R.id.brannan, "field 'mbrannan'", TextView.class);
        viewBrannan = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.n1977, "field 'mn1977' and method 'onViewClicked'");
        target.mn1977 = Utils.castView(view, R.id.n1977, "field 'mn1977'", TextView.class);
        viewN1977 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.freud, "field 'mfreud' and method 'onViewClicked'");
        target.mfreud = Utils.castView(view, R.id.freud, "field 'mfreud'", TextView.class);
        viewFreud = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.hefe, "field 'mhefe' and method 'onViewClicked'");
        target.mhefe = Utils.castView(view, R.id.hefe, "field 'mhefe'", TextView.class);
        viewHefe = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.hudson, "field 'mhudson' and method 'onViewClicked'");
        target.mhudson = Utils.castView(view, R.id.hudson, "field 'mhudson'", TextView.class);
        viewHudson = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.nashville, "field 'mnashville' and method 'onViewClicked'");
        target.mnashville = Utils.castView(view, R.id.nashville, "field 'mnashville'", TextView.class);
        viewNashville = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // This is the last binding, so when the constructor returns normally, all twenty-four
        // fragment fields cleared in unbind are non-null and all twenty stored views carry a
        // listener.
        view = Utils.findRequiredView(source, R.id.cool, "field 'mcool' and method 'onViewClicked'");
        target.mcool = Utils.castView(view, R.id.cool, "field 'mcool'", TextView.class);
        viewCool = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * Must be called once, after the constructor has finished; a second call throws
     * IllegalStateException instead of silently doing nothing.
     */
    @Override
    public void unbind() {
        // The reference is copied to a local so that the instance field can be cleared first while
        // the fragment can still be reached for the nulling below.
        FilterDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing this before any other work means that a later call hits the null check above,
        // even though the views themselves are not inspected.
        this.target = null;

        // Nulling the fragment's view fields stops it from keeping the old view tree reachable
        // once the views are gone; any later use of these fields in the fragment sees null.
        target.mPopFilterTv = null;
        target.mPopFilterSv = null;
        target.mNoneIv = null;
        target.mOneTv = null;
        target.mTwoTv = null;
        target.mThreeTv = null;
        target.mFourTv = null;
        target.mFiveTv = null;
        target.mPopBeautyLl = null;
        target.mPopFilterLl = null;
        target.mMkingTv = null;
        target.mFilterTv = null;
        target.mBeautyTv = null;
        target.morigin = null;
        target.mwarm = null;
        target.mantique = null;
        target.minkwell = null;
        target.mbrannan = null;
        target.mn1977 = null;
        target.mfreud = null;
        target.mhefe = null;
        target.mhudson = null;
        target.mnashville = null;
        target.mcool = null;

        // Listeners are removed through the locally stored views, since the fragment fields that
        // pointed at the same objects were already nulled above; each step clears the listener and
        // then drops the reference.
        viewNoneIv.setOnClickListener(null);
        viewNoneIv = null;
        viewOneTv.setOnClickListener(null);
        viewOneTv = null;
        viewTwoTv.setOnClickListener(null);
        viewTwoTv = null;
        viewThreeTv.setOnClickListener(null);
        viewThreeTv = null;
        viewFourTv.setOnClickListener(null);
        viewFourTv = null;
        viewFiveTv.setOnClickListener(null);
        viewFiveTv = null;
        viewMkingTv.setOnClickListener(null);
        viewMkingTv = null;
        viewFilterTv.setOnClickListener(null);
        viewFilterTv = null;
        viewBeautyTv.setOnClickListener(null);
        viewBeautyTv = null;
        viewOrigin.setOnClickListener(null);
        viewOrigin = null;
        viewWarm.setOnClickListener(null);
        viewWarm = null;
        viewAntique.setOnClickListener(null);
        viewAntique = null;
        viewInkwell.setOnClickListener(null);
        viewInkwell = null;
        viewBrannan.setOnClickListener(null);
        viewBrannan = null;
        viewN1977.setOnClickListener(null);
        viewN1977 = null;
        viewFreud.setOnClickListener(null);
        viewFreud = null;
        viewHefe.setOnClickListener(null);
        viewHefe = null;
        viewHudson.setOnClickListener(null);
        viewHudson = null;
        viewNashville.setOnClickListener(null);
        viewNashville = null;
        // After this line the binding holds no view or fragment references and cannot be reused;
        // binding again needs a new instance.
        viewCool.setOnClickListener(null);
        viewCool = null;
    }
}
