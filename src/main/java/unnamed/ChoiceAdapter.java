/*
 * Supplies the rows of a single-choice list, one text label and one check mark per string. Only
 * the row whose position equals selected gets selectedColor and a visible check mark. Both
 * constructors read the two colors once, and getView reuses inflated rows through a ViewHolder
 * kept in each row's tag.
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

import java.util.Arrays;
import java.util.List;

public class ChoiceAdapter extends BaseAdapter
{
    public final Context context;
    public List<String> items;

    public int selectedColor;
    public int normalColor;
    public int selected;
    
    public static class ViewHolder {
        public TextView label;
        public ImageView checkBox;
    }
    
    public ChoiceAdapter(Context context, String[] items, int selected)
    {
        this.context = context;
        // Arrays.asList wraps the array in a fixed-size list, so this list cannot grow or shrink.
        this.items = Arrays.asList(items);
        this.selected = selected;
        this.selectedColor = context.getResources().getColor(R.color.a);
        this.normalColor = context.getResources().getColor(R.color.k);
    }
    
    public ChoiceAdapter(Context context, List<String> items, int selected)
    {
        this.context = context;
        this.items = items;
        this.selected = selected;
        this.selectedColor = context.getResources().getColor(R.color.a);
        this.normalColor = context.getResources().getColor(R.color.k);
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return items == null ? 0 : items.size();
    }
    
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated without a parent, and the tag set below lets a recycled row skip
            // the findViewById lookups.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.Y, null);
            holder = new ViewHolder();
            holder.label = convertView.findViewById(android.R.id.text1);
            holder.checkBox = convertView.findViewById(android.R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        String item = items.get(position);
        holder.label.setText(item);
        // Color and check mark are set in both branches because a recycled row may still show the
        // look of the row it held before. A selected of -1, or any value outside the positions,
        // marks no row.
        if (selected == position)
        {
            holder.label.setTextColor(selectedColor);
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.label.setTextColor(normalColor);
            holder.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    
}
