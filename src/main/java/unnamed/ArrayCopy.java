/*
 * Copies a fixed block of eight bytes from one array into another.
 */
package unnamed;

public final class ArrayCopy {
    /** Copies 8 bytes. */
    public static void copy(byte[] src, int srcPos, byte[] dst, int dstPos) {
        System.arraycopy(src, srcPos, dst, dstPos, 8);
    }
}
