package com.dralevia.zombieoutpost.ui.screens.drop;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.MiscConfigsData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.logic.missions.managers.drop.rate.DropRateInfoProvider;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.reward.SpecialTreatmentSlot;

/**
 * Manager for special treatment drop flows.
 * <p>
 * Detects special rarities and builds the shared special-drop sequence for a spawned widget.
 */
public final class DropSpecialTreatmentManager {

    /**
     * Fade-out applied to the shared highlight system right before each special highlight starts,
     * so this value wins over any earlier setting.
     */
    private static final float SPECIAL_HIGHLIGHT_FADE_OUT_TIME = 0.2f;
    private static final float SPECIAL_ITEM_EXTRA_DELAY = 0.4f; // extra time added to the display delay of special widgets
    public static final float SPECIAL_ITEM_DROP_DURATION = 1f; // time the special item stays highlighted before returning to idle
    /**
     * Fallback used when game data or misc configs are not available.
     */
    public static final float DEFAULT_SPECIAL_DROP_SKIP_COOLDOWN_SECONDS = 0.2f;

    private DropSpecialTreatmentManager() {
    }

    /**
     * @return {@code true} if the provided rarity supports the special treatment code path.
     */
    public static boolean hasSpecialRarity(RarityStyle rarityStyle) {
        // A null style never qualifies, so callers can pass the result of a null-safe rarity
        // lookup directly.
        if (rarityStyle == null) {
            return false;
        }
        // Only these styles can get special treatment. Any other style is excluded whatever
        // threshold the provider reports.
        return switch (rarityStyle) {
            case ETHEREAL, JUGGERNAUT, OBLIVION, IMMORTAL, NUCLEAR, DOMINION,
                 EXOTIC, ASCENDANT, ELITE, LEGENDARY -> true;
            default -> false;
        };
    }

    /**
     * @return {@code true} if the reward rarity meets the provider's active special-treatment threshold.
     */
    public static boolean shouldHaveSpecialTreatment(RarityStyle rarityStyle, DropRateInfoProvider dropRateInfoProvider) {
        return shouldHaveSpecialTreatment(DrawRarity.fromStyle(rarityStyle), dropRateInfoProvider);
    }

    /**
     * @return {@code true} if the reward rarity meets the provider's active special-treatment threshold.
     */
    public static boolean shouldHaveSpecialTreatment(DrawRarity rarity, DropRateInfoProvider dropRateInfoProvider) {
        // Two gates must both pass: the style is in the special list, and the rarity reaches the
        // provider's current minimum. A null provider or a null minimum turns special treatment
        // off.
        if (rarity == null || !hasSpecialRarity(rarity.getStyle()) || dropRateInfoProvider == null) {
            return false;
        }

        DrawRarity minimumSpecialRarity = dropRateInfoProvider.getCurrentSpecialTreatmentMinRarity();
        if (minimumSpecialRarity == null) {
            return false;
        }

        // Inclusive: a rarity equal to the minimum qualifies.
        return rarity.getRarityNumber() >= minimumSpecialRarity.getRarityNumber();
    }

    /**
     * Builds the common special-treatment sequence shared by all drop screens.
     */
    public static <T extends Table & SpecialTreatmentSlot> SequenceAction wrapSpecialTreatmentAction(SequenceAction safeAction, T pendingWidget) {
        return wrapSpecialTreatmentActionInternal(safeAction, pendingWidget, null, null);
    }

    /**
     * Overload that allows extra behavior right after the special highlight starts.
     */
    public static <T extends Table & SpecialTreatmentSlot> SequenceAction wrapSpecialTreatmentAction(
        SequenceAction safeAction,
        T pendingWidget,
        Runnable postHighlightAction
    ) {
        return wrapSpecialTreatmentActionInternal(safeAction, pendingWidget, null, postHighlightAction);
    }

    /**
     * Overload that allows extra behavior before and after the special highlight starts.
     */
    public static <T extends Table & SpecialTreatmentSlot> SequenceAction wrapSpecialTreatmentAction(
        SequenceAction safeAction,
        T pendingWidget,
        Runnable preHighlightAction,
        Runnable postHighlightAction
    ) {
        return wrapSpecialTreatmentActionInternal(safeAction, pendingWidget, preHighlightAction, postHighlightAction);
    }

    /**
     * Order: hide the widget, run the caller's action while it is hidden, show it, run the pre
     * hook, start the highlight, run the post hook, reveal, hold for SPECIAL_ITEM_DROP_DURATION,
     * then end the highlight and idle. The pre hook sees a visible but not yet highlighted widget.
     * The post hook runs before reveal.
     */
    private static <T extends Table & SpecialTreatmentSlot> SequenceAction wrapSpecialTreatmentActionInternal(
        SequenceAction safeAction,
        T pendingWidget,
        Runnable preHighlightAction,
        Runnable postHighlightAction
    ) {
        HighlightSystem uiHighlightSystem = GameUI.getUIHighlightSystem();
        SequenceAction trickyAction = Actions.sequence();

        // Kept invisible with its special container disabled during safeAction, so it does not
        // appear in its plain state before the highlight.
        trickyAction.addAction(Actions.run(() -> {
            pendingWidget.disableSpecialTreatmentContainer();
            pendingWidget.setVisible(false);
        }));

        trickyAction.addAction(safeAction);

        trickyAction.addAction(Actions.run(() -> {
            pendingWidget.setVisible(true);
            if (preHighlightAction != null) {
                preHighlightAction.run();
            }
            uiHighlightSystem.setFadeOutTime(SPECIAL_HIGHLIGHT_FADE_OUT_TIME);
            uiHighlightSystem.highlight(pendingWidget.getContent());
            if (postHighlightAction != null) {
                postHighlightAction.run();
            }
            pendingWidget.reveal();
        }));

        trickyAction.addAction(Actions.delay(SPECIAL_ITEM_DROP_DURATION));
        trickyAction.addAction(Actions.run(() -> {
            // Ends the highlight outright instead of waiting for the fade, then returns the widget
            // to idle.
            GameUI.getUIHighlightSystem().forceDisable();
            pendingWidget.idle();
        }));

        return trickyAction;
    }

    /**
     * Calculates widget display delay taking into account whether special treatment should be applied.
     *
     * @param hasSpecialTreatment Whether the widget has special treatment.
     * @param defaultWidgetDelay  Default delay between widgets (normal mode).
     * @return Appropriate delay (with extra time for special treatment widgets).
     */
    public static float getWidgetDisplayDelay(boolean hasSpecialTreatment, float defaultWidgetDelay) {
        return getWidgetDisplayDelay(hasSpecialTreatment, defaultWidgetDelay, 1f);
    }

    /**
     * Calculates widget display delay taking into account whether special treatment should be applied and how quickly normal drops run.
     *
     * @param hasSpecialTreatment Whether the widget has special treatment.
     * @param defaultWidgetDelay  Default delay between widgets (normal mode).
     * @param appearAnimationSpeedBoost Multiplier applied to normal widget spawn timing.
     * @return Appropriate delay (with extra time for special treatment widgets).
     */
    public static float getWidgetDisplayDelay(boolean hasSpecialTreatment, float defaultWidgetDelay, float appearAnimationSpeedBoost) {
        // Boosts below 1 are clamped to 1, so normal drops only ever speed up. For example,
        // default 0.3 with boost 2 gives 0.15, and boost 0.5 still gives 0.3. A zero or negative
        // boost never reaches the division.
        float safeSpeedBoost = Math.max(1f, appearAnimationSpeedBoost);
        if (!hasSpecialTreatment) {
            return defaultWidgetDelay / safeSpeedBoost;
        }

        // Not divided by the boost, so the one-second highlight hold is never cut short. For
        // example, default 0.3 gives 0.3 + 1 + 0.4 = 1.7 seconds.
        return defaultWidgetDelay + SPECIAL_ITEM_DROP_DURATION + SPECIAL_ITEM_EXTRA_DELAY;
    }

    public static float getSpecialDropSkipCooldownSeconds() {
        GameData gameData = GameData.get();
        if (gameData == null) {
            return DEFAULT_SPECIAL_DROP_SKIP_COOLDOWN_SECONDS;
        }

        MiscConfigsData miscConfigs = gameData.getMiscConfigs();
        if (miscConfigs == null) {
            return DEFAULT_SPECIAL_DROP_SKIP_COOLDOWN_SECONDS;
        }

        // A negative configured value becomes 0, which means no cooldown.
        return Math.max(0f, miscConfigs.getSpecialDropSkipCooldownSeconds());
    }

    /**
     * Resets every widget: idle, drop pending actions (including unfinished special sequences),
     * and re-enable the special container the sequence disables. Null or empty input does nothing.
     */
    public static <T extends Table & SpecialTreatmentSlot> void clearWidgetsState(Array<T> allWidgets) {

        if (allWidgets == null || allWidgets.isEmpty()) return;

        for (var widget : allWidgets) {
            widget.idle();
            widget.clearActions();
            widget.enableSpecialTreatmentContainer();
        }
    }

}
