/*
 * Robolectric tests for the health data screens, run against the stub backend. They cover the
 * catalogue reached from the Me tab, a subject's latest values and entering new ones, a family
 * member's readings and history, the basic-info wheels, and rounding of body composition values.
 * Some tests store readings straight through Session.call and then open a screen with an intent
 * built by hand. next and drain take started intents off an activity's queue, rows reads a list
 * into a map, and pick confirms a choice on the latest wheel dialog. Activities built separately
 * do not pass results to each other, so a finished screen's result is handed back by hand.
 */
package cn.lanroren.anyhealth.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.me.healthdata.DataHistoryActivity;
import cn.lanroren.anyhealth.me.healthdata.HealthDataActivity;
import cn.lanroren.anyhealth.me.healthdata.InputDataActivity;
import cn.lanroren.anyhealth.me.healthdata.SelfInfoActivity;
import cn.lanroren.control.wheel.WheelView;
import cn.lanroren.anyhealth.me.healthdata.sleep.SleepActivity;
import cn.lanroren.anyhealth.me.healthdata.ViewDataActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.AccountArea;
import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HealthDataTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    static Intent next(Activity a) {
        // Pops the next started intent, or null when none is queued. Each intent can be read only
        // once.
        return shadowOf(a).getNextStartedActivity();
    }

    static void drain(Activity a) {
        // Empties the queue, so a later next() sees only starts caused by clicks that come after
        // it.
        while (next(a) != null) {
            // screens opened earlier (the sign-in's)
        }
    }

    /** The rows of a list as "name=value" of two text views. */
    static Map<String, String> rows(ListView list, int name, int value) {
        Map<String, String> out = new HashMap<>();
        // Every row view is built fresh with getView and no recycled view, so rows that would be
        // off screen are read too. Rows with the same name keep the last value.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.put(((TextView) row.findViewById(name)).getText().toString(), ((TextView) row.findViewById(value)).getText().toString());
        }
        return out;
    }

    /** From Me, the health data's catalogue subject opens its latest values; entered values are saved and shown. */
    @Test
    public void enteredBloodPressureShowsAsTheLatestValues() throws Exception {
        Session.signIn("13917000021");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drain(main);
        ((RadioButton) main.findViewById(R.id.rb_Me)).setChecked(true);
        // Runs the posted main-thread work, so the Me tab's views are in place before lHealthData
        // is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.lHealthData).performClick();
        Intent[] opened = new Intent[1];
        // Polls until HealthDataActivity is started. Intents for other screens are taken off the
        // queue and dropped.
        Backend.await(() -> (opened[0] = next(main)) != null && opened[0].getComponent().getClassName().equals(HealthDataActivity.class.getName()));
        HealthDataActivity home = Robolectric.buildActivity(HealthDataActivity.class, opened[0]).setup().get();
        ListView types = home.findViewById(R.id.lvHealthData);
        // The catalogue holds four type rows once loading has finished.
        Backend.await(() -> types.getAdapter().getCount() == 4);
        home.findViewById(R.id.lineModuleSleep).performClick();
        // The sleep module starts its screen directly, with no loading, so the intent is already
        // queued.
        assertEquals(SleepActivity.class.getName(), next(home).getComponent().getClassName());
        // Row 0's subject grid is read from a freshly built row view. Its first item is blood
        // pressure ("血压").
        GridView general = types.getAdapter().getView(0, null, types).findViewById(R.id.gvSubject);
        assertEquals(4, general.getAdapter().getCount());
        general.performItemClick(null, 0, 0);
        Intent open = next(home);
        assertEquals("血压", open.getStringExtra("subjectname"));

        ViewDataActivity view = Robolectric.buildActivity(ViewDataActivity.class, open).setup().get();
        ListView values = view.findViewById(R.id.lvViewData);
        Backend.await(() -> values.getAdapter().getCount() == 3);
        view.findViewById(R.id.lineEdit).performClick();
        Intent edit = next(view);
        InputDataActivity input = Robolectric.buildActivity(InputDataActivity.class, edit).setup().get();
        ListView form = input.findViewById(R.id.lvDataItem);
        // The form has three inputs once all of them are laid out as children.
        Backend.await(() -> form.getChildCount() == 3);
        ((EditText) form.getChildAt(0).findViewById(R.id.edtDataItem)).setText("125");
        input.findViewById(R.id.btnSave).performClick();
        // Saving with diastolic empty shows the "required" alert, and nothing is saved.
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("舒张压为必要数据，请录入后保存！", shadowOf(refused).getMessage().toString());
        ((EditText) form.getChildAt(1).findViewById(R.id.edtDataItem)).setText("0");
        input.findViewById(R.id.btnSave).performClick();
        assertEquals("舒张压的数据不能为0，请重新录入保存！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) form.getChildAt(1).findViewById(R.id.edtDataItem)).setText("82");
        // With 125 and 82 the save goes through and the input screen finishes.
        input.findViewById(R.id.btnSave).performClick();
        Backend.await(input::isFinishing);
        // Passes the input screen's result to the values screen, with the edit intent as the
        // request, so the values screen reloads.
        shadowOf(view).receiveResult(edit, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        // Waits for the reload to finish, which is when the progress dialog has closed.
        Backend.await(() -> values.getAdapter().getCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        Map<String, String> shown = rows(values, R.id.txtItemName, R.id.txtItemValue);
        // Row names carry their unit in brackets, so lookups use the full label.
        assertEquals("125", shown.get("收缩压( mmHg )"));
        assertEquals("82", shown.get("舒张压( mmHg )"));
        assertTrue(((TextView) view.findViewById(R.id.txtTime)).getText().toString().startsWith(DietTest.today()));
    }

    /** A family member's blood sugar (both halves theirs) and an item's history chart and rows. */
    @Test
    public void aFamilyMembersBloodSugarAndItsHistory() throws Exception {
        // The member and the signed-in account each get a fasting glucose reading of their own:
        // 5.0 and 6.1.
        AccountArea.User member = Session.register("13917000023", "secret");
        String me = Session.signIn("13917000022").guid;
        Session.call("2011", "method=2011&guid=" + me + "&iSJLX=3&iSBLX=0&iXM=1&GLU=5.0");
        Session.call("2011", "method=2011&guid=" + member.guid + "&iSJLX=3&iSBLX=0&iXM=1&GLU=6.1");
        // CFamily with the member's UID makes the screen show the member's data, not the signed-in
        // account's.
        Intent open = new Intent().putExtra("typename", "生化检查").putExtra("subjectname", "血糖")
                .putExtra("CFamily", true).putExtra("UID", String.valueOf(member.uid));
        ViewDataActivity view = Robolectric.buildActivity(ViewDataActivity.class, open).setup().get();
        drain(view);
        ListView values = view.findViewById(R.id.lvViewData);
        Backend.await(() -> values.getAdapter().getCount() > 0);
        // The edit entry is hidden when viewing a family member.
        assertEquals(View.GONE, view.findViewById(R.id.lineEdit).getVisibility());
        // Showing 6.1 rather than 5.0 proves the values are the member's.
        assertEquals("6.1", rows(values, R.id.txtItemName, R.id.txtItemValue).get("空腹血糖( mmol/L )"));

        values.performItemClick(null, 0, 0);
        DataHistoryActivity history = Robolectric.buildActivity(DataHistoryActivity.class, next(view)).setup().get();
        ListView list = history.findViewById(R.id.lstData);
        Backend.await(() -> list.getAdapter().getCount() == 1);
        Map<String, String> shown = rows(list, R.id.txtMeasureValue, R.id.txtMeasureDate);
        // History shows the value with two decimals, 6.1 as "6.10". The map's text is the failure
        // message.
        assertTrue(shown.toString(), shown.getOrDefault("6.10", "").startsWith(DietTest.today()));
        // The chart container holds exactly one drawn chart.
        assertEquals(1, ((android.view.ViewGroup) history.findViewById(R.id.lineChart)).getChildCount());
        // Switching to the month range makes a new request. Its last recorded call must carry
        // iSJFW=21 and the member's UID.
        history.findViewById(R.id.rb_Month).performClick();
        Backend.await(() -> list.getAdapter().getCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        String asked = Backend.calls().get(Backend.calls().size() - 1);
        assertTrue(asked, asked.contains("method=3325") && asked.contains("iSJFW=21") && asked.contains("sUID=" + member.uid));
    }

    /**
     * Selects the given wheel index on the latest string-wheel dialog and confirms with OK.
     */
    static void pick(int index) {
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.wheelString)).setCurrentItem(index);
        picker.findViewById(R.id.btnOK).performClick();
    }

    /** Gender and blood type picked on the wheels are saved as their codes and shown again. */
    @Test
    public void basicInfoPickedOnTheWheelsIsSaved() throws Exception {
        String guid = Session.signIn("13917000024").guid;
        HealthDataActivity home = Robolectric.buildActivity(HealthDataActivity.class).setup().get();
        drain(home);
        home.findViewById(R.id.lineModuleBasicInfo).performClick();
        Intent open = next(home);
        SelfInfoActivity info = Robolectric.buildActivity(SelfInfoActivity.class, open).setup().get();
        // Waits for the loading dialog to close before the rows are clicked.
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        info.findViewById(R.id.relKHXB).performClick();
        // Gender wheel index 1.
        pick(1);
        info.findViewById(R.id.relKHXX).performClick();
        // Blood-type index 2 shows "O型".
        pick(2);
        assertEquals("O型", ((TextView) info.findViewById(R.id.txtKHXX)).getText().toString());
        info.findViewById(R.id.btnSave).performClick();
        Backend.await(info::isFinishing);
        // The screen finishes with result code 1 after saving.
        assertEquals(1, shadowOf(info).getResultCode());
        org.json.JSONObject saved = Session.call("2054", "method=2054&guid=" + guid);
        // Codes are saved as wheel index + 1: gender 1 becomes 2, and blood type 2 becomes 3.
        assertEquals(2, saved.getInt("KHXB"));
        assertEquals(3, saved.getInt("KHXX"));

        // Rebuilding the screen from the same intent shows the saved codes loaded back from the
        // backend. Gender code 2 shows as "女".
        info = Robolectric.buildActivity(SelfInfoActivity.class, open).setup().get();
        TextView gender = info.findViewById(R.id.txtKHXB);
        Backend.await(() -> "女".equals(gender.getText().toString()));
        assertEquals("O型", ((TextView) info.findViewById(R.id.txtKHXX)).getText().toString());
    }

    /** Body composition shows VL and BMR as whole numbers, the rest to one decimal, and nothing for an item without a value. */
    @Test
    public void bodyCompositionValuesAreRounded() throws Exception {
        String guid = Session.signIn("13917000025").guid;
        // Stores weight 70.25 and the two whole-number items, each through its own call.
        Session.call("2011", "method=2011&guid=" + guid + "&iSJLX=6&iSBLX=0&iXM=1&HEI=170&WEI=70.25");
        Session.call("2011", "method=2011&guid=" + guid + "&iSJLX=7&iSBLX=0&iXM=1&BMR=1523.46&VL=8.6");
        Intent open = new Intent().putExtra("typename", "物理检查").putExtra("subjectname", "体成分");
        ViewDataActivity view = Robolectric.buildActivity(ViewDataActivity.class, open).setup().get();
        ListView values = view.findViewById(R.id.lvViewData);
        // Body composition lists 13 items once loaded, including items that have no stored value.
        Backend.await(() -> values.getAdapter().getCount() == 13);
        Map<String, String> shown = rows(values, R.id.txtItemName, R.id.txtItemValue);
        // 70.25 rounds to one decimal as "70.3".
        assertEquals("70.3", shown.get("体重( kg )"));
        // BMR 1523.46 rounds to the whole number 1523, and VL 8.6 rounds to 9.
        assertEquals("1523", shown.get("基础代谢( kcal )"));
        assertEquals("9", shown.get("内脏脂肪等级"));
        // Body fat rate was never stored, so its value is an empty string.
        assertEquals("", shown.get("体脂率( % )"));
    }
}
