package unnamed;

import android.widget.ListView;

import edu.ExamActivity;
import edu.MainActivity;

import java.util.List;

/**
 * The home chapter tree: answered/total per chapter; a chapter row starts its practice where the
 * answered questions end.
 */
public class ChapterAdapter extends StatAdapter {

    public ChapterAdapter(ListView listView, MainActivity activity, List<ChapterItem> items, ExpandStateList<ExpandState> sections) {
        super(listView, activity, items, sections);
    }

    @Override
    public String getCountText(ChapterItem item) {
        // 12 answered out of 40 shows "12/40".
        return item.count + "/" + item.total;
    }

    @Override
    public void onRowClick(ChapterItem item, int index) {
        // The answered count and the total go with the chapter, so practice can start after the
        // answered questions.
        ExamActivity.start(context, item.title, item.id, item.level, -2, item.count, item.total);
    }
}
