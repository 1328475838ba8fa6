/*
 * Selects the tapped section in MainActivity, passing true, and then dismisses the section popup.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import edu.MainActivity;

public class SectionPickClickListener
	implements AdapterView.OnItemClickListener {
	public final MainActivity activity;
	public SectionPickClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectSection(position, true);
		activity.popupWindow.dismiss();
	}
}
