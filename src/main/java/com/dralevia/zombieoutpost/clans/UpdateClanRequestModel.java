/*
 * Pooled request payload for changing a clan's name, description, metadata and auto-approve flag.
 * Each field starts null and returns to null on reset.
 */
package com.dralevia.zombieoutpost.clans;

import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.pooling.Pooling;

public class UpdateClanRequestModel extends ABasicAPIClient.RequestModel {

    static {
        Pooling.DATA_POOL.addPool(UpdateClanRequestModel::new, UpdateClanRequestModel.class);
    }

    private String name;
    private String description;
    private ClanMetaData meta;
    /**
     * Boxed so it can be left unset, apart from true and false.
     */
    private Boolean autoApprove;

    public void setAutoApprove(Boolean autoApprove) {
        this.autoApprove = autoApprove;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMeta(ClanMetaData meta) {
        this.meta = meta;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public ClanMetaData getMeta() {
        return meta;
    }

    public Boolean getAutoApprove() {
        return autoApprove;
    }

    @Override
    public void reset() {
        super.reset();
        name = null;
        description = null;
        if (meta != null) {
            // Resets the metadata object itself, which is the same instance passed to setMeta, so
            // any other holder of it sees the effect of that reset.
            meta.reset();
        }
        meta = null;
        autoApprove = null;
    }
}
