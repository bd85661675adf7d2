package cn.lanroren.pedometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * App name and user ID in the default preferences. Every call reads or writes the stored value,
 * so instances made by different callers agree.
 */
public class PreferenceService {
    private Context context;

    public PreferenceService(Context context) {
        this.context = context;
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // NotifyService reads the same key, with the same default
    public String getAppName() {
        return preferences().getString("AppName", "LANROREN");
    }

    public void setAppName(String appName) {
        preferences().edit().putString("AppName", appName).commit();
    }

    public String getUserID() {
        return preferences().getString("UserID", "");
    }

    public void setUserID(String userID) {
        preferences().edit().putString("UserID", userID).commit();
    }
}
