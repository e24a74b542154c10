/*
 * Builds the VIP reward dialog, which has two layouts that it swaps inside the same table cells.
 * When VIP is unlocked, show fills the dialog for the player's stored VIP level. That layout has a
 * title with the level, a segment stating how much more spending reaches the next level, and
 * pooled reward rows for that level. When VIP is locked, setInfoView swaps in a fixed message and
 * the level-one reward preview built once at construction. A MissionsLevelUpEvent re-applies the
 * level while the dialog is shown, and an overlay info button opens VIPRewardsInfoDialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs.offers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.MissionsLevelUpEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.offers.VIPManager;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarsLayer;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.AJuicyDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.offer.VIP.VIPProgressBar;
import com.dralevia.zombieoutpost.ui.widgets.offer.VIP.VIPRewardClaimWidget;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class VIPRewardClaimDialog extends AJuicyDialog implements EventListener {

    /**
     * Level whose rewards are previewed in the locked view.
     */
    private static final int INFO_DISPLAY_LEVEL = 1;
    private WidgetsContainer<ARewardWidget> initialRewardsInfo;
    private Table levelZeroInfoSegment;
    /**
     * Cells are kept so setInfoView and setLevel can replace their actors without rebuilding the
     * content table.
     */
    private Cell<?> topSegmentCell;
    private Cell<?> rewardsContainerCell;

    /**
     * Holds the same pooled rows as rewardsContainer; setRewards clears both together.
     */
    private Array<VIPRewardClaimWidget> rewardRows;

    private VIPProgressBar progressBar;

    private ILabel suggestionInfoLabel;

    private Table topSegment;

    private WidgetsContainer<VIPRewardClaimWidget> rewardsContainer;
    private AnimatedStarsLayer starsLayer;

    public VIPRewardClaimDialog() {
        dialog.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#262525")));
        dialog.bringBorderFront();

        starsLayer = new AnimatedStarsLayer();
        initAnimatedStarsLayer(starsLayer);
        dialog.addActor(starsLayer);

        // Registration lets onMissionsLevelUpEvent refresh the dialog while it is open.
        API.get(EventModule.class).registerEventListener(this);
    }

    private void initAnimatedStarsLayer(AnimatedStarsLayer starsLayer) {

        starsLayer.addStar(0.25f, 0.7f, 67);
        starsLayer.addStar(0.28f, 0.65f, 43);
    }

    @Override
    protected Drawable getDialogBackground() {
        return Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#f4e7de"));
    }

    @Override
    protected void constructContent(Table contentTable) {
        rewardRows = new Array<>();

        rewardsContainer = new WidgetsContainer<>(600, 212, 2, 32);

        topSegment = constructTopSegment();

        Table bottomSegment = constructBottomSegment();

        // Built here with the other segments so setInfoView only has to swap cell actors; its
        // preview rewards are read once and not refreshed later.
        initLevelZeroInfo();

        contentTable.padTop(2);
        topSegmentCell = contentTable.add(topSegment).growX().padTop(50);
        contentTable.row();
        rewardsContainerCell = contentTable.add(rewardsContainer).spaceTop(50).padLeft(38).padRight(38);
        contentTable.row();
        contentTable.add(bottomSegment).growX().spaceTop(22);
    }


    private Table constructTopSegment() {

        suggestionInfoLabel = Labels.make(GameFont.STROKED_24, Color.WHITE, I18NKeys.VIP_LEVEL_UP_INFO.getKey());
        suggestionInfoLabel.setWrap(true);
        suggestionInfoLabel.setAlignment(Align.center);
        progressBar = new VIPProgressBar();

        Table wrapper = new Table();
        wrapper.defaults().space(40);

        wrapper.add(suggestionInfoLabel).width(1000);
        wrapper.row();
        wrapper.add(progressBar).height(70).width(623);
        return wrapper;
    }

    private Table constructBottomSegment() {

        ILabel infoLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.WHITE.getColor(), I18NKeys.VIP_INFO.getKey());
        infoLabel.setWrap(true);
        infoLabel.setAlignment(Align.center);

        Table segmentTable = new Table();
        segmentTable.setBackground(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(Color.valueOf("#9c64d4")));
        segmentTable.add(infoLabel).width(950).pad(28, 100, 38, 100);
        return segmentTable;
    }

    public void setRewards(Array<ARewardPayload> payloads) {
        // Each row came from Pools.obtain, so it goes back to the pool before the container drops
        // it; clearing first would leave no children to iterate and free.
        for (Actor widget : rewardsContainer.getChildren()) {
            Pools.free(widget);
        }
        rewardsContainer.clearChildren();

        rewardRows.clear();
        for (ARewardPayload rewardPayload : payloads) {
            // Zero-count rewards get no row, so there can be fewer rows than payloads.
            if(rewardPayload.getCount() == 0) {
                continue;
            }

            VIPRewardClaimWidget row = Pools.obtain(VIPRewardClaimWidget.class);
            row.setData(rewardPayload);
            rewardRows.add(row);
            rewardsContainer.add(row);
        }
    }

    @Override
    public void show() {
        super.show();

        // Runs after super.show; the chosen branch decides which actors the top cell and the
        // rewards cell hold.
        if(API.get(VIPManager.class).isVIPUnlocked()) {
            setLevel(API.get(SaveData.class).getUniversalAccount().getPurchaseInfo().getVipLevel());
        } else {
            setInfoView();
        }
    }

    private void initLevelZeroInfo() {
        ILabel infoLabel = Labels.make(GameFont.BOLD_36, Color.valueOf("#49403d"), I18NKeys.VIP_LOCKED_INFO.getKey());
        infoLabel.setWrap(true);
        infoLabel.setAlignment(Align.center);
        levelZeroInfoSegment = new Table();
        levelZeroInfoSegment.add(infoLabel).width(800).padTop(10);


        Array<ARewardPayload> payloads = GameData.get().getVipOfferGameData().getRewardsForLevel(INFO_DISPLAY_LEVEL);

        initialRewardsInfo = WidgetsContainer.makeHorizontal();
        initialRewardsInfo.defaults().size(175).space(15);

        for (ARewardPayload payload : payloads) {
            ARewardWidget rewardWidget = ARewardWidget.obtain(payload);

            initialRewardsInfo.add(rewardWidget);
        }

    }

    /**
     * Activates level0 infomation mode of the dialog
     */
    public void setInfoView() {
        titleLabel.setText(I18NKeys.VIP_STATUS.getKey());

        topSegmentCell.setActor(levelZeroInfoSegment);
        rewardsContainerCell.setActor(initialRewardsInfo);
    }

    private void setLevel(int level) {
        titleLabel.setText(I18NKeys.LEVEL_X_VIP.getKey());
        // The title shows the raw stored level, while the rewards below use the clamped one.
        titleLabel.format(level);

        updateProgressbarState(level);

        // Clamped into 1..max, so a stored level of 0 reads the level-one rewards; with a max of
        // 5, level 7 maps to 5, which also hides the progress segment.
        int mappedLevel = MathUtils.clamp(level, 1, GameData.get().getVipOfferGameData().getMaxLevel());

        // if max level, no need to show last sub-level progressbar
        if(mappedLevel == GameData.get().getVipOfferGameData().getMaxLevel()) {
            topSegmentCell.setActor(null);
        } else {
            topSegmentCell.setActor(topSegment);
        }
        // Restored here because setInfoView may have put the preview container in this cell.
        rewardsContainerCell.setActor(rewardsContainer);

        Array<ARewardPayload> payloads = GameData.get().getVipOfferGameData().getRewardsForLevel(mappedLevel);
        setRewards(payloads);
    }

    private void updateProgressbarState(int level) {

        // Next target level, capped at max; at the max level it equals the current level, e.g.
        // with a max of 5, level 5 gives 5.
        int nextLevel = MathUtils.clamp(level + 1, 1, GameData.get().getVipOfferGameData().getMaxLevel());
        float currentAmountUSD = API.get(SaveData.class).getUniversalAccount().getPurchaseInfo().getPurchaseAmountUSD();

        // Remaining spend in USD to reach the next level's price; it is zero or negative once the
        // player has spent that much or more.
        float amount = (GameData.get().getVipOfferGameData().getPriceForLevel(nextLevel) -  currentAmountUSD);
        // round to 2 decimals
        amount = Math.round(amount * 100.0f) / 100.0f;

        // hard rounding only when the remaining amount is not close to zero
        boolean hardRound = Math.abs(amount) > 0.1f ? true : false;

        // Converts the USD remainder with VIPManager.RATE and appends the currency symbol; the
        // label receives the cost, then the next level number.
        String cost = UIUtils.USDToLocal(amount, VIPManager.RATE, hardRound) + VIPManager.CURRENCY_SYMBOL;
        suggestionInfoLabel.format(cost, nextLevel);

        progressBar.setLevels(level, nextLevel);
    }

    @EventHandler
    public void onMissionsLevelUpEvent(MissionsLevelUpEvent event) {
        // Ignored while hidden or while VIP is locked, so this event never replaces the locked
        // preview.
        if(isShown()) {
            if(API.get(VIPManager.class).isVIPUnlocked()) {
                setLevel(API.get(SaveData.class).getUniversalAccount().getPurchaseInfo().getVipLevel());
            }
        }
    }

    @Override
    protected void constructTitleSegment(Table topSegment) {
        super.constructTitleSegment(topSegment);

        titleLabelCell.pad(45);

        topSegment.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#9c64d4")));
    }

    @Override
    protected void constructOverlay(Table overlayTable) {
        PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();

        infoButton.setClickBoxPad(130, 110);
        infoButton.setOnClick(() -> DialogManager.show(VIPRewardsInfoDialog.class));

        // construct shadow overlay
        Image shadowImage = new Image(Squircle.SQUIRCLE_80_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000066")));
        Table shadowOverlay = new Table();
        shadowOverlay.setFillParent(true);
        shadowOverlay.pad(2);
        shadowOverlay.add(shadowImage).growX().expandY().bottom();

        // Both buttons expand, which pushes the info button to the top-left corner and the close
        // button to the top-right of the same row.
        overlayTable.add(infoButton).expand().left().top().pad(60);

        overlayTable.add(closeButton).expand().top().right().pad(26, 0, 0, 48);

        // The shadow is added with addActor rather than as a cell, so it covers the whole overlay
        // through setFillParent and sits on the bottom edge, inset by its 2-unit pad.
        overlayTable.addActor(shadowOverlay);
    }


    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    protected GameFont getTitleFont() {
        return GameFont.STROKED_40;
    }
}
