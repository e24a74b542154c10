/*
 * Parses the shop XML into top-level offers and sections, registers offers and section items by
 * name in one lookup map, and evaluates filter strings against filters registered at runtime.
 * Offers and sections are inner classes because each resolves its shop tab through the enclosing
 * instance, which lazily asks the running EngineGameAdapter for its tab list. Section items come
 * from item, offer and group children, with a group's filter passed down to entries that have
 * none. Filters must be registered through registerFilter before passesFilter or isSectionActive
 * can apply them.
 */
package com.dralevia.engine.data.shop;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.reflect.ClassReflection;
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

public class ShopOffersData {

    private final Array<OfferItemData> offers = new Array<>();
    private final ObjectMap<String, OfferItemData> offerMap = new ObjectMap<>();

    private final Array<SectionData> sections = new Array<>();
    private final ObjectMap<String, SectionData> sectionsMap = new ObjectMap<>();
    /**
     * Shared by top-level offers and section items; section items are registered after offers, so
     * a section item with an offer's name replaces it here while offerMap still holds the offer.
     */
    private ObjectMap<String, ShopItemData> itemNameMap = new ObjectMap<>();

    private ObjectMap<String, IShopItemFilter> filterMap = new ObjectMap<>();

    private ShopTabProvider[] shopTabs;

    public ShopOffersData(XmlReader.Element rootElement) {

        Array<XmlReader.Element> offersElements = rootElement.getChildrenByName("offer");
        Array<XmlReader.Element> sectionsElements = rootElement.getChildrenByName("section");

        // The remote config flag is read on every platform, but it is only consulted on iOS below.
        boolean iosSubscriptionDisabled = API.get(PlatformUtils.class).Firebase().getRCBoolean("ios_subscription_disabled");

        // If two offers share a name, both stay in offers, but offerMap and itemNameMap keep only
        // the later one.
        for (XmlReader.Element offerXml : offersElements) {
            // On iOS an offer is dropped from the list and both maps when iosFilter is true, or
            // when it is named "subscription" and the remote flag is set.
            if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                if (offerXml.hasAttribute("iosFilter") && offerXml.getBooleanAttribute("iosFilter", false)) {
                    continue;
                }
                // subscription offer can be switched off for iOS via remote config
                if (offerXml.get("name", "").equals("subscription") && iosSubscriptionDisabled) {
                    continue;
                }
            }
            OfferItemData offerItemData = new OfferItemData(offerXml);
            offers.add(offerItemData);
            offerMap.put(offerItemData.getName(), offerItemData);
            registerItem(offerItemData.getName(), offerItemData);
        }

        for (XmlReader.Element sectionXml : sectionsElements) {
            SectionData sectionData = new SectionData(sectionXml);
            sections.add(sectionData);
            sectionsMap.put(sectionData.name, sectionData);
            for (ShopItemData item : sectionData.getItems()) {
                if(item.getName() == null) {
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

    public ShopItemData getShopItemDataById (String id) {
        return itemNameMap.get(id);
    }

    public boolean shopItemDataExists(String name) {
        return itemNameMap.containsKey(name);
    }

    private void registerItem(String tag, ShopItemData data) {
        itemNameMap.put(tag, data);
    }

    /**
     * The tab list is fetched on first use and cached; the application listener must be an
     * EngineGameAdapter, or the cast throws. Names must match exactly, so callers normalize them
     * first, and null means no provider has that name.
     */
    private ShopTabProvider getShopTab(String tabName) {
        if (shopTabs == null) {
            shopTabs = ((EngineGameAdapter) Gdx.app.getApplicationListener()).getShopTabs();
        }

        for (ShopTabProvider provider : shopTabs) {
            if (provider.name().equals(tabName)) {
                return provider;
            }
        }

        return null;
    }

    /**
     * supports simple used notation 'filter(param1, param2) && filter2(param1)'
     */
    public boolean passesFilter(String filters) {
        // A null filter string passes, as does one with no name(params) matches.
        if (filters == null) {
            return true;
        }

        // Each name(params) match is checked in turn and the results are combined with AND; text
        // between calls, such as "&&", is never read. For "level(5, 10) && tab(shop)", "level"
        // gets {"5", " 10"} with the space kept, and "tab" gets {"shop"}.
        Pattern pattern = Pattern.compile("(\\w+)\\((.*?)\\)");
        Matcher matcher = pattern.matcher(filters);

        boolean passes = true;
        while (matcher.find()) {
            String filterName = matcher.group(1);
            String paramsString = matcher.group(2);

            IShopItemFilter filterRef = filterMap.get(filterName);
            if (filterRef == null) {
                //
                // skip unknown filters
                //
                continue;
            }
            // Empty parentheses still yield one empty-string parameter, because splitting ""
            // returns a one-element array.
            String[] params = paramsString.split(",");
            // There is no short circuit, so later filters still run after one fails.
            passes &= filterRef.check(params);
        }
        return passes;
    }

    /**
     * Registering the same identifier again replaces the earlier filter.
     */
    public void registerFilter(String identifier, IShopItemFilter filter) {
        filterMap.put(identifier, filter);
    }

    public IShopItemFilter getFilter(String identifier) {
        return filterMap.get(identifier, null);
    }

    // =====================================================================
    // ============================ QUALIFIERS ================================
    // =====================================================================

    public interface IShopItemFilter {
        boolean check(String... params);
    }


    public interface ShopTabProvider {
        String name();
        boolean isUnlocked();
        default boolean isLocked() {
            return !isUnlocked();
        }
    }


    // =====================================================================
    // =========================== DATA HOLDERS ============================
    // =====================================================================

    public static class ShopItemData {

        /**
         * Built from the comma-separated "tags" attribute with each entry trimmed, so "sale, new"
         * gives {"sale", "new"}; a missing attribute leaves a set holding one empty string.
         */
        private ObjectSet<String> tags;
        private String name;
        private final Cost cost;
        private String title;
        private String iconName;

        private RewardPayload payload;

        private Class<? extends AShopWidget> widgetClass;

        protected final XmlReader.Element itemXml;
        private XmlReader.Element metaXml;
        /**
         * Plain items never read a filter attribute themselves and get one only from an enclosing
         * group, while OfferItemData reads its own.
         */
        protected String filter;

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

        public Class<? extends AShopWidget> getWidgetClass() {
            return widgetClass;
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

        public XmlReader.Element getMetaXml() {
            return metaXml;
        }

        public ShopItemData(XmlReader.Element element) {
            XmlReader.Element costElement = element.getChildByName("cost");
            XmlReader.Element payloadElement = element.getChildByName("payload");

            tags = new ObjectSet<>();

            String tagsAttribute = element.getAttribute("tags", "");
            for (String s : tagsAttribute.split(",")) {
                tags.add(s.trim());
            }

            name = element.getAttribute("name", "");

            cost = Cost.make(costElement);

            title = element.getAttribute("title", "");
            iconName = element.getAttribute("icon", "");

            // The origin type depends on the cost, which is already set at this point; both
            // setters copy into the rewards just parsed.
            if (payloadElement != null) {
                payload = new RewardPayload(payloadElement);
                applyPayloadOriginType();
                payload.setOrigin(name);
            }

            // Widget lookup runs only when a package path is configured; the class name is that
            // path, plus ".", plus the widget attribute, and a failed lookup is logged and leaves
            // widgetClass null.
            if(EngineGlobal.getShopWidgetPackagePath() != null) {
                String widgetStr = element.getAttribute("widget", "");
                try {
                    widgetClass = (Class<? extends AShopWidget>) ClassReflection.forName(EngineGlobal.getShopWidgetPackagePath() + "." + widgetStr);
                } catch (Exception e) {
                    Gdx.app.log("gameData", widgetStr + " not found in injected shop package: " + EngineGlobal.getShopWidgetPackagePath());
                }
            }

            itemXml = element;

            // metaXml stays null when there is no meta child.
            if (element.hasChild("meta")) {
                metaXml = element.getChildByName("meta");
            }
        }

        /**
         * Picks the origin type from the cost in this order: IAP gives "iap", then any free cost
         * gives "reward", HC gives "currency" when its count is above zero and "reward" otherwise,
         * and RW gives "rv". Other currencies, or a missing cost or payload, change nothing.
         */
        public void applyPayloadOriginType () {
            if(cost != null && payload != null) {
                if (cost.getCurrency() == Currency.IAP) {
                    payload.setOriginType("iap");
                } else if (cost.isFree()) {
                    payload.setOriginType("reward");
                } else if (cost.getCurrency() == Currency.HC) {
                    if (cost.getCount().compareTo(BigNumber.ZERO) > 0) {
                        payload.setOriginType("currency");
                    } else {
                        payload.setOriginType("reward");
                    }
                } else if (cost.getCurrency() == Currency.RW) {
                    payload.setOriginType("rv");
                }
            }
        }

        /**
         * Instantiates the configured widget class and fills it from this item; any failure is
         * printed and reported as non-fatal, and the caller gets null.
         */
        public AShopWidget createWidget() {
            try {
                AShopWidget shopWidget = ClassReflection.newInstance(widgetClass);
                shopWidget.buildFromItemData(this);
                return shopWidget;
            }catch (Exception e) {
                e.printStackTrace();
                API.get(PlatformUtils.class).Firebase().recordNonFatal(e, true);
                return null;
            }
        }

        public boolean hasFilter() {
            return filter != null;
        }
    }

    /**
     * An inner class, because resolving its tab uses the enclosing ShopOffersData; offers can
     * appear at the top level or inside sections and groups.
     */
    public class OfferItemData extends ShopItemData {
        private boolean oneOff;
        private int coolDownDuration;
        private int timeLimit;
        private int offPercent;
        private boolean promotionEnabled;
        private boolean shouldSendOfferEvent;
        private final ShopTabProvider shopTab;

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

        public OfferItemData(XmlReader.Element element) {
            super(element);

            oneOff = element.getBooleanAttribute("oneOff", false);
            coolDownDuration = element.getIntAttribute("coolDownDuration", 0);
            // -1 when the attribute is absent; "off" is a whole-number percent defaulting to 0.
            timeLimit = element.getIntAttribute("timeLimit", -1);
            offPercent = element.getIntAttribute("off", 0); // percent
            promotionEnabled = element.getBooleanAttribute("promote", false); // is promotion
            // Overwrites the null left by the base constructor; a group's filter is applied later
            // only if this attribute is absent.
            filter = element.getAttribute("filter", null);
            shouldSendOfferEvent = element.getBooleanAttribute("sendOfferEvent", false);
            // The tab name is upper-cased with the English locale and its hyphens become
            // underscores, so "daily-deals" looks up "DAILY_DEALS" and a missing attribute looks
            // up "DEFAULT"; shopTab is null if no provider matches.
            String tabIdentifier = element.get("tab", "default").toUpperCase(Locale.ENGLISH).replace('-', '_');
            shopTab = ShopOffersData.this.getShopTab(tabIdentifier);
        }
    }

    /**
     * An inner class for the same tab lookup that offers use.
     */
    public class SectionData {

        private final Array<ShopItemData> items = new Array<>();

        private final String name;
        private final String filter;
        private String title;
        private String widgetClass;
        private int rowSize;

        private final ShopTabProvider shopTab;

        public SectionData(XmlReader.Element element) {
            // No default is given, so a section without a name attribute makes the XmlReader
            // throw.
            name = element.getAttribute("name");
            title = element.getAttribute("title", "");
            widgetClass = element.getAttribute("widget", null);
            // Read from "cols", defaulting to 3 per row.
            rowSize = element.getIntAttribute("cols", 3);
            filter = element.getAttribute("filter", null);
            String shopTabNameString = element.getAttribute("tab", "default").toUpperCase(Locale.ENGLISH).replace('-', '_');
            shopTab = ShopOffersData.this.getShopTab(shopTabNameString);

            Array<ShopItemData> items = new Array<>();
            // Items come out in document order, with each group's contents inlined where the group
            // sits.
            Array<ShopItemData> shopItemDatas = collectItems(element, items, null);
            this.items.addAll(shopItemDatas);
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
         * Walks the direct children, adding items and offers to the given array and recursing into
         * groups, and ignores any other tag. The filter parameter comes from the enclosing group
         * and is applied only to entries without their own. A nested group with no filter
         * attribute passes null, so its entries do not inherit an outer group's filter.
         */
        public Array<ShopItemData> collectItems(XmlReader.Element parent, Array<ShopItemData> items, String filter) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                XmlReader.Element child = parent.getChild(i);

                String childName = child.getName();

                switch (childName) {
                    case "item":
                        ShopItemData itemData = new ShopItemData(child);
                        if(filter != null && !itemData.hasFilter()) {
                            itemData.setFilter(filter);
                        }
                        items.add(itemData);
                        break;
                    case "offer":
                        OfferItemData offerItemData = new OfferItemData(child);
                        if(filter != null && !offerItemData.hasFilter()) {
                            offerItemData.setFilter(filter);
                        }
                        items.add(offerItemData);
                        break;
                    case "group":
                        String groupFilter = child.getAttribute("filter", null);
                        collectItems(child, items, groupFilter);
                        break;
                    default:
                        break;
                }
            }
            return items;
        }

        /**
         * A section with no filter attribute is always active; otherwise every known filter named
         * in its string must pass.
         */
        public boolean isSectionActive () {
            return ShopOffersData.this.passesFilter(filter);
        }

    }
}
