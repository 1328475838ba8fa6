package unnamed;

import android.content.Context;
import android.widget.TextView;

/**
 * Question, option and analysis texts. A leading format tag '0' marks plain text that follows;
 * text without a tag is shown as it is.
 */
public class RichText {
    public static void setText(TextView view, String text, String prefix) {
        // Only the leading tag is removed; later zeros stay. A text of just "0" becomes empty.
        if (text != null && text.startsWith("0")) {
            text = text.substring(1);
        }
        if (prefix != null) {
            // A null text with a prefix shows just the prefix, not "null".
            text = text == null ? prefix : prefix + text;
        }
        view.setText(text);
    }

    public static TextView createTextView(Context context, String text) {
        TextView view = new TextView(context);
        setText(view, text, null);
        return view;
    }
}
