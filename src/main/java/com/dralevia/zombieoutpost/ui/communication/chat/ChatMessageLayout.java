/*
 * Static helpers set up the cells of a chat message row: whether a title line shows or only a gap
 * is kept for it, whether the sender's avatar column and top container take space, and how a clan
 * tag becomes display text. The layout methods only change padding, sizes, visibility and cell
 * actors on the Cell and Actor objects the caller passes in. The caller keeps ownership of all
 * those widgets.
 */
package com.dralevia.zombieoutpost.ui.communication.chat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.dralevia.zombieoutpost.clans.ClanTagData;
import com.dralevia.zombieoutpost.clans.ClanTagUtils;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.TitleWidget;

public final class ChatMessageLayout {

    public static final float SIDE_COLUMN_WIDTH = 125f;
    public static final float SIDE_COLUMN_TOP_PAD = 10f;

    public static final float NO_TITLE_USERNAME_TOP_PAD = 40f;

    public static final float TITLE_HEIGHT = 54f;
    public static final float TITLE_TOP_SPACE = 10f;
    public static final float NO_TITLE_RESERVED_TITLE_HEIGHT = 14f;
    public static final float CONTENT_TOP_SPACE = 15f;

    public static final Color USERNAME_LABEL_COLOR = Color.valueOf("#534e49");
    public static final GameFont TITLE_FONT = GameFont.STROKED_16;

    public static final float SENT_DATE_BOTTOM_PAD = 3f;

    /**
     * Private so the class is used only through its static methods.
     */
    private ChatMessageLayout() {
    }

    /**
     * Has three outcomes. Without a title, the title cell is emptied and collapsed to zero. A
     * title that GameData rejects leaves a 14-high gap and pushes the username down 40. A valid
     * title shows the widget at height 54.
     */
    public static void applyTitleVisibility(boolean hasTitle,
                                            Cell<?> userContainerTitleCell,
                                            Cell<?> topContainerTitleCell,
                                            TitleWidget titleWidget,
                                            String title) {
        if (!hasTitle) {
            userContainerTitleCell.padTop(0f);
            topContainerTitleCell.setActor(null).size(0f).spaceTop(0f).height(0f);
            return;
        }

        boolean titleFound = GameData.isTitleValid(title);
        userContainerTitleCell.padTop(titleFound ? 0f : NO_TITLE_USERNAME_TOP_PAD);
        topContainerTitleCell.spaceTop(TITLE_TOP_SPACE).height(titleFound ? TITLE_HEIGHT : NO_TITLE_RESERVED_TITLE_HEIGHT)
                .minWidth(Value.minWidth).prefWidth(Value.prefWidth).maxWidth(Value.zero);
        if (titleFound) {
            titleWidget.setData(title);
            topContainerTitleCell.setActor(titleWidget);
        } else {
            topContainerTitleCell.setActor(null);
        }
    }

    /**
     * Picks the shown or hidden variant, which set the same six cells and actors to full or zero
     * values.
     */
    public static void applySenderIdentityVisibility(boolean sidePanelVisible,
                                                     Cell<?> mainAvatarContainerPadCell,
                                                     Actor mainAvatarContainer,
                                                     Cell<?> mainAvatarContainerSizeCell,
                                                     Table topContainer,
                                                     Cell<?> topContainerHeightCell,
                                                     Cell<?> topContainerSpaceCell) {
        if (sidePanelVisible) {
            applyShownSenderIdentity(
                    mainAvatarContainerPadCell,
                    mainAvatarContainer,
                    mainAvatarContainerSizeCell,
                    topContainer,
                    topContainerHeightCell,
                    topContainerSpaceCell
            );
        } else {
            applyHiddenSenderIdentity(
                    mainAvatarContainerPadCell,
                    mainAvatarContainer,
                    mainAvatarContainerSizeCell,
                    topContainer,
                    topContainerHeightCell,
                    topContainerSpaceCell
            );
        }
    }

    private static void applyShownSenderIdentity(Cell<?> mainAvatarContainerPadCell,
                                                 Actor mainAvatarContainer,
                                                 Cell<?> mainAvatarContainerSizeCell,
                                                 Table topContainer,
                                                 Cell<?> topContainerHeightCell,
                                                 Cell<?> topContainerSpaceCell) {
        mainAvatarContainerPadCell.padTop(SIDE_COLUMN_TOP_PAD);
        mainAvatarContainer.setVisible(true);
        // Makes the avatar column a 125 by 125 square.
        mainAvatarContainerSizeCell.size(SIDE_COLUMN_WIDTH);
        topContainer.setVisible(true);
        topContainerHeightCell.height(Value.prefHeight);
        topContainerSpaceCell.spaceTop(CONTENT_TOP_SPACE);
    }

    private static void applyHiddenSenderIdentity(Cell<?> mainAvatarContainerPadCell,
                                                  Actor mainAvatarContainer,
                                                  Cell<?> mainAvatarContainerSizeCell,
                                                  Table topContainer,
                                                  Cell<?> topContainerHeightCell,
                                                  Cell<?> topContainerSpaceCell) {
        // Zero sizes and spacing as well as invisibility, so the hidden avatar and top container
        // take no room in the row.
        mainAvatarContainerPadCell.padTop(0f);
        mainAvatarContainer.setVisible(false);
        mainAvatarContainerSizeCell.size(0f);
        topContainer.setVisible(false);
        topContainerHeightCell.height(0f);
        topContainerSpaceCell.spaceTop(0f);
    }

    /**
     * Returns null for a missing model; otherwise the result depends on the model's clan tag data.
     */
    public static String formatWorldClanTag(ChatUserInfoModel userInfoModel) {
        if (userInfoModel == null) {
            return null;
        }

        return formatWorldClanTag(userInfoModel.getClanTagData());
    }

    public static String formatWorldClanTag(ClanTagData clanTagData) {
        if (clanTagData == null) {
            return null;
        }

        // Returns null when there is no tag data; otherwise ClanTagUtils formats the raw tag for
        // display.
        return ClanTagUtils.formatDisplay(clanTagData.getTag());
    }
}
