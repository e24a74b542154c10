/*
 * A clickable toast that shows the one travel requirement to look at next: added profit if that is
 * not yet met, otherwise the adventure encounter requirement. Both requirement widgets share the
 * RequirementWidget base, which lays out an icon and a wrapper table that each subclass fills, and
 * each one refreshes itself from TradeLevelManager. update chooses which widget sits in the
 * container and refreshes both, and show makes the toast visible before calling update. A tap on
 * the toast runs the callback set through setOnRequirementClick, if any.
 */
package com.dralevia.zombieoutpost.ui.pages.trade.entrance.sections.requirement;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.LevelMetaData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.ToastWidget;

public class TradeRoadmapTravelRequirementsToast extends ToastWidget {

    /**
     * Optional; clicks do nothing while it is null.
     */
    private Runnable onRequirementClick;
    private final ProfitRequirementContent profitRequirementContentWidget;
    private final AdventureLevelRequirementContent adventureLevelRequirementContentWidget;
    private final Container<Actor> mainRequirementContainer;

    public void setOnRequirementClick(Runnable onRequirementClick) {
        this.onRequirementClick = onRequirementClick;
    }

    public TradeRoadmapTravelRequirementsToast() {
        ILabel title = Labels.make(GameFont.STROKED_32, Color.valueOf("#ffbb4b"), I18NKeys.START_REQUIREMENTS.getKey());

        profitRequirementContentWidget = new ProfitRequirementContent();
        adventureLevelRequirementContentWidget = new AdventureLevelRequirementContent();

        mainRequirementContainer = new Container<>();
        // fill() stretches whichever requirement widget is placed here to the container's cell,
        // which is 840 to 1000 wide and 126 high.
        mainRequirementContainer.fill();

        Table content = new Table();
        content.pad(40f, 0f, 75f, 0f).defaults().space(36f);
        content.add(title);
        content.row();
        content.add(mainRequirementContainer).minWidth(840f).maxWidth(1000f).height(126f);

        setPointerAlignment(Align.bottom);
        setPointerXOffset(0f);
        setContent(content);

        // The toast is made touchable so the ClickListener below receives taps on the toast
        // itself, not only on its children.
        setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                if (onRequirementClick != null) {
                    onRequirementClick.run();
                }
            }
        });

        // The chained cell settings size the info button at 60 and push it to the top-right
        // corner, 35 units in from the top and the right.
        UIUtils.wrap(WidgetLibrary.BLUE_INFO_BORDERED_BUTTON(), this).size(60f).expand().top().right().padTop(35f).padRight(35f);
    }

    public void update() {
        boolean hasEnoughProfit = TradeLevelManager.hasEnoughProfitForLevel();
        boolean hasEnoughAdventureLevel = TradeLevelManager.hasEnoughAdventureLevelToTravel();

        // An unmet profit requirement takes precedence over the adventure level one
        mainRequirementContainer.setActor(adventureLevelRequirementContentWidget);
        if (!hasEnoughProfit) {
            mainRequirementContainer.setActor(profitRequirementContentWidget);
        }

        // Both widgets are refreshed even though only one is displayed. Each updateRequirement
        // already sets its own colors, but the setCompleted calls here run last and decide the
        // final colors. This includes the case with no current level, where updateRequirement had
        // marked the widget incomplete.
        profitRequirementContentWidget.updateRequirement();
        profitRequirementContentWidget.setCompleted(hasEnoughProfit);

        adventureLevelRequirementContentWidget.updateRequirement();
        adventureLevelRequirementContentWidget.setCompleted(hasEnoughAdventureLevel);
    }

    public void show() {
        setVisible(true);
        update();
    }

    public void hide() {
        setVisible(false);
    }

    /**
     * Shows the added-profit caption, the current added profit as a percent, and the required one
     * after a slash. All of these are appended to the inherited wrapper next to the icon.
     */
    public static class ProfitRequirementContent extends RequirementWidget {

        private final ILabel additionalProfitLabel;
        private final ILabel currentProfitLabel;
        private final ILabel requiredProfitLabel;

        public ProfitRequirementContent() {
            super("ui-profit-icon");

            additionalProfitLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.ADDITIONAL_PROFIT.getKey());
            currentProfitLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
            requiredProfitLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());

            Table profitRequirementWrapper = new Table();
            profitRequirementWrapper.add(additionalProfitLabel).spaceRight(8f);
            // Negative right padding pulls the current and required values 4 units closer so they
            // read as one value.
            profitRequirementWrapper.add(currentProfitLabel).padRight(-4f);
            profitRequirementWrapper.add(requiredProfitLabel).padRight(-4f);

            requirementWrapper.add(profitRequirementWrapper).expand();
        }

        @Override
        public void updateRequirement() {
            // Without current level data there is nothing to compare, so the current value shows a
            // dash, the required value is blanked and the widget is marked incomplete.
            if (TradeLevelManager.getCurrentLevelMetaDatum() == null) {
                currentProfitLabel.setText("-");
                requiredProfitLabel.setText("");
                setCompleted(false);
                return;
            }

            float currentProfit = TradeLevelManager.getCurrentAddedProfitForTravelRequirement();
            float requiredProfit = TradeLevelManager.getRequiredAddedProfitForTravelRequirement();

            currentProfitLabel.setText(MiscUtils.formatPercent(currentProfit, false, true, 1));
            requiredProfitLabel.setText(MiscUtils.append("/", MiscUtils.formatPercent(requiredProfit, true, false, 0)));

            setCompleted(TradeLevelManager.hasEnoughProfitForLevel());
        }

        @Override
        public void setCompleted(boolean completed) {
            if (completed) {
                additionalProfitLabel.setColor(COMPLETED_COLOR);
                currentProfitLabel.setColor(COMPLETED_COLOR);
                requiredProfitLabel.setColor(COMPLETED_COLOR);
            } else {
                additionalProfitLabel.setColor(INCOMPLETED_COLOR);
                currentProfitLabel.setColor(INCOMPLETED_COLOR);
                requiredProfitLabel.setColor(INCOMPLETED_COLOR);
            }
        }

    }

    /**
     * Shows the required fight location, level and encounter as text built by LiveFightSystem,
     * next to the adventure icon.
     */
    public static class AdventureLevelRequirementContent extends RequirementWidget {

        private final ILabel adventureLevelLabel;

        public AdventureLevelRequirementContent() {
            super("ui-trade-sweep-adventure-level-icon");

            adventureLevelLabel = Labels.make(GameFont.STROKED_28);

            // Defaults apply only to cells added after this call, so the spacing affects the
            // label's cell and not the icon added by the base constructor.
            requirementWrapper.defaults().space(10f);
            requirementWrapper.add(adventureLevelLabel);
        }

        @Override
        public void updateRequirement() {
            LevelMetaData currentLevelMetaDatum = TradeLevelManager.getCurrentLevelMetaDatum();
            if (currentLevelMetaDatum == null) {
                adventureLevelLabel.setText("-");
                setCompleted(false);
                return;
            }

            int locationIndex = currentLevelMetaDatum.getRequiredFightLocation();
            int levelIndex = currentLevelMetaDatum.getRequiredFightLevel();
            int encounterIndex = currentLevelMetaDatum.getRequiredFightEncounter();

            adventureLevelLabel.setText(LiveFightSystem.buildEncounterUnlockRequirementText(locationIndex, levelIndex, encounterIndex));
            setCompleted(TradeLevelManager.hasEnoughAdventureLevelToTravel());
        }

        @Override
        public void setCompleted(boolean completed) {
            if (completed) {
                adventureLevelLabel.setColor(COMPLETED_COLOR);
            } else {
                adventureLevelLabel.setColor(INCOMPLETED_COLOR);
            }
        }

    }

    /**
     * Base for the two requirement rows: the icon goes into requirementWrapper first, and
     * subclasses append their content after it. The constructor is private, so only classes nested
     * in this toast can extend it.
     */
    public static abstract class RequirementWidget extends Table {

        protected static final Color COMPLETED_COLOR = Color.valueOf("#8bf24d");
        protected static final Color INCOMPLETED_COLOR = Color.valueOf("#e87285");

        protected final Table requirementWrapper;

        private RequirementWidget(String requirementIconDrawableId) {
            Image icon = new Image(Resources.getDrawable(requirementIconDrawableId));

            requirementWrapper = new Table();
            requirementWrapper.add(icon).padLeft(20f).size(87f, 85f);

            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000033")));

            defaults().pad(20f);
            // Every row is at least 800 and at most 960 wide, with 20 padding from the defaults
            // set just above.
            add(requirementWrapper).minWidth(800f).maxWidth(960f);
        }

        /**
         * Both implementations read the current level data, refresh their text and colors, and
         * mark themselves incomplete when no level is set.
         */
        public abstract void updateRequirement();

        public abstract void setCompleted(boolean completed);

    }

}
