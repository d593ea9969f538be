/*
 * Base activity that sets up shared helpers and then builds the page in a fixed order. onCreate
 * initialises AttrGet, registers with the bus, installs the crash handler and pushes this activity
 * onto ActivityQueueManager. It then lets the subclass create its content, binds views with
 * ButterKnife, adds the optional title bar and finally calls afterBindViewId. The back key and the
 * title back button both lead to goBack. goBack pops this activity while others remain in the
 * queue. For the last one it asks for a second press within three seconds before exiting.
 */
package com.synovo.framework.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.synovo.framework.R;
import com.synovo.framework.helper.AttrGet;
import com.synovo.framework.helper.BusProvider;
import com.synovo.framework.helper.DrawableHelper;
import com.synovo.framework.helper.SuperLog;
import com.synovo.framework.iface.IBaseActivity;
import com.synovo.framework.space.FontIconTextView;

abstract public class BaseActivity extends AppCompatActivity implements IBaseActivity {

    /**
     * Window in milliseconds within which a second back press on the last activity exits.
     */
    private static final int quitSecond = 3000;
    /**
     * Starts at 0, so the first press always sees a large elapsed time and only shows the toast.
     */
    private long lastQuitQueryTime;
    private CrashHandle crashHandle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化基本的方法
        AttrGet.setInit(this);
        BusProvider.register(this);
        // The returned shared instance is kept so onDestroy can call destroy on it.
        crashHandle = CrashHandle.getInstance().init(getApplicationContext());
        lastQuitQueryTime = 0;
        //统计activity页面的栈
        ActivityQueueManager.getInstance().pushActivity(this);
        //绑定视图
        onCreateContentView();
        ButterKnife.bind(this);
        showTitle();
        afterBindViewId();
    }


    /**
     * 设置标题样式
     */
    private void showTitle() {
        // addTitle() is called again for each property and inside the click listener, so its
        // values are read at each use; returning null skips the title bar entirely.
        if (addTitle() != null) {
            //标题栏布局
            View titleView = AttrGet.inflateView(R.layout.titlebar_layout);
            //标题栏容器
            if (addTitle().getBackgroundColor() != -1) {
                RelativeLayout title_rl = titleView.findViewById(R.id.title_rl);
                title_rl.setBackgroundColor(addTitle().getBackgroundColor());
            }
            //标题文字
            if (!TextUtils.isEmpty(addTitle().getTitle())) {
                TextView titleTV = titleView.findViewById(R.id.title_text);
                titleTV.setText(addTitle().getTitle());
            } else {
                // A missing title only prints a stack trace; the bar is still added with no text.
                try {
                    throw new Exception("请添加标题");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //返回按钮
            FontIconTextView backBtn = titleView.findViewById(R.id.title_backBtn);
            if (addTitle().isShowBackBtn()) {
                backBtn.setTextColor(DrawableHelper.createColorStateList(AttrGet.getColorRes(R.color.white),
                        AttrGet.getColorRes(R.color.gray)));
                backBtn.setOnClickListener((v) -> {
                    // The listener is looked up at click time, and when one is set it replaces
                    // goBack entirely.
                    if (addTitle().getBackListener() != null) {
                        //用于拦截
                        addTitle().getBackListener().goBackListener();
                    } else {
                        //默认的
                        goBack();
                    }
                });
            } else {
                backBtn.setVisibility(View.GONE);
            }
            LinearLayout rightly = titleView.findViewById(R.id.rightly);
            if (addTitle().getRightView() != null) {
                rightly.addView(addTitle().getRightView());
            } else {
                rightly.setVisibility(View.GONE);
            }
            // addContentView lays the bar over the existing content at a fixed height of 45 dp
            // instead of replacing it.
            addContentView(titleView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    AttrGet.dp2px(45.0F)));
        }
    }

    protected void goBack() {
        // With more than one activity tracked, the current one is only popped; the last one goes
        // through the double-press check.
        if (ActivityQueueManager.getInstance().getSize() > 1) {
            ActivityQueueManager.getInstance().popActivity(this);
        } else {
            SuperLog.e("_____");
            clickFinish();
        }
    }

    protected void clickFinish() {
        long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - lastQuitQueryTime;
        // Updated on every press, so each press starts a new window. Presses at 10000 ms and 11500
        // ms are 1500 ms apart, which is under 3000, so the second one exits.
        lastQuitQueryTime = System.currentTimeMillis();
        if (elapsed < quitSecond) {
            // The task is sent to the background before this activity is popped from the queue.
            moveTaskToBack(true);
            //退出前取消正在显示的吐丝
            if (AttrGet.toast != null) {
                AttrGet.toast.cancel();
            }
            ActivityQueueManager.getInstance().popActivity(this);
        } else {
            AttrGet.showToast("再按一次返回退出程序");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下返回键拦截回退事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // Returning true consumes the key, so the default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 跳转activity
     *
     * @param cls
     */
    protected void jumpToActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * 跳转activity
     *
     * @param cls
     * @param extras
     */
    protected void jumpToActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    protected void jumpToActivityForResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        startActivityForResult(intent, requestCode);
    }

    protected void jumpToActivityForResult(Class<?> cls, int requestCode, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转到另一个界面（delay 参数未使用，立即跳转）
     */
    protected void jumpToActivity(@Nullable Class<? extends BaseActivity> toActivityClass, Bundle extras, long delay) {
        Intent intent = new Intent(this, toActivityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls AttrGet.setInit with this activity again, as onCreate does, each time it resumes
        // or pauses.
        AttrGet.setInit(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AttrGet.setInit(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // CrashHandle is a shared singleton: it keeps the handler from before its first init, and
        // the first destroy while it is the default puts that one back.
        super.onDestroy();
        // Pairs with the register call in onCreate.
        BusProvider.unregister(this);
        crashHandle.destroy();
    }
}
