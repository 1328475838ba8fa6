/*
 * Robolectric tests of reporting a question error. The link in the analysis text opens
 * CorrectionActivity, and submitting sends one report to the stub server. With a token the server
 * refuses, the app shows the server's message and nothing is stored.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import java.util.Map;

import org.junit.Test;

import unnamed.Prefs;

public class CorrectionTest extends Harness {

    @Test
    public void correctionLinkSendsTheReportWithTheQuestion() {
        MainActivity main = signIn(account());
        // Reports are counted before the action, so only the new one is checked.
        int before = server.corrections.size();
        main.headerView.findViewById(R.id.b).performClick();
        ExamActivity exam = open(main, ExamActivity.class);
        // Questions load after the exam opens, so the first one is awaited before an option is
        // tapped.
        waitFor(() -> exam.questions[0] != null);
        // option row B (rows have the ids 1000 + index)
        exam.viewPager.getSelectedView().findViewById(1001).performClick();
        // After an option is picked, the analysis text carries a clickable span reading 纠错;
        // clicking it must open the form.
        TextView analysis = exam.viewPager.getSelectedView().findViewById(R.id.ba);
        Spanned text = (Spanned) analysis.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("纠错", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(analysis);

        CorrectionActivity correction = open(exam, CorrectionActivity.class);
        click(correction, R.id.l);
        ((EditText) correction.findViewById(R.id.P)).setText("答案应为B");
        click(correction, R.id.b5);
        assertTrue(correction.isFinishing());
        waitFor(() -> server.corrections.size() == before + 1);
        Map<String, String> sent = server.corrections.get(before);
        // The report carries the first question's id 1001, the typed message in m and the picked
        // option B in ua, along with the expected t, s and c values.
        assertEquals("1001", sent.get("q"));
        assertEquals("2", sent.get("t"));
        assertEquals("答案应为B", sent.get("m"));
        assertEquals("B", sent.get("ua"));
        assertEquals("1", sent.get("s"));
        assertEquals("53", sent.get("c"));
        waitFor(() -> "纠错已提交，感谢反馈".equals(toast()));
    }

    @Test
    public void rejectedCorrectionShowsTheServerMessage() {
        MainActivity main = signIn(account());
        int before = server.corrections.size();
        // The server does not accept this token, so the submission is refused.
        Prefs.prefs().edit().putString("at", "stale").commit();
        CorrectionActivity.launch(main, 1002, null);
        CorrectionActivity correction = open(main, CorrectionActivity.class);
        click(correction, R.id.b5);
        waitFor(() -> "登录已失效，请重新登录".equals(toast()));
        assertEquals(before, server.corrections.size());
    }
}
