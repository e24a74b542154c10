/*
 * Request body for creating a clan, carrying its name, description, metadata and auto-approve
 * flag. It is a pooled object: the static block registers a factory with the data pool, callers
 * fill it through setters, and reset restores the defaults before reuse.
 */
package com.dralevia.zombieoutpost.clans;

import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.pooling.Pooling;

public class CreateClanRequestModel extends ABasicAPIClient.RequestModel {
    static {
        // Registers the factory when the class is initialized, so Pooling.DATA_POOL.obtain can
        // create instances of this type.
        Pooling.DATA_POOL.addPool(CreateClanRequestModel::new, CreateClanRequestModel.class);
    }

    private String name;
    /**
     * reset restores this same default rather than null.
     */
    private String description = "";
    private ClanMetaData meta;
    private boolean autoApprove;

    public void setAutoApprove(boolean autoApprove) {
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

    public boolean isAutoApprove() {
        return autoApprove;
    }

    @Override
    public void reset() {
        super.reset();
        name = null;
        description = "";
        // The metadata object passed to setMeta is itself reset before the reference is dropped,
        // so any other holder of that object sees it cleared.
        if (meta != null) {
            meta.reset();
        }
        meta = null;
        autoApprove = false;
    }
}
