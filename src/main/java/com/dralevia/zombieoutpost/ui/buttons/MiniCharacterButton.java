/*
 * A bordered squircle tile that shows the player's mini avatar, read from save data. The
 * constructor builds the image cell and calls refresh once. Nothing here listens for avatar
 * changes, so callers must call refresh again to show a new avatar.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class MiniCharacterButton extends BorderedTable{
    protected Image icon;

    public MiniCharacterButton() {
        super(Squircle.SQUIRCLE_25.getDrawable(ColorLibrary.WHITE.getColor()), Resources.getDrawable("ui/ui-white-squircle-border-thick-25", Color.valueOf("#48403d")));
        icon = new Image();
        icon.setScaling(Scaling.fit);

        // The bottom padding is zero while the other sides are 7, so the fitted icon sits on the
        // lower edge of the tile.
        add(icon).grow().pad(7, 7, 0, 7);

        refresh();
    }

    public void refresh() {
        final String avatar = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getAvatar();
        // The drawable path is built by appending the saved avatar name, and the mason mini-icon
        // path is passed as the third argument.
        Drawable drawable = Resources.getDrawable("global/avatars/ui-chmini-" + avatar, Color.WHITE, "ui/icons/ui-chmini-mason");
        icon.setDrawable(drawable);
    }
}
