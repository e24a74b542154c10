/*
 * Lists four item categories, TACTICALS, PETS, BOOKS and HERBS, carrying no extra data.
 */
package com.dralevia.zombieoutpost.logic.livefight.quests;

public enum DrawEnhanceItemType {
    TACTICALS,
    PETS,
    BOOKS,
    HERBS
}
