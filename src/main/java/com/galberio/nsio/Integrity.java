package com.galberio.nsio;

/**
 * Integrity field of a frame: 4 nibble characters ('0' + n, most significant first) just before
 * the ETX, computed over every byte from after the STX to the end of the payload. n is the frame
 * length including the ETX.
 */
public class Integrity {

    /** Fills the integrity field of b with the 16-bit sum. */
    public static void checkSum(byte[] b) {
        // Written in place, so b must already have the length of the whole frame, ETX included.
        put(b, b.length, sum(b, b.length));
    }

    /** Fills the integrity field of b with the CRC-16/CCITT (poly 0x1021, init 0xFFFF). */
    public static void crc_ccitt(byte[] b) {
        put(b, b.length, crc(b, b.length));
    }

    public static boolean checkcheckSum(byte[] b, int len) {
        // A frame under 12 bytes is rejected before any index is read.
        return len >= 12 && get(b, len) == sum(b, len);
    }

    public static boolean checkcrc_ccitt(byte[] b, int len) {
        return len >= 12 && get(b, len) == crc(b, len);
    }

    private static int sum(byte[] b, int n) {
        int s = 0;
        // Bytes 1 to n-6 skip the STX and stop before the 4 integrity characters and the ETX. For
        // example, n = 12 sums bytes 1-6, with the field at 7-10 and the ETX at 11.
        for (int i = 1; i <= n - 6; i++) {
            s += b[i] & 0xFF;
        }
        return s & 0xFFFF;
    }

    private static int crc(byte[] b, int n) {
        int c = 0xFFFF;
        for (int i = 1; i <= n - 6; i++) {
            c ^= (b[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                c = (c & 0x8000) != 0 ? (c << 1) ^ 0x1021 : c << 1;
            }
        }
        return c & 0xFFFF;
    }

    private static void put(byte[] b, int n, int v) {
        for (int k = 0; k < 4; k++) {
            // Nibble k, lowest first, goes to b[n-2-k], so the most significant lands at n-5. For
            // example, 0x1A2B is written as '1', ':', '2', ';'.
            b[n - 2 - k] = (byte) ('0' + ((v >> (4 * k)) & 15));
        }
    }

    private static int get(byte[] b, int n) {
        int v = 0;
        // Reads n-5 to n-2, the reverse of the order put writes.
        for (int k = n - 5; k <= n - 2; k++) {
            v = v * 16 + ((b[k] - '0') & 0xFF);
        }
        return v;
    }
}
