/*
 * Saves the note typed for a paper question when the save button is clicked. The text is posted
 * through NoteActivity.postNote with the question's i and stored through AppDatabase.setNote. The
 * note label on the selected pager page is then refreshed, and the activity's popup is closed.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import edu.NoteActivity;
import edu.PaperActivity;

public class PaperNoteSaveListener implements View.OnClickListener {
    public final PaperActivity activity;
    public final EditText input;
    public final Question question;

    public PaperNoteSaveListener(PaperActivity paperActivity, EditText editText, Question question) {
        this.activity = paperActivity;
        this.input = editText;
        this.question = question;
    }

    @Override
    public void onClick(View view) {
        String note = InputTextUtil.getText(this.input);
        NoteActivity.postNote(this.activity, this.question.i, note);
        AppDatabase.setNote(this.question, note);
        // The clicked view is no longer needed, so the parameter is reused for the selected page,
        // which can be null.
        view = this.activity.viewPager.getSelectedView();
        if (view != null) {
            TextView textView = view.findViewById(R.id.bG);
            textView.setText(note);
            // An empty note hides the label.
            textView.setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);
        }
        // popup must be set when this runs, because it is dismissed and then cleared to null.
        this.activity.popup.dismiss();
        this.activity.popup = null;
    }
}
