/*
 * Keeps two records of the choice in step, the selected flag on each PayMode in activity.items and
 * the adapter's selected index, then redraws the list so the check moves.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import edu.PayActivity;

/**
 * Selects the tapped pay channel and only that one.
 */
public class PayModeClickListener implements AdapterView.OnItemClickListener {
    public final PayActivity activity;
    public final PayModeAdapter adapter;

    public PayModeClickListener(PayActivity activity, PayModeAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every other mode is cleared, so only the tapped one stays true.
        for (int i = 0; i < activity.items.size(); i++) {
            activity.items.get(i).selected = i == position;
        }
        adapter.selected = position;
        adapter.notifyDataSetChanged();
    }
}
