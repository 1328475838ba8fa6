package unnamed;

import android.widget.ListView;

import edu.CategoryActivity;

import java.util.List;

/**
 * Question banks under their group rows; the bank in use is marked, and a tapped bank goes to
 * the activity's onCategoryClick.
 */
public class CategoryAdapter extends StatAdapter {
    /**
     * Typed as the listener interface; the constructor fills it with the CategoryActivity.
     */
    public OnCategoryClickListener activity;

    public CategoryAdapter(ListView listView, CategoryActivity activity, List<ChapterItem> items, ExpandStateList<ExpandState> sections) {
        super(listView, activity, items, sections);
        this.activity = activity;
    }

    @Override
    public String getCountText(ChapterItem item) {
        // Only selected == 1 gets a label. Other banks show an empty count.
        return item.selected == 1 ? "当前" : "";
    }

    @Override
    public void onRowClick(ChapterItem item, int index) {
        activity.onCategoryClick(item, index);
    }
}
