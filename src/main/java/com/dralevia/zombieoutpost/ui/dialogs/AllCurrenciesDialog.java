/*
 * Lists the currencies the player can currently see as a two-column grid of rows, each with an
 * icon, an amount and a plus icon. On each show, setData collects the visible currencies, sorts
 * them and refills the container, reusing one CurrencyRowWidget per currency from widgetMap.
 * Visibility is decided by shouldShowCurrency. Order comes from a fixed rank table filled in the
 * static block, with collection order as the tie-break. Each row registers as an event listener
 * when it is created and refreshes its own amount when a matching currency event arrives, so rows
 * stay current while the dialog is open.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.DiamondBilling;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceType;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceTypeSourceIdProvider;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.dialogs.arena.PurchaseFightVouchersDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class AllCurrenciesDialog extends AUniversalDialog {

    /**
     * Identifiers that are never listed, filled in the static block with the four marble
     * currencies.
     */
    private static final ObjectSet<String> IGNORED_CURRENCY_IDENTIFIERS = new ObjectSet<>();

    /**
     * Rank per identifier, with lower ranks first; identifiers missing here fall back to
     * Integer.MAX_VALUE in the sort.
     */
    private static final ObjectIntMap<String> CURRENCY_SORT_ORDER = new ObjectIntMap<>();

    private WidgetsContainer<CurrencyRowWidget> widgetsContainer;
    /**
     * Caches rows across shows, so each currency's widget, and its listener registration, is
     * created once per dialog instance rather than on every show.
     */
    private ObjectMap<ICurrency, CurrencyRowWidget> widgetMap;

    @Override
    protected void constructContent(Table content) {
        widgetMap = new ObjectMap<>();
        widgetsContainer = new WidgetsContainer<>(450, 115, 2, 41, 65);
        widgetsContainer.pad(0, 60, 0, 60);
        ScrollPane pane = WidgetLibrary.SCROLL_PANE(widgetsContainer);

        content.add(pane).height(1450).padTop(43).padBottom(43);
    }

    private void setData() {
        // Only detaches the rows from the container; the widgets stay in widgetMap for reuse.
        widgetsContainer.clearChildren();

        Array<ICurrency> orderedCurrencies = collectOrderedCurrencies();

        for (ICurrency currency : orderedCurrencies) {
            CurrencyRowWidget widget = widgetMap.get(currency);
            if (widget == null) {
                widget = new CurrencyRowWidget(currency);
                widgetMap.put(currency, widget);
            }

            // Reused rows are refreshed before they are added again, so every listed amount is
            // read fresh on show.
            widget.refreshData();

            widgetsContainer.add(widget);
        }
    }

    private Array<ICurrency> collectOrderedCurrencies() {
        // Unlock state comes from the missions bank in the save data; a null bank hides every
        // currency, because shouldShowCurrency rejects it.
        CustomCurrencyBank bank = API.get(SaveData.class).get().getMissionsData().getBank();

        Array<ICurrency> result = new Array<>();
        ObjectIntMap<String> insertionOrder = new ObjectIntMap<>();
        // Collection position of each identifier: RW gets 0 and HC 1 when shown, then the custom
        // currencies follow in cache order.
        int index = 0;

        if (shouldShowCurrency(Currency.RW, bank)) {
            result.add(Currency.RW);
            insertionOrder.put(Currency.RW.getIdentifier(), index++);
        }

        if (shouldShowCurrency(Currency.HC, bank)) {
            result.add(Currency.HC);
            insertionOrder.put(Currency.HC.getIdentifier(), index++);
        }

        for (ICurrency currency : CustomCurrency.getCache()) {
            if (!shouldShowCurrency(currency, bank)) {
                continue;
            }
            result.add(currency);
            insertionOrder.put(currency.getIdentifier(), index++);
        }

        // fixed sort order first, then the order in which currencies were collected
        result.sort((first, second) -> {
            // Example: DIAMOND ranks 1 and RW ranks 2, so DIAMOND comes first even though RW was
            // collected first. Two currencies absent from the table both rank Integer.MAX_VALUE,
            // so they land after rank 25 and keep their collection order.
            int firstRank = CURRENCY_SORT_ORDER.get(first.getIdentifier(), Integer.MAX_VALUE);
            int secondRank = CURRENCY_SORT_ORDER.get(second.getIdentifier(), Integer.MAX_VALUE);
            if (firstRank != secondRank) {
                return Integer.compare(firstRank, secondRank);
            }
            // Reached only for equal ranks. The ranks in the table are all distinct, so this
            // decides the order among unranked currencies.
            return Integer.compare(
                insertionOrder.get(first.getIdentifier(), Integer.MAX_VALUE),
                insertionOrder.get(second.getIdentifier(), Integer.MAX_VALUE));
        });

        return result;
    }

    private boolean shouldShowCurrency(ICurrency currency, CustomCurrencyBank bank) {
        // The ignore list and the glossary exclusion apply to HC and RW too; only after those
        // checks do HC and RW skip the unlock check that every other currency needs.
        if (currency == null || bank == null) {
            return false;
        }
        if (IGNORED_CURRENCY_IDENTIFIERS.contains(currency.getIdentifier())) {
            return false;
        }
        if (currency.isExcludedFromGlossary()) {
            return false;
        }
        if (currency == Currency.HC || currency == Currency.RW) {
            return true;
        }
        return bank.unlockedCurrency(currency);
    }

    @Override
    public void show() {
        super.show();
        setData();
    }

    @Override
    public String getDialogTitle() {
        return I18NKeys.ALL_CURRENCIES.getKey();
    }

    /**
     * Row for one currency. Tapping the row opens the fight-voucher purchase dialog for fight
     * vouchers, or the source/target dialog for the currency's source. No click handler is
     * attached to the plus icon itself.
     */
    public static class CurrencyRowWidget extends PressableTable implements EventListener {
        private final Label countLabel;
        private final ICurrency currency;
        private final SourceTypeSourceIdProvider sourceType;
        /**
         * Buffer that CustomCurrencyBank.getAmount fills on each refresh of a bank currency,
         * reused instead of allocating per refresh.
         */
        private final BigNumber tmpAmount = BigNumber.make(0);

        public CurrencyRowWidget(ICurrency currency) {
            // This runs once per widget; because setData reuses widgets, reopening the dialog does
            // not register a row again.
            API.get(EventModule.class).registerEventListener(this);
            this.currency = currency;
            // RW maps to a fixed source type. Any other currency is looked up and may yield null,
            // which leaves a tap on the row without effect.
            if (currency == Currency.RW) {
                sourceType = SourceType.AD_TICKETS;
            } else {
                sourceType = SourceType.lookupByCurrency(currency);
            }
            Image currencyImage = new Image(currency.getDrawable(), Scaling.fit);

            // The label must exist before the refreshData call below, which writes to it.
            countLabel = Labels.make(GameFont.STROKED_28);
            refreshData();

            IconButton plusButton = new IconButton(Resources.getDrawable("ui-plus-icon"));
            setOnClick(() -> {
                if (currency == CustomCurrency.FIGHT_VOUCHER) {
                    DialogManager.show(PurchaseFightVouchersDialog.class);
                    return;
                }
                if (sourceType != null) {
                    DialogManager.showSourceTarget(sourceType.getSourceId());
                }
            });

            setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00000033")));
            pad(0, 20, 0, 20);

            add(currencyImage).size(95);
            add(countLabel).expand();
            add(plusButton).size(80);
        }

        /**
         * The amount's source depends on the currency: diamonds use DiamondBilling's displayed
         * count, HC and RW come from save data, and any other currency comes from the bank.
         * Limited currencies append their limit, so 3 out of a limit of 5 shows as "3/5".
         */
        public void refreshData() {
            String amount;
            if (CustomCurrency.DIAMOND.equals(currency)) {
                amount = MiscUtils.formatLocalizedNumberTrimTrailingZeros(DiamondBilling.getDisplayedDiamondsCount());
            } else if (currency == Currency.HC) {
                amount = BigNumber.getFriendlyString(API.get(SaveData.class).get().getHc()).toString();
            } else if (currency == Currency.RW) {
                amount = BigNumber.getFriendlyString(API.get(SaveData.class).get().adTickets).toString();
            } else {
                CustomCurrencyBank.getAmount(currency, tmpAmount);
                amount = tmpAmount.getFriendlyString().toString();
            }

            if (CustomCurrency.isLimited(currency)) {
                String limit = BigNumber.getFriendlyString(currency.getLimit()).toString();
                String limitedAmount = MiscUtils.append(amount, "/", limit).toString();
                countLabel.setText(limitedAmount);
            } else {
                countLabel.setText(amount);
            }
        }

        @EventHandler
        public void onMissionCurrencyChanged(MissionCurrencyChangedEvent event) {
            // Compared by identity with this row's currency, so events for other currencies leave
            // the row untouched.
            if (event.getCurrencyType() == currency) {
                refreshData();
            }
        }

        @EventHandler
        public void onCurrencyUpdated(CurrencyUpdated event) {
            if (event.getCurrency() == currency) {
                refreshData();
            }
        }

        @EventHandler
        public void onTicketsCountUpdatedEvent(TicketsCountUpdatedEvent event) {
            // Any ticket count update refreshes only the RW row, whatever else the event holds.
            if (currency == Currency.RW) {
                refreshData();
            }
        }
    }

    static {
        // Static initializers run in source order, so the two collections created above already
        // exist here. The ranks run from 1 to 25 and are all distinct.
        IGNORED_CURRENCY_IDENTIFIERS.add(CustomCurrency.COMMON_MARBLE.getIdentifier());
        IGNORED_CURRENCY_IDENTIFIERS.add(CustomCurrency.RARE_MARBLE.getIdentifier());
        IGNORED_CURRENCY_IDENTIFIERS.add(CustomCurrency.EPIC_MARBLE.getIdentifier());
        IGNORED_CURRENCY_IDENTIFIERS.add(CustomCurrency.LEGENDARY_MARBLE.getIdentifier());
        CURRENCY_SORT_ORDER.put(CustomCurrency.DIAMOND.getIdentifier(), 1);
        CURRENCY_SORT_ORDER.put(Currency.RW.getIdentifier(), 2);
        CURRENCY_SORT_ORDER.put(Currency.HC.getIdentifier(), 3);
        CURRENCY_SORT_ORDER.put(CustomCurrency.LOOT_SHOVEL.getIdentifier(), 4);
        CURRENCY_SORT_ORDER.put(CustomCurrency.TACTICAL_VOUCHER.getIdentifier(), 5);
        CURRENCY_SORT_ORDER.put(CustomCurrency.PET_VOUCHER.getIdentifier(), 6);
        CURRENCY_SORT_ORDER.put(CustomCurrency.GEAR_WHEEL.getIdentifier(), 7);
        CURRENCY_SORT_ORDER.put(CustomCurrency.LIBRARY_TICKET.getIdentifier(), 8);
        CURRENCY_SORT_ORDER.put(CustomCurrency.BARN_KEY.getIdentifier(), 9);
        CURRENCY_SORT_ORDER.put(CustomCurrency.GRAVEYARD_KEY.getIdentifier(), 10);
        CURRENCY_SORT_ORDER.put(CustomCurrency.ZOMBIE_HUNT_VOUCHER.getIdentifier(), 11);
        CURRENCY_SORT_ORDER.put(CustomCurrency.LIBRARY_KEY.getIdentifier(), 12);
        CURRENCY_SORT_ORDER.put(CustomCurrency.FIGHT_VOUCHER.getIdentifier(), 13);
        CURRENCY_SORT_ORDER.put(CustomCurrency.RUSH_COIN.getIdentifier(), 14);
        CURRENCY_SORT_ORDER.put(CustomCurrency.SEED.getIdentifier(), 15);
        CURRENCY_SORT_ORDER.put(CustomCurrency.REWIND_TICKET.getIdentifier(), 16);
        CURRENCY_SORT_ORDER.put(CustomCurrency.FORWARD_TICKET.getIdentifier(), 17);
        CURRENCY_SORT_ORDER.put(CustomCurrency.BLACK_VOUCHER.getIdentifier(), 18);
        CURRENCY_SORT_ORDER.put(CustomCurrency.TIER_COIN.getIdentifier(), 19);
        CURRENCY_SORT_ORDER.put(CustomCurrency.BRAVE_COIN.getIdentifier(), 20);
        CURRENCY_SORT_ORDER.put(CustomCurrency.CLASS_DICE.getIdentifier(), 21);
        // These two ranks are keyed by raw identifier text, so they apply to any currency whose
        // getIdentifier returns exactly that string.
        CURRENCY_SORT_ORDER.put("legendary_ticket", 22);
        CURRENCY_SORT_ORDER.put("spinner_ticket", 23);
        CURRENCY_SORT_ORDER.put(CustomCurrency.TOOTH.getIdentifier(), 24);
        CURRENCY_SORT_ORDER.put(CustomCurrency.GOLDEN_TOOTH.getIdentifier(), 25);
    }
}
