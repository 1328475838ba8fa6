/*
 * Handles taps on the paper list of a PaperListActivity: in mode 1 it opens PaperActivity for the
 * tapped item, and in any other mode it opens the pay screen for the activity's product.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import edu.PaperActivity;
import edu.PaperListActivity;
import edu.PayActivity;

public class PaperItemClickListener implements AdapterView.OnItemClickListener {

    public final PaperListActivity activity;

    public final int mode;

    public PaperItemClickListener(PaperListActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only mode 1 opens a paper; every other value, including 0, goes to payment.
        final boolean m = mode == 1;
        if (m) {
            PaperItem item = (PaperItem) parent.getItemAtPosition(position);
            final Context context = activity;
            final int paperId = item.id;

            Intent intent = new Intent(context, PaperActivity.class);
            // "p" carries the tapped paper's id and "h" is always 0.
            intent.putExtra("p", paperId);
            intent.putExtra("h", 0);
            context.startActivity(intent);
        } else {
            PaperListActivity a = activity;
            // The tapped position is ignored in this branch; payment is for the list's productId.
            PayActivity.start2(a, a.productId);
        }
    }

}
