/*
 * Fills MainActivity's news list from a JSON array and switches between the list and its empty
 * view.
 */
package unnamed;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import edu.MainActivity;

import java.io.IOException;
import java.util.List;

public class NewsCallback extends JsonCallback {
	public final MainActivity activity;
	public final ListView listView;
	public final TextView emptyView;
	public final NewsAdapter adapter;

	public NewsCallback(MainActivity activity, ListView listView,
						TextView emptyView, NewsAdapter adapter) {
		super(1);
		this.activity = activity;
		this.listView = listView;
		this.emptyView = emptyView;
		this.adapter = adapter;
	}

	@Override
	public void onSuccess(String body) {
		final List<NewsItem> list = JsonUtils.fromJson(body, new TypeToken<List<NewsItem>>(){}.type);
		// The list is cleared before the result is checked, so an unparsable or empty reply leaves
		// no stale items and shows the empty view.
		activity.newsList.clear();
		if (list != null && list.size() > 0) {
			activity.newsList.addAll(list);
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		// The adapter is refreshed in both branches because the backing list changed either way.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onFailure(Call call, IOException e) {
	}
}
