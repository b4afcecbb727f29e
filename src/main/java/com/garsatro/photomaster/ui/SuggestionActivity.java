/*
 * Feedback screen where the user types a suggestion and sends it to the server through
 * RequestMethod.suggestion. ButterKnife binds the views, and initView looks them up again with
 * findViewById. Submitting checks for empty text, trims it and can attach an image file as a
 * multipart part. A successful response shows a dialog whose buttons both close the screen, and a
 * failed response shows the server's message as a toast.
 */
package com.garsatro.photomaster.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import apache.rio.kluas_base.utils.SizeUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.base.RootNoPermissionActivity;
import com.garsatro.photomaster.bean.BaseEntity;
import com.garsatro.photomaster.config.RootConfig;
import com.garsatro.photomaster.net.http.RequestMethod;
import com.garsatro.photomaster.net.retrofit.BaseObserver;
import com.garsatro.photomaster.widget.dialog.DialogHelper;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class SuggestionActivity extends RootNoPermissionActivity {

    private static final String TAG = SuggestionActivity.class.getSimpleName();
    @BindView(R.id.status_bar)
    FrameLayout statusBar;
    @BindView(R.id.as_iv_bask)
    ImageView asIvBask;
    @BindView(R.id.it_toolbar)
    LinearLayout itToolbar;
    @BindView(R.id.as_et_suggestion)
    EditText asEtSuggestion;
    @BindView(R.id.as_et_contact)
    EditText asEtContact;
    @BindView(R.id.as_btn_logot)
    TextView asBtnLogot;
    /**
     * The value "0" means no image. Any other value is treated as a file path and sent as the
     * img[0] part.
     */
    private String imagePath = "0";

    @Override
    protected void bindButterKnife() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // These reassign the same views ButterKnife binds, using the same IDs.
        asIvBask = (ImageView) this.findViewById(R.id.as_iv_bask);
        asEtSuggestion = (EditText) this.findViewById(R.id.as_et_suggestion);
        asEtContact = (EditText) this.findViewById(R.id.as_et_contact);
        asBtnLogot = (TextView) this.findViewById(R.id.as_btn_logot);
    }

    @Override
    protected void initData() {
        setImmersionBar();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.as_iv_bask)
    public void onAsIvBaskClicked() {
        finish();
    }

    @OnClick(R.id.as_btn_logot)
    public void onAsBtnLogotClicked() {
        // Whitespace-only text passes this check. submitContent then checks the trimmed text.
        if (TextUtils.isEmpty(asEtSuggestion.getText())) {
            asEtSuggestion.setError(getResources().getString(R.string.tv_feedback_submit_empty));
        } else {
            submitContent(asEtSuggestion.getText().toString().trim());
        }
    }

    private void submitContent(String content) {
        MultipartBody.Part image = null;
        // Input such as three spaces reaches this branch, because it passes the caller's check but
        // trims to an empty string.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort("意见内容不能为空");
            return;
        } else {
            if (!imagePath.equals("0")) {
                File file = new File(imagePath);
                // The file is not read here. OkHttp reads it when the request body is written, so
                // a missing file only fails at send time.
                RequestBody requestFile = RequestBody.create(file, MediaType.parse("multipart/form-data"));
                // The form field is named img[0], and the file name is the last segment of
                // imagePath.
                image = MultipartBody.Part.createFormData("img[0]", file.getName(), requestFile);
            }
            RequestMethod.suggestion(content, image, new BaseObserver<BaseEntity<Object>>() {
                @Override
                public void onNext(BaseEntity<Object> entity) {
                    // Only a non-null entity whose isSuccess is true counts as success. Every
                    // other response goes to the toast branch.
                    if (entity != null && entity.isSuccess()) {
                        showResultDialog();
                    } else {
                        ToastUtils.showShort(entity.getMsg());
                    }

                }

                @Override
                public void onError(Throwable e) {
                    // The base observer handles the error first, and this override only adds a log
                    // line, so no toast or dialog appears here.
                    super.onError(e);
                    LogUtils.d("Suggesttion Throwable" + e.toString());
                }
            });
        }
    }

    private void showResultDialog() {
        DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("反馈成功");
        builder.setMessage("感谢您提出的宝贵意见，我们会根据您的意见尽快改善，希望您持续关注我们，谢谢!");
        builder.setShowMessage(true);
        builder.setOkText("好的");
        // Both buttons finish the activity before dismissing the dialog, so after a successful
        // submit leaving the screen is the only outcome.
        AlertDialog dialog = DialogHelper.getInstance().createNotifyDialog(mContext, builder, new DialogHelper.NotifyCallback() {
            @Override
            public void onOk(AlertDialog dialog) {
                SuggestionActivity.this.finish();
                dialog.dismiss();
            }

            @Override
            public void onCancle(AlertDialog dialog) {
                SuggestionActivity.this.finish();
                dialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH, 230);
    }

    private void showLoginDialog() {
        DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("温馨提示");
        builder.setMessage("未登录或登录已过期，请先登录");
        builder.setShowMessage(true);
        builder.setOkText("立即登录");
        // OK opens LoginActivity through readyGoThenKill. Cancel only dismisses the dialog and
        // leaves the user on this screen.
        AlertDialog dialog = DialogHelper.getInstance().createNotifyDialog(mContext, builder, new DialogHelper.NotifyCallback() {
            @Override
            public void onOk(AlertDialog dialog) {
                SuggestionActivity.this.readyGoThenKill(LoginActivity.class);
                dialog.dismiss();
            }

            @Override
            public void onCancle(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH, 255);
    }


    @Override
    protected int getLayoutId() {
        // The @BindView IDs and SuggestionActivity_ViewBinding expect this layout.
        return R.layout.activity_suggesttion;
    }
}
