/*
 * A non-interactive overlay holding a checkmark image stretched to fill its cell. Touch is
 * disabled so taps fall through to the swatch underneath.
 */
package com.dralevia.zombieoutpost.clans.dialogs;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;

public class ClanTagColorSelectedComponent extends Table {
    public ClanTagColorSelectedComponent() {
        setTouchable(Touchable.disabled);

        Image image = new Image(Resources.getDrawable("ui-juicy-checkmark"), Scaling.fit);
        add(image).grow();
    }
}
