package unnamed;

import java.util.List;

/**
 * The question bank as the server sends it: v version, n chapter rows, q question rows, m
 * material rows.
 */
public class BackupData {
    public int v;
    /**
     * The lists have no initializer, so they are null unless filled.
     */
    public List<ChapterRecord> n;
    public List<QuestionRecord> q;
    public List<MaterialRecord> m;
}
