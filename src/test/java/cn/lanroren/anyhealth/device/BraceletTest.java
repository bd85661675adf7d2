/*
 * Tests bracelet sync for HW382H and FITBAND, wired as the class comment says. The SFBLE handler
 * answers message 21 with a BraceletParam built from the test's profile, the data callback's
 * onSetBraceletParam then calls GetSportData, and each sport list reported lands in synced. BleSim
 * plays the bracelet, so each test replays packets in order and checks the commands the app writes
 * between them and the per-day totals. sex is read only when message 21 arrives, so a test changes
 * it before syncing.
 */
package cn.lanroren.anyhealth.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.lanroren.ble.GattAttributes;
import cn.lanroren.ble.ISFBLEGattCallback;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.bracelet.ISFBLEBracelet;
import cn.lanroren.ble.bracelet.ISFBLEBraceletDataCallback;
import cn.lanroren.ble.bracelet.SFBLEBraceletEntity;

/** Bracelet sync joined as WalkSyncActivity joins it: connect, on 21 set the user, then fetch. */
@RunWith(RobolectricTestRunner.class)
public class BraceletTest {
    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    /**
     * One entry per onGetSportData call. Tests expect exactly one, holding one SportInfo per day.
     */
    private final List<List<SFBLEBraceletEntity.SportInfo>> synced = new ArrayList<>();
    /**
     * A one-element holder lets the handler and callback, created before the bracelet exists,
     * reach the instance each test assigns.
     */
    private final ISFBLEBracelet[] bracelet = new ISFBLEBracelet[1];
    private SFBLE ble;
    /**
     * Male (1) unless a test sets 0 before connecting.
     */
    private int sex = 1;

    private final ISFBLEBraceletDataCallback callback = new ISFBLEBraceletDataCallback() {
        public void onDiscoverServices(boolean result) { }
        public void onBindBracelet(boolean result) { }
        public void onGetBraceletInfo(SFBLEBraceletEntity.BraceletInfo info) { }
        public void onGetSleepData(List<SFBLEBraceletEntity.SleepInfo> list) { }
        public void onGetSportData(List<SFBLEBraceletEntity.SportInfo> list) { synced.add(list); }
        public void onGetSetpData(SFBLEBraceletEntity.SportInfo info) { }
        public void onSetBraceletParam(boolean result) { bracelet[0].GetSportData(); }
        public void onGetAllData(JSONObject jsonObject) { }
    };

    private SFBLE connecting() {
        // The handler runs on the main looper, so it fires when BleSim idles that looper after a
        // connection or packet.
        ble = SFBLE.GetInstance(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 21) {
                    SFBLEBraceletEntity.BraceletParam param = SFBLEBraceletEntity.getInstance().new BraceletParam();
                    param.setiCurrentStepsTarget(10000);
                    param.setiStride(71);
                    param.setiSex(sex);
                    param.setiAge(30);
                    param.setiHeight(170);
                    param.setdWeight(70);
                    // The same time string the FITBAND run later expects in its AT+DT command.
                    param.setsBraceletTime("202612141000");
                    // Sending the parameters leads, through onSetBraceletParam, to GetSportData,
                    // which starts the fetch.
                    bracelet[0].SetBraceletParam(param);
                }
            }
        });
        return ble;
    }

    private void start(BluetoothAdapter adapter) {
        // The bracelet is cast to the GATT callback type, so any bracelet class used here must
        // implement ISFBLEGattCallback or this throws ClassCastException.
        ble.SFBLE_SetSFBluetoothGattCallback((ISFBLEGattCallback) bracelet[0]);
        assertEquals(0, ble.SFBLE_Init());
        ble.SFBLE_Connect(BleSim.ADDRESS);
    }

    @After
    public void release() {
        // Every test goes through connecting, so ble is set by the time this runs.
        ble.SFBLE_UnInit();
    }

    private static long seconds(String time) throws Exception {
        // Parses in the default time zone and returns whole seconds since the epoch.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000;
    }

    /** HW382H packet: the given bytes and a trailing checksum (sum of the signed bytes). */
    private static byte[] hw(int... values) {
        byte[] p = new byte[values.length + 1];
        int sum = 0;
        for (int i = 0; i < values.length; i++) {
            p[i] = (byte) values[i];
            // Bytes at or above 0x80 add as negatives and the cast keeps the low 8 bits. For
            // example, hw(0x44, 0x03, 2) sums 68 + 3 + 2 = 73 and ends with 0x49.
            sum += p[i];
        }
        p[values.length] = (byte) sum;
        return p;
    }

    @Test
    public void hw382hPacketsGiveDaySportInfo() throws Exception {
        BluetoothAdapter adapter = BleSim.adapterOn();
        // connecting() is evaluated as an argument, so ble exists before HW382H receives it.
        bracelet[0] = new HW382H(connecting(), callback);
        start(adapter);
        BluetoothGattService service = BleSim.service(GattAttributes.HW_SERVICE);
        BluetoothGattCharacteristic notify = BleSim.characteristic(service, GattAttributes.HW_NOTIFY, NOTIFY);
        BleSim.characteristic(service, GattAttributes.HW_WRITE, WRITE);
        BluetoothGatt gatt = BleSim.gatt(adapter, service);
        BleSim.connect(gatt);

        // user record (sync key 1) matching the phone's: 70.0 kg, 30 y, 170 cm, stride 71, male, 10000
        BleSim.send(gatt, notify, hw(0x11, 1, 2, 3, 4, 5, 6, 0x02, 0xBC, 30, 170, 71, 1, 0x00, 0x27, 0x10));
        // The last byte follows the same signed-sum rule: 0xE0 is -32, and -32 + 1 + 0 = -31 =
        // 0xE1. Likewise -32 + 4 = 0xE4 below.
        assertArrayEquals(BleSim.bytes(0xE0, 1, 0, 0xE1), BleSim.written(gatt));
        // minute records from 2026-12-14 09:00 device time (UTC+8 clock): steps, kcal/10
        byte[] time = ByteBuffer.allocate(4).putInt((int) (seconds("2026-12-14 09:00") + 8 * 3600)).array();
        BleSim.send(gatt, notify, hw(0x24, 0x01, time[0], time[1], time[2], time[3],
                150, 200, 120, 50, 0, 10, 0, 10, 5, 12, 90, 40, 100));
        BleSim.send(gatt, notify, hw(0x34, 0x02, 45, 130, 55));
        BleSim.send(gatt, notify, hw(0x44, 0x03, 2));
        assertArrayEquals(BleSim.bytes(0xE0, 4, 0, 0xE4), BleSim.written(gatt));
        // After this packet the test expects exactly one sync callback.
        BleSim.send(gatt, notify, hw(0x56, 0, 0, 0, 0));

        assertEquals(1, synced.size());
        assertEquals(1, synced.get(0).size());
        SFBLEBraceletEntity.SportInfo day = synced.get(0).get(0);
        assertEquals("2026-12-14", day.getDtCLSJ());
        // Read as pairs across this packet and the 0x34 one, the steps are 150, 120, 0, 0, 5, 90,
        // 100, 130, totalling 595. The calorie values 200, 50, 10, 10, 12, 40, 45, 55 total 422,
        // giving 42.2, and the eight minutes from 09:00 give start minutes 540 to 547.
        assertEquals(595, day.getiSJBS());
        assertEquals(42.2, day.getDblRLXH(), 1e-9);
        assertEquals(3, day.getiKXSJ());
        assertEquals(5, day.getiHDSJ());
        assertEquals(4, day.getiYXSJ());
        assertEquals("540,541,542,543,544,545,546,547,", day.getAiKSSJ());
    }

    private static byte[] ascii(String text) {
        // getBytes uses the default charset, and these commands are ASCII only.
        return text.getBytes();
    }

    private static String written(BluetoothGatt gatt) {
        // Decodes the app's last write as text, so AT commands compare as strings.
        return new String(BleSim.written(gatt));
    }

    /** Syncs two days from a FITBAND, the first with 600, 50 and 0 steps in three 5-minute blocks. */
    private List<SFBLEBraceletEntity.SportInfo> fitbandDays() throws Exception {
        BluetoothAdapter adapter = BleSim.adapterOn();
        bracelet[0] = new FITBAND(connecting(), callback, new Handler(Looper.getMainLooper()));
        start(adapter);
        BluetoothGattService service = BleSim.service(GattAttributes.FITBAND_UART_SERVICE);
        BleSim.characteristic(service, GattAttributes.FITBAND_WRITE_character, WRITE);
        BluetoothGattCharacteristic notify = BleSim.characteristic(service, GattAttributes.FITBAND_NOTIFY_character, NOTIFY);
        BluetoothGatt gatt = BleSim.gatt(adapter, service);
        BleSim.connect(gatt);
        // 200 ms of main-looper work precedes each check of a written command.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The date-time command repeats the sBraceletTime set in the handler.
        assertEquals("AT+DT=202612141000\r\n", written(gatt));

        // The reply swaps '=' for ':'. Only after it does the next write become AT+DATA=0.
        BleSim.send(gatt, notify, ascii("AT+DT:202612141000\r\n"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("AT+DATA=0\r\n", written(gatt));
        // Its last field, 120, equals the length of the block sent next.
        BleSim.send(gatt, notify, ascii("AT+DATA:0,0,0,0,1,120\r\n"));
        // one 120-byte block of 6-byte records: 2 status bits + 30-bit seconds since 2010, steps
        ByteBuffer block = ByteBuffer.allocate(120);
        long base = seconds("2010-01-01 00:00");
        String[] ends = {"2026-12-14 09:05", "2026-12-14 09:10", "2026-12-14 09:15", "2026-12-15 00:05"};
        int[] steps = {600, 50, 0, 300};
        for (int i = 0; i < ends.length; i++) {
            // Both times are parsed in the same zone, so the offset from 2010 does not depend on
            // that zone. Values this small leave the two top status bits zero.
            block.putInt((int) (seconds(ends[i]) - base));
            block.putShort((short) steps[i]);
        }
        // Four records fill 24 bytes. The other 96 become 16 filler records whose first byte 0xC0
        // sets both status bits, with zero time and steps.
        while (block.hasRemaining()) {
            block.put((byte) 0xC0).put(new byte[5]);
        }
        // The block goes out as six notifications of 20 bytes each.
        for (int i = 0; i < 120; i += 20) {
            BleSim.send(gatt, notify, java.util.Arrays.copyOfRange(block.array(), i, i + 20));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("AT+DATA=1\r\n", written(gatt));
        BleSim.send(gatt, notify, ascii("AT+DATA:0,0,0,1,0,0\r\n"));
        // The all-zero answer to AT+DATA=1 closes the fetch, so exactly one list must have
        // arrived.
        assertEquals(1, synced.size());
        return synced.get(0);
    }

    @Test
    public void fitbandBlocksGiveDaySportInfo() throws Exception {
        fitbandDays();
        assertEquals(2, synced.get(0).size());
        SFBLEBraceletEntity.SportInfo day = synced.get(0).get(0);
        assertEquals("2026-12-14", day.getDtCLSJ());
        // 650 is 600 + 50 from the 09:xx records. The 300 steps ending 00:05 fall on 2026-12-15.
        assertEquals(650, day.getiSJBS());
        assertEquals(5, day.getiKXSJ());
        assertEquals(10, day.getiHDSJ());
        assertEquals(5, day.getiYXSJ());
        // 540, 545 and 550 are 09:00, 09:05 and 09:10, five minutes before each record's end.
        assertEquals("540,545,550,", day.getAiKSSJ());
        assertEquals("2026-12-15", synced.get(0).get(1).getDtCLSJ());
        assertEquals(300, synced.get(0).get(1).getiSJBS());
    }

    @Test
    public void aWomansFitbandMinutesAreRatedWithTheWomensThresholds() throws Exception {
        // Set before fitbandDays, because the handler reads sex when message 21 arrives.
        sex = 0; // as WalkSyncActivity sends a woman
        SFBLEBraceletEntity.SportInfo day = fitbandDays().get(0);
        // The expected split is the same 5, 10, 5 as the default male run over the same blocks.
        assertEquals(5, day.getiKXSJ());
        assertEquals(10, day.getiHDSJ());
        assertEquals(5, day.getiYXSJ());
    }
}
