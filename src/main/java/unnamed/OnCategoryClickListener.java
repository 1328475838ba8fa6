package unnamed;

/**
 * Receives a tapped question bank and its position in the item list.
 */
public interface OnCategoryClickListener {
    /**
     * position indexes the item list the tapped bank came from.
     */
    void onCategoryClick(ChapterItem chapterItem, int position);
}
