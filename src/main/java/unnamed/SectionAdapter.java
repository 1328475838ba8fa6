package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * An adapter whose cells fall into titled sections, in order: section 0 holds the first
 * getSectionSize(0) cells, and so on. GridViewEx draws each title above its cells.
 */
public interface SectionAdapter {
    int getSectionCount();

    /**
     * The section sizes must add up to the cell count, or the titles will not line up with their
     * cells.
     */
    int getSectionSize(int section);

    View getSectionView(int section, View convertView, ViewGroup parent);
}
