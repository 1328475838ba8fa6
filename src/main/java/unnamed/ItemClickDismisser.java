/*
 * On a list item click, closes the WrongActivity popup and saves the clicked position under the
 * "ws" preference key.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import edu.WrongActivity;

public class ItemClickDismisser implements AdapterView.OnItemClickListener {
    public final WrongActivity owner;

    public ItemClickDismisser(WrongActivity activity) {
        this.owner = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.owner.popupWindow.dismiss();
        // The stored value is the zero-based adapter position.
        Prefs.saveInt("ws", position);
    }
}
