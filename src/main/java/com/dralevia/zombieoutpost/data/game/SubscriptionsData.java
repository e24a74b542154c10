/*
 * Builds the subscription configuration from one XML root. Each subscription element whose id
 * resolves to a known Subscription becomes a typed data object, kept both in its own field and in
 * an enum-keyed map. The all-passes offer and the daily free claim are read after that. The
 * constructor runs these three parses in that fixed order and is their only caller. The map backs
 * lookup by enum and SKU matching in both directions, while the free claim cost carries a listener
 * that asks an existing SubscriptionsPage to re-check its claim button.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.CostListenerAdapter;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.data.game.subs.ASubscriptionData;
import com.dralevia.zombieoutpost.data.game.subs.AdTicketSubscriptionData;
import com.dralevia.zombieoutpost.data.game.subs.ArenaSubscriptionData;
import com.dralevia.zombieoutpost.data.game.subs.EliteSubscriptionData;
import com.dralevia.zombieoutpost.data.game.subs.FarmSubscriptionData;
import com.dralevia.zombieoutpost.data.game.subs.FightingSubscriptionData;
import com.dralevia.zombieoutpost.data.game.subs.LootingSubscriptionData;
import com.dralevia.zombieoutpost.data.game.subs.MissionsSubscriptionData;
import com.dralevia.zombieoutpost.data.game.subs.TradingSubscriptionData;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.SubscriptionsPage;

public class SubscriptionsData {
    private RewardPayload freeClaimReward;
    private Cost<ICurrency> freeClaimCost;
    private Cost<ICurrency> allPassesOfferCost;

    /**
     * Holds the same objects as the typed fields below, keyed by enum, so the SKU scans and
     * getSubscriptionData treat every pass alike; a pass absent from the XML has no key here and
     * its typed field stays null.
     */
    private final ObjectMap<Subscription, ASubscriptionData> subscriptionDataMap = new ObjectMap<>();

    private EliteSubscriptionData eliteSubscriptionData;
    private LootingSubscriptionData lootingSubscriptionData;
    private MissionsSubscriptionData missionsSubscriptionData;
    private AdTicketSubscriptionData adTicketSubscriptionData;
    private TradingSubscriptionData tradingSubscriptionData;
    private FightingSubscriptionData fightingSubscriptionData;
    private ArenaSubscriptionData arenaSubscriptionData;
    private FarmSubscriptionData farmSubscriptionData;
    /**
     * Read from the allPassesOffer element together with allPassesOfferCost.
     */
    private int allPassDiscountPercent;

    public RewardPayload getFreeClaimReward() {
        return freeClaimReward;
    }

    public Cost<ICurrency> getFreeClaimCost() {
        return freeClaimCost;
    }

    public Cost<ICurrency> getAllPassesOfferCost() {
        return allPassesOfferCost;
    }

    public SubscriptionsData (XmlReader.Element rootElement) {
        parseSubscriptions(rootElement);
        // Both allPassesOffer and dailyReward are treated as required, since each parse method
        // reads children of the element it is given.
        parseAllPassesOffer(rootElement.getChildByName("allPassesOffer"));
        parseFreeClaimData(rootElement.getChildByName("dailyReward"));
    }

    public int getAllPassDiscountPercent() {
        return allPassDiscountPercent;
    }

    public EliteSubscriptionData getEliteSubscriptionData() {
        return eliteSubscriptionData;
    }

    public LootingSubscriptionData getLootingSubscriptionData() {
        return lootingSubscriptionData;
    }

    public MissionsSubscriptionData getMissionsSubscriptionData() {
        return missionsSubscriptionData;
    }

    public AdTicketSubscriptionData getAdTicketSubscriptionData() {
        return adTicketSubscriptionData;
    }

    public TradingSubscriptionData getTradingSubscriptionData () {
        return tradingSubscriptionData;
    }

    public FightingSubscriptionData getFightingSubscriptionData () {
        return fightingSubscriptionData;
    }

    public ArenaSubscriptionData getArenaSubscriptionData () {
        return arenaSubscriptionData;
    }

    public FarmSubscriptionData getFarmSubscriptionData () {
        return farmSubscriptionData;
    }

    /**
     * Delegates to the instance held by GameData.get() instead of building a new one from XML.
     */
    public static SubscriptionsData get () {
        return GameData.get().getSubscriptionsData();
    }

    private void parseSubscriptions(XmlReader.Element rootElement) {

        // Clearing keeps the map limited to the elements of this root.
        subscriptionDataMap.clear();

        Array<XmlReader.Element> subscriptions = rootElement.getChildrenByName("subscription");

        for (XmlReader.Element subscriptionElement: subscriptions) {
            // Ids that Subscription.fromId does not recognise come back null and are skipped on
            // the next line, so unknown passes in the XML are ignored instead of failing the load.
            Subscription subscription = Subscription.fromId(subscriptionElement.getAttribute("id"));

            if (subscription == null) continue;

            // Each case stores the object twice, in its typed field and in the map. If the XML
            // repeats an id, the later element replaces the earlier one in both places. An enum
            // constant without a case here yields no entry.
            switch (subscription) {

                case ELITE_PASS:
                    eliteSubscriptionData = new EliteSubscriptionData(subscriptionElement);
                    subscriptionDataMap.put(subscription, eliteSubscriptionData);
                    break;
                case AD_TICKET_PASS:
                    adTicketSubscriptionData = new AdTicketSubscriptionData(subscriptionElement);
                    subscriptionDataMap.put(subscription, adTicketSubscriptionData);
                    break;
                case LOOTING_PASS:
                    lootingSubscriptionData = new LootingSubscriptionData(subscriptionElement);
                    subscriptionDataMap.put(subscription, lootingSubscriptionData);
                    break;
                case MISSIONS_PASS:
                    missionsSubscriptionData = new MissionsSubscriptionData(subscriptionElement);
                    subscriptionDataMap.put(subscription, missionsSubscriptionData);
                    break;
                case TRADING_PASS:
                    tradingSubscriptionData = new TradingSubscriptionData(subscriptionElement);
                    subscriptionDataMap.put(subscription, tradingSubscriptionData);
                    break;
                case FIGHTING_PASS:
                    fightingSubscriptionData = new FightingSubscriptionData(subscriptionElement);
                    subscriptionDataMap.put(subscription, fightingSubscriptionData);
                    break;
                case ARENA_PASS:
                    arenaSubscriptionData = new ArenaSubscriptionData(subscriptionElement);
                    subscriptionDataMap.put(subscription, arenaSubscriptionData);
                    break;
                case FARMING_PASS:
                    farmSubscriptionData = new FarmSubscriptionData(subscriptionElement);
                    subscriptionDataMap.put(subscription, farmSubscriptionData);
                    break;
            }
        }
    }

    private void parseAllPassesOffer(XmlReader.Element allPassesOffer) {
        // The cost child goes to Cost.make as is, while discountPercent is read with
        // Element.getInt, which throws when neither an attribute nor a child of that name exists.
        allPassesOfferCost = Cost.make(allPassesOffer.getChildByName("cost"));
        allPassDiscountPercent = allPassesOffer.getInt("discountPercent");
    }

    private void parseFreeClaimData(XmlReader.Element dailyReward) {
        XmlReader.Element costElement = dailyReward.getChildByName("cost");
        freeClaimCost = Cost.make(costElement);

        // The listener is attached once, when the cost is built, and on every sub-cost state
        // change it refreshes the claim button.
        freeClaimCost.addListener(new CostListenerAdapter(){
            @Override
            public void onSubCostStateChanged() {
                super.onSubCostStateChanged();

                // The existence check limits the refresh to a SubscriptionsPage that PageManager
                // already has, so a cost change with no such page does nothing.
                if(PageManager.pageExists(SubscriptionsPage.class)) {
                    PageManager.get(SubscriptionsPage.class).reEvaluateClaimButton();
                }
            }
        });

        XmlReader.Element payloadElement = dailyReward.getChildByName("payload");
        freeClaimReward = new RewardPayload(payloadElement);
        // Sets a fixed origin and origin type on the payload once, at load time.
        freeClaimReward.setOrigin("subscription_free_claim");
        freeClaimReward.setOriginType("reward");
    }

    /**
     * Adds the SKU of every pass that has an IAP cost to the caller's set without clearing it
     * first, so it can be merged with SKUs gathered elsewhere. Passes with a null IAP cost add
     * nothing, and the set absorbs duplicate SKUs.
     */
    public void getAllSkusForPasses(ObjectSet<String> allSkuSet) {
        ObjectMap.Entries<Subscription, ASubscriptionData> entries = subscriptionDataMap.iterator();

        while (entries.hasNext()) {
            ObjectMap.Entry<Subscription, ASubscriptionData> next = entries.next();
            Cost<ICurrency> iapCost = next.value.getIapCost();
            if (iapCost != null) {
                allSkuSet.add(iapCost.getSku());
            }
        }
    }

    /**
     * Returns null for a pass that was not in the XML or whose id was skipped during parsing.
     */
    public ASubscriptionData getSubscriptionData(Subscription subscription) {
        return subscriptionDataMap.get(subscription);
    }

    /**
     * Reverse of the SKU collection: scans the map and returns the first pass whose IAP SKU equals
     * productId, or null when none matches. ObjectMap has no defined iteration order, so if two
     * passes share a SKU, which one comes back is not fixed.
     */
    public Subscription getSubscriptionFromSku(String productId) {
        ObjectMap.Entries<Subscription, ASubscriptionData> subEntries = subscriptionDataMap.iterator();

        while (subEntries.hasNext()) {

            ObjectMap.Entry<Subscription, ASubscriptionData> next = subEntries.next();

            Cost<ICurrency> iapCost = next.value.getIapCost();

            if (iapCost != null && iapCost.getSku().equals(productId)) {
                return next.key;
            }
        }

        return null;
    }
}
