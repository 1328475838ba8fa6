package unnamed;

/**
 * A row of table t: id, subject, chapter code, paper id (0 none), material id, type.
 */
public class QuestionRecord {
    public int i;
    public int s;
    public int e;
    /**
     * Every field is 0 until it is filled, so an unset paper id reads as none.
     */
    public int p;
    public int m;
    public int t;
}
