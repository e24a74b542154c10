/*
 * Kinds of content a ResourceCategory holds.
 */
package com.dralevia.zombieoutpost.resources;

public enum ResourceCategoryType {
    SOUNDBANKS,
    UI,
    TALOS,
    FILES,
    LOCALIZATION,
}
