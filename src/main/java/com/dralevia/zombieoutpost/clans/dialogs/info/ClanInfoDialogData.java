/*
 * Holds what ClanInfoDialog needs to draw one clan: the header widget data, the member entries for
 * its rows, and the optional join-button type with its click callback. The header data object is
 * created once and reset in place, while member entries go back to Pooling.DATA_POOL when
 * clearRowWidgets runs and the list is emptied.
 */
package com.dralevia.zombieoutpost.clans.dialogs.info;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.clans.ClanMemberData;
import com.dralevia.zombieoutpost.clans.dialogs.list.ClanListRowWidgetData;

public class ClanInfoDialogData {

    private final ClanInfoWidgetData clanInfoWidgetData = new ClanInfoWidgetData();

    private final Array<ClanMemberData> memberRowWidgets = new Array<>();

    private ClanListRowWidgetData.PrimaryButtonType primaryButtonType;
    private Runnable onJoinClick;

    public ClanInfoWidgetData getClanInfoWidgetData() {
        return clanInfoWidgetData;
    }

    public Array<ClanMemberData> getMemberRowWidgets() {
        return memberRowWidgets;
    }

    public ClanListRowWidgetData.PrimaryButtonType getPrimaryButtonType() {
        return primaryButtonType;
    }

    public void setPrimaryButtonType(ClanListRowWidgetData.PrimaryButtonType primaryButtonType) {
        this.primaryButtonType = primaryButtonType;
    }

    public Runnable getOnJoinClick() {
        return onJoinClick;
    }

    public void setOnJoinClick(Runnable onJoinClick) {
        this.onJoinClick = onJoinClick;
    }

    /**
     * Null entries are skipped, so only non-null members reach the dialog's rows.
     */
    public void addRowWidgetData(ClanMemberData data) {
        if (data == null) {
            return;
        }
        memberRowWidgets.add(data);
    }

    public void clearRowWidgets() {
        for (ClanMemberData row : memberRowWidgets) {
            if (row == null) {
                continue;
            }
            Pooling.DATA_POOL.free(row);
        }
        memberRowWidgets.clear();
    }

    /**
     * Leaves no button type and no callback, which makes the dialog hide its join strip.
     */
    public void setEmpty() {
        clearRowWidgets();
        clanInfoWidgetData.setEmpty();
        primaryButtonType = null;
        onJoinClick = null;
    }
}
