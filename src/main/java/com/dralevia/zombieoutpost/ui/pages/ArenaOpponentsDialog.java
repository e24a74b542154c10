/*
 * Builds the arena dialog that lists opponents, shows the fight-voucher balance, offers a paid
 * refresh of the opponent list and a claim button for a free fight voucher, and shows the player's
 * power above the panel. constructContent stacks the refresh segment, the shared
 * opponentsContainer and the claim segment. setData passes opponent data to updateOpponents. That
 * method fills the container with real opponents sorted by power once fake fights are completed;
 * otherwise it fills it with generated fake players, but only while shouldUpdateFakeUsers is set.
 * The constructor registers the dialog for events, so each ArenaFightEvent resets the refresh
 * button's cost, and show recalculates the power figure each time the dialog opens.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.ArenaFakePlayerData;
import com.dralevia.zombieoutpost.data.arena.ArenaOpponentsData;
import com.dralevia.zombieoutpost.data.arena.ArenaPlayerData;
import com.dralevia.zombieoutpost.data.game.CostConfigurationGameData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ArenaFightEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.arena.ArenaFakePlayerGenerator;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.arena.ArenaFreeFightVoucherNotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.CostState;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.arena.PurchaseFightVouchersDialog;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.widgets.ACurrencyWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.arena.ArenaOpponentRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.PowerWidget;

public class ArenaOpponentsDialog extends ADialog implements EventListener {

    /**
     * Number of vouchers granted per free claim. It also feeds the "x" amount label and the
     * fly-out icon count, which is capped at 5.
     */
    private static final int ARENA_FREE_FIGHT_VOUCHER_COUNT = 1;

    /**
     * Set in constructContent and refilled by updateOpponents or updateFakeUsers, which free the
     * previous rows first.
     */
    private WidgetsContainer<ArenaOpponentRowWidget> opponentsContainer;

    public WidgetsContainer<ArenaOpponentRowWidget> getOpponentsContainer() {
        return opponentsContainer;
    }

    private ACurrencyWidget fightVoucherWidget;
    private PowerWidget powerWidget;
    private CostOffsetButton refreshButton;

    /**
     * One-shot flag that starts true. The first update before fake fights are completed builds
     * fake rows and clears it. Later updates then keep those rows until
     * setShouldUpdateFakeUsers(true) is called again.
     */
    private boolean shouldUpdateFakeUsers = true;

    public boolean isShouldUpdateFakeUsers() {
        return shouldUpdateFakeUsers;
    }

    public void setShouldUpdateFakeUsers(boolean shouldUpdateFakeUsers) {
        this.shouldUpdateFakeUsers = shouldUpdateFakeUsers;
    }

    public ArenaOpponentsDialog () {
        // Registration is what routes ArenaFightEvent to onArenaFight.
        API.<EventModule>get(EventModule.class).registerEventListener(this);
        initDialogBorder();
    }

    @Override
    protected void constructContent (Table table) {
        Table refreshSegment = constructRefreshSegment();

        // Rows are spaced 26 apart, and each row is stretched to the container's width.
        opponentsContainer = new WidgetsContainer<>(1);
        opponentsContainer.defaults().space(26).growX();

        Table freeTicketSegment = constructFreeTicketClaimSegment();


        powerWidget = new PowerWidget();
        powerWidget.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#99826F")));

        // The power widget sits in its own fill-parent table with a top padding of -310, which
        // lifts it above the content's top edge. Because it is added as an actor rather than a
        // cell, it does not change the layout of the three segments.
        Table powerTable = new Table();
        powerTable.setFillParent(true);
        powerTable.add(powerWidget).padTop(-310).expand().top();

        table.pad(37);
        table.add(refreshSegment).growX();
        table.row();
        table.add(opponentsContainer).width(1200).minHeight(600).spaceTop(34);
        table.row();
        table.add(freeTicketSegment).growX().spaceTop(88);

        table.addActor(powerTable);
    }

    private Table constructFreeTicketClaimSegment() {

        ILabel claimFreeTicketLabel = Labels.make(GameFont.BOLD_36, Color.valueOf("#49403d"), I18NKeys.CLAIM_CAMEL.getKey());

        Image image = new Image(CustomCurrency.FIGHT_VOUCHER.getDrawable(), Scaling.fit);
        // For a count of 1 the label reads "x1".
        ILabel amountLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), MiscUtils.append("x", ARENA_FREE_FIGHT_VOUCHER_COUNT));

        Table freeFightVoucherIconTable = new Table();
        freeFightVoucherIconTable.setBackground(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#c2b8b0")));
        freeFightVoucherIconTable.pad(15);
        freeFightVoucherIconTable.add(image).size(71, 75);
        freeFightVoucherIconTable.add(amountLabel);

        ILabel freeTicketHourlyCooldown = Labels.make(GameFont.BOLD_32, Color.valueOf("#8b8684"), I18NKeys.EVERY_N_HOURS_LOWERCASE.getKey());
        freeTicketHourlyCooldown.setWrap(true);
        // Fills the "every N hours" text with 2.
        freeTicketHourlyCooldown.format(2);

        // The reward payload is built once, when the segment is constructed, and reused by every
        // claim.
        CurrencyPayload currencyPayload = new CurrencyPayload();
        currencyPayload.setType(CustomCurrency.FIGHT_VOUCHER);
        currencyPayload.setCurrencyAmount(ARENA_FREE_FIGHT_VOUCHER_COUNT);

        RewardPayload rewardPayload = new RewardPayload();
        rewardPayload.getRewards().add(currencyPayload);
        rewardPayload.setOrigin("hourly_claim");
        rewardPayload.setOriginType("reward");

        Cost cost = GameData.get().getCostConfigData().getConfigMap().get(CostConfigurationGameData.CostConfigType.ARENA_FREE_FIGHT_TICKET_CLAIM);

        CostOffsetButton claimButton = new CostOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_36);
        claimButton.setNotificationProvider(ArenaFreeFightVoucherNotificationProvider.class);
        claimButton.setOnClick(() -> {
            // Checks the voucher limit before any cost is spent. If the balance has reached the
            // limit, the toast shows the currency name, the current amount and the limit, and the
            // click returns without a transaction.
            if(CustomCurrency.limitReached(CustomCurrency.FIGHT_VOUCHER)) {
                String text = I18NKeys.CURRENCY_LIMIT_REACHED_TOAST_INFO.getKey();
                CharSequence currencyName = API.get(Localization.class).getTranslatedKey(CustomCurrency.FIGHT_VOUCHER.getTitle());
                CharSequence msg = API.get(Localization.class).format(text, currencyName, CustomCurrencyBank.getAmount(CustomCurrency.FIGHT_VOUCHER), CustomCurrency.FIGHT_VOUCHER.getLimit());

                ToastSystem.getInstance().showToast(claimButton, msg.toString(), 450, GameFont.BOLD_24);
                return;
            }

            // The reward is granted only inside the transaction's callback, and the fly-out plays
            // only after the grant completes. fightVoucherWidget is non-null here because
            // constructContent builds the refresh segment before this one.
            API.<SaveData>get(SaveData.class).performTransaction(cost, "arena-free-fight-voucher-claim", "arena", () -> {
                API.<TransactionManager>get(TransactionManager.class).grantReward(rewardPayload, () -> {
                    // min(1, 5) gives one flying icon; larger claim counts would still show at
                    // most five.
                    FlyOutCurrency.execute(CustomCurrency.FIGHT_VOUCHER.getDrawable(), claimButton, fightVoucherWidget, Math.min(ARENA_FREE_FIGHT_VOUCHER_COUNT, 5), () -> {});
                });
            });
        });
        claimButton.setCost(cost);

        Table freeFightVoucherTicketSegment = new Table();
        freeFightVoucherTicketSegment.padLeft(20).left().defaults().space(32);

        freeFightVoucherTicketSegment.add(claimFreeTicketLabel);
        freeFightVoucherTicketSegment.add(freeFightVoucherIconTable);
        freeFightVoucherTicketSegment.add(freeTicketHourlyCooldown).width(350);
        freeFightVoucherTicketSegment.add(claimButton).size(408, 179).expandX().right();



        return freeFightVoucherTicketSegment;
    }


    private Table constructRefreshSegment() {
        // Balance widget for fight vouchers; its plus button opens the voucher purchase dialog.
        fightVoucherWidget = ACurrencyWidget.obtain(CustomCurrency.FIGHT_VOUCHER);
        fightVoucherWidget.initPlus(() -> {
            DialogManager.show(PurchaseFightVouchersDialog.class);
        });

        Cost cost = API.get(GameData.class).getCostConfigData().getConfigMap().get(CostConfigurationGameData.CostConfigType.ARENA_REFRESH);

        refreshButton = new CostOffsetButton(OffsetButton.Style.BLUE_PASTEL_35_30, GameFont.BOLD_28);
        // While the cost is in the FREE state, the button shows the refresh text in place of a
        // count.
        refreshButton.setStateCountTextOverride(CostState.FREE, I18NKeys.REFRESH.getKey());
        refreshButton.setCost(cost);
        refreshButton.setEnabledLabelColor(ColorLibrary.WHITE.getColor());
        refreshButton.setEnabledAdditionalLabelColor(ColorLibrary.WHITE.getColor());
        refreshButton.setOnClick(() -> {

            // The opponent request is made only after the refresh cost has gone through the
            // transaction.
            API.<SaveData>get(SaveData.class).performTransaction(cost, "arena-refresh", "arena", () -> {
                API.<ArenaManager>get(ArenaManager.class).requestOpponentsData(true, () -> {});
            });

        });


        Table table = new Table();
        table.add(fightVoucherWidget);
        table.add(refreshButton).minWidth(321).minHeight(164).expandX().right();

        return table;
    }

    /**
     * Frees the current rows, regenerates the fake-player cache and adds one pooled row for each
     * cached player, in the cache's iteration order.
     */
    public void updateFakeUsers() {
        SaveData saveData = API.get(SaveData.class);

        ArenaManager.getSummedItemLevel(saveData.get().getMissionsData().getMilitaryGearSaveData().getCurrentLoadout().getSlots());
        opponentsContainer.freeChildren();
        ArenaFakePlayerGenerator fakePlayerGenerator = API.<ArenaManager>get(ArenaManager.class).getFakePlayerGenerator();
        fakePlayerGenerator.regenerate();
        for(ArenaFakePlayerData arenaFakePlayerData : fakePlayerGenerator.getCache().values()) {
            ArenaOpponentRowWidget arenaOpponentRowWidget = Pools.obtain(ArenaOpponentRowWidget.class).setData(arenaFakePlayerData);
            opponentsContainer.add(arenaOpponentRowWidget);
        }
    }

    /**
     * Reusable scratch array for sorting. It is cleared before and after each use, so it holds no
     * opponent references between calls.
     */
    private final Array<ArenaPlayerData> sortedOpponents = new Array<>();

    private void updateOpponents (ArenaOpponentsData data) {

        // Real opponents are shown only after the fake fights are completed; before that, the fake
        // rows stand in for them.
        if(ArenaManager.areFakeFightsCompleted()) {
            // Rows are freed before the null check, so null opponent data leaves the list empty.
            opponentsContainer.freeChildren();

            Array<ArenaPlayerData> opponents = data.getOpponents();
            if (opponents == null) return;

            sortedOpponents.clear();
            sortedOpponents.addAll(opponents);
            // strongest opponents first
            sortedOpponents.sort((o1, o2) -> {
                // Each comparison copies both powers into pooled BigNumbers and frees them
                // afterwards, so sorting does not use up pool objects. Comparing right against
                // left sorts from high to low. For example, with powers 500 and 800, 800 compared
                // to 500 is positive, so 800 sorts first.
                BigNumber leftPower = BigNumber.pool().set(o1.getPower());
                BigNumber rightPower = BigNumber.pool().set(o2.getPower());
                int result = rightPower.compareTo(leftPower);
                leftPower.free();
                rightPower.free();
                return result;
            });

            for (int i = 0; i < sortedOpponents.size; i++) {
                ArenaPlayerData opponent = sortedOpponents.get(i);
                // Rows are taken from the widget pool and returned when the container frees its
                // children on the next update.
                ArenaOpponentRowWidget widget = Pooling.WIDGET_POOL.obtain(ArenaOpponentRowWidget.class);
                widget.setData(opponent);
                opponentsContainer.add(widget);
            }

            sortedOpponents.clear();
        } else {
            // Only the first update after the flag is set rebuilds the fake rows; later calls
            // leave the existing rows untouched.
            if(shouldUpdateFakeUsers) {
                shouldUpdateFakeUsers = false;
                updateFakeUsers();
            }
        }


    }

    @EventHandler
    public void onArenaFight(ArenaFightEvent event) {
        // Each arena fight resets the cost held by the refresh button, which changes what the next
        // refresh charges.
        refreshButton.getCost().reset();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.FIGHT.getKey();
    }

    @Override
    protected Color getTitleFontColor() {
        return Color.valueOf("#49403d");
    }

    @Override
    protected void constructTitleSegment (Table titleSegment) {
        super.constructTitleSegment(titleSegment);
        // The title bar is rounded only on top and uses the same colour as the free-voucher icon
        // box.
        titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#c2b8b0")));
    }

    /**
     * Public entry point for new opponent data; the list is rebuilt according to updateOpponents'
     * rules.
     */
    public void setData(ArenaOpponentsData data) {
        updateOpponents(data);
    }

    @Override
    public void show() {
        super.show();

        // Power is recalculated on every show, not once at construction, so the figure matches the
        // player's state at each opening.
        powerWidget.setPower(FightBalanceFormulas.calculatePower());
    }
}
