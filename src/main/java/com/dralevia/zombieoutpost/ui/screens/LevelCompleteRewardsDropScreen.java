/*
 * Level-completion variant of RewardsDropScreen, inheriting all of its behaviour unchanged.
 */
package com.dralevia.zombieoutpost.ui.screens;

public class LevelCompleteRewardsDropScreen extends RewardsDropScreen {



}
