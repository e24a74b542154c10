package com.dralevia.engine.utils;

import com.badlogic.gdx.math.Interpolation;

public class ShakeInterpolation extends Interpolation {
    private float frequency;
    private float seed;

    public ShakeInterpolation(float frequency, float seed) {
        this.frequency = frequency;
        this.seed = seed;
    }

    /**
     * Scales the seed by a for this one sample, then restores it so the stored seed is
     * unchanged afterwards.
     */
    public float apply(float t, float a) {
        float saved = seed;
        seed *= a;
        float result = apply(t);
        seed = saved;
        return result;
    }

    @Override
    public float apply(float a) {
        // Shifts the noise by 0.5 and doubles it. It is then damped linearly to 0 at a = 1, so at
        // a = 0.75 it is a quarter of the centred noise.
        float p = (perlin(frequency, seed, a) - 0.5f) * 2;
        return p * (1.0f - a);
    }

    private float perlin(float x, float y, float z) {
        return ImprovedNoise.noise(x, z * x, y);
    }

    public void set(float frequency) {
        // Each call picks a new seed in [0, 1).
        seed = (float) Math.random();
        this.frequency = frequency;
    }
}
