/*
 * Offers up to three randomly picked fighter bonus skills as selectable widgets, and on confirm
 * passes the selected one to the rescue system as the next fight modifier, then hides. Each show
 * resets the banner and the confirm button, rebuilds the skill widgets from a pool and preselects
 * the first one. On a later frame it plays the banner and a staggered pop-in of the widgets. The
 * confirm button fades in and becomes touchable only after the last widget's animation has
 * finished. Click handling and confirmation both read the shared map from widget to skill data and
 * the current selection.
 */
package com.dralevia.zombieoutpost.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.api.API;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.FighterBonusSkillData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.gamelogic.RescueSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.widgets.JuicyBanner;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;
import com.dralevia.zombieoutpost.ui.widgets.fight.RescueBonusSkillWidget;

public class RescueChooseBonusSkillsScreen extends ACustomScreen {

    /**
     * Upper bound only: truncate leaves fewer widgets when the game data holds fewer modifiers.
     */
    private static final int SKILLS_SHOW_AMOUNT = 3;

    /**
     * Cleared and refilled on every showRandomSkills, so its keys are exactly the widgets in the
     * container; onClick uses it to deselect all of them and to look up the picked skill.
     */
    private final ObjectMap<RescueBonusSkillWidget, FighterBonusSkillData> widgetSkillDataMap = new ObjectMap<>();

    private final Pool<RescueBonusSkillWidget> bonusSkillWidgetPool;

    private final JuicyBanner juicyBanner;
    private final WidgetsContainer<RescueBonusSkillWidget> widgetsContainer;
    /**
     * Written only by onClick and read by onConfirmPressed.
     */
    private FighterBonusSkillData currentSelection;

    private final TextOffsetButton confirmButton;

    public RescueChooseBonusSkillsScreen() {
        setTouchable(Touchable.enabled);
        bonusSkillWidgetPool = new Pool<>() {
            @Override
            protected RescueBonusSkillWidget newObject() {
                return new RescueBonusSkillWidget();
            }
        };
        // Gives the screen, which is set touchable above, a listener that handles touches landing
        // on its own area.
        addListener(new ClickListener());

        juicyBanner = new JuicyBanner(I18NKeys.CHOOSE_A_BONUS_SKILL.getKey());
        widgetsContainer = new WidgetsContainer<>(911, 223, 1, 57);

        confirmButton = new TextOffsetButton(OffsetButton.Style.YELLOW_50_28, GameFont.BOLD_28, I18NKeys.CONFIRM.getKey());
        confirmButton.setEnabledLabelColor(Color.valueOf("#524945"));
        confirmButton.getLabelCell().pad(0f);
        confirmButton.setOnClick(this::onConfirmPressed);

        add(juicyBanner);
        row();
        add(widgetsContainer).spaceTop(80);
        row();
        add(confirmButton).height(200).minWidth(500).spaceTop(157);


        ZombieHeadMovingBackground zombieHeadMovingBackground = new ZombieHeadMovingBackground();
        addActor(zombieHeadMovingBackground);
        // The background is added after the banner, widgets and button, so toBack is needed to
        // draw it behind them.
        zombieHeadMovingBackground.toBack();

    }

    public void showRandomSkills() {
        RescueSystem rescueSystem = API.get(RescueSystem.class);

        // The map is cleared first so no widget from an earlier show can still be selected; the
        // old widgets then go back to the pool for reuse before the container drops them.
        widgetSkillDataMap.clear();
        bonusSkillWidgetPool.freeAll(widgetsContainer.getWidgets());
        widgetsContainer.clearChildren();

        // Copies the modifier list so shuffle and truncate change only this copy. With five
        // modifiers this yields three distinct random ones; with two, both are kept in random
        // order.
        Array<FighterBonusSkillData> bonusSkillDataPool = new Array<>(GameData.get().getFightBonusSkillsGameData().getFighterModifiers());
        bonusSkillDataPool.shuffle();
        bonusSkillDataPool.truncate(SKILLS_SHOW_AMOUNT);

        // Stops before first() on an empty container, which would throw; in that case nothing is
        // preselected.
        if (bonusSkillDataPool.isEmpty()) {
            return;
        }

        for (FighterBonusSkillData bonusSkillData : bonusSkillDataPool) {
            RescueBonusSkillWidget widget = bonusSkillWidgetPool.obtain();
            widget.setData(bonusSkillData);
            widgetsContainer.add(widget);
            // Starts invisible so the widget only appears through the fade-in in
            // animateWidgetShow.
            widget.getColor().a = 0;
            widget.setOnClick(() -> {
                onClick(widget);
            });

            widgetSkillDataMap.put(widget, bonusSkillData);
        }

        // Preselecting the first widget means confirm always has a skill to pass once at least one
        // is shown.
        onClick(widgetsContainer.getWidgets().first());
    }

    /**
     * Single selection: every current widget is deselected before the clicked one is marked.
     */
    private void onClick(RescueBonusSkillWidget widget) {
        for (RescueBonusSkillWidget rescueBonusSkillWidget : widgetSkillDataMap.keys()) {
            rescueBonusSkillWidget.setSelectedView(false);
        }
        widget.setSelectedView(true);
        currentSelection = widgetSkillDataMap.get(widget);
    }

    private void onConfirmPressed() {
        RescueSystem rescueSystem = API.get(RescueSystem.class);

        rescueSystem.setNextFightModifier(currentSelection);

        hide();
    }

    /**
     * Widget i starts after 0.15 * i + delay seconds; with the delay of 0.18 used by show, three
     * widgets start at 0.18, 0.33 and 0.48 s. Transform is switched on so the scale of the boink
     * is drawn, and switched off again when the sequence ends.
     */
    private void animateWidgetShow(float delay) {
        Array<RescueBonusSkillWidget> children = widgetsContainer.getWidgets();
        for (int i = 0; i < children.size; i++) {
            final RescueBonusSkillWidget child = children.get(i);
            child.clearActions();
            child.getColor().a = 0;

            child.setTransform(true); // activate transform/scale

            final boolean isLast = i == children.size - 1;

            final ParallelAction boinkAction = MiscUtils.getBoinkAction(0.3f, 0f, false);

            final SequenceAction sequenceAction = Actions.sequence(
                    Actions.delay(0.15f * i + delay), // delay intervals ...
                    Actions.parallel(
                            CustomActions.fadeIn(0.1f), // quickly fade in
                            boinkAction // boink
                    ),
                    Actions.run(() -> child.setTransform(false))
            );

            child.addAction(sequenceAction);

            // Appending the button reveal to the last widget's sequence makes the button appear
            // only after every widget has popped in.
            if (isLast) {
                // end sequence
                sequenceAction.addAction(Actions.run(this::animateConfirmButtonAppear));
            }
        }
    }

    /**
     * The button becomes touchable only after the fade completes, so it cannot be pressed while
     * still invisible.
     */
    private void animateConfirmButtonAppear() {
        confirmButton.addAction(Actions.sequence(
                CustomActions.fadeIn(0.33f, Interpolation.smoother),
                Actions.touchable(Touchable.enabled)
        ));
    }

    /**
     * Clearing actions stops a reveal still running from an earlier show. The button is then left
     * transparent and untouchable until animateConfirmButtonAppear runs.
     */
    private void resetConfirmButtonAnimationState() {
        confirmButton.setTouchable(Touchable.disabled);
        confirmButton.setVisible(true);
        confirmButton.clearActions();
        confirmButton.getColor().a = 0;
    }

    @Override
    public void show() {
        super.show();
        juicyBanner.resetAnimation(); // reset before display.
        resetConfirmButtonAnimationState();

        showRandomSkills();

        // Defers the banner and widget animations until after this show call has returned, to a
        // later frame.
        Gdx.app.postRunnable(() -> {
            juicyBanner.display(0f);
            animateWidgetShow(0.18f);
        });
    }
}
