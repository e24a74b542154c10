/*
 * Builds an extra-content card that offers an instant shovel upgrade. The card has a top row with
 * a level label and a bottom panel that stacks an animation over two drop-chance rows and a buy
 * button. setNextDropChances fills the chance rows each time the widget is attached to a dialog,
 * while the top label changes only when updateState is called. Both read the shovel level from
 * SaveData's missions data. The buy button reads the level again when clicked, to price the
 * analytics event before it opens the upgrade dialog.
 */
package com.dralevia.zombieoutpost.ui.widgets.extracontent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.events.list.AnalyticsShopOfferEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.InstantShovelUpgradeSystem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.ShovelInstantUpgradeDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearRarityData;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.dralevia.zombieoutpost.ui.widgets.missions.StarWidget;

public class ShovelInstantUpgradeWidget extends ExtraContentWidget {

    private ILabel instantUpgradeTextLabel;
    private ChanceImproveWidget improveWidget1;
    private ChanceImproveWidget improveWidget2;

    /**
     * Lays out a top row 100 high above a bottom row 200 high, inside 10 units of padding. The
     * segment builders must run here because they assign the label and the chance widgets that
     * updateState and setNextDropChances write to.
     */
    public ShovelInstantUpgradeWidget () {
        setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#b96937")));
        Table top = constructTopSegment();
        Table bottom = constructBottomSegment();

        Table main = new Table();

        main.add(top).growX().height(100);
        main.row();
        main.add(bottom).growX().height(200);

        add(main).grow().pad(10);
    }

    private Table constructTopSegment () {
        instantUpgradeTextLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.WHITE.getColor(),
                I18NKeys.JUMP_TO_LEVEL.getKey());
        instantUpgradeTextLabel.setAlignment(Align.right);
        Table table = new Table();
        table.defaults().space(50);
        table.add(instantUpgradeTextLabel).expandX().right().padRight(15);
        return table;
    }

    private Table constructBottomSegment() {
        SpineActor spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository("instant-shovel-upgrade");
        spineActor.playAnimation("animation-2");
        spineActor.setSpineScale(0.48f, 250, -20);
        Table component = new Table();
        // Touch is disabled because this animation layer is stacked above the details and the buy
        // button; without it the animation would take clicks meant for the button.
        component.setTouchable(Touchable.disabled);
        component.add(spineActor).grow().left();

        TextOffsetButton buyButton = constructTextButton();


        Table itemDetailsContainer = new Table();
        Table currentUpgradeDetails = new Table() {
            @Override
            protected void drawBackground (Batch batch, float parentAlpha, float x, float y) {
                // Only the gray squircle is drawn at 70% of the parent alpha; the chance rows
                // inside it still draw at full opacity.
                super.drawBackground(batch, parentAlpha * 0.7f, x, y);
            }
        };
        currentUpgradeDetails.setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.GRAY.getColor()));
        currentUpgradeDetails.pad(20, 25, 20, 25).defaults().spaceTop(8).growX();
        improveWidget1 = new ChanceImproveWidget();
        improveWidget2 = new ChanceImproveWidget();
        currentUpgradeDetails.add(improveWidget1);
        currentUpgradeDetails.row();
        currentUpgradeDetails.add(improveWidget2);


        itemDetailsContainer.add(currentUpgradeDetails).expandX().right();

        itemDetailsContainer.add(buyButton).padRight(25).padBottom(0).minWidth(300).height(120)
                .spaceLeft(20);

        Table table = new Table();
        table.setBackground(Resources.getDrawable("ui/shop/ui-shovel-offer-background"));

        // The details container is drawn first and the animation on top of it, and both fill the
        // offer background.
        table.stack(itemDetailsContainer, component).grow();

        return table;
    }

    private static TextOffsetButton constructTextButton() {
        TextOffsetButton button = new TextOffsetButton(OffsetButton.Style.YELLOW_SQUARE_SMALL, GameFont.BOLD_24, I18NKeys.DO_IT_NOW.getKey());
        // The price is read at click time, not at build time, so it follows the shovel level of
        // that moment. Its last dot-separated segment goes into the analytics event next to the
        // full string, so "a.b.c" sends "c", and a price with no dot sends the whole string in
        // both fields.
        button.setOnClick(() -> {
            SaveData saveData = API.get(SaveData.class);
            MissionsSaveData missionsData = saveData.get().getMissionsData();
            int shovelLevel = missionsData.getShovelLevel();
            InstantShovelUpgradeSystem component = API.get(InstantShovelUpgradeSystem.class);
            String shovelInstantUpgradePrice = component.getShovelInstantUpgradePrice(shovelLevel);

            String[] split = shovelInstantUpgradePrice.split("\\.");

            AnalyticsShopOfferEvent.fire("click","shovel-instant-upgrade", split[split.length - 1], shovelInstantUpgradePrice);

            DialogManager.show(ShovelInstantUpgradeDialog.class);
        });
        return button;
    }

    /**
     * One row of the chance panel: the rarity name in its style color with its stars, then the old
     * chance, an up arrow and the new chance in green.
     */
    private static class ChanceImproveWidget extends Table {
        StarWidget starWidget = StarWidget.MAKE_HORIZONTAL(35);

        ILabel prevLabel = Labels.make(GameFont.STROKED_22,  ColorLibrary.WHITE.getColor());
        ILabel nextLabel = Labels.make(GameFont.STROKED_22,  Color.valueOf("#95f095"));
        ILabel rarityLabel = Labels.make(GameFont.STROKED_22);

        public ChanceImproveWidget() {
            Image arrow = new Image(Resources.getDrawable("ui/icons/ui-stat-up-arrow"), Scaling.fit);

            Table starContainer = new Table();
            starContainer.add(rarityLabel);
            starContainer.add(starWidget).spaceLeft(4).padTop(7);
            add(starContainer).expandX().left();
            add(prevLabel);
            add(arrow).size(39).padTop(12).spaceLeft(4);
            add(nextLabel).spaceLeft(4);
        }

        /**
         * Chances are printed with Java's default float formatting plus a percent sign, so 12.5
         * shows "12.5%" and 5 shows "5.0%".
         */
        void set (MilitaryGearRarityData rarityData, float previousChance, float newChance) {
            rarityLabel.setColor(rarityData.getMilitaryGearRarityStyle().getTextColor());
            rarityLabel.setText(rarityData.getTitle());
            starWidget.setStars(rarityData.getStars());
            prevLabel.setText(previousChance + "%");
            nextLabel.setText(newChance + "%");
        }
    }


    /**
     * Only the top label changes here; the chance rows are set separately by setNextDropChances.
     * The label is formatted with the saved shovel level plus 6, so level 10 gives 16.
     */
    public void updateState() {
        SaveData saveData = API.get(SaveData.class);
        MissionsSaveData missionsData = saveData.get().getMissionsData();
        int shovelLevel = missionsData.getShovelLevel();
        InstantShovelUpgradeSystem component = API.get(InstantShovelUpgradeSystem.class);

        instantUpgradeTextLabel.format(shovelLevel + 6);
    }

    /**
     * Walks rarity indices downward from twice the Rarity count to find the highest index that has
     * drop data and a non-zero chance at the next shovel level. That index fills the lower row and
     * the index just below it fills the upper row, each showing its chance at the current level
     * and at the next. With 4 rarities the walk starts at 8; if 8 has data but a zero next-level
     * chance and 7 qualifies, the rows show 6 above 7. If no index qualifies, both rows keep their
     * earlier values.
     */
    public void setNextDropChances() {
        SaveData saveData = API.get(SaveData.class);
        MissionsSaveData missionsData = saveData.get().getMissionsData();

        int currentShovelLevel = missionsData.getShovelLevel();
        int nextShovelLevel = missionsData.getShovelLevel() + 1;
        int rarityCount = 2 * Rarity.values().length;

        for (int data = rarityCount; data > 0; data--) {
            if (MissionBalance.existRarityDropProbability(data)) {
                float now = MissionBalance.getRarityDropProbability(data, nextShovelLevel);
                if (now == 0) continue;
                float previous = MissionBalance.getRarityDropProbability(data, currentShovelLevel);
                improveWidget2.set(MilitaryGearRarityData.valueOf(data), previous, now);
                // This decrement moves to the rarity below before the top row is filled; the
                // return right after it ends the loop, so the loop's own decrement never runs
                // after this.
                data--;

                previous = MissionBalance.getRarityDropProbability(data, currentShovelLevel);
                now = MissionBalance.getRarityDropProbability(data, nextShovelLevel);
                improveWidget1.set(MilitaryGearRarityData.valueOf(data), previous, now);
                return;
            }
        }
    }

    @Override
    public void attached (ADialog aDialog) {
        super.attached(aDialog);
        setNextDropChances();
    }
}
