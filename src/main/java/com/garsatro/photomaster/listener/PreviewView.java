/*
 * Callback contract for a view that shows and hides a loading indicator and a delete dialog.
 */
package com.garsatro.photomaster.listener;

public interface PreviewView {

    void showLoading();

    void hideLoading();

    void showDeleteDialog();

    void hideDeleteDialog();

}
