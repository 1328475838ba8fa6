package unnamed;

/**
 * A subject: a row of table n with l=0 (s id, n name, t question total).
 */
public class Section {
    public int id;
    public String name;
    /**
     * The subject's question count, taken from column t.
     */
    public int total;

    public Section(int id, String name, int total) {
        this.id = id;
        this.name = name;
        this.total = total;
    }
}
