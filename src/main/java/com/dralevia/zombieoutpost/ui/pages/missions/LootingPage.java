/*
 * Drives the looting page: a scene area that hosts the live fight system's UI and HUD layers under
 * a scene overlay, with a bottom segment stacked over its lower edge. The constructor registers
 * the page for events, so handlers run even while it is hidden, and most of them return early
 * unless isShown() is true. show() mounts the fight layers and refreshes the panels. It then works
 * through deferred work: a queued level-up, drop or queue dialogs, queued skins, and offer
 * reporting. The needToShowLevelUp flag holds a level-up that arrived while the page was hidden
 * until show() or a later dialog close.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.MissionItemLootFinishedEvent;
import com.dralevia.zombieoutpost.events.MissionsLevelUpEvent;
import com.dralevia.zombieoutpost.events.loot.MilitaryGearDroppedEvent;
import com.dralevia.zombieoutpost.events.missions.loot.AutoLootQueueFilledEvent;
import com.dralevia.zombieoutpost.events.missions.militarygear.MilitaryGearLoadoutChangedEvent;
import com.dralevia.zombieoutpost.logic.OfferSystem;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightPageOpenedEvent;
import com.dralevia.zombieoutpost.logic.livefight.view.LiveFightUiLayer;
import com.dralevia.zombieoutpost.logic.loot.LootingSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.shovels.LootPendingNotification;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.shovels.ShovelUpgradeInfoNotificationProvider;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushUIController;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.entities.MissionLevelUpEntity;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.pages.missions.lootpage.LootingPageBottomPanel;
import com.dralevia.zombieoutpost.ui.pages.missions.lootpage.LootingPageBottomSegment;
import com.dralevia.zombieoutpost.ui.pages.missions.lootpage.LootingPageFeatureButtonsWidget;
import com.dralevia.zombieoutpost.ui.pages.missions.lootpage.LootingPagePowerWidget;
import com.dralevia.zombieoutpost.ui.pages.missions.lootpage.LootingPageSceneUI;
import com.dralevia.zombieoutpost.ui.pages.missions.lootpage.LootingPageTopPanel;
import com.dralevia.zombieoutpost.ui.widgets.ACurrencyWidget;

public class LootingPage extends APage implements EventListener, IFightPage {

    /**
     * Set when a level-up arrives while the page is hidden; show() displays it and clears the
     * flag.
     */
    private boolean needToShowLevelUp;

    private LootingPageTopPanel topPanel;
    private LootingPageBottomPanel bottomPanel;

    private LootingPagePowerWidget powerWidget;

    /**
     * Receives the fight UI and HUD layers in loadMissionWorld(); its height comes from the Values
     * in constructSceneWrapper().
     */
    private Table missionWorldCell;

    private LootingPageSceneUI sceneUI;
    private LootingPageBottomSegment bottomSegment;

    /**
     * Wrapper around the bottom segment; its height is subtracted from the content height to size
     * the scene area, so it must exist before that Value is laid out.
     */
    private Table ui;
    /**
     * Counts show() calls on this instance; offer relevancy is reported on the 2nd, 5th and 10th
     * visit.
     */
    private int pageVisitInSession;

    public LootingPagePowerWidget getPowerWidget() {
        return powerWidget;
    }

    public LootingPageBottomSegment getBottomSegment() {
        return bottomSegment;
    }

    public LootingPageSceneUI getSceneUI() {
        return sceneUI;
    }

    @Override
    public LootingPageBottomPanel getBottomPanel() {
        return bottomPanel;
    }

    public LootingPage() {
        // Registered here rather than in show(), so handlers also fire while the page is hidden,
        // which is why most of them check isShown().
        API.get(EventModule.class).registerEventListener(this);

        // Prevent click throughs
        addListener(new ClickListener() {
            // Returning true claims every touch that lands on the page, so actors beneath it never
            // receive it.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });
    }

    @Override
    protected void constructContent(Table content) {
        setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#453e3a")));
        this.top().defaults().top();

        // ui is built first because the scene height Value in constructSceneWrapper() reads
        // ui.getHeight() during layout.
        this.ui = constructUiWrapper();
        this.powerWidget = new LootingPagePowerWidget();

        Table overlays = new Table();

        overlays.bottom();
        // overlays is bottom-aligned, so the bottom segment sits at the foot of the stack, above
        // the scene layer.
        overlays.add(this.ui).growX().spaceTop(18f);

        // A Stack draws later children on top, so the overlays draw over the scene and are hit
        // first.
        content.stack(constructSceneWrapper(), overlays).grow();

        content.pack();

    }

    private Table constructSceneWrapper() {
        // Evaluated at every layout, so the scene follows size changes: with content 1600 high and
        // ui 400, the scene area is 1200.
        Value missionFightSceneUIOverlayHeight = new Value() {
            @Override
            public float get(Actor context) {
                return content.getHeight() - ui.getHeight();
            }
        };

        // Adds 15, giving 1215 in that example; the -15 bottom padding below lets the world cell
        // reach 15 units past the scene area, under the bottom UI.
        Value overlayPaddedHeight = new Value() {
            @Override
            public float get(Actor context) {
                return missionFightSceneUIOverlayHeight.get() + 15f;
            }
        };

        missionWorldCell = new Table();

        Table topOverlay = new Table();
        topOverlay.add(missionWorldCell).growX().height(overlayPaddedHeight);

        Table paddedTopOverlay = new Table();
        paddedTopOverlay.add(topOverlay).growX().height(overlayPaddedHeight).padBottom(-15f);

        sceneUI = new LootingPageSceneUI();

        Table wrapper = new Table();
        wrapper.top();
        // sceneUI is stacked after the world cell, so it draws over the fight layers.
        wrapper.stack(paddedTopOverlay, sceneUI).height(missionFightSceneUIOverlayHeight).growX();

        return wrapper;
    }

    private Table constructUiWrapper() {
        bottomSegment = new LootingPageBottomSegment();

        Table uiWrapper = new Table();
        uiWrapper.defaults().growX();

        uiWrapper.add(bottomSegment).grow();

        return uiWrapper;
    }

    private void loadMissionWorld() {
        LiveFightSystem missionFightSystem = API.get(LiveFightSystem.class);

        LiveFightUiLayer liveFightUiLayer = missionFightSystem.getView().getUiLayer();
        Table hudLayer = liveFightUiLayer.getHudLayer();

        // Cleared first so repeated show() calls don't add the layers twice; addActor places them
        // without table cells, and scene2d detaches each one from any previous parent.
        missionWorldCell.clearChildren();
        missionWorldCell.addActor(liveFightUiLayer);
        missionWorldCell.addActor(hudLayer);
    }

    @Override
    public void show() {
        // Opening the page zeroes the pending-loot badge count before its state is recomputed.
        NotificationsManager.getNotification(LootPendingNotification.class).setNotificationCount(0);
        NotificationsManager.updateNotificationState(LootPendingNotification.class);

        loadMissionWorld();
        refreshAll();

        super.show();

        AudioManager.controller().postGlobalEvent(1669418692L);

        // A level-up that arrived while the page was hidden is displayed now and the flag is
        // reset.
        if(needToShowLevelUp) {
            showLevelUpEntity();
            needToShowLevelUp = false;
        }

        final LootingSystem lootingSystem = API.get(LootingSystem.class);

        // The dropped-item or queue dialog is tried first; queued skins are tried only when
        // auto-looting is off.
        tryToShowDroppedItemDialog();
        if (!lootingSystem.isAutoLooting()) {
            tryToShowQueuedSkinsScreen();
        }

        pageVisitInSession++;

        // Only these exact counts match, so relevancy is reported at most three times per page
        // instance.
        if(this.pageVisitInSession == 2 || this.pageVisitInSession == 5 || this.pageVisitInSession == 10) {
            API.get(OfferSystem.class).reportRelevancy(2, 3, 2f);
        }

        NotificationsManager.updateNotificationState(ShovelUpgradeInfoNotificationProvider.class);

        sceneUI.getProgressWidget().updateData();

        ASMRushUIController.reEvaluateASMButtonsState();

        // Fired last, after the page has been refreshed and shown.
        API.get(EventModule.class).quickFire(LiveFightPageOpenedEvent.class);
    }

    /**
     * Depends on topPanel and bottomPanel from initTopPanel() and initBottomPanel(), and on
     * bottomSegment and powerWidget from constructContent().
     */
    private void refreshAll() {
        bottomSegment.refreshGears();
        bottomPanel.update();
        topPanel.update();
        powerWidget.refreshPower();
    }

    private void tryToShowDroppedItemDialog() {
        if (!isShown()) {
            return;
        }

        final LootingSystem lootingSystem = API.get(LootingSystem.class);
        Array<?> drops = lootingSystem.getLootQueue();
        // While auto-looting, the queue dialog opens only once the auto-looter's queue is full;
        // otherwise nothing is shown.
        if (lootingSystem.isAutoLooting()) {
            if (lootingSystem.getAutoLooter().isQueueFull()) {
                API.get(LootingSystem.class).showQueueDialog();
            }
            return;
        }

        // Manual looting: two or more queued drops open the queue dialog, while zero or one opens
        // the single dropped-item dialog.
        if (drops.size > 1) {
            API.get(LootingSystem.class).showQueueDialog();
        } else {
            API.get(LootingSystem.class).showDroppedItemDialog();
        }
    }

    private void tryToShowQueuedSkinsScreen() {
        if (!isShown()) {
            return;
        }
        API.get(LootingSystem.class).tryToShowQueuedSkins();
    }

    private void showOrQueueLevelUp() {
        // When the page is hidden, the level-up is deferred to the next show().
        if(!isShown()) {
            needToShowLevelUp = true;
        } else {
            showLevelUpEntity();
        }
    }

    private void showLevelUpEntity() {
        // Shows the stored level plus one, so a saved level of 4 displays 5; the sound plays even
        // when an open custom screen blocks the entity.
        int newLevel = (int) API.get(SaveData.class).get().getMissionsData().getLevel() + 1;
        AudioManager.controller().postGlobalEvent(2244698682L);
        if (!CustomScreenManager.isAnyOpen())
            MissionLevelUpEntity.show(newLevel);

    }

    private void itemDropFlyout() {
        LootingPageTopPanel.LootLevelStarWidget lootLevelStarWidget = topPanel.getLootLevelStarWidget();

        Drawable xpIconDrawable = Resources.getDrawable("ui-looting-xp-icon");
        // Sends an XP icon flyout from the loot button to the loot level star widget, then a brave
        // coin flyout to the top panel's brave coin widget.
        FlyOutCurrency.execute(xpIconDrawable, bottomPanel.getLootButton(), lootLevelStarWidget, 4, 55f);

        // The widget is looked up by the currency that initCurrencyArray() adds to the top panel.
        ACurrencyWidget bravery = topPanel.getCurrenciesContainer().getCurrencyWidget(CustomCurrency.BRAVE_COIN);
        FlyOutCurrency.execute(CustomCurrency.BRAVE_COIN.getDrawable(), bottomPanel.getLootButton(), bravery, 4, 55f);
    }

    public void highlightLootButton() {
        bottomPanel.highlightLootButton();
    }

    @Override
    protected void initCurrencyArray() {
        topPanelCurrencyArray.add(CustomCurrency.BRAVE_COIN);
        topPanelCurrencyArray.add(Currency.HC);
    }

    @Override
    protected void initTopPanel() {
        super.initTopPanel();

        topPanel = new LootingPageTopPanel();
        // Stored in both fields, so this class keeps the typed panel while the base class uses the
        // same instance.
        super.topPanel = this.topPanel;
    }

    public LootingPageFeatureButtonsWidget getFeatureButtons() {
        return bottomSegment.getFeatureButtonsWidget();
    }

    @Override
    protected void initBottomPanel() {
        bottomPanel = new LootingPageBottomPanel();
        // Same pairing as the top panel: the typed field and the base field refer to one panel.
        super.bottomPanel = this.bottomPanel;
    }

    @EventHandler
    public void onDialogClosed(DialogClosed event) {
        if (!isShown()) {
            return;
        }

        // The deferred level-up is shown only after the last dialog closes; the flag itself is
        // reset in show().
        if (!DialogManager.isAnyOpen()) {
            if (needToShowLevelUp) {
                showLevelUpEntity();
            }
        }
    }

    @EventHandler
    public void onMissionLevelChangeEvent(MissionsLevelUpEvent event) {
        showOrQueueLevelUp();
    }

    @EventHandler
    public void onMissionItemDropped(MilitaryGearDroppedEvent event) {
        if (!isShown()) {
            return;
        }

        final LootingSystem lootingSystem = API.get(LootingSystem.class);
        // Auto-looting skips the flyout; manual drops animate only while the page is visible.
        if (lootingSystem.isAutoLooting()) {
            return;
        }
        itemDropFlyout();

    }

    @EventHandler
    public void onLootFinished(MissionItemLootFinishedEvent event) {
        tryToShowDroppedItemDialog();
    }

    @EventHandler
    public void onLootQueueFilledUp(AutoLootQueueFilledEvent event) {
        // Rechecks fullness, so nothing opens if the queue has drained since the event was fired.
        if (API.get(LootingSystem.class).getAutoLooter().isQueueFull()) {
            tryToShowDroppedItemDialog();
        }
    }

    @EventHandler
    public void onLoadoutChanged(MilitaryGearLoadoutChangedEvent event) {
        powerWidget.refreshPower();
    }

    /**
     * The page itself serves as the layer for effects.
     */
    public Group getEffectLayer() {
        return this;
    }
}
