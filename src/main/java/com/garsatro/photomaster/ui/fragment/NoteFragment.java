/*
 * Shows the current user's notes from the LitePal database in a RecyclerView and lets the user
 * add, rename and delete them through dialogs. Every change is written to the database first and
 * then followed by loadDataFromDb, which refills the shared datas list and switches between the
 * list and the empty view. Adding is gated: when isLogin() is false a login prompt appears, and a
 * non-VIP user who already has five or more notes gets a VIP prompt instead of the add dialog. A
 * LogoutMsg received over EventBus also triggers a reload.
 */
package com.garsatro.photomaster.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.base.App;
import apache.rio.kluas_base.base.BaseFragment;
import apache.rio.kluas_base.utils.SPUtils;
import apache.rio.kluas_base.utils.SizeUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ToastUtils;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.adapter.NoteAdapter;
import com.garsatro.photomaster.bean.LogoutMsg;
import com.garsatro.photomaster.bean.NoteBean;
import com.garsatro.photomaster.bean.VipMsg;
import com.garsatro.photomaster.config.RootConfig;
import com.garsatro.photomaster.ui.LoginActivity;
import com.garsatro.photomaster.ui.NoteDetailActivity;
import com.garsatro.photomaster.widget.dialog.DialogHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class NoteFragment extends BaseFragment implements DialogHelper.EditNoteCallback {
    private static final String TAG = NoteFragment.class.getSimpleName();

    private Context context;
    /**
     * The adapter is built on this exact list, so it is cleared and refilled in place rather than
     * replaced, letting notifyDataSetChanged show the new rows.
     */
    private ArrayList<NoteBean> datas;
    private NoteAdapter adapter;
    @BindView(R.id.it_toolbar)
    LinearLayout itToolbar;
    @BindView(R.id.rv_note)
    RecyclerView rvNote;
    @BindView(R.id.empty_root)
    LinearLayout emptyRoot;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_name)
    TextView tvName;
    private Unbinder unbinder;
    @BindView(R.id.iv_add)
    ImageView ivAdd;


    /**
     * Creates the list and adapter and registers for EventBus events; the matching unregister
     * happens in onDestroyView.
     */
    @Override
    protected void initView(View view) {
        context = getContext();
        datas = new ArrayList<>();
        rvNote.setLayoutManager(new LinearLayoutManager(context));
        adapter = new NoteAdapter(datas, context);
        rvNote.setAdapter(adapter);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        tvName.setText("暂无笔记，点击右上角添\n加按钮去创建笔记吧～");
        loadDataFromDb();
    }

    /**
     * Rebuilds the visible list from the database for the stored user id. For example, a user with
     * 3 notes sees them newest first, while a user with 0 notes sees the empty view.
     */
    private void loadDataFromDb() {
        datas.clear();
        String userId = SPUtils.getUserId();
        ArrayList<NoteBean> noteBeans = getNoteBeans(userId);
        // The id is compared against the text "null", so an id stored as that string counts as no
        // user, and the empty view is shown whatever the query returned.
        if (!"null".equalsIgnoreCase(userId) && noteBeans != null && noteBeans.size() != 0) {
            showEmptyView(false);
            datas.addAll(noteBeans);
            adapter.notifyDataSetChanged();
        } else {
            showEmptyView(true);
        }
    }

    /**
     * Runs on the main thread because the reload touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveLogoutMsg(LogoutMsg msg) {
        Log.d(TAG, "onReceiveLogoutMsg ");
        loadDataFromDb();
    }

    /**
     * Filters rows by the user column and sorts by time descending, so the most recent note is
     * first.
     */
    private ArrayList<NoteBean> getNoteBeans(String userId) {
        return (ArrayList<NoteBean>) LitePal.where("user = ?", userId).order("time desc").find(NoteBean.class);
    }

    /**
     * Counts rows only, without loading them; used solely for the non-VIP limit in addNote.
     */
    private int getNoteSize(String userId) {
        return LitePal.where("user = ?", userId).count(NoteBean.class);
    }

    private void showEmptyView(boolean isShow) {
        emptyRoot.setVisibility(isShow ? View.VISIBLE : View.GONE);
        rvNote.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initListener() {
        // The detail screen receives only title, content and time copied into a Bundle, not the
        // note object.
        adapter.setOnItemClickCallback(bean -> {
            Bundle bundle = new Bundle();
            bundle.putString("title", bean.getTitle());
            bundle.putString("msg", bean.getContent());
            bundle.putLong("time", bean.getTime());
            readyGo(NoteDetailActivity.class, bundle);
        });

        // The tapped view's on-screen coordinates are passed along so the edit menu can be placed
        // next to it.
        adapter.setOnDeleteCallback((note, view) -> {
            int[] ints = new int[2];
            view.getLocationOnScreen(ints);
            showEditDialog(ints, note);
        });
    }

    private void showEditDialog(int[] location, NoteBean note) {
        AlertDialog dialog = DialogHelper.getInstance().createEditNoteDialog(mContext, note, this);
        dialog.show();
        // Sizing is applied after show(), once the dialog window exists.
        SizeUtil.setDialogSize(dialog, 116, 126, location);
    }

    @Override
    public void onRename(AlertDialog dialog, NoteBean info) {
        // The menu dialog is closed before the rename dialog opens, so the two are never shown
        // together.
        dialog.dismiss();
        showRenameDialog(info);
    }

    @Override
    public void onDelete(AlertDialog dialog, NoteBean info) {
        dialog.dismiss();
        showDeleteNoteDialog(info);
    }

    private void showRenameDialog(NoteBean info) {
        DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitleContent("重命名笔记");
        builder.setEtContent(info.getTitle());
        builder.isShowMessage(false);
        builder.isShowEditText(true);
        builder.setOkContent(App.mContext.getString(R.string.dialog_default_positive_text));
        builder.setCancelContent(App.mContext.getString(R.string.dialog_default_negative_text));

        AlertDialog dialog = DialogHelper.getInstance().createEditTextDialog(context, builder, new DialogHelper.EditDialogCallback() {
            @Override
            public void onOkClick(AlertDialog dialog, String content) {
                // Returning before dismiss keeps the dialog open, so an empty name or one
                // containing "/" is rejected with a toast and the user can correct it.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("笔记名称不能为空");
                    return;
                } else if (content.contains("/")) {
                    ToastUtils.showShort("笔记名称不能包含/符号");
                    return;
                }
                reNameNote(info, content);
                dialog.dismiss();
            }

            @Override
            public void onCancelClick(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH);
    }


    /**
     * Saving an object that LitePal already stores updates its existing row; the reload then shows
     * the new title in its sorted place.
     */
    private void reNameNote(NoteBean note, String name) {
        note.setTitle(name);
        note.save();
        loadDataFromDb();
    }

    private void showDeleteNoteDialog(NoteBean info) {
        DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("温馨提示");
        builder.setMessage("请确认是否删除该笔记");
        builder.setShowMessage(true);
        builder.setOkText("确认删除");
        AlertDialog dialog = DialogHelper.getInstance().createNotifyDialog(mContext, builder, new DialogHelper.NotifyCallback() {
            @Override
            public void onOk(AlertDialog dialog) {
                deleteNoteFromDb(info);
                dialog.dismiss();
            }

            @Override
            public void onCancle(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH);
    }

    /**
     * After deleting the last note, the reload finds no rows and shows the empty view.
     */
    private void deleteNoteFromDb(NoteBean note) {
        note.delete();
        loadDataFromDb();
    }

    @OnClick(R.id.iv_add)
    public void onViewClicked() {
        addNote();
    }

    /**
     * Example: a logged-in non-VIP user with 5 notes gets 5 >= 5, so the VIP prompt appears; with
     * 4 notes the add dialog opens. VIP users skip the count entirely.
     */
    private void addNote() {
        if (!isLogin()) {
            showLoginDialog();
        } else {
            if (!isVip()) {
                //非VIP用户最多创建5条笔记
                if (getNoteSize(SPUtils.getUserId()) >= 5) {
                    showVipNotifyDialog();
                } else {
                    showAddNoteDialog();
                }
            } else {
                showAddNoteDialog();
            }
        }
    }

    private void showVipNotifyDialog() {
        DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("温馨提示");
        builder.setMessage("非VIP用户最多体验5次私密记事本，是否立即开通VIP?");
        builder.setShowMessage(true);
        builder.setOkText("立即开通");
        AlertDialog dialog = DialogHelper.getInstance().createNotifyDialog(mContext, builder, new DialogHelper.NotifyCallback() {
            @Override
            public void onOk(AlertDialog dialog) {
                // Only posts a VipMsg; this fragment has no subscriber for it, so the VIP flow is
                // handled wherever that event is received.
                EventBus.getDefault().post(new VipMsg());
                dialog.dismiss();
            }

            @Override
            public void onCancle(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH);
    }

    private void showAddNoteDialog() {
        AlertDialog dialog = DialogHelper.getInstance().createNoteDialog(context, new DialogHelper.NoteCallback() {
            @Override
            public void onOk(AlertDialog dialog, String title, String msg, long time) {
                addNoteToDb(title, msg, time);
                dialog.dismiss();
            }

            @Override
            public void onCancle(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH);
    }

    /**
     * The note is stamped with the current user id so that loadDataFromDb's user filter finds it.
     */
    private void addNoteToDb(String title, String msg, long time) {
        String userId = SPUtils.getUserId();
        NoteBean note = new NoteBean(userId, title, msg, time);
        note.save();
        loadDataFromDb();
    }

    private void showLoginDialog() {
        DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("温馨提示");
        builder.setMessage("为了确保您的VIP权益，请登录账号后再体验");
        builder.setShowMessage(true);
        builder.setOkText("立即登录");
        AlertDialog dialog = DialogHelper.getInstance().createNotifyDialog(context, builder, new DialogHelper.NotifyCallback() {
            @Override
            public void onOk(AlertDialog dialog) {
                readyGoThenKill(LoginActivity.class);
                dialog.dismiss();
            }

            @Override
            public void onCancle(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH, 230);
    }

    private boolean isVip() {
        return SPUtils.isVip();
    }

    @Override
    protected void onBindButterKnife(View view) {
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    protected void onUnBindButterKnife() {
        unbinder.unbind();
    }

    /**
     * Unregistering here pairs with the registration in initView; without it EventBus would keep
     * delivering LogoutMsg to a fragment whose views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_note;
    }
}
