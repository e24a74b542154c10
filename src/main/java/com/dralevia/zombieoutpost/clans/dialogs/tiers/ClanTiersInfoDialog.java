/*
 * A dialog showing the clan's current tier and points, a scrollable list with one pooled
 * ClanTierInfoWidget for each tier in GameData's clans data, and a footer text. setCurrentTier
 * stores the tier and rebuilds the view. hide frees the list rows, so the list stays empty after
 * hiding until the next setCurrentTier call fills it again.
 */
package com.dralevia.zombieoutpost.clans.dialogs.tiers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.clans.ClanTierData;
import com.dralevia.zombieoutpost.clans.ClansGameData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class ClanTiersInfoDialog extends AUniversalDialog {

    private WidgetsContainer<ClanTierInfoWidget> tierWidgets;
    private ILabel currentTierValueLabel;
    private ClanTierData currentTier;

    public ClanTiersInfoDialog() {
        makeTitleFancy();
    }

    @Override
    protected void constructContent(Table contentTable) {
        Table currentTierSegment = constructCurrentTierSegment();
        Table tiersSegment = constructRequirementsSegment();
        Table bottomSegment = constructBottomSegment();

        contentTable.padTop(44);
        contentTable.add(currentTierSegment).growX().padLeft(40).padRight(40);
        contentTable.row();
        contentTable.add(tiersSegment).width(1084).padLeft(40).padRight(40).spaceTop(32);
        contentTable.row();
        contentTable.add(bottomSegment).growX().height(270).spaceTop(67);
    }

    private Table constructCurrentTierSegment() {
        ILabel currentTierText = Labels.make(GameFont.BOLD_24, Color.valueOf("#524036"), I18NKeys.CURRENT_CLAN_TIER_POINTS.getKey());
        currentTierValueLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#ffd041"), I18NKeys.CLAN_TIER_POINTS_VALUE.getKey());

        Table segment = new Table();
        segment.defaults().space(8);
        segment.add(currentTierText);
        segment.add(currentTierValueLabel);

        return segment;
    }

    private Table constructRequirementsSegment() {
        tierWidgets = new WidgetsContainer<>(1);
        tierWidgets.defaults()
                .growX()
                .height(85)
                .space(30);
        // Freed rows are reset with setEmpty.
        tierWidgets.setWidgetReset(ClanTierInfoWidget::setEmpty);

        ILabel tierLabel = Labels.make(GameFont.BOLD_22, ColorLibrary.BLACK_COFFEE.getColor(), I18NKeys.TIER.getKey());
        ILabel requiresLabel = Labels.make(GameFont.BOLD_22, ColorLibrary.BLACK_COFFEE.getColor(), I18NKeys.REQUIRES.getKey());

        Table headerTable = new Table();
        headerTable.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#dccbc1")));
        headerTable.pad(15, 77, 15, 0).defaults().expandX();

        headerTable.add(tierLabel).left();
        headerTable.add();
        // The 360 width matches the requirement pill width in ClanTierInfoWidget, so the
        // "requires" header lines up above the pills.
        headerTable.add(requiresLabel).width(360).right();

        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(tierWidgets);

        Table container = new Table();
        container.defaults().growX().space(25);
        container.add(headerTable).height(84);
        container.row();
        container.add(scrollPane).height(575);

        return container;
    }

    private Table constructBottomSegment() {
        ILabel descriptionLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#524036"), I18NKeys.CLAN_TIERS_INFO_FOOTER.getKey());
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.center);

        Table container = new Table();
        container.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#c9b9ad")));
        container.add(descriptionLabel).growX().pad(35, 50, 30, 50);

        return container;
    }

    public void setCurrentTier(ClanTierData tier) {
        this.currentTier = tier;
        rebuild();
    }

    private void rebuild() {
        // Returns early if the widgets from constructContent do not exist yet. setCurrentTier then
        // stores the tier without rebuilding.
        if (tierWidgets == null || currentTierValueLabel == null) return;

        // Old rows are freed before new ones are obtained, so repeated calls do not duplicate the
        // list.
        setEmpty();

        ClansGameData gameData = GameData.get().getClansGameData();

        CharSequence currentTierName = "";
        int currentTierRequiredPoints = 0;

        // With no current tier, the value is formatted with 0 points and an empty name in a fixed
        // colour. Otherwise the label takes the tier's colour and its translated title.
        if(currentTier == null) {
            currentTierValueLabel.setColor(Color.valueOf("#ffca48"));
        } else {
            currentTierName = API.get(Localization.class).getTranslatedKey(currentTier.getTitleKey());
            currentTierRequiredPoints = currentTier.getRequiredPoints();
            currentTierValueLabel.setColor(currentTier.getTitleColor());
        }

        // For a tier requiring 500 points, this calls format(500, translated title).
        currentTierValueLabel.format(currentTierRequiredPoints, currentTierName);

        // One row is added for each tier, in the order getTiers returns them.
        for (ClanTierData tier : gameData.getTiers()) {
            ClanTierInfoWidget tierWidget = Pooling.WIDGET_POOL.obtain(ClanTierInfoWidget.class);
            tierWidget.setData(tier);

            tierWidgets.add(tierWidget);
        }
    }

    private void setEmpty() {
        if (tierWidgets == null) return;

        tierWidgets.freeChildren();
    }

    @Override
    public void hide() {
        // Freeing the rows before hiding returns them through the container's reset.
        setEmpty();
        super.hide();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.TIERS.getKey();
    }
}
