/*
 * Robolectric tests walk the reminder screens. The list activity opens the editor for a result,
 * and the editor saves through the backend and schedules an alarm with the system AlarmManager.
 * The list reloads once the editor's result is handed back to it. Saved reminders are read back
 * with method 2131 under the signed-in guid. Opening a saved reminder reuses the editor in a view
 * mode, which can delete the record and is expected to clear its alarm. A second test checks that
 * the editor rejects a past begin date before anything is sent.
 */
package cn.lanroren.anyhealth.me.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.AccountArea;
import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    private static void tap(GridView grid, int position) {
        // Passes a freshly built cell view, as the adapter builds it, and uses the position for
        // both the position and id arguments.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void aWeeklyReminderIsSavedScheduledListedAndDeleted() throws Exception {
        AccountArea.User user = Session.signIn("13800001811");
        AlarmSettingActivity setting = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        setting.findViewById(R.id.imgOpe).performClick();
        // The same intent is used twice: to build the editor, and later to route the editor's
        // result back to the list.
        Intent toAdd = shadowOf(setting).getNextStartedActivityForResult().intent;
        AlarmAddActivity add = Robolectric.buildActivity(AlarmAddActivity.class, toAdd).setup().get();
        ((EditText) add.findViewById(R.id.etTXNR)).setText("晚饭后散步&喝水");
        add.findViewById(R.id.rb_week).performClick();
        // Two day cells, at positions 1 and 3, then type cell 2 on the next lines.
        tap(add.findViewById(R.id.gvDay), 1);
        tap(add.findViewById(R.id.gvDay), 3);
        tap(add.findViewById(R.id.gvType), 2);
        add.findViewById(R.id.imgOpe).performClick();
        // Saving is asynchronous, and the editor finishes once it is done.
        Backend.await(add::isFinishing);

        JSONObject saved = Session.call("2131", "method=2131&guid=" + user.guid).getJSONArray("Value").getJSONObject(0);
        // After the leading W, the flags at places 1 and 3 are set, matching the two day cells
        // tapped.
        assertEquals("W0101000", saved.getString("TXZQ"));
        assertEquals(4, saved.getInt("TXLX"));
        assertEquals("晚饭后散步&喝水", saved.getString("TXNR"));
        // The same shadow AlarmManager is checked again after the delete to see that the alarm is
        // gone.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) add.getSystemService(Context.ALARM_SERVICE));
        assertNotNull(alarms.getNextScheduledAlarm());

        // Activities built apart do not pass results to each other, so the editor's result is
        // handed to the list by hand, and this is what makes the list reload.
        shadowOf(setting).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        ListView groups = setting.findViewById(R.id.lvNotifi);
        Backend.await(() -> groups.getAdapter().getCount() == 1);
        // Each group row holds its own nested ListView of reminders, built here from a fresh group
        // view.
        View group = groups.getAdapter().getView(0, null, groups);
        assertEquals("每周提醒", ((TextView) group.findViewById(R.id.txtGroupName)).getText().toString());
        ListView items = group.findViewById(R.id.lvNotification);
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);

        Intent toView = shadowOf(setting).getNextStartedActivityForResult().intent;
        AlarmAddActivity view = Robolectric.buildActivity(AlarmAddActivity.class, toView).setup().get();
        // In this mode the save icon is hidden, and only the delete path is open.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.imgOpe).getVisibility());
        view.findViewById(R.id.btnDelNotifi).performClick();
        // Deletion goes through a confirm dialog, and only its positive button goes on to remove
        // the record.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(view::isFinishing);
        assertEquals(0, Session.call("2131", "method=2131&guid=" + user.guid).getJSONArray("Value").length());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void aNewReminderSurvivesAResumeAfterAWeeklyOrMonthlyChoiceAndRefusesAPastDate() throws Exception {
        Session.signIn("13800001812");
        // An empty intent opens the editor for a new reminder.
        ActivityController<AlarmAddActivity> controller = Robolectric.buildActivity(AlarmAddActivity.class, new Intent()).setup();
        AlarmAddActivity add = controller.get();
        // Monthly, then weekly, each followed by a pause and resume, so the editor's resume
        // handling runs after each choice before saving.
        add.findViewById(R.id.rb_month).performClick();
        controller.pause().resume();
        add.findViewById(R.id.rb_week).performClick();
        controller.pause().resume();

        ((EditText) add.findViewById(R.id.etTXNR)).setText("复诊");
        ((TextView) add.findViewById(R.id.txtBeginDate)).setText("2020-01-01");
        // The count of backend calls is taken before saving, so it can show that the rejected save
        // sent nothing.
        int before = Backend.calls().size();
        add.findViewById(R.id.imgOpe).performClick();
        assertEquals(add.getString(R.string.Notification_Alarm_Error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(before, Backend.calls().size());
        // The editor stays open after the error.
        assertTrue(!add.isFinishing());
    }
}
