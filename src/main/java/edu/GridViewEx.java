package edu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.SectionAdapter;

/**
 * Grid that shows a SectionAdapter's titles across the full width above their cells. Such an
 * adapter is laid out as one column of rows (a title, or up to numColumns cells); a tapped cell
 * reaches the item click listener with its position in the original adapter.
 */
public class GridViewEx extends GridView {
    public int columns;

    public GridViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNumColumns(int numColumns) {
        // Kept so a non-section adapter gets the chosen column count back after a section adapter
        // forced one column.
        columns = numColumns;
        super.setNumColumns(numColumns);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof SectionAdapter) {
            // Section adapters get one column of rows, and each row lays out columns cells itself;
            // columns must be at least 1, since addCells steps by it.
            super.setNumColumns(1);
            super.setAdapter(new SectionRows(adapter));
        } else {
            super.setNumColumns(columns);
            super.setAdapter(adapter);
        }
    }

    public class SectionRows extends BaseAdapter {
        public final ListAdapter cells;
        /**
         * One entry per row: {section, -1, -1} for a title, {-1, first cell, end cell} for cells.
         */
        public final List<int[]> rows = new ArrayList<>();

        public SectionRows(ListAdapter cells) {
            this.cells = cells;
            SectionAdapter sections = (SectionAdapter) cells;
            int total = cells.getCount();
            // Cells not counted in any section come first, without a title.
            int start = total;
            for (int s = 0; s < sections.getSectionCount(); s++) {
                start -= sections.getSectionSize(s);
            }
            // If the sections add up to more than the cell count, nothing comes first and the
            // later sections are cut at total.
            start = Math.max(start, 0);
            addCells(0, start);
            for (int s = 0; s < sections.getSectionCount(); s++) {
                rows.add(new int[]{s, -1, -1});
                int end = Math.min(start + sections.getSectionSize(s), total);
                addCells(start, end);
                start = end;
            }
        }

        public final void addCells(int start, int end) {
            // Cells 6 to 9 with 3 columns give rows [6,9) and [9,10).
            for (int i = start; i < end; i += columns) {
                rows.add(new int[]{-1, i, Math.min(i + columns, end)});
            }
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position)[0] >= 0 ? 0 : 1;
        }

        // Rows themselves are not clickable; their cells are.
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int[] row = rows.get(position);
            if (row[0] >= 0) {
                return ((SectionAdapter) cells).getSectionView(row[0], convertView, parent);
            }
            LinearLayout cellRow = convertView != null ? (LinearLayout) convertView : new LinearLayout(getContext());
            // A recycled row is emptied before it is filled again.
            cellRow.removeAllViews();
            // Each cell sits centred in an equal share of the row; the last row keeps empty shares.
            for (int i = 0; i < columns; i++) {
                final int index = row[1] + i;
                FrameLayout slot = new FrameLayout(getContext());
                if (index < row[2]) {
                    // Cells are built anew each time, never from a recycled cell view.
                    slot.addView(cells.getView(index, null, slot), new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                    slot.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener gets the index in the wrapped adapter, not the row
                            // position.
                            performItemClick(view, index, cells.getItemId(index));
                        }
                    });
                }
                // Width 0 with weight 1 gives each slot an equal share of the row.
                cellRow.addView(slot, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            return cellRow;
        }
    }
}
