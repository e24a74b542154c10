/*
 * Declares a table subclass with no fields or behavior of its own.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class PetIconWidget extends Table {

}
