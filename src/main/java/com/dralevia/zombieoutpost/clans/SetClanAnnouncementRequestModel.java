/*
 * Pooled request payload carrying one announcement string, which reset sets back to null so a
 * reused instance carries nothing stale.
 */
package com.dralevia.zombieoutpost.clans;

import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.pooling.Pooling;

public class SetClanAnnouncementRequestModel extends ABasicAPIClient.RequestModel {

    static {
        Pooling.DATA_POOL.addPool(SetClanAnnouncementRequestModel::new, SetClanAnnouncementRequestModel.class);
    }

    private String announcements;

    public void setAnnouncements(String announcements) {
        this.announcements = announcements;
    }

    public String getAnnouncements() {
        return announcements;
    }

    @Override
    public void reset() {
        super.reset();
        announcements = null;
    }
}
