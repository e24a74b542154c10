/*
 * Runs the offer tracks of a limited-time event. load reads from XML a set of tracks, each an
 * ordered list of offers, plus a separate list of last-hour offers, and registers each offer with
 * the transaction manager so that buying it moves its track on. A track's position lives in the
 * rush controller's save state, keyed by track index, and each track has a countdown in
 * TimerManager that moves the track on when it expires. Slot-upgrade and stage-change events can
 * jump a track to a chosen offer, and evaluateButtons keeps the offer buttons in the event layout
 * in step with the active offers. load must run before activate or any track method, because
 * tracks stays null until then.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.monetization;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AnalyticsShopOfferEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.LteExitEvent;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteState;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMStageChangeAnimCompleteEvent;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.shop.ManagerCardPayload;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.logic.shop.UpgradeCurrencyPayload;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushModel;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.dralevia.zombieoutpost.ui.buttons.ButtonWithTimer;
import com.dralevia.zombieoutpost.ui.buttons.IMainLayoutButton;
import com.dralevia.zombieoutpost.ui.customScreens.ASMLastHourOfferPage;
import com.dralevia.zombieoutpost.ui.customScreens.ASMOfferPage;
import com.dralevia.zombieoutpost.ui.main.layouts.ASMMainLayout;
import com.dralevia.zombieoutpost.ui.main.layouts.ASMUILayout;
import com.dralevia.zombieoutpost.ui.main.layouts.TradeUILayout;

import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LTEOfferSystem implements EventListener {
    private static final Logger logger =  LoggerFactory.getLogger(LTEOfferSystem.class);
    public static final String TIMER_PREFIX = "lte-offer-track-";
    /**
     * One timer key per track index, so a track index must be below six for getTimerKey to find a
     * key.
     */
    public static final String[] TIMER_PREFIX_ARRAY = new String[]{
            TIMER_PREFIX + "0",
            TIMER_PREFIX + "1",
            TIMER_PREFIX + "2",
            TIMER_PREFIX + "3",
            TIMER_PREFIX + "4",
            TIMER_PREFIX + "5",
    };
    private Track[] tracks;
    private final IntMap<ASMOfferTrackButton> buttons = new IntMap<>();
    /**
     * Reverse lookup from timer key to track index, filled in load and read when a timer finishes.
     */
    private final ObjectIntMap<String> timerKeys = new ObjectIntMap<>();
    /**
     * Pending task that refreshes the buttons when the last-hour window opens. Holding it here
     * keeps checkLastHourOffer from scheduling a second task, and lets deActivate cancel it.
     */
    private Timer.Task lastHourOfferActivateTask;
    private ASMLastHourOfferButton lastHourOfferButton;
    /**
     * Scratch list that evaluateButtons clears and refills on each call to collect the visible
     * track buttons for sorting.
     */
    private Array<ASMOfferTrackButton> tempButtons;
    private Array<OfferData> lastHourOffersData;
    private ObjectMap<String, OfferData> lastHourOfferSkuDataMap;
    private Comparator<ASMOfferTrackButton> valueComparator;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int. The last-hour offer shows once
     * the event has at most this long left.
     */
    private static final int LAST_HOURS_OFFER_THRESHOLD_MILLIS = 1000 * 60 * 60 * 24; //last 24h

    public ObjectMap<String, OfferData> getLastHourOfferSkuDataMap() {
        return lastHourOfferSkuDataMap;
    }

    public Array<OfferData> getLastHourOffersData() {
        return lastHourOffersData;
    }

    public LTEOfferSystem() {
        tempButtons = new Array<>();
        lastHourOffersData = new Array<>();
        lastHourOfferSkuDataMap = new ObjectMap<>();
        // Sorts buttons by descending offer value after truncating it to an int, so values 4.9 and
        // 4.2 tie. Only buttons whose track has an active offer reach this comparator, so
        // getOfferForTrack does not return null here.
        valueComparator = (o1, o2) -> {
            float o1Val = getOfferForTrack(o1.trackIndex).getOfferValue();
            float o2Val = getOfferForTrack(o2.trackIndex).getOfferValue();
            return Integer.compare((int)o2Val, (int)o1Val);
        };
    }

    /**
     * Runs no setup beyond the field initializers, so tempButtons, lastHourOffersData, the SKU map
     * and the comparator stay null. Any method that uses them needs an instance built by the
     * no-arg constructor.
     */
    public LTEOfferSystem(boolean skipInit) {}

    /**
     * Schedules one task for the moment the last-hour window opens. It does nothing if the feature
     * is off, if the window is already open, or if a task is already pending.
     */
    private void checkLastHourOffer() {
        if(!lastHourOfferEnabled()) return;

        if(!isLastHourOfferActive() && lastHourOfferActivateTask == null) {
            // Time until the window opens: event end minus now minus 24h. For example, with 30h
            // left to the end this gives 6h, or 21,600 s, and the task runs after 21,601 s.
            long remainingToEndOfEvent = (CalendarManager.getEndTimeStamp(ASMRushController.get().getModel().getEventId()) - System.currentTimeMillis()
                    - LAST_HOURS_OFFER_THRESHOLD_MILLIS);
            long remainingToEndOfEventSeconds = remainingToEndOfEvent / 1000;
            // The button is flagged for an arrow highlight only if at least 5 seconds remained at
            // scheduling time, so a window that opens at once does not get an arrow.
            final boolean highlight = remainingToEndOfEventSeconds >= 5;
            lastHourOfferActivateTask = Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    // The task refreshes the buttons only if the player is in the event screen
                    // when it runs. Otherwise evaluateButtons picks up the state on its next call.
                    if(API.get(Navigation.class).getState() == Navigation.NavigationState.ASM) {
                        lastHourOfferButton.shouldHighlight = highlight;
                        evaluateButtons();
                    }
                }
            }, remainingToEndOfEventSeconds + 1);
        }
    }

    /**
     * The feature needs both the remote-config flag and at least one last-hour offer loaded from
     * XML.
     */
    private boolean lastHourOfferEnabled() {
        boolean remoteConfiged = API.get(PlatformUtils.class).Firebase().getRCBoolean("feature_asm_last_hour_offer");
        boolean lastHourOfferDataExists = !lastHourOffersData.isEmpty();

        return remoteConfiged && lastHourOfferDataExists;
    }

    /**
     * Brings the system up to date when the event screen is entered. It listens for events,
     * catches up tracks whose timers ran out while it was inactive, then checks the last-hour
     * offer and refreshes the buttons.
     */
    public void activate() {
        API.get(EventModule.class).registerEventListener(this);

        TimerManager timerManager = API.get(TimerManager.class);
        for (int i = 0; i < tracks.length; i++) {
            // A finished timer on a track that still has an active offer means that offer expired.
            // The track moves on silently and its timer restarts for the next offer.
            if(timerManager.isTimerFinished(getTimerKey(i))) {
                if(tracks[i].getActiveOffer() != null) {
                    tracks[i].forward(true);
                    evaluateTimerForTrack(i);
                }
            }
        }


        checkLastHourOffer();

        evaluateButtons();
    }

    /**
     * Stops event handling and drops the pending last-hour task, so a later activate can schedule
     * a new one.
     */
    public void deActivate() {
        API.get(EventModule.class).removeEventListener(this);
        if(lastHourOfferActivateTask != null) {
            lastHourOfferActivateTask.cancel();
            lastHourOfferActivateTask = null;
        }
    }


    /**
     * Builds the tracks and the last-hour offers from XML and registers each offer's payload and
     * purchase handler with the transaction manager under its own custom payload SKU. It then asks
     * billing for every SKU it saw.
     */
    public void load(XmlReader.Element element) {
        ATransactionManager transactionManager = API.get(ATransactionManager.class);

        Array<XmlReader.Element> trackNodes = element.getChildrenByName("track");
        // Replaces any earlier tracks array, while timerKeys keeps its entries and reuses the same
        // keys for the same indices.
        tracks = new Track[trackNodes.size];

        // Raw set of every SKU, so a SKU shared by several offers is fetched only once.
        ObjectSet skus = new ObjectSet();

        int i = 0;
        for(XmlReader.Element trackNode : trackNodes) {
            Track track = new Track(i);
            track.load(trackNode);

            timerKeys.put(getTimerKey(i), i);
            tracks[i++] = track;

            int j = 0;
            for(OfferData offerData : track.offerList) {
                // i has already been incremented by tracks[i++], so the track number in this SKU
                // is one-based. For example, the third offer (j = 2) of track 0 with SKU "x"
                // becomes "x.tracksku.1.2". The suffix keeps offers that share a store SKU apart.
                offerData.setCustomPayloadSKU(offerData.getSku() + ".tracksku." + i + "." + j);
                skus.addAll(offerData.getSku());

                RewardPayload payload = offerData.getReward();
                payload.setOrigin(offerData.getSku());
                payload.setOriginType("iap");

                // Each offer's payload and processor are registered inside their own begin/end
                // batch pair.
                transactionManager.beginBatchRegister();
                transactionManager.registerDynamicPayload(offerData.getSku(), offerData.getCustomPayloadSKU(), payload);
                transactionManager.registerDynamicIAPProcessor(offerData.getSku(), offerData.getCustomPayloadSKU(), new ATransactionManager.DynamicIAPProcessor() {
                    @Override
                    public void processPurchase(int qtt) {
                        // A purchase moves this track to its next offer silently, without the
                        // tutorial highlight, and restarts the track's timer.
                        forwardTrack(track.index, false);

                        AnalyticsShopOfferEvent.fire("purch", "offer", "lte-offer", offerData.getSku());
                    }
                });
                transactionManager.endBatchRegister();
                j++;
            }

        }

        // Cleared before loading, so a second load does not leave stale last-hour offers.
        lastHourOffersData.clear();
        lastHourOfferSkuDataMap.clear();
        XmlReader.Element lastHourOffersRoot = element.getChildByName("lastHourOffers");
        if(lastHourOffersRoot != null) {
            int idx = 0;
            for(XmlReader.Element offerNode : lastHourOffersRoot.getChildrenByName("offer")) {
                OfferData offerData = new OfferData();
                offerData.load(offerNode);

                String sku = offerData.getSku();
                // idx is the offer's position in lastHourOffersData, and this SKU suffix keeps
                // last-hour offers with the same store SKU apart.
                offerData.setCustomPayloadSKU(sku + ".lhoindexoffset." + idx++);
                lastHourOffersData.add(offerData);
                // Keyed by the plain SKU, so when two last-hour offers share a SKU, the one loaded
                // later wins in this map.
                lastHourOfferSkuDataMap.put(sku, offerData);

                RewardPayload payload = offerData.getReward();
                payload.setOrigin(offerData.getSku());
                payload.setOriginType("iap");
                payload.setSilent(false);
                transactionManager.beginBatchRegister();
                transactionManager.registerDynamicPayload(offerData.getSku(), offerData.getCustomPayloadSKU(), payload);
                // The handler reaches the system through API rather than this instance, so the
                // purchase is recorded on whichever LTEOfferSystem is registered there.
                transactionManager.registerDynamicIAPProcessor(offerData.getSku(), offerData.getCustomPayloadSKU(), new ATransactionManager.DynamicIAPProcessor() {
                    @Override
                    public void processPurchase(int qtt) {
                        API.get(LTEOfferSystem.class).registerLastHourOfferPurchase(offerData);

                        AnalyticsShopOfferEvent.fire("purch", "offer", "lte-last-hour-offer", offerData.getSku());
                    }
                });
                transactionManager.endBatchRegister();

                skus.add(sku);
            }
        }

        // Copies the raw set into a typed array for the billing call.
        Array<String> arr = new Array<>();
        for(Object sku : skus) {
            arr.add((String) sku);
        }

        if(API.get(PlatformUtils.class) != null) {
            API.get(PlatformUtils.class).Billing().fetchAdditionalSkus(arr);
        }
    }

    /**
     * Jumps a track to a given offer index. A target below the current cursor is ignored, so
     * triggers can only move a track forward. An equal target restarts the same offer.
     */
    public void setTrackCursor(int trackIndex, int cursor) {
        if(trackIndex >= tracks.length) {
            return;
        }
        Track track = tracks[trackIndex];
        if(track == null) {
            return;
        }
        if(cursor < track.getCursor()) {
            return;
        }

        // Writes the cursor to the save state, fires the progress event and starts the offer at
        // that cursor.
        track.setCursor(cursor);

        TradeUILayout tradeUILayout = GameUI.get().getTradeUILayout();
        OfferData offer = getOfferForTrack(trackIndex);
        // For an offer with a forced tutorial, and only while the trade main layout is shown, open
        // popups are closed and the button is flagged. The arrow then appears when
        // evaluateButtons' animation completes.
        if (offer != null && offer.isForceTutorial() && tradeUILayout.isMainShown()) {
            TradePopupManager.hideAll();

            getButtonForTrack(trackIndex).shouldHighlight = true;
        }

        evaluateButtons();

        // Restarts the countdown at the full duration of the new offer.
        evaluateTimerForTrack(trackIndex);

        API.get(SaveData.class).save();
    }


    /**
     * Moves a track to its next offer. When highlight is true, the offer starts non-silently and a
     * forced-tutorial offer gets its button flagged. When highlight is false, the offer starts
     * silently, as on purchase or timer expiry.
     */
    public void forwardTrack(int trackIndex, boolean highlight) {
        if(trackIndex >= tracks.length) {
            return;
        }
        Track track = tracks[trackIndex];
        if(track == null) {
            return;
        }

        // The track moves before the offer is looked up, so the tutorial check below applies to
        // the new offer.
        track.forward(!highlight);

        if(highlight) {
            TradeUILayout tradeUILayout = GameUI.get().getTradeUILayout();
            OfferData offer = getOfferForTrack(trackIndex);
            if (offer != null && offer.isForceTutorial() && tradeUILayout.isMainShown()) {
                TradePopupManager.hideAll();
                getButtonForTrack(trackIndex).shouldHighlight = true;
            }
        }

        evaluateButtons();
        evaluateTimerForTrack(trackIndex);

        API.get(SaveData.class).save();
    }

    /**
     * Same as forwardTrack with highlight on.
     */
    public void forwardTrack(int trackIndex) {
        forwardTrack(trackIndex, true);
    }

    private void highlightForTrack(int trackIndex) {
        highlightButton(getButtonForTrack(trackIndex));
    }

    /**
     * Points the tutorial arrow at a button's cell in its list.
     */
    private void highlightButton(ASMOfferButton button) {
        DynamicTableList list = button.getList();
        // The arrow angle is 135 by default and 45 when the list is left-aligned.
        int angle = 135;
        if(Align.isLeft(list.getAlign())) {
            angle = 45;
        }
        GameUI.getUIHighlightSystem().showArrow(button, list.getCell(button), angle, 100);
    }

    /**
     * Returns null for an index past the end, for a disabled track, or for a track that has run
     * past its last offer.
     */
    public OfferData getOfferForTrack(int trackIndex) {
        if(trackIndex >= tracks.length) {
            return null;
        }
        Track track = tracks[trackIndex];
        if(track == null) {
            return null;
        }

        return track.getActiveOffer();
    }



    /**
     * Restarts a track's countdown for its active offer, or removes the timer when the track has
     * no active offer.
     */
    private void evaluateTimerForTrack(int trackIndex) {
        OfferData offerData = getOfferForTrack(trackIndex);
        TimerManager timerManager = API.get(TimerManager.class);
        if(offerData == null) {
            timerManager.removeTimer(getTimerKey(trackIndex));
            return;
        }
        // Duration is hours times 3600, truncated to an int. For example, 1.5 hours gives 5,400
        // seconds.
        int durationSeconds = (int) (offerData.getDurationHours() * 60 * 60);

        String timerKey = getTimerKey(trackIndex);

        // The old timer is removed first, so the countdown starts again from the full duration
        // rather than keeping the previous offer's time.
        timerManager.removeTimer(timerKey);
        timerManager.startTimer(timerKey, durationSeconds, false);
    }

    public float getSecondsLeftForTrack(int trackIndex) {
        TimerManager timerManager = API.get(TimerManager.class);
        return timerManager.getSecondsRemaining(getTimerKey(trackIndex));
    }


    /**
     * Fills result with the active offers that contain a reward of exactly payloadClass.
     * Subclasses do not match because getClass is compared with ==.
     */
    public void findOffersWith(Class<? extends ARewardPayload> payloadClass, Array<OfferData> result) {
        result.clear();
        outer: for(int i = 0; i < tracks.length; i++) {
            OfferData red = getOfferForTrack(i);
            if(red != null) {
                for (ARewardPayload rew : red.getReward().getRewards()) {
                    if(rew.getClass() == payloadClass) {
                        result.add(red);
                        // Jumps to the next track, so an offer is added at most once even if
                        // several of its rewards match.
                        continue outer;
                    }
                }
            }
        }
    }

    /**
     * Fills result with the active offers that include a manager card whose name equals the
     * manager's name. Each offer is added at most once because of the break.
     */
    public void findOffersWith(Manager<?> manager, Array<OfferData> result) {
        result.clear();
        for(int i = 0; i < tracks.length; i++) {
            OfferData red = getOfferForTrack(i);
            if(red != null) {
                for (ARewardPayload rew : red.getReward().getRewards()) {
                    // only managers
                    if(!(rew instanceof ManagerCardPayload)) continue;

                    // The cast is safe because the instanceof check above skips every reward that
                    // is not a manager card.
                    ManagerCardPayload managerCard = (ManagerCardPayload) rew;

                    if(manager.getName().equals(managerCard.getName())) {
                        result.add(red);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Grants rewards with an animation from sourceActor. An UndecidedItemPayload is unwrapped and
     * each of its inner rewards is granted; any other reward is granted directly. The completion
     * callbacks are empty.
     */
    public void grantRewardsVisually(Array<ARewardPayload> rewards, Actor sourceActor) {
        for(ARewardPayload rew : rewards) {
            if (rew instanceof UndecidedItemPayload) {
                Array<ARewardPayload> rewardList = ((UndecidedItemPayload) rew).getConsumePayload().getRewards();
                for (ARewardPayload rew2 : rewardList) {
                    rew2.setSourceActor(sourceActor);

                    rew2.grantReward(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                    if(rew2 instanceof ScalableSCPayload) {
                        int multiplier = ((UndecidedItemPayload) rew2).getCount();
                        ARewardPayload payload = ((UndecidedItemPayload) rew2).getConsumePayload().getRewards().first();
                        if(payload instanceof ScalableSCPayload) {
                            ScalableSCPayload scalableSCPayload = (ScalableSCPayload) payload;

                            BigNumber number = BigNumber.pool();
                            scalableSCPayload.getRealCount(number);
                            number.multiply(multiplier);
                            ASMRushController.get().showBossHitOrHeal(number);
                            if(API.get(PlatformUtils.class).Firebase().getRCBoolean("feature_asm_add_to_tc_sales")) {
                                ASMRushController.get().addToTotalSC(number, sourceActor);
                            }
                            number.free();
                        }
                    }
                }
            } else {
                rew.setSourceActor(sourceActor);
                rew.grantReward(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }
    }

    /**
     * Records a bought last-hour offer by its position in lastHourOffersData, using equals rather
     * than identity, in the event save state, then saves.
     */
    public void registerLastHourOfferPurchase(OfferData offerData) {
        int idx = lastHourOffersData.indexOf(offerData, false);
        ASMRushController asmRushController = ASMRushController.get();
        asmRushController.getSaveState().getState().getLastHourPurchasedOffers().add(idx);

        API.get(SaveData.class).save();
    }

    /**
     * Grants each reward without animation. With the remote flag on, upgrade-currency rewards are
     * also added to the controller's purchased total.
     */
    public void silentGrantOfferRewards(Array<ARewardPayload> remainingPayloads) {
        for(ARewardPayload rew : remainingPayloads) {
            rew.silentGrant();

            if(API.get(PlatformUtils.class).Firebase().getRCBoolean("feature_asm_uc_convert")) {
                if (rew instanceof UpgradeCurrencyPayload) {
                    ASMRushController.addPurchasedUC(((UpgradeCurrencyPayload) rew).getRealCount());
                }
            }
        }
    }

    public void debugPrintAllInfo() {
        ASMLteState state = ASMRushController.get().getSaveState().getState();
        IntIntMap offerTrackMap = state.getOfferTrackMap();
        for(int i = 0; i < tracks.length; i++) {
            Track track = tracks[i];
            int cursor = offerTrackMap.get(i, -1);
        }

        for(int i = 0; i < tracks.length; i++) {
            OfferData activeOffer = getOfferForTrack(i);
            if(activeOffer != null) {
                activeOffer.getPriceUSDRounded();
            }
        }
    }

    /**
     * Track timers expire here. The key is mapped back to its track, which then moves on silently.
     */
    @EventHandler
    public void onOfferEnded(TimerFinishedEvent event) {
        if(event.key.startsWith(TIMER_PREFIX)) {
            int index = timerKeys.get(event.key, -1);
            forwardTrack(index, false);
        }
    }

    /**
     * Moves tracks whose "slot" trigger matches the upgraded slot and level.
     */
    @EventHandler
    public void onSlotUpgraded(SlotUpgraded event) {
        // level is the new level minus one, which is compared with the trigger's second argument.
        // For example, arguments (3, 5) mean slot index 2 and match an upgrade to new level 6.
        int level = event.getNewLevel() - 1;
        String slotId = event.getSlotId();

        int slotIndex = GameData.get().getLevelData().getSlotIndexByName(slotId);

        for(Track track : tracks) {
            Array<OfferData> offers = track.triggerMap.get("slot");
            if (offers != null) {
                for (OfferData offer : offers) {
                    List<Float> args = offer.getExtractedMethodData().getArgs();
                    int arg1 = Math.round(args.get(0));

                    if (arg1 - 1 == slotIndex) { // first argument is the 1-based slot index
                        int levelTo = Math.round(args.get(1));

                        if(level == levelTo) {
                            setTrackCursor(track.index, offer.getCursor());
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves tracks whose "stage" trigger's first argument equals the global stage that was just
     * reached.
     */
    @EventHandler
    public void ASMStageChangeAnimCompleteEvent(ASMStageChangeAnimCompleteEvent event) {
        int globalStage = event.getGlobalStage();

        for(Track track : tracks) {
            Array<OfferData> offers = track.triggerMap.get("stage");
            if (offers != null) {
                for (OfferData offer : offers) {
                    List<Float> args = offer.getExtractedMethodData().getArgs();
                    int argStage = Math.round(args.get(0));

                    if(globalStage == argStage) {
                        setTrackCursor(track.index, offer.getCursor());
                    }
                }
            }
        }
    }

    /**
     * Clears any tutorial arrow when the event is left.
     */
    @EventHandler
    public void onLteExit(LteExitEvent event) {
        GameUI.getUIHighlightSystem().disableHighlight();
    }

    /**
     * One ordered list of offers. Its position is stored outside this class, in the event save
     * state's offerTrackMap under the track index. A missing key means the track is disabled and
     * has no active offer.
     */
    private static class Track {

        private final Array<OfferData> offerList = new Array<>();
        /**
         * Offers grouped by the name of their extracted trigger method, such as "slot" or "stage".
         * Offers without trigger data are absent.
         */
        private ObjectMap<String, Array<OfferData>> triggerMap = new ObjectMap<>();
        private final int index;

        public Track(int index) {
            this.index = index;
        }

        /**
         * Each offer is tagged with its track and its position in the list, so the position can
         * later be passed to setTrackCursor.
         */
        public void load(XmlReader.Element element) {
            offerList.clear();

            int cursor = 0;
            Array<XmlReader.Element> nodes = element.getChildrenByName("offer");

            for(XmlReader.Element offerNode : nodes) {
                OfferData offerData = new OfferData();
                offerData.load(offerNode);
                offerData.setTrackIndex(index);
                offerData.setCursor(cursor);
                offerList.add(offerData);
                registerTriggers(offerData);
                cursor++;
            }
        }

        private void registerTriggers(OfferData offerData) {
            if(offerData.getExtractedMethodData() != null) {
                MiscUtils.ExtractedMethodData extractedMethodData = offerData.getExtractedMethodData();
                if(!triggerMap.containsKey(extractedMethodData.getName())) {
                    triggerMap.put(extractedMethodData.getName(), new Array<>());
                }
                Array<OfferData> offers = triggerMap.get(extractedMethodData.getName());
                offers.add(offerData);
            }
        }

        /**
         * Enables a disabled track at offer 0, or else advances the cursor by one. It then starts
         * the offer at the new cursor, unless the cursor has run past the end.
         */
        public void forward(boolean silent) {
            IntIntMap offerTrackMap = ASMRushController.get().getSaveState().getState().getOfferTrackMap();

            if(disabled()) {
                enable();
            } else {
                offerTrackMap.getAndIncrement(index, 0, 1);
            }
            // Past the last offer the track stays exhausted: no progress event fires and no offer
            // starts. For example, with 3 offers and the cursor at 2, forwarding makes it 3, which
            // is at least 3, so the method returns.
            if(offerTrackMap.get(index, 0) >= offerList.size) {
                return;
            }

            OfferTrackProgressedEvent.quickFire(index);

            offerList.get(offerTrackMap.get(index, 0)).started(silent);
        }

        private boolean disabled() {
            IntIntMap offerTrackMap = ASMRushController.get().getSaveState().getState().getOfferTrackMap();
            return !offerTrackMap.containsKey(index);
        }

        private void enable() {
            IntIntMap offerTrackMap = ASMRushController.get().getSaveState().getState().getOfferTrackMap();
            offerTrackMap.put(index, 0);
        }
        /**
         * Removing the key puts the track back into the disabled state that disabled() checks for.
         */
        private void disable() {
            IntIntMap offerTrackMap = ASMRushController.get().getSaveState().getState().getOfferTrackMap();
            offerTrackMap.remove(index, 0);
        }

        public OfferData getActiveOffer() {
            if(disabled()) return null;

            IntIntMap offerTrackMap = ASMRushController.get().getSaveState().getState().getOfferTrackMap();

            if(offerTrackMap.containsKey(index)) {
                int i = offerTrackMap.get(index, 0);
                // A cursor at or past the list size means every offer has been used up.
                if(i >= offerList.size) return null;
                return offerList.get(i);
            }

            return null;
        }

        /**
         * Returns 0 for a disabled track, so a cursor-0 trigger can enable the track through
         * setTrackCursor.
         */
        public int getCursor() {
            IntIntMap offerTrackMap = ASMRushController.get().getSaveState().getState().getOfferTrackMap();
            return offerTrackMap.get(index, 0);
        }

        public void setCursor(int cursor) {
            IntIntMap offerTrackMap = ASMRushController.get().getSaveState().getState().getOfferTrackMap();
            offerTrackMap.put(index, cursor);


            OfferTrackProgressedEvent.quickFire(index);

            // Starts the offer at the stored cursor, so the cursor must be a valid offer index.
            offerList.get(offerTrackMap.get(index, 0)).started();
        }
    }

    /**
     * Syncs the event layout with the offer state. Buttons for tracks with an active offer are
     * added and others removed. The visible ones are ranked by value and given icons by rank, and
     * the last-hour button is shown or hidden.
     */
    public void evaluateButtons() {
        // Does nothing outside the event screen, because the buttons live in the event layout.
        if(API.get(Navigation.class).getState() != Navigation.NavigationState.ASM) return;
        TradeUILayout tradeUILayout = GameUI.get().getTradeUILayout();
        LTEOfferSystem offerSystem = API.get(LTEOfferSystem.class);
        tempButtons.clear();
        for (int i = 0; i < tracks.length; i++) {
            OfferData offer = offerSystem.getOfferForTrack(i);
            if (offer != null) {
                ASMOfferTrackButton button = getButtonForTrack(i);
                DynamicTableList list =  button.getList();
                list.addButton(button, tradeUILayout.isMainShown());
                tempButtons.add(button);
                continue;
            }

            ASMOfferTrackButton button = getButtonForTrack(i);
            DynamicTableList list =  button.getList();
            // Removes the button only if it is actually in its list.
            if(list.containsButton(button)) {
                list.removeButton(button, tradeUILayout.isMainShown());
            }
        }

        // After sorting, index 0 holds the highest-value offer and gets the first icon.
        tempButtons.sort(valueComparator);

        // Animation and any pending highlight happen only while the trade main layout is shown.
        boolean animate = GameUI.get().getTradeUILayout().isMainShown();

        for (int i = 0; i < tempButtons.size; i++) {
            final ASMOfferTrackButton button = tempButtons.get(i);
            // Icons follow rank, not track, so a track's icon can change when offer values change.
            button.getIconButton().setIcon(Resources.getDrawable("ui-asm-offer-icon-" + i));
            if(animate) {
                MiscUtils.boinkActor(button, 0.3f, 0, 0.2f, false, new Runnable() {
                    @Override
                    public void run() {
                        // The highlight flag is consumed in the animation callback, and the arrow
                        // is shown only for forced-tutorial offers.
                        if (button.shouldHighlight) {
                            OfferData offer = getOfferForTrack(button.trackIndex);
                            if(offer.isForceTutorial()) {
                                highlightForTrack(button.trackIndex);
                            }
                            button.shouldHighlight = false;
                        }
                    }
                });
            }
        }


        ASMLastHourOfferButton button = getLastHourOfferButton();
        DynamicTableList list =  button.getList();
        // The last-hour button appears only when the feature is enabled and the event is within
        // its final 24 hours.
        if(lastHourOfferEnabled() && isLastHourOfferActive()) {
            list.addButton(button, tradeUILayout.isMainShown());

            final ASMLastHourOfferButton finalButton = button;

            if(animate) {
                MiscUtils.boinkActor(button, 0.3f, 0, 0.2f, false, new Runnable() {
                    @Override
                    public void run() {
                        if (finalButton.shouldHighlight) {
                            highlightButton(finalButton);
                            finalButton.shouldHighlight = false;
                        }
                    }
                });
            } else {
                // Without an animation no arrow is shown, so the flag is dropped instead of
                // staying pending.
                button.shouldHighlight = false;
            }
        } else {
            list.removeButton(button, false);
        }
    }

    /**
     * True once the event's end is at most 24 hours away, and also after the end has passed.
     */
    private boolean isLastHourOfferActive() {
        long remainingToEndOfEvent = (CalendarManager.getEndTimeStamp(ASMRushController.get().getModel().getEventId()) - System.currentTimeMillis());
        return remainingToEndOfEvent <= LAST_HOURS_OFFER_THRESHOLD_MILLIS;
    }

    /**
     * Created lazily on first use. It shares the same dynamic list as track 0's button, with
     * weight 3.
     */
    private ASMLastHourOfferButton getLastHourOfferButton() {
        if(lastHourOfferButton == null) {
            ASMUILayout asmLayout = GameUI.get().getAsmUILayout();
            ASMMainLayout mainLayout = asmLayout.getMainLayout();
            lastHourOfferButton = new ASMLastHourOfferButton();
            lastHourOfferButton.setSize(224, 236);
            lastHourOfferButton.setList(mainLayout.getDynamicButtonList(20));
            lastHourOfferButton.setWeight(3);

            lastHourOfferButton.setOnClick(new Runnable() {
                @Override
                public void run() {
                    PageManager.show(ASMLastHourOfferPage.class);
                }
            });
        }

        return lastHourOfferButton;
    }

    /**
     * Creates each track's button once and caches it by index. Track 0 goes into list 20 and all
     * other tracks into list 12. The weight is the index plus one.
     */
    private ASMOfferTrackButton getButtonForTrack(final int trackIndex) {
        if(!buttons.containsKey(trackIndex)) {
            final ASMOfferTrackButton button = new ASMOfferTrackButton(trackIndex);

            ASMUILayout asmLayout = GameUI.get().getAsmUILayout();
            if(trackIndex == 0) {
                button.setList(asmLayout.getMainLayout().getDynamicButtonList(20));
            } else {
                button.setList(asmLayout.getMainLayout().getDynamicButtonList(12));
            }
            button.setSize(224, 236);

            button.setOnClick(new Runnable() {
                @Override
                public void run() {
                    ASMOfferPage asmOfferPage = PageManager.get(ASMOfferPage.class);
                    // The offer is read at click time, so the page opens with whatever offer the
                    // track holds at that moment.
                    OfferData offerForTrack = getOfferForTrack(trackIndex);
                    asmOfferPage.setOfferData(offerForTrack, trackIndex);
                    PageManager.show(ASMOfferPage.class);

                    AnalyticsShopOfferEvent.fire("click", "offer", "lte-offer", offerForTrack.getSku());
                }
            });

            button.setWeight(trackIndex + 1);

            buttons.put(trackIndex, button);
        }

        return buttons.get(trackIndex);
    }

    /**
     * Fails for an index of six or more, the size of TIMER_PREFIX_ARRAY.
     */
    private String getTimerKey(int trackIndex) {
        return TIMER_PREFIX_ARRAY[trackIndex];
    }

    public void clearTimers() {
        // Does nothing before load has built the tracks.
        if(tracks == null) return;
        for(int i = 0; i < tracks.length; i++) {
            String key = getTimerKey(i);
            API.get(TimerManager.class).removeTimer(key);
        }
    }

    /**
     * Searches only the track offers, not the last-hour ones. It matches on the store SKU plus the
     * custom payload SKU, where both must be null or both must be equal.
     */
    public OfferData getTrackOffer(String sku, String customPayloadSKU) {
        for(Track track : tracks) {
            for(OfferData offerData : track.offerList) {
                String offerSku = offerData.getSku();
                String offerCustomPayloadSKU = offerData.getCustomPayloadSKU();
                if(offerSku.equals(sku)) {
                    if(customPayloadSKU == null && offerCustomPayloadSKU == null) {
                        return offerData;
                    }
                    if(customPayloadSKU != null && offerCustomPayloadSKU != null && offerCustomPayloadSKU.equals(customPayloadSKU)) {
                        return offerData;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Base for the offer buttons. It keeps the dynamic list it is placed in, a layout weight and a
     * pending-highlight flag.
     */
    private static class ASMOfferButton extends ButtonWithTimer implements IMainLayoutButton {
        private DynamicTableList list;
        private int weight;

        public DynamicTableList getList() {
            return list;
        }

        public void setList(DynamicTableList list) {
            this.list = list;
        }

        @Override
        public int getWeight() {
            return weight;
        }

        @Override
        public void setWeight(int weight) {
            this.weight = weight;
        }

        /**
         * Set when an arrow should be shown after the button's next animation, and cleared once it
         * is shown or dropped.
         */
        protected boolean shouldHighlight;

        public ASMOfferButton() {
            iconButton.getIconCell().grow();

            // Any touch on the icon clears the tutorial arrow.
            iconButton.setOnTouchDown(new Runnable() {
                @Override
                public void run() {
                    GameUI.getUIHighlightSystem().disableHighlight();
                }
            });
        }

        public void setOnClick(Runnable onClick) {
            iconButton.setOnClick(onClick);
        }
    }

    /**
     * Button for the last-hour offer, which opens the last-hour page.
     */
    private static class ASMLastHourOfferButton extends ASMOfferButton {

        public ASMLastHourOfferButton() {
            super();

            iconButton.setIcon(Resources.getDrawable("ui-asm-offer-hourly"));
        }

        /**
         * Each frame, shows the time left until the event ends. It skips the update while there is
         * no controller or model.
         */
        @Override
        public void act(float delta) {
            super.act(delta);

            ASMRushController asmRushController = ASMRushController.get();
            if(asmRushController == null) return;

            ASMRushModel model = asmRushController.getModel();
            if(model == null) return;

            long remainingToEndOfEvent = (CalendarManager.getEndTimeStamp(model.getEventId()) - System.currentTimeMillis());
            long remainingToEndOfEventSeconds = remainingToEndOfEvent / 1000;

            timerLabel.setText(MiscUtils.formatSeconds((int) remainingToEndOfEventSeconds, 3,false));

        }
    }

    /**
     * Button for one track, whose label counts down that track's offer timer.
     */
    private static class ASMOfferTrackButton extends ASMOfferButton implements IMainLayoutButton {

        private final int trackIndex;

        public ASMOfferTrackButton(int trackIndex) {
            this.trackIndex = trackIndex;
        }

        /**
         * Refreshes the countdown from the track's timer on every frame.
         */
        @Override
        public void act(float delta) {
            super.act(delta);

            float secondsLeftForTrack = API.get(LTEOfferSystem.class).getSecondsLeftForTrack(trackIndex);
            timerLabel.setText(MiscUtils.formatSeconds((int) secondsLeftForTrack, 3,false));
        }
    }
}
