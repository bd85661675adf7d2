package cn.lanroren.anyhealth.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.pedometer.NotifyService;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest {

    @Test
    public void runsInTheForegroundAndTodaysClearResetsTheSteps() {
        ShareUtil prefs = new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealth");
        String today = SFDateUtil.getStringByFormat(new Date(), "yyyy-MM-dd");
        prefs.setStringValue(today + "Steps", "4321");
        NotifyService steps = Robolectric.buildService(NotifyService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), NotifyService.class), steps.onBind(null));
        LocalService service = Robolectric.buildService(LocalService.class).create().get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(shown);
        assertNotNull(shown.contentIntent);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constant.APPNAME).putExtra("ClearDate", today));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", prefs.getStringValue(today + "Steps", ""));
    }
}
