package unnamed;

import android.widget.EditText;

public class InputTextUtil {
    /**
     * The field's text without surrounding blanks; never null.
     */
    public static String getText(EditText editText) {
        // trim drops every leading and trailing character up to U+0020, newlines included.
        return editText.getText().toString().trim();
    }
}
