/*
 * Shows a clan member's online state as one of three labels swapped into a single container: green
 * online text, a formatted time since last online, or a long-time-ago text when the duration is
 * unknown. statusMode and renderedOfflineSeconds remember what is on screen, so a repeated status
 * report with no change returns early without swapping the actor or reformatting text. clearData
 * puts both back to their empty values, so the next report always redraws.
 */
package com.dralevia.zombieoutpost.clans.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.AOnlineStatusWidget;

public class ClanMemberOnlineStatusWidget extends AOnlineStatusWidget {

    private enum StatusMode {
        EMPTY,
        ONLINE,
        OFFLINE_UNKNOWN,
        OFFLINE_TIMER,
    }

    private StatusMode statusMode = StatusMode.EMPTY;
    /**
     * Offline duration last drawn; Long.MIN_VALUE marks that none has been drawn yet.
     */
    private long renderedOfflineSeconds = Long.MIN_VALUE;

    private final ILabel onlineStatusLabel;
    private final ILabel lastOnlineLabel;
    private final ILabel unknownOfflineLabel;
    private final Container<ILabel> statusLabelContainer;

    public ClanMemberOnlineStatusWidget() {
        onlineStatusLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#8dec2f"), I18NKeys.ONLINE.getKey());
        onlineStatusLabel.setAlignment(Align.center);

        lastOnlineLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#4d3d35"));
        lastOnlineLabel.setAlignment(Align.center);

        unknownOfflineLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#4d3d35"), I18NKeys.LONG_TIME_AGO.getKey());
        unknownOfflineLabel.setAlignment(Align.center);

        statusLabelContainer = new Container<>();

        add(statusLabelContainer).grow();
    }

    @Override
    public void clearData() {
        super.clearData();
        statusLabelContainer.setActor(null);
        statusMode = StatusMode.EMPTY;
        renderedOfflineSeconds = Long.MIN_VALUE;
    }

    @Override
    protected void applyOnlineStatus(boolean isOnline, long offlineDurationSeconds) {
        // Online takes priority over any duration: the offline seconds passed alongside are
        // ignored and 0 is recorded.
        if (isOnline) {
            if (statusMode == StatusMode.ONLINE) {
                // Already showing the online label
                return;
            }
            statusLabelContainer.setActor(onlineStatusLabel);
            statusMode = StatusMode.ONLINE;
            renderedOfflineSeconds = 0;
        } else if (offlineDurationSeconds == -1L) {
            if (statusMode == StatusMode.OFFLINE_UNKNOWN) {
                // Already showing the unknown offline label
                return;
            }
            statusLabelContainer.setActor(unknownOfflineLabel);
            statusMode = StatusMode.OFFLINE_UNKNOWN;
            renderedOfflineSeconds = offlineDurationSeconds;
        } else {
            // Redraws only when the timer label is not already showing or the seconds have
            // changed, so a report of 90 seconds after a drawn 90 returns here.
            if (statusMode == StatusMode.OFFLINE_TIMER && renderedOfflineSeconds == offlineDurationSeconds) {
                // The duration hasn't changed since the last update
                return;
            }
            // Clamped before the int cast so very large durations do not wrap; 3,000,000,000
            // seconds is shown as 2,147,483,647.
            final int offlineSeconds = (int) Math.min(Integer.MAX_VALUE, offlineDurationSeconds);
            lastOnlineLabel.setText(MiscUtils.formatSeconds(offlineSeconds));
            statusLabelContainer.setActor(lastOnlineLabel);
            statusMode = StatusMode.OFFLINE_TIMER;
            renderedOfflineSeconds = offlineDurationSeconds;
        }
    }
}
