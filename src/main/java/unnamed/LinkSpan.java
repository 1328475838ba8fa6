package unnamed;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in a text that hands the tap to a click listener with the text view as the source.
 */
public class LinkSpan extends ClickableSpan {
    public final View.OnClickListener listener;

    public LinkSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // widget is the TextView holding the span, so the listener sees that view as the source.
        listener.onClick(widget);
    }
}
