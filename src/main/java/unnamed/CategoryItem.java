/*
 * A plain record of an id and name, its group's id and name, and an extra int.
 */
package unnamed;

public class CategoryItem {
    public int id;
    public String name;
    public int groupId;
    public String groupName;
    public int extra;
}
