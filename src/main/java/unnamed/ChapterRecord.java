package unnamed;

/**
 * Plain data holder; counters start at 0 and name at null.
 * A row of table n: i id, s subject, e chapter code, l level, n name, o order, t question total.
 */
public class ChapterRecord {
	public String n;
	public int t;
	/**
	 * The nested chapter code that AppUtils.getLevel and chapterCondition split into levels.
	 */
	public int e;
	public int s;
	public int o;
	public int l;
	public int i;
}
