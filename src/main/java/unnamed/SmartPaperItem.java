package unnamed;

import java.util.List;

/**
 * One entry of a generated paper (SmartPaper.l). It is serialised with Question's keys, because the
 * paper is opened as an ExamPaper: a section header is t 0 with its name in q and its
 * description in a.
 */
public class SmartPaperItem {
    public int i;
    public int t;
    public String q;
    public String m;
    public List<String> o;
    public String a;
    public String j;
    public int e;
    public float s;

    /**
     * A header keeps t at 0, the header type, by default.
     */
    public SmartPaperItem(String name, String desc) {
        this.q = name;
        this.a = desc;
    }

    /**
     * A question starts bare; updateField copies its body in later.
     */
    public SmartPaperItem(int questionId, float score) {
        this.i = questionId;
        this.s = score;
    }

    /**
     * Takes the server's body of this question; the id and the score stay.
     */
    public void updateField(Question question) {
        this.t = question.t;
        this.q = question.q;
        this.m = question.m;
        // The option list is shared with question, not copied.
        this.o = question.o;
        this.a = question.a;
        this.j = question.j;
        this.e = question.e;
    }
}
