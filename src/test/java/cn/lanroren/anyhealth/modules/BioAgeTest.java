/*
 * Walks the bio-age assessment from the body-check hub through purchase, data review, the run and
 * its PDF report, against the stub backend. Four readings are first saved through the service so
 * that the assessment form has data to show. On the first pass the part screen finds no purchase
 * and the ask-for screen sends the user to the shop. PurchaseArea.buy then grants one use, and the
 * second pass reaches the data form. Running the assessment leads to a report screen that opens a
 * downloaded PDF. The service then reports the use as spent, and the history screen reopens the
 * same report.
 */
package cn.lanroren.anyhealth.modules;

import static cn.lanroren.anyhealth.doctor.DoctorTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;
import cn.lanroren.anyhealth.modules.bioage.BioAgeAskForActivity;
import cn.lanroren.anyhealth.modules.bioage.BioAgePartActivity;
import cn.lanroren.anyhealth.modules.bioage.BioAgeReportActivity;
import cn.lanroren.anyhealth.modules.bodycheck.BodyCheckActivity;
import cn.lanroren.anyhealth.web.YouZhanWebViewActivity;

import com.artifex.mupdfdemo.MuPDFActivity;

import java.io.File;
import java.nio.file.Files;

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
public class BioAgeTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class, before the sign-in and screens below talk to it.
        Backend.start();
    }

    @Test
    public void aBoughtBioAgeAssessmentRunsOnTheUsersReadingsAndOpensItsPdfReport() throws Exception {
        Session.signIn("13900001931");
        // Pops every activity the sign-in queued, so later start checks see only those this test
        // causes; the empty body is intended.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the main screen the login opened
        }
        BodyCheckActivity hub = Robolectric.buildActivity(BodyCheckActivity.class).setup().get();
        String guid = hub.getGUID();
        // readings the user entered before
        for (String subject : new String[] {"sType=一般检查&sSubject=血压&SYS=128&DIA=82", "sType=物理检查&sSubject=体成分&HEI=172&WEI=70",
                "sType=一般检查&sSubject=空腹血糖&GLU=5.2", "sType=生化检查&sSubject=血脂&TC=4.6&TG=1.3"}) {
            // Each call saves one subject's readings. Later checks rely on SYS=128 being sent with
            // the run and WEI=70 appearing in the form.
            assertTrue(Session.call("3328", "method=3328&guid=" + guid + "&" + subject).getBoolean("Result"));
        }

        hub.findViewById(R.id.lineComprehensiveAgePG).performClick();
        // The click may raise a confirmation dialog first; pressing positive when one is showing
        // lets the flow continue either way.
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        BioAgePartActivity part = next(hub, BioAgePartActivity.class);
        part.findViewById(R.id.btnOK).performClick();
        // The part screen checks the purchase with the backend, so the next screen starts
        // asynchronously.
        Backend.await(() -> shadowOf(part).peekNextStartedActivity() != null);
        BioAgeAskForActivity askFor = next(part, BioAgeAskForActivity.class);
        // With nothing bought yet, the button offers buying instead of continuing.
        assertEquals("购买", ((Button) askFor.findViewById(R.id.btnOK)).getText().toString());
        askFor.findViewById(R.id.btnOK).performClick();
        Intent shop = shadowOf(askFor).getNextStartedActivity();
        assertEquals(YouZhanWebViewActivity.class.getName(), shop.getComponent().getClassName());
        // The shop opens as a web page whose url leads to the payment page.
        assertTrue(shop.getStringExtra("url").contains("pay.aspx"));

        // Grants one use of PG61 for this guid, which the second pass through the part screen
        // picks up.
        PurchaseArea.buy(guid, "PG61", 1);
        part.findViewById(R.id.btnOK).performClick();
        Backend.await(() -> shadowOf(part).peekNextStartedActivity() != null);
        askFor = next(part, BioAgeAskForActivity.class);
        // With the use bought, the age option arrives checked.
        assertTrue(((CheckBox) askFor.findViewById(R.id.ckbAge)).isChecked());
        askFor.findViewById(R.id.btnOK).performClick();
        AssessmentDataActivity form = next(askFor, AssessmentDataActivity.class);
        ListView groups = (ListView) form.findViewById(R.id.lvParams);
        // Four groups, one for each subject saved earlier; child views exist only after the list
        // has laid them out.
        Backend.await(() -> groups.getAdapter() != null && groups.getChildCount() == 4);
        // the body-composition group shows the weight entered before and is edited in its own subject
        ListView composition = (ListView) groups.getChildAt(1).findViewById(R.id.lvParam);
        assertEquals("70", ((TextView) composition.getChildAt(0).findViewById(R.id.txtParamVal)).getText().toString());
        groups.getChildAt(1).findViewById(R.id.relEdit).performClick();
        Intent edit = shadowOf(form).getNextStartedActivity();
        // The edit screen is opened on the same type and subject the weight was saved under.
        assertEquals("物理检查", edit.getStringExtra("typename"));
        assertEquals("体成分", edit.getStringExtra("subjectname"));
        form.findViewById(R.id.lineAssessment).performClick();
        Backend.await(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent result = shadowOf(form).getNextStartedActivity();
        assertEquals("cn.lanroren.anyhealth.me.Assessment61", result.getAction());
        // The run sent the saved blood pressure to method 3315 for this guid, so the form passes
        // on stored readings.
        assertTrue(Backend.calls().stream().anyMatch(c -> c.startsWith("method=3315&") && c.contains("SYS=128") && c.endsWith("&guid=" + guid)));
        // The result is an implicit action; resolving it through the package manager shows it
        // lands on the report screen.
        assertEquals(BioAgeReportActivity.class.getName(),
                form.getPackageManager().resolveActivity(result, 0).activityInfo.name);

        BioAgeReportActivity report = Robolectric.buildActivity(BioAgeReportActivity.class, result).setup().get();
        Backend.await(() -> shadowOf(report).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(report).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());
        File file = new File(pdf.getData().getPath());
        // ISO-8859-1 maps each byte to one char, so the header of a binary file compares as text.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
        // the use bought is spent
        assertEquals(3002, Session.call("3336", "method=3336&guid=" + guid).getJSONObject("PG61").getInt("ErrCode"));

        // the history lists the run and opens its report again
        part.findViewById(R.id.txtContent).performClick();
        // Its history link leads from the part screen.
        AssessmentHistoryActivity history = next(part, AssessmentHistoryActivity.class);
        ListView runs = (ListView) history.findViewById(R.id.lvAssessHistory);
        Backend.await(() -> runs.getAdapter() != null && runs.getAdapter().getCount() == 1);
        // The position is offset by the header count, so it names the first data row.
        runs.performItemClick(runs.getAdapter().getView(0, null, runs), runs.getHeaderViewsCount(), 0);
        Intent again = shadowOf(history).getNextStartedActivity();
        assertEquals(result.getAction(), again.getAction());
        // Reopening from history starts the same action with the same PGID as the run.
        assertEquals(result.getStringExtra("PGID"), again.getStringExtra("PGID"));
    }
}
