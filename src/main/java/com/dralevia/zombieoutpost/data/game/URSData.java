/*
 * Parses a URS XML tree into three name-keyed maps (items, acquisitions and usages) and defines
 * navigation target objects that turn a target string into a localized title. The constructor
 * fills the maps with one reader per section. Each reader skips entries that have no name
 * attribute, and a later entry with the same name replaces an earlier one. ItemData keeps optional
 * usage and acquisition sections, each listing methods that have a name and a target.
 * TargetDataInstanceFactory matches a target string's prefix to a generator, which parses the text
 * inside the parentheses. Each resulting instance fetches AcquisitionData for its id from
 * URSManager and fills that title with localized arguments.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.funds.FundsGameData;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.URSManager;
import com.dralevia.zombieoutpost.shop.and.offers.managers.ShopOfferManager;

import java.util.Locale;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class URSData {

    /**
     * The nested static classes below also use this logger for their warnings.
     */
    private static final Logger log = LoggerFactory.getLogger(URSData.class);

    /**
     * Keys are item name attributes, or whatever key a caller passes to registerExternalSource.
     */
    private final ObjectMap<String, ItemData> itemDataMap = new ObjectMap<>();
    private final ObjectMap<String, AcquisitionData> acquisitionDataMap = new ObjectMap<>();
    private final ObjectMap<String, UsageData> usageDataMap = new ObjectMap<>();

    /**
     * With a null root, the error is logged and all three maps stay empty.
     */
    public URSData(XmlReader.Element ursElement) {

        if (ursElement == null) {
            log.error("URS root XML is null");
            return;
        }

        XmlReader.Element acquisitionsNode = ursElement.getChildByName("acquisitions");
        readAcquisitions(acquisitionsNode);

        // Items are read from the root element itself, so item elements must be direct children of
        // the root. The null check in readItems cannot trigger from here, because the root was
        // already checked.
        XmlReader.Element itemsNode = ursElement;
        readItems(itemsNode);

        // When the usages child is absent, readUsages returns without logging, unlike the other
        // two readers.
        XmlReader.Element usagesNode = ursElement.getChildByName("usages");
        readUsages(usagesNode);

    }

    /**
     * This and the two getters below return the live maps, so changes a caller makes are seen by
     * this instance.
     */
    public ObjectMap<String, ItemData> getItemDataMap() {
        return itemDataMap;
    }

    public ObjectMap<String, AcquisitionData> getAcquisitionDataMap() {
        return acquisitionDataMap;
    }

    public ObjectMap<String, UsageData> getUsageDataMap() {
        return usageDataMap;
    }

    private void readItems(XmlReader.Element itemsNode) {

        if (itemsNode == null) {
            log.warn("URS items root is null");
            return;
        }

        // Only direct children named item are visited. If two items share a name, put keeps the
        // one that comes later.
        for (XmlReader.Element itemNode : itemsNode.getChildrenByName("item")) {

            ItemData itemData = new ItemData(itemNode);
            if (itemData.getName() == null) {
                log.warn("URS item is missing name attribute");
                continue;
            }
            itemDataMap.put(itemData.getName(), itemData);
        }

    }

    private void readAcquisitions(XmlReader.Element acquisitionsNode) {

        if (acquisitionsNode == null) {
            log.warn("URS acquisitions root is null");
            return;
        }

        for (XmlReader.Element acquistionNode : acquisitionsNode.getChildrenByName("acquisition")) {

            AcquisitionData acquisitionData = new AcquisitionData(acquistionNode);
            if (acquisitionData.getName() == null) {
                log.warn("URS acquisition is missing name attribute");
                continue;
            }
            acquisitionDataMap.put(acquisitionData.getName(), acquisitionData);
        }

    }

    private void readUsages(XmlReader.Element usagesNode) {

        // A missing usages section is treated as normal here, so nothing is logged.
        if (usagesNode == null) {
            return;
        }

        for (XmlReader.Element usageNode : usagesNode.getChildrenByName("usage")) {

            UsageData usageData = new UsageData(usageNode);
            if (usageData.getName() == null) {
                log.warn("URS usage is missing name attribute");
                continue;
            }

            usageDataMap.put(usageData.getName(), usageData);
        }

    }

    /**
     * Adds or replaces an entry under a key the caller chooses, which need not equal
     * itemData.getName(). For example, registering an item named "y" under "x" makes it reachable
     * as "x".
     */
    public void registerExternalSource(String source, ItemData itemData) {
        itemDataMap.put(source, itemData);
    }

    /**
     * Holds data of Usage or Aquisition method
     */
    public static class Method {
        @Getter
        private final String name;
        @Getter
        private final String target;

        /**
         * Both attributes are optional and become null when absent. The item sections drop any
         * method whose name is null.
         */
        public Method(XmlReader.Element methodElement) {
            String name = methodElement.getAttribute("name", null);
            String target = methodElement.getAttribute("target", null);
            this.name = name;
            this.target = target;
        }
    }


    /**
     * Holds data of Usage or Aquisition
     */
    @Data
    public static class MethodData {
        @Getter
        private final String name;
        @Getter
        private final String title;
        @Setter
        @Getter
        private String iconPath;

        /**
         * Title and icon may be null when their attributes are missing. The icon path stays
         * mutable through its setter after parsing.
         */
        public MethodData(XmlReader.Element element) {

            String name = element.getAttribute("name", null);
            String title = element.getAttribute("title", null);
            String iconPath = element.getAttribute("icon", null);

            this.name = name;
            this.title = title;
            this.iconPath = iconPath;

        }

    }

    /**
     * AcquisitionData and UsageData add nothing to MethodData. They exist as separate types so
     * each one can key its own map.
     */
    public static class AcquisitionData extends MethodData {
        public AcquisitionData(XmlReader.Element element) {
            super(element);
        }
    }
    public static class UsageData extends MethodData {
        public UsageData(XmlReader.Element element) {
            super(element);
        }
    }


    @Data
    public static class ItemData {

        private final String name;
        private final String title;
        private final String iconPath;
        private final String currency;

        private final UsageItemSection usageSection;
        private final AcquisitionItemSection acquisitionSection;

        /**
         * Both sections are always built, but each is kept only when its child element exists. So
         * getUsageSection and getAcquisitionSection return null for an item that lacks that child.
         */
        public ItemData(XmlReader.Element itemElement) {

            String name = itemElement.getAttribute("name", null);

            String iconPath = itemElement.getAttribute("icon", null);

            String currency = itemElement.getAttribute("currency", null);

            String title = itemElement.getAttribute("title", null);

            XmlReader.Element usageNode = itemElement.getChildByName("usage");
            UsageItemSection usageItemSection = new UsageItemSection(usageNode);

            XmlReader.Element acquisitionNode = itemElement.getChildByName("acquisition");
            AcquisitionItemSection itemSection = new AcquisitionItemSection(acquisitionNode);

            this.name = name;
            this.title = title;
            this.iconPath = iconPath;
            this.currency = currency;
            this.usageSection = usageNode == null ? null : usageItemSection;
            this.acquisitionSection = acquisitionNode == null ? null : itemSection;
        }

        /**
         * An item counts as a currency exactly when its currency attribute is present. In that
         * case getDrawable ignores its icon attribute.
         */
        public boolean isCurrency() {
            return currency != null;
        }

        /**
         * For a currency, the built-in Currency values are searched by identifier, then the
         * CustomCurrency cache; if neither matches, null is returned even when an icon is set. A
         * non-currency item uses its icon path, or returns null when there is none.
         */
        public Drawable getDrawable() {
            if (isCurrency()) {
                for (Currency currency : Currency.values()) {
                    if (currency.getIdentifier().equals(this.currency)) {
                        return currency.getDrawable();
                    }
                }

                for (ICurrency currency : CustomCurrency.getCache()) {
                    if (currency.getIdentifier().equals(this.currency)) {
                        return CustomCurrency.getDrawable(currency);
                    }
                }

            } else {
                if (iconPath != null) {
                    return Resources.getDrawable(iconPath);
                }
            }

            return null;
        }
    }

    @Data
    public static class UsageItemSection {
        /**
         * The title is the trimmed text of a nested title element, not an attribute.
         */
        private final String title;
        private final Array<UsageMethod> methods = new Array<>();

        /**
         * A null node leaves the title null and the method list empty.
         */
        public UsageItemSection(XmlReader.Element usageNode) {
            if (usageNode == null) {
                this.title = null;
                return;
            }

            XmlReader.Element titleNode = usageNode.getChildByName("title");
            String title = titleNode == null ? null : titleNode.getText().trim();
            this.title = title;

            // Methods are expected as method elements nested inside a methods element. Methods
            // with no name attribute are skipped.
            XmlReader.Element methods = usageNode.getChildByName("methods");
            if (methods != null) {
                for (XmlReader.Element methodNode : methods.getChildrenByName("method")) {
                    UsageMethod usageMethod = new UsageMethod(methodNode);
                    if (usageMethod.getName() != null) {
                        this.methods.add(usageMethod);
                    }
                }
            }

        }

    }

    public static class AcquisitionMethod extends Method {

        public AcquisitionMethod(XmlReader.Element methodNode) {
            super(methodNode);
        }
    }

    public static class UsageMethod extends Method {
        public UsageMethod(XmlReader.Element methodNode) {
            super(methodNode);
        }
    }

    @Data
    public static class AcquisitionItemSection {
        @Getter
        private final String title;
        @Getter
        private final Array<AcquisitionMethod> methods = new Array<>();

        public AcquisitionItemSection(XmlReader.Element acquisitionNode) {
            if (acquisitionNode == null) {
                this.title = null;
                return;
            }

            XmlReader.Element titleNode = acquisitionNode.getChildByName("title");
            String title = titleNode == null ? null : titleNode.getText().trim();
            this.title = title;

            XmlReader.Element methods = acquisitionNode.getChildByName("methods");
            if (methods != null) {
                for (XmlReader.Element methodNode : methods.getChildrenByName("method")) {
                    AcquisitionMethod acquisitionMethod = new AcquisitionMethod(methodNode);
                    if (acquisitionMethod.getName() != null) {
                        this.methods.add(acquisitionMethod);
                    }
                }
            }
        }

    }


    /**
     * The id is the key used to fetch AcquisitionData from URSManager. Each subclass except
     * SimpleDataInstance passes a fixed id equal to its factory prefix.
     */
    public static abstract class ATargetDataInstance {
        @Getter
        private final String id;

        protected ATargetDataInstance(String id) {
            this.id = id;
        }
        public abstract String getTitle();
    }

    /**
     * The id is a factory prefix or an unmatched raw target string. The title is the acquisition
     * title without any formatting, or an empty string when no data exists for that id.
     */
    public static class SimpleDataInstance extends ATargetDataInstance {


        protected SimpleDataInstance(String id) {
            super(id);
        }

        @Override
        public String getTitle() {
            AcquisitionData acquisitionData = URSManager.getAcquisitionTypeClassMap(getId());

            if (acquisitionData == null) {
                log.warn("URS acquisition data missing for id {}", getId());
                return "";
            }

            return acquisitionData.getTitle();
        }
    }

    @Getter
    public static class CardTargetDataInstance extends ATargetDataInstance {
        private final Subscription subscription;

        protected CardTargetDataInstance(Subscription subscription) {
            super("card_navigator");
            this.subscription = subscription;
        }

        @Override
        public String getTitle() {

            // Every getTitle below returns an empty string, rather than throwing, when the
            // acquisition data is missing.
            AcquisitionData acquisitionData = URSManager.getAcquisitionTypeClassMap(getId());

            if (acquisitionData == null) {
                log.warn("URS acquisition data missing for id {}", getId());
                return "";
            }

            String acquisitionTitle = acquisitionData.getTitle();
            String titleKey = subscription.getTitle();
            // The subscription's title key is translated first and then substituted into the
            // acquisition title as its only format argument.
            CharSequence titleValue = API.get(Localization.class).getTranslatedKey(titleKey);
            return API.get(Localization.class).format(acquisitionTitle, titleValue).toString();
        }
    }

    /**
     * rewardName comes from the id argument the factory receives, not from the target string.
     */
    public static class FundTargetDataInstance extends ATargetDataInstance {
        @Getter
        private final String rewardName;
        @Getter
        private final FundsManager.FundType fundType;
        private final FundsGameData.RewardColumn rewardColumn;


        public FundTargetDataInstance(String rewardName, FundsManager.FundType fundType, FundsGameData.RewardColumn rewardColumn) {
            super("fund_navigator");
            this.rewardName = rewardName;
            this.fundType = fundType;
            this.rewardColumn = rewardColumn;
        }

        @Override
        public String getTitle() {

            AcquisitionData acquisitionData = URSManager.getAcquisitionTypeClassMap(getId());

            if (acquisitionData == null) {
                log.warn("URS acquisition data missing for id {}", getId());
                return "";
            }

            String acquisitionTitle = acquisitionData.getTitle();
            // The format arguments are passed in this order: translated fund title first, then
            // translated reward column title.
            String fundTitle = fundType.getVisuals().getTitle();
            CharSequence fundTitleText = API.get(Localization.class).getTranslatedKey(fundTitle);

            String rewardTitle = rewardColumn.getTitleKey();
            CharSequence rewardTitleText = API.get(Localization.class).getTranslatedKey(rewardTitle);

            String text = API.get(Localization.class).format(acquisitionTitle, fundTitleText, rewardTitleText).toString();

            return text;
        }
    }

    public static class ShopSpecialOfferDataInstance extends ATargetDataInstance {
        private final String campaignId;

        public ShopSpecialOfferDataInstance(String campaignId) {
            super("shop_special_offers");
            this.campaignId = campaignId;
        }

        @Override
        public String getTitle() {

            AcquisitionData acquisitionData = URSManager.getAcquisitionTypeClassMap(getId());

            if (acquisitionData == null) {
                log.warn("URS acquisition data missing for id {}", getId());
                return "";
            }

            String acquisitionTitle = acquisitionData.getTitle();

            // If the campaign title cannot be resolved, the result is an empty string instead of
            // the unformatted acquisition title.
            String campaignTitleKey = ShopOfferManager.resolveCampaignTitleKeyForNavigation(campaignId);
            if (campaignTitleKey == null || campaignTitleKey.isEmpty()) {
                log.warn("Failed to resolve title for shop campaign {}", campaignId);
                return "";
            }
            CharSequence campaignTitleText = API.get(Localization.class).getTranslatedKey(campaignTitleKey);

            String text = API.get(Localization.class).format(acquisitionTitle, campaignTitleText).toString();

            return text;
        }
    }

    /**
     * schedulerId may be null or empty when the target had no parentheses. getTitle does not use
     * it.
     */
    @Getter
    public static class FlagshipDataInstance extends ATargetDataInstance {
        private final String schedulerId;

        public FlagshipDataInstance(String schedulerId) {
            super("flagship_events");
            this.schedulerId = schedulerId;
        }

        /**
         * A scheduler id counts as present only when it is non-null and non-empty.
         */
        public boolean hasSchedulerId() {
            return schedulerId != null && !schedulerId.isEmpty();
        }

        @Override
        public String getTitle() {
            AcquisitionData acquisitionData = URSManager.getAcquisitionTypeClassMap(getId());

            if (acquisitionData == null) {
                log.warn("URS acquisition data missing for id {}", getId());
                return "";
            }

            return acquisitionData.getTitle();
        }
    }

    public static class TargetDataInstanceFactory {
        /**
         * Keys are target prefixes. None of the four keys is a prefix of another, so at most one
         * can match a given target, whatever order the map iterates in.
         */
        private static final ObjectMap<String, TargetDataInstanceGenerator> GENERATORS = new ObjectMap<>();

        static {
            GENERATORS.put("card_navigator", (id, format) -> {
                // Uses the first '(' and the last ')', so any nested parentheses stay inside the
                // token. For example, "card_navigator(vip)" gives the token "vip", looked up as
                // constant VIP. An unknown name throws, and the factory turns that into a
                // SimpleDataInstance.
                int openParenIndex = format.indexOf('(');
                int closeParenIndex = format.lastIndexOf(')');

                if (openParenIndex < 0 || closeParenIndex <= openParenIndex) {
                    throw new IllegalArgumentException("Invalid card format: " + format);
                }

                String cardToken = format.substring(openParenIndex + 1, closeParenIndex);
                Subscription subscription = Subscription.valueOf(cardToken.toUpperCase(Locale.ENGLISH));
                return new CardTargetDataInstance(subscription);
            });

            GENERATORS.put("fund_navigator", (id, format) -> {
                int openParenIndex = format.indexOf('(');
                int closeParenIndex = format.lastIndexOf(')');

                if (openParenIndex < 0 || closeParenIndex <= openParenIndex) {
                    throw new IllegalArgumentException("Invalid fund format: " + format);
                }

                String content = format.substring(openParenIndex + 1, closeParenIndex);
                // For example, "fund_navigator(daily,free)" gives the parts "daily" and "free",
                // which are upper-cased to DAILY and FREE. The parts are not trimmed, so "daily,
                // free" yields " FREE" and valueOf fails. Content with no comma makes parts[1]
                // throw outside the try block, and createTargetDataInstance catches and logs that.
                String[] parts = content.split(",");

                String fundTypeName = parts[0];
                String rewardColumn = parts[1];

                // Enum lookup failures return null here, so the factory falls back to a
                // SimpleDataInstance without logging anything.
                try {

                    FundsManager.FundType fundType = FundsManager.FundType.valueOf(fundTypeName.toUpperCase(Locale.ENGLISH));
                    FundsGameData.RewardColumn column = FundsGameData.RewardColumn.valueOf(rewardColumn.toUpperCase(Locale.ENGLISH));

                    return new FundTargetDataInstance(id, fundType, column);
                } catch (Exception e) {
                    return null;
                }

            });

            GENERATORS.put("shop_special_offers", (id, format) -> {
                int openParenIndex = format.indexOf('(');
                int closeParenIndex = format.lastIndexOf(')');

                if (openParenIndex < 0 || closeParenIndex <= openParenIndex) {
                    throw new IllegalArgumentException("Invalid shop offer format: " + format);
                }

                // The trimmed content is resolved to a campaign id. If it does not resolve, a
                // warning is logged and null is returned, which makes the factory fall back to the
                // plain prefix instance.
                String content = format.substring(openParenIndex + 1, closeParenIndex).trim();
                String campaignId = ShopOfferManager.resolveCampaignIdForNavigation(content);
                if (campaignId == null || campaignId.isEmpty()) {
                    log.warn("tried to navigate to offer that doesn't exist {}", content);
                    return null;
                }

                return new ShopSpecialOfferDataInstance(campaignId);
            });

            // This generator never throws, and the parentheses are optional.
            // "flagship_events(abc)" gives "abc", while "flagship_events" gives null.
            GENERATORS.put("flagship_events", (id, format) -> {
                String schedulerId = null;

                if (format.contains("(") && format.contains(")")) {
                    int openParenIndex = format.indexOf('(');
                    // Unlike the other generators, this takes the first ')' after the '(' rather
                    // than the last one. If no ')' follows the '(', indexOf returns -1, the check
                    // fails and schedulerId stays null.
                    int closeParenIndex = format.indexOf(')', openParenIndex);
                    if (openParenIndex < closeParenIndex) {
                        schedulerId = format.substring(openParenIndex + 1, closeParenIndex).trim();
                    }
                }

                return new FlagshipDataInstance(schedulerId);
            });
        }

        /**
         * The private constructor keeps the factory static-only.
         */
        private TargetDataInstanceFactory() {

        }

        /**
         * Returns null for a null or empty target. When a prefix matches but its generator returns
         * null or throws, the result is SimpleDataInstance(prefix), so the title falls back to
         * that prefix's plain acquisition title. With no prefix match, the whole target becomes
         * the id.
         */
        public static ATargetDataInstance createTargetDataInstance(String id, String target) {
            if (target == null || target.isEmpty()) return null;

            for (String prefix : GENERATORS.keys()) {
                if (target.startsWith(prefix)) {
                    try {
                        ATargetDataInstance instance = GENERATORS.get(prefix).generateTargetDataInstance(id, target);
                        return instance != null ? instance : new SimpleDataInstance(prefix);
                    } catch (Exception e) {
                        log.error("Failed to create navigation target data instance {}", id, e);
                        return new SimpleDataInstance(prefix);
                    }
                }
            }

            return new SimpleDataInstance(target);
        }

        @FunctionalInterface
        public interface TargetDataInstanceGenerator {
            ATargetDataInstance generateTargetDataInstance(String id, String targetFormat);
        }
    }
}
