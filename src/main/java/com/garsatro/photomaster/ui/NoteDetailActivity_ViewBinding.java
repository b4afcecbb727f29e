/*
 * Binds NoteDetailActivity's back image and three text views, and routes clicks on the back image
 * to onViewClicked. The back view is kept in a field so that unbind can remove its click listener.
 * unbind also sets every bound field and the target to null, and throws IllegalStateException if
 * it is called a second time.
 */
package com.garsatro.photomaster.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garsatro.photomaster.R;

public class NoteDetailActivity_ViewBinding implements Unbinder {
    private NoteDetailActivity target;

    /**
     * Keeps the clickable back view so unbind can detach its listener.
     */
    private View view7f0901c5;

    public NoteDetailActivity_ViewBinding(NoteDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public NoteDetailActivity_ViewBinding(final NoteDetailActivity target, View source) {
        this.target = target;

        View view;
        // Looked up first as a plain View because it serves both the field binding and the click
        // binding; castView then checks that it is an ImageView.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        view7f0901c5 = view;
        // DebouncingOnClickListener drops rapid repeat clicks before calling doClick, so a quick
        // double tap runs onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvMsg = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'tvMsg'", TextView.class);
    }

    @Override
    public void unbind() {
        NoteDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvTitle = null;
        target.tvTime = null;
        target.tvMsg = null;

        view7f0901c5.setOnClickListener(null);
        view7f0901c5 = null;
    }
}
