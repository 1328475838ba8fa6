/*
 * Two-button dialog built from layout z. createDialog sets the title and an optional sub-message
 * and routes both buttons to onClick. onClick calls the listener's onConfirm for button x or
 * onCancel for button s, then dismisses the dialog. createDialogWithButtons builds on createDialog
 * with no sub-message and relabels or hides the buttons.
 */
package edu;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * May be null; taps then only dismiss the dialog.
     */
    public ConfirmListener listener;

    public interface ConfirmListener {
        void onCancel();
        void onConfirm();
    }

    public ConfirmDialog(Context context) {
        super(context, R.style.c);
        setContentView(R.layout.z);
        setContentView(R.layout.z);
    }

    public static ConfirmDialog createDialog(Context context, String message, String subMessage, ConfirmListener listener) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.listener = listener;
        
        TextView messageView = dialog.findViewById(R.id.c_);
        // A null subMessage hides both the message view and the view cr.
        if (subMessage != null) {
            messageView.setText(subMessage);
        } else {
            messageView.setVisibility(View.GONE);
            dialog.findViewById(R.id.cr).setVisibility(View.GONE);
        }
        
        TextView titleView = dialog.findViewById(R.id.c7);
        titleView.setText(message);
        
        Button btnConfirm = dialog.findViewById(R.id.x);
        btnConfirm.setOnClickListener(dialog);
        
        Button btnCancel = dialog.findViewById(R.id.s);
        btnCancel.setOnClickListener(dialog);
        
        return dialog;
    }

    public static ConfirmDialog createDialogWithButtons(Context context, String message, String titleMessage, String cancelBtnText, String confirmBtnText, ConfirmListener listener) {
        // Passes null as the sub-message, so the message view and cr are always hidden here.
        ConfirmDialog dialog = createDialog(context, message, null, listener);
        
        Button btnCancel = dialog.findViewById(R.id.s);
        // A null label hides the cancel button, an empty label keeps the layout's text, and any
        // other text replaces it.
        if (cancelBtnText == null) {
            btnCancel.setVisibility(View.GONE);
        } else if (cancelBtnText.length() > 0) {
            btnCancel.setText(cancelBtnText);
        }
        
        Button btnConfirm = dialog.findViewById(R.id.x);
        // An empty label keeps the layout's confirm text.
        if (confirmBtnText.length() > 0) {
            btnConfirm.setText(confirmBtnText);
        }
        
        return dialog;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.x) {
            if (this.listener != null) {
                this.listener.onConfirm();
            }
        } else if (view.getId() == R.id.s) {
            if (this.listener != null) {
                this.listener.onCancel();
            }
        }
        
        // Dismissal follows the listener call, so the listener runs while the dialog is still
        // showing; clicks from any other view id only dismiss.
        if (isShowing()) {
            dismiss();
        }
    }
}
