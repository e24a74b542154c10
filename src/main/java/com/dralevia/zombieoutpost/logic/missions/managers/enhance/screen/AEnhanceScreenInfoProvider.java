/*
 * Supplies an enhancement screen with its items and their levels before enhancement.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.enhance.screen;

import com.badlogic.gdx.utils.Array;

public abstract class AEnhanceScreenInfoProvider<T> {

	public abstract Array<T> getItems();

	public abstract Array<Integer> getItemsPreviousLevels();

}
