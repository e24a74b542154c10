/*
 * Holds the inbox as an array of pooled InboxItemDataModel objects, obtained and released through
 * MVPBus. load and setFrom first kill the current children, then rebuild the list from a JSON
 * array or from copies of another model's items. The query methods scan for unclaimed items that
 * carry metadata JSON, or count the items that are not both read and claimed.
 */
package com.dralevia.engine.inbox;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.mvp.MVPBus;
import com.dralevia.engine.network.ADataModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class InboxDataModel extends ADataModel {

    private Array<InboxItemDataModel> items = new Array<>();

    @Override
    public void load(JsonValue response) {
        killChildren();
        for (JsonValue item : response) {
            InboxItemDataModel itemData = MVPBus.obtainModel(InboxItemDataModel.class);

            // reset clears state left on a reused pooled item before load fills it.
            itemData.reset();
            itemData.load(item);

            items.add(itemData);
        }
    }

    @Override
    public void killChildren() {
        for (InboxItemDataModel item : items) {
            MVPBus.killModel(item);
        }
        items.clear();
    }

    public Array<InboxItemDataModel> getUnclaimedItemsWithJsonMetadata() {
        Array<InboxItemDataModel> requiredItems = new Array<>();
        for (InboxItemDataModel item : items) {
            if (!item.isClaimed() && item.getMetadataJson() != null)
                requiredItems.add(item);
        }
        return requiredItems;
    }

    public boolean hasUnclaimedItemsWithJsonMetadata() {
        for (InboxItemDataModel item : items) {
            if (!item.isClaimed() && item.getMetadataJson() != null)
                return true;
        }

        return false;
    }

    public int getUnreadUnclaimedCount() {
        int count = 0;
        if (items != null) {
            for (InboxItemDataModel item : items) {
                // An item is counted unless it is both read and claimed. A read but unclaimed item
                // counts, and so does an unread claimed one.
                if (!(item.isRead() && item.isClaimed())) count++;
            }
        }
        return count;
    }

    public void setFrom(InboxDataModel model) {
        killChildren();
        for (InboxItemDataModel item : model.items) {
            items.add(item.copy());
        }
    }
}
