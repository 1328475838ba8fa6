/*
 * A plain holder of a code, a length and a message.
 */
package unnamed;

public class SubjectItem {
    public int code;
    public int length;
    public String message;
}
