/*
 * Shows one clan emblem icon, tinted and scaled to fit. The icon and its tint are looked up by id
 * in the clans game data. The one-argument setData, used through the data-container contract,
 * tints with the color id "WHITE". The two-argument form takes any color id and resolves it
 * through the game data first.
 */
package com.dralevia.zombieoutpost.clans.dialogs.change;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.clans.ClanFlagIconColorOptionData;
import com.dralevia.zombieoutpost.clans.ClanFlagIconOptionData;
import com.dralevia.zombieoutpost.clans.ClansGameData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class ClanFlagIconContainer extends Table implements IDataContainer<String> {


    static {
        // Registers a factory with the shared widget pool for this class.
        Pooling.WIDGET_POOL.addPool(ClanFlagIconContainer::new, ClanFlagIconContainer.class);
    }
    private static final String DEFAULT_CLAN_FLAG_DRAWABLE_PATH = "ui-icon-account";
    private final Image icon;

    public ClanFlagIconContainer() {
        this.icon = new Image();

        icon.setScaling(Scaling.fit);
        add(icon).grow();
    }

    @Override
    public void setData(String data) {
        // Passes the fixed color id "WHITE", which then goes through the same resolution as any
        // other color id.
        setData(data, "WHITE");
    }

    public void setData(String iconId, String iconColorId) {
        final ClansGameData clansGameData = GameData.get().getClansGameData();
        final ClanFlagIconOptionData flagIconData = clansGameData.getFlagIconDataById(iconId);
        // When the icon id is unknown, or its drawable path is null or empty, the white pixel
        // drawable is shown instead.
        if (flagIconData == null) {
            icon.setDrawable(Resources.getDrawable("ui-white-pixel"));
            return;
        }

        String drawablePath = flagIconData.getDrawablePath();
        if (drawablePath == null || drawablePath.isEmpty()) {
            icon.setDrawable(Resources.getDrawable("ui-white-pixel"));
            return;
        }

        // The color id first goes through the game data's resolve-or-default step. If no color
        // data is found for the result, the icon is tinted Color.WHITE.
        String resolvedColorId = clansGameData.resolveFlagIconColorIdOrDefault(iconColorId);
        ClanFlagIconColorOptionData iconColorData = clansGameData.getFlagIconColorDataById(resolvedColorId);
        Color iconColor = iconColorData == null ? Color.WHITE : iconColorData.getActualColor();
        icon.setDrawable(Resources.getDrawable(drawablePath, iconColor));
    }

    @Override
    public void setEmpty() {
        // The empty state shows the default account icon, not a blank image.
        icon.setDrawable(Resources.getDrawable(DEFAULT_CLAN_FLAG_DRAWABLE_PATH));
    }
}
