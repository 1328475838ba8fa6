/*
 * Handles closing the analysis screen's note popup. Text equal to the value given at construction
 * closes it straight away; any edit brings up a save prompt whose two outcomes either click the
 * save button or close the popup without saving.
 */
package edu;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import unnamed.InputTextUtil;

public class SaveNoteClickListener implements View.OnClickListener {
    public final AnalysisActivity activity;
    public final EditText input;
    public final String expected;
    public final TextView saveButton;

    @Override
    public void onClick(View view) {
        String text = InputTextUtil.getText(SaveNoteClickListener.this.input);
        // A match means the note was not edited, so the popup is dropped and the field cleared
        // with no prompt.
        if (text.equals(this.expected)) {
            this.activity.popupWindow.dismiss();
            this.activity.popupWindow = null;
            return;
        }

        Dialog dialog = ConfirmDialog.createDialogWithButtons(this.activity, "是否保存笔记?", null, "不保存", "保存", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Clicking the save button programmatically runs the same listener a manual tap
                // would.
                SaveNoteClickListener.this.saveButton.performClick();
            }

            @Override
            public void onCancel() {
                activity.popupWindow.dismiss();
                activity.popupWindow = null;
            }
        });
        dialog.show();
    }

    public SaveNoteClickListener(AnalysisActivity activity, EditText input, String expected, TextView saveButton) {
        this.activity = activity;
        this.input = input;
        this.expected = expected;
        this.saveButton = saveButton;
    }
}
