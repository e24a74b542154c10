/*
 * Builds the Harbor Pass screen of the funds UI. It tints the free, premium and elite reward
 * columns and gives each column a banner with a badge, colour, title, optional cost and claimed
 * state. It adds a reset timer, a quests button and a progress panel to the base art segment. The
 * panel holds a bar with a cap-purchase button at its left end and a level indicator at its right
 * end, and updateProgressBar later refills both from FundsManager, so constructArtSegment must
 * have created them first. Named spine animation events and hiding the content both post audio
 * events.
 */
package com.dralevia.zombieoutpost.ui.widgets.funds.contents;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.game.funds.FundsGameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.logic.funds.HarborPassController;
import com.dralevia.zombieoutpost.logic.funds.HarborPassCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.harborpass.HarborPassQuestsNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.dialogs.funds.HarborPassPurchaseCapsDialog;
import com.dralevia.zombieoutpost.ui.dialogs.funds.HarborPassQuestsDialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.OverflownTable;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.funds.AFundMilestoneWidget;
import com.dralevia.zombieoutpost.ui.widgets.funds.FundEliteBackground;
import com.dralevia.zombieoutpost.ui.widgets.funds.FundPremiumBackground;
import com.dralevia.zombieoutpost.ui.widgets.funds.banners.AFundBannerWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;
import lombok.Getter;

import java.util.Locale;

public class HarborPassContent extends AFundContent {

    /**
     * Shows progress inside the current level; it is assigned in constructProgressSegment and is
     * null until then.
     */
    @Getter
    private UniversalProgressBar progressBar;

    /**
     * Opens the cap purchase dialog; it is assigned in constructProgressSegment.
     */
    @Getter
    private IconButton capButton;

    /**
     * Opens the quests dialog and is registered with the quests notification provider in
     * constructQuestsLayer.
     */
    @Getter
    private IconButton questsButton;

    /**
     * Its label text is rewritten on every updateProgressBar call and shows a number one above the
     * level index it is computed from.
     */
    private AFundMilestoneWidget levelIndicator;

    /**
     * Counts down the controller's Harbor Pass reset timer.
     */
    private TimerWidget timerWidget;

    /**
     * Binds the inherited fundType to HARBOR_PASS, so every FundsManager lookup below uses that
     * fund.
     */
    public HarborPassContent() {
        super(FundsManager.FundType.HARBOR_PASS);
    }

    @Override
    protected void decorateFundColumns() {
        // Free
        OverflownTable freeChecker = new OverflownTable(0, 843);
        freeChecker.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#efe0b8")));
        fundColumns.get(FundsGameData.RewardColumn.FREE).addActor(freeChecker);
        // toBack moves the fill to the first child slot, so it draws beneath whatever the column
        // already holds; the premium and elite backgrounds below use the same step.
        freeChecker.toBack();

        // Premium
        FundPremiumBackground premiumBackground = new FundPremiumBackground(fundType);
        fundColumns.get(FundsGameData.RewardColumn.PREMIUM).addActor(premiumBackground);
        premiumBackground.toBack();

        // Elite
        FundEliteBackground eliteBackground = new FundEliteBackground();
        fundColumns.get(FundsGameData.RewardColumn.ELITE).addActor(eliteBackground);
        eliteBackground.toBack();
    }

    @Override
    protected void initBanners() {
        // The base banners are set up first, and then this fund's three banners are stored under
        // their column keys.
        super.initBanners();

        // Locale.ENGLISH keeps lower-casing independent of the device locale, so HARBOR_PASS
        // becomes "harbor_pass" and the ids below become "harbor_pass_premium" and
        // "harbor_pass_premium_iap".
        String fundType = this.fundType.name().toLowerCase(Locale.ENGLISH);

        // Free
        HarborPassBannerWidget freeWidget = new HarborPassBannerWidget(this.fundType);
        freeWidget.setTitleBadge(Resources.getDrawable("ui-funds-harbor-pass-free-badge"));
        freeWidget.setBackgroundColor(Color.valueOf("#efe0b8"));
        freeWidget.setTitle(I18NKeys.FREE.getKey());
        // The free banner gets no cost, only a claimed state taken from whether the FREE column
        // counts as purchased.
        freeWidget.setClaimed(FundsManager.isColumnPurchased(this.fundType, FundsGameData.RewardColumn.FREE));

        // Premium
        String premiumMilestoneId = MiscUtils.append(fundType, "_", FundsGameData.RewardColumn.PREMIUM.name().toLowerCase(Locale.ENGLISH)).toString();
        String premiumIAPId = MiscUtils.append(premiumMilestoneId, "_iap").toString();

        HarborPassBannerWidget premiumWidget = new HarborPassBannerWidget(this.fundType);
        premiumWidget.setTitleBadge(Resources.getDrawable("ui-funds-harbor-pass-premium-badge"));
        premiumWidget.setBackgroundColor(this.fundType.getVisuals().getAccentColor());
        premiumWidget.setTitle(I18NKeys.PREMIUM_CAPS.getKey());
        // The price comes from the fund's cost map for this column, and the banner also receives
        // the milestone and IAP ids built above.
        premiumWidget.setCost(this.fundType.getGameData().getCostMap().get(FundsGameData.RewardColumn.PREMIUM), premiumMilestoneId, premiumIAPId);
        premiumWidget.setClaimed(FundsManager.isColumnPurchased(this.fundType, FundsGameData.RewardColumn.PREMIUM));

        // Elite
        String eliteMilestoneId = MiscUtils.append(fundType, "_", FundsGameData.RewardColumn.ELITE.name().toLowerCase(Locale.ENGLISH)).toString();
        String eliteIAPId = MiscUtils.append(eliteMilestoneId, "_iap").toString();

        HarborPassBannerWidget eliteWidget = new HarborPassBannerWidget(this.fundType);
        eliteWidget.setCost(this.fundType.getGameData().getCostMap().get(FundsGameData.RewardColumn.ELITE), eliteMilestoneId, eliteIAPId);
        eliteWidget.setTitleBadge(Resources.getDrawable("ui-funds-harbor-pass-elite-badge"));
        eliteWidget.setBackgroundColor(Color.valueOf("#ffbb4b"));
        eliteWidget.setTitle(I18NKeys.ELITE_CAPS.getKey());
        eliteWidget.setClaimed(FundsManager.isColumnPurchased(this.fundType, FundsGameData.RewardColumn.ELITE));

        // Add
        fundBanners.put(FundsGameData.RewardColumn.FREE, freeWidget);
        fundBanners.put(FundsGameData.RewardColumn.PREMIUM, premiumWidget);
        fundBanners.put(FundsGameData.RewardColumn.ELITE, eliteWidget);
    }

    @Override
    protected Table constructArtSegment() {
        // The cast throws if the HARBOR_PASS controller is not a HarborPassController.
        HarborPassController fundController = (HarborPassController) FundsManager.FundType.HARBOR_PASS.getController();

        timerWidget = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
        timerWidget.padLeft(3).padRight(20);
        timerWidget.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000065")));
        // The timer reads the controller's reset timer key and only starts ticking after resume.
        timerWidget.setTimerKey(fundController.getHarborPassResetTimer());
        timerWidget.resume();

        Table progressSegment = constructProgressSegment();

        Table questsLayer = constructQuestsLayer();

        // Fixed at 580 high, the segment takes a timer row, and below it a progress row that
        // expandY().bottom() pushes to the bottom, with padBottom(-8) letting the panel hang 8
        // pixels past the bottom edge.
        Table artSegment = super.constructArtSegment();
        artSegment.setHeight(580);
        artSegment.row();
        artSegment.add(timerWidget);
        artSegment.row();
        artSegment.add(progressSegment).expandY().bottom().height(230).width(764).padBottom(-8);

        // The layer is added as a plain child rather than a cell, so with fillParent it overlays
        // the whole segment instead of taking a row.
        artSegment.addActor(questsLayer);

        // Each listed spine event name maps to one global audio event, and any other event name is
        // ignored.
        this.spineActor.getState().addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                super.event(entry, event);

                if (event.getData().getName().equals("talk-start")) {
                    AudioManager.controller().postGlobalEvent(847735479L);
                } else if (event.getData().getName().equals("talk-stop")) {
                    AudioManager.controller().postGlobalEvent(204310045L);
                } else if (event.getData().getName().equals("plane-appear")) {
                    AudioManager.controller().postGlobalEvent(856468824L);
                }
            }
        });

        return artSegment;
    }

    private Table constructQuestsLayer() {
        questsButton = WidgetLibrary.ICON_BUTTON("ui-funds-quests-icon");
        questsButton.setOnClick(() -> DialogManager.show(HarborPassQuestsDialog.class));

        // Registering the button lets the quests notification provider mark it.
        NotificationsManager.registerButton(HarborPassQuestsNotificationProvider.class, questsButton);

        Table questsButtonBackground = new Table();
        questsButtonBackground.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000060")));

        // The negative right pad lets the button reach 20 pixels past its dark backing.
        questsButtonBackground.add(questsButton).grow().padRight(-20);

        Table questsLayer = new Table();
        questsLayer.setFillParent(true);
        // The 190x185 backing is pinned to the bottom-right corner, 45 pixels from the right and
        // 35 from the bottom.
        questsLayer.add(questsButtonBackground).size(190, 185).expand().right().bottom().padRight(45).padBottom(35);

        return questsLayer;
    }

    private Table constructProgressSegment() {
        // Decorator
        Image plusIcon = new Image(Resources.getDrawable("ui-currency-green-plus-icon"));

        Table plusIconLayer = new Table();
        plusIconLayer.setFillParent(true);
        // Negative pads push the plus icon 6 pixels outside the cap button's bottom-right corner.
        plusIconLayer.add(plusIcon).expand().bottom().right().padBottom(-6).padRight(-6);

        // Cap button
        capButton = WidgetLibrary.ICON_BUTTON(HarborPassCurrency.CAP.getDrawable());
        // The whole panel behind this button is clickable too, and this listener takes the
        // touch-down so that pressing the cap button is meant to be handled by the button alone.
        capButton.addListener(UIUtils.getTouchdownConsumeListener());
        capButton.setOnClick(() -> {
            DialogManager.show(HarborPassPurchaseCapsDialog.class);
        });

        capButton.addActor(plusIconLayer);

        Table capLayer = new Table();
        capLayer.setFillParent(true);
        // With padLeft(-50) the 110-pixel button hangs 50 pixels past the bar's left end; the
        // level indicator below mirrors this on the right.
        capLayer.add(capButton).expandX().left().padLeft(-50).size(110);

        // Level indicator
        levelIndicator = new AFundMilestoneWidget.HarborPassMilestoneWidget();
        levelIndicator.setActive();

        Table levelLayer = new Table();
        levelLayer.setFillParent(true);
        levelLayer.add(levelIndicator).expandX().right().padRight(-50).size(100);

        // Progress bar
        progressBar = new UniversalProgressBar.Builder(Squircle.SQUIRCLE_20.getRegionName(), Color.valueOf("#ffbb4b"))
                .background(Squircle.SQUIRCLE_20.getRegionName(), Color.valueOf("#483c30"))
                .border(Squircle.SQUIRCLE_20_BORDER.getRegionName(), Color.valueOf("#483c30"))
                .label(Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor()))
                .maxProgress(1)
                .build();

        // Both fill-parent layers sit on top of the bar, so the button and indicator overlay its
        // two ends.
        progressBar.addActor(capLayer);
        progressBar.addActor(levelLayer);

        Image topDecor = new Image(Squircle.SQUIRCLE_10.getDrawable(Color.valueOf("#fff9ea")));
        Image bottomDecor = new Image(Squircle.SQUIRCLE_10.getDrawable(Color.valueOf("#a79c80")));
        Image lineDecor = new Image((Resources.getDrawable("ui-white-pixel", Color.valueOf("#a79c80"))));

        Table decorLayer = new Table();
        decorLayer.setFillParent(true);
        // A light strip near the top left, a darker strip near the bottom right and a 30-pixel
        // line along the bottom decorate the panel.
        decorLayer.add(topDecor).expandY().top().left().padTop(20).padLeft(62).width(100);
        decorLayer.row();
        decorLayer.add(bottomDecor).expandY().bottom().right().padRight(38).padBottom(10).width(93);
        decorLayer.row();
        decorLayer.add(lineDecor).height(30).growX();

        // Background
        BorderedTable backgroundWrapper = new BorderedTable();
        // With its origin at the bottom, the press scale of 0.96 squashes the panel vertically
        // toward its bottom edge while the width stays the same.
        backgroundWrapper.setPressedScale(1f, 0.96f);
        backgroundWrapper.setOrigin(Align.bottom);
        backgroundWrapper.addActor(decorLayer);
        backgroundWrapper.setBackground(Squircle.SQUIRCLE_62_TOP.getDrawable(Color.valueOf("#efe0b8")));
        backgroundWrapper.setBorderDrawable(Squircle.SQUIRCLE_62_BORDER_TOP.getDrawable(Color.valueOf("#4a3e33")));
        // The 110-pixel side pads leave room for the cap button and the level indicator at the
        // bar's ends.
        backgroundWrapper.add(progressBar).height(80).growX().padLeft(110).padRight(110).padBottom(20);
        // This is called after the decor and bar are added, so the border draws over them.
        backgroundWrapper.bringBorderFront();
        backgroundWrapper.setOnClick(() -> DialogManager.show(HarborPassQuestsDialog.class));

        return backgroundWrapper;
    }

    /**
     * Example: with fundLevel 3, maxLevel 10, required(3)=100 and required(4)=250, the bar gets a
     * max of 150 and the progress since level 3, and the label shows 5; at max with
     * required(10)=900 and required(9)=800 it shows 100 of 100 and the label shows 11.
     */
    @Override
    protected void updateProgressBar() {
        super.updateProgressBar();

        int fundLevel = FundsManager.getCurrentLevel(fundType);
        float fundMilestoneRequiredProgress = FundsManager.getRequiredProgress(fundType, fundLevel);

        if (FundsManager.reachedMax(fundType)) {
            float fundMilestonePrevRequiredProgress = FundsManager.getRequiredProgress(fundType, fundLevel - 1);

            progressBar.setMaxProgress(fundMilestoneRequiredProgress - fundMilestonePrevRequiredProgress);
            progressBar.setCurrentProgress(fundMilestoneRequiredProgress - fundMilestonePrevRequiredProgress, true);

            levelIndicator.getLabel().setText(FundsManager.getMaxLevel(fundType) + 1);
        } else {
            // The clamp keeps the next-level lookup within maxLevel.
            int clampedFundLevel = Math.min(fundLevel + 1, FundsManager.getMaxLevel(fundType));
            float fundMilestoneNextRequiredProgress = FundsManager.getRequiredProgress(fundType, clampedFundLevel);

            float fundMilestoneProgress = FundsManager.getProgressFromCurrentLevelRequiredProgress(fundType);

            progressBar.setMaxProgress(fundMilestoneNextRequiredProgress - fundMilestoneRequiredProgress);
            progressBar.setCurrentProgress(fundMilestoneProgress);

            levelIndicator.getLabel().setText(clampedFundLevel + 1);
        }
    }

    @Override
    public void onHide() {
        super.onHide();

        // The audio event is posted after the base hide handling runs.
        AudioManager.controller().postGlobalEvent(198805082L);
    }

    /**
     * A fund banner with an extra badge image that sits over its top edge.
     */
    public static class HarborPassBannerWidget extends AFundBannerWidget {
        private final Image titleBadge;
        private final Cell<Image> titleBadgeCell;

        public HarborPassBannerWidget(FundsManager.FundType fundType) {
            super(fundType);

            titleBadge = new Image();
            titleBadge.setScaling(Scaling.fit);

            Table badgeLayer = new Table();
            badgeLayer.setFillParent(true);
            // The cell is kept so setTitleBadge can resize it, and the negative pads move the
            // badge 30 pixels left and 23 pixels above the top.
            titleBadgeCell = badgeLayer.add(titleBadge).padLeft(-30).expand().top().padTop(-23);

            addActor(badgeLayer);

            titleLabelCell.padBottom(55);
            // The badge layer is added after the title, so the title is brought to the front to
            // draw over it.
            titleLabel.toFront();
        }

        /**
         * The cell is sized to twice the drawable's minimum size, so an 80x40 badge gets a 160x80
         * cell, and Scaling.fit keeps its aspect ratio; the drawable must not be null.
         */
        public void setTitleBadge(Drawable drawable) {
            titleBadge.setDrawable(drawable);
            titleBadgeCell.size(drawable.getMinWidth() * 2, drawable.getMinHeight() * 2);
        }
    }
}
