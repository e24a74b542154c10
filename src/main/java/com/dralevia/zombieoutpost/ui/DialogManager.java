/*
 * Manages the game's dialogs and the order they stack in. A static registry maps string ids to
 * dialog classes. Each instance caches one lazily created dialog per class and keeps two stacks of
 * open dialogs, one drawn in the base container and one in the over-screen container. Static entry
 * points reach the single instance through API.get, so init must supply both containers before any
 * dialog is added. Adding or closing a dialog updates its stack and its container's children,
 * recomputes background alpha per stack, and moves the shared currencies strip onto the topmost
 * dialog that lists currencies. Dialogs registered as external have to be passed as objects,
 * because class-based calls refuse them.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.URSData;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.URSManager;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceTypeSourceIdProvider;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.ShopOfferPopupDialog;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.heropack.HeroOfferDialog;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.permanent.PermanentProfitPopupOfferDialog;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.powerup.PowerUpGearOfferDialog;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.powerup.PowerUpPetTacticalOfferDialog;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.skipads.SkipAdsPopupOfferDialog;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.starterpack.StarterPackPopupDialog;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.triotest.TrioOfferDialog;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.ultra.training.UltraTrainingPopupOfferDialog;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.CurrencyInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.LFBoost.LFBoostDialog;
import com.dralevia.zombieoutpost.ui.dialogs.PointsInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.RewardedAdConfirmDialog;
import com.dralevia.zombieoutpost.ui.dialogs.SubscriptionsDialog;
import com.dralevia.zombieoutpost.ui.dialogs.TotalProfitDialog;
import com.dralevia.zombieoutpost.ui.dialogs.misc.WatchedAdsDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.AutoLootDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.books.BookDrawDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.pets.PetDrawDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.tactical.TacticalDrawDialog;
import com.dralevia.zombieoutpost.ui.dialogs.offers.MiniOfferDialog;
import com.dralevia.zombieoutpost.ui.dialogs.offers.ScavengerScreen;
import com.dralevia.zombieoutpost.ui.dialogs.offers.SubscriptionCardDialog;
import com.dralevia.zombieoutpost.ui.main.panels.top.TopPanel;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMUCClaimDialog;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;
import com.dralevia.zombieoutpost.ui.screens.drop.BookDropScreen;
import com.dralevia.zombieoutpost.ui.screens.drop.TacticalDropScreen;
import com.dralevia.zombieoutpost.ui.widgets.funds.CurrenciesContainer;
import com.dralevia.zombieoutpost.ui.winlosetable.ArenaWinLoseScreen;
import com.dralevia.zombieoutpost.ui.winlosetable.FriendlyDuelScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogManager implements Disposable {

    private static final Logger log = LoggerFactory.getLogger(DialogManager.class);

    /**
     * Two-way registry that registerDialogId keeps consistent: each id maps to one class and each
     * class to one id. It is static, so it survives dispose and is filled by the static block when
     * the class loads.
     */
    private static final ObjectMap<String, Class<? extends ADialog>> dialogsById = new ObjectMap<>();
    private static final ObjectMap<Class<? extends ADialog>, String> dialogIdsByClass = new ObjectMap<>();

    /**
     * Parent for base-stack dialogs. It is set by init, and the static getContainer throws while
     * it is still null.
     */
    private Table dialogContainer;
    /**
     * Parent for over-screen-stack dialogs, chosen by getContainer(stack) only for
     * overScreenOpenedDialogs.
     */
    private Table dialogOverScreenContainer;
    /**
     * One fill-parent table wrapping currenciesContainer, reparented onto whichever dialog
     * currently shows currencies. Because scene2d's addActor detaches an actor from its old
     * parent, adding it to one dialog takes it off the previous one.
     */
    private Table currenciesLayer;
    private CurrenciesContainer currenciesContainer;

    public CurrenciesContainer getCurrenciesContainer() {
        return currenciesContainer;
    }

    static {
        registerDialogId("CurrencyInfoDialog", CurrencyInfoDialog.class);
        registerDialogId("PointsInfoDialog", PointsInfoDialog.class);
        registerDialogId("StarterPackPopupDialog", StarterPackPopupDialog.class);
        registerDialogId("TrioOfferDialog", TrioOfferDialog.class);
        registerDialogId("HeroOfferDialog", HeroOfferDialog.class);
        registerDialogId("PowerUpGearOfferDialog", PowerUpGearOfferDialog.class);
        registerDialogId("PowerUpPetTacticalOfferDialog", PowerUpPetTacticalOfferDialog.class);
        registerDialogId("PermanentProfitPopupOfferDialog", PermanentProfitPopupOfferDialog.class);
        registerDialogId("SkipAdsPopupOfferDialog", SkipAdsPopupOfferDialog.class);
        registerDialogId("UltraTrainingPopupOfferDialog", UltraTrainingPopupOfferDialog.class);
        registerDialogId("TacticalDrawDialog", TacticalDrawDialog.class);
        registerDialogId("PetDrawDialog", PetDrawDialog.class);
        registerDialogId("BookDrawDialog", BookDrawDialog.class);
        registerDialogId("TotalProfitDialog", TotalProfitDialog.class);
        registerDialogId("AutoLootDialog", AutoLootDialog.class);
        registerDialogId("ShopOfferPopupDialog", ShopOfferPopupDialog.class);
        registerDialogId("MiniOfferDialog", MiniOfferDialog.class);
        registerDialogId("ASMUCClaimDialog", ASMUCClaimDialog.class);
        registerDialogId("LFBoostDialog", LFBoostDialog.class);
        registerDialogId("RewardedAdConfirmDialog", RewardedAdConfirmDialog.class);
        registerDialogId("WatchedAdsDialog", WatchedAdsDialog.class);
        registerDialogId("SubscriptionsDialog", SubscriptionsDialog.class);
        registerDialogId("SubscriptionCardDialog", SubscriptionCardDialog.class);
    }

    /**
     * Holds one instance per class, created by get on first request and then reused. State set on
     * an instance through get therefore persists across openings of that dialog.
     */
    private final ObjectMap<Class<? extends ADialog>, ADialog> cache = new ObjectMap<>();
    /**
     * Dialogs created outside the cache. Class-based show and close match entries with isInstance,
     * so passing a superclass such as ADialog matches any external dialog.
     */
    private final ObjectSet<ADialog> externalDialogs = new ObjectSet<>();

    /**
     * Open dialogs in stacking order, with the last element on top, which is why peek returns the
     * topmost.
     */
    private final Array<ADialog> baseOpenedDialogs = new Array<>();
    private final Array<ADialog> overScreenOpenedDialogs = new Array<>();
    /**
     * Rebuilt on every getOpenDialogs call and handed to callers as the same object, so a
     * reference held across calls sees its contents replaced.
     */
    private final Array<ADialog> combinedOpenedDialogs = new Array<>();
    /**
     * Lets closeAll iterate a private snapshot rather than the shared combined array.
     */
    private final Array<ADialog> tmpDialogs = new Array<>();
    /**
     * Ids are trimmed, and null or blank input is silently ignored. A conflict in either direction
     * is logged and leaves both maps unchanged. For example, mapping "A" to X and then " A " to Y
     * is rejected, and so is mapping a new id "B" to X. Registering the same pair again changes
     * nothing.
     */
    public static void registerDialogId(String dialogId, Class<? extends ADialog> dialogClass) {
        if (dialogId == null || dialogClass == null) {
            return;
        }

        String normalizedId = dialogId.trim();
        if (normalizedId.isEmpty()) {
            return;
        }

        Class<? extends ADialog> existingById = dialogsById.get(normalizedId);
        if (existingById != null && existingById != dialogClass) {
            log.error("Dialog id '{}' is already mapped to '{}', attempted to remap to '{}'.",
                    normalizedId,
                    existingById.getSimpleName(),
                    dialogClass.getSimpleName());
            return;
        }

        String existingIdByClass = dialogIdsByClass.get(dialogClass);
        if (existingIdByClass != null && !existingIdByClass.equals(normalizedId)) {
            log.error("Dialog class '{}' is already mapped to id '{}', attempted to remap to '{}'.",
                    dialogClass.getSimpleName(),
                    existingIdByClass,
                    normalizedId);
            return;
        }

        // Only the missing side is written, so a repeat of an existing pair writes nothing.
        if (existingById == null) {
            dialogsById.put(normalizedId, dialogClass);
        }
        if (existingIdByClass == null) {
            dialogIdsByClass.put(dialogClass, normalizedId);
        }
    }

    /**
     * Uses the same trimming as registerDialogId, so " TotalProfitDialog " resolves. Null, blank
     * or unknown ids return null.
     */
    public static Class<? extends ADialog> getDialogById(String dialogId) {
        if (dialogId == null) {
            return null;
        }

        String normalizedId = dialogId.trim();
        if (normalizedId.isEmpty()) {
            return null;
        }

        return dialogsById.get(normalizedId);
    }

    /**
     * Must run before any dialog is added, because getContainer(stack) returns these fields and
     * the currencies layer is built here.
     */
    public void init(Table baseDialogRoot, Table dialogOverScreenContainer) {
        this.dialogContainer = baseDialogRoot;
        this.dialogOverScreenContainer = dialogOverScreenContainer;
        initCurrenciesLayer();
    }

    private void initCurrenciesLayer() {
        currenciesContainer = new CurrenciesContainer(20);
        currenciesContainer.setBackground(Resources.getDrawable("ui-bg-gradient-top", Color.valueOf("#000000E6")));
        currenciesContainer.left().padLeft(30f).padRight(30f);
        currenciesContainer.disableGlossary();

        // The strip's height is read once here, as the default top panel height plus the top safe
        // inset, and later inset changes are not picked up.
        float height = TopPanel.DEFAULT_TOP_PANEL_HEIGHT.get() + MiscUtils.getTopSafeInset();

        currenciesLayer = new Table();
        currenciesLayer.setFillParent(true);
        // The layer fills its parent and pins the strip to the parent's top edge.
        currenciesLayer.add(currenciesContainer).growX().height(height).expand().top().right();
    }

    /**
     * Moves the shared layer onto this dialog, then refreshes the shown currencies from that
     * dialog's list.
     */
    private void addCurrenciesLayer(ADialog dialog) {
        dialog.addActor(currenciesLayer);
        currenciesContainer.showCurrencies(dialog.getTopPanelCurrencyArray());
    }

    private void removeCurrenciesLayer() {
        currenciesLayer.remove();
    }

    /**
     * The over-screen stack wins over the base stack no matter which was opened later. Returns
     * null only when both stacks are empty.
     */
    public static ADialog getLastDialog() {
        DialogManager dialogManager = API.get(DialogManager.class);

        if(dialogManager.overScreenOpenedDialogs.notEmpty()) {
            return dialogManager.overScreenOpenedDialogs.peek();
        }
        if(dialogManager.baseOpenedDialogs.notEmpty()) {
            return dialogManager.baseOpenedDialogs.peek();
        }
        return null;
    }

    /**
     * Returns the topmost visible dialog.
     * Base dialogs are treated as hidden while any custom screen is open.
     */
    public static ADialog getLastVisibleDialog() {
        DialogManager dialogManager = API.get(DialogManager.class);

        if (dialogManager.overScreenOpenedDialogs.notEmpty()) {
            return dialogManager.overScreenOpenedDialogs.peek();
        }

        // Because this check comes after the over-screen stack, an over-screen dialog still counts
        // as visible while a custom screen is open.
        if (CustomScreenManager.isAnyOpen()) {
            return null;
        }

        if (dialogManager.baseOpenedDialogs.notEmpty()) {
            return dialogManager.baseOpenedDialogs.peek();
        }

        return null;
    }

    public static boolean hasVisibleDialogs() {
        return getLastVisibleDialog() != null;
    }

    /**
     * Returns null, without showing anything, while the conversation screen is shown, so callers
     * must handle null. Otherwise it hands off to the dialog's own show.
     */
    public static <T extends ADialog> T show(T dialog) {
        // Runs before the conversation check, so trade popups close even when the dialog is then
        // refused.
        TradePopupManager.hideAll();
        // Check conversation
        ConversationScreen conversationScreen = CustomScreenManager.get(ConversationScreen.class);
        if (conversationScreen.isShown()) {
            return null;
        }
        dialog.show();
        return dialog;
    }

    /**
     * Resolves the cached instance, creating it on first use, then applies the same rules as
     * show(T).
     */
    public static <T extends ADialog> T show(Class<T> dialogClass) {
        DialogManager dialogManager = API.get(DialogManager.class);
        // get would build and cache a fresh instance instead of using the registered external
        // object, so class-based calls for external dialogs only log a warning.
        if (isExternal(dialogClass)) {
            log.warn("Unable to show external dialog from a class, please provide the external dialog object instead");
            return null;
        }
        T dialog = get(dialogClass);
        return show(dialog);
    }

    /**
     * If no instance is cached yet, get creates one, and close then ignores it because it is on
     * neither stack.
     */
    public static <T extends ADialog> void close(Class<T> dialogClass) {
        DialogManager dialogManager = API.get(DialogManager.class);
        if (isExternal(dialogClass)) {
            log.warn("Unable to close external dialog from a class, please provide the external dialog object instead");
            return;
        }

        T dialog = get(dialogClass);
        close(dialog);
    }

    /**
     * A null dialog, or one on neither stack, is ignored. Otherwise the dialog is detached and
     * removed by identity from its stack, backgrounds are recomputed, and the currencies strip
     * goes to the new topmost dialog if that dialog lists currencies.
     */
    public static void close(ADialog dialog) {
        DialogManager dialogManager = API.get(DialogManager.class);
        if (dialogManager == null) return;
        Array<ADialog> stack = dialogManager.getDialogStack(dialog);
        if (stack == null) return;

        dialog.remove();
        stack.removeValue(dialog, true);

        // Detached every time, because the closed dialog may have been holding it; the check below
        // puts it back where needed.
        dialogManager.removeCurrenciesLayer();
        dialogManager.reEvaluateBackgrounds();

        // getLastDialog prefers the over-screen stack, so closing a base dialog can move the strip
        // onto an over-screen dialog.
        ADialog lastDialog = DialogManager.getLastDialog();
        if(lastDialog != null && lastDialog.getTopPanelCurrencyArray().notEmpty()) {
            dialogManager.addCurrenciesLayer(lastDialog);
        }
    }

    /**
     * Hides every open dialog through its own hide, working from a reversed snapshot so the order
     * does not depend on later getOpenDialogs calls.
     */
    public static void closeAll() {
        Array<ADialog> dialogs = DialogManager.getOpenDialogs();
        Array<ADialog> tmps = API.get(DialogManager.class).tmpDialogs;
        tmps.clear();
        tmps.addAll(dialogs);
        // The combined order is base then over-screen, each from bottom to top, so reversing
        // closes from the top down. For example, [b1, b2, o1] hides o1, then b2, then b1.
        tmps.reverse();

        for (ADialog tmp : tmps) {
            tmp.hide();
        }
    }

    /**
     * Creates the dialog on first request through its no-argument constructor using libGDX
     * reflection, caches it, and returns that same object on later calls. Reflection failures are
     * rethrown unchecked.
     */
    public static <T extends ADialog> T get(Class<T> dialogClass) {
        DialogManager dialogManager = API.get(DialogManager.class);
        if(!dialogManager.cache.containsKey(dialogClass)) {
            try {
                T dialog = ClassReflection.newInstance(dialogClass);
                dialogManager.cache.put(dialogClass, dialog);
                return dialog;
            } catch (ReflectionException e) {
                throw new RuntimeException(e);
            }
        }

        // The unchecked cast holds because every entry is created from the class used as its key.
        return (T) dialogManager.cache.get(dialogClass);
    }

    /**
     * True if the cached instance, or an external dialog matching the class, reports itself shown.
     */
    public static boolean isOpen(Class<? extends ADialog> dialogClass) {
        if(isNonExternalOpen(dialogClass)) return true;
        if(isExternalOpen(dialogClass)) return true;
        return false;
    }

    /**
     * Checks the cache first, so this query never creates a dialog.
     */
    public static boolean isNonExternalOpen(Class<? extends ADialog> dialogClass) {
        if(!DialogManager.dialogExists(dialogClass)) return false;
        ADialog dialog = DialogManager.get(dialogClass);
        return dialog.isShown();
    }

    /**
     * Looks at the stacks rather than asking dialogs whether they are shown, so base dialogs count
     * even behind a custom screen, unlike hasVisibleDialogs.
     */
    public static boolean isAnyOpen() {
        DialogManager dialogManager = API.get(DialogManager.class);
        return dialogManager.baseOpenedDialogs.notEmpty() || dialogManager.overScreenOpenedDialogs.notEmpty();
    }

    /**
     * Returns the shown state of the first matching external dialog in set iteration order. With
     * two externals of one class, the result depends on that order.
     */
    public static <T extends ADialog> boolean isExternalOpen(Class<T> dialogClass) {
        DialogManager dialogManager = API.get(DialogManager.class);

        for(ADialog extDialog: dialogManager.externalDialogs) {
            if(dialogClass.isInstance(extDialog)) {
                return extDialog.isShown();
            }
        }
        return false;
    }

    public static <T extends ADialog> boolean isExternal(Class<T> dialogClass) {
        DialogManager dialogManager = API.get(DialogManager.class);

        for(ADialog extDialog: dialogManager.externalDialogs) {
            if(dialogClass.isInstance(extDialog)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only reports whether get has already cached an instance; registered ids and external dialogs
     * do not count.
     */
    public static <T extends ADialog> boolean dialogExists(Class<T> dialogClass) {
        DialogManager dialogManager = API.get(DialogManager.class);
        return dialogManager.cache.containsKey(dialogClass);
    }

    /**
     * Looks up the URS item data. Currency items go to CurrencyInfoDialog and all others to
     * PointsInfoDialog, with the data set on the cached instance before it is shown. Missing data
     * is only logged.
     */
    public static void showSourceTarget(String sourceType) {
        URSData.ItemData itemData = API.get(URSManager.class).getItemData(sourceType);
        if(itemData == null) {
            log.warn("URS item data is null for type " + sourceType);
            return;
        }
        if(itemData.isCurrency()) {
            DialogManager.get(CurrencyInfoDialog.class).setData(itemData);
            DialogManager.show(CurrencyInfoDialog.class);
        } else {
            DialogManager.get(PointsInfoDialog.class).setData(itemData);
            DialogManager.show(PointsInfoDialog.class);
        }
    }

    /**
     * Same flow, keyed by the provider's source id; the warning logs the provider object itself.
     */
    public static void showSourceTarget(SourceTypeSourceIdProvider sourceType) {
        URSData.ItemData itemData = API.get(URSManager.class).getItemData(sourceType.getSourceId());
        if(itemData == null) {
            log.warn("URS item data is null for type " + sourceType);
            return;
        }
        if(itemData.isCurrency()) {
            DialogManager.get(CurrencyInfoDialog.class).setData(itemData);
            DialogManager.show(CurrencyInfoDialog.class);
        } else {
            DialogManager.get(PointsInfoDialog.class).setData(itemData);
            DialogManager.show(PointsInfoDialog.class);
        }
    }

    /**
     * Base dialogs come first, then over-screen ones, each from bottom to top.
     */
    public static Array<ADialog> getOpenDialogs() {
        DialogManager dialogManager = API.get(DialogManager.class);
        dialogManager.combinedOpenedDialogs.clear();

        dialogManager.combinedOpenedDialogs.addAll(dialogManager.baseOpenedDialogs);
        dialogManager.combinedOpenedDialogs.addAll(dialogManager.overScreenOpenedDialogs);

        return dialogManager.combinedOpenedDialogs;
    }

    /**
     * Set semantics make duplicate registration harmless, and only dispose clears the entries.
     */
    public static void registerExternal(ADialog dialog) {
        API.get(DialogManager.class).externalDialogs.add(dialog);
    }

    /**
     * A dialog already on a stack is moved to that stack's top and re-added as its container's
     * last child, so it draws over its siblings. It keeps its current stack even if the target
     * rule would now pick the other one. A new dialog is pushed onto the stack resolved at this
     * moment.
     */
    public static void addDialog(ADialog dialog) {
        DialogManager dialogManager = API.get(DialogManager.class);

        Array<ADialog> stack = dialogManager.getDialogStack(dialog);
        if (stack != null) {
            Table container = dialogManager.getContainer(stack);
            stack.removeValue(dialog, true);
            stack.add(dialog);
            dialog.remove();
            container.addActor(dialog);

            // Only dialogs that list currencies take the strip; otherwise it stays on whichever
            // dialog held it.
            if (dialog.getTopPanelCurrencyArray().notEmpty()) {
                dialogManager.addCurrenciesLayer(dialog);
            }
            dialogManager.reEvaluateBackgrounds();
            return;
        }

        final Array<ADialog> targetStack = dialogManager.resolveTargetDialogStack();
        Table container = dialogManager.getContainer(targetStack);
        targetStack.add(dialog);
        dialog.remove();
        container.addActor(dialog);

        if (dialog.getTopPanelCurrencyArray().notEmpty()) {
            dialogManager.addCurrenciesLayer(dialog);
        }
        dialogManager.reEvaluateBackgrounds();
    }

    /**
     * The two stacks are dimmed independently, so each stack's top dialog gets full background
     * alpha.
     */
    private void reEvaluateBackgrounds() {
        reEvaluateBackgrounds(baseOpenedDialogs);
        reEvaluateBackgrounds(overScreenOpenedDialogs);
    }

    /**
     * The top dialog gets 1, the one below it 0.3, and the rest 0. For a size of 3: index 2 gets
     * 1, index 1 gets 0.3, and index 0 gets 0.
     */
    private void reEvaluateBackgrounds(Array<ADialog> dialogsArray) {
        for (int i = 0; i < dialogsArray.size; i++) {
            ADialog dialog = dialogsArray.get(i);
            if (i == dialogsArray.size - 1) {
                dialog.setBackgroundAlpha(1f);
            } else if(i == dialogsArray.size - 2) {
                dialog.setBackgroundAlpha(0.3f);
            } else {
                dialog.setBackgroundAlpha(0f);
            }
        }
    }

    /**
     * Works only on cached dialogs, not external ones, and needs at least two entries on the stack
     * and two children in the container. The dialog moves to stack index 0 and is drawn first,
     * then backgrounds are recomputed for its new position.
     */
    public static void moveToBack(Class<? extends ADialog> clazz) {
        DialogManager dialogManager = API.get(DialogManager.class);
        ADialog dialog = dialogManager.cache.get(clazz);
        if (dialog == null) return;

        Array<ADialog> stack = dialogManager.getDialogStack(dialog);
        if (stack == null || stack.size <= 1) return;

        Table container = dialogManager.getContainer(stack);
        if(container.getChildren().size <= 1) return;

        // Aborts, leaving the stack untouched, if the dialog is not a direct child of the
        // container.
        if(!container.removeActor(dialog)) return;
        stack.removeValue(dialog, true);
        stack.insert(0, dialog);

        // Inserting before the first remaining child makes it render behind everything else in the
        // container.
        if(container.getChildren().size > 0) {
            container.addActorBefore(container.getChildren().first(), dialog);
        } else {
            container.addActor(dialog);
        }

        dialogManager.reEvaluateBackgrounds();
    }

    /**
     * Returns only the base container, and throws until init has run.
     */
    public static Table getContainer() {
        DialogManager dialogManager = API.get(DialogManager.class);

        if(dialogManager.dialogContainer == null) {
            throw new IllegalStateException("Dialog container is not set in DialogManager. Ensure it is initialized.");
        }

        return dialogManager.dialogContainer;
    }


    @Override
    public void dispose() {
        cache.clear();
        externalDialogs.clear();

        baseOpenedDialogs.clear();
        overScreenOpenedDialogs.clear();
        combinedOpenedDialogs.clear();

        currenciesContainer = null;
    }

    private Array<ADialog> resolveTargetDialogStack() {
        return shouldOpenOverScreenDialog() ? overScreenOpenedDialogs : baseOpenedDialogs;
    }

    /**
     * Once any over-screen dialog is open, new dialogs stack above it. Otherwise this holds only
     * when the last opened custom screen is shown and is exactly one of the listed classes,
     * because == rejects subclasses.
     */
    private boolean shouldOpenOverScreenDialog() {
        if (overScreenOpenedDialogs.notEmpty()) {
            return true;
        }

        ACustomScreen lastOpenedScreen = CustomScreenManager.getLastOpenedScreen();
        if (lastOpenedScreen == null || !lastOpenedScreen.isShown()) {
            return false;
        }

        Class<?> screenClass = lastOpenedScreen.getClass();
        return screenClass == BookDropScreen.class
                || screenClass == TacticalDropScreen.class
                || screenClass == ScavengerScreen.class
                || screenClass == ArenaWinLoseScreen.class
                || screenClass == FriendlyDuelScreen.class;
    }

    /**
     * Identity lookup that checks the over-screen stack first. Null means the dialog is not
     * currently open here.
     */
    private Array<ADialog> getDialogStack(ADialog dialog) {
        if (dialog == null) {
            return null;
        }
        if (overScreenOpenedDialogs.contains(dialog, true)) {
            return overScreenOpenedDialogs;
        }
        if (baseOpenedDialogs.contains(dialog, true)) {
            return baseOpenedDialogs;
        }
        return null;
    }

    /**
     * Any stack other than the over-screen one maps to the base container.
     */
    private Table getContainer(Array<ADialog> stack) {
        return stack == overScreenOpenedDialogs ? dialogOverScreenContainer : dialogContainer;
    }
}
