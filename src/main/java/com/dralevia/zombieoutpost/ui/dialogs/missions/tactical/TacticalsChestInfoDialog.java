/*
 * Shows a dialog listing the chance of each mission rarity for one tactical chest level, with
 * arrow buttons to step through the levels. constructContent builds the level selector and an
 * empty row container. show and showWithLevelChangeAnimation read the saved chest level and call
 * setData, which refreshes the label and arrows and rebuilds the rows through displayRows. Eleven
 * row widgets, one per rarity number from 0 to 10, are built once and re-added each time the level
 * changes. hide cancels the delayed arrow click that showWithLevelChangeAnimation queues.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions.tactical;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.dralevia.zombieoutpost.ui.widgets.missions.StarWidget;

public class TacticalsChestInfoDialog extends ADialog {

    /**
     * Holds only the rows for the displayed level; setData clears it and displayRows refills it.
     */
    private Table rarityProbabilityContainer;
    /**
     * Index i holds the row for MRarity.from(i), so displayRows can fetch a row directly by
     * probability index; rows are reused across levels rather than rebuilt.
     */
    private Array<RarityProbabilityRowWidget> rarityProbabilityRowWidgets;
    private ILabel leveLabel;
    private IconButton leftArrowButton;
    private IconButton rightArrowButton;
    /**
     * Zero-based level being shown; the label displays it plus one.
     */
    private int currentDisplayedLevel;
    /**
     * Row height in pixels, also used by displayRows to work out the bottom padding.
     */
    private static final int SEGMENT_HEIGHT = 96;

    public TacticalsChestInfoDialog() {
        initDialogBorder();
        wrapTitle(800.0F);
    }

    @Override
    protected void constructContent(Table contentContainer) {
        // Must run before setData is ever called, since it creates the level label and arrow
        // buttons that setData updates.
        Table levelChangeSegment = constructLevelChangeSegment();

        ILabel probabilityGradeLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#58504c"), I18NKeys.ACQUISITION_PROBABILITY_BY_GRADE.getKey());
        probabilityGradeLabel.setWrap(true);
        probabilityGradeLabel.setAlignment(Align.center);


        // The rows are not added here; displayRows adds them once a level is known.
        rarityProbabilityContainer = constructRarityProbabilitySegment();

        ILabel chestOpenInfo = Labels.make(GameFont.BOLD_28, Color.valueOf("#58504c"), I18NKeys.CHEST_OPEN_INFO.getKey());
        chestOpenInfo.setWrap(true);
        chestOpenInfo.setAlignment(Align.center);

        contentContainer.pad(35.0F, 70.0F, 55.0F, 70.0F);
        contentContainer.add(levelChangeSegment).minWidth(510.0F).height(92.0F).row();
        contentContainer.add(probabilityGradeLabel).spaceTop(35.0F).growX().row();
        contentContainer.add(rarityProbabilityContainer).spaceTop(25.0F).width(1000.0F).row();
        contentContainer.add(chestOpenInfo).spaceTop(35.0F).growX();
    }

    @Override
    protected void initCloseButton() {
        this.closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
        this.closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Calls this class's hide, so any pending delayed arrow click is cleared as well.
                hide();
            }
        });
    }

    @Override
    public void hide() {
        super.hide();
        // Cancels the delayed right-arrow click queued by showWithLevelChangeAnimation, so it
        // cannot change the level after the dialog has closed.
        rightArrowButton.clearActions();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_TACTICALS_CHEST_PROBABILITIES.getKey();
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    protected FontSize getTitleFontSize() {
        return FontSize.SIZE_36;
    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        super.constructTitleSegment(titleSegment);
        titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#ee9d55")));
    }

    private Table constructLevelChangeSegment() {
        leveLabel = Labels.make(GameFont.BOLD_40, ColorLibrary.WHITE.getColor(), I18NKeys.LEVEL_N.getKey());

        leftArrowButton = new IconButton(Resources.getDrawable("ui/ui-little-arrow-left", Color.valueOf("#433a39")));
        leftArrowButton.setClickBoxPad(65);
        leftArrowButton.setOnClick(() -> {
            // Stops at level 0; updateArrowButtonsVisibility also hides the button there.
            if (currentDisplayedLevel == 0) {
                return;
            }
            // The pre-decrement changes the field before setData stores it again.
            setData(--currentDisplayedLevel, true);
        });

        rightArrowButton = new IconButton(Resources.getDrawable("ui/ui-little-arrow-right", Color.valueOf("#433a39")));
        rightArrowButton.setClickBoxPad(65);
        rightArrowButton.setOnClick(() -> {
            // Stops at the highest chest level given by the balance data.
            if (currentDisplayedLevel == MissionBalance.Tacticals.getTacticalMaxChestLevel()) {
                return;
            }
            setData(++currentDisplayedLevel, true);
        });

        Table segment = new Table();
        segment.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));

        segment.padLeft(34).padRight(34);

        segment.add(leftArrowButton).size(45, 40);
        segment.add(leveLabel).expandX();
        segment.add(rightArrowButton).size(45, 40);

        return segment;
    }

    private void updateArrowButtonsVisibility(int currentDisplayedLevel) {
        leftArrowButton.setVisible(currentDisplayedLevel != 0);
        rightArrowButton.setVisible(currentDisplayedLevel != MissionBalance.Tacticals.getTacticalMaxChestLevel());
    }

    private Table constructRarityProbabilitySegment() {
        rarityProbabilityRowWidgets = new Array<>();
        Table container = new Table();
        // Every row added later gets the fixed row height and fills the width.
        container.defaults().height(SEGMENT_HEIGHT).growX();
        // Builds eleven rows for rarity numbers 0 to 10, one for each background colour in the row
        // class.
        for (int i = 0; i <= 10; i++) {
            RarityProbabilityRowWidget widget = new RarityProbabilityRowWidget();
            widget.setRarity(MRarity.from(i));
            rarityProbabilityRowWidgets.add(widget);
        }
        return container;
    }

    @Override
    public void show() {
        super.show();
        // Opens on the player's saved chest level with the pop-in animation.
        this.setData(API.get(SaveData.class).get().getMissionsData().getTacticalChestLevel(), true);
    }

    public void setData(int level, boolean animate) {
        currentDisplayedLevel = level;
        // The level is zero-based, so level 0 is shown as level 1.
        leveLabel.format(level + 1);
        updateArrowButtonsVisibility(currentDisplayedLevel);
        // Removes the previous level's rows before displayRows re-adds the reused widgets.
        rarityProbabilityContainer.clearChildren();
        float[] tacticalChestProbability = MissionBalance.Tacticals.getTacticalChestProbability(currentDisplayedLevel);
        // Passes the array length as the minimum number of rows to list.
        displayRows(tacticalChestProbability.length, tacticalChestProbability, animate);
    }

    public void showWithLevelChangeAnimation() {
        super.show();
        // Opens one level below the saved level with no animation. After 0.75 seconds, the right
        // arrow's own click handler runs and steps up to the saved level with animation.
        setData(API.get(SaveData.class).get().getMissionsData().getTacticalChestLevel() - 1, false);
        rightArrowButton.addAction(Actions.sequence(
                Actions.delay(0.75F),
                Actions.run(rightArrowButton.getOnClick())));
    }

    private void displayRows(int rowsToShow, float[] probabilityArray, boolean animate) {
        // find the first and last rarity with a non-zero probability
        int leftMostIndex = -1;
        int rightMostIndex = 0;
        for (int i = 0; i < probabilityArray.length; i++) {
            float probability = probabilityArray[i];
            if (probability != 0) {
                if (leftMostIndex == -1) {
                    leftMostIndex = i;
                }
                rightMostIndex = i;
            }
        }
        // extend the range so at least rowsToShow rows are listed, if the array allows it
        if (rightMostIndex - leftMostIndex < rowsToShow - 1) {
            // The range is extended only to the right. Because rowsToShow is the array length, it
            // reaches the last index: for 11 probabilities that are non-zero at indexes 2 to 5,
            // the span 3 is less than 10, so rightMostIndex becomes min(12, 10) = 10 and rows 2 to
            // 10 are listed.
            rightMostIndex = Math.min(rowsToShow + leftMostIndex - 1, probabilityArray.length - 1);
        }

        RarityProbabilityRowWidget widget;
        for (int i = leftMostIndex; i <= rightMostIndex; i++) {
            widget = rarityProbabilityRowWidgets.get(i);
            widget.setProbability(probabilityArray[i]);
            // Resets any top or bottom rounding left on this reused widget from a previously shown
            // level.
            widget.setAlignment(Align.center);
            rarityProbabilityContainer.add(widget).row();
            widget.pack();
            if (animate) {
                // Staggers the pop-in by 0.04 seconds per row, so the third listed row starts 0.08
                // seconds after the first.
                MiscUtils.boinkActor(widget, 0.2F, (i - leftMostIndex) * 0.04F);
            }
        }

        // round the corners of the first and last visible rows
        if (rightMostIndex < rarityProbabilityRowWidgets.size) {
            // Runs after the loop so it overrides the centre reset; when only one row is listed,
            // that row ends up with bottom rounding.
            rarityProbabilityRowWidgets.get(leftMostIndex).setAlignment(Align.top);
            rarityProbabilityRowWidgets.get(rightMostIndex).setAlignment(Align.bottom);
        }

        // 1056 is eleven rows of 96, so the padding grows as fewer rows are listed; for example,
        // rows 2 to 10 give 1056 - 8 * 96 = 288.
        padBottom(1056 - (rightMostIndex - leftMostIndex) * SEGMENT_HEIGHT);
    }

    private static class RarityProbabilityRowWidget extends Table {
        /**
         * Indexed by rarity number, so it needs one entry for each of the eleven rarities the
         * dialog builds; the last two entries share a colour.
         */
        private static final Color[] BACKGROUND_COLOR_PER_RARITY = {
                Color.valueOf("9d8c7d"),
                Color.valueOf("b29985"),
                Color.valueOf("708a9b"),
                Color.valueOf("6897c2"),
                Color.valueOf("a483aa"),
                Color.valueOf("b792c9"),
                Color.valueOf("c6a26a"),
                Color.valueOf("f0b048"),
                Color.valueOf("cc6757"),
                Color.valueOf("d96f5e"),
                Color.valueOf("d96f5e")
        };

        private int alignment = Align.center;
        private MRarity rarity = MRarity.from(0);
        private final ILabel rarityLabel;
        private final StarWidget starWidget;
        private final ILabel probabilityLabel;

        public RarityProbabilityRowWidget() {

            // Colours are not given here; the background drawn by updateBackground carries the
            // rarity colour.
            rarityLabel = Labels.make(GameFont.STROKED_28);
            starWidget = StarWidget.MAKE_HORIZONTAL(38.0F);
            probabilityLabel = Labels.make(GameFont.BOLD_28);

            padLeft(64.0F).padRight(95.0F);
            add(rarityLabel).padBottom(10.0F);
            add(starWidget).spaceLeft(35.0F);
            add(probabilityLabel).expandX().right();
        }

        /**
         * Uses the rounded top or bottom shape for the first and last listed rows and a tinted
         * single pixel otherwise, always in the rarity's colour.
         */
        public void updateBackground() {
            Color color = BACKGROUND_COLOR_PER_RARITY[rarity.getRarityNumber()];

            switch (alignment) {
                case Align.top:
                    setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(color));
                    break;
                case Align.bottom:
                    setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(color));
                    break;
                default:
                    setBackground(Resources.getDrawable("ui/ui-white-pixel", color));
                    break;
            }
        }

        public void setRarity(MRarity rarity) {
            this.rarity = rarity;
            rarityLabel.setText(rarity.getTitle());
            starWidget.setStars(rarity.getStars());

            setBackground(Resources.getDrawable("ui/ui-white-pixel", BACKGROUND_COLOR_PER_RARITY[rarity.getRarityNumber()]));
            // With the default centre alignment, this sets the same tinted pixel again; with top
            // or bottom alignment, it switches to the rounded shape.
            updateBackground();
        }

        /**
         * Private, but the enclosing dialog can call it, which is how displayRows sets the
         * rounding.
         */
        private void setAlignment(int alignment) {
            this.alignment = alignment;
            updateBackground();
        }

        public void setProbability(float probability) {
            // Only the label text changes; the background stays as set by rarity and alignment.
            probabilityLabel.setText(MissionsManager.formatPercent(probability));
        }
    }
}
