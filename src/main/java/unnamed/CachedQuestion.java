package unnamed;

/**
 * A question's stored state from table t: answer, note and status (rs).
 */
public class CachedQuestion {
    public String answer;
    public String note;
    public int status;

    /**
     * Arguments follow the field order: answer, note, status.
     */
    public CachedQuestion(String answer, String note, int status) {
        this.answer = answer;
        this.note = note;
        this.status = status;
    }
}
