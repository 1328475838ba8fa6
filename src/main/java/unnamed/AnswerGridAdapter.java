/*
 * Supplies a sectioned grid of answer-status buttons: one flat list of status integers holds every
 * item, while the parallel titles and counts lists split that flat list into consecutive sections.
 * The three constructors fill these lists from different sources: a status map keyed by each
 * question's i, an exam paper walked in order, or a ready-made status list under a single title.
 * getView colours one button from its status, and getSectionView shows the title at the same
 * index. Section i covers counts.get(i) consecutive statuses.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import edu.OptionButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnswerGridAdapter extends BaseAdapter implements SectionAdapter {
    public List<Integer> counts;
    public LayoutInflater inflater;
    public List<Integer> statuses;
    public List<String> titles;

    public static class HeaderViewHolder {
        public TextView label;
    }

    public static class ItemViewHolder {
        public OptionButton button;
    }

    /**
     * Titles and counts are used as given. One status is looked up per question, in question
     * order, using the question's i. A question missing from the map gets SparseIntArray's default
     * of 0, which renders as normal.
     */
    public AnswerGridAdapter(Context context, SparseIntArray statusById, List<Question> questions, List<String> titles, List<Integer> counts) {
        this.inflater = LayoutInflater.from(context);
        this.statuses = new ArrayList<>();
        this.titles = titles;
        this.counts = counts;
        Iterator<Question> it = questions.iterator();
        while (it.hasNext()) {
            this.statuses.add(Integer.valueOf(statusById.get(it.next().i)));
        }
    }

    @Override
    public int getCount() {
        List<Integer> list = this.statuses;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        List<Integer> list = this.statuses;
        if (list == null) {
            return null;
        }
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemViewHolder itemViewHolder;
        // A holder is inflated and set up only when no recycled view is passed in. setType(-1) is
        // applied once at creation, and recycled views keep it.
        if (view == null) {
            view = this.inflater.inflate(R.layout.E, null);
            itemViewHolder = new ItemViewHolder();
            OptionButton optionButton = view.findViewById(R.id.v);
            itemViewHolder.button = optionButton;
            optionButton.setType(-1);
            view.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) view.getTag();
        }
        itemViewHolder.button.setIndex(i);
        // Status 0 shows normal and 1 shows right. Any other value, including a negative one,
        // shows wrong.
        int status = this.statuses.get(i).intValue();
        if (status == 0) {
            itemViewHolder.button.setNormal();
        } else if (status == 1) {
            itemViewHolder.button.setRight();
        } else {
            itemViewHolder.button.setWrong();
        }
        OptionButton button = itemViewHolder.button;
        button.requestLayout();
        button.invalidate();
        return view;
    }

    /**
     * Walks the paper's l list once. Example: header, q1, q2, header, q3 gives titles [h1, h2],
     * counts [2, 1] and three statuses. A count is pushed only when a header follows an earlier
     * title, plus once after the loop. Items before the first header therefore join the first
     * section's count. With no header at all, counts gets one entry while titles stays empty.
     */
    public AnswerGridAdapter(Context context, ExamPaper examPaper, SparseArray<AnswerItem> answers) {
        this.inflater = LayoutInflater.from(context);
        this.statuses = new ArrayList<>();
        this.titles = new ArrayList<>();
        this.counts = new ArrayList<>();
        List<Question> questions = examPaper.l;
        int count = 0;
        // Items of type 0 are section headers; the rest are counted into the current section
        for (Question question : questions) {
            if (question.t == 0) {
                if (this.titles.size() > 0) {
                    this.counts.add(Integer.valueOf(count));
                    count = 0;
                }
                this.titles.add(question.q);
            } else {
                AnswerItem answerItem = answers.get(question.i);
                // A question with no entry in answers gets status 0. Otherwise the entry's b is
                // used as the status.
                this.statuses.add(Integer.valueOf(answerItem == null ? 0 : answerItem.b));
                count++;
            }
        }
        this.counts.add(Integer.valueOf(count));
    }

    /**
     * The given list is stored directly, not copied. The single count is taken from its size at
     * construction, so it does not follow later changes to the list.
     */
    public AnswerGridAdapter(Context context, List<Integer> statuses, String title) {
        this.inflater = LayoutInflater.from(context);
        this.statuses = statuses;
        this.titles = new ArrayList<>();
        this.counts = new ArrayList<>();
        this.titles.add(title);
        this.counts.add(Integer.valueOf(statuses.size()));
    }

    @Override
    public View getSectionView(int i, View view, ViewGroup viewGroup) {
        HeaderViewHolder headerViewHolder;
        if (view == null) {
            HeaderViewHolder newHolder = new HeaderViewHolder();
            // Unlike getView, the header is inflated against the parent with attachToRoot false,
            // so the parent's layout params apply.
            view = this.inflater.inflate(R.layout.D, viewGroup, false);
            newHolder.label = view.findViewById(R.id.V);
            view.setTag(newHolder);
            headerViewHolder = newHolder;
        } else {
            headerViewHolder = (HeaderViewHolder) view.getTag();
        }
        headerViewHolder.label.setText(this.titles.get(i));
        return view;
    }

    @Override
    public int getSectionSize(int i) {
        // An index beyond the recorded counts reports an empty section instead of throwing.
        if (i >= this.counts.size()) {
            return 0;
        }
        return this.counts.get(i).intValue();
    }

    @Override
    public int getSectionCount() {
        // The section count follows titles, not counts. For a paper with no header this is 0 even
        // though counts holds one entry.
        return this.titles.size();
    }
}
