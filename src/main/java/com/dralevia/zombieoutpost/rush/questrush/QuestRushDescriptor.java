/*
 * Parses a quest rush configuration element into rounds, trackers, purchasable offers, an optional
 * free offer and a unified reward table. The constructor reads the optional children in a fixed
 * order (trackers, rounds, offers, free offer) and then loads rewards, using barrier splits taken
 * from the realm config cache. Trackers are kept both as a list and in a map keyed by tracking
 * name for getTrackerById. Offer parsing also asks billing to fetch every distinct offer SKU, and
 * on desktop debug builds it registers fake price data.
 */
package com.dralevia.zombieoutpost.rush.questrush;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.billing.IAPData;
import com.dralevia.engine.realm.RealmClient;
import com.dralevia.zombieoutpost.data.UnifiedRewardsData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.rush.questrush.readers.QuestRushRoundData;
import lombok.Data;
import lombok.Getter;

@Getter
public class QuestRushDescriptor {

    private final Array<QuestRushRoundData> rounds = new Array<>();
    private final Array<QuestRushTracker> trackers = new Array<>();
    private ObjectMap<String, QuestRushTracker> questRushTrackerObjectMap = new ObjectMap<>();

    private Array<OfferData> offers = new Array<>();

    private UnifiedRewardsData unifiedRewards = new UnifiedRewardsData();

    private final boolean leaderboardAvailable;
    private final boolean questsAvailable;

    private FreeOfferData freeOfferData;

    public QuestRushDescriptor(XmlReader.Element element) {

        // Both flags default to true when their attribute is absent.
        leaderboardAvailable = element.getBooleanAttribute("leaderboardAvailable", true);
        questsAvailable = element.getBooleanAttribute("questsAvailable", true);

        // Initialize trackers
        if(element.hasChild("trackers")) {
            XmlReader.Element trackersElement = element.getChildByName("trackers");
            Array<XmlReader.Element> trackersArray = trackersElement.getChildrenByName("tracker");
            for (XmlReader.Element trackerElement : trackersArray) {
                QuestRushTracker tracker = new QuestRushTracker(trackerElement);
                trackers.add(tracker);
                // Trackers that share a tracking name all stay in the list, but the map keeps only
                // the last one, so getTrackerById returns that one.
                questRushTrackerObjectMap.put(tracker.getTrackingName(), tracker);
            }
        }

        // Initialize rounds
        if (element.hasChildRecursive("rounds")) {
            XmlReader.Element roundsElement = element.getChildByName("rounds");
            Array<XmlReader.Element> roundsArray = roundsElement.getChildrenByName("round");
            initRounds(roundsArray);
        }
        // init offers
        if (element.hasChild("offers")) {
            XmlReader.Element offersElement = element.getChildByName("offers");
            Array<XmlReader.Element> offersArray = offersElement.getChildrenByName("offer");
            initOffers(offersArray);
        }

        // free offer
        if(element.hasChild("freeOffer")) {
            freeOfferData = new FreeOfferData(element.getChildByName("freeOffer"));
        }

        XmlReader.Element rewardsData = element.getChildByName("rewards");

        // The splits are set on the rewards object before the rewards XML is loaded into that same
        // object.
        unifiedRewards.setBarrierSplits(API.get(RealmClient.class).getRealmConfigCache().getRushBarrierRankSplits());
        GameData.get().getUnifiedRewardReaderUtils().loadUnifiedFromXML(unifiedRewards, rewardsData);

    }

    /**
     * Appends one round per element in document order, so a round's position in rounds matches its
     * order in the XML.
     */
    protected void initRounds(Array<XmlReader.Element> roundsArray) {

        for (XmlReader.Element roundData : roundsArray) {
            QuestRushRoundData descriptorRoundData = QuestRushRoundData.read(roundData);

            rounds.add(descriptorRoundData);
        }

    }

    /**
     * Builds offers in XML order and stores each one's position as its offer index. SKUs go
     * through a set first, so two offers with the same SKU add only one entry to the fetch
     * request. The fetch is skipped when no PlatformUtils is registered.
     */
    protected void initOffers(Array<XmlReader.Element> offersArray) {

        ObjectSet<String> offerSKUs = new ObjectSet<>();

        for(int i = 0; i < offersArray.size; i++) {
            XmlReader.Element offerElement = offersArray.get(i);
            OfferData offer = new OfferData(offerElement);
            offer.setOfferIndex(i);
            offers.add(offer);
            offerSKUs.add(offer.getOfferSku());
        }

        if(API.get(PlatformUtils.class) != null) {
            Array<String> skus = new Array<>();
            for(String offerSKU: offerSKUs) {
                skus.add(offerSKU);
            }
            API.get(PlatformUtils.class).Billing().fetchAdditionalSkus(skus);
        }
    }


    /**
     * Returns null when no tracker has that tracking name.
     */
    public QuestRushTracker getTrackerById(String trackerId) {
        return questRushTrackerObjectMap.get(trackerId);
    }


    /**
     * Holds only the reward payload read from the payload child of the free offer element.
     */
    @Data
    public static class FreeOfferData {

        private RewardPayload payload;

        public FreeOfferData(XmlReader.Element element) {
            payload = new RewardPayload(element.getChildByName("payload"));
        }
    }

    /**
     * One purchasable offer. Its cost is an IAP-currency cost with amount 0 that carries the
     * offer's SKU.
     */
    @Data
    public static class OfferData {
        private final String offerSku;
        private final float priceUSDRounded;
        private final int offerValue;
        private int offerIndex;
        private int limit;
        private String titleKey;
        private Cost<ICurrency> cost;
        private RewardPayload payload;
        private OfferTrigger trigger;
        private final float iapDiscountPercent;


        public OfferData(XmlReader.Element element) {
            // Defaults are limit 1, value 100 and iapDiscountPercent 0; title, sku and price are
            // read without defaults.
            limit = element.getIntAttribute("limit", 1);
            titleKey = element.getAttribute("title");
            // The sku attribute "x" becomes "com.dralevia.zombieoutpost.x".
            offerSku = "com.dralevia.zombieoutpost." + element.getAttribute("sku");
            priceUSDRounded = element.getFloatAttribute("price");
            offerValue = element.getIntAttribute("value", 100);
            payload = new RewardPayload(element.getChildByName("payload"));

            if(element.hasAttribute("trigger")) {
                trigger = new OfferTrigger(element.getAttribute("trigger"));
            }

            iapDiscountPercent = element.getFloatAttribute("iapDiscountPercent", 0);

            cost = Cost.make(Currency.IAP, 0);
            cost.setSku(offerSku);

            // Only on desktop in debug mode, this registers a fake store entry for the SKU at one
            // cent below the configured price, so a price of 5 gives 4.99.
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                if (EngineGlobal.isDebugMode()) {
                    PlatformUtils platformUtils = API.get(PlatformUtils.class);
                    if (platformUtils != null) {
                        platformUtils.Billing().getFakeDataMap().put(offerSku, new IAPData(offerSku, priceUSDRounded - 0.01f));
                    }
                }
            }
        }
    }

    /**
     * Parses a comma-separated list of key:number pairs, where r sets the round and q sets the
     * quest, and turns the one-based numbers into zero-based indexes: "r:2,q:3" gives roundIndex 1
     * and questIndex 2. Other keys are ignored, and a missing key leaves its index at 0.
     */
    @Data
    public static class OfferTrigger {
        private int roundIndex;
        private int questIndex;

        public OfferTrigger(String triggerString) {
            String[] parts = triggerString.split(",");

            for(String part: parts) {
                String[] splitResult = part.split(":");

                if(splitResult[0].equals("r")) {
                    roundIndex = Integer.parseInt(splitResult[1]) - 1;
                } else if(splitResult[0].equals("q")) {
                    questIndex = Integer.parseInt(splitResult[1]) - 1;
                }
            }
        }


    }

}
