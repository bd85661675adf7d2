package cn.lanroren.anyhealth.modules.walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.base.LocalService;
import cn.lanroren.anyhealth.me.mydevice.DeviceAllActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.SFGridView;
import cn.lanroren.pedometer.DataManager;
import cn.lanroren.pedometer.NotifyService;
import cn.lanroren.pedometer.PreferenceService;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.AccountArea;
import stub.backend.Backend;

/** The walk module from the home grid: today's steps, binding the phone pedometer, the upload. */
@RunWith(RobolectricTestRunner.class)
public class WalkTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return SFDateUtil.getStringByFormat(c.getTime(), "yyyy-MM-dd");
    }

    /** A pedometer day as NotifyService stores it for the signed-in user. */
    static void storeDay(String date, int steps, float metres, float kcal, int effective) {
        ShareUtil prefs = new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealth");
        PreferenceService ids = new PreferenceService(RuntimeEnvironment.getApplication());
        ids.setAppName(Constant.APPNAME);
        ids.setUserID(String.valueOf(prefs.getIntValue("khbh", 1001)));
        DataManager.getInstance(RuntimeEnvironment.getApplication()).addTodaySpecificData(date, steps, metres, kcal, 1500,
                effective + 10, 600, effective + 10, 300, effective, effective, kcal, 0);
        DataManager.getInstance(RuntimeEnvironment.getApplication()).addTodayData(date, 10, 480, 481, 120, 90f, 4.5f);
    }

    /** Opens the walk module from the home screen's module grid as the user taps it. */
    static TodayMovementActivity openWalk() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SFGridView grid = main.findViewById(R.id.gvModule);
        ListAdapter modules = grid.getAdapter();
        for (int i = 0; i < modules.getCount(); i++) {
            View cell = modules.getView(i, null, grid);
            if ("健走".equals(((TextView) cell.findViewById(R.id.txtGNMC)).getText().toString())) {
                cell.findViewById(R.id.lineModule).performClick();
            }
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TodayMovementActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TodayMovementActivity.class, next).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** LocalService and its NotifyService as the system binds them; returns the step counter. */
    static NotifyService services() {
        Application app = RuntimeEnvironment.getApplication();
        NotifyService steps = Robolectric.buildService(NotifyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotifyService.class), steps.onBind(null));
        LocalService local = Robolectric.buildService(LocalService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalService.class), local.onBind(null));
        shadowOf(Looper.getMainLooper()).idle();
        return steps;
    }

    @Test
    public void bindingThePhonePedometerShowsTodayAndUploadsTheDays() throws Exception {
        AccountArea.User user = Session.signIn("13900001401");
        NotifyService steps = services();
        storeDay(day(-1), 8000, 5600, 310.5f, 40);

        TodayMovementActivity today = openWalk();
        // no sport device yet: the fragment offers to bind one
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        Intent picker = shadowOf(today).getNextStartedActivityForResult().intent;
        assertEquals("sport", picker.getStringExtra("category"));
        DeviceAllActivity devices = Robolectric.buildActivity(DeviceAllActivity.class, picker).setup().get();
        ExpandableListView list = devices.findViewById(R.id.expandableListView);
        View phone = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("手机计步", ((TextView) phone.findViewById(R.id.txtName)).getText().toString());
        phone.findViewById(R.id.imgBind).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(devices).getResultCode());
        shadowOf(today).receiveResult(picker, Activity.RESULT_OK, shadowOf(devices).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // the phone counts: its live count reaches the screen
        steps.sendNotification(0, "3050");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3050", text(today, R.id.txtCircleStep));
        // the phone pedometer is no external device: the device button opens the picker again
        today.findViewById(R.id.imgDevice).performClick();
        assertEquals(DeviceAllActivity.class.getName(), shadowOf(today).getNextStartedActivity().getComponent().getClassName());

        // the next visit shows today's stored km, effective minutes and kcal and uploads both days
        storeDay(day(0), 3000, 2100, 120.25f, 12);
        TodayMovementActivity again = openWalk();
        assertEquals("3050", text(again, R.id.txtCircleStep));
        assertEquals("2.10", text(again, R.id.txtDistance));
        assertEquals("12", text(again, R.id.txtCircleTime));
        assertEquals("120", text(again, R.id.txtCircleCal));
        Backend.await(() -> Session.call("3125", "method=3125&guid=" + user.guid).optInt("SJBS") == 11000);
        assertEquals(7700, Session.call("3125", "method=3125&guid=" + user.guid).getInt("BXJL"));
    }
}
