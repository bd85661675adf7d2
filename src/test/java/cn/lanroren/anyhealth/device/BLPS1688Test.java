/*
 * Feeds simulated Blood Pressure Measurement indications to BLPS1688 and checks the readings it
 * passes to its callback. Setup builds SFBLE with a main-looper handler, installs BLPS1688 as the
 * GATT callback, and uses BleSim to connect a fake GATT that exposes the standard service. Each
 * indication sent afterwards goes through BLPS1688's parsing into the readings list, which the
 * tests inspect in order.
 */
package cn.lanroren.anyhealth.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.lanroren.ble.GattAttributes;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.bp.ISFBLEBPDataCallBack;
import cn.lanroren.ble.bp.SFBLEBPEntity;

@RunWith(RobolectricTestRunner.class)
public class BLPS1688Test {
    private final List<SFBLEBPEntity.BloodPressureInfos> readings = new ArrayList<>();
    private SFBLE ble;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic measurement;

    /** Joined as BPMeasureActivity joins them: connect, and on 21 ask the cuff for a reading. */
    @Before
    public void connectCuff() {
        BluetoothAdapter adapter = BleSim.adapterOn();
        // A one-element array lets the anonymous handler reach the cuff, which can only be created
        // after SFBLE, and SFBLE needs the handler first.
        final BLPS1688[] cuff = new BLPS1688[1];
        ble = SFBLE.GetInstance(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 21) {
                    cuff[0].getBloodPressureInfo();
                }
            }
        });
        cuff[0] = new BLPS1688(ble, new ISFBLEBPDataCallBack() {
            @Override
            public void onGetBPInfo(SFBLEBPEntity.BloodPressureInfos info) {
                readings.add(info);
            }
        });
        ble.SFBLE_SetSFBluetoothGattCallback(cuff[0]);
        assertEquals(0, ble.SFBLE_Init());
        ble.SFBLE_Connect(BleSim.ADDRESS);
        BluetoothGattService service = BleSim.service(GattAttributes.BLOOD_PRESSURE_SERVICE);
        measurement = BleSim.characteristic(service, GattAttributes.BLOOD_PRESSURE_MEAS,
                BluetoothGattCharacteristic.PROPERTY_INDICATE);
        gatt = BleSim.gatt(adapter, service);
        BleSim.connect(gatt);
        // Connecting must subscribe by writing the indication-enable value to the measurement's
        // descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, BleSim.written(gatt));
    }

    @After
    public void release() {
        ble.SFBLE_UnInit();
    }

    @Test
    public void cuffIndicationGivesSysDiaPr() {
        // flags 0x04: mmHg, pulse rate present; SYS 120, DIA 80, MAP 93, PR 72 (SFLOAT)
        BleSim.send(gatt, measurement, BleSim.bytes(0x04, 120, 0, 80, 0, 93, 0, 72, 0));

        assertEquals(1, readings.size());
        assertEquals(120, readings.get(0).getSYS());
        assertEquals(80, readings.get(0).getDIA());
        assertEquals(72, readings.get(0).getPR());
    }

    @Test
    public void failedReadingGivesNullAndNextTimeStampedReadingStillArrives() {
        // A reading with every field at 255 is expected to reach the callback as null rather than
        // be dropped, so it still counts as a reading.
        BleSim.send(gatt, measurement, BleSim.bytes(0x04, 255, 0, 255, 0, 255, 0, 255, 0));
        // flags 0x06: time stamp 2026-12-15 08:30:00 before the pulse rate
        BleSim.send(gatt, measurement, BleSim.bytes(0x06, 135, 0, 88, 0, 104, 0,
                0xEA, 0x07, 12, 15, 8, 30, 0, 66, 0));

        assertEquals(2, readings.size());
        assertNull(readings.get(0));
        assertEquals(135, readings.get(1).getSYS());
        assertEquals(88, readings.get(1).getDIA());
        assertEquals(66, readings.get(1).getPR());
    }
}
