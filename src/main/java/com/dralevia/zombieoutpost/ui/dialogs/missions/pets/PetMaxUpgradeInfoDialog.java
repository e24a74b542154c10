/*
 * Shows an info dialog about the limits of pet upgrades: a scrollable list with one card for each
 * rarity number from 0 to 9. Each card shows the rarity's title and stars and a sentence filled
 * with that rarity's maximum stat percent and unlocked stat count from MissionBalance.Pets. The
 * title area gets a rarity label and a star row beneath the dialog title, and setData fills these
 * and the title from a single pet. The list is built once in constructContent and does not change
 * with the pet passed to setData.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions.pets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.dralevia.zombieoutpost.ui.widgets.missions.StarWidget;

public class PetMaxUpgradeInfoDialog extends ADialog {

    /**
     * Created in constructTitleSegment, so setData works only after the title segment has been
     * built.
     */
    private ILabel rarityLabel;
    private StarWidget starWidget;

    public PetMaxUpgradeInfoDialog() {
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table contentTable) {
        Table containerTable = new Table();

        containerTable.pad(10, 25, 25, 25).defaults().space(15).growX();
        // Ten cards, for MRarity.from(0) through MRarity.from(9), built once together with the
        // dialog.
        for (int i = 0; i < 10; i++){
            PetMaxUpgradeWidget widget = new PetMaxUpgradeWidget();
            widget.setRarity(MRarity.from(i));
            containerTable.add(widget).row();
        }

        CustomScrollPane customScrollPane = WidgetLibrary.SCROLL_PANE(containerTable);
        Table backTable = new Table();
        backTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bfbab7")));
        backTable.add(customScrollPane).size(1200, 1300);

        contentTable.add(backTable).pad(35);
    }

    @Override
    protected void constructTitleSegment(Table titleTable) {
        super.constructTitleSegment(titleTable);
        // Pushes the inherited title down by 40 before the rarity row is added beneath it.
        titleLabelCell.pad(40, 0, 0, 0);

        rarityLabel = Labels.make(GameFont.STROKED_28);
        starWidget = StarWidget.MAKE_HORIZONTAL(50);

        Table backTable = new Table();
        backTable.defaults().space(5);
        backTable.add(rarityLabel).padLeft(8);
        backTable.add(starWidget);

        titleTable.row();
        titleTable.add(backTable);
    }

    @Override
    protected void constructOverlay(Table overlayTable) {
        // Places the small close button in the overlay's top-right corner, 30 in from both edges.
        overlayTable.add(closeButton).expand().top().right().padTop(30).padRight(30);
    }

    @Override
    protected void initCloseButton() {
        // Replaces the inherited close button with the small variant; clicking it hides the
        // dialog.
        this.closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
        this.closeButton.setOnClick(this::hide);
    }

    public void setData(MPetItem petItem) {
        MRarity rarity = petItem.getRarity();

        titleLabel.setText(petItem.getTitle());

        rarityLabel.setColor(ColorLibrary.RarityStyle.getTextColor(rarity));
        rarityLabel.setText(rarity.getTitle());

        starWidget.setStars(rarity.getStars());
    }


    /**
     * Card for one rarity: a header row with the rarity label and stars, then a coloured body
     * spanning both columns with the info text and a max badge.
     */
    public static class PetMaxUpgradeWidget extends Table {

        private final ILabel rarityLabel;
        private final StarWidget starWidget;
        private final ILabel infoLabel;
        private final Table maxBadgeWrapper;
        private final Table contentWrapper;

        public PetMaxUpgradeWidget() {
            rarityLabel = Labels.make(GameFont.STROKED_28);
            starWidget = StarWidget.MAKE_HORIZONTAL(40);
            infoLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.WHITE.getColor(), I18NKeys.PET_MAX_UPGRADE_INFO.getKey());
            infoLabel.setWrap(true);

            Table infoWrapper = new Table();
            infoWrapper.add(infoLabel).grow().pad(10, 20, 20, 10);

            Image maxBadgeImage = new Image(Resources.getDrawable("ui/shop/ui-max-badge"), Scaling.fit);

            maxBadgeWrapper = new Table();
            maxBadgeWrapper.add(maxBadgeImage).padLeft(20);

            contentWrapper = new Table();
            contentWrapper.add(infoWrapper).growX();
            contentWrapper.add(maxBadgeWrapper).width(200).growY();

            add(rarityLabel).expandX().right().padRight(7);
            add(starWidget).expandX().left().spaceLeft(5);
            row();
            add(contentWrapper).grow().colspan(2).spaceTop(5);
        }

        public void setRarity(MRarity rarity) {
            rarityLabel.setText(rarity.getTitle());
            rarityLabel.setColor(ColorLibrary.RarityStyle.getTextColor(rarity));
            starWidget.setStars(rarity.getStars());

            // Every colour comes from ColorLibrary.RarityStyle for the given rarity; the badge
            // uses a squircle bordered on the right.
            contentWrapper.setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.RarityStyle.getBackgroundColor(rarity)));
            maxBadgeWrapper.setBackground(Squircle.SQUIRCLE_35_BORDER_RIGHT.getDrawable(ColorLibrary.RarityStyle.getBorderColor(rarity)));

            float maxStat = MissionBalance.Pets.getMaxStatValue(rarity);
            int unlockStats = MissionBalance.Pets.getUnlockedStatsAmount(rarity);

            // Passes the max stat, formatted as a percent string, and the count of unlocked stats
            // into the placeholders of the info text.
            infoLabel.format(MissionsManager.formatPercent(maxStat), unlockStats);
        }
    }
}
