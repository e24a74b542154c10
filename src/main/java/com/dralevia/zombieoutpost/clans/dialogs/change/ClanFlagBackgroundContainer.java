/*
 * Shows a clan flag background as a single image scaled to fit its cell. The image is picked by a
 * background id from the clans game data. It implements the data-container contract, so a caller
 * either gives it an id through setData or clears it through setEmpty.
 */
package com.dralevia.zombieoutpost.clans.dialogs.change;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.clans.ClanFlagOptionData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class ClanFlagBackgroundContainer extends Table implements IDataContainer<String> {

    static {
        // Registers a factory with the shared widget pool, so pooled instances of this class can
        // be created on demand.
        Pooling.WIDGET_POOL.addPool(ClanFlagBackgroundContainer::new, ClanFlagBackgroundContainer.class);
    }

    private final Image icon;

    public ClanFlagBackgroundContainer() {
        this.icon = new Image();

        icon.setScaling(Scaling.fit);
        add(icon).grow();
    }

    @Override
    public void setData(String data) {
        final ClanFlagOptionData flagIconData = GameData.get().getClansGameData().getFlagBackgroundDataById(data);
        // An id with no matching background data falls back to the plain white pixel drawable
        // rather than leaving the previous image showing.
        if (flagIconData == null) {
            icon.setDrawable(Resources.getDrawable("ui-white-pixel"));
            return;
        }

        icon.setDrawable(flagIconData.getDrawable());
    }

    @Override
    public void setEmpty() {
        // A null drawable leaves the image with nothing to draw, so an empty container shows only
        // its layout space.
        icon.setDrawable(null);
    }
}
