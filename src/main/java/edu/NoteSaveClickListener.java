/*
 * Handles the close tap on PaperActivity's note popup. If the edited text equals originalText, the
 * popup closes directly. Otherwise a dialog asks whether to save: cancel closes the popup and
 * discards the edit, and confirm clicks saveButton so saving goes through that button's own
 * handler.
 */
package edu;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import unnamed.InputTextUtil;

public class NoteSaveClickListener implements View.OnClickListener {

    public final PaperActivity activity;
    public final EditText noteEdit;
    public final String originalText;
    public final TextView saveButton;

    public NoteSaveClickListener(PaperActivity activity, EditText editText, String originalText, TextView textView) {
        this.activity = activity;
        this.noteEdit = editText;
        this.originalText = originalText;
        this.saveButton = textView;
    }

    @Override
    public void onClick(View view) {
        String text = InputTextUtil.getText(this.noteEdit);
        
        // The comparison is exact, so a whitespace-only change still counts as an edit and
        // triggers the dialog.
        if (text.equals(this.originalText)) {
            this.activity.popup.dismiss();
            // The reference is cleared after dismissing so the activity sees no open popup.
            this.activity.popup = null;
        } else {
            String message = "\u662f\u5426\u4fdd\u5b58\u7b14\u8bb0?";
            String leftButton = "\u4e0d\u4fdd\u5b58";
            String rightButton = "\u4fdd\u5b58";
            
            ConfirmDialog.createDialogWithButtons(this.activity, message, null, leftButton, rightButton, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() {
                    NoteSaveClickListener.this.activity.popup.dismiss();
                    NoteSaveClickListener.this.activity.popup = null;
                }

                @Override
                public void onConfirm() {
                    // This path does not dismiss the popup itself; it only triggers the save
                    // button.
                    NoteSaveClickListener.this.saveButton.performClick();
                }
            }).show();
        }
    }
}
