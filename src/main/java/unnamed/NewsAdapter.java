/*
 * List adapter over a list of NewsItem. Each row comes from layout V and shows the item's title
 * and subtitle. getView inflates a row only when no recycled view is given, and it keeps the row's
 * text views in a ViewHolder stored as the view's tag so that reused rows skip the lookups.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

	public static class ViewHolder {
		public TextView title;
		public TextView subtitle;
	}

	public Context context;

	public List<NewsItem> items;

	public NewsAdapter(Context context, List<NewsItem> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// items must be non-null; an empty list yields zero rows.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		View view;

		if (convertView == null) {
			LayoutInflater inflater =
				LayoutInflater.from(context);
			// With a null parent, the layout params of the inflated root are not applied from the
			// list.
			view = inflater.inflate(R.layout.V, null);
			holder =new ViewHolder();

			holder.title = view.findViewById(R.id.bC);
			holder.subtitle = view.findViewById(R.id.bm);
			ImageView image = view.findViewById(R.id.a2);

			// The tag is what lets a recycled row skip findViewById below.
			view.setTag(holder);
		} else {
			view = convertView;
			// Every convertView handed back must have been built here, or its tag is not a
			// ViewHolder.
			holder = (ViewHolder) view.getTag();
		}

		NewsItem item = items.get(position);
		holder.title.setText(item.title);
		holder.subtitle.setText(item.subtitle);

		return view;
	}
}
