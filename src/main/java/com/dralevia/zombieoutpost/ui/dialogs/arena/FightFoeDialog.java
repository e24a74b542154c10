/*
 * Extends the player info dialog with a rewards panel for challenging an arena opponent: two
 * reward chests with "or" between them, the rating points gained on a win, and a fight button.
 * Callers use setData for real opponent data or setFakeData for fake opponent data. Each stores
 * the fight callback and fills the chests and points. The fight button runs that callback, if one
 * is set, and then closes the dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ArenaRewardsData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.ArenaPlayerData;
import com.dralevia.zombieoutpost.data.arena.FakeArenaPlayerData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.chest.ChestContainer;

public class FightFoeDialog extends PlayerInfoDialog {

    private EasyTextButton fightButton;
    private ChestContainer freeChestContainer;
    private ChestContainer rwChestContainer;

    private Runnable onFight;
    private PointRewardWidget pointRewardWidget;

    /**
     * Called from constructContent after the inherited content, so this panel sits below it.
     */
    private Table constructRewardsSegment() {
        ILabel victoryRewardsLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.BLACK_COFFEE.getColor(), I18NKeys.VICTORY_REWARDS.getKey());

        fightButton = new EasyTextButton(EasyOffsetButton.Style.GREEN_PASTEL_35_25_8_15, GameFont.BOLD_40, I18NKeys.MISSION_PAGE_FIGHT.getKey());
        fightButton.setEnabledLabelColor(Color.valueOf("#6b9d55"));
        // The callback runs before hide, so it still sees the dialog while it is open.
        fightButton.setOnClick(() -> {
            if(onFight != null) {
                onFight.run();
            }
            hide();
        });

        freeChestContainer = new ChestContainer();

        pointRewardWidget = new PointRewardWidget();

        rwChestContainer = new ChestContainer();

        // "or" label
        ILabel orLabel = Labels.make(GameFont.BOLD_24, ColorLibrary.BLACK_COFFEE.getColor(), MiscUtils.keyToUpperCase(I18NKeys.OR.getKey()));

        Table middleTable = new Table();
        middleTable.defaults().space(20f);

        // Both chest slots are 160 square and flank the "or" label. The points widget sits on its
        // own row below.
        middleTable.add(freeChestContainer).size(160f);
        middleTable.add(orLabel);
        middleTable.add(rwChestContainer).size(160f);

        Table leftWrapper = new Table();
        leftWrapper.defaults().space(15f);
        leftWrapper.add(victoryRewardsLabel);
        leftWrapper.row();
        leftWrapper.add(middleTable);
        leftWrapper.row();
        leftWrapper.add(pointRewardWidget);

        Table wrapper = new Table();
        wrapper.pad(10, 10, 20, 10);
        wrapper.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#cbc8c5")));
        wrapper.add(leftWrapper);
        // The button sits to the right of the rewards column with a fixed 540 by 190 size.
        wrapper.add(fightButton).spaceLeft(95f).size(540f, 190f);

        return wrapper;
    }



    /**
     * Chest ids come from ArenaRewardsData: false selects the free chest and true the other one.
     * The chest ids do not depend on the opponent, but the points do.
     */
    private void setRewards(int winningRatingChange) {
        String id = ArenaRewardsData.getRewardChestName(false);
        String rvid = ArenaRewardsData.getRewardChestName(true);

        freeChestContainer.setChest(id);
        rwChestContainer.setChest(rvid);

        pointRewardWidget.setRewardPoints(winningRatingChange);

    }

    @Override
    protected void constructContent(Table wrapper) {
        // The parent builds its content first, and the rewards segment is appended after it.
        super.constructContent(wrapper);
        wrapper.padBottom(36f);

        Table rewardsSegment = constructRewardsSegment();

        wrapper.add(rewardsSegment).growX().spaceTop(30f);
    }


    public EasyTextButton getFightButton() {
        return fightButton;
    }

    /**
     * The fight button is enabled only when the bank holds at least one fight voucher. A count of
     * zero or less disables it.
     */
    public void setData(ArenaPlayerData ownData, Runnable onFight) {
        this.onFight = onFight;

        if(API.get(SaveData.class).get().getMissionsData().getBank().getAmount(CustomCurrency.FIGHT_VOUCHER) <= 0) {
            fightButton.disable();
        } else {
            fightButton.enable();
        }

        String userId = ownData.getGeneralData().getUserId();
        // Passes only the opponent's user id to the setData overload that takes a string.
        setData(userId);

        setRewards(ownData.getWinningRatingChange());

    }

    /**
     * This path does not touch the fight button, so the button keeps whatever enabled state the
     * last setData left.
     */
    public void setFakeData(FakeArenaPlayerData fakeArenaPlayerData, Runnable onFight) {
        this.onFight = onFight;
        setData(fakeArenaPlayerData);
        setRewards(fakeArenaPlayerData.getWinningRatingChange());
    }

    /**
     * Shows the reward points as a label followed by a 60-size points icon.
     */
    public static class PointRewardWidget extends Table {

        private final ILabel pointsAmountLabel;

        PointRewardWidget() {
            Drawable icon = Resources.getDrawable("ui/icons/ui-arena-points-icon");
            Image image = new Image(icon);
            image.setScaling(Scaling.fit);

            pointsAmountLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());

            add(pointsAmountLabel).padBottom(10f);
            add(image).size(60f).spaceLeft(15f);
        }

        public void setRewardPoints(int winningRatingChange) {
            // The plus sign is always prepended. For example, 25 shows as "+25".
            pointsAmountLabel.setText("+" + winningRatingChange);
        }
    }

}
