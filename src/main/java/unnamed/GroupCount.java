/*
 * A plain holder that pairs an id and a name with a count, all set by the constructor.
 */
package unnamed;

public class GroupCount {
    public int id;
    public String name;
    public int count;

    public GroupCount(int id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }
}
