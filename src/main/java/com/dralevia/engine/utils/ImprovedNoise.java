/*
 * Builds a doubled 512-entry lookup table once in the static initializer and evaluates noise from
 * it. The coordinates pick a unit cube, each of its eight corners hashes through the table to a
 * gradient, and the corner dot products are blended along a smoothed curve. The public float
 * method rescales the package-private double version.
 */
package com.dralevia.engine.utils;

/**
 * Ken Perlin's improved gradient noise in three dimensions, scaled to [0, 1]: smooth, repeatable
 * for the same coordinates, 0.5 at every integer lattice point.
 */
public final class ImprovedNoise {

    /**
     * Holds the 256-entry permutation twice over, so lookups such as P[a + 1] or P[aa + 1], whose
     * index can reach 511, need no masking.
     */
    private static final int[] P = new int[512];

    static {
        int[] permutation = {151, 160, 137, 91, 90, 15, 131, 13, 201, 95, 96, 53, 194, 233, 7, 225, 140, 36, 103, 30,
                69, 142, 8, 99, 37, 240, 21, 10, 23, 190, 6, 148, 247, 120, 234, 75, 0, 26, 197, 62, 94, 252, 219, 203,
                117, 35, 11, 32, 57, 177, 33, 88, 237, 149, 56, 87, 174, 20, 125, 136, 171, 168, 68, 175, 74, 165, 71,
                134, 139, 48, 27, 166, 77, 146, 158, 231, 83, 111, 229, 122, 60, 211, 133, 230, 220, 105, 92, 41, 55,
                46, 245, 40, 244, 102, 143, 54, 65, 25, 63, 161, 1, 216, 80, 73, 209, 76, 132, 187, 208, 89, 18, 169,
                200, 196, 135, 130, 116, 188, 159, 86, 164, 100, 109, 198, 173, 186, 3, 64, 52, 217, 226, 250, 124,
                123, 5, 202, 38, 147, 118, 126, 255, 82, 85, 212, 207, 206, 59, 227, 47, 16, 58, 17, 182, 189, 28, 42,
                223, 183, 170, 213, 119, 248, 152, 2, 44, 154, 163, 70, 221, 153, 101, 155, 167, 43, 172, 9, 129, 22,
                39, 253, 19, 98, 108, 110, 79, 113, 224, 232, 178, 185, 112, 104, 218, 246, 97, 228, 251, 34, 242, 193,
                238, 210, 144, 12, 191, 179, 162, 241, 81, 51, 145, 235, 249, 14, 239, 107, 49, 192, 214, 31, 181, 199,
                106, 157, 184, 84, 204, 176, 115, 121, 50, 45, 127, 4, 150, 254, 138, 236, 205, 93, 222, 114, 67, 29,
                24, 72, 243, 141, 128, 195, 78, 66, 215, 61, 156, 180};
        for (int i = 0; i < 256; i++) {
            P[i] = P[256 + i] = permutation[i];
        }
    }

    private ImprovedNoise() {
    }

    public static float noise(float x, float y, float z) {
        // Maps raw output to [0, 1]: -1 gives 0, 0 gives 0.5 and 1 gives 1.
        return (float) ((noise((double) x, y, z) + 1) / 2);
    }

    /**
     * Raw noise in [-1, 1].
     */
    static double noise(double x, double y, double z) {
        // The cube index wraps at 256, so the pattern repeats every 256 units. Negative
        // coordinates floor first: -0.5 floors to -1, and -1 & 255 is 255.
        int cx = (int) Math.floor(x) & 255;
        int cy = (int) Math.floor(y) & 255;
        int cz = (int) Math.floor(z) & 255;
        // From here on, x, y and z are the position inside the cube, each in [0, 1).
        x -= Math.floor(x);
        y -= Math.floor(y);
        z -= Math.floor(z);
        // fade has zero slope and curvature at 0 and 1, so the blend weights change smoothly
        // across cube faces; fade(0.5) is 0.5.
        double u = fade(x);
        double v = fade(y);
        double w = fade(z);
        // Chained lookups hash the cube's corners: a and b cover x and x + 1, and aa, ab, ba and
        // bb add y and z. Adding 1 to one of these reaches the neighbouring corner along the next
        // axis.
        int a = P[cx] + cy, aa = P[a] + cz, ab = P[a + 1] + cz;
        int b = P[cx + 1] + cy, ba = P[b] + cz, bb = P[b + 1] + cz;

        // Blends the eight corner contributions along x with u, then y with v, then z with w. At a
        // lattice point every offset is zero, so every grad is 0 and the result is 0.
        return lerp(w,
                lerp(v, lerp(u, grad(P[aa], x, y, z), grad(P[ba], x - 1, y, z)),
                        lerp(u, grad(P[ab], x, y - 1, z), grad(P[bb], x - 1, y - 1, z))),
                lerp(v, lerp(u, grad(P[aa + 1], x, y, z - 1), grad(P[ba + 1], x - 1, y, z - 1)),
                        lerp(u, grad(P[ab + 1], x, y - 1, z - 1), grad(P[bb + 1], x - 1, y - 1, z - 1))));
    }

    private static double fade(double t) {
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    /**
     * The low four bits of the hash choose one of sixteen sign and axis combinations, each a dot
     * product of the offset with a two-component gradient. Example: h = 0 gives x + y and h = 3
     * gives -x - y.
     */
    private static double grad(int hash, double x, double y, double z) {
        int h = hash & 15;
        double u = h < 8 ? x : y;
        double v = h < 4 ? y : (h == 12 || h == 14 ? x : z);
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }
}
