/*
 * Builds a rounded white avatar tile with a gray border, stacking a character icon under a frame
 * image. Subclasses can replace the frame by overriding getUIFrameDrawable and can adjust the icon
 * through the protected cell.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class BasicCharacterAvatarWidget extends BorderedTable {

  protected final Image characterIcon;
  protected final Image characterFrame;
  protected final Cell<?> characterIconCell;

  public BasicCharacterAvatarWidget () {
    setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.WHITE.getColor()));
    setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(ColorLibrary.GRANITE_GRAY.getColor()));

    characterIcon = new Image();
    // Fit scaling keeps the icon's aspect ratio inside its cell.
    characterIcon.setScaling(Scaling.fit);
    // An override of getUIFrameDrawable runs here, before the subclass's own fields are set, so it
    // must not rely on them.
    characterFrame = new Image(getUIFrameDrawable());
    // With table padding removed, only the 6-unit cell padding below insets the content from the
    // border.
    pad(0);
    Stack stack = new Stack();
    stack.add(characterIcon);
    // Added second, the frame draws on top of the icon.
    stack.add(characterFrame);
    characterIconCell = add(stack).pad(6).grow();
  }

  public void setIcon (Drawable icon) {
    characterIcon.setDrawable(icon);
  }

  protected Drawable getUIFrameDrawable() {
    return Resources.getDrawable("ui/ui-frame-round-big");
  }
}
