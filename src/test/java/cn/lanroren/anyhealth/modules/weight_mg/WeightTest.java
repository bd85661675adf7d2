/*
 * Robolectric tests drive the weight-management screens against a stub backend that is started
 * once for the class. Each test signs in a new numbered user and often seeds a profile and one
 * weighing through profileAndWeighing. It then opens screens through Home, which hands back each
 * started activity, and uses Backend.await to wait for asynchronous loads before it asserts on
 * views, on stored readings fetched by kind from DataArea, or on the call strings recorded by
 * Backend. The scale tests play a simulated adapter, GATT server and notifications through BleSim
 * and idle the main looper so delayed work runs. VipPlanTest reuses the public static helpers
 * profileAndWeighing and tapPopup.
 */
package cn.lanroren.anyhealth.modules.weight_mg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.device.BleSim;
import cn.lanroren.anyhealth.modules.Home;
import cn.lanroren.anyhealth.modules.weight_mg.datadetails.WeightDataDetailsActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.ble.GattAttributes;

import com.landatia.sdk.ble.BleService;
import com.raldenex.ryfibluetoothlibrary.service.BluetoothService;

import stub.backend.AccountArea;
import stub.backend.Backend;
import stub.backend.DataArea;

@RunWith(RobolectricTestRunner.class)
public class WeightTest {
    /**
     * Counter shared by every test in the class and raised before each sign-in, so each test gets
     * its own phone number: the first signs in as "13910000001", the second as "13910000002"; %04d
     * only pads, so past 9999 the number grows a digit.
     */
    private static int users;
    private AccountArea.User user;

    /**
     * Runs once before any test, and before any signIn, because signing in already needs the
     * backend.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signIn() throws Exception {
        Home.reset();
        // Keeps the user so assertions can read its stored fields and readings and build expected
        // call strings from its guid.
        user = Session.signIn("1391000" + String.format("%04d", ++users));
    }

    /**
     * Casts the found view to TextView, so an id of another view type throws ClassCastException
     * and an id missing from the layout throws NullPointerException; used inside await lambdas, it
     * reads the current text again on every check.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** What PerfectWeightInfoActivity leaves behind, and one weighing with its body composition. */
    public static void profileAndWeighing(AccountArea.User user) {
        // Now minus 86,400,000 ms (24 hours), formatted as a date with 08:00:00, so the two seeded
        // weighings are dated a day earlier than any weighing a test makes later.
        String yesterday = "&dtTime=" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(
                new java.util.Date(System.currentTimeMillis() - 86400000L)) + " 08:00:00";
        // Profile values here (sex, birthdate, height 170) are the ones later expected in the
        // assessment call as KHXB=1, CSRQ=1990-05-12 and HEI=170.0.
        Session.call("3022", "method=3022&guid=" + user.guid + "&sex=男&birthdate=1990-05-12&height=170");
        // Kind 8 holds waist and hip; 80 and 95 come back as WAI=80.0&HIP=95.0 in the assessment
        // call, and this reading is index 0 of that kind.
        Session.call("2011", "method=2011&guid=" + user.guid + "&iSJLX=8&iSBLX=0&iXM=1&WAI=80&HIP=95");
        // Kind 6 holds weight and height; this seeded reading is index 0, so a test that saves one
        // more expects two readings and reads index 1.
        Session.call("2011", "method=2011&guid=" + user.guid + "&iSJLX=6&iSBLX=0&iXM=1&HEI=170&WEI=65" + yesterday);
        // Kind 7 holds the body composition; PBF 0.2 is what home shows as body fat "20.0" (0.2 ×
        // 100) and BMI 22.5 is its middle value.
        Session.call("2011", "method=2011&guid=" + user.guid + "&iSJLX=7&iSBLX=56&iXM=1&HEI=170&WEI=65&BMI=22.5"
                + "&PBF=0.2&BONE=2.8&VL=8&BMR=1550&SLM=48&TBW=38&SCF=0.15&PBW=65" + yesterday);
        // The local prefs mirror the profile (khxb 1 matching the sex, birthDay matching the
        // birthdate) in the same "SFAnyhealth" file the login tests read the guid from.
        ShareUtil prefs = new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealth");
        prefs.setIntValue("khxb", 1);
        prefs.setStringValue("birthDay", "1990-05-12");
    }

    /** Taps an entry of one of WeightActivity's popups (field entryPopup or menuPopup). */
    public static void tapPopup(WeightActivity weight, String popup, int id) throws Exception {
        // getDeclaredField only finds a field declared on WeightActivity itself, and a wrong name
        // throws NoSuchFieldException; the entry is clicked in the popup's content view without
        // the popup being shown.
        java.lang.reflect.Field f = WeightActivity.class.getDeclaredField(popup);
        // Needed because the popup fields are not public; without it f.get throws
        // IllegalAccessException.
        f.setAccessible(true);
        ((PopupWindow) f.get(weight)).getContentView().findViewById(id).performClick();
    }

    @Test
    public void firstOpenAsksForTheProfileAndTheNextOpenGoesToWeightHome() {
        // With no profile yet, opening the module is expected to land on the profile form rather
        // than on WeightActivity.
        PerfectWeightInfoActivity info = Home.open("体重管理", PerfectWeightInfoActivity.class);
        // Tapping the sex field opens a dialog; its OK accepts the preselected choice, which the
        // test later expects to be stored as sex 1.
        info.findViewById(R.id.txtKHXB).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        ((TextView) info.findViewById(R.id.txtAge)).setText("1990-05-12");
        ((EditText) info.findViewById(R.id.edtHeight)).setText("172");
        ((EditText) info.findViewById(R.id.edtWAI)).setText("82");
        ((EditText) info.findViewById(R.id.edtHIP)).setText("96");
        // Saving goes through the backend, so the test waits for the form to finish before
        // checking what was stored.
        info.findViewById(R.id.btnSave).performClick();
        Backend.await(info::isFinishing);

        assertEquals(1, user.sex);
        assertEquals("1990-05-12", user.birthdate);
        assertEquals(172, user.height, 0);
        // The waist is stored as the string typed into the form, in the first reading of kind 8.
        assertEquals("82", DataArea.readings(user, 8).get(0).get("WAI"));
        // After saving, the form starts WeightActivity; the second open then goes straight there
        // because the profile now exists.
        assertEquals(WeightActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        Home.open("体重管理", WeightActivity.class);
    }

    @Test
    public void homeShowsWeightBmiAndBodyFatAndTheUnpaidPlans() {
        profileAndWeighing(user);
        WeightActivity weight = Home.open("体重管理", WeightActivity.class);
        // Home data arrives asynchronously; the wait ends when BMI 22.5 from the seeded
        // composition is shown, and the weight 65.0 and body fat 20.0 are read straight after.
        Backend.await(() -> text(weight, R.id.txtMiddleValue).equals("22.5"));
        assertEquals("65.0", text(weight, R.id.txtLeftValue));
        assertEquals("20.0", text(weight, R.id.txtRightValue));
        assertEquals("正常", text(weight, R.id.txtJG));
        // Opening the chart fills a LineChart whose first data set holds one BMI point for the
        // single composition reading.
        weight.findViewById(R.id.imgOpenChart).performClick();
        com.github.mikephil.charting.data.LineDataSet bmi = (com.github.mikephil.charting.data.LineDataSet)
                ((com.github.mikephil.charting.charts.LineChart) weight.findViewById(R.id.lineChart)).getData().getDataSetByIndex(0);
        assertEquals(1, bmi.getEntryCount());
        assertEquals(22.5, bmi.getEntryForIndex(0).getVal(), 0.01);
        // Without a purchased plan the no-VIP texts are shown for both plans.
        Backend.await(() -> weight.findViewById(R.id.txtNoVipYDCJ).getVisibility() == View.VISIBLE);
        assertEquals("您尚未开通VIP服务!", text(weight, R.id.txtNoVipSSCJ));
        weight.findViewById(R.id.linearL_vip_diet).performClick();
        // The diet entry passes VipType 12, the number in the "VIP12" product that VipPlanTest
        // buys for the diet plan.
        assertEquals(12, shadowOf(weight).getNextStartedActivity().getIntExtra("VipType", 0));
    }

    @Test
    public void manualWeightAndWaistHipAreSavedAssessedAndShownOnReturn() throws Exception {
        profileAndWeighing(user);
        WeightActivity weight = Home.open("体重管理", WeightActivity.class);
        // Waits for home to load before using the entry popup, so the input screen starts from a
        // loaded home.
        Backend.await(() -> text(weight, R.id.txtLeftValue).equals("65.0"));
        tapPopup(weight, "entryPopup", R.id.imgInputWeight);
        InputWeightActivity input = Home.next(weight, InputWeightActivity.class);
        ((EditText) input.findViewById(R.id.edtWeight)).setText("68.5");
        View save = input.findViewById(R.id.btnSave);
        save.performClick();
        // Two kind-6 readings mean the new weight was stored; a re-enabled save button means the
        // whole save, assessment included, has finished.
        Backend.await(() -> DataArea.readings(user, 6).size() == 2 && save.isEnabled());
        Map<String, String> saved = DataArea.readings(user, 6).get(1);
        assertEquals("68.5", saved.get("WEI"));
        // No height is typed on this screen, so the stored 170 is sent again, formatted as
        // "170.0".
        assertEquals("170.0", saved.get("HEI"));
        // The whole query string must match, parameter order included; AGE uses the same
        // SFDateUtil.getAge as the app, so the expected string still matches as the current date
        // moves on, and WAI and HIP come from the seeded kind-8 reading.
        assertTrue(Backend.calls().contains("method=3315&iPGLB=2&guid=" + user.guid
                + "&HEI=170.0&WEI=68.5&KHXB=1&CSRQ=1990-05-12&AGE=" + cn.lanroren.base.util.SFDateUtil.getAge("1990-05-12")
                + "&WAI=80.0&HIP=95.0"));

        ((EditText) input.findViewById(R.id.edtWai)).setText("84");
        ((EditText) input.findViewById(R.id.edtHip)).setText("97");
        // Waist and hip sit on another tab page with its own save button; the btnSave looked up
        // from the activity is the weight page's, so findSave climbs from the hip field to its own
        // page.
        findSave(input.findViewById(R.id.edtHip)).performClick();
        Backend.await(() -> DataArea.readings(user, 8).size() == 2);
        assertEquals("97", DataArea.readings(user, 8).get(1).get("HIP"));

        // The back key leaves the input screen; returning to home is expected to reload it, so the
        // new weight 68.5 replaces 65.0 on the left.
        input.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Home.back(input, weight);
        Backend.await(() -> text(weight, R.id.txtLeftValue).equals("68.5"));
    }

    @Test
    public void saveIsOfferedAgainWhenTheHeightCannotBeReadOrNoWaistIsSaved() throws Exception {
        // Built directly rather than through Home, for a user with no profile and no readings.
        InputWeightActivity input = Robolectric.buildActivity(InputWeightActivity.class).setup().get();
        ((EditText) input.findViewById(R.id.edtWeight)).setText("70");
        View save = input.findViewById(R.id.btnSave);
        // With the backend stopped the save must fail; the finally block restarts it so later
        // tests still have a backend when an assertion here fails.
        Backend.stop();
        try {
            save.performClick();
            // The button is disabled right on the click, before the failed request ends, and
            // enabled again after it fails.
            assertTrue(!save.isEnabled());
            Backend.await(save::isEnabled);
        } finally {
            Backend.start();
        }
        // The failed save left no kind-6 reading behind.
        assertTrue(DataArea.readings(user, 6).isEmpty());

        // Now a height can be read, but the user has no kind-8 reading, so the save is expected to
        // stop at the waist-hip toast and offer the button again.
        Session.call("2011", "method=2011&guid=" + user.guid + "&iSJLX=6&iSBLX=0&iXM=1&HEI=170&WEI=65");
        save.performClick();
        Backend.await(() -> "请先保存腰臀围".equals(ShadowToast.getTextOfLatestToast()) && save.isEnabled());
    }

    /** The Save button of the tab page holding a view. */
    private static View findSave(View inPage) {
        // Climbs parent by parent until a view's subtree contains btnSave, so the button found
        // belongs to the nearest page holding the given view.
        View v = inPage;
        while (v.findViewById(R.id.btnSave) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(R.id.btnSave);
    }

    @Test
    public void boundScaleMeasuresAndTheBodyCompositionIsSavedAndAssessed() throws Exception {
        profileAndWeighing(user);
        // The simulated adapter is switched on; later the test looks up the remote device at
        // BleSim.ADDRESS on it.
        BluetoothAdapter adapter = BleSim.adapterOn();
        Application app = RuntimeEnvironment.getApplication();
        // Under Robolectric bindService only connects if an intent for the component is given a
        // binder; here it is the binder of a real BluetoothService set up for the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
                Robolectric.setupService(BluetoothService.class).onBind(null));
        // A stored scale at the simulated address that the measure screen is expected to connect
        // to.
        DataHelper.insertDeviceInfo(app, "RyFit体脂秤", "RaldeNex RyFit", BleSim.ADDRESS, "device_ryfit.png", "fat", "2026-12-01");
        WeightActivity weight = Home.open("体重管理", WeightActivity.class);
        tapPopup(weight, "entryPopup", R.id.imgMeasure);
        WeightMeasureActivity measure = Home.next(weight, WeightMeasureActivity.class);
        // Passes once the app has opened a GATT connection to the scale address; advance lets 200
        // ms of main-looper time run on each failed check.
        Backend.await(() -> shadowOf(adapter.getRemoteDevice(BleSim.ADDRESS)).getBluetoothGatts().size() > 0
                || advance());
        // The simulated scale offers one service whose characteristic both notifies and accepts
        // writes.
        BluetoothGattService service = BleSim.service("0000ffe0-0000-1000-8000-00805f9b34fb");
        BluetoothGattCharacteristic ffe1 = BleSim.characteristic(service, "0000ffe1-0000-1000-8000-00805f9b34fb",
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE);
        BluetoothGatt gatt = BleSim.gatt(adapter, service);
        BleSim.connect(gatt);
        BleSim.send(gatt, ffe1, BleSim.bytes(0xFB, 0xF8));
        // A second of main-looper time runs between the first packet and the rest, so work the app
        // delays after it can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BleSim.send(gatt, ffe1, BleSim.bytes(0x00, 0xE1, 0x00));
        BleSim.send(gatt, ffe1, BleSim.bytes(0x00, 0xC0, 0x00));
        // weight 70.0, fat 20.0 %, water 55.0 %; muscle 50.0, bone 4.0 %, BMR 1600, fat under skin 15.0 %, visceral 8
        BleSim.send(gatt, ffe1, BleSim.bytes(0xD0, 0x02, 0x01, 0x00, 0x10, 0x32, 0x54, 0x36, 0x02, 0xBC, 0x00, 0xC8, 0x02, 0x26));
        BleSim.send(gatt, ffe1, BleSim.bytes(0xD0, 0x02, 0x02, 0x00, 0x01, 0xF4, 0x00, 0x28, 0x06, 0x40, 0x00, 0x96, 0x08, 0x1E));
        // The measure screen finishes once the readings are saved.
        Backend.await(measure::isFinishing);

        // Index 1 is the new weighing; index 0 is the one seeded a day earlier.
        assertEquals("70.0", DataArea.readings(user, 6).get(1).get("WEI"));
        Map<String, String> body = DataArea.readings(user, 7).get(1);
        // The composition is saved with the same iSBLX 56 as the seeded composition reading.
        assertEquals("56", body.get("iSBLX"));
        assertEquals("4.0", body.get("BONE"));
        // The finished screen leaves a result with IsRefresh true for the screen that started it.
        assertTrue(shadowOf(measure).getResultIntent().getBooleanExtra("IsRefresh", false));
        Home.back(measure, weight);
    }

    @Test
    public void undecodableScaleReadingAsksToMeasureAgain() throws Exception {
        profileAndWeighing(user);
        BluetoothAdapter adapter = BleSim.adapterOn();
        Application app = RuntimeEnvironment.getApplication();
        // Same binding as the other scale test, for BleService instead of BluetoothService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                Robolectric.setupService(BleService.class).onBind(null));
        DataHelper.insertDeviceInfo(app, "BodyMini体脂秤", "BodyMini", BleSim.ADDRESS, "device_bodymini.png", "fat", "2026-12-01");
        WeightActivity weight = Home.open("体重管理", WeightActivity.class);
        tapPopup(weight, "entryPopup", R.id.imgMeasure);
        WeightMeasureActivity measure = Home.next(weight, WeightMeasureActivity.class);
        Backend.await(() -> shadowOf(adapter.getRemoteDevice(BleSim.ADDRESS)).getBluetoothGatts().size() > 0 || advance());
        // This scale's service has a notifying characteristic, a readable result characteristic
        // and a writable set-user one; only the first two are kept because the test uses no other.
        BluetoothGattService service = BleSim.service(GattAttributes.BLE_NEW_SCALE_SERVICE_UUID);
        BluetoothGattCharacteristic notify = BleSim.characteristic(service, GattAttributes.BLE_SCALE_TEST_RESULT_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ);
        BluetoothGattCharacteristic result = BleSim.characteristic(service,
                GattAttributes.BLE_NEW_SCALE_TEST_RESULT_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_READ);
        BleSim.characteristic(service, GattAttributes.BLE_NEW_SCALE_SET_USER_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE);
        BluetoothGatt gatt = BleSim.gatt(adapter, service);
        BleSim.connect(gatt);
        // Half a second of main-looper time lets the app react to the connection before any data
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A 100-byte value, all zero but index 2, set on the result characteristic before the
        // notification is sent.
        byte[] cut = new byte[100];
        cut[2] = 3;
        result.setValue(cut);
        BleSim.send(gatt, notify, BleSim.bytes(0xBC, 0x01, 0x02, 0x00, 0x00, 0, 65, 37));

        assertEquals("测量失败，请重新测量", text(measure, R.id.txtStateInfo));
        // A failed reading stores nothing, so only the seeded weighing remains.
        assertEquals(1, DataArea.readings(user, 6).size());
        measure.findViewById(R.id.imgBack).performClick();
        Home.back(measure, weight);
    }

    /**
     * Lets 200 ms of main-looper time run and returns false, so after || in an await condition it
     * only moves time on and never satisfies the condition itself.
     */
    private static boolean advance() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return false;
    }

    @Test
    public void summaryRotatesOnceEveryTenSecondsAfterAReload() throws Exception {
        profileAndWeighing(user);
        WeightActivity weight = Home.open("体重管理", WeightActivity.class);
        // The middle summary starts on BMI once home has loaded.
        Backend.await(() -> text(weight, R.id.txtMiddleDes).equals("BMI"));
        tapPopup(weight, "entryPopup", R.id.imgInputWeight);
        InputWeightActivity input = Home.next(weight, InputWeightActivity.class);
        input.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Home.back(input, weight);
        // After the return the latest dialog is the reload's loading dialog; waiting until it is
        // gone makes the ten seconds below count from the end of the reload.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        Backend.await(() -> !loading.isShowing());
        // Ten seconds of main-looper time must bring exactly one rotation, from BMI to the weight.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("体重", text(weight, R.id.txtMiddleDes));
    }

    @Test
    public void detailsGradeTheLatestBodyCompositionAndOpenItsHistory() throws Exception {
        profileAndWeighing(user);
        WeightActivity weight = Home.open("体重管理", WeightActivity.class);
        // The details screen is reached through the menu popup rather than the entry popup.
        tapPopup(weight, "menuPopup", R.id.linearL_DataDetails);
        WeightDataDetailsActivity details = Home.next(weight, WeightDataDetailsActivity.class);
        Backend.await(() -> details.findViewById(R.id.linearL_Data).getVisibility() == View.VISIBLE);
        // The value view may only appear after the layout is filled, so the check lets 200 ms pass
        // between tries.
        Backend.await(() -> details.findViewById(R.id.txtData) != null || advance());
        // The latest seeded weight, 65 kg, is shown as "65.0".
        assertEquals("65.0", text(details, R.id.txtData));
        details.findViewById(R.id.txtContent).performClick();
        WeightDataHistoryActivity history = Home.next(details, WeightDataHistoryActivity.class);
        ListView list = history.findViewById(R.id.lstData);
        // One row, for the single seeded weighing.
        Backend.await(() -> list.getAdapter().getCount() == 1);
        // The newest recorded call is the history request for weight with iSJFW=11, the same range
        // the trend test expects for waist.
        assertTrue(Backend.calls().get(Backend.calls().size() - 1).contains("&sKey=WEI&iSJFW=11"));
    }

    @Test
    public void detailsShowAWeightEnteredByHandWithoutACachedBmi() {
        // This user has no profile and no composition reading, only a hand-entered weighing with
        // its height.
        Session.call("2011", "method=2011&guid=" + user.guid + "&iSJLX=6&iSBLX=0&iXM=1&HEI=172&WEI=68.5");
        // cache 6 as PerfectWeightInfoActivity (HEI) and InputWeightFragment (WEI) leave it
        HealthApp app = (HealthApp) RuntimeEnvironment.getApplication();
        // The cast needs the test application to be HealthApp; the two calls put HEI and WEI into
        // cache 6 in separate maps, one per screen.
        app.anyhealthCache.setCacheData(6, new java.util.HashMap<>(java.util.Collections.singletonMap("HEI", "172")));
        app.anyhealthCache.setCacheData(6, new java.util.HashMap<>(java.util.Collections.singletonMap("WEI", "68.5")));
        WeightDataDetailsActivity details = Robolectric.buildActivity(WeightDataDetailsActivity.class).setup().get();
        Backend.await(() -> details.findViewById(R.id.txtData) != null || advance());
        // The weight is expected on the details screen even though no BMI is cached.
        assertEquals("68.5", text(details, R.id.txtData));
    }

    @Test
    public void visceralFatWithDecimalsIsGradedInItsBand() {
        profileAndWeighing(user);
        // A second composition without dtTime is dated now, after the seeded one, so it is the
        // latest, with visceral fat 14.5.
        Session.call("2011", "method=2011&guid=" + user.guid + "&iSJLX=7&iSBLX=75&iXM=1&HEI=170&WEI=65&BMI=22.5&VL=14.5");
        WeightDataDetailsActivity details = Robolectric.buildActivity(WeightDataDetailsActivity.class).setup().get();
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) details.findViewById(R.id.tabs);
        // The details screen is expected to build nine tabs and make them scrollable.
        Backend.await(() -> tabs.getTabCount() == 9);
        assertEquals(android.support.design.widget.TabLayout.MODE_SCROLLABLE, tabs.getTabMode());
        // Index 8 is the ninth and last tab, expected to hold the visceral-fat page.
        tabs.getTabAt(8).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        android.support.v4.app.Fragment vl = null;
        // Keeps the last VLFragment in the manager's list; the grade is read from that fragment's
        // view.
        for (android.support.v4.app.Fragment f : details.getSupportFragmentManager().getFragments()) {
            vl = f instanceof cn.lanroren.anyhealth.modules.weight_mg.datadetails.VLFragment ? f : vl;
        }
        assertEquals("偏高", ((TextView) vl.getView().findViewById(R.id.txtDes)).getText().toString());
    }

    @Test
    public void adviceAndCentralObesityShowTheLatestAssessments() {
        profileAndWeighing(user);
        // Two assessments are seeded: iPGLB 1 without waist and hip, and iPGLB 2 with waist 92 and
        // hip 98.
        Session.call("3315", "method=3315&iPGLB=1&guid=" + user.guid + "&HEI=170&WEI=65&KHXB=1&CSRQ=1990-05-12&AGE=36");
        Session.call("3315", "method=3315&iPGLB=2&guid=" + user.guid + "&HEI=170&WEI=65&KHXB=1&CSRQ=1990-05-12&AGE=36&WAI=92&HIP=98");
        WeightActivity weight = Home.open("体重管理", WeightActivity.class);
        weight.findViewById(R.id.linearL_promote_suggest).performClick();
        PromoteAdviceActivity advice = Home.next(weight, PromoteAdviceActivity.class);
        // The advice screen shows the latest assessment result and is expected to list at least
        // two rows.
        Backend.await(() -> text(advice, R.id.txtPGJL).equals("正常"));
        LinearLayout rows = advice.findViewById(R.id.linearL_root);
        assertTrue(rows.getChildCount() >= 2);

        weight.findViewById(R.id.linearL_zxxfp).performClick();
        CentralObesityActivity obesity = Home.next(weight, CentralObesityActivity.class);
        // The central-obesity screen is expected to show the shape and result of the waist-hip
        // assessment.
        Backend.await(() -> text(obesity, R.id.txtCentralObesityFG).equals("苹果型身材"));
        assertEquals("中心性肥胖", text(obesity, R.id.txtCentralObesityPGJG));
    }

    @Test
    public void trendChartsTheWeeksWeightAndWaist() {
        profileAndWeighing(user);
        WeightHistoricaltrendActivity trend = Robolectric.buildActivity(WeightHistoricaltrendActivity.class).setup().get();
        LinearLayout weights = trend.findViewById(R.id.weightChartLayout);
        LinearLayout waists = trend.findViewById(R.id.waihipChartLayout);
        // Each layout gets exactly one chart view once its data has loaded.
        Backend.await(() -> weights.getChildCount() == 1 && waists.getChildCount() == 1);
        // The waist chart is loaded with kind 8 and range iSJFW=11.
        assertTrue(Backend.calls().contains("method=3325&guid=" + user.guid + "&iSJLX=8&iSJFW=11"));
    }
}
