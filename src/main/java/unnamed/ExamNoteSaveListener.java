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
    public final Question note;

    @Override
    public void onClick(View view) {
        // The text is read once and used for the upload, the local save and the visible label.
        String input = InputTextUtil.getText(this.input);
        NoteActivity.postNote(this.activity, this.note.i, input);
        AppDatabase.setNote(this.note, input);
        View view2 = this.activity.viewPager.getSelectedView();
        // With no selected page, the note is still posted and saved; only the label is skipped.
        if (view2 != null) {
            TextView textView = (TextView) view2.findViewById(R.id.bG);
            textView.setText(input);
            // 8 is View.GONE, so an empty note hides the label.
            textView.setVisibility(TextUtils.isEmpty(input) ? 8 : View.VISIBLE);
        }
        this.activity.popupWindow.dismiss();
        // Cleared after dismissal, so the activity must set a new popup before this runs again.
        this.activity.popupWindow = null;
    }

    public ExamNoteSaveListener(ExamActivity activity, EditText editText, Question question) {
        this.activity = activity;
        this.input = editText;
        this.note = question;
    }
}
