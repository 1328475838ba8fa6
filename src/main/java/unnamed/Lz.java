package unnamed;

/**
 * Tables and copies for decoding Snappy-format (LZ77) blocks.
 */
public final class Lz {
    /**
     * For each tag byte: bits 0-7 the base length, bits 8-10 the high offset bits (already times
     * 256), bits 11-13 how many bytes follow the tag.
     */
    public static final short[] opTable = new short[256];

    /** Masks a little-endian word down to 0..4 bytes. */
    public static final int[] wordMask = {0, 0xff, 0xffff, 0xffffff, 0xffffffff};

    static {
        for (int tag = 0; tag < 256; tag++) {
            int op;
            switch (tag & 3) {
                case 0: // literal: length-1 in the tag, or in 1..4 following bytes (tag>>2 = 60..63)
                    // Example: tag 0x10 (>>2 is 4) is a 5-byte literal. Tag 0xF0 (>>2 is 60) gives
                    // op 0x0801: one length byte follows.
                    op = (tag >> 2) < 60 ? (tag >> 2) + 1 : (((tag >> 2) - 59) << 11) | 1;
                    break;
                case 1: // copy, length 4..11, 11-bit offset: 3 bits in the tag, 8 in the next byte
                    // Example: tag 0x2D has length 4+3=7, high offset 1<<8=256 and one trailing
                    // byte, so op is 0x0907.
                    op = (1 << 11) | ((tag >> 5) << 8) | (4 + ((tag >> 2) & 7));
                    break;
                case 2: // copy, length 1..64, 2-byte offset
                    op = (2 << 11) | ((tag >> 2) + 1);
                    break;
                default: // copy, length 1..64, 4-byte offset
                    op = (4 << 11) | ((tag >> 2) + 1);
                    break;
            }
            // The largest op, 4<<11|64 = 8256, fits in a signed short.
            opTable[tag] = (short) op;
        }
    }

    /** Copies forward one byte at a time, so a source overlapping the target repeats its pattern. */
    public static void copyOverlap(byte[] buf, int from, int to, int length) {
        // Example: "ab" at 0 copied from 0 to 2 with length 6 gives "abababab". to+length must
        // stay within buf.
        for (int i = 0; i < length; i++) {
            buf[to + i] = buf[from + i];
        }
    }
}
