package unnamed;

/**
 * c questions worth s each; for material sections, y and n filter the materials.
 */
public class SectionRule {
    public int c;
    /**
     * A float, so fractional points per question are kept.
     */
    public float s;
    public int y;
    public int n;
}
