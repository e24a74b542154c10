/*
 * Shows one trade location card: the location art inside a frame, a nameplate, a level-number
 * badge, a yellow sign and a bottom-right slot. The constructor puts the art in this table's only
 * cell and layers the other pieces over it as fill-parent tables added with addActor; negative
 * padding pushes some of them past the card's edges. setData fills the title, the level number and
 * the art from TradeLevelManager and the saved global level. After that, one of
 * setCurrentTradeView, setNextTradeView or setBlockedView picks the sign image, which of three
 * prebuilt widgets fills the corner slot, and the white or red tint. The block button forwards
 * clicks to the runnable given to setOnBlockedActionClick.
 */
package com.dralevia.zombieoutpost.ui.pages.trade.entrance.sections;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.IRunningLabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.LevelMetaData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyIconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeRoadmapLocationSection extends Table {

    /**
     * Used only when the location art cannot be loaded in setData.
     */
    private static final Logger log = LoggerFactory.getLogger(TradeRoadmapLocationSection.class);
    private final IRunningLabel levelNameLabel;
    private final Table levelNameWidget;
    private final Image levelIcon;
    private final Image levelIconFrame;
    private final Image signIcon;
    private final Table progressSignWidget;
    private final JuicyIconButton blockedActionButton;
    private final Table blockIconWrapper;
    private final Table toCurrentTradeArrowIconWrapper;
    private final Table toNextTradeArrowIconWrapper;
    /**
     * Holds exactly one of the three prebuilt corner wrappers, which the view setters swap in; the
     * wrappers are built once and reused.
     */
    private final Container<Table> arrowContainer;
    private final ILabel levelNumberLabel;
    /**
     * May be null; the button click is then ignored.
     */
    private Runnable onBlockedActionClick;

    public TradeRoadmapLocationSection() {
        levelNameLabel = Labels.makeRunning(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), "");
        levelNameLabel.setAlignment(Align.center);

        levelNameWidget = new Table();
        levelNameWidget.setBackground(Resources.getDrawable("ui-trade-sweep-location-nameplate"));
        levelNameWidget.add(levelNameLabel).width(483f).pad(10f, 60f, 35f, 60f);

        var levelNameWidgetContainer = new Table();
        levelNameWidgetContainer.setFillParent(true);
        // expand().top() pins the nameplate to the card's top edge, and padTop(-35) lifts it
        // partly above that edge.
        levelNameWidgetContainer.add(levelNameWidget).width(603f).expand().top().padTop(-35f);

        levelIcon = new Image();
        levelIconFrame = new Image(Resources.getDrawable("ui-trade-sweep-arts-frame"));
        // Fills the whole card, including the 60-unit padding around the art, so the frame
        // surrounds the art.
        levelIconFrame.setFillParent(true);

        signIcon = new Image();
        signIcon.setScaling(Scaling.fit);
        progressSignWidget = new Table();
        progressSignWidget.setBackground(Resources.getDrawable("ui-trade-sweep-yellowsign"));
        progressSignWidget.add(signIcon).grow().pad(100f, 100f, 120f, 100f);

        var progressSignWidgetContainer = new Table();
        progressSignWidgetContainer.setFillParent(true);
        // padLeft(-100) lets the 336x352 sign hang past the card's left edge.
        progressSignWidgetContainer.add(progressSignWidget).size(336f, 352f).expand().left().padLeft(-100f);

        blockedActionButton = new JuicyIconButton(OffsetButton.Style.WHITE_GRAY_JUICY_60_20, "ui-asm-reward-icon");
        blockedActionButton.getIconCell().pad(22);
        // The callback field is read at click time, so it can be set or replaced after
        // construction.
        blockedActionButton.setOnClick(() -> {
            if (onBlockedActionClick == null) {
                return;
            }
            onBlockedActionClick.run();
        });

        blockIconWrapper = new Table();
        blockIconWrapper.setFillParent(true);
        blockIconWrapper.add(blockedActionButton).size(280f, 280f).padRight(-30f);

        var toCurrentTradeArrowIcon = new Image(Resources.getDrawable("ui-trade-sweep-arrow-green"));
        // Scale affects only drawing, so the arrow appears twice as large while the layout
        // reserves its unscaled size.
        toCurrentTradeArrowIcon.setScale(2f);

        toCurrentTradeArrowIconWrapper = new Table();
        toCurrentTradeArrowIconWrapper.setFillParent(true);
        toCurrentTradeArrowIconWrapper.add(toCurrentTradeArrowIcon);

        var toNextTradeArrowIcon = new Image(Resources.getDrawable("ui-trade-sweep-arrow-red"));
        toNextTradeArrowIcon.setScale(2f);

        toNextTradeArrowIconWrapper = new Table();
        toNextTradeArrowIconWrapper.setFillParent(true);
        toNextTradeArrowIconWrapper.add(toNextTradeArrowIcon).padRight(30f);

        arrowContainer = new Container<>();
        var arrowContainerWrapper = new Table();
        arrowContainerWrapper.setFillParent(true);
        // Places whichever wrapper is currently set in the card's bottom-right corner.
        arrowContainerWrapper.add(arrowContainer).expand().bottom().right();

        levelNumberLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
        var levelNameBackground = new Table();
        levelNameBackground.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#00000080")));
        levelNameBackground.add(levelNumberLabel).pad(10f);

        var levelNameBackgroundContainer = new Table();
        levelNameBackgroundContainer.setFillParent(true);
        levelNameBackgroundContainer.add(levelNameBackground).size(225f, 65f).expand().top().padTop(100f);

        // Children draw in the order they were added, so the frame, nameplate, sign, corner slot
        // and level badge all appear over the art.
        add(levelIcon).size(628f, 614f).pad(60f);
        addActor(levelIconFrame);
        addActor(levelNameWidgetContainer);
        addActor(progressSignWidgetContainer);
        addActor(arrowContainerWrapper);
        addActor(levelNameBackgroundContainer);
    }

    public void setData() {
        LevelMetaData currentLevel = TradeLevelManager.getCurrentLevelMetaDatum();
        if (currentLevel == null) {
            return;
        }
        levelNameLabel.setText(currentLevel.getTitle());

        // The badge shows the saved global level as formatted by GameData, not a number taken from
        // the level metadata.
        final int globalLevel = API.get(SaveData.class).get().globalLevel;
        levelNumberLabel.setText(GameData.get().getFormattedLevelNumber(globalLevel));

        // The level counts as completed when the current location index is past this level's
        // location. For example, current location 3 and level location 2 give true, so the art is
        // replaced by a plain white-pixel drawable.
        boolean isCurrentLevelCompleted = TradeLevelManager.getCurrentLocation().getIndex() > currentLevel.getLocationData().getIndex();

        if (isCurrentLevelCompleted) {
            levelIcon.setDrawable(Resources.getDrawable("ui-white-pixel"));
        } else {
            // Any exception from the lookup is logged, and a squircle drawable is used instead so
            // the card still draws.
            try {
                String icon = currentLevel.getIcon();
                Drawable drawable = Resources.getDrawable(icon);
                levelIcon.setDrawable(drawable);
            } catch (Exception e) {
                log.error("Failed to find location icon", e);
                levelIcon.setDrawable(Squircle.SQUIRCLE_50_LEFT.getDrawable());
            }
        }
    }

    public void setCurrentTradeView() {
        progressSignWidget.setVisible(true);
        signIcon.setDrawable(Resources.getDrawable("ui-trade-sweep-yellowsign-2"));
        arrowContainer.setActor(toCurrentTradeArrowIconWrapper);
        setEnabled();
    }

    public void setNextTradeView() {
        progressSignWidget.setVisible(true);
        signIcon.setDrawable(Resources.getDrawable("ui-trade-sweep-yellowsign-1"));
        arrowContainer.setActor(toNextTradeArrowIconWrapper);
        setEnabled();
    }

    public void setBlockedView() {
        progressSignWidget.setVisible(false);
        // The sign is hidden in this view, so its image is cleared as well.
        signIcon.setDrawable(null);
        arrowContainer.setActor(blockIconWrapper);
        setDisabled();
    }

    /**
     * Each view setter resets the tint, so leaving the blocked view restores the art, frame and
     * nameplate from red to white.
     */
    private void setEnabled() {
        levelIcon.setColor(Color.WHITE);
        levelIconFrame.setColor(Color.WHITE);
        levelNameWidget.setColor(Color.WHITE);
    }

    private void setDisabled() {
        levelIcon.setColor(Color.RED);
        levelIconFrame.setColor(Color.RED);
        levelNameWidget.setColor(Color.RED);
    }

    public void setOnBlockedActionClick(Runnable onBlockedActionClick) {
        this.onBlockedActionClick = onBlockedActionClick;
    }

    /**
     * Returns the block button itself; it sits in the card only while the blocked view is set.
     */
    public Actor getBlockedActionAnchor() {
        return blockedActionButton;
    }
}
