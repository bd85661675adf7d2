/*
 * Drives the health-goals screen under Robolectric against the stub backend. A stored profile sets
 * the screen's default goals, wheel dialogs change them, and saving sends them to the backend and
 * to the "SFAnyhealth" preferences. Backend.await holds each step until the asynchronous loading
 * or saving has shown up.
 */
package cn.lanroren.anyhealth.sys;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.control.wheel.WheelView;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.AccountArea;
import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HealthGoalsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * Clicking the row must open its dialog at once, because the most recent dialog is taken to be
     * this row's picker.
     */
    private static void pick(SetHealthGoalsActivity goals, int row, int item) {
        goals.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.wheelString)).setCurrentItem(item);
        picker.findViewById(R.id.btnOK).performClick();
    }

    private static String text(SetHealthGoalsActivity goals, int id) {
        return ((TextView) goals.findViewById(id)).getText().toString();
    }

    @Test
    public void goalsFollowTheProfileAndTheChosenActivityAndAreSaved() throws Exception {
        AccountArea.User user = Session.signIn("13500000001");
        Session.call("3022", "method=3022&guid=" + user.guid + "&height=175&weight=70&sex=1&birthdate=1990年01月01日");
        // Here the year difference is the exact age, because the stored birthday is the first day
        // of the year.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        SetHealthGoalsActivity goals = Robolectric.buildActivity(SetHealthGoalsActivity.class).setup().get();
        // The intake label fills only after the profile arrives, so the default goals are read
        // once it is non-empty.
        Backend.await(() -> !text(goals, R.id.txtEverydayADI).isEmpty());
        assertEquals("10000", text(goals, R.id.txtEverydayStep));
        assertEquals("30", text(goals, R.id.txtEverydaySport));
        // Harris-Benedict for a man, light activity
        assertEquals(String.valueOf((int) ((66 + 13.7 * 70 + 5 * 175 - 6.8 * age) * 1.375)), text(goals, R.id.txtEverydayADI));

        pick(goals, R.id.txtEverydayStep, 0); // smart setting: 6000 steps of 175/2.222 cm, up to the next 500
        assertEquals("8000", text(goals, R.id.txtEverydayStep));
        pick(goals, R.id.txtEverydaySport, 3);
        assertEquals("45", text(goals, R.id.txtEverydaySport));
        pick(goals, R.id.txtSportType, 3);
        // Sport type index 3 is expected to raise the factor from 1.375 to 1.725. The burn is the
        // base times 0.725, which is the intake minus the base rate. The base is 66 + 959 + 875 -
        // 6.8 × age, which is 1900 - 6.8 × age. At age 35 that gives 1662, so the intake is 2866
        // and the burn is 1204 after truncation.
        String intake = String.valueOf((int) ((66 + 13.7 * 70 + 5 * 175 - 6.8 * age) * 1.725));
        String burn = String.valueOf((int) ((66 + 13.7 * 70 + 5 * 175 - 6.8 * age) * 0.725));
        assertEquals(intake, text(goals, R.id.txtEverydayADI));
        assertEquals(burn, text(goals, R.id.txtEverydayConsumption));

        goals.findViewById(R.id.txtContent).performClick();
        Backend.await(goals::isFinishing);
        // Goals are compared with zero tolerance, so the backend must hold exactly the truncated
        // integers shown on screen. The intake is expected under 1001 and the burn under 1002.
        assertEquals(8000, AccountArea.goal(user, 9, 1, 0), 0);
        assertEquals(45, AccountArea.goal(user, 9, 2, 0), 0);
        assertEquals(Double.parseDouble(intake), AccountArea.goal(user, 1001, 1, 0), 0);
        assertEquals(Double.parseDouble(burn), AccountArea.goal(user, 1002, 1, 0), 0);
        ShareUtil prefs = new ShareUtil(goals, "SFAnyhealth");
        assertEquals(8000, prefs.getIntValue("EverydayStep", 0));
        assertEquals(goals.getResources().getStringArray(R.array.sport_type)[3], prefs.getStringValue("EverydaySportType", ""));

        // the saved goals come back on the next visit
        SetHealthGoalsActivity again = Robolectric.buildActivity(SetHealthGoalsActivity.class).setup().get();
        // The reopened screen must show the saved 8000 and the higher intake instead of the
        // profile defaults.
        Backend.await(() -> !text(again, R.id.txtEverydayADI).isEmpty());
        assertEquals("8000", text(again, R.id.txtEverydayStep));
        assertEquals(intake, text(again, R.id.txtEverydayADI));
    }
}
