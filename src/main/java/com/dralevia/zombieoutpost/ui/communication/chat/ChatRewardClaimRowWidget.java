/*
 * A pooled, pressable row shows a player's avatar, name and a reward icon with an "x<count>"
 * label. setUser stores the user model and fills the name and avatar. When the user's global id
 * equals the current game account id, it switches to the own-row background and the YOU key;
 * otherwise it uses the other-row background. The two setReward overloads set the icon and write
 * the count either from the reward or from an explicit amount. A click opens the player info
 * dialog for the stored user, so setUser must run before the row is clickable.
 */
package com.dralevia.zombieoutpost.ui.communication.chat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.CharArray;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;

public class ChatRewardClaimRowWidget extends PressableTable {

    static {
        // Registers a constructor reference with the widget pool when the class loads, so the pool
        // can create rows of this type.
        Pooling.WIDGET_POOL.addPool(ChatRewardClaimRowWidget::new, ChatRewardClaimRowWidget.class);
    }

    private final Image rewardIcon;
    private final PlayerAvatarWidget avatarWidget;
    private final ILabel rewardCountLabel;
    private final ILabel usernameLabel;

    /**
     * Null until setUser runs; the click handler dereferences it without a check.
     */
    private ChatUserInfoModel chatUserInfoModel;

    public ChatRewardClaimRowWidget() {
        super();
        setPressedScale(0.98f);

        rewardIcon = new Image();
        avatarWidget = new PlayerAvatarWidget();
        // A disabled avatar is skipped by hit detection, so presses on it fall through to the
        // row's own click handler.
        avatarWidget.setTouchable(Touchable.disabled);
        rewardCountLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
        usernameLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());

        setOnClick(() -> {
            DialogManager.show(PlayerInfoDialog.class).setData(chatUserInfoModel.getGlobalUserId());
        });

        Table rewardRendererTable = new Table();
        rewardRendererTable.add(rewardIcon).size(70);
        rewardRendererTable.add(rewardCountLabel).spaceLeft(4);

        padRight(32).padLeft(20);

        add(avatarWidget).size(125);
        add(usernameLabel).expandX().left().spaceLeft(25);
        add(rewardRendererTable);
    }

    private void setOwnView() {
        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#e18197")));
        // Overwrites the name that setUser just wrote, so own rows show the YOU key instead of the
        // user name.
        usernameLabel.setText(I18NKeys.YOU.getKey());
    }

    private void setOtherView() {
        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#aa425a")));
    }

    public void setUser(ChatUserInfoModel chatUserInfoModel) {
        this.chatUserInfoModel = chatUserInfoModel;
        usernameLabel.setText(chatUserInfoModel.getUserName());
        avatarWidget.setData(chatUserInfoModel);

        // The current account id is the receiver of equals, so it must be non-null; a null user id
        // simply selects the other view.
        if (API.get(SaveData.class).getCurrentGameAccount().getGameAccountId().equals(chatUserInfoModel.getGlobalUserId())) {
            setOwnView();
        } else {
            setOtherView();
        }
    }

    public void setReward(ARewardPayload reward) {
        rewardIcon.setDrawable(reward.getIcon());
        // Reuses the shared MiscUtils.builderNTA buffer instead of allocating, and setLength(0)
        // clears whatever an earlier caller left. A reward count of 5 yields x5.
        CharArray text = MiscUtils.builderNTA;
        text.setLength(0);
        rewardCountLabel.setText(text.append("x").append(reward.getCount()));
    }

    /**
     * Shows the given amount instead of reward.getCount(); for example, amount 3 displays x3
     * whatever the reward's own count is.
     */
    public void setReward(ARewardPayload reward, int amount) {
        rewardIcon.setDrawable(reward.getIcon());
        CharArray text = MiscUtils.builderNTA;
        text.setLength(0);
        rewardCountLabel.setText(text.append("x").append(amount));
    }
}
