/*
 * Builds the app's AlertDialogs from inflated layouts and forwards button and row clicks to small
 * callback interfaces. Each factory inflates a layout, fills its text views, wraps the view in a
 * new AlertDialog, wires click listeners, and may adjust the window's gravity, size and
 * background. Every factory returns the dialog without showing it, so the caller must call show().
 * Apart from the edit dialogs' close icon and the message dialog's buttons, no code here dismisses
 * a dialog, so callbacks receive it and decide when to close it. The nested Builder carries text
 * and visibility options into the Builder-based factories.
 */
package com.garsatro.photomaster.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import apache.rio.kluas_base.base.App;

import com.blankj.utilcode.util.ToastUtils;
import com.meltenix.imagepicker.dbHelper.bean.ImageFolder;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.bean.NoteBean;
import com.garsatro.photomaster.utils.DateUtils;
import com.garsatro.photomaster.utils.DialogTimer;

import java.lang.ref.WeakReference;

/**
 * Holds no per-dialog state. Each factory call creates a fresh view and dialog, so dialogs never
 * share widgets or listeners.
 */
public class DialogHelper {
    /**
     * Set once by getInstance on the first call and reused afterwards. The class has no instance
     * fields, so the shared object carries no state between dialogs.
     */
    public static DialogHelper instance;

    /**
     * Lazy singleton with double-checked locking. The outer null test skips the lock after the
     * first call. The inner test stops two threads that both passed the outer test from creating
     * two instances.
     */
    public static DialogHelper getInstance() {
        if (instance == null) {
            synchronized (DialogHelper.class) {
                if (instance == null) {
                    instance = new DialogHelper();
                }
            }
        }
        return instance;
    }


    ///////////////////////////////////////////////////////////////////////////
    //                          默认对话框
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 图标dialog
     *
     * @param context
     * @return
     */
    public AlertDialog createIconDialog(Context context, String msg, final IconCallback callback) {
        // Inflated with a null parent, so the dialog's content view supplies the layout parameters
        // later.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_icon_lyt, null);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        // When msg is null or empty, the text defined in the layout stays in place.
        if (!TextUtils.isEmpty(msg)) {
            tv_msg.setText(msg);
        }
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        // Only OK is wired here. The dialog stays open until the callback dismisses it. With a
        // null callback the button does nothing.
        btn_ok.setOnClickListener((v) -> {
            if (callback != null) callback.onOk(dialog);
        });

        Window win = dialog.getWindow();
        if (win != null) {
            // A transparent colour replaces the default dialog frame, so only the inflated
            // layout's own background is visible.
            win.setBackgroundDrawable(new ColorDrawable(0));
            win.setGravity(Gravity.CENTER);
            win.setWindowAnimations(R.style.ActivityStyle);

            // These are the window's live attributes. They take effect only through the
            // setAttributes call below, so that call must stay after the width and height changes.
            WindowManager.LayoutParams params = win.getAttributes();
            // Full-width, content-height window. Together with CENTER gravity this gives a
            // horizontally stretched card in the middle of the screen.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Resizes the window when the soft keyboard opens, instead of letting the keyboard
            // cover the content.
            win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            win.setAttributes(params);
        }
        return dialog;
    }

    /**
     * 简单确认对话框
     *
     * @param context
     * @param message
     * @param confirmListener
     * @return
     */
    public AlertDialog createMessageDialog(Context context, String message, DialogInterface.OnClickListener confirmListener) {
        // Uses the platform's built-in message layout rather than a custom view. The button labels
        // are fixed Chinese strings, not resources.
        return new AlertDialog.Builder(context).setMessage(message)
                .setNegativeButton("取消", (dialog, which) -> {
                    // An explicit dismiss for Cancel. The positive button relies on AlertDialog
                    // closing itself after a button click.
                    dialog.dismiss();
                })
                .setPositiveButton("确定", (dialog, which) -> {
                    // Called without a null check, so confirmListener must be non-null or tapping
                    // OK throws.
                    confirmListener.onClick(dialog, which);
                }).create();
    }

    public AlertDialog createLoadingDialog(Context context, String msg, boolean isCancelable) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_load_item, null);
        final TextView tipTextView = (TextView) view.findViewById(R.id.dialog_progress_tv_message);
        tipTextView.setText(msg);
        // When isCancelable is false, neither the back key nor a touch outside closes the dialog.
        // The caller must then dismiss it in code.
        return new AlertDialog.Builder(context).setView(view)
                .setCancelable(isCancelable)
                .create();

    }

    ///////////////////////////////////////////////////////////////////////////
    //                          可编辑对话框
    ///////////////////////////////////////////////////////////////////////////

    public AlertDialog createFolderDialog(Context context, Builder builder, final EditDialogCallback callback) {
        // Shares its layout with createEditTextDialog but pre-fills the field from the Builder's
        // message, not from etContent.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_item, null);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);

        TextView title = view.findViewById(R.id.title);
        ImageView iv_del = view.findViewById(R.id.iv_del);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        EditText editText = view.findViewById(R.id.id_edit_text);
        // A null builder is replaced by one holding the resource defaults. That constructor reads
        // App.mContext, so the application context must already be set.
        if (builder == null) {
            builder = new Builder();
        }
        // The message defaults to the dialog_default_message resource. With a fresh Builder, the
        // edit field is therefore pre-filled with that default text.
        String etContent = builder.getMessage();
        title.setText(builder.getTitle());
        btn_ok.setText(builder.getOkText());

        if (builder.getShowEditText()) {
            editText.setVisibility(View.VISIBLE);

            // When the message is empty, the layout's own text is trimmed and written back. For
            // example, a layout text of " a " becomes "a".
            if (!TextUtils.isEmpty(etContent)) {
                editText.setText(etContent);
            } else {
                etContent = editText.getText().toString().trim();
                editText.setText(etContent);
            }
            etContent = etContent.length() == 0 ? "" : etContent;
            // Places the cursor after the pre-filled text so typing appends. For a message
            // "Album", the selection is set to 5.
            editText.setSelection(etContent.length());

        } else {
            editText.setVisibility(View.GONE);
        }

        // The close icon reports the cancel first, then dismisses the dialog itself. This is the
        // only button in this dialog that closes it from this code.
        iv_del.setOnClickListener(v -> {
            if (callback != null) {
                callback.onCancelClick(dialog);
                dialog.dismiss();
            }
        });

        btn_ok.setOnClickListener((v) -> {
            // Passes the raw field text, untrimmed. The dialog stays open, so the callback can
            // validate the text and leave it showing.
            if (callback != null)
                callback.onOkClick(dialog, editText.getText().toString());
        });
        // The back key still cancels. A touch outside is ignored, so a stray tap does not throw
        // away typed text.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // A copy is needed because builder is reassigned above and cannot be captured by the
        // lambda. Java requires an effectively final local.
        Builder builder1 = builder;
        // Asks for the keyboard only once the dialog is showing. Before that, the EditText has no
        // window to receive input.
        dialog.setOnShowListener(dialog1 -> {
            //显示是打开软键盘
            if (builder1.showEditText) {
                // Uses the application context for the system service, so the App.mContext static
                // must be initialised.
                InputMethodManager inputMethodManager = (InputMethodManager) App.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        return dialog;
    }

    /**
     * Same flow as the Builder-based createFolderDialog, but the field is pre-filled from the
     * Builder's etContent, which defaults to an empty string.
     */
    public AlertDialog createEditTextDialog(Context context, Builder builder, final EditDialogCallback callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_item, null);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);

        TextView title = view.findViewById(R.id.title);
        ImageView iv_del = view.findViewById(R.id.iv_del);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        EditText editText = view.findViewById(R.id.id_edit_text);
        if (builder == null) {
            builder = new Builder();
        }
        title.setText(builder.getTitle());
        btn_ok.setText(builder.getOkText());

        if (builder.getShowEditText()) {
            editText.setVisibility(View.VISIBLE);

            String content = builder.getEtContent();
            // With empty content, the layout's text is kept unchanged and the cursor is placed at
            // 0, since content.length() is 0.
            if (!TextUtils.isEmpty(content)) {
                editText.setText(content);
            }
            // Reads content.length() directly, so the Builder's etContent must not be set to null.
            content = content.length() == 0 ? "" : content;
            // For etContent "abc", the text becomes "abc" and the cursor is placed at index 3.
            editText.setSelection(content.length());
        } else {
            editText.setVisibility(View.GONE);
        }

        // Reports the cancel to the callback and then closes the dialog.
        iv_del.setOnClickListener(v -> {
            if (callback != null) {
                callback.onCancelClick(dialog);
                dialog.dismiss();
            }
        });

        btn_ok.setOnClickListener((v) -> {
            if (callback != null)
                callback.onOkClick(dialog, editText.getText().toString());
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Builder builder1 = builder;
        dialog.setOnShowListener(dialog1 -> {
            //显示是打开软键盘
            if (builder1.showEditText) {
                InputMethodManager inputMethodManager = (InputMethodManager) App.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });


        return dialog;
    }

    public AlertDialog createEditTextDialog1(Context context, Builder builder, final EditDialogCallback callback) {
        // Inflates the variant layout, which has no close icon. The OK button is the only
        // in-dialog control; the back key can still cancel.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_item_1, null);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);

        TextView title = view.findViewById(R.id.title);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        EditText editText = view.findViewById(R.id.id_edit_text);
        if (builder == null) {
            builder = new Builder();
        }
        title.setText(builder.getTitle());
        btn_ok.setText(builder.getOkText());

        if (builder.getShowEditText()) {
            editText.setVisibility(View.VISIBLE);

            String content = builder.getEtContent();
            // Written without an empty check, so an empty etContent clears any text the layout
            // defines.
            editText.setText(content);
            content = content.length() == 0 ? "" : content;
            editText.setSelection(content.length());
        } else {
            editText.setVisibility(View.GONE);
        }

        // The dialog is not closed here. The callback receives it along with the current,
        // untrimmed text.
        btn_ok.setOnClickListener((v) -> {
            if (callback != null)
                callback.onOkClick(dialog, editText.getText().toString());
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Builder builder1 = builder;
        // Same deferred keyboard request as the other edit dialogs, gated by the Builder's
        // showEditText flag.
        dialog.setOnShowListener(dialog1 -> {
            //显示是打开软键盘
            if (builder1.showEditText) {
                InputMethodManager inputMethodManager = (InputMethodManager) App.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        return dialog;
    }

    ///////////////////////////////////////////////////////////////////////////
    //                          文件夹对话框
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 对话框点击事件
     *
     * @param context
     * @param folder
     * @return
     */
    public AlertDialog createFolderDialog(Context context, ImageFolder folder, final FolderCallback callback) {
        // An action list for one folder. The same folder object is captured by each row's listener
        // and passed back unchanged.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_folder_item, null);
        TextView id_tv_rename = view.findViewById(R.id.id_tv_rename);
        TextView id_tv_thumb = view.findViewById(R.id.id_tv_thumb);
        TextView id_tv_delete = view.findViewById(R.id.id_tv_delete);
        TextView id_tv_cancle = view.findViewById(R.id.id_tv_cancle);

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        // The callback is invoked without a null check, so a non-null FolderCallback is required.
        id_tv_rename.setOnClickListener((v) -> callback.onRename(dialog, folder));
        id_tv_thumb.setOnClickListener((v) -> callback.onThumb(dialog, folder));
        id_tv_delete.setOnClickListener((v) -> callback.onDelete(dialog, folder));
        // Cancel is reported like any other action. Closing the dialog is left to onCancle.
        id_tv_cancle.setOnClickListener((v) -> callback.onCancle(dialog));

        Window win = dialog.getWindow();
        if (win != null) {
            win.setBackgroundDrawable(new ColorDrawable(0));
            // BOTTOM gravity with full width makes this list appear along the bottom edge of the
            // screen.
            win.setGravity(Gravity.BOTTOM);
            win.setWindowAnimations(R.style.ActivityStyle);

            WindowManager.LayoutParams params = win.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            win.setAttributes(params);
        }


        return dialog;
    }

    public AlertDialog createAlbumDialog(Context context, ImageFolder folder, final AlbumCallback callback) {
        // Like the folder dialog but centred, with no cancel row. The back key or a touch outside
        // closes it.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_album_item, null);
        TextView rename = view.findViewById(R.id.id_tv_rename);
        TextView delete = view.findViewById(R.id.id_tv_delete);
        TextView thumbnail = view.findViewById(R.id.id_tv_thumbnail);

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        // Each handler passes the captured folder, so the callback can act on it without tracking
        // which folder opened the dialog.
        rename.setOnClickListener(v -> callback.onRename(dialog, folder));
        thumbnail.setOnClickListener(v -> callback.onThumbnail(dialog, folder));
        delete.setOnClickListener(v -> callback.onDelete(dialog, folder));

        Window mWindow = dialog.getWindow();
        if (mWindow != null) {
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setGravity(Gravity.CENTER);
            mWindow.setWindowAnimations(R.style.ActivityStyle);
            WindowManager.LayoutParams params = mWindow.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mWindow.setAttributes(params);
        }


        return dialog;

    }

    ///////////////////////////////////////////////////////////////////////////
    //                          笔记对话框
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 编辑笔记dialog
     *
     * @param context
     * @param bean
     * @param callback
     */
    public AlertDialog createEditNoteDialog(Context context, NoteBean bean, final EditNoteCallback callback) {
        // Two actions on one note. The NoteBean passed in is handed back to the matching callback
        // method.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_note_item, null);
        TextView rename = view.findViewById(R.id.id_tv_rename);
        TextView delete = view.findViewById(R.id.id_tv_delete);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        // The callback is required: it is called without a null check.
        rename.setOnClickListener(v -> callback.onRename(dialog, bean));
        delete.setOnClickListener(v -> callback.onDelete(dialog, bean));
        Window mWindow = dialog.getWindow();
        if (mWindow != null) {
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setGravity(Gravity.CENTER);
            mWindow.setWindowAnimations(R.style.ActivityStyle);
            WindowManager.LayoutParams params = mWindow.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mWindow.setAttributes(params);
        }
        return dialog;
    }

    /**
     * 创建笔记dialog
     *
     * @param context
     * @param callback
     * @return
     */
    public AlertDialog createNoteDialog(Context context, final NoteCallback callback) {
        // Collects a new note's title and content. The shown time comes from the current clock
        // when the dialog is built.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_note_lyt, null);
        ImageView close = view.findViewById(R.id.iv_del);
        EditText title = view.findViewById(R.id.tv_title);
        EditText content = view.findViewById(R.id.tv_content);
        TextView time = view.findViewById(R.id.tv_time);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        // Captured when the dialog is built, not when OK is pressed, so the createTime passed to
        // onOk marks when the dialog opened.
        long createTime = System.currentTimeMillis();
        // Formatted with the pattern yyyy-MM-dd HH:mm, so seconds are dropped from the display
        // while createTime keeps milliseconds.
        String strTime = DateUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
        time.setText(strTime);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        btn_ok.setOnClickListener(v -> {
            String titleStr = title.getText().toString().trim();
            String contentStr = content.getText().toString().trim();
            // Both trimmed strings must be non-empty. Whitespace-only input counts as empty and
            // shows a toast instead of calling back.
            if (!TextUtils.isEmpty(titleStr) && !TextUtils.isEmpty(contentStr)) {
                if (callback != null)
                    callback.onOk(dialog, titleStr, contentStr, createTime);
            } else {
                ToastUtils.showShort("标题或内容不能为空");
            }
        });

        // The close icon only notifies the callback. The dialog stays open unless onCancle
        // dismisses it.
        close.setOnClickListener(v -> {
            if (callback != null)
                callback.onCancle(dialog);
        });
        // Assumes getWindow() is non-null here, unlike the factories above that test it first.
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * 客服对话框
     *
     * @param context
     * @param callback
     * @return
     */
    public AlertDialog createKefuDialog(Context context, final KefuCallback callback) {
        // Two image buttons forward to the callback. Only the gravity is changed, so the default
        // dialog frame and width remain.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_kefu_lyt, null);
        ImageView iv_del = view.findViewById(R.id.iv_del);
        ImageView iv_kefu = view.findViewById(R.id.iv_kefu);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        iv_kefu.setOnClickListener((v) -> callback.onKefu(dialog));
        iv_del.setOnClickListener((v) -> callback.onCancle(dialog));

        Window win = dialog.getWindow();
        if (win != null) {
            win.setGravity(Gravity.CENTER);
        }
        return dialog;
    }

    /**
     * Wires three share targets and a button that calls onCancle. This layout has no fourth
     * target, so onQZone is never invoked from this dialog.
     */
    public AlertDialog createShareDialog(Context context, final ShareCallback callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_lyt, null);
        ImageView share_wx = view.findViewById(R.id.share_wx);
        ImageView share_pyq = view.findViewById(R.id.share_pyq);
        ImageView share_qq = view.findViewById(R.id.share_qq);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        share_wx.setOnClickListener((v) -> callback.onWX(dialog));
        share_pyq.setOnClickListener((v) -> callback.onPYQ(dialog));
        share_qq.setOnClickListener((v) -> callback.onQQ(dialog));
        btn_ok.setOnClickListener((v) -> callback.onCancle(dialog));

        Window win = dialog.getWindow();
        if (win != null) {
            win.setGravity(Gravity.CENTER);
        }
        return dialog;
    }

    /**
     * 自定义分享对话框（含QQ空间）
     *
     * @param context
     * @param callback
     * @return
     */
    public AlertDialog createCustomShareDialog(Context context, final ShareCallback callback) {
        // Same as createShareDialog, but with a fourth target mapped to onQZone. One ShareCallback
        // implementation can serve both dialogs.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_share_lyt, null);
        ImageView share_wx = view.findViewById(R.id.share_wx);
        ImageView share_pyq = view.findViewById(R.id.share_pyq);
        ImageView share_qq = view.findViewById(R.id.share_qq);
        ImageView share_qzone = view.findViewById(R.id.share_qzone);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        share_wx.setOnClickListener((v) -> callback.onWX(dialog));
        share_pyq.setOnClickListener((v) -> callback.onPYQ(dialog));
        share_qq.setOnClickListener((v) -> callback.onQQ(dialog));
        share_qzone.setOnClickListener((v) -> callback.onQZone(dialog));
        btn_ok.setOnClickListener((v) -> callback.onCancle(dialog));


        Window win = dialog.getWindow();
        if (win != null) {
            win.setGravity(Gravity.CENTER);
        }
        return dialog;
    }


    /**
     * 创建支付窗口
     *
     * @param context
     * @param price
     * @param callback
     * @return
     */
    public AlertDialog createPayDialog(Context context, String price, final PayCallback callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay_lyt, null);
        // This text view shows the price and also acts as the pay button, through the click
        // listener below.
        TextView textView = view.findViewById(R.id.dialog_pay);
        textView.setText(price);


        RelativeLayout mWx = view.findViewById(R.id.wx_rela);
        final CheckBox mCbWx = view.findViewById(R.id.cb_wx);
        final CheckBox mCbAli = view.findViewById(R.id.cb_ali);
        RelativeLayout mAli = view.findViewById(R.id.ali_rela);

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        // Selecting a row checks its box and clears the other one. Tapping an already checked row
        // returns early, so a selection cannot be turned off by tapping it again.
        mWx.setOnClickListener(v -> {
            boolean isWx = mCbWx.isChecked();
            if (isWx) return;
            // Given the early return, isWx is false here. This line sets the box to true and the
            // next clears the other method. For example, with Ali checked, a tap on the Wx row
            // gives Wx=true and Ali=false.
            mCbWx.setChecked(!isWx);
            mCbAli.setChecked(isWx);
        });

        mAli.setOnClickListener(v -> {
            boolean isAli = mCbAli.isChecked();
            if (isAli) return;
            mCbAli.setChecked(!isAli);
            mCbWx.setChecked(isAli);
        });
        // Reports both flags as they stand. The layout's initial checkbox states decide what is
        // sent if neither row was tapped.
        textView.setOnClickListener(v -> {
            boolean isWxPay = mCbWx.isChecked();
            boolean isAliPay = mCbAli.isChecked();
            Log.d("tellmewhy", "isWxPay :" + isWxPay);
            Log.d("tellmewhy", "isAliPay :" + isAliPay);
            callback.onPay(dialog, isWxPay, isAliPay);
        });
        // Bottom-anchored, with the window's default width and frame.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    /**
     * 确认对话框
     *
     * @param context
     * @param builder
     * @param callback
     * @return
     */
    public AlertDialog createSureDialog(Context context, Builder builder, final SureCallback callback) {

        // Requires a non-null builder: unlike the edit dialogs, no default Builder is substituted.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sure_lyt_1, null);
        TextView title = view.findViewById(R.id.dialog_title);
        TextView content = view.findViewById(R.id.dialog_content);
        ImageView iv_del = view.findViewById(R.id.iv_del);
        TextView btn_ok = view.findViewById(R.id.btn_ok);

        title.setText(builder.getTitle());
        content.setText(builder.getMessage());
        btn_ok.setText(builder.getOkText());
        // Hiding uses GONE, so the message takes no space and the layout collapses around it.
        if (!builder.getShowMessage()) {
            content.setVisibility(View.GONE);
        }

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);

        // Both buttons only notify. Dismissal belongs to the callback.
        iv_del.setOnClickListener((v) -> callback.onCancle(dialog));
        btn_ok.setOnClickListener((v) -> callback.onOk(dialog));

        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * 消息提示对话框
     *
     * @param context
     * @param builder
     * @param callback
     * @return
     */
    public AlertDialog createNotifyDialog(Context context, Builder builder, final NotifyCallback callback) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_notifys_lyt, null);
        TextView title = view.findViewById(R.id.dialog_title);
        TextView content = view.findViewById(R.id.dialog_content);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        // Reads the field directly, which gives the same value as getTitle().
        title.setText(builder.title);
        content.setText(builder.getMessage());
        btn_ok.setText(builder.getOkText());
        if (!builder.getShowMessage()) {
            content.setVisibility(View.GONE);
        }

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        // Both buttons are null-guarded, so a null callback leaves the dialog with buttons that do
        // nothing.
        btn_ok.setOnClickListener((v) -> {
            if (callback != null)
                callback.onOk(dialog);
        });
        btn_cancel.setOnClickListener((v) -> {
            if (callback != null)
                callback.onCancle(dialog);
        });

        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }


    /**
     * 左右两个按钮的选择对话框
     *
     * @param context
     * @param builder
     * @param callback
     * @return
     */
    public AlertDialog createChooseDialog(Context context, Builder builder, final MsgCallback callback) {


        // Left and right buttons take their labels from the Builder's cancelText and okText, both
        // resource-backed by default.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_lyt, null);
        TextView title = view.findViewById(R.id.dialog_title);
        TextView content = view.findViewById(R.id.dialog_content);
        TextView cancel = view.findViewById(R.id.bt_cancel);
        TextView confirm = view.findViewById(R.id.bt_confirm);

        title.setText(builder.getTitle());
        content.setText(builder.getMessage());
        cancel.setText(builder.getCancelText());
        confirm.setText(builder.getOkText());

        if (!builder.getShowMessage()) {
            content.setVisibility(View.GONE);
        }

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        // The confirm button maps to onRight and the cancel button to onLeft. Keep the callback's
        // implementation in the same order.
        confirm.setOnClickListener((v) -> {
            callback.onRight(dialog);
        });
        cancel.setOnClickListener((v) -> {
            callback.onLeft(dialog);
        });

        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * 单按钮确认提示窗口
     *
     * @param context
     * @param builder
     * @param callback
     * @return
     */
    public AlertDialog createConfirmDialog(Context context, Builder builder, final OkMsgCallback callback) {
        // A single-button notice. The back key and a touch outside can still close it, since
        // cancelable is left at the dialog default.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_ok_lyt, null);
        TextView title = view.findViewById(R.id.dialog_title);
        TextView content = view.findViewById(R.id.dialog_content);
        TextView confirm = view.findViewById(R.id.btn_confirm);

        title.setText(builder.getTitle());
        content.setText(builder.getMessage());
        confirm.setText(builder.getOkText());

        if (!builder.getShowMessage()) {
            content.setVisibility(View.GONE);
        }

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        // Called without a null check, so the callback is required.
        confirm.setOnClickListener((v) -> {
            callback.onOk(dialog);
        });

        dialog.getWindow().setGravity(Gravity.CENTER);

        return dialog;
    }

    /**
     * 创建守则对话框
     *
     * @param context
     * @param callback
     * @return
     */
    public AlertDialog createPolicyDialog(Context context, final PolicyCallback callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_policy_lyt, null);
        TextView tv_ok = view.findViewById(R.id.tv_ok);
        TextView tv_desc = view.findViewById(R.id.dialog_desc);
        TextView tv_browser = view.findViewById(R.id.tv_browser);

        // The application name from resources appears twice in the introductory sentence.
        String appname = context.getResources().getString(R.string.app_name);
        SpannableString intro = new SpannableString("欢迎使用" + appname + "!" + appname + "非常重视您的隐私和个人信息保护。在您使用前，请认真阅读");
        SpannableString userAgreementLink = new SpannableString("《用户协议》");
        SpannableString privacyPolicyLink = new SpannableString("《隐私政策》");
        SpannableString closing = new SpannableString("，您阅读及同意全部条款后方可开始使用本软件。");
        //设置点击事件
        userAgreementLink.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                callback.onUserPolicy();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // After the default link styling, the text is recoloured red and the underline is
                // removed.
                super.updateDrawState(ds);
                ds.setColor(Color.RED);
                ds.setUnderlineText(false);
            }
        }, 0, userAgreementLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same styling as the agreement link. A click calls onPrivacy.
        privacyPolicyLink.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                callback.onPrivacy();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.RED);
                ds.setUnderlineText(false);
            }
        }, 0, privacyPolicyLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // append keeps each SpannableString's spans, so the two links stay clickable inside the
        // combined text. Any text the layout already defines stays in front of it.
        tv_desc.append(intro);
        tv_desc.append(userAgreementLink);
        tv_desc.append("和");
        tv_desc.append(privacyPolicyLink);
        tv_desc.append(closing);
        // Without LinkMovementMethod, the TextView would not route touches to the ClickableSpans
        // and the links would do nothing.
        tv_desc.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        // onOK and onBrowse receive the dialog. Neither button closes it here.
        tv_ok.setOnClickListener((v) -> callback.onOK(dialog));
        tv_browser.setOnClickListener((v) -> callback.onBrowse(dialog));
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    ///////////////////////////////////////////////////////////////////////////
    //                          文件管理对话框
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 格式转码对话框
     *
     * @param context
     * @param msg
     * @param callback
     * @return
     */
    public AlertDialog createEncodeDialog(Context context,
                                          String msg,
                                          final EncodeCallback callback) {

        // A notice with a "don't remind me" checkbox whose state is reported on OK.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_album_notify, null);
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        TextView dialog_msg = view.findViewById(R.id.dialog_msg);
        TextView dialog_ok = view.findViewById(R.id.dialog_ok);
        CheckBox not_remind = view.findViewById(R.id.dialog_cb);

        dialog_msg.setText(msg);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);

        dialog_ok.setOnClickListener(v -> {
            // The checkbox is read at click time, so the callback sees its final state.
            callback.onOk(dialog, not_remind.isChecked());
        });

        dialog.getWindow().setGravity(Gravity.CENTER);
        // The back key cancels without calling onOk. A touch outside is ignored.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        // The timer gets only a weak reference to the OK button, so holding it does not keep the
        // button, and the dialog's view tree, reachable after the dialog goes away.
        WeakReference<TextView> weak = new WeakReference<>(dialog_ok);
        // The timer starts as soon as the dialog is built, even before show() is called.
        DialogTimer.startTimer(weak, "我知道了", 4, 1);
        return dialog;
    }

    /**
     * 删除文件对话框
     *
     * @param context
     * @param msg
     * @param callback
     * @return
     */
    public AlertDialog createDeleteDialog(Context context, String msg, final DeleteFileCallback callback) {
        // A confirm-or-cancel delete prompt whose layout has no checkbox, so both callbacks always
        // receive false for isNotRemind.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_album_delete, null);
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        TextView dialog_msg = view.findViewById(R.id.dialog_msg);
        TextView dialog_ok = view.findViewById(R.id.bt_confirm);
        TextView dialog_cancle = view.findViewById(R.id.bt_cancel);

        dialog_msg.setText(msg);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);

        dialog_ok.setOnClickListener(v -> {
            callback.onOk(dialog, false);
        });
        dialog_cancle.setOnClickListener(v -> {
            callback.onCancle(dialog, false);
        });

        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        // Unlike the notify variants, a touch outside also cancels. A cancel does not reach the
        // callback.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * 删除文件弹出对话框，同时提示删除和不在提示
     * （可同时设置一个定时器）
     *
     * @param context
     * @param msg
     * @param callback
     * @return
     */
    public AlertDialog createDeleteFileDialog(Context context, String msg,
                                              final DeleteFileCallback callback) {

        // Like createDeleteDialog, but both buttons report the live state of the "don't remind"
        // checkbox.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_album_delete_notify, null);
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        TextView dialog_msg = view.findViewById(R.id.dialog_msg);
        TextView dialog_ok = view.findViewById(R.id.dialog_ok);
        TextView dialog_cancle = view.findViewById(R.id.dialog_button_cancle);
        CheckBox not_remind = view.findViewById(R.id.dialog_cb);

        dialog_msg.setText(msg);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);

        dialog_ok.setOnClickListener(v -> {
            callback.onOk(dialog, not_remind.isChecked());
        });
        dialog_cancle.setOnClickListener(v -> {
            // The cancel path also passes the checkbox state, so a "don't remind" choice is
            // reported whichever button is pressed.
            callback.onCancle(dialog, not_remind.isChecked());
        });
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        WeakReference<TextView> weak = new WeakReference<>(dialog_ok);
        // The same weak-reference timer setup as the encode dialog, applied to this dialog's OK
        // button.
        DialogTimer.startTimer(weak, "我知道了", 4, 1);
        return dialog;
    }

    ///////////////////////////////////////////////////////////////////////////
    //                          Builder，用于动态改变对话框
    ///////////////////////////////////////////////////////////////////////////

    public static class Builder {

        /**
         * The defaults are read from string resources through App.mContext when each Builder is
         * created. That static context must be set before any Builder is made.
         */
        private String title = App.mContext.getString(R.string.dialog_default_title);
        private String message = App.mContext.getString(R.string.dialog_default_message);
        private String okText = App.mContext.getString(R.string.dialog_default_positive_text);
        private String cancelText = App.mContext.getString(R.string.dialog_default_negative_text);
        /**
         * Read by the edit dialogs to decide whether to show the field and open the keyboard when
         * the dialog appears.
         */
        private boolean showEditText = false;
        private boolean showMessage = true;
        /**
         * Read by createEditTextDialog and createEditTextDialog1. The Builder-based
         * createFolderDialog pre-fills from message instead.
         */
        private String etContent = "";

        public Builder() {
        }

        /**
         * The form kluas_update's DownloadActivity calls; the defaults still come from App.mContext.
         */
        public Builder(Context context) {
        }

        public String getTitle() {
            return title;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getMessage() {
            return message;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public String getOkText() {
            return okText;
        }

        public Builder setOkText(String okText) {
            this.okText = okText;
            return this;
        }

        public String getCancelText() {
            return cancelText;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /**
         * Returns a boxed Boolean, which the dialogs unbox in their if tests.
         */
        public Boolean getShowEditText() {
            return showEditText;
        }

        /**
         * The argument is unboxed into a primitive field, so passing null throws.
         */
        public Builder setShowEditText(Boolean showEditText) {
            this.showEditText = showEditText;
            return this;
        }

        public Boolean getShowMessage() {
            return showMessage;
        }

        public Builder setShowMessage(Boolean showMessage) {
            this.showMessage = showMessage;
            return this;
        }

        public String getEtContent() {
            return etContent;
        }

        public Builder setEtContent(String etContent) {
            this.etContent = etContent;
            return this;
        }

        /**
         * 以下方法与上面的 setter 作用相同
         */
        public Builder setTitleContent(String title) {
            // Writes the same field as setTitle. Each pair of setters is interchangeable, and the
            // last one called wins.
            this.title = title;
            return this;
        }

        public Builder setMessageContent(String message) {
            this.message = message;
            return this;
        }

        public Builder setOkContent(String okText) {
            this.okText = okText;
            return this;
        }

        public Builder setCancelContent(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /**
         * Primitive-parameter counterpart of setShowEditText, so it cannot receive null.
         */
        public Builder isShowEditText(boolean showEditText) {
            this.showEditText = showEditText;
            return this;
        }

        public Builder isShowMessage(boolean message) {
            this.showMessage = message;
            return this;
        }

        public Builder setEditTextContent(String etContent) {
            this.etContent = etContent;
            return this;
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    //                          Dialog CallBack
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 图标对话框
     */
    public interface IconCallback {
        void onOk(AlertDialog dialog);

        void onCancle(AlertDialog dialog);
    }

    /**
     * 编辑框对话框
     */
    public interface EditDialogCallback {
        /**
         * Receives the field's raw text, untrimmed. An empty string is possible, and any check
         * belongs to the implementer.
         */
        void onOkClick(AlertDialog dialog, String content);

        /**
         * Called only from the close icon of the two dialogs that have one. The dialog is
         * dismissed right after this returns.
         */
        void onCancelClick(AlertDialog dialog);
    }

    /**
     * 重命名，设置缩略图，删除对话框
     */
    public interface FolderCallback {
        void onRename(AlertDialog dialog, ImageFolder folder);

        void onThumb(AlertDialog dialog, ImageFolder folder);

        void onDelete(AlertDialog dialog, ImageFolder folder);

        /**
         * Called from the folder dialog's cancel row. Dismissal is up to the implementer.
         */
        void onCancle(AlertDialog dialog);
    }


    /**
     * 重命名、删除文件夹callback
     */
    public interface AlbumCallback {
        void onRename(AlertDialog dialog, ImageFolder folder);

        /**
         * Called from the album dialog's thumbnail row with the same folder the dialog was built
         * for.
         */
        void onThumbnail(AlertDialog dialog, ImageFolder folder);

        void onDelete(AlertDialog dialog, ImageFolder folder);
    }

    /**
     * 重命名、删除笔记 callback
     */
    public interface EditNoteCallback {
        void onRename(AlertDialog dialog, NoteBean bean);

        void onDelete(AlertDialog dialog, NoteBean bean);
    }

    /**
     * 客服对话框 callback
     */
    public interface KefuCallback {
        void onKefu(AlertDialog dialog);

        void onCancle(AlertDialog dialog);
    }

    public interface ShareCallback {
        void onWX(AlertDialog dialog);

        void onPYQ(AlertDialog dialog);

        void onQQ(AlertDialog dialog);

        /**
         * Called only by createCustomShareDialog. createShareDialog has no matching target.
         */
        void onQZone(AlertDialog dialog);

        void onCancle(AlertDialog dialog);
    }


    /**
     * 创建笔记 callback
     */
    public interface NoteCallback {
        /**
         * title and content arrive trimmed and non-empty. createTime is the millisecond time
         * captured when the dialog was built.
         */
        void onOk(AlertDialog dialog, String title, String content, long createTime);

        void onCancle(AlertDialog dialog);
    }

    /**
     * 通知消息对话框(两个按钮)
     */
    public interface NotifyCallback {
        void onOk(AlertDialog dialog);

        void onCancle(AlertDialog dialog);
    }

    /**
     * 确定取消
     */
    public interface SureCallback {
        void onOk(AlertDialog dialog);

        void onCancle(AlertDialog dialog);
    }


    /**
     * 确定 、取消
     */
    public interface MsgCallback {
        /**
         * Called by the button filled with cancelText.
         */
        void onLeft(AlertDialog dialog);

        /**
         * Called by the button filled with okText.
         */
        void onRight(AlertDialog dialog);
    }

    /**
     * 点击确定提示消息
     */
    public interface OkMsgCallback {
        void onOk(AlertDialog dialog);
    }

    /**
     * 用户守则回调
     */
    public interface PolicyCallback {
        void onOK(AlertDialog dialog);

        void onBrowse(AlertDialog dialog);

        /**
         * Called from a text link, with no dialog argument.
         */
        void onUserPolicy();

        void onPrivacy();
    }


    /**
     * 格式转码回调
     */
    public interface EncodeCallback {
        /**
         * isNotRemind is the checkbox state at the moment OK is tapped.
         */
        void onOk(AlertDialog dialog, boolean isNotRemind);
    }

    /**
     * 删除文件，区分是否不在提示
     */
    public interface DeleteFileCallback {
        /**
         * Always false when called from createDeleteDialog. It carries the checkbox state when
         * called from createDeleteFileDialog.
         */
        void onOk(AlertDialog dialog, boolean isNotRemind);

        void onCancle(AlertDialog dialog, boolean isNotRemind);
    }

    /**
     * 支付对话框
     */
    public interface PayCallback {
        /**
         * Both flags come straight from the two checkboxes. The row handlers leave at most one
         * checked after any row tap.
         */
        void onPay(AlertDialog dialog, boolean isWxPay, boolean isAliPay);
    }
}
