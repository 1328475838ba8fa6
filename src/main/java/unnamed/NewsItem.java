/*
 * A news list entry: title, subtitle and the url a tap opens.
 */
package unnamed;

public class NewsItem {
    public String title;
    public String subtitle;
    public String url;
}
