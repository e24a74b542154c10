/*
 * Builds a random gamer-style nickname by picking one base word and passing it through four
 * mutation steps in a fixed order: digit look-alike substitution, appended digits, random letter
 * case, and a single letter overwrite. All steps share one static mutation probability. It is
 * reset to 1 for each nickname and shrinks every time a step fires, so early mutations make later
 * ones rarer. Each step borrows a pooled CharArray and frees it back to the pool before returning
 * its string.
 */
package com.dralevia.zombieoutpost.utils;

import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Pools;

import java.util.Random;

public class NicknameGenerator {

    /**
     * Every word is capitalised with only its first letter in uppercase. Because the substitution
     * switch matches uppercase letters only and runs before case randomisation, it can change
     * nothing but the first character.
     */
    private static final String[] baseWords = {
            "Shadow", "Monster", "Raven", "Viper", "Blaze", "Ghost", "Dragon", "Vortex", "Tempest", "Eclipse",
            "Maverick", "Crimson", "Nebula", "Specter", "Vanguard", "Reaper", "Corsair", "Phantom", "Goliath", "Mystic",
            "Titan", "Nova", "Orion", "Glacier", "Sabre", "Wolf", "Ironclad", "Pioneer", "Sentinel", "Sphinx",
            "Valkyrie", "Odyssey", "Paladin", "Rogue", "Nomad", "Siren", "Warlock", "Zenith", "Abyss", "Comet",
            "Barrage", "Inferno", "Mirage", "Behemoth", "Frost", "Maelstrom", "Aeon", "Wraith", "Onyx", "Prowler",
            "Archon", "Dynamo", "Guardian", "Harbinger", "Leviathan", "Outlaw", "Rampart", "Seraph", "Talon", "Vigilante",
            "Zephyr", "Arbiter", "Cataclysm", "Enigma", "Fury", "Legend", "Marauder", "Paradox", "Renegade", "Storm", "Vortexer"
    };

    private static final Random random = new Random();

    /**
     * Gate checked before every per-step roll. It is multiplied by 0.75 or 0.85 each time a
     * mutation fires, so after two 0.75 decays it is 0.5625.
     */
    private static float globalMutationProbability = 1f;

    private static final float substitutionProbability = 0.7f;
    private static final float numberAppendProbability = 0.7f;
    private static final float caseChangeProbability = 0.8f;

    private static String substituteCharacter(String nickname) {
        CharArray charArray = Pools.obtain(CharArray.class);
        charArray.setLength(0);

        for (char c : nickname.toCharArray()) {
            // Both rolls must pass, so the first character has a 1 × 0.7 = 0.7 chance.
            if (random.nextFloat() < globalMutationProbability && random.nextFloat() < substitutionProbability) {
                switch (c) {
                    case 'A': charArray.append("4"); break;
                    case 'E': charArray.append("3"); break;
                    case 'S': charArray.append("5"); break;
                    case 'O': charArray.append("0"); break;
                    case 'I': charArray.append("1"); break;
                    case 'T': charArray.append("7"); break;
                    case 'B': charArray.append("8"); break;
                    default: charArray.append(c); break;
                }
                // The decay also applies when the default branch keeps the character unchanged.
                // For example, passing the rolls on 'R' in "Raven" still drops the gate to 0.75.
                globalMutationProbability *= 0.75f;
            } else {
                charArray.append(c);
            }
        }

        String newNickname = charArray.toString();
        Pools.free(charArray);
        return newNickname;
    }

    private static String appendNumbers(String nickname) {
        CharArray charArray = Pools.obtain(CharArray.class);
        charArray.setLength(0);

        charArray.append(nickname);

        if (random.nextFloat() < globalMutationProbability && random.nextFloat() < numberAppendProbability) {
            // Appends 1 to 3 random decimal digits, so "Wolf" can become "Wolf7" or "Wolf042".
            int numberOfDigits = random.nextInt(3) + 1;
            for (int i = 0; i < numberOfDigits; i++) {
                charArray.append(random.nextInt(10));
            }
            globalMutationProbability *= 0.75f;
        }

        String newNickname = charArray.toString();
        Pools.free(charArray);
        return newNickname;
    }

    private static String randomizeCase(String nickname) {
        CharArray charArray = Pools.obtain(CharArray.class);
        charArray.setLength(0);

        for (char c : nickname.toCharArray()) {
            // Digits added earlier fail isLetter and pass through. The case is picked by a coin
            // flip, so a letter that wins the rolls may keep its case, yet the gate still decays
            // by 0.85.
            if (Character.isLetter(c) && random.nextFloat() < globalMutationProbability && random.nextFloat() < caseChangeProbability) {
                charArray.append(random.nextBoolean() ? Character.toUpperCase(c) : Character.toLowerCase(c));
                globalMutationProbability *= 0.85f;
            } else {
                charArray.append(c);
            }
        }

        String newNickname = charArray.toString();
        Pools.free(charArray);
        return newNickname;
    }

    private static String addRandomCharacterMutation(String nickname) {
        // Runs only while few mutations have fired. Two 0.75 decays leave 0.5625, so it still
        // runs, but a third leaves about 0.42 and it is skipped.
        if (globalMutationProbability > 0.5f) {
            CharArray charArray = Pools.obtain(CharArray.class);
            charArray.setLength(0);

            charArray.append(nickname);

            // Overwrites an existing position, which may hold a digit, so the length never
            // changes. Base words are non-empty, so the bound is positive.
            int index = random.nextInt(nickname.length());
            // Picks an uppercase A–Z, then the next line lowers it half the time.
            char randomChar = (char) (random.nextInt(26) + 'A');

            charArray.setCharAt(index, random.nextBoolean() ? Character.toUpperCase(randomChar) : Character.toLowerCase(randomChar));
            nickname = charArray.toString();

            charArray.setLength(0);
            Pools.free(charArray);
        }
        return nickname;
    }

    public static String generateNickname() {
        // The reset is needed because the value is static and decays inside the previous call.
        globalMutationProbability = 1f;

        String baseName = baseWords[random.nextInt(baseWords.length)];

        baseName = substituteCharacter(baseName);
        baseName = appendNumbers(baseName);
        baseName = randomizeCase(baseName);
        baseName = addRandomCharacterMutation(baseName);

        return baseName;
    }
}
