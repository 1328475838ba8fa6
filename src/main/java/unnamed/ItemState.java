package unnamed;

/**
 * Plain data holder; counters start at 0 and name at null.
 */
public class ItemState {
	public String name;
	public int total;
	public int errorCount;
	public int score;
	public int order;
	public int length;
	public int index;
}
