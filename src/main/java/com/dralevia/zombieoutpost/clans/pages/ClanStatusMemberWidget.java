/*
 * Pooled clan member row that adds an online or last-seen status overlay to the inherited row. The
 * constructor places the status widget in a fill-parent table over the power segment. setData
 * fills the base row first and then passes the member's offline seconds to the status widget, and
 * setEmpty clears the status along with the base row.
 */
package com.dralevia.zombieoutpost.clans.pages;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.clans.ClanMemberData;

/**
 * Clan member row with online/last-seen state.
 */
public class ClanStatusMemberWidget extends ClanMemberRowWidget {

    static {
        // Registers a factory so that obtaining this class from the widget pool can build new
        // instances.
        Pooling.WIDGET_POOL.addPool(ClanStatusMemberWidget::new, ClanStatusMemberWidget.class);
    }

    protected ClanMemberOnlineStatusWidget onlineStatusWidget;

    public ClanMemberOnlineStatusWidget getOnlineStatusWidget() {
        return onlineStatusWidget;
    }

    public ClanStatusMemberWidget() {
        // Overlay the online status on top of the power segment.
        Table overlayWrapper = constructOnlineStatusWidgetWrapper();
        powerSegment.addActor(overlayWrapper);
    }

    private Table constructOnlineStatusWidgetWrapper() {
        this.onlineStatusWidget = new ClanMemberOnlineStatusWidget();

        Table wrapper = new Table();
        wrapper.setFillParent(true);
        wrapper.add(onlineStatusWidget).expand().bottom().padBottom(15).padLeft(130);
        return wrapper;
    }

    @Override
    public void setData(ClanMemberData data) {
        super.setData(data);
        if (data == null) {
            return;
        }
        long offlineSeconds = data.getOfflineSeconds();
        // Zero or negative offline seconds count as online: 0 gives isOffline false, while 3600
        // gives true.
        boolean isOffline = offlineSeconds > 0L;
        onlineStatusWidget.setData(data.getUserId(), offlineSeconds, isOffline);
    }

    @Override
    public void setEmpty() {
        super.setEmpty();
        onlineStatusWidget.clearData();
    }
}
