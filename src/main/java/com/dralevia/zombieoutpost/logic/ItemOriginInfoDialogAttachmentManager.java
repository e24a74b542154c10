/*
 * Keeps records of where items can be obtained and shows them in a reserved cell of dialogs that
 * ask for it. Origins come from two sources: the scheduler's item-origin list, fetched on each
 * calendar update and stored as EventData by item name, and XML elements that Registry turns into
 * typed Data, grouped by a data entity id. A dialog is linked to an item id through
 * injectDialogData. When the dialog starts showing, a hidden widget is built from getData for that
 * id, and it is revealed with an animation once showing completes. The constructor must run before
 * Registry.parse, because it registers the parsers and subscribes to the events.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.realm.RealmClient;
import com.dralevia.engine.scheduler.CalendarUpdatedEvent;
import com.dralevia.engine.scheduler.ItemOriginDataModel;
import com.dralevia.engine.scheduler.ItemOriginsDataModel;
import com.dralevia.engine.scheduler.SchedulerClient;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.URSData;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.DialogShowStarted;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.URSManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.FlagshipEventsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.FundsFeature;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushExternalPage;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.IItemOriginAttachmentDialogHandler;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.pages.FundsPage;
import com.dralevia.zombieoutpost.ui.widgets.ItemOriginDialogAttachment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemOriginInfoDialogAttachmentManager implements EventListener {
    private static final Logger log = LoggerFactory.getLogger(ItemOriginInfoDialogAttachmentManager.class);

    /**
     * Links each dialog instance to the item id whose origin it shows; injectDialogData only adds
     * dialogs that implement IItemOriginAttachmentDialogHandler.
     */
    private final ObjectMap<ADialog, String> dialogGoToIdMap = new ObjectMap<>();

    /**
     * Origins from the scheduler, keyed by Data id; a later origin with the same id replaces the
     * earlier one.
     */
    private final ObjectMap<String, Data> eventOriginsMap = new ObjectMap<>();
    /**
     * Outer key is the data entity id that groups the origins, inner key is the item id;
     * cleanExternal empties one group at a time.
     */
    private final ObjectMap<String, ObjectMap<String, Data>> externalItemOriginsMap = new ObjectMap<>();

    /**
     * Registry is static, so each new manager registers the same five parsers again, overwriting
     * the previous entries under the same keys.
     */
    public ItemOriginInfoDialogAttachmentManager() {
        ItemOriginInfoDialogAttachmentManager.SystemInitializer.initialize();

        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onCalendarUpdated(CalendarUpdatedEvent event) {
        // The realm comes from the current game account, so origins are requested for the realm
        // the player is in now.
        final SaveData saveData = API.get(SaveData.class);
        final String gameAccountId = saveData.getUniversalAccount().getCurrentGameAccountId();
        final String realmId = saveData.getUniversalAccount().findCurrentGameAccount(gameAccountId).getRealmId();
        API.get(SchedulerClient.class).getItemOrigins(realmId, (model, failed) -> {
            // A failed request is ignored, and origins from earlier updates are kept.
            if (failed) return;
            injectOrigins(model);
        });
    }

    @EventHandler
    public void onDialogShowStarted(final DialogShowStarted event) {
        // Dialogs that DialogManager reports as external are skipped, and only dialogs it returns
        // by class get an attachment.
        if (DialogManager.isExternal(event.getAClass())) return;
        final ADialog dialog = DialogManager.get(event.getAClass());
        reevaluateDialog(dialog);
    }

    @EventHandler
    public void onDialogShowComplete(final DialogShowComplete event) {
        final Class<? extends ADialog> dialogClass = event.getAClass();
        if (DialogManager.isExternal(dialogClass)) return;
        final ADialog dialog = DialogManager.get(dialogClass);
        // Reveals the widget only when reevaluateDialog could have placed one: the dialog is
        // linked, implements the handler and its id is still registered.
        if (!dialogGoToIdMap.containsKey(dialog)) return;
        if (!(dialog instanceof final IItemOriginAttachmentDialogHandler handler)) return;
        if (!isRegistered(dialogGoToIdMap.get(dialog))) return;
        final Cell<?> cell = handler.getItemOriginAttachmentReservedCell();
        final Actor actor = cell.getActor();
        // The cell is empty when reevaluateDialog cleared it and then found no data, so there is
        // nothing to reveal.
        if (actor == null) return;
        actor.setVisible(true);
        UIUtils.animateAppear(actor);
    }

    /**
     * Rebuilds the attachment for one dialog from the current id and data; it takes no action for
     * dialogs that were never linked through injectDialogData.
     */
    private void reevaluateDialog(final ADialog dialog) {
        if (!dialogGoToIdMap.containsKey(dialog)) return;
        if (!(dialog instanceof final IItemOriginAttachmentDialogHandler handler)) return;
        final Cell<?> cell = handler.getItemOriginAttachmentReservedCell();

        // The old widget is removed first, so a stale origin disappears even when the new id has
        // no data and the method returns early.
        if (cell.hasActor()) {
            cell.clearActor();
        }

        final String id = dialogGoToIdMap.get(dialog);

        if (!isRegistered(id)) return;
        final Data data = getData(id);
        if (data == null) return;

        // Kept hidden until the dialog has finished showing
        final ItemOriginDialogAttachment.Widget widget = ItemOriginDialogAttachment.make(data);
        widget.setVisible(false);
        handler.applyChangesToAttachmentWidget(widget);
        cell.setActor(widget);
    }

    /**
     * Links a dialog to an item id; dialogs without the handler interface are ignored. An already
     * shown dialog is rebuilt at once, while others get their widget in onDialogShowStarted.
     */
    public void injectDialogData(final ADialog dialog, final String id) {
        if (!(dialog instanceof IItemOriginAttachmentDialogHandler)) return;
        dialogGoToIdMap.put(dialog, id);

        if (dialog.isShown()) {
            reevaluateDialog(dialog);
        }
    }

    /**
     * Each scheduler entry becomes an EventData whose id is the model's item name, not the map
     * key. EventData.validate returns true, so every entry is stored.
     */
    private void injectOrigins(final ItemOriginsDataModel itemOriginsDataModel) {
        if (itemOriginsDataModel == null) return;
        for (ObjectMap.Entry<String, ItemOriginDataModel> entry : itemOriginsDataModel.getItemOriginDataMap()) {
            final ItemOriginDataModel model = entry.value;
            final EventData data = new EventData(model);
            injectOrigin(data);
        }
    }

    /**
     * Checks the event origins first and then every external group, one at a time.
     */
    public boolean isRegistered(final String id) {
        if (eventOriginsMap.containsKey(id)) return true;
        for (final ObjectMap.Entry<String, ObjectMap<String, Data>> entry : externalItemOriginsMap) {
            if (entry.value.containsKey(id)) return true;
        }
        return false;
    }

    /**
     * Returns the first group that holds the id. If several groups hold it, the winner depends on
     * ObjectMap's iteration order, which is not insertion order.
     */
    public Data getExternalData(final String id) {
        for (final ObjectMap.Entry<String, ObjectMap<String, Data>> entry : externalItemOriginsMap) {
            final ObjectMap<String, Data> value = entry.value;
            if (value.containsKey(id)) {
                return value.get(id);
            }
        }
        return null;
    }

    /**
     * Chooses between event and external origins for one id. With the rush page closed and the id
     * present only in an external group, getEventData logs an error and returns null, and the
     * external entry is returned anyway.
     */
    public Data getData(final String id) {
        // External origins take precedence while the flagship rush page is open
        if (PageManager.isOpen(FlagshipRushExternalPage.class)) {
            final Data externalData = getExternalData(id);
            if (externalData != null) {
                return externalData;
            }
        }
        final Data eventData = getEventData(id);
        if (eventData != null) {
            return eventData;
        }
        return getExternalData(id);
    }

    public boolean hasEventData(final String id) {
        // The default null and the instanceof test make both a missing id and a non-EventData
        // entry count as absent.
        final Data data = eventOriginsMap.get(id, null);
        return (data instanceof EventData);
    }

    public EventData getEventData(final String id) {
        // Logs an error for every miss, including the normal lookups getData makes before it falls
        // back to external origins.
        if (!hasEventData(id)) {
            log.error("Failed to get EventData for id {}", id);
            return null;
        }
        return (EventData) eventOriginsMap.get(id);
    }

    /**
     * Elements with neither an eventType nor a type attribute are skipped quietly. An unknown type
     * makes Registry.parse throw IllegalArgumentException, which reaches the caller.
     */
    public void tryInjectingExternal(final String dataEntityId, final String itemEntityId, final XmlReader.Element element) {
        if (!element.hasAttribute("eventType") && !element.hasAttribute("type")) return;
        final Data data = Registry.parse(itemEntityId, element);
        injectExternal(dataEntityId, data);
    }

    public void injectExternal(final String dataEntityId, final Data data) {
        // Validity is checked once, at injection. Data that fails, for example because a tutorial
        // feature is not yet active, is dropped and not checked again later.
        if (!data.validate()) return;
        // Groups are created on first use; a second entry with the same id in one group replaces
        // the first.
        if (!externalItemOriginsMap.containsKey(dataEntityId)) {
            externalItemOriginsMap.put(dataEntityId, new ObjectMap<>());
        }
        externalItemOriginsMap.get(dataEntityId).put(data.getId(), data);
    }

    public void injectOrigin(final Data data) {
        if (!data.validate()) return;
        eventOriginsMap.put(data.getId(), data);
    }

    /**
     * Empties the group but keeps its key, so isRegistered and getExternalData stop finding its
     * ids. An unknown group is a no-op.
     */
    public void cleanExternal(final String dataEntityId) {
        if (!externalItemOriginsMap.containsKey(dataEntityId)) return;
        externalItemOriginsMap.get(dataEntityId).clear();
    }

    /**
     * Maps the XML type ids to parsers: "asm" yields FlagshipData, "fund" FundData, "loot"
     * LootingData, and both "rush" and "spinner" yield FlagshipEventData.
     */
    public static class SystemInitializer {

        public static final String RUSH = "rush";
        public static final String ASM = "asm";
        public static final String FUND = "fund";
        public static final String SPINNER = "spinner";
        public static final String LOOT = "loot";

        public static void initialize() {
            Registry.register(ASM, new EventRoadmapItemGetInfoDataParser());
            Registry.register(FUND, new FundDataParser());
            Registry.register(LOOT, new LootDataParser());
            Registry.register(RUSH, new FlagshipEventDataParser());
            Registry.register(SPINNER, new FlagshipEventDataParser());
        }

        /**
         * Reads the ref attribute as a scheduler id; Registry fills in the item id afterwards.
         */
        private static class EventRoadmapItemGetInfoDataParser implements DataParser {

            @Override
            public Data parse(final XmlReader.Element node) {
                final String refId = node.getAttribute("ref");
                return new FlagshipData(refId);
            }
        }

        private static class FundDataParser implements DataParser {

            @Override
            public Data parse(final XmlReader.Element node) {
                // The ref names a fund and is resolved later by
                // FundsPage.FundVisuals.valueOfOrNull.
                final String refId = node.getAttribute("ref");
                return new FundData(refId);
            }
        }

        private static class FlagshipEventDataParser implements DataParser {

            @Override
            public Data parse(final XmlReader.Element node) {
                // Rush and spinner elements share this parser, so both produce FlagshipEventData
                // keyed by the scheduler id in ref.
                final String schedulerId = node.getAttribute("ref");
                return new FlagshipEventData(schedulerId);
            }
        }

        private static class LootDataParser implements DataParser {

            @Override
            public Data parse(final XmlReader.Element node) {
                // The drop chance is kept as a raw float and only formatted when the text is
                // created.
                final float dropChance = node.getFloatAttribute("dropChance");
                return new LootingData(dropChance);
            }
        }
    }

    /**
     * Builds a Data from one XML element; the returned object has no id yet.
     */
    public interface DataParser {
        ItemOriginInfoDialogAttachmentManager.Data parse(final XmlReader.Element node);
    }

    public static class Registry {
        /**
         * Shared by all managers because it is static; keys are the type ids from
         * SystemInitializer.
         */
        private static final ObjectMap<String, DataParser> parserMap = new ObjectMap<>();

        public static void register(final String typeId, final DataParser parser) {
            parserMap.put(typeId, parser);
        }

        public static Data parse(final String id, final XmlReader.Element dataNode) throws IllegalArgumentException {
            // eventType wins over type: an element with eventType="fund" and type="loot" is parsed
            // as a fund.
            final String typeId = dataNode.hasAttribute("eventType") ? dataNode.getAttribute("eventType") : dataNode.getAttribute("type");

            final DataParser parser = parserMap.get(typeId);
            if (parser == null) {
                throw new IllegalArgumentException("Unknown item event type: " + typeId);
            }

            final Data entry = parser.parse(dataNode);
            // The id is set here because parsers only see the element and not the item entity id.
            entry.setId(id);
            return entry;
        }
    }

    /**
     * One origin entry. validate gates storage, createText and constructIconPath feed the widget,
     * and getNavigator gives where to send the player. createText and getNavigator may return
     * null.
     */
    public static abstract class Data {
        protected String id;

        public Data() {

        }

        public String getId() {
            return id;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public abstract boolean validate();

        public abstract CharSequence createText();

        public abstract String constructIconPath();

        public abstract ANavigator<?> getNavigator();
    }

    /**
     * Origin taken from the scheduler; it has no text or icon of its own, so it returns empty
     * strings from both.
     */
    public static class EventData extends Data {
        private final boolean isPastEvent;
        private final String eventId;
        private final String schedulerId;

        /**
         * Built on first use and reused for the life of this object.
         */
        private URSData.ATargetDataInstance cachedFlagshipTargetDataInstance;

        public boolean isPastEvent() {
            return isPastEvent;
        }

        public String getEventId() {
            return eventId;
        }

        public String getSchedulerId() {
            return schedulerId;
        }

        public EventData(final ItemOriginDataModel model) {
            this.id = model.getItemName();
            this.isPastEvent = model.isPastEvent();
            this.eventId = model.getEventId();
            this.schedulerId = model.getSchedulerId();
        }

        @Override
        public boolean validate() {
            return true;
        }

        @Override
        public CharSequence createText() {
            return "";
        }

        @Override
        public String constructIconPath() {
            return "";
        }

        private URSData.ATargetDataInstance getFlagshipTargetDataInstance() {
            if (cachedFlagshipTargetDataInstance == null) {
                cachedFlagshipTargetDataInstance = URSData.TargetDataInstanceFactory
                        .createTargetDataInstance(id, MiscUtils.append("flagship_events(", schedulerId, ")").toString());
            }
            return cachedFlagshipTargetDataInstance;
        }

        /**
         * Returns null when the calendar has no type for the scheduler id, when a rush has no
         * subtype, or for any type other than RUSH, ASM and FLAGSHIP. Only FLAGSHIP sets a target
         * instance; rush spinners get the same navigator without one.
         */
        @Override
        public ANavigator<?> getNavigator() {
            final CalendarManager calendarManager = API.get(CalendarManager.class);
            final CalendarManager.EntryEventType eventType = calendarManager.getEventType(schedulerId);
            if (eventType == null) return null;
            final URSManager ursManager = API.get(URSManager.class);
            final ANavigator<?> actualNavigator;
            switch (eventType) {
                case RUSH -> {
                    final GlobalRushSystem globalRushSystem = API.get(GlobalRushSystem.class);
                    final CalendarManager.RushSubType rushSubType = globalRushSystem.getRushSubType(schedulerId);
                    if (rushSubType == null) return null;
                    switch (rushSubType) {
                        case QUEST -> {
                            actualNavigator = ursManager.getNavigator("rush_event_leaderboard");
                        }
                        case SPINNER -> {
                            actualNavigator = ursManager.getNavigator("flagship_events");
                        }
                        default -> {
                            actualNavigator = ursManager.getNavigator("lte");
                        }
                    }
                }
                case ASM -> {
                    actualNavigator = ursManager.getNavigator("lte");
                }
                case FLAGSHIP -> {
                    final ANavigator navigator = ursManager.getNavigator("flagship_events");
                    navigator.setTargetDataInstance(getFlagshipTargetDataInstance());
                    actualNavigator = navigator;
                }
                default -> {
                    actualNavigator = null;
                }
            }
            return actualNavigator;
        }
    }

    /**
     * Origin from an "asm" element; ref is used as a scheduler id both for the title and icon and
     * for the flagship target.
     */
    public static class FlagshipData extends Data {
        private final String schedulerId;

        private URSData.ATargetDataInstance cachedFlagshipTargetDataInstance;

        public FlagshipData(final String schedulerId) {
            this.schedulerId = schedulerId;
        }

        @Override
        public boolean validate() {
            // Stored only if the flagship events tutorial feature is ACTIVE at the moment of
            // injection.
            return API.get(TutorialFeatureManager.class).getFeature(FlagshipEventsFeature.class).getState() == TutorialFeatureManager.FeatureState.ACTIVE;
        }

        @Override
        public CharSequence createText() {
            final CharSequence asmTitle = CalendarManager.getTitleFromSchedulerId(schedulerId);
            // Returns null instead of formatting when the calendar has no title for the scheduler
            // id.
            if (asmTitle == null) return null;
            return API.get(Localization.class).format(I18NKeys.OBTAIN_IN_X_EVENT.getKey(), asmTitle);
        }

        @Override
        public String constructIconPath() {
            return CalendarManager.getASMIconPathFromSchedulerId(schedulerId);
        }

        private URSData.ATargetDataInstance getFlagshipTargetDataInstance() {
            if (cachedFlagshipTargetDataInstance == null) {
                cachedFlagshipTargetDataInstance = URSData.TargetDataInstanceFactory
                        .createTargetDataInstance(id, MiscUtils.append("flagship_events(", schedulerId, ")").toString());
            }
            return cachedFlagshipTargetDataInstance;
        }

        @Override
        public ANavigator<?> getNavigator() {
            final URSManager ursManager = API.get(URSManager.class);
            final ANavigator navigator = ursManager.getNavigator("flagship_events");
            navigator.setTargetDataInstance(getFlagshipTargetDataInstance());
            return navigator;
        }
    }

    /**
     * Origin from "rush" and "spinner" elements; it shares FlagshipData's navigation but uses
     * spinner text and the spinner currency icon.
     */
    public static class FlagshipEventData extends Data {
        private final String schedulerId;

        private URSData.ATargetDataInstance cachedFlagshipTargetDataInstance;

        public FlagshipEventData(final String schedulerId) {
            this.schedulerId = schedulerId;
        }

        @Override
        public boolean validate() {
            // Accepted only while the realm client holds a payload for this scheduler id.
            return API.get(RealmClient.class).hasPayloadJsonFromSchedulerId(schedulerId);
        }

        @Override
        public CharSequence createText() {
            final CharSequence asmTitle = CalendarManager.getTitleFromSchedulerId(schedulerId);
            if (asmTitle == null) return null;
            return API.get(Localization.class).format(I18NKeys.OBTAIN_IN_X_SPINNER.getKey(), asmTitle);
        }

        @Override
        public String constructIconPath() {
            return CalendarManager.getSpinnerCurrencyIconPathFromSchedulerId(schedulerId);
        }

        private URSData.ATargetDataInstance getFlagshipTargetDataInstance() {
            if (cachedFlagshipTargetDataInstance == null) {
                cachedFlagshipTargetDataInstance = URSData.TargetDataInstanceFactory
                        .createTargetDataInstance(id, MiscUtils.append("flagship_events(", schedulerId, ")").toString());
            }
            return cachedFlagshipTargetDataInstance;
        }

        @Override
        public ANavigator<?> getNavigator() {
            final URSManager ursManager = API.get(URSManager.class);
            final ANavigator navigator = ursManager.getNavigator("flagship_events");
            navigator.setTargetDataInstance(getFlagshipTargetDataInstance());
            return navigator;
        }
    }

    /**
     * Origin that points to a fund page; an unknown ref gives null text and an empty icon path.
     */
    public static class FundData extends Data {
        private final String ref;

        private URSData.ATargetDataInstance cachedFundTargetDataInstance;

        public FundData(final String ref) {
            this.ref = ref;
        }

        @Override
        public boolean validate() {
            // Stored only if the funds tutorial feature is ACTIVE at the moment of injection.
            return API.get(TutorialFeatureManager.class).getFeature(FundsFeature.class).getState() == TutorialFeatureManager.FeatureState.ACTIVE;
        }

        @Override
        public CharSequence createText() {
            final FundsPage.FundVisuals fundRef = FundsPage.FundVisuals.valueOfOrNull(ref);
            if (fundRef == null) return null;
            final String fundTitle = fundRef.getTitle();
            final CharSequence translatedFundName = API.get(Localization.class).getTranslatedKey(fundTitle);

            return API.get(Localization.class)
                    .format(I18NKeys.OBTAIN_IN_X.getKey(), translatedFundName);
        }

        @Override
        public String constructIconPath() {
            final FundsPage.FundVisuals fundRef = FundsPage.FundVisuals.valueOfOrNull(ref);
            if (fundRef == null) return "";
            return fundRef.getButtonIconPath();
        }

        private URSData.ATargetDataInstance getFundTargetDataInstance() {
            if (cachedFundTargetDataInstance == null) {
                cachedFundTargetDataInstance = URSData.TargetDataInstanceFactory
                        .createTargetDataInstance(id, "fund_navigator(" + ref + ",elite)");
            }
            return cachedFundTargetDataInstance;
        }

        @Override
        public ANavigator<?> getNavigator() {
            final URSManager ursManager = API.get(URSManager.class);
            final ANavigator navigator = ursManager.getNavigator("fund_navigator");
            navigator.setTargetDataInstance(getFundTargetDataInstance());
            return navigator;
        }
    }

    /**
     * Origin from looting, with a fixed icon and a text built from the chance.
     */
    public static class LootingData extends Data {
        private final float lootChance;

        public LootingData(final float lootChance) {
            this.lootChance = lootChance;
        }

        @Override
        public boolean validate() {
            // Accepted only once the save data's global level is above zero, so at level 0 a loot
            // origin is dropped.
            return API.get(SaveData.class).get().globalLevel > 0;
        }

        @Override
        public CharSequence createText() {
            // The chance is formatted by MiscUtils.formatPercent before it is inserted into the
            // localized text.
            final String formattedLootPercentage = MiscUtils.formatPercent(lootChance, false, false, 6);
            return API.get(Localization.class).format(I18NKeys.X_CHANCE_TO_GET_BY_LOOTING.getKey(), formattedLootPercentage);
        }

        @Override
        public String constructIconPath() {
            return "ui-quest-loot-icon";
        }

        @Override
        public ANavigator<?> getNavigator() {
            return API.get(URSManager.class).getNavigator("looting");
        }
    }
}
