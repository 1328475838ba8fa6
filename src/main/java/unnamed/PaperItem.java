package unnamed;

/**
 * A row of the paper list.
 */
public class PaperItem {
    /**
     * Filled from columns i and n of table p by PaperListCallback.
     */
    public int id;
    public String title;
}
