/*
 * Lets any view report when it starts or stops being on screen. Each listener gets a watcher kept
 * in a list in the view's tag. The watcher hooks layout, scroll and attach events and calls the
 * listener only when its computed state changes. Adding the same listener again replaces its
 * earlier watcher.
 */
package com.syberel.advert_helper.adv.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Calls the listener whenever the view's on-screen visibility (shown and with some area in the
 * window) changes, following layout, scroll and attach changes.
 */
fun View.addOnVisibilityChangeListener(listener: OnVisibilityChangeListener) {
    // Removing first keeps a single watcher per listener, so a repeated add does not double the
    // callbacks.
    removeOnVisibilityChangeListener(listener)
    val watcher = VisibilityWatcher(this, listener)
    watchers().add(watcher)
    viewTreeObserver.addOnGlobalLayoutListener(watcher)
    viewTreeObserver.addOnScrollChangedListener(watcher)
    addOnAttachStateChangeListener(watcher)
    // The stored state starts as null, so this first check always calls the listener once with the
    // current visibility.
    watcher.check()
}

fun View.removeOnVisibilityChangeListener(listener: OnVisibilityChangeListener) {
    val it = watchers().iterator()
    while (it.hasNext()) {
        val watcher = it.next()
        // Matching is by identity, so an equal listener that is a different object is not removed.
        if (watcher.listener === listener) {
            viewTreeObserver.removeOnGlobalLayoutListener(watcher)
            viewTreeObserver.removeOnScrollChangedListener(watcher)
            removeOnAttachStateChangeListener(watcher)
            it.remove()
        }
    }
}

@Suppress("UNCHECKED_CAST")
private fun View.watchers(): MutableList<VisibilityWatcher> {
    val key = com.syberel.advert_helper.R.id.advert_helper_visibility_watchers
    // The list is stored in a view tag so it stays with the view. The first call creates an empty
    // list and stores it.
    return getTag(key) as MutableList<VisibilityWatcher>? ?: ArrayList<VisibilityWatcher>().also { setTag(key, it) }
}

private class VisibilityWatcher(val view: View, val listener: OnVisibilityChangeListener) :
    ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener, View.OnAttachStateChangeListener {
    private var visible: Boolean? = null

    fun check() {
        // getGlobalVisibleRect is false when no part of the view lies inside the window, for
        // example when it is scrolled fully off.
        val now = view.isAttachedToWindow && view.isShown && view.getGlobalVisibleRect(Rect())
        if (visible != now) {
            visible = now
            listener.onVisibilityChange(view, now)
        }
    }

    override fun onGlobalLayout() = check()
    override fun onScrollChanged() = check()
    override fun onViewAttachedToWindow(v: View) = check()
    override fun onViewDetachedFromWindow(v: View) = check()
}
