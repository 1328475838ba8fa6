/*
 * A question's user marks: favourite flag and note text.
 */
package unnamed;

public class QuestionMark {
    public boolean favorite;
    public String note;

    public QuestionMark(boolean favorite, String note) {
        this.favorite = favorite;
        this.note = note;
    }
}
