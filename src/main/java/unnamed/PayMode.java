/*
 * One pay channel row: a type code, an icon drawable resource id, a display name and a selected
 * flag.
 */
package unnamed;

public class PayMode {
    public int type;
    public int icon;
    public String name;
    public boolean selected;

    public PayMode(int type, int icon, String name, boolean selected) {
        this.type = type;
        this.icon = icon;
        this.name = name;
        this.selected = selected;
    }
}
