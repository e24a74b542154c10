/*
 * Shared helpers for the activity message boxes. They apply one of three colour themes to a
 * BorderedTable as a squircle fill and border, set a fixed padding, and overlay the gift widget on
 * a panel.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activitynew;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.ActivityGiftWidget;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import lombok.Getter;

public class ActivityWidgetUtils {
    public static final int DEFAULT_ICON_SIZE = 230;

    @Getter
    public enum Theme {
        REGULAR("#DBC4B4", "#807165"),
        GOLD("#EEBB51", "#A46F29"),
        METAL("#6E7888", "#3C485D");

        private final Color innerColor;
        private final Color borderColor;

        Theme(String inner, String border) {
            // Each theme parses its two hex strings into colours once. The first becomes the panel
            // fill and the second the border.
            this.innerColor = Color.valueOf(inner);
            this.borderColor = Color.valueOf(border);
        }
    }

    private ActivityWidgetUtils() {
    }

    /**
     * A single mutable payload shared by every caller. TopThreeRushMessageBox clears its reward
     * list before filling it.
     */
    public static final RewardPayload tempRewardPayload = new RewardPayload();

    public static void addGiftWidget(Table holder, ActivityGiftWidget giftWidget, int align) {
        Table containerTable = new Table();
        // The container fills the holder and is added as a plain actor, not as a cell. The gift
        // widget therefore floats over the holder's own layout, at a width of 220, placed by
        // align.
        containerTable.setFillParent(true);

        containerTable.add(giftWidget).align(align).expand().growY().width(220);
        holder.addActor(containerTable);
    }

    public static void applyTheme(BorderedTable target, Theme theme) {
        target.setBackground(Squircle.SQUIRCLE_35.getDrawable(theme.innerColor));
        target.setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(theme.borderColor));
    }

    public static void regularPad(Table target) {
        target.pad(26f, 30f, 26f, 30f);
    }
}
