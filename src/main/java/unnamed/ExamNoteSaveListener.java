/*
 * Saves the note typed for an exam question when the save button is clicked. The text is posted
 * through NoteActivity.postNote with the question's i and stored through AppDatabase.setNote. The
 * note label on the currently selected pager page is then refreshed, and the popup is closed.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import edu.ExamActivity;
import edu.NoteActivity;

public class ExamNoteSaveListener implements View.OnClickListener {
    public final ExamActivity activity;
    public final EditText input;
    public final Question question;

    @Override
    public void onClick(View view) {
        String note = InputTextUtil.getText(this.input);
        NoteActivity.postNote(this.activity, this.question.i, note);
        AppDatabase.setNote(this.question, note);
        // getSelectedView can return null, and then only the label refresh is skipped; the note is
        // still saved.
        View page = this.activity.viewPager.getSelectedView();
        if (page != null) {
            TextView textView = page.findViewById(R.id.bG);
            textView.setText(note);
            // An empty note hides the label.
            textView.setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);
        }
        // The activity's popupWindow must be set when this runs, because it is dismissed and then
        // cleared to null.
        this.activity.popupWindow.dismiss();
        this.activity.popupWindow = null;
    }

    public ExamNoteSaveListener(ExamActivity activity, EditText editText, Question question) {
        this.activity = activity;
        this.input = editText;
        this.question = question;
    }
}
