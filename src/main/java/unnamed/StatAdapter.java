package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import edu.TreeNode;

import java.util.List;

/**
 * Tree list of ChapterItem rows with a count. sections holds the rows on screen, in order: each
 * ExpandState points at its row in items and says whether the row's children are shown. Tapping
 * a row with children opens or closes it; tapping any other row calls onRowClick.
 */
public abstract class StatAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    public final ListView listView;
    public final Activity context;
    public final List<ChapterItem> items;
    public final ExpandStateList<ExpandState> sections;

    public static class ViewHolder {
        public TreeNode node;
        public TextView title;
        public TextView count;
    }

    /**
     * sections must already list the visible rows; taps change it in place.
     */
    public StatAdapter(ListView listView, Activity context, List<ChapterItem> items, ExpandStateList<ExpandState> sections) {
        this.listView = listView;
        this.context = context;
        this.items = items;
        this.sections = sections;
        listView.setOnItemClickListener(this);
    }

    public abstract void onRowClick(ChapterItem item, int index);

    public String getCountText(ChapterItem item) {
        // Subclasses override this to format the count differently.
        return String.valueOf(item.count);
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int position) {
        // A position indexes sections, which in turn indexes items.
        return items.get(sections.get(position).index);
    }

    @Override
    public long getItemId(int position) {
        // Ids are screen positions, so they change whenever rows open or close.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_tree, parent, false);
            holder = new ViewHolder();
            holder.node = convertView.findViewById(R.id.row_node);
            holder.title = convertView.findViewById(R.id.row_title);
            holder.count = convertView.findViewById(R.id.row_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExpandState state = sections.get(position);
        ChapterItem item = items.get(state.index);
        holder.node.setLevel(item.level);
        // Icon 0 is a leaf, 1 a closed row, 2 an open row.
        holder.node.setIcon(!item.hasChildren ? 0 : state.expanded ? 2 : 1);
        // The connecting line runs on while the next row on screen belongs to the same top row.
        holder.node.setLastSibling(position + 1 >= sections.size() || items.get(sections.get(position + 1).index).level <= 1);
        holder.node.invalidate();
        holder.title.setText(item.title);
        holder.count.setText(getCountText(item));
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List headers come before the rows.
        position -= listView.getHeaderViewsCount();
        // Taps on footers, or on headers that were not subtracted, fall outside the rows and are
        // ignored.
        if (position < 0 || position >= sections.size()) {
            return;
        }
        ExpandState state = sections.get(position);
        ChapterItem item = items.get(state.index);
        // Leaf rows report their index in items, not their screen position.
        if (!item.hasChildren) {
            onRowClick(item, state.index);
            return;
        }
        if (state.expanded) {
            // Closing hides every deeper row below it.
            while (position + 1 < sections.size() && items.get(sections.get(position + 1).index).level > item.level) {
                // Each removal at position + 1 shifts the next row into that slot.
                sections.remove(position + 1);
            }
        } else {
            // Opening shows the nearest level of rows under it, closed.
            int childLevel = Integer.MAX_VALUE;
            // Scans only the subtree, stopping at the first row that is not deeper than item.
            for (int i = state.index + 1; i < items.size() && items.get(i).level > item.level; i++) {
                // A row at or above the lowest level seen so far is shown; deeper rows stay
                // hidden. Example: below a level-1 row, levels 2, 3, 2 show both level-2 rows.
                if (items.get(i).level <= childLevel) {
                    childLevel = items.get(i).level;
                    // ++position keeps the shown children in tree order right after the opened
                    // row.
                    sections.add(++position, new ExpandState(false, i));
                }
            }
        }
        // Flipped only after the rows change, because the branch above reads the old state.
        state.expanded = !state.expanded;
        notifyDataSetChanged();
    }
}
