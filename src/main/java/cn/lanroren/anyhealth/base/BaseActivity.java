/*
 * Base screen class: it applies the day theme, shows short toasts and reads the login state kept
 * in the SFAnyhealth preferences. gotoActivityWithAuth stores the wanted screen and its extras and
 * opens LoginActivity, and onActivityResult reopens that screen once the login screen answers 1.
 * exit finishes each page that HealthApp tracks.
 */
package cn.lanroren.anyhealth.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.sys.LoginActivity;
import cn.lanroren.anyhealth.util.ShareUtil;

import java.util.ArrayList;

/**
 * 所有页面的基类: 提示、登录状态、页面跳转、沉浸式标题栏、退出
 */
public class BaseActivity extends FragmentActivity {
    /** request code of the login opened by gotoActivityWithAuth */
    private static final int REQUEST_AUTH = 0x4155;
    private Class<?> authTarget;
    private Bundle authExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the window and the views created
        // afterwards use it.
        setTheme(R.style.Theme_Day);
        super.onCreate(savedInstanceState);
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /** 当前登录用户的 guid, 未登录为 "" */
    public String getGUID() {
        return new ShareUtil(this, "SFAnyhealth").getStringValue("guid", "");
    }

    /** 有 guid 且未过期 (exptime 为毫秒时间) */
    public boolean isLogin() {
        ShareUtil prefs = new ShareUtil(this, "SFAnyhealth");
        // A missing exptime reads as 0, so a guid with no expiry counts as logged out; an exptime
        // an hour ahead of now counts as logged in.
        return !TextUtils.isEmpty(prefs.getStringValue("guid", ""))
                && prefs.getLongValue("exptime", 0) > System.currentTimeMillis();
    }

    public void gotoActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /** 需要登录的页面: 未登录时先登录, 登录页返回 1 后再打开 */
    public void gotoActivityWithAuth(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (isLogin()) {
            startActivity(intent);
        } else {
            authTarget = cls;
            authExtras = extras;
            Intent login = new Intent(this, LoginActivity.class);
            login.putExtra("auth", 1);
            startActivityForResult(login, REQUEST_AUTH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // authTarget is cleared before the retry so that a repeated result cannot open the screen
        // twice, and the retry runs the login check again instead of opening the screen directly.
        if (requestCode == REQUEST_AUTH && resultCode == 1 && authTarget != null) {
            Class<?> cls = authTarget;
            authTarget = null;
            gotoActivityWithAuth(cls, authExtras);
        }
    }

    /** 沉浸式: 状态栏透明, 标题栏下移状态栏的高度 */
    public void setImmerseLayout(View titleLayout) {
        if (titleLayout == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the platform has no status_bar_height resource, the height is 0 and the title bar
        // stays where it is.
        int statusBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        titleLayout.setPadding(titleLayout.getPaddingLeft(), statusBarHeight,
                titleLayout.getPaddingRight(), titleLayout.getPaddingBottom());
        // Only a fixed pixel height grows, so the title keeps its content area below the new
        // padding: 144 px tall with a 72 px status bar becomes 216 px. match_parent and
        // wrap_content are negative and are left alone.
        if (titleLayout.getLayoutParams() != null && titleLayout.getLayoutParams().height > 0) {
            titleLayout.getLayoutParams().height += statusBarHeight;
        }
    }

    /**
     * 关闭应用的所有页面 (进程和服务保留). All three callers (back twice on the main screen,
     * theme change, logout) need every screen closed, so the flag changes nothing.
     */
    public void exit(boolean flag) {
        HealthApp app = (HealthApp) getApplication();
        // The loop runs over a copy so that removals by onActivityDestroyed cannot disturb it.
        for (android.app.Activity activity : new ArrayList<>(app.activities)) {
            activity.finish();
        }
    }
}
