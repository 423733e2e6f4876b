/*
 * Hashes a byte prefix in 4-byte little-endian blocks, then folds in the tail bytes and the
 * length, and finally mixes all bits.
 */
package hash;

/**
 * A 32-bit MurmurHash3 of the first len bytes, for bucketing a device by its id.
 */
public class HashUtils {

    public static int hash(byte[] data, int len, int seed) {
        int h = seed;
        // len is clamped to the array length. A negative len hashes no bytes but still folds that
        // n into h.
        int n = Math.min(len, data.length);
        int i = 0;
        for (; i + 4 <= n; i += 4) {
            int k = (data[i] & 0xff) | (data[i + 1] & 0xff) << 8 | (data[i + 2] & 0xff) << 16 | (data[i + 3] & 0xff) << 24;
            h ^= mix(k);
            h = Integer.rotateLeft(h, 13) * 5 + 0xe6546b64;
        }
        int k = 0;
        // Falls through on purpose to gather 1 to 3 leftover bytes. Example: n=7 hashes bytes 0 to
        // 3 as one block, then k = b6<<16 | b5<<8 | b4.
        switch (n - i) {
            case 3:
                k ^= (data[i + 2] & 0xff) << 16;
            case 2:
                k ^= (data[i + 1] & 0xff) << 8;
            case 1:
                k ^= data[i] & 0xff;
                h ^= mix(k);
            default:
                break;
        }
        // Folding the length in makes prefixes that differ only by trailing zero bytes hash
        // differently.
        h ^= n;
        h ^= h >>> 16;
        h *= 0x85ebca6b;
        h ^= h >>> 13;
        h *= 0xc2b2ae35;
        h ^= h >>> 16;
        return h;
    }

    private static int mix(int k) {
        k *= 0xcc9e2d51;
        k = Integer.rotateLeft(k, 15);
        return k * 0x1b873593;
    }
}
