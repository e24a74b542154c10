/*
 * An empty Table subclass that adds no members of its own.
 */
package com.dralevia.zombieoutpost.ui.widgets.pets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class UpgradeGreenArrowWidget extends Table {
}
