/*
 * Deprecated class whose only content is a three-value reward tier enum.
 */
package com.dralevia.zombieoutpost.data.game;

@Deprecated
public class ZombiePassGameData {

    public enum RewardType {
        FREE,
        PRO,
        PREMIUM
    }

}
