/*
 * Maps an enemy count to a character skin name by cycling through a fixed skin list, with an
 * optional prefix for the characters folder.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.utils.Array;

import java.util.Random;

public class MissionEnemies {
    private final Random random = new Random();

    public static Array<String> fullSkins = new Array<>(new String[]{
            "zombie",
            "brain-1",
            "brain-2",
            "brain-3",
            "brain-4",
            "crystal-1",
            "crystal-2",
            "crystal-3",
            "crystal-4",
            "muppet-1",
            "muppet-2",
            "muppet-3",
            "muppet-4",
            "mutant-1",
            "mutant-2",
            "mutant-3",
            "mutant-4",
    });

    public static String getSkinForCount(int enemyCount) {
        return "characters" + "/" + getShortSkinName(enemyCount);
    }

    public static String getShortSkinName(int enemyCount) {

        // Wraps any count, negatives included: with 17 skins, 18 gives index 1 (brain-1) and -1
        // gives -1 + 17 = 16 (mutant-4). An empty list would make the modulo throw
        // ArithmeticException.
        int index = enemyCount % fullSkins.size;
        if (index < 0) index += fullSkins.size;
        return fullSkins.get(index);
    }

}
