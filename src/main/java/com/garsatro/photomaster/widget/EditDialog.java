/*
 * A DialogFragment that shows a title, cancel and OK buttons with string-resource labels, and an
 * input box that appears only when requested. Clicks go to the EditDialogCallback passed to the
 * constructor. onAttach stores the context, onCreate closes any instance that has no callback, and
 * onCreateView builds the view, wires the buttons and sets a show listener that raises the soft
 * keyboard when the box is visible.
 */
package com.garsatro.photomaster.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import apache.rio.kluas_base.base.App;

import com.garsatro.photomaster.R;

/**
 * 带标题和可选编辑框的 Dialog
 */
public class EditDialog extends DialogFragment {



    /**
     * Set by the constructor. The no-arg constructor leaves this false and titleContent null.
     */
    private boolean isEditshow=false;
    private String titleContent;

    /**
     * Dialog 对外的回调
     */
    private EditDialogCallback callback;
    private Context context;

    /**
     *
     * @param editshow 是否显示编辑框
     * @param content 标题文字
     * @param callback 按钮点击回调
     */
    public EditDialog(boolean editshow, String content, EditDialogCallback callback) {
        this.isEditshow = editshow;
        this.titleContent = content;
        this.callback=callback;
    }

    /**
     * Used by the system when it recreates the dialog. The callback can't be restored, so such a
     * dialog closes itself in onCreate.
     */
    public EditDialog() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dismissAllowingStateLoss is used because a plain dismiss throws IllegalStateException if
        // the fragment's state has already been saved.
        if (callback == null) {
            dismissAllowingStateLoss();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_edit_item, container);
        // The click and show listeners below capture this Dialog instance.
        Dialog dialog = getDialog();
        TextView title = contentView.findViewById(R.id.title);
        Button btn_cancel = contentView.findViewById(R.id.btn_cancel);
        Button btn_ok = contentView.findViewById(R.id.btn_ok);
        EditText editText = contentView.findViewById(R.id.id_edit_text);


        //标题设置
        title.setText(titleContent);

        //按钮文字设置
        btn_cancel.setText(R.string.dialog_default_negative_text);
        btn_ok.setText(R.string.dialog_default_positive_text);

        //编辑框显示设置
        if(isEditshow){
            editText.setVisibility(View.VISIBLE);
            // The box is cleared every time the view is created, with the cursor placed at the
            // start.
            editText.setText("");
            editText.setSelection(0);

        }else {
            editText.setVisibility(View.GONE);

        }

        //用户操作交给外面处理
        btn_cancel.setOnClickListener((v)->{
            // Cancel calls back and then dismisses. With a null callback the button does nothing.
            if (callback!=null) {
                callback.onCancelClick(dialog);
                dialog.dismiss();
            }
        });

        // OK does not dismiss. The callback gets the dialog and the box text, which is read even
        // when the box is hidden, and must close the dialog itself.
        btn_ok.setOnClickListener((v)->{
            if (callback!=null) {
                callback.onOkClick(dialog,editText.getText().toString());
            }
        });

        // Back can close the dialog but an outside touch can't, and neither callback runs when
        // back is used.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        //显示时弹出软键盘
        dialog.setOnShowListener((dia)-> {
            if(isEditshow){
                // The input method service is taken from App.mContext, not from the fragment's
                // context. SHOW_IMPLICIT requests the keyboard without forcing it.
                InputMethodManager inputMethodManager= (InputMethodManager) App.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

            }

        });

        return contentView;
    }



    /**
     * Only defers to DialogFragment.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 按钮点击事件回调接口
     */
    public interface EditDialogCallback {

        /**
         * Called before the cancel button dismisses the dialog.
         */
        void onCancelClick(Dialog dialog);

        /**
         * Receives the dialog and the entered text; the dialog stays open until this method
         * dismisses it.
         */
        void onOkClick(Dialog dialog, String s);
    }
}
