/*
 * Lays out an answer sheet as titled sections of numbered buttons. Questions with t == 0 become
 * section titles, all others become AnswerItems, and groupSizes gives how many buttons follow each
 * title. In mode 0 a button only shows whether an answer was entered; otherwise it shows the
 * question's stat.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import edu.OptionButton;

import java.util.ArrayList;
import java.util.List;

public class QuestionGridAdapter extends BaseAdapter implements SectionAdapter {
	public LayoutInflater inflater;
	public int mode;
	public List<AnswerItem> items;
	public List<String> titles;
	public List<Integer> groupSizes;

	public static class OptionHolder {
		public OptionButton optionButton;
	}

	public static class TitleHolder {
		public TextView titleView;
	}

	public static class AnswerItem {
		public int index;
		public int result;
		public String text;
	}

	public QuestionGridAdapter(Context context, List<Question> questions, int mode) {
		inflater = LayoutInflater.from(context);
		items = new ArrayList<>();
		titles = new ArrayList<>();
		groupSizes = new ArrayList<>();
		this.mode = mode;
		for (int i=0; i<questions.size(); i++) {
			Question question = questions.get(i);
			// For t values 0,1,1,0,1 this yields two titles, three items and groupSizes of 2 and
			// 1. The items get index 1, 2 and 4, because index counts positions in the full
			// question list, titles included.
			if (question.t == 0) {
				titles.add(question.q);
			} else {
				AnswerItem item = new AnswerItem();
				item.index = i;
				item.text = question.ua;
				if (mode != 0) {
					item.result = question.getStat();
				}
				items.add(item);
				continue;
			}
			// Counts the non-title questions up to the next title. Questions before the first
			// title still become items but fall in no section.
			int count = 0;
			for (int j=i+1; j<questions.size(); j++) {
				if (questions.get(j).t == 0) break;
				count += 1;
			}
			groupSizes.add(count);
		}
	}

	@Override
	public int getSectionCount() {
		return titles.size();
	}

	@Override
	public View getSectionView(int position, View convertView, ViewGroup parent) {
		final TitleHolder holder;
		final View view;
		if (convertView == null) {
			holder = new TitleHolder();
			view = inflater.inflate(R.layout.D, parent, false);
			holder.titleView = view.findViewById(R.id.V);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (TitleHolder) convertView.getTag();
		}
		holder.titleView.setText(titles.get(position));
		return view;
	}

	@Override
	public int getSectionSize(int position) {
		// Positions past the last title report an empty section.
		if (position >= groupSizes.size()) {
			return 0;
		} else {
			return groupSizes.get(position);
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OptionHolder holder;
		if (convertView == null) {
			// setType(-1) runs only when a button is created. Index and state are set on every
			// bind because a recycled view keeps its old state.
			convertView = inflater.inflate(R.layout.E, null);
			holder = new OptionHolder();
			holder.optionButton = convertView.findViewById(R.id.v);
			holder.optionButton.setType(-1);
			convertView.setTag(holder);
		} else {
			holder = (OptionHolder) convertView.getTag();
		}
		holder.optionButton.setIndex(position);
		AnswerItem item = items.get(position);
		if (mode == 0) {
			if (!TextUtils.isEmpty(item.text)) {
				holder.optionButton.setSelected();
			} else {
				holder.optionButton.setNormal();
			}
		} else {
			// Stat 0 shows as unmarked, 1 as right, and any other value as wrong.
			switch (item.result) {
				case 0:
					holder.optionButton.setNormal();
					break;
				case 1:
					holder.optionButton.setRight();
					break;
				default:
					holder.optionButton.setWrong();
					break;
			}
		}
		holder.optionButton.requestLayout();
		holder.optionButton.invalidate();
		return convertView;
	}
}
