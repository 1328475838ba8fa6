package unnamed;

/**
 * One answered question of a paper attempt, kept as JSON in ph.m: a question id, b result (0 not
 * graded, 1 right, 2 wrong), c the answer given.
 */
public class AnswerItem {
    public int a;
    public int b;
    public String c;

    /**
     * Arguments follow the field order: question id, result, answer given.
     */
    public AnswerItem(int a, int b, String c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
