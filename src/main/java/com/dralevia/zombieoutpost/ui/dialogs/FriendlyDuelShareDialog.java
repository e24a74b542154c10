/*
 * Asks the player where to share a friendly duel, in world chat or in the clan. The world button
 * shows how many shares are left today and looks disabled once the daily limit is used up. The
 * clan button looks enabled only if ChatManager says a clan share is possible. Each click checks
 * ChatManager again: if the share is blocked, a toast points at that button; otherwise the dialog
 * hides and runs the action the caller set. Buttons refresh on show and whenever an action is set,
 * which needs constructContent to have run first.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;

public class FriendlyDuelShareDialog extends AUniversalDialog {
    private static final float BUTTON_WIDTH = 420f;
    private static final float BUTTON_HEIGHT = 200f;

    private static final float TOAST_MAX_WIDTH = 600f;
    private static final Color TOAST_TEXT_COLOR = Color.valueOf("#4b403c");

    private ILabel infoLabel;
    private WorldChatButton worldButton;
    private JuicyTextButton clanButton;

    /**
     * Supplied by the caller and run only after a click passes its check; a null action just
     * closes the dialog.
     */
    private Runnable worldShareAction;
    private Runnable clanShareAction;

    public FriendlyDuelShareDialog () {
    }

    @Override
    protected String getDialogTitle () {
        return I18NKeys.WHERE_TO_SHARE.getKey();
    }

    @Override
    protected void constructContent (Table content) {
        content.pad(40f, 60f, 50f, 60f);
        content.defaults().growX();

        // The key text gets the daily limit filled in later by refreshButtons.
        infoLabel = Labels.make(GameFont.BOLD_24, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.DUEL_CHAT_SHARE_DAILY_LIMIT_INFO.getKey());
        infoLabel.setWrap(true);
        infoLabel.setAlignment(Align.center);

        content.add(infoLabel).width(920f).padBottom(30f);
        content.row();

        worldButton = new WorldChatButton();
        worldButton.setOnClick(() -> {
            ChatManager chatManager = API.get(ChatManager.class);
            if (!chatManager.canShareFightToWorldToday()) {
                showWorldLimitToast(chatManager);
                return;
            }

            // Hides before running the action, so anything the action opens is not covered by this
            // dialog.
            hide();
            if (worldShareAction != null) {
                worldShareAction.run();
            }
        });

        clanButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_55_30, GameFont.STROKED_32, I18NKeys.CLAN.getKey());
        clanButton.setOnClick(() -> {
            ChatManager chatManager = API.get(ChatManager.class);
            // With no chat manager the clan button shows the join-a-clan toast, the same as when a
            // clan share is not allowed.
            if (chatManager == null || !chatManager.canShareFightToClan()) {
                showJoinClanToast();
                return;
            }

            hide();
            if (clanShareAction != null) {
                clanShareAction.run();
            }
        });

        Table actionButtons = new Table();
        actionButtons.defaults().space(40f).width(BUTTON_WIDTH).height(BUTTON_HEIGHT);
        actionButtons.add(worldButton);
        actionButtons.add(clanButton);

        content.add(actionButtons);
    }

    /**
     * Refreshes straight away, so worldButton and clanButton must already exist when this is
     * called.
     */
    public void setWorldShareAction (Runnable worldShareAction) {
        this.worldShareAction = worldShareAction;
        refreshButtons();
    }

    public void setClanShareAction (Runnable clanShareAction) {
        this.clanShareAction = clanShareAction;
        refreshButtons();
    }

    @Override
    public void show () {
        super.show();
        refreshButtons();
    }

    private void refreshButtons () {
        ChatManager chatManager = API.get(ChatManager.class);
        // Without a chat manager both buttons look disabled; setCount(0, 0) fills the count with 0
        // of 0, and 0 < 0 is false, so the world button is disabled too.
        if (chatManager == null) {
            worldButton.setCount(0, 0);
            worldButton.visuallyDisable();
            clanButton.visuallyDisable();
            return;
        }

        int dailyLimit = chatManager.getFightShareWorldDailyLimit();
        infoLabel.format(dailyLimit);

        // For example, 2 sent with a limit of 5 shows 3 of 5 and stays enabled; 5 sent shows 0 of
        // 5 and looks disabled.
        worldButton.setCount(chatManager.getWorldFightSharesSentToday(), dailyLimit);
        clanButton.setVisuallyEnabled(chatManager.canShareFightToClan());
    }

    private void showWorldLimitToast (ChatManager chatManager) {
        Localization localization = API.get(Localization.class);
        CharSequence destination = localization.getTranslatedKey(I18NKeys.WORLD.getKey());
        // The toast names the world destination and states shares sent today against the daily
        // limit.
        CharSequence message = localization.format(
                I18NKeys.CURRENCY_LIMIT_REACHED_TOAST_INFO.getKey(),
                destination,
                chatManager.getWorldFightSharesSentToday(),
                chatManager.getFightShareWorldDailyLimit()
        );
        ToastSystem.getInstance().showToast(
                worldButton,
                message,
                TOAST_MAX_WIDTH,
                GameFont.BOLD_22,
                TOAST_TEXT_COLOR,
                Align.top
        );
    }

    private void showJoinClanToast () {
        ToastSystem.getInstance().showToast(
                clanButton,
                I18NKeys.JOIN_A_CLAN_FIRST.getKey(),
                TOAST_MAX_WIDTH,
                GameFont.BOLD_22,
                TOAST_TEXT_COLOR,
                Align.top
        );
    }

    private static class WorldChatButton extends JuicyTextButton {
        private static final float COUNT_ICON_SIZE = 65f;
        private static final Color COUNT_BACKGROUND_COLOR = Color.valueOf("#00000060");

        private ILabel worldCountLabel;

        public WorldChatButton () {
            super(OffsetButton.Style.BLUE_JUICY_55_30, GameFont.STROKED_32, I18NKeys.WORLD.getKey());
        }

        @Override
        protected void buildInner (Table wrapper) {
            worldCountLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.WORLD_SHARE_COUNT_N_N.getKey());
            worldCountLabel.setAlignment(Align.center);

            Image chatIcon = new Image(Resources.getDrawable("ui-chat-icon"));
            Table countContainer = new Table();
            countContainer.setBackground(Squircle.SQUIRCLE_20.getDrawable(COUNT_BACKGROUND_COLOR));
            countContainer.add(worldCountLabel).pad(8f, 47.5f, 15f, 18f);

            UIUtils.wrap(chatIcon, countContainer).size(COUNT_ICON_SIZE).left().padLeft(-21.666666f).padBottom(-9f);

            // Must run before the label is added to the wrapper, because it creates the label.
            constructLabel();

            labelCell = wrapper.add(label).expand().center().padBottom(16f);
            wrapper.row();
            // The negative top pad pulls the chip up under the title, and the negative right pad
            // lets it reach past the right side of its cell.
            wrapper.add(countContainer).height(50f).padRight(-30f).padBottom(15f).padTop(-25f);
        }

        public void setCount (int used, int dailyLimit) {
            // Shows the remaining shares, limit minus used, followed by the limit; the button
            // looks enabled only while some shares are left.
            worldCountLabel.format(dailyLimit - used, dailyLimit);
            setVisuallyEnabled(used < dailyLimit);
        }
    }
}
