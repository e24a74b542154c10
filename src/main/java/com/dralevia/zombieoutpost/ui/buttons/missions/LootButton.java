/*
 * Shows the manual loot button, which switches between a "loot" caption and an animated "looting"
 * caption with dots, and draws a progress bar behind it. Each frame, act polls the LootingSystem
 * for loot progress and a speed boost, fills the bar and flips the caption only when progress
 * crosses zero. The caption and a shovel cost row with the current shovel count are rebuilt
 * together in a fresh table each time the view changes. The shovel count is refreshed from the
 * currency bank at build time and whenever the shovel currency changes.
 */
package com.dralevia.zombieoutpost.ui.buttons.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.loot.LootingSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.JuicyOffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

public class LootButton extends JuicyOffsetButton implements EventListener {

    private ILabel lootLabel;
    private ILabel lootingProgressLabel;
    private Container<Actor> lootLabelContainer;
    /**
     * Remembers which caption is shown, so act rebuilds the content only on a transition instead
     * of every frame.
     */
    private boolean showingProgress;
    private UniversalProgressBar lootProgressBar;
    private Image lootSpeedBadge;
    private Table shovelCostContent;
    private ILabel shovelCountLabel;

    public LootButton() {
        super(OffsetButton.Style.GREEN_JUICY_55_30);
        API.get(EventModule.class).registerEventListener(this);
        // Returns early if buildInner has not created the count label yet.
        refreshShovelCount();
    }

    @Override
    protected void buildInner(Table innerTable) {
        super.buildInner(innerTable);

        lootLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), I18NKeys.LOOT_CAPS.getKey());
        lootLabel.setAlignment(Align.center);

        lootingProgressLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
        lootingProgressLabel.setAlignment(Align.center);
        lootingProgressLabel.setText(I18NKeys.LOOTING_DOTS.getKey());

        lootProgressBar = new UniversalProgressBar.Builder(Squircle.SQUIRCLE_55.getRegionName(), Color.valueOf("#9ee996"))
                .maxProgress(1.0f)
                .build();
        // Fills the inner table and is sent to the back once built, so it draws behind the caption
        // like a background fill.
        lootProgressBar.setFillParent(true);

        innerTable.addActor(lootProgressBar);

        lootLabelContainer = new Container<>();
        lootLabelContainer.fill();
        // The negative top padding lifts the caption row 8 units.
        UIUtils.wrap(lootLabelContainer, innerTable).padTop(-8f);

        lootSpeedBadge = new Image(Resources.getDrawable("ui-looting-speed-up-badge"), Scaling.fit);
        lootSpeedBadge.setVisible(false);
        UIUtils.wrap(lootSpeedBadge, innerTable).top().left().size(88f).padTop(-10f).padLeft(-12f);

        final Image shovelIcon = new Image(CustomCurrency.LOOT_SHOVEL.getDrawable(), Scaling.fit);
        shovelCountLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
        shovelCountLabel.setAlignment(Align.left);

        shovelCostContent = new Table() {
            @Override
            public void layout() {
                super.layout();
                // The icon is placed by hand after layout: at the 50-unit row height set in
                // setCenteredContent it gets y = (50 - 60) * 0.5 = -5, overhanging the row by 5
                // units above and below, and the label's 68-unit left pad keeps text clear of it.
                shovelIcon.setBounds(9f, (getHeight() - 60f) * 0.5f, 60f, 60f);
            }
        };
        shovelCostContent.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#00000033")));
        shovelCostContent.pad(0f, 9f, 0f, 9f);
        shovelCostContent.defaults().left();
        shovelCostContent.add(shovelCountLabel).padBottom(8f).padLeft(68f);
        shovelCostContent.addActor(shovelIcon);

        lootProgressBar.toBack();
        setLootView();
        refreshShovelCount();

    }

    private void setProgressView() {
        setCenteredContent(lootingProgressLabel);
    }

    private void setLootView() {
        setCenteredContent(lootLabel);
    }

    @EventHandler
    public void onShovelCountChanged(MissionCurrencyChangedEvent event) {
        // Ignores changes to other mission currencies.
        if (event.getCurrencyType() != CustomCurrency.LOOT_SHOVEL) return;
        refreshShovelCount();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        final LootingSystem lootingSystem = API.get(LootingSystem.class);
        final float lootProgress = lootingSystem.getLootProgress();

        final boolean hasPlayerLootingSpeedBoost = lootingSystem.hasPlayerLootingSpeedBoost();
        // The speed badge is shown or hidden every frame from the current boost state.
        lootSpeedBadge.setVisible(hasPlayerLootingSpeedBoost);

        lootProgressBar.setCurrentProgress(lootProgress);

        boolean animateSet = false;

        // Any positive progress counts as looting; returning to zero after showing progress
        // switches back and asks the bar to animate the reset.
        if (lootProgress > 0) {
            // looting is happening
            if (!showingProgress) {
                showingProgress = true;
                setProgressView();
            }
        } else {
            if (showingProgress) {
                // looting just finished
                showingProgress = false;
                setLootView();
                animateSet = true;
            }
        }

        if (showingProgress) {
            double threshold = 4;

            // Four dot stages by quarter: for example 0.3 is below 0.5 and shows one dot, 0.8
            // shows three.
            if (lootProgress < 1f / threshold) {
                lootingProgressLabel.format("");
            } else if (lootProgress < 2f / threshold) {
                lootingProgressLabel.format(".");
            } else if (lootProgress < 3f / threshold) {
                lootingProgressLabel.format("..");
            } else {
                lootingProgressLabel.format("...");
            }


        }

        lootProgressBar.setCurrentProgress(lootProgress, animateSet);
    }

    private void refreshShovelCount() {
        if (shovelCountLabel == null) return;

        final int amount = CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL);
        shovelCountLabel.setText(BigNumber.getFriendlyString(amount));
        // Any amount of zero or less shows the count in red.
        shovelCountLabel.setColor(amount > 0 ? ColorLibrary.WHITE.getColor() : Color.valueOf("#e81b1b"));
    }

    private void setCenteredContent(Actor content) {
        // Skips the call if the container has not been created yet.
        if (lootLabelContainer == null) return;

        Table container = new Table();
        container.defaults().center();
        container.add(content);
        container.row();
        // The same shovelCostContent table is moved into each new container, so it keeps its
        // content and background across caption switches.
        container.add(shovelCostContent).height(50f).padTop(5f);

        lootLabelContainer.setActor(container);
    }
}
