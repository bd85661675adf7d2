/*
 * Simulates walking on a fake accelerometer and checks that NotifyService turns it into steps and
 * day totals. Height and weight are stored first, and a handler captures the step counts the
 * service sends with what 0. After eight seconds of walking the count must fall between 10 and 16.
 * Moving the default time zone forward a minute, then running the per-minute job, must store one
 * day with that step total, a matching distance and one segment.
 */
package cn.lanroren.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

    /** Walks at two steps a second: each step dips the acceleration from 1 g to 0.5 g. */
    private static void walk(SensorManager sensors, Sensor accelerometer, long millis) throws InterruptedException {
        long start = System.currentTimeMillis();
        // The loop runs on wall-clock time so events arrive in real time, and timestamps are in
        // nanoseconds: t milliseconds times 1000000.
        for (long t = 0; t < millis; t = System.currentTimeMillis() - start) {
            // A 500 ms period gives two steps a second. In the first 250 ms, 2.5 times (1 - cos)
            // peaks at 5 at phase 125, so z falls from 9.8 to 4.8, about 0.5 g, and rises back.
            double phase = t % 500;
            float z = phase < 250 ? (float) (9.8 - 2.5 * (1 - Math.cos(2 * Math.PI * phase / 250))) : 9.8f;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0, 0, z}).setTimestamp(t * 1000000).build());
            // About 100 events a second.
            Thread.sleep(10);
        }
    }

    @Test
    public void accelerometerWalkBecomesStepsAndDayTotals() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // the host (LocalService) stores the user's profile before starting the service
        DataManager data = DataManager.getInstance(app);
        data.setHeight(170);
        data.setWeight(70);
        // A one-element array lets the anonymous handler write the count. -1 means no count has
        // arrived yet.
        final int[] steps = {-1};
        ServiceController<NotifyService> controller = Robolectric.buildService(NotifyService.class).create();
        NotifyService service = controller.get();
        // The handler is set before startCommand, so the service's first step messages reach it.
        service.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // The count arrives as a String in obj.
                    steps[0] = Integer.parseInt((String) msg.obj);
                }
            }
        });
        controller.startCommand(0, 1);

        // Eight seconds at two steps a second is about 16 steps, which is the upper bound below.
        walk(sensors, accelerometer, 8000);
        // Delivers the step messages queued on the main looper before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        // ten steps are credited together once the first ten pass the amplitude check
        assertTrue("steps " + steps[0], steps[0] >= 10 && steps[0] <= 16);

        // a minute later the per-minute job stores the day's totals
        TimeZone zone = TimeZone.getDefault();
        try {
            // Adding 60000 ms to the zone offset makes local time a minute later without touching
            // the system clock. The original zone is restored in finally.
            TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + 60000, "later"));
            service.processPerMinuteNotification();
            // Formatted after the shift, so it uses the same local date the job just used.
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            List<SportData> days = data.getHistoryData();
            assertEquals(1, days.size());
            assertEquals(today, days.get(0).getDate());
            assertEquals(steps[0], days.get(0).getTotal_step());
            // Each step is expected to add 0.71 to the distance, within 1e-3.
            assertEquals(steps[0] * 0.71f, days.get(0).getTotal_distance(), 1e-3);
            float[][] segments = data.getHistorySpec(today);
            assertEquals(1, segments.length);
            // Column 3 of the single segment holds its step count, which must equal the day's
            // total.
            assertEquals(steps[0], (int) segments[0][3]);
        } finally {
            // Restores the time zone and destroys the service even when an assertion fails, so
            // later tests do not run in the shifted zone.
            TimeZone.setDefault(zone);
            controller.destroy();
        }
    }
}
