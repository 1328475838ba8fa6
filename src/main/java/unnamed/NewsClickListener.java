/*
 * Responds to a tap in the news list by taking the item at the tapped position from the adapter's
 * items and opening its url in WwwActivity.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import edu.MainActivity;
import edu.WwwActivity;

/**
 * Opens a tapped news item's page.
 */
public class NewsClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;
    public final NewsAdapter adapter;

    public NewsClickListener(MainActivity activity, NewsAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewsItem item = adapter.items.get(position);
        // An item whose url is null or empty is skipped, so tapping it does nothing.
        if (!TextUtils.isEmpty(item.url)) {
            WwwActivity.start(activity, item.url);
        }
    }
}
