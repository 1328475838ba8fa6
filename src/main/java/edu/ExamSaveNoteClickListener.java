/*
 * Handles closing the exam screen's note popup. If the text is unchanged, the popup closes at
 * once; otherwise a dialog asks whether to save, and the answer either goes through the popup's
 * own save button or discards the edit.
 */
package edu;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import unnamed.InputTextUtil;

public class ExamSaveNoteClickListener implements View.OnClickListener {
    public final ExamActivity activity;
    public final EditText input;
    public final String expected;
    public final TextView saveButton;

    @Override
    public void onClick(View view) {
        String text = InputTextUtil.getText(ExamSaveNoteClickListener.this.input);
        // expected is the text the note is compared with; equal text means there is nothing to
        // save, so no dialog appears.
        if (text.equals(this.expected)) {
            this.activity.popupWindow.dismiss();
            this.activity.popupWindow = null;
            return;
        }

        Dialog dialog = ConfirmDialog.createDialogWithButtons(this.activity, "是否保存笔记?", null, "不保存", "保存", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // performClick runs whatever listener the save button has, so saving reuses the
                // button's own path.
                ExamSaveNoteClickListener.this.saveButton.performClick();
            }

            @Override
            public void onCancel() {
                activity.popupWindow.dismiss();
                activity.popupWindow = null;
            }
        });
        dialog.show();
    }

    public ExamSaveNoteClickListener(ExamActivity activity, EditText input, String expected, TextView saveButton) {
        this.activity = activity;
        this.input = input;
        this.expected = expected;
        this.saveButton = saveButton;
    }
}
