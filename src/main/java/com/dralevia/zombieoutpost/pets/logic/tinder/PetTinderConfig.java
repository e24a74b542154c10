package com.dralevia.zombieoutpost.pets.logic.tinder;

/**
 * Configuration constants for Tinder tuning (easy to tweak).
 */
public class PetTinderConfig {
    /**
     * Public mutable defaults, read directly by whoever holds the instance.
     */
    public int realBundleAmount = 5;
    public int vipLock = 3;
    public int decoyBundleAmount = 4;
    public float decoyMinMultiplier = 0.65f;
    public float decoyMaxMultiplier = 1.25f;
    public int degradePassMax = 15;
}
