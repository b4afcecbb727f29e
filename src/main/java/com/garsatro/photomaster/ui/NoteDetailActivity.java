/*
 * Shows one note's title, message and time, taken from the launching intent's extras. A back
 * button finishes the activity.
 */
package com.garsatro.photomaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsatro.photomaster.R;
import com.garsatro.photomaster.base.RootNoPermissionActivity;
import com.garsatro.photomaster.utils.DateUtils;

public class NoteDetailActivity extends RootNoPermissionActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_msg)
    TextView tvMsg;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_note_detail;
    }

    @Override
    protected void bindButterKnife() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // initData and initListener are called from initView here, so the bound views must already
        // exist when initView runs.
        initData();
        initListener();
    }

    @Override
    protected void initData() {
        // 获取数据
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            String title = bundle.getString("title");
            String msg = bundle.getString("msg");
            // A missing time key gives 0, which is then formatted with the pattern yyyy-MM-dd
            // HH:mm.
            long time = bundle.getLong("time");
            tvTitle.setText(title);
            tvMsg.setText(msg);
            tvTime.setText(DateUtils.longToString(time, "yyyy-MM-dd HH:mm"));
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
