package unnamed;

/**
 * One row of the chapter, category and grouped lists. level 1 is a top row; hasChildren is set
 * when the next row sits deeper.
 */
public class ChapterItem {
    public String title;
    public int id;
    public int level;
    public int count;
    public int total;
    public boolean hasChildren;
    /**
     * 1 marks the bank in use, which CategoryAdapter labels.
     */
    public int selected;
    public int course;
}
