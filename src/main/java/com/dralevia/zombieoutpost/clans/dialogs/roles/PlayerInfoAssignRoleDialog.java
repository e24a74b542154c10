/*
 * Extends the player info dialog with a row holding a role-change button and a kick button, placed
 * under the inherited content. The fight and trade scroll pane cells get a fixed height of 900. On
 * each update the two buttons get click handlers bound to the shown player's id and name. Their
 * visual enabled state is set from ClansRoleManager's permission checks.
 */
package com.dralevia.zombieoutpost.clans.dialogs.roles;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.ClansRoleManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialog;

public class PlayerInfoAssignRoleDialog extends PlayerInfoDialog {

    private JuicyTextButton roleChangeButton;
    private JuicyTextButton kickButton;

    @Override
    protected void constructContent(Table contentTable) {
        super.constructContent(contentTable);

        // roleChangeButton and kickButton are assigned inside this call. update dereferences both,
        // so update depends on constructContent having run first.
        Table segment = constructButtonsSegment();

        contentTable.row();
        contentTable.add(segment).growX();
    }

    @Override
    protected void setFightView() {
        super.setFightView();

        fightScrollPaneCell.height(900);
    }

    @Override
    protected void setTradeView() {
        super.setTradeView();

        tradeScrollPaneCell.height(900);
    }

    @Override
    protected void update() {
        super.update();
        // The id and name are copied into locals, so the click lambdas keep the values from this
        // update until the next update rebinds them.
        String playerId = data.getUserId();
        String playerName = data.getUsername();

        boolean hasPermission = ClansRoleManager.hasChangeRolePermission();
        boolean canKick = ClansRoleManager.canKickMember(playerId);

        // The role-change click goes through the ClansRoleManager instance held by ClansManager.
        // The kick click uses a static ClansRoleManager method.
        roleChangeButton.setOnClick(() -> ClansManager.get()
                .getClansRoleManager().onPlayerInfoRoleChangeClick(playerId, playerName, roleChangeButton));

        kickButton.setOnClick(() -> ClansRoleManager
                .onPlayerInfoKickMemberClick(playerId, playerName, kickButton));


        roleChangeButton.setVisuallyEnabled(hasPermission);
        kickButton.setVisuallyEnabled(canKick);
    }

    private Table constructButtonsSegment() {
        roleChangeButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_28, I18NKeys.ROLE_CHANGE.getKey());

        kickButton = new JuicyTextButton(OffsetButton.Style.RED_JUICY_50_20, GameFont.STROKED_28, I18NKeys.KICK.getKey());

        Table segment = new Table();
        segment.padBottom(50);

        // Each button is 460 by 208, with a 107 gap between the two.
        segment.defaults().size(460, 208).space(107);
        segment.add(roleChangeButton);
        segment.add(kickButton);

        return segment;
    }
}
