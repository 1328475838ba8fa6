/*
 * Builds the exponent and logarithm tables of a binary finite field from its primitive polynomial
 * and size. It multiplies nonzero elements by adding their logarithms and looking the sum up in
 * the exponent table.
 */
package unnamed;

public final class GaloisField {

  public final int[] expTable;
  public final int[] logTable;
  public final GaloisPolynomial zero;
  public final int size;
  public final int primitivePolynomial;
  public final int generatorBase;

  public static final GaloisField QR_CODE_FIELD;

  static {
    new GaloisField(0x1069, 4096, 1);
    new GaloisField(0x409, 1024, 1);
    new GaloisField(0x43, 64, 1);
    new GaloisField(0x13, 16, 1);
    QR_CODE_FIELD = new GaloisField(0x11d, 256, 0);
    new GaloisField(0x12d, 256, 1);
  }

	public GaloisField(int primitivePolynomial, int size, int generatorBase) {
	  this.primitivePolynomial = primitivePolynomial;
	  this.size = size;
	  this.generatorBase = generatorBase;

	  expTable = new int[size];
	  logTable = new int[size];
	  int x = 1;
	  for (int i = 0; i < size; i++) {
		expTable[i] = x;
		x *= 2; // we're assuming the generator alpha is 2
		// Doubling past size - 1 reduces the value by XOR with the polynomial. In GF(256) with
		// 0x11d, 128 doubles to 256, which becomes 29, so expTable[8] is 29.
		if (x >= size) {
		  x ^= primitivePolynomial;
		  x &= size - 1;
		}
	  }
	  for (int i = 0; i < size - 1; i++) {
		logTable[expTable[i]] = i;
	  }
	  // logTable[0] == 0 but this should never be used
	  zero = new GaloisPolynomial(this, new int[]{0});
	  new GaloisPolynomial(this, new int[]{1});
	}

  public int multiply(int a, int b) {
    if (a == 0 || b == 0) {
      return 0;
    }
    // Log sums can reach 2 * (size - 2), so the modulo folds them back into range. For example,
    // multiply(2, 128) adds logs 1 and 7 and returns expTable[8].
    int logSum = logTable[a] + logTable[b];
    return expTable[(logSum) % (size - 1)];
  }

  @Override
  public String toString() {
	return "GF(0x" + Integer.toHexString(primitivePolynomial) + ',' + size + ')';
  }
}
