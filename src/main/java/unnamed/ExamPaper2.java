package unnamed;

import java.util.List;

public class ExamPaper2 {
    public int c;
    public String d;
    public int t;
    public float s;
    public String n;
    public List<ExamEntry> l;
}
