/*
 * Drives the first assessment of MSModule from the home screen. An incomplete form is refused. A
 * complete form finishes with an Assessment7 action that resolves to MSActivity and leaves the
 * typed systolic value in the app cache. The module then opens the latest result, which leads to
 * HealthGuideActivity. From there, the diet plan button opens OpenServiceActivity until a VIP11
 * purchase is made, and Data7DietActivity after it.
 */
package cn.lanroren.anyhealth.modules;

import static cn.lanroren.anyhealth.doctor.DoctorTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.modules.ms_mg.HealthGuideActivity;
import cn.lanroren.anyhealth.modules.ms_mg.MSActivity;
import cn.lanroren.anyhealth.modules.ms_mg.MSFristActivity;
import cn.lanroren.anyhealth.modules.ms_mg.MSModule;
import cn.lanroren.anyhealth.modules.weight_mg.vip_scheme.Data7DietActivity;
import cn.lanroren.anyhealth.modules.weight_mg.vip_scheme.OpenServiceActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.Backend;
import stub.backend.PurchaseArea;

@RunWith(RobolectricTestRunner.class)
public class MetabolicTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void aFirstAssessmentAfterAnIncompleteTryShowsItsResultCachesTheValuesAndLeadsToTheGuide() throws Exception {
        Session.signIn("13900001951");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the activities MainActivity started during setup, so the module's intent is the
        // next one read.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens opened before
        }
        MSModule module = new MSModule(main);
        module.init();
        // Open starts its screen asynchronously. The wait peeks, which leaves the intent in the
        // queue for next to take.
        module.Open("", 1);
        Backend.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        MSFristActivity first = next(main, MSFristActivity.class);
        // btnZWZD on the first-time screen starts the assessment form.
        first.findViewById(R.id.btnZWZD).performClick();
        HASDataActivity form = next(first, HASDataActivity.class);
        ListView rows = (ListView) form.findViewById(R.id.lvHASData);
        // The six rows are built from backend data, so the test waits until all six exist as
        // children before typing into them.
        Backend.await(() -> rows.getChildCount() == 6);
        // waist, systolic, diastolic, fasting glucose, triglycerides, HDL
        String[] values = {"96", "142", "92", "6.4", "1.9", "0.9"};
        // Only the first five values are filled, leaving the last row empty so that the first
        // submit is refused.
        for (int i = 0; i < 5; i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.edtItemValue)).setText(values[i]);
        }
        form.findViewById(R.id.btnPG).performClick();
        // The refusal comes as an alert whose message starts with 请完善, and the form stays open for
        // the last value.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("请完善"));
        ((EditText) rows.getChildAt(5).findViewById(R.id.edtItemValue)).setText(values[5]);
        // With all six values the form submits, finishes, and starts the result screen through an
        // action string rather than a class.
        form.findViewById(R.id.btnPG).performClick();
        Backend.await(form::isFinishing);
        Intent result = shadowOf(form).getNextStartedActivity();
        assertEquals("cn.lanroren.anyhealth.modules.ms_mg.Assessment7", result.getAction());
        // The action is resolved through the package manager to prove it leads to MSActivity.
        assertEquals(MSActivity.class.getName(), form.getPackageManager().resolveActivity(result, 0).activityInfo.name);
        // Reading the app cache with these arguments must give back SYS exactly as typed, 142.
        final Map<String, String> pressure = new HashMap<>();
        ((HealthApp) form.getApplication()).anyhealthCache.getCacheData("", 2, "", 3600, (ok, v) -> pressure.putAll(v));
        assertEquals("142", pressure.get("SYS"));

        // from now on the module opens the latest result
        module.Open("", 1);
        Backend.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // This time Open goes straight to MSActivity, carrying the same LSID as the form's result
        // intent.
        assertEquals(result.getStringExtra("LSID"), next(main, MSActivity.class).getIntent().getStringExtra("LSID"));

        // The result screen is built from the form's own intent to check what it shows.
        MSActivity ms = Robolectric.buildActivity(MSActivity.class, result).setup().get();
        WebView web = (WebView) ms.findViewById(R.id.webMain);
        // The web view loads after the backend answers. Its URL must ask for the result part, and
        // the risk panel must be visible.
        Backend.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("part=result"));
        assertEquals(View.VISIBLE, ms.findViewById(R.id.linearLRisk).getVisibility());

        ms.findViewById(R.id.liearLHealthGuide).performClick();
        HealthGuideActivity guide = next(ms, HealthGuideActivity.class);
        assertTrue(shadowOf((WebView) guide.findViewById(R.id.webMain)).getLastLoadedUrl().contains("part=guide"));
        // Before any purchase, the diet plan leads to the purchase screen with VipType 11.
        Intent open = tapDietPlan(guide);
        assertEquals(OpenServiceActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(11, open.getIntExtra("VipType", 0));

        // After buying VIP11, a new guide screen built from the same intent checks the service
        // again, and the diet plan now opens Data7DietActivity.
        PurchaseArea.buy(guide.getGUID(), "VIP11", 1);
        HealthGuideActivity again = Robolectric.buildActivity(HealthGuideActivity.class, guide.getIntent()).setup().get();
        assertEquals(Data7DietActivity.class.getName(), tapDietPlan(again).getComponent().getClassName());
    }

    /**
     * Taps the diet plan until the service check has answered: a tap before the answer opens the
     * purchase screen without the purchase page.
     */
    private static Intent tapDietPlan(HealthGuideActivity guide) {
        Intent[] opened = new Intent[1];
        // Each poll taps again and takes the intent that was just started. It stops on any screen
        // other than the purchase screen, or on the purchase screen once that screen carries a URL
        // extra.
        Backend.await(() -> {
            guide.findViewById(R.id.btnSSFA).performClick();
            opened[0] = shadowOf(guide).getNextStartedActivity();
            return !OpenServiceActivity.class.getName().equals(opened[0].getComponent().getClassName())
                    || opened[0].getStringExtra("URL") != null;
        });
        return opened[0];
    }
}
