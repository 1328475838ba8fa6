package unnamed;

/**
 * A polynomial over a GaloisField; coefficients run from the highest degree down, without
 * leading zeros (the zero polynomial is {0}).
 */
public final class GaloisPolynomial {
    public final GaloisField field;
    public final int[] coefficients;

    public GaloisPolynomial(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int firstNonZero = 0;
        while (firstNonZero < coefficients.length - 1 && coefficients[firstNonZero] == 0) {
            firstNonZero++;
        }
        this.coefficients = firstNonZero == 0 ? coefficients
                : java.util.Arrays.copyOfRange(coefficients, firstNonZero, coefficients.length);
    }
}
