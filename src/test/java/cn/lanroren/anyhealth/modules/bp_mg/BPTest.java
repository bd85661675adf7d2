/*
 * Tests the blood pressure screens, each test as a new user. They cover the home screen's latest
 * reading and target, manual entry, an entry whose assessment failed, a measurement from a
 * simulated Bluetooth cuff, and the history chart. Before each test the process-wide holders are
 * cleared and a new numbered user signs in. Screens are opened through Home, so Home.back can
 * deliver a result to BPActivity and resume it. Data is seeded and checked through Session calls
 * and DataArea, and asynchronous screens are awaited with Backend.await.
 */
package cn.lanroren.anyhealth.modules.bp_mg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.device.BleSim;
import cn.lanroren.anyhealth.modules.Home;
import cn.lanroren.ble.GattAttributes;
import stub.backend.AccountArea;
import stub.backend.Backend;
import stub.backend.DataArea;

@RunWith(RobolectricTestRunner.class)
public class BPTest {
    /**
     * Counts users across tests so each sign-in gets a new phone number. It is static so it
     * survives the new instance JUnit creates for every test.
     */
    private static int users;
    private AccountArea.User user;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signIn() throws Exception {
        Home.reset();
        // %04d pads the counter to four digits, so the first user is 1393000 followed by 0001, an
        // 11-digit number.
        user = Session.signIn("1393000" + String.format("%04d", ++users));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheLatestReadingAndTheTargetOfTheLatestAssessment() {
        // The reading carries its own dtTime, and the home screen is expected to show it as month,
        // day and minute.
        Session.call("2011", "method=2011&iSJLX=2&iSBLX=0&iXM=1&guid=" + user.guid + "&SYS=150&DIA=95&PR=70&dtTime=2026-12-01 08:00:00");
        // Call 3315 with the same values seeds the assessment whose target the dialog should show.
        Session.call("3315", "method=3315&iPGLB=4&guid=" + user.guid + "&AGE=70&KHXB=1&SYS=150&DIA=95&PR=70");

        BPActivity bp = Home.open("血压管理", BPActivity.class);
        // Waits until the home screen shows the seeded systolic value before reading the other
        // fields of the same reading.
        Backend.await(() -> text(bp, R.id.txtSYS).equals("150"));
        assertEquals("95", text(bp, R.id.txtDIA));
        assertEquals("70", text(bp, R.id.txtPR));
        assertEquals("12月01日 08:00", text(bp, R.id.txtCLSJ));
        // llJKZD opens a dialog whose target text is filled in later, hence the wait on its text.
        bp.findViewById(R.id.llJKZD).performClick();
        TextView target = ShadowDialog.getLatestDialog().findViewById(R.id.txtBPTarget);
        Backend.await(() -> target.getText().toString().equals("<150/90mmHg"));
    }

    @Test
    public void manualEntrySavesTheReadingAndHomeShowsItsAssessment() {
        BPActivity bp = Home.open("血压管理", BPActivity.class);
        // This button starts InputBPActivity, and Home.next pauses bp while the entry screen runs.
        bp.findViewById(R.id.imgInputWeight).performClick();
        InputBPActivity input = Home.next(bp, InputBPActivity.class);
        ((EditText) input.findViewById(R.id.edtSYS)).setText("128");
        ((EditText) input.findViewById(R.id.edtDIA)).setText("82");
        ((EditText) input.findViewById(R.id.edtPR)).setText("66");
        input.findViewById(R.id.btnSave).performClick();
        Backend.await(input::isFinishing);

        // The backend must hold exactly one reading for the user, with the values typed.
        List<Map<String, String>> saved = DataArea.readings(user, 2);
        assertEquals(1, saved.size());
        assertEquals("128", saved.get(0).get("SYS"));
        assertEquals("66", saved.get(0).get("PR"));
        // Home.back delivers the entry screen's result to bp. bp must then show the new reading
        // and, once assessed, a <140/90mmHg target.
        Home.back(input, bp);
        Backend.await(() -> text(bp, R.id.txtSYS).equals("128"));
        TextView target = targetOf(bp);
        Backend.await(() -> target.getText().toString().equals("<140/90mmHg"));
    }

    @Test
    public void entryWhoseAssessmentFailedStillReturnsToHome() {
        BPActivity bp = Home.open("血压管理", BPActivity.class);
        bp.findViewById(R.id.imgInputWeight).performClick();
        InputBPActivity input = Home.next(bp, InputBPActivity.class);
        // InputBPActivity hands back its launch intent without PG4 when 3315 answers Result false
        input.setResult(Activity.RESULT_OK, input.getIntent());
        // With that result handed back, Home.back returns to bp, which must still request 3314
        // with iLSID=0.
        input.finish();
        Home.back(input, bp);
        // Backend.calls records the request strings, and the wait looks for this exact one.
        Backend.await(() -> Backend.calls().contains("method=3314&guid=" + user.guid + "&iLSID=0"));
    }

    /**
     * Opens the guidance dialog and returns its target view, whose text arrives asynchronously, so
     * callers must wait on it.
     */
    private static TextView targetOf(BPActivity bp) {
        bp.findViewById(R.id.llJKZD).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.txtBPTarget);
    }

    @Test
    public void boundCuffMeasuresAndTheReadingIsSavedAndAssessed() {
        // An enabled simulated adapter plus a stored device at BleSim.ADDRESS makes the cuff known
        // before the measure screen opens.
        BluetoothAdapter adapter = BleSim.adapterOn();
        DataHelper.insertDeviceInfo(RuntimeEnvironment.getApplication(), "1688血压计", "1688BLPS", BleSim.ADDRESS,
                "device_1688blps.png", "bp", "2026-12-01");
        BPActivity bp = Home.open("血压管理", BPActivity.class);
        bp.findViewById(R.id.imgMeasure).performClick();
        BPMeasureActivity measure = Home.next(bp, BPMeasureActivity.class);
        // A blood pressure service whose measurement characteristic indicates values, which the
        // measure screen receives after connecting.
        BluetoothGattService service = BleSim.service(GattAttributes.BLOOD_PRESSURE_SERVICE);
        BluetoothGattCharacteristic c = BleSim.characteristic(service, GattAttributes.BLOOD_PRESSURE_MEAS,
                BluetoothGattCharacteristic.PROPERTY_INDICATE);
        BluetoothGatt gatt = BleSim.gatt(adapter, service);
        BleSim.connect(gatt);
        // Sends one indication on the measurement characteristic. The measure screen finishes once
        // it has saved the reading.
        BleSim.send(gatt, c, BleSim.bytes(0x04, 142, 0, 91, 0, 108, 0, 77, 0));
        Backend.await(measure::isFinishing);

        Map<String, String> saved = DataArea.readings(user, 2).get(0);
        // The first stored reading must carry iSBLX 74 and the systolic and pulse values from the
        // indication.
        assertEquals("74", saved.get("iSBLX"));
        assertEquals("142", saved.get("SYS"));
        assertEquals("77", saved.get("PR"));
        // The result intent must carry a positive PG4 before Home.back hands it to bp.
        assertTrue(shadowOf(measure).getResultIntent().getIntExtra("PG4", 0) > 0);
        Home.back(measure, bp);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void historyChartsTheWeeksReadings() throws Exception {
        Session.call("2011", "method=2011&iSJLX=2&iSBLX=0&iXM=1&guid=" + user.guid + "&SYS=131&DIA=85&PR=70");
        BPActivity bp = Home.open("血压管理", BPActivity.class);
        // The trend button is not enabled until the home screen has loaded, so the test waits
        // before tapping it.
        Backend.await(() -> bp.findViewById(R.id.btnHistoryTrend).isEnabled());
        bp.findViewById(R.id.btnHistoryTrend).performClick();
        BpHistoricaltrendActivity history = Home.next(bp, BpHistoricaltrendActivity.class);
        LinearLayout chart = history.findViewById(R.id.bpChartLayout);
        Backend.await(() -> chart.getChildCount() == 1);
        ((RadioButton) history.findViewById(R.id.rb_OneMonth)).setChecked(true);
        // After the one-month button is checked, the first fragment of the support manager is
        // taken as the chart.
        BPChartFragment fragment = (BPChartFragment) history.getSupportFragmentManager().getFragments().get(0);
        // yValues is read by reflection. The asserts below show index 0 holding systolic values
        // and index 1 diastolic values.
        Field y = BPChartFragment.class.getDeclaredField("yValues");
        y.setAccessible(true);
        List<double[]> values = (List<double[]>) y.get(fragment);
        // Waits for both series and for the last backend request to carry iSJFW=21, so the values
        // checked come from the one-month request.
        Backend.await(() -> values.size() == 2 && Backend.calls().get(Backend.calls().size() - 1).contains("iSJFW=21"));
        assertEquals(131, values.get(0)[0], 0);
        assertEquals(85, values.get(1)[0], 0);
        // After the range change the layout still holds a single chart view.
        assertEquals(1, chart.getChildCount());
    }
}
