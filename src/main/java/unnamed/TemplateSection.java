package unnamed;

import java.util.List;

/**
 * A section of a paper template: t question type, n name, d description, c count, s score each,
 * l optional rules.
 */
public class TemplateSection {
    public int t;
    public String n;
    public String d;
    public int c;
    public float s;
    /**
     * Each rule in l carries its own count and score.
     */
    public List<SectionRule> l;
}
