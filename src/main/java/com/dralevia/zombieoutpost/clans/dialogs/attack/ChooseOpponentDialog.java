/*
 * Lists rival clan members that the player can attack. It also shows how many members must be
 * defeated, the war ticket balance, and a button that opens the battle log. setData always clears
 * the list first and then refills it: it formats the label with the defeat count, sets the ticket
 * count, and fills one pooled row widget per member. Each row's attack button is wired to the
 * registered listener, and the dialog hides only when the listener reports success. The nested
 * Data class is a plain holder whose member entries are returned to DATA_POOL on reset.
 */
package com.dralevia.zombieoutpost.clans.dialogs.attack;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyIconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.JuicyShineLayer;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class ChooseOpponentDialog extends AUniversalDialog implements IDataContainer<ChooseOpponentDialog.Data> {

    /**
     * This label is formatted with the number of members to defeat, or with 0 when no data is
     * given.
     */
    private ILabel clanResetLabel;
    /**
     * Holds row widgets taken from WIDGET_POOL; freeChildren in setEmpty hands them back.
     */
    private WidgetsContainer<RivalClanMemberRowWidget> membersContainer;
    private ClanWarTicketBalanceWidget ticketBalanceWidget;
    /**
     * While this is null, the attack buttons on the rows do nothing.
     */
    private ClanAttackRequestListener clanAttackRequestListener;

    @Override
    protected void constructContent(Table dialogTable) {
        clanResetLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#524036"), I18NKeys.DEFEATING_RIVAL_CLAN_MEMBERS.getKey());
        clanResetLabel.setAlignment(Align.center);
        clanResetLabel.setWrap(true);

        ticketBalanceWidget = new ClanWarTicketBalanceWidget();

        membersContainer = new WidgetsContainer<>(1228, 268, 1, 35);
        // The scroll pane wraps the container, so a long member list scrolls inside the fixed
        // 1471-high panel instead of making the dialog taller.
        CustomScrollPane membersScrollPane = new CustomScrollPane(membersContainer);
        Table membersListTable = new Table();
        membersListTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dccbc1")));
        // expandY with top alignment keeps a short list pinned to the top of the panel rather than
        // centred in it.
        membersListTable.add(membersScrollPane).pad(30f, 17f, 30f, 17f).expandY().top();

        // This anonymous subclass changes the button layout to put a text label to the left of the
        // icon. It also fills the inherited icon and iconCell fields.
        JuicyIconButton battleLogButton = new JuicyIconButton(OffsetButton.Style.BLUE_SQUARE_SMALL_BOLD, "btn-list-icon") {

            @Override
            protected void buildInner(Table contentTable) {
                ILabel btnLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.BATTLE_LOG.getKey());
                icon = new Image(iconDrawable);
                contentTable.add(btnLabel).padLeft(15f);
                iconCell = contentTable.add(icon).grow().pad(15f);
                JuicyShineLayer shineLayer = new JuicyShineLayer();
                // addActor places the shine layer as a child outside the table's cell layout, so
                // it does not take a cell of its own.
                contentTable.addActor(shineLayer);
            }
        };
        // The battle log opens through a static manager call and does not depend on the data
        // currently shown.
        battleLogButton.setOnClick(ClansManager::showBattleLogDialog);
        Table battleLogTable = new Table();
        battleLogTable.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#c9b9ad")));
        battleLogTable.add(battleLogButton).height(107f).expandX().left().padLeft(63f);

        Table ticketTable = new Table();
        // expandX with right alignment pushes the ticket widget to the right edge of the 1258-wide
        // row.
        ticketTable.add(ticketBalanceWidget).size(270f, 86f).expandX().right();

        dialogTable.add(clanResetLabel).width(1258f).padTop(77f);
        dialogTable.row();
        dialogTable.add(ticketTable).width(1258f).padTop(26f);
        dialogTable.row();
        dialogTable.add(membersListTable).height(1471f).pad(32f, 31f, 51f, 31f);
        dialogTable.row();
        dialogTable.add(battleLogTable).size(1306f, 195f);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.CHOOSE_AN_OPPONENT.getKey();
    }

    @Override
    public void setData(Data data) {
        // Clearing first returns the rows from the previous call to the pool and sets the ticket
        // count to 0. Without it, rows would pile up across calls.
        setEmpty();
        // With null data the list stays empty, the ticket count stays at the 0 set by setEmpty,
        // and the label is formatted with 0.
        if (data == null) {
            clanResetLabel.format(0);
            return;
        }

        clanResetLabel.format(data.getMembersToDefeat());
        ticketBalanceWidget.setTicketCount(data.getWarTicketCount());

        for (RivalClanMemberRowWidget.Data rivalClanMember : data.getRivalClanMembers()) {
            // The user id is copied into a local variable so that each row's click handler
            // captures its own member.
            String userId = rivalClanMember.getUserId();
            RivalClanMemberRowWidget rivalClanMemberRowWidget = Pooling.WIDGET_POOL.obtain(RivalClanMemberRowWidget.class);
            rivalClanMemberRowWidget.setData(rivalClanMember);
            rivalClanMemberRowWidget.getAttackButton().setOnClick(() -> {
                if (clanAttackRequestListener == null) return;
                // The listener gets the member's id and the attack button as the actor. A true
                // result closes the dialog; false leaves it open, for example so the player can
                // pick another member.
                boolean success = clanAttackRequestListener.onAttackRequest(userId, rivalClanMemberRowWidget.getAttackButton());
                if (success) hide();
            });
            membersContainer.add(rivalClanMemberRowWidget);
        }
    }

    @Override
    public void setEmpty() {
        // Only the ticket count and the rows are cleared here; the label keeps its last text until
        // setData formats it again.
        ticketBalanceWidget.setTicketCount(0);
        membersContainer.freeChildren();
    }

    public void setAttackRequestListener(ClanAttackRequestListener clanAttackRequestListener) {
        this.clanAttackRequestListener = clanAttackRequestListener;
    }

    public interface ClanAttackRequestListener {
        /**
         * The boolean result decides whether ChooseOpponentDialog hides after the request.
         */
        boolean onAttackRequest(String userId, Actor rowWidget);
    }

    public static class Data {
        private int membersToDefeat;
        private int warTicketCount;
        /**
         * Entries in this list are owned by the holder: reset frees each one to DATA_POOL before
         * clearing the list.
         */
        private final Array<RivalClanMemberRowWidget.Data> rivalClanMembers = new Array<>();

        public int getMembersToDefeat() {
            return membersToDefeat;
        }

        public int getWarTicketCount() {
            return warTicketCount;
        }

        public Array<RivalClanMemberRowWidget.Data> getRivalClanMembers() {
            return rivalClanMembers;
        }

        public void setMembersToDefeat(int membersToDefeat) {
            this.membersToDefeat = membersToDefeat;
        }

        public void setWarTicketCount(int warTicketCount) {
            this.warTicketCount = warTicketCount;
        }

        /**
         * Sets both counts to zero, frees every member entry to DATA_POOL and then empties the
         * list, so the entries must not be used afterwards.
         */
        public void reset() {
            membersToDefeat = 0;
            warTicketCount = 0;
            for (RivalClanMemberRowWidget.Data rivalClanMember : rivalClanMembers) {
                Pooling.DATA_POOL.free(rivalClanMember);
            }
            rivalClanMembers.clear();
        }

        public void setDebugData() {
            membersToDefeat = 44;
            // reset frees any entries already present before the sample rows are added.
            reset();

            membersToDefeat = 44;
            warTicketCount = 5;
            // The loop runs membersToDefeat times, so the sample holds 44 members and 5 war
            // tickets.
            for (int i = 0; i < membersToDefeat; i++) {
                RivalClanMemberRowWidget.Data data = new RivalClanMemberRowWidget.Data();
                data.setDebugData();
                rivalClanMembers.add(data);
            }
        }
    }
}
