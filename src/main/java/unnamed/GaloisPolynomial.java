package unnamed;

/**
 * A polynomial over a GaloisField; GaloisField builds its zero and one.
 */
public final class GaloisPolynomial {
    public GaloisPolynomial(GaloisField field, int[] coefficients) {
    }
}
