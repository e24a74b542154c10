/*
 * Adds a rank-points counter and an optional booster banner to the base rank row, for use in
 * leaderboard lists. Each setPlayer overload writes the name, points, avatar, banner and place.
 * One overload takes server arena rows and the other takes the local player's save data. Because
 * every call overwrites all of these, one widget can be reused for any player.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.MissionStatPerkData;
import com.dralevia.zombieoutpost.data.arena.ArenaPlayerData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.widgets.arena.NameIconCountWidget;

public class LeaderBoardPlayerWidget extends PlayerRankWidget {

    private NameIconCountWidget pointCountWidget;
    private final Cell<Image> bannerCell;


    public LeaderBoardPlayerWidget() {
        // The base constructor calls constructInfoLabels, so pointCountWidget is set during this
        // super call. An initializer on that field would run afterwards and overwrite it.
        super(GameFont.BOLD_28);

        placeLabel.setColor(Color.WHITE);

        // Empty cell that expands to push the banner to the row's right end.
        bannerCell = add().expandX().right().padRight(15f);

        // Shrinks the place cell from the base 130 to 110.
        placeCell.size(110f);
    }

    @Override
    protected void constructInfoLabels(Table root) {
        // Created before the base labels are added, so it is ready when it is put in the row
        // beneath the name.
        pointCountWidget = NameIconCountWidget.MAKE_POINT_CONNECTED(GameFont.BOLD_24, Color.valueOf("#534e49"), 45);

        super.constructInfoLabels(root);

        root.row();
        root.add(pointCountWidget).expandX().left().padTop(6f);
    }

    public void setPlayer(ArenaPlayerData playerData, int place) {
        playerNameLabel.setText(playerData.getGeneralData().getUsername());

        pointCountWidget.setCount(playerData.getRankPoints());

        avatarWidget.setData(playerData.getGeneralData());
        setBooster(playerData.getBooster());
        setPlace(place);
    }

    public void setPlayer(MissionGlobalPlayerData playerData, int place) {
        playerNameLabel.setText(playerData.getUsername());

        pointCountWidget.setCount(playerData.getRankPoints());

        avatarWidget.setData(playerData);
        setBooster(playerData.getBooster());
        setPlace(place);
    }

    /**
     * A null booster clears the banner cell. Because widgets are reused, this removes an earlier
     * player's banner.
     */
    protected void setBooster(String booster) {
        if (booster == null) {
            bannerCell.setActor(null);
            return;
        }

        // Each call builds a new image and click listener for the banner cell. It replaces any
        // banner already shown.
        MissionStatPerkData perkData = GameData.get().getStatPerkData(booster);
        Drawable icon = perkData.getIcon();

        Image bannerImg = new Image(icon, Scaling.fit);
        bannerImg.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ToastSystem toastSystem = ToastSystem.getInstance();
                // The toast is anchored to the banner image and shows the perk's description.
                toastSystem.showToast(bannerImg, perkData.getDescription(), 1000f, GameFont.BOLD_24, Color.WHITE);
            }
        });

        bannerCell.setActor(bannerImg).size(96f, 124f).padRight(27f);
    }

}
