/*
 * Stores a theme number in the default SharedPreferences under "theme" and applies it when an
 * activity is created.
 */
package cn.lanroren.anyhealth.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.lanroren.anyhealth.R;

public class ThemeUtil {

    public static final int THEME_BLUE = 0;

    public static final int THEME_RED = 1;

    public static final int THEME_Green = 2;
    /**
     * 改变主题
     */
    public static void changeToTheme(Activity activity, int theme) {
        // The choice is committed synchronously, so it takes effect at the next
        // onActivityCreateSetTheme call. An activity that is already displayed does not change.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putInt("theme", theme);
        editor.commit();
    }
    /**
     * 设置对应主题
     */
    public static void onActivityCreateSetTheme(Activity activity) {
        // Must run before setContentView, because setTheme affects only views inflated after it. A
        // missing value reads as THEME_BLUE.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        int i = sharedPreferences.getInt("theme", THEME_BLUE);
        // Every stored value, including unknown ones, ends in R.style.Theme_Day.
        switch (i) {
            case THEME_BLUE:
                activity.setTheme(R.style.Theme_Day);
                break;
            case THEME_RED:
                activity.setTheme(R.style.Theme_Day);
                break;
            case THEME_Green:
            default:
                activity.setTheme(R.style.Theme_Day);
                break;
        }
    }
}
