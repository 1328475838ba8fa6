/*
 * Adapts a PayMode list to ChoiceAdapter, which works on name strings. The constructor copies each
 * mode's name into items in order and records the selected mode's index. getView then puts that
 * mode's icon at the start of the row label.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import edu.PayActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pay channels as choice rows: icon and name, the selected channel checked.
 */
public class PayModeAdapter extends ChoiceAdapter {
    public final List<PayMode> modes;

    public PayModeAdapter(PayActivity activity, List<PayMode> modes) {
        super(activity, new ArrayList<String>(), -1);
        this.modes = modes;
        for (int i = 0; i < modes.size(); i++) {
            items.add(modes.get(i).name);
            if (modes.get(i).selected) {
                // If several modes are marked selected, the last one's index is kept.
                selected = i;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((ViewHolder) view.getTag()).label.setCompoundDrawablesWithIntrinsicBounds(modes.get(position).icon, 0, 0, 0);
        return view;
    }
}
