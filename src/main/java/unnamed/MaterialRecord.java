package unnamed;

/**
 * A row of table m (materials): id, subject, type, y and n.
 */
public class MaterialRecord {
    /**
     * Each field's name is the matching column of table m.
     */
    public int i;
    public int s;
    public int t;
    public int y;
    public int n;
}
