/*
 * Moves ExamActivity's question pager to the tapped grid cell, skipping the call when that cell is
 * already shown. It then dismisses the popup and clears the activity's reference to it.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import edu.ExamActivity;

public class GridItemClickListener
	implements AdapterView.OnItemClickListener {
	public final ExamActivity activity;
	public GridItemClickListener(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position != activity.viewPager.getSelectedItemPosition()) {
			activity.viewPager.setSelection(position);
		}
		activity.popupWindow.dismiss();
		activity.popupWindow = null;
	}
}
