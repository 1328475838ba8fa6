/*
 * Handles a tap on an entry in the activity's popup list. It closes the popup, then shows a
 * confirmation dialog whose message names the tapped entry and asks whether to delete its answer
 * records under the current subject, warning that this cannot be undone. Confirming is handed to
 * ResetConfirmListener with the tapped position.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import edu.ConfirmDialog;
import edu.MainActivity;
import edu.ResetConfirmListener;

public class OptionClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;

    public OptionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        this.activity.popupWindow.dismiss();
        // The adapter's items must be Strings, or this cast throws.
        String itemName = (String) adapterView.getItemAtPosition(position);
        MainActivity mainActivity = this.activity;
        StringBuilder sb = new StringBuilder();
        sb.append("确认要删除当前科目下〖");
        sb.append(itemName);
        sb.append("〗答题记录吗? 本操作不可恢复，请谨慎操作");
        ConfirmDialog.createDialog(mainActivity, sb.toString(), null, new ResetConfirmListener(mainActivity, position)).show();
    }
}
