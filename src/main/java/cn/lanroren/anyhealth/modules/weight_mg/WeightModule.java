/*
 * Opens the weight feature from a module entry point, after checking that the user is logged in.
 * It reads gender and birthday from preferences, then height from cache type 6 and waist/hip from
 * cache type 8, nesting the second lookup inside the first. If any of the five values is missing,
 * it opens PerfectWeightInfoActivity with whatever is known. Otherwise it opens WeightActivity.
 * Open depends on prefs and app, which only init sets, so init has to run first.
 */
package cn.lanroren.anyhealth.modules.weight_mg;

import android.content.Intent;
import android.text.TextUtils;

import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.CacheListener;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.modules.Imodule;
import cn.lanroren.anyhealth.sys.LoginActivity;
import cn.lanroren.anyhealth.util.ShareUtil;

import java.util.HashMap;

public class WeightModule implements Imodule {
    /**
     * Host activity, used for the login check, the user GUID, the application object and starting
     * screens.
     */
    BaseActivity activity;
    ShareUtil prefs;
    private HealthApp app;

    public WeightModule(BaseActivity ba) {
        activity = ba;
    }

    @Override
    public void Open(String args, int iSJDM) {
        // A user who is not logged in is sent to LoginActivity, and no cache lookups happen.
        if (activity.isLogin()) {
            openWeightPage();
        } else
            activity.gotoActivity(LoginActivity.class);
    }

    private void openWeightPage() {
        // Both preference values use empty defaults, 0 and "", which the completeness check below
        // treats as not set.
        final int gender = this.prefs.getIntValue("khxb", 0);
        final String birthDay = this.prefs.getStringValue("birthDay",
                "");
        // 从缓存获取身高
        app.anyhealthCache.getCacheData(activity.getGUID(), 6,
                null, 86400L,
                new CacheListener() {
                    @Override
                    public void onReceive(boolean state,
                                          HashMap<String, String> hashMap) {
                        if (state) {
                            double height = 0;
                            // A missing HEI leaves height at 0, which sends the user to the
                            // completion page.
                            if (hashMap.containsKey("HEI"))
                                height = Double.parseDouble(hashMap.get("HEI"));
                            // 从缓存获取腰臀围
                            final double finalheight = height;
                            app.anyhealthCache.getCacheData(activity.getGUID(), 8,
                                    null, 86400L,
                                    new CacheListener() {
                                        @Override
                                        public void onReceive(boolean state,
                                                              HashMap<String, String> hashMap) {
                                            if (state) {
                                                String waist = "";
                                                String hip = "";
                                                // An empty map leaves waist and hip as "", which
                                                // also counts as incomplete.
                                                if (hashMap.size() != 0) {
                                                    waist = hashMap.get("WAI");
                                                    hip = hashMap.get("HIP");
                                                }
                                                // 未完善身高、性别、出生日期、腰围、臀围信息，跳转到信息完善页面
                                                if (finalheight == 0 || gender == 0 || TextUtils.isEmpty(birthDay)
                                                        || TextUtils.isEmpty(waist)
                                                        || TextUtils.isEmpty(hip)) {
                                                    Intent intent = new Intent(activity, PerfectWeightInfoActivity.class);
                                                    if (finalheight != 0)
                                                        intent.putExtra("HEI", String.valueOf(finalheight));
                                                    if (gender != 0)
                                                        intent.putExtra("KHXB", gender);
                                                    // CSRQ, WAI and HIP are always put, even when empty.
                                                    // HEI and KHXB are put only when nonzero.
                                                    intent.putExtra("CSRQ", birthDay);
                                                    intent.putExtra("WAI", waist);
                                                    intent.putExtra("HIP", hip);
                                                    activity.startActivity(intent);
                                                    return;
                                                }
                                                activity.gotoActivity(WeightActivity.class);
                                            }
                                        }
                                    });
                        }

                    }
                });
    }

    @Override
    public void init() {
        // Open reads these two fields, so this must run before Open is called.
        prefs = new ShareUtil(activity, "SFAnyhealth");
        app = (HealthApp) activity.getApplication();
    }

    @Override
    public void unInit() {
    }

}
