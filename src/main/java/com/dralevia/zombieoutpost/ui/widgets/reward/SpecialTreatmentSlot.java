/*
 * A slot whose content can play idle or reveal effects, hide or show its inner container, and
 * report a rarity style.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public interface SpecialTreatmentSlot {

	void idle ();

	void reveal ();

	void disableSpecialTreatmentContainer ();

	void enableSpecialTreatmentContainer ();

	Table getContent ();

	RarityStyle getRarityStyle ();
}
