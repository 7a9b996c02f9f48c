/*
 * Lazily builds a 256-entry sine table in 15-bit fixed point and answers sin and cos for angles
 * where 65536 is a full turn, interpolating linearly between entries.
 */
package unnamed;

public final class SineTable {

    private static int[] table;

    public static final int sin(int angle) {
        if (table == null) {
            table = new int[256];
            final int SHIFT = 15;
            final int SIZE = 256;
            final int SIZE_HALF = SIZE >> 1;
            final int SIZE_QUARTER = SIZE >> 2;
            int cx = 1 << SHIFT, cy = 0;
          // 804 is about 2π/256 × 32768, the angle of one entry; the loop rotates (cx, cy) by this
          // angle so that cy traces the first quarter wave.
          final int PRECISION = 804;
            int i = 0;
            for (; i < SIZE_QUARTER; i++) {
                table[i] = cy;
                cx -= (PRECISION * cy) >> SHIFT;
                cy += (PRECISION * cx) >> SHIFT;
            }
            table[i++] = 1 << SHIFT;
            for (; i <= SIZE_HALF; i++) {
                table[i] = table[SIZE_QUARTER - (i - SIZE_QUARTER)];   // Q2
            }
            for (; i < SIZE; i++) {
                table[i] = -table[i - SIZE_HALF];        // Q3, Q4
            }
        }
        // The high byte picks the entry and the low byte weighs it against the next one; angle
        // 16384 gives table[64] = 32768, and & 0xFF wraps large and negative angles.
        int f = angle & 0xFF;
        int idx = angle >> 8;
        return ((table[idx + 1 & 0xFF] * f) + (table[idx & 0xFF] * (256 - f))) >> 8;
    }
    public static final int cos(int angle){
        return sin(angle + 16384);
    }
}
