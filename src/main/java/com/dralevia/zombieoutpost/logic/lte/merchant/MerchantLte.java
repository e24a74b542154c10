/*
 * Runs the merchant limited-time event. It reads reward groups and their LTE currency costs from
 * the descriptor XML and picks one group at random as the reward path, storing the pick in
 * lteData. It routes the main UI button to the start dialog or the merchant dialog. Once the event
 * starts, it hands itself to MerchantLTEDialog, both from setStarted on the render thread and from
 * GameStartEvent if the event had already started. It also adds one LTE currency to star-level
 * rewards.
 */
package com.dralevia.zombieoutpost.logic.lte.merchant;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.logic.lte.ALimitedTimeEvent;
import com.dralevia.engine.logic.lte.LTEDescriptor;
import com.dralevia.engine.logic.lte.LTEManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.lte.MerchantLTENotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.LTECurrencyPayload;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.lte.EventStartDialog;

public class MerchantLte extends ALimitedTimeEvent<MerchantLTEData> implements EventListener {

    private boolean isGameStarted;
    /**
     * Set by setStarted so that a GameStartEvent arriving later knows to attach the dialog.
     */
    private boolean isEventStarted;

    /**
     * One payload list per XML group. Index i here matches index i in rewardGroupCosts, and the
     * chosen index lives in lteData.
     */
    private Array<Array<RewardPayload>> rewardGroups = new Array<>();
    private Array<Array<Integer>> rewardGroupCosts = new Array<>();

    public MerchantLte() {
        // Registering is what lets onGameStartEvent receive GameStartEvent.
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }

    @Override
    public void mainUIButtonClicked() {
        LTEManager lteManager = API.get(LTEManager.class);

        // Scheduled is checked before started. If the event is neither, the click does nothing.
        if (lteManager.isLteScheduled(getDescriptor())) {
            GameUI.showDialog(EventStartDialog.class);
        } else if (lteManager.isLteStarted(getDescriptor())) {
            MerchantLTEDialog dialog = GameUI.getDialog(MerchantLTEDialog.class);
            dialog.show();
        }
    }

    @Override
    public void setDescriptor(LTEDescriptor desc) {
        super.setDescriptor(desc);
        XmlReader.Element xml = desc.getXml();

        // Each child of the single rewardGroup element is one group. Its payload children become
        // rewards in document order, and each cost comes from lteCurrencyCost, defaulting to 1
        // when the attribute is absent.
        XmlReader.Element groups = xml.getChildByName("rewardGroup");

        for (int i = 0; i < groups.getChildCount(); i++) {
            XmlReader.Element group = groups.getChild(i);
            Array<RewardPayload> rewardGroup = new Array<>();
            rewardGroups.add(rewardGroup);

            Array<Integer> rewardGroupCost = new Array<>();
            rewardGroupCosts.add(rewardGroupCost);

            Array<XmlReader.Element> payloads = group.getChildrenByName("payload");
            for (XmlReader.Element payload : payloads) {
                rewardGroup.add(new RewardPayload(payload));
                rewardGroupCost.add(payload.getIntAttribute("lteCurrencyCost", 1));
            }
        }

    }

    public Array<RewardPayload> getRewardPath() {
        // -1 marks a path not chosen yet. MathUtils.random with ints is inclusive, so 3 groups
        // gives 0 to 2. Storing the index in lteData makes later calls return the same group.
        if (lteData.getRewardPathIndex() == -1) {
            int randomIndex = MathUtils.random(0, rewardGroups.size - 1);
            lteData.setRewardPathIndex(randomIndex);
        }
        return rewardGroups.get(lteData.getRewardPathIndex());
    }

    public int getCostForReward(int index) {
        // Called only for its side effect of making sure a path index exists before the parallel
        // cost list is read. index is a position within that chosen path.
        getRewardPath();
        return rewardGroupCosts.get(lteData.getRewardPathIndex()).get(index);
    }

    public String getEventTimerKey() {
        // For a descriptor named "merchant" this yields "lte-progress-merchant".
        return "lte-progress-" + getDescriptor().getName();
    }


    @Override
    protected MerchantLTEData initEmpty() {
        return new MerchantLTEData();
    }

    @Override
    protected void initFrom(MerchantLTEData data) {

    }


    @Override
    public void finish() {
        super.finish();

    }

    @Override
    public void setScheduled() {


    }

    @Override
    public void setStarted() {
        isEventStarted = true;

        // Deferred to the render thread
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                registerMerchantNotificationButton();
            }
        });

    }


    @EventHandler
    public void onGameStartEvent(GameStartEvent event) {
        isGameStarted = true;

        // Covers an event that started before the game did. setStarted may also have posted the
        // same hookup, so setLte can be called twice.
        if (isEventStarted) {
            // Event is currently in progress
            registerMerchantNotificationButton();
        }
    }

    private void registerMerchantNotificationButton() {
        MerchantLTEDialog dialog = GameUI.getDialog(MerchantLTEDialog.class);
        dialog.setLte(this);
    }


    @Override
    public void injectStarLevelPayloads(Array<ARewardPayload> payloads, int stars, int level) {
        super.injectStarLevelPayloads(payloads, stars, level);
        // Runs after the base class has filled the list, so the single LTE currency is appended to
        // whatever rewards it added.
        payloads.add(new LTECurrencyPayload(1));
    }

    @Override
    public void currencyUpdated() {
        super.currencyUpdated();

        // Lets the merchant notification provider recompute its state after the currency count
        // changes.
        NotificationsManager.updateNotificationState(MerchantLTENotificationProvider.class);
    }
}
