package unnamed;

import android.widget.ListView;

import edu.ExamActivity;
import edu.WrongActivity;

import java.util.List;

/**
 * Wrong questions grouped by the WrongActivity tab: mode 0 chapter, 1 question type, 2 date
 * (yyyymmdd), 3 paper record. A row opens its wrong questions in the ExamActivity mode of the same
 * number; only chapters have a level.
 */
public class WrongListAdapter extends StatAdapter {
    public int mode;

    public WrongListAdapter(ListView listView, WrongActivity activity, List<ChapterItem> items, ExpandStateList<ExpandState> sections) {
        super(listView, activity, items, sections);
    }

    @Override
    public void onRowClick(ChapterItem item, int index) {
        // A level is passed only for chapters; other modes send -1. mode must be set before any
        // row is tapped.
        ExamActivity.start(context, item.title, item.id, mode == 0 ? item.level : -1, mode, 0, item.count);
    }
}
