package unnamed;

import android.app.Activity;
import android.widget.ListView;

import edu.ExamActivity;

import java.util.List;

/**
 * Chapter tree of favourites (favorite true) or notes (false); a row opens those questions of
 * its chapter.
 */
public class NoteAdapter extends StatAdapter {
    public final boolean favorite;

    public NoteAdapter(ListView listView, Activity activity, List<ChapterItem> items, ExpandStateList<ExpandState> sections, boolean favorite) {
        super(listView, activity, items, sections);
        this.favorite = favorite;
    }

    @Override
    public void onRowClick(ChapterItem item, int index) {
        // Mode -4 opens favourites and -5 opens notes. The remaining arguments come straight from
        // the chapter row.
        ExamActivity.start(context, item.title, item.id, item.level, favorite ? -4 : -5, 0, item.count);
    }
}
