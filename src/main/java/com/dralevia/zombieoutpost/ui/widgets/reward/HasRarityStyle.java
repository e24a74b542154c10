/*
 * Exposes a rarity style that callers read from implementing widgets.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward;

import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public interface HasRarityStyle {
    RarityStyle getRarityStyle();
}
