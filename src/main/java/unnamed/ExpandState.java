package unnamed;

/**
 * Open/closed state of one top-level row; index is that row's position in its item list.
 */
public class ExpandState {
    public boolean expanded;
    public int index;

    /**
     * Arguments: the open state, then the row's index in its item list.
     */
    public ExpandState(boolean expanded, int index) {
        this.expanded = expanded;
        this.index = index;
    }
}
