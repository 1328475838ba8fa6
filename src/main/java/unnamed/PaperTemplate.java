package unnamed;

import java.util.List;

/**
 * Smart-paper template: s total score, c question count, l sections.
 */
public class PaperTemplate {
    public int s;
    public int c;
    /**
     * c counts questions, not sections; l has one entry per section.
     */
    public List<TemplateSection> l;
}
