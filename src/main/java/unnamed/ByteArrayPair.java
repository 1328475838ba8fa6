/*
 * Holder of two final byte array references; the arrays' contents stay mutable.
 */
package unnamed;

public final class ByteArrayPair {
   public final byte[] first;
   public final byte[] second;

   public ByteArrayPair(byte[] first, byte[] second) {
      this.first = first;
      this.second = second;
   }
}
