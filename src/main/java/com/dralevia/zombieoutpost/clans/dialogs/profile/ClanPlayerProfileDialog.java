/*
 * Shows one clan member's profile in a dialog: a member row, a role badge, that member's weekly
 * clan-war contribution points and a row of action buttons that depends on the viewer's
 * permissions. setData stores the target user id and refreshes. show and the own-clan and clan-war
 * update events also refresh, and hide clears the widgets and drops the id. Each refresh first
 * empties the widgets and fills them again only when ClansManager still finds the member in its
 * clan data. The friendly battle button requests the opponent's remote player info and starts a
 * duel once a complete answer arrives.
 */
package com.dralevia.zombieoutpost.clans.dialogs.profile;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.NetworkConnectivity;
import com.dralevia.zombieoutpost.clans.ClanMemberData;
import com.dralevia.zombieoutpost.clans.ClanPointWidget;
import com.dralevia.zombieoutpost.clans.ClanRoleBadgeWidget;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.ClansRoleManager;
import com.dralevia.zombieoutpost.clans.pages.ClanProfileMemberRowWidget;
import com.dralevia.zombieoutpost.clanwar.ClanWarManager;
import com.dralevia.zombieoutpost.data.PlayerInfoData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.events.ClanWarDataUpdatedEvent;
import com.dralevia.zombieoutpost.events.OwnClanDataUpdatedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.pvpfight.FriendlyDuelManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialogOpener;

public class ClanPlayerProfileDialog extends AUniversalDialog implements EventListener {

    private Table buttonsSegment;
    private ClanPointWidget clanPointWidget;

    private String targetUserId;

    private JuicyTextButton roleChangeButton;
    private JuicyTextButton friendlyBattleButton;
    private JuicyTextButton kickButton;
    /**
     * Built in the constructor rather than in constructContent and placed on the dialog itself,
     * not in the content table.
     */
    private final ClanRoleBadgeWidget roleWidget;
    private ClanProfileMemberRowWidget memberRowWidget;

    public ClanPlayerProfileDialog() {
        roleWidget = new ClanRoleBadgeWidget(GameFont.STROKED_20);

        // The negative top padding lifts the 501x191 badge above the dialog's top edge, and
        // toFront raises it within its parent.
        UIUtils.wrap(roleWidget, dialog).size(501, 191).expandY().top().padTop(-40);

        // Registering here lets the two @EventHandler methods below receive update events while
        // the dialog exists.
        API.get(EventModule.class).registerEventListener(this);

        roleWidget.toFront();
    }

    @Override
    protected void constructTitleSegment(Table titleTable) {
        titleLabelCell = titleTable.add(titleLabel).pad(70);
    }

    @Override
    protected void constructContent(Table contentTable) {
        memberRowWidget = new ClanProfileMemberRowWidget();
        // The online indicator is hidden for every profile shown by this dialog.
        memberRowWidget.getOnlineStatusWidget().setVisible(false);
        clanPointWidget = new ClanPointWidget();
        buttonsSegment = constructButtonsSegment();

        contentTable.pad(40, 60, 50, 60).defaults().growX();
        contentTable.add(memberRowWidget).width(1220).height(244).padTop(30);
        contentTable.row();
        contentTable.add(clanPointWidget).padBottom(70).padTop(20);
        contentTable.row();
        contentTable.add(buttonsSegment).padTop(40).growX();
    }

    /**
     * The three buttons are built once and kept in fields, but the returned table starts empty;
     * reconstructButtonsSegment adds the allowed buttons on each refresh, using the 360x208 cell
     * size and 60 spacing set here.
     */
    private Table constructButtonsSegment() {
        final Table buttonsTable = new Table();

        (roleChangeButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_55_20, GameFont.STROKED_28, I18NKeys.CHANGE_ROLE.getKey()) {
            @Override
            protected void buildInner(Table mainTable) {
                super.buildInner(mainTable);

                label.setWrap(true);
                label.setAlignment(Align.center);

                labelCell.pad(0, 25, 0, 25).width(300);
            }
        }).setOnClick(() -> {
            String targetName;
            // The name is looked up at click time, so a member who has left the clan data makes
            // the click do nothing.
            ClanMemberData targetMemberData = ClansManager.get().getClanMemberDataByUserId(targetUserId);
            if (targetMemberData == null) return;
            targetName = targetMemberData.getName();

            ClansManager.get().getClansRoleManager().onPlayerInfoRoleChangeClick(targetUserId, targetName, roleChangeButton);
        });


        (friendlyBattleButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_55_20, GameFont.STROKED_28, I18NKeys.FRIENDLY_BATTLE.getKey()) {
            @Override
            protected void buildInner(Table mainTable) {
                super.buildInner(mainTable);

                label.setWrap(true);
                label.setAlignment(Align.center);

                labelCell.pad(0, 25, 0, 25).width(300);
            }
        }).setOnClick(this::onFightButtonClicked);


        (kickButton = new JuicyTextButton(OffsetButton.Style.RED_JUICY_55_20, GameFont.STROKED_28, I18NKeys.KICK.getKey()) {
            @Override
            protected void buildInner(Table mainTable) {
                super.buildInner(mainTable);

                // Unlike the other two buttons, the kick label has no right padding and no fixed
                // width, because an icon is appended to its right.
                labelCell.pad(0, 25, 0, 0);

                Image iconImage = new Image(Resources.getDrawable("ui-clan-leave-icon"));
                mainTable.add(iconImage).size(106, 101).padRight(25);
            }
        }).setOnClick(() -> {
            String targetName;
            ClanMemberData targetMemberData = ClansManager.get().getClanMemberDataByUserId(targetUserId);
            if (targetMemberData == null) return;
            targetName = targetMemberData.getName();

            ClansRoleManager.onPlayerInfoKickMemberClick(targetUserId, targetName, kickButton);
        });

        buttonsTable.defaults().expandX().size(360, 208).space(60);

        return buttonsTable;
    }

    /**
     * Buttons are re-added in a fixed order: role change, friendly battle, kick. Only friendly
     * battle is always present. For example, a viewer who may kick but not change roles gets two
     * buttons: friendly battle and kick.
     */
    private void reconstructButtonsSegment() {
        buttonsSegment.clear();

        if (ClansRoleManager.hasChangeRolePermission()) {
            buttonsSegment.add(roleChangeButton);
        }
        buttonsSegment.add(friendlyBattleButton);
        if (ClansRoleManager.canKickMember(targetUserId)) {
            buttonsSegment.add(kickButton);
        }
    }


    /**
     * The id is stored before refreshing so refreshData and the click handlers all read the same
     * target.
     */
    public void setData(String targetUserId) {
        this.targetUserId = targetUserId;

        refreshData();
    }

    @Override
    public void show() {
        super.show();

        refreshData();
    }

    @Override
    public void hide() {
        // The widgets are cleared before the id is set to null, and the null id makes both event
        // handlers skip updates while the dialog is hidden.
        setEmpty();
        targetUserId = null;

        super.hide();
    }

    @EventHandler
    public void onOwnClanDataUpdated(OwnClanDataUpdatedEvent event) {
        // Refreshes only while visible and targeted, so clan updates that arrive before setData or
        // after hide are ignored.
        if (isShown() && targetUserId != null) {
            refreshData();
        }
    }

    @EventHandler
    public void onClanWarDataUpdated(ClanWarDataUpdatedEvent event) {
        if (isShown() && targetUserId != null) {
            refreshData();
        }
    }

    /**
     * Always starts from an empty state, so a member who is missing from the clan data leaves the
     * dialog blank instead of showing the previous profile.
     */
    private void refreshData() {
        setEmpty();

        if (targetUserId == null) return;

        ClanMemberData targetMemberData = ClansManager.get().getClanMemberDataByUserId(targetUserId);
        if (targetMemberData == null) return;

        memberRowWidget.setData(targetMemberData);

        // The row's own badge is hidden because the separate roleWidget shows the role.
        memberRowWidget.showRoleBadgeWidget(false);

        // Clicking the row does nothing, while clicking the avatar opens the full player info
        // dialog on its fight tab.
        memberRowWidget.setOnRowClick(null);
        memberRowWidget.setOnAvatarClick(() -> {
            PlayerInfoDialogOpener.show(targetUserId, PlayerInfoDialog.InitialTab.FIGHT, true);
        });

        roleWidget.setRole(targetMemberData.getRole());

        reconstructButtonsSegment();

        ClanWarManager clanWarManager = API.get(ClanWarManager.class);

        // The raw contribution value is formatted through BigNumber.getFriendlyString before being
        // shown.
        clanPointWidget.setPoints(BigNumber.getFriendlyString(clanWarManager.getWeeklyContributionPointsForPlayer(targetUserId)));
    }

    private void setEmpty() {
        memberRowWidget.setEmpty();

        memberRowWidget.setOnRowClick(null);
        memberRowWidget.setOnAvatarClick(null);

        // clanPointWidget is null-checked, while memberRowWidget is used directly.
        if (clanPointWidget != null) {
            clanPointWidget.setPoints("");
        }
    }

    /**
     * Returns silently when there is no target, when save data or the current game account is
     * missing, or when the target is the viewer's own account.
     */
    private void onFightButtonClicked() {
        String friendlyId = targetUserId;

        if (friendlyId == null || friendlyId.isEmpty()) {
            return;
        }

        String opponentId = friendlyId;

        SaveData saveData = API.get(SaveData.class);

        if (saveData == null || saveData.get() == null || saveData.getCurrentGameAccount() == null) {
            return;
        }

        String ownId = saveData.getCurrentGameAccount().getGameAccountId();

        if (ownId == null || ownId.equals(opponentId)) return;

        // The request is asynchronous; ownId and saveData are captured here and used when the
        // answer arrives.
        RemoteSaveDataManager.requestPlayerInfoData(opponentId, new NetworkConnectivity.IServerCallback<PlayerInfoData>() {
            @Override
            public void handle(PlayerInfoData playerInfoData, int code) {
                // An answer without general or gear data is ignored, so no fight starts.
                if (playerInfoData != null && playerInfoData.getGeneralData() != null && playerInfoData.getMilitaryGearData() != null) {
                    // The opponent's fight stats come from the gear data, and the identity and
                    // cosmetic fields are then copied over from the general data.
                    IFightData opponentFightData = playerInfoData.getMilitaryGearData().generateFightData();

                    opponentFightData.setUserId(playerInfoData.getGeneralData().getUserId());
                    opponentFightData.setUsername(playerInfoData.getGeneralData().getUsername());
                    opponentFightData.setCharacter(playerInfoData.getGeneralData().getCharacterName());
                    opponentFightData.setAvatar(playerInfoData.getGeneralData().getAvatarName());
                    opponentFightData.setFrame(playerInfoData.getGeneralData().getFrameName());
                    opponentFightData.setTitle(playerInfoData.getGeneralData().getTitleName());

                    opponentFightData.setMissionLevel(playerInfoData.getMilitaryGearData().getMissionLevel());

                    // All dialogs are closed before the duel starts.
                    DialogManager.closeAll();

                    FriendlyDuelManager friendlyDuelManager = API.get(FriendlyDuelManager.class);
                    friendlyDuelManager.startFight(ownId, opponentId, saveData.get().generateFightData(), opponentFightData);
                }
            }

            @Override
            public void cheated(NetworkConnectivity.CheatType cheatType) {
                NetworkConnectivity.IServerCallback.super.cheated(cheatType);
            }

            // A failed or cancelled request leaves the UI unchanged.
            @Override
            public void failed(Throwable t) {

            }

            @Override
            public void cancelled() {

            }

            @Override
            public void maintainance() {
                NetworkConnectivity.IServerCallback.super.maintainance();
            }
        });
    }
}
