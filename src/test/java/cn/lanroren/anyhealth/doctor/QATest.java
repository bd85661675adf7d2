/*
 * Drives the health question-and-answer screens under Robolectric against the stub backend, which
 * is started once for the class. Each test signs in its own phone number, so each works with its
 * own account's questions. Screens are either built directly or followed through next, and each
 * asynchronous load is waited on with Backend.await before any assertion. What the screens sent is
 * then checked by calling backend methods 2021 and 2025 directly through Session.call.
 */
package cn.lanroren.anyhealth.doctor;

import static cn.lanroren.anyhealth.doctor.DoctorTest.next;
import static cn.lanroren.anyhealth.doctor.DoctorTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.Session;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;
import stub.backend.DoctorArea;

@RunWith(RobolectricTestRunner.class)
public class QATest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * Waits until the view is present, since the page holding it may be inflated after setup
     * returns, and only then casts it.
     */
    private static ListView list(HQASActivity qa, int id) {
        Backend.await(() -> qa.findViewById(id) != null);
        return (ListView) qa.findViewById(id);
    }

    @Test
    public void aQuestionToAnExpertOfTheAllViewIsOfHisCategoryAndItsThreadShowsTheAnswer() throws Exception {
        Session.signIn("13900001911");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_Doctor).performClick();
        Backend.await(() -> main.findViewById(R.id.lineHQA) != null);
        main.findViewById(R.id.lineHQA).performClick();
        HQASActivity qa = next(main, HQASActivity.class);
        ListView experts = list(qa, R.id.lvRFExpert);
        // Three experts are expected in the all view before any row is clicked.
        Backend.await(() -> experts.getCount() == 3);
        // the second health expert: health experts come first in the all view
        experts.getAdapter().getView(1, null, experts).findViewById(R.id.btnConsult).performClick();
        MyQuizActivity ask = next(qa, MyQuizActivity.class);
        // The ask screen arrives with the expert's category already chosen, shown as the health
        // question label.
        assertEquals(ask.getString(R.string.HQAS_Healthy_Question), ((TextView) ask.findViewById(R.id.tvDropContent)).getText().toString());
        String text = "血压150/95，晨起头晕&乏力，要紧吗？";
        ((EditText) ask.findViewById(R.id.etAskContent)).setText(text);
        ask.findViewById(R.id.btnQuiz).performClick();
        // The screen finishes once the question is posted, so isFinishing marks that the backend
        // has it.
        Backend.await(ask::isFinishing);
        // Method 2021 with iWTZT=0 lists this account's questions; this account has posted only
        // this one question, so entry 0 is it, and PDID 1 is the chosen expert's category.
        JSONObject mine = Session.call("2021", "method=2021&guid=" + ask.getGUID() + "&iVer=2&iWTZT=0")
                .getJSONArray("Value").getJSONObject(0);
        assertEquals(1, mine.getInt("PDID"));
        assertEquals(text, mine.getString("TWNR"));

        // The question is answered through the stub's doctor side. A fresh HQASActivity is then
        // built so that its my-questions list loads with the answer already present.
        DoctorArea.answer(mine.getInt("WTID"), "建议复测血压，低盐饮食。");
        HQASActivity again = Robolectric.buildActivity(HQASActivity.class).setup().get();
        ListView questions = list(again, R.id.lvRFMy);
        Backend.await(() -> questions.getCount() == 1);
        questions.performItemClick(questions.getAdapter().getView(0, null, questions), 0, 0);
        HQASQuizActivity thread = next(again, HQASQuizActivity.class);
        ListView rows = (ListView) thread.findViewById(R.id.lvRFMy);
        // Two rows are expected: the question, and the answer at index 1 with the expected name.
        Backend.await(() -> rows.getCount() == 2);
        assertTrue(shows(rows.getAdapter().getView(1, null, rows), "建议复测血压，低盐饮食。"));
        assertTrue(shows(rows.getAdapter().getView(1, null, rows), "张明"));

        EditText reply = (EditText) thread.findViewById(R.id.etContent);
        reply.setText("谢谢，需要吃药吗？");
        // Focus is put on the reply field, as a user's tap would, before sending.
        org.robolectric.Shadows.shadowOf(thread).setCurrentFocus(reply);
        thread.findViewById(R.id.btnConsult).performClick();
        Backend.await(() -> rows.getCount() == 3);
        // Method 2025 reads the thread back. WTZT 3 is the state expected after the asker replies,
        // and the reply is expected at index 1 of Value.
        JSONObject back = Session.call("2025", "method=2025&guid=" + ask.getGUID() + "&iVer=2&iWTID=" + mine.getInt("WTID") + "&iDataKey=0");
        assertEquals(3, back.getInt("WTZT"));
        assertEquals("谢谢，需要吃药吗？", back.getJSONArray("Value").getJSONObject(1).getString("HFNR"));
    }

    @Test
    public void aQuestionNeedsACategoryAndTenUnitsEachIdeographCountingTwo() throws Exception {
        Session.signIn("13900001912");
        MyQuizActivity ask = Robolectric.buildActivity(MyQuizActivity.class).setup().get();
        EditText text = (EditText) ask.findViewById(R.id.etAskContent);
        text.setText("头晕怎么办呢");
        ask.findViewById(R.id.btnQuiz).performClick();
        // 头晕怎么办呢 has six ideographs, which is twelve units and long enough, yet it is refused with
        // the describe toast because no category has been picked yet.
        assertEquals(ask.getString(R.string.HQAS_My_ask_describe), ShadowToast.getTextOfLatestToast());

        ask.findViewById(R.id.ivDropBtn).performClick();
        ListView categories = (ListView) org.robolectric.Shadows.shadowOf(ask.getApplication())
                .getLatestPopupWindow().getContentView();
        // Row 1 of the category popup is picked; the question is later posted with PDID 2, as
        // checked at the end.
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);
        // Four ideographs and one letter make 4 × 2 + 1 = 9 units, one short of ten. So the length
        // toast shows and no method 2022 call is made for this guid.
        text.setText("头晕怎么a");
        ask.findViewById(R.id.btnQuiz).performClick();
        assertEquals(ask.getString(R.string.HQAS_My_ask_describecont), ShadowToast.getTextOfLatestToast());
        assertFalse(Backend.calls().toString().contains("method=2022&guid=" + ask.getGUID()));

        // Five ideographs make exactly 10 units, the least that is accepted, so this time the
        // question is posted.
        text.setText("头晕怎么办");
        ask.findViewById(R.id.btnQuiz).performClick();
        Backend.await(ask::isFinishing);
        assertEquals(2, Session.call("2021", "method=2021&guid=" + ask.getGUID() + "&iVer=2&iWTZT=0")
                .getJSONArray("Value").getJSONObject(0).getInt("PDID"));
    }

    @Test
    public void myQuestionsAreFilteredByAnswer() throws Exception {
        Session.signIn("13900001913");
        // Reads the guid that the sign-in stored in shared preferences, so questions can be posted
        // straight through method 2022 without the UI.
        String guid = new cn.lanroren.anyhealth.util.ShareUtil(org.robolectric.RuntimeEnvironment.getApplication(), "SFAnyhealth")
                .getStringValue("guid", "");
        for (String q : new String[] {"最近总是失眠怎么办？", "饭后血糖偏高怎么调理？"}) {
            // Uri.encode keeps the question text intact inside the query string.
            Session.call("2022", "method=2022&guid=" + guid + "&iVer=2&iPDID=1&sTWNR=" + android.net.Uri.encode(q));
        }
        // Only entry 0 of the 2021 list gets an answer; the assertions below show that it is the
        // insomnia question.
        DoctorArea.answer(Session.call("2021", "method=2021&guid=" + guid + "&iVer=2&iWTZT=0")
                .getJSONArray("Value").getJSONObject(0).getInt("WTID"), "睡前少看手机。");
        HQASActivity qa = Robolectric.buildActivity(HQASActivity.class).setup().get();
        ListView questions = list(qa, R.id.lvRFMy);
        Backend.await(() -> questions.getAdapter().getCount() == 2);
        // The filter radio buttons sit in the page two levels above the list.
        android.view.View my = (android.view.View) questions.getParent().getParent();
        ((android.widget.RadioButton) my.findViewById(R.id.rdBtn2)).setChecked(true);
        Backend.await(() -> questions.getAdapter().getCount() == 1);
        assertTrue(shows(questions.getAdapter().getView(0, null, questions), "饭后血糖偏高怎么调理？"));
        ((android.widget.RadioButton) my.findViewById(R.id.rdBtn3)).setChecked(true);
        // Waits on the text as well as the count, because the count is already 1 from the previous
        // filter before the reload happens.
        Backend.await(() -> questions.getAdapter().getCount() == 1 && shows(questions.getAdapter().getView(0, null, questions), "最近总是失眠怎么办？"));
    }
}
