/*
 * Parses a shop XML element into top-level offers and sections of purchasable items, and indexes
 * every registered item by name. The constructor first builds the offers, skipping some on iOS,
 * and then builds the sections. Each section recursively flattens nested groups into its own item
 * list. Items go into a static name map shared by all ShopData instances, so a later registration
 * with the same name replaces an earlier one. Filters are strings that passesFilter evaluates
 * against handlers in a static map filled through registerFilter.
 */
package com.dralevia.engine.data.shop;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.ui.shop.AShopWidget;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopData {

    /**
     * getShopTab compares name() exactly against the tab attribute after it is upper-cased and its
     * hyphens become underscores, so "gem-pack" must match a provider named "GEM_PACK".
     */
    public interface ShopTabProvider {
        String name();
        boolean isUnlocked();
    }


    /**
     * Non-static because the constructor needs ShopData.this.getShopTab, so an offer can only be
     * created through a ShopData instance, as the constructor and collectItems do.
     */
    public class OfferItemData extends ShopItemData {
        public int getOffPercent() {
            return offPercent;
        }

        public boolean isPromotionEnabled() {
            return promotionEnabled;
        }

        public boolean isOneOff() {
            return oneOff;
        }

        public int getCoolDownDuration() {
            return coolDownDuration;
        }

        public int getTimeLimit() {
            return timeLimit;
        }

        public boolean isShouldSendOfferEvent() {
            return shouldSendOfferEvent;
        }

        public ShopTabProvider getShopTab() {
            return shopTab;
        }

        //offer attributes
        private boolean oneOff;
        private int coolDownDuration;
        private int timeLimit;
        private int offPercent;
        private boolean promotionEnabled;
        private boolean shouldSendOfferEvent;

        private final ShopTabProvider shopTab;


        public OfferItemData(XmlReader.Element itemXml) {
            super(itemXml);
            oneOff = itemXml.getBooleanAttribute("oneOff", false);
            coolDownDuration = itemXml.getIntAttribute("coolDownDuration", 0);
            // An absent timeLimit defaults to -1, unlike coolDownDuration, which defaults to 0.
            timeLimit = itemXml.getIntAttribute("timeLimit", -1);
            offPercent = itemXml.getIntAttribute("off", 0);
            promotionEnabled = itemXml.getBooleanAttribute("promote", false);

            // ShopItemData never reads a filter attribute, so only offers carry their own filter;
            // plain items get one only from an enclosing group in collectItems.
            filter = itemXml.getAttribute("filter", null);

            shouldSendOfferEvent = itemXml.getBooleanAttribute("sendOfferEvent", false);

            // XmlReader.Element.get checks the attribute first, then a child element's text. When
            // no provider matches the normalized name, shopTab stays null.
            String tabName = itemXml.get("tab", "default");
            shopTab = ShopData.this.getShopTab(tabName.toUpperCase(Locale.ENGLISH).replace('-', '_'));
        }


    }

    /**
     * Static, so it can be built without a ShopData; the cost and payload come from the optional
     * "cost" and "payload" child elements.
     */
    public static class ShopItemData {
        private final Cost cost;
        private RewardPayload payload;
        private String name;
        private String title;
        private String iconName;
        protected String filter;


        private ObjectSet<String> tags;

        private Class<? extends AShopWidget> widgetClass;

        protected final XmlReader.Element itemXml;

        public Cost getCost() {
            return cost;
        }

        public RewardPayload getPayload() {
            return payload;
        }

        public XmlReader.Element getItemXml() {
            return itemXml;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getIconName() {
            return iconName;
        }

        public String getFilter() {
            return filter;
        }

        public void setFilter(String filter) {
            this.filter = filter;
        }

        public ObjectSet<String> getTags() {
            return tags;
        }

        public ShopItemData(XmlReader.Element itemXml) {
            XmlReader.Element costXml = itemXml.getChildByName("cost");
            XmlReader.Element payloadXml = itemXml.getChildByName("payload");

            tags = new ObjectSet<>();
            // An absent tags attribute splits into one empty token, so the set then holds "". The
            // value "a, b" yields {"a", "b"}.
            String tagsString = itemXml.getAttribute("tags", "");
            for (String tag : tagsString.split(",")) {
                tags.add(tag.trim());
            }

            cost = Cost.make(costXml);
            title = itemXml.getAttribute("title", "");
            iconName = itemXml.getAttribute("icon", "");
            name = itemXml.getAttribute("name", "");
            // The name falls back to the cost SKU, which can leave it null; ShopData's constructor
            // skips registering such items.
            if (name.isEmpty()) {
                name = cost.getSku();
            }

            if (payloadXml != null) {
                payload = new RewardPayload(payloadXml);
                // The free check comes first, so a free cost of any currency is tagged "reward".
                // Currencies not listed here leave the origin type unset.
                if (cost.isFree()) {
                    payload.setOriginType("reward");
                } else if (cost.getCurrency() == Currency.IAP){
                    payload.setOriginType("iap");
                } else if (cost.getCurrency() == Currency.HC){
                    // A hard-currency cost with a count of zero or less is tagged "reward" instead
                    // of "currency".
                    if (cost.getCount().compareTo(BigNumber.ZERO) > 0){
                        payload.setOriginType("currency");
                    } else {
                        payload.setOriginType("reward"); // not free but wierd
                    }
                } else if(cost.getCurrency() == Currency.RW){
                    payload.setOriginType("rv");
                }

                // The origin is the name as it stands here, before any SKU is derived below.
                payload.setOrigin(name);
            }


            // The SKU is derived only after the name is settled. For example, name "gems_100" with
            // no SKU gets "<package>.gems_100".
            if (cost.getSku() == null || cost.getSku().isEmpty()) {
                cost.setSku(EngineGlobal.getPackageName() + "." + name);
            }

            // The widget is resolved only when a shop widget package is configured. If lookup
            // fails, it is logged and widgetClass stays null.
            if (EngineGlobal.getShopWidgetPackagePath() != null) {
                String widgetClassString = itemXml.getAttribute("widget", "");
                try {
                    widgetClass = (Class<? extends AShopWidget>) ClassReflection.forName(EngineGlobal.getShopWidgetPackagePath() + "." + widgetClassString);
                } catch (Exception e) {
                    Gdx.app.log("gameData", widgetClassString + " not found in injected shop package: " + EngineGlobal.getShopWidgetPackagePath());
                }
            }

            this.itemXml = itemXml;
        }

        /**
         * Each call creates a new widget through its no-arg constructor and lets it build itself
         * from this data. Reflection errors are rethrown unchecked.
         */
        public AShopWidget createWidget() {
            try {
                AShopWidget instance = ClassReflection.newInstance(widgetClass);
                instance.buildFromItemData(this);
                return instance;
            } catch (ReflectionException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * collectItems uses this to keep an item's own filter in place of a group's filter.
         */
        public boolean hasFilter() {
            return filter != null;
        }
    }

    /**
     * Inner class for the same reason as OfferItemData, since tab lookup needs the enclosing
     * ShopData.
     */
    public class SectionData {
        private final Array<ShopItemData> items = new Array<>();
        private final String name;

        private String title;
        private String widgetClass;
        private int rowSize;
        private final String filter;

        private final ShopTabProvider shopTab;

        public SectionData(XmlReader.Element sectionXml) {
            // Without a default, libGDX throws if the section has no "name" attribute, so every
            // section must be named.
            name = sectionXml.getAttribute("name");

            title = sectionXml.getAttribute("title", "");

            widgetClass = sectionXml.getAttribute("widget", null);
            rowSize = sectionXml.getIntAttribute("cols", 3);

            filter = sectionXml.getAttribute("filter", null);

            String shopTabName = sectionXml.getAttribute("tab", "default").toUpperCase(Locale.ENGLISH).replace('-', '_');
            shopTab = ShopData.this.getShopTab(shopTabName);

            // Starting with a null default filter means the section's own filter is not copied
            // onto items; it gates the whole section through isSectionActive instead.
            items.addAll(collectItems(sectionXml, new Array<>(), null));
        }

        public Array<ShopItemData> getItems() {
            return items;
        }

        public String getName() {
            return name;
        }

        public String getFilter() {
            return filter;
        }

        public String getTitle() {
            return title;
        }

        public int getRowSize() {
            return rowSize;
        }

        public String getWidgetClass() {
            return widgetClass;
        }

        public ShopTabProvider getShopTab() {
            return shopTab;
        }


        /**
         * Walks children depth-first in document order, appends to allItems and returns that same
         * array. Tags other than group, item and offer are ignored. A nested group passes its own
         * filter attribute, or null, so its items do not inherit an outer group's filter.
         */
        public Array<ShopItemData> collectItems(XmlReader.Element element, Array<ShopItemData> allItems, String defaultFilter) {
            for (int i = 0; i < element.getChildCount(); i++) {
                XmlReader.Element childXml = element.getChild(i);
                switch (childXml.getName()) {
                    case "group":
                        String filter = childXml.getAttribute("filter", null);
                        collectItems(childXml, allItems, filter); // recursive
                        break;
                    case "item":
                        ShopItemData item = new ShopItemData(childXml);
                        if (defaultFilter != null) {
                            if (!item.hasFilter()) { // filter not already applied to element i
                                item.setFilter(defaultFilter);
                            }
                        }
                        allItems.add(item);
                        break;
                    case "offer":
                        OfferItemData offer = new OfferItemData(childXml);
                        if (defaultFilter != null) {
                            if (!offer.hasFilter()) { // filter not already applied to element i
                                offer.setFilter(defaultFilter);
                            }
                        }
                        allItems.add(offer);
                        break;
                }
            }
            return allItems;
        }

        /**
         * A null filter always passes.
         */
        public boolean isSectionActive() {
            return passesFilter(filter);
        }
    }


    /**
     * Filled lazily on the first getShopTab call, which happens while offers and sections are
     * parsed.
     */
    private ShopTabProvider[] shopTabs;
    private final Array<OfferItemData> offers = new Array<>();
    private final ObjectMap<String, OfferItemData> offerMap = new ObjectMap<>();

    private final Array<SectionData> sections = new Array<>();
    private final ObjectMap<String, SectionData> sectionsMap = new ObjectMap<>();

    /**
     * Static and never cleared here. Section items are registered after offers, so a section item
     * that shares an offer's name wins.
     */
    private static ObjectMap<String, ShopItemData> itemNameMap = new ObjectMap<>();

    public ShopData(XmlReader.Element element) {
        Array<XmlReader.Element> offersElements = element.getChildrenByName("offer");
        Array<XmlReader.Element> sectionsElements = element.getChildrenByName("section");

        // Read on every platform, though it only affects the iOS skip below.
        boolean isSubscriptionDisabled = API.get(PlatformUtils.class).Firebase().getRCBoolean("ios_subscription_disabled");

        for (XmlReader.Element offerElement : offersElements) {
            // On iOS only, an offer is skipped when iosFilter is true, or when it is named
            // "subscription" and the remote flag disables subscriptions.
            if (Gdx.app.getType().equals(Application.ApplicationType.iOS) &&
                    (offerElement.hasAttribute("iosFilter") && offerElement.getBooleanAttribute("iosFilter", false)
                            || offerElement.get("name", "").equals("subscription") && isSubscriptionDisabled)) {
                continue;
            }

            OfferItemData newShopItem = new OfferItemData(offerElement);
            offers.add(newShopItem);
            offerMap.put(newShopItem.getName(), newShopItem);

            registerItem(newShopItem.getName(), newShopItem);
        }

        for (XmlReader.Element shopSectionElement : sectionsElements) {
            SectionData newSectionItem = new SectionData(shopSectionElement);
            sections.add(newSectionItem);
            sectionsMap.put(newSectionItem.name, newSectionItem);

            for (ShopItemData item : newSectionItem.getItems()) {
                // A null name occurs only when neither a name attribute nor a SKU was present at
                // parse time.
                if (item.getName() == null) {
                    continue;
                }
                registerItem(item.getName(), item);
            }

        }
    }


    public Array<OfferItemData> getOffers() {
        return offers;
    }

    public ObjectMap<String, OfferItemData> getOfferMap() {
        return offerMap;
    }

    public Array<SectionData> getSections() {
        return sections;
    }

    public ObjectMap<String, SectionData> getSectionsMap() {
        return sectionsMap;
    }

    /**
     * Reads the static map, so it can return items registered by another ShopData instance.
     */
    public ShopItemData getShopItemDataById(String shopItemId) {
        return itemNameMap.get(shopItemId);
    }

    public boolean shopItemDataExists(String shopItemId) {
        return itemNameMap.containsKey(shopItemId);
    }

    //Private functions

    private static void registerItem(String name, ShopItemData shopItemData){
        itemNameMap.put(name, shopItemData);
    }

    /**
     * Linear search that returns null when no tab matches. The first call requires the application
     * listener to be an EngineGameAdapter, or the cast throws.
     */
    private ShopTabProvider getShopTab(String tabName) {
        if (shopTabs == null){
            shopTabs = (((EngineGameAdapter)Gdx.app.getApplicationListener()).getShopTabs());
        }

        for (ShopTabProvider shopTab : shopTabs) {
            if (shopTab.name().equals(tabName)){
                return shopTab;
            }
        }
        return null;
    }

    /**
     * Handlers must be registered before passesFilter runs; names without a handler are ignored.
     */
    private static ObjectMap<String, IShopItemFilter> filterMap = new ObjectMap<>();

    public static interface IShopItemFilter {
        boolean check(String... args);
    }

    /**
     * Every "name(args)" group in the string is found and the registered results are ANDed;
     * separators between groups are not interpreted. For example, "level(5)&vip()" calls level
     * with ["5"] and vip with [""]. An unregistered name is skipped, and a string with no groups
     * passes. Every matched handler runs, even after one fails.
     */
    public static boolean passesFilter(String defaultFilter) {
        if (defaultFilter == null) {
            return true;
        }

        //filter1(value,null,value)&filter2(value.value)
        Pattern pattern = Pattern.compile("(\\w+)\\((.*?)\\)");

        Matcher matcher = pattern.matcher(defaultFilter);

        boolean pass = true;

        while (matcher.find()) {
            String filter = matcher.group(1);
            String values = matcher.group(2);

            IShopItemFilter shopItemFilter = filterMap.get(filter);
            if (shopItemFilter == null) continue;

            boolean result = shopItemFilter.check(values.split(","));

            pass &= result;
        }

        return pass;
    }

    /**
     * Registering again under the same id replaces the previous handler.
     */
    public static void registerFilter(String id, IShopItemFilter filter) {
        filterMap.put(id, filter);
    }
}
