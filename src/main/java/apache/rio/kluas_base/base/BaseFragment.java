/*
 * Fragment base that builds its view through abstract hooks and offers shared helpers. It keeps
 * the context it was attached to, which the navigation helpers use to build intents, and it reads
 * login state from SPUtils.
 */
package apache.rio.kluas_base.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import apache.rio.kluas_base.utils.SPUtils;

/**
 * Fragment base: inflates getLayoutId, binds ButterKnife, then calls initView, initData and
 * initListener in that order; onDestroyView unbinds.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;

    //初始化layoutID
    protected abstract int getLayoutId();

    //初始化控件
    protected abstract void initView(View view);

    //初始化Button监听事件
    protected abstract void initListener();

    //初始化数据
    protected abstract void initData();

    //绑定butterKnife
    protected abstract void onBindButterKnife(View view);

    //解绑butterKnife
    protected abstract void onUnBindButterKnife();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The only place mContext is set, so readyGo and readyGoThenKill rely on the fragment
        // having been attached first.
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(getLayoutId(), container, false);
        // Binding comes before initView so the bound fields are already filled when initView and
        // the later hooks read them.
        onBindButterKnife(root);
        initView(root);
        initData();
        initListener();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on every view teardown, so a fragment whose view is recreated binds and unbinds
        // once per view.
        onUnBindButterKnife();
    }

    protected boolean isLogin() {
        return SPUtils.isLogin();
    }

    protected boolean isBindUser() {
        return SPUtils.isBindUser();
    }

    /**
     * 无参的界面跳转
     */
    protected void readyGo(Class<?> clx) {
        readyGo(clx, null);
    }

    /**
     * 传值的界面跳转
     */
    protected void readyGo(Class<?> clx, Bundle b) {
        Intent it = new Intent(mContext, clx);
        if (b != null) {
            it.putExtras(b);
        }
        startActivity(it);
    }

    /**
     * 跳转并结束宿主界面
     */
    protected void readyGoThenKill(Class<?> clx) {
        readyGo(clx);
        // getActivity is null once the fragment is detached; then the new screen still starts, but
        // there is no host screen to finish.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
