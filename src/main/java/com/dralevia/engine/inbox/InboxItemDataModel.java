/*
 * Turns one inbox message from JSON into a model with plain fields, optional metadata parsed into
 * InboxMetadata, rows of typed content items and an optional button bar. While the rows are built,
 * the XML payload of each reward item is merged into one RewardPayload, which hasRewards then
 * checks. setRead and setClaimed raise the inherited dirty flag. copy fills an instance obtained
 * from MVPBus, and reset clears the metadata that load writes only when it is present.
 */
package com.dralevia.engine.inbox;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.mvp.MVPBus;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.MiscUtils;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InboxItemDataModel extends ADataModel {
    /**
     * Stored in expiredAt when the JSON has no expiredAt key, and isExpired treats it as never
     * expiring.
     */
    private static final long NO_EXPIRATION_INDICATOR = -1;
    private static final Logger log = LoggerFactory.getLogger(InboxItemDataModel.class);

    @Getter
    private String id;
    @Getter
    private String title;

    @Getter
    private String category;

    @Getter
    private String shortDescription;

    @Getter
    private JsonValue metadataJson;

    @Getter
    private InboxMetadata metadataModel;


    @Getter
    private boolean read;

    @Getter
    private boolean claimed;

    @Getter
    private long sendTime;
    @Getter
    private long expiredAt;

    @Getter
    private RewardPayload payload;

    @Getter
    private Array<Array<NewsData.ContentItem>> content;

    @Getter
    private NewsData.ButtonsContent buttonsContent;


    @Override
    public void load(JsonValue jsonValue) {
        // Getters called without a default need the key, because libGDX's JsonValue throws when
        // the child is missing. Only shortDescription and expiredAt are optional here.
        id = jsonValue.getString("id");
        title = jsonValue.getString("title");
        shortDescription = jsonValue.getString("shortDescription", "");
        read = jsonValue.getBoolean("read");
        claimed = jsonValue.getBoolean("claimed");
        sendTime = jsonValue.getLong("sendTime");
        // The payload is new on each load, so rewards from an earlier load are not carried over,
        // and the content loop below adds into it.
        payload = new RewardPayload();
        expiredAt = jsonValue.getLong("expiredAt", NO_EXPIRATION_INDICATOR);
        category = jsonValue.getString("category");

        // The metadata fields are assigned only on this path, so a load without metadata keeps
        // whatever they held before.
        if(jsonValue.getString("metadata") != null && !jsonValue.getString("metadata").isEmpty() ) {
            // metadata is stored as a JSON string under the metadata key
            metadataJson = MiscUtils.jsonReader.parse(jsonValue.getString("metadata"));
                if(metadataJson != null) {
                    metadataModel = new InboxMetadata(metadataJson);
                }

        }

        content = new Array<>();

        JsonValue contentJson = jsonValue.get("content");

        if(contentJson != null && contentJson.isArray()) {
            for(JsonValue currentInnerArray : contentJson) {
                Array<NewsData.ContentItem> currentInnerContent = new Array<>();
                for(JsonValue currentContentItem : currentInnerArray) {
                    String itemType = currentContentItem.getString("type", "");
                    // A reward item's payload string is parsed as XML and merged into the payload.
                    // If the parse yields null, continue drops the item, so its row gets no
                    // RewardContent either.
                    if(itemType.equals("reward")) {
                        String payloadString = currentContentItem.getString("payload", "");
                        var rewardElement = MiscUtils.xmlReader.parse(payloadString);
                        if(rewardElement == null) {
                            continue;
                        }
                        payload.addFrom(rewardElement);
                    }
                    NewsData.ContentItem contentItem = createContentItem(currentContentItem);
                    currentInnerContent.add(contentItem);
                }
                content.add(currentInnerContent);
            }
        }


        JsonValue buttonsContentJson = jsonValue.get("buttons");
        // A missing or empty buttons value leaves buttonsContent null, and copy keeps it null.
        if(buttonsContentJson != null && buttonsContentJson.notEmpty())  {
            buttonsContent = new NewsData.ButtonsContent(buttonsContentJson);
        }
        else {
            buttonsContent = null;
        }
    }

    public boolean hasRewards() {
        return payload != null && payload.getRewards() != null && payload.getRewards().notEmpty();
    }

    public void setClaimed(boolean claimed) {
        // Only a change of claimed marks the model dirty. read is forced to true either way, so
        // claiming also counts as reading.
        if(this.claimed != claimed) {
            dirty = true;
        }
        this.claimed = claimed;
        this.read = true;
    }

    public void setRead(boolean read) {
        this.read = read;
        // Any call marks the model dirty, even when the value does not change.
        dirty = true;
    }

    public boolean isExpired() {
        long currentTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        // Expiry is strictly after expiredAt: with expiredAt 5000, a clock of 5000 gives false and
        // 5001 gives true. The value -1 always gives false because the second check fails.
        return currentTime > expiredAt && expiredAt != NO_EXPIRATION_INDICATOR;
    }

    public String getMetadataType() {
        if(metadataModel != null) {
            return metadataModel.getType();
        }
        return null;
    }

    public InboxItemDataModel copy() {
        // payload, metadataJson and metadataModel are assigned as shared references, not
        // duplicated.
        InboxItemDataModel copy =  MVPBus.obtainModel(InboxItemDataModel.class);
        copy.id = id;
        copy.title = title;
        copy.metadataJson = metadataJson;
        copy.read = read;
        copy.claimed = claimed;
        copy.sendTime = sendTime;
        copy.payload = payload;
        copy.category = category;
        copy.expiredAt = expiredAt;
        copy.shortDescription = shortDescription;

        // The outer list is new, but the inner row Arrays are the same objects, so editing a row
        // affects both models.
        copy.content = new Array<>(content);

        if(buttonsContent != null) {
            copy.buttonsContent = buttonsContent.copy();
        }
        else {
            copy.buttonsContent = null;
        }

        copy.metadataModel = metadataModel;

        return copy;
    }



    /**
     * Maps the item's type string to its NewsData class, and each constructor loads itself from
     * the same JSON. An unrecognised or missing type gives null, which load still adds to the row.
     */
    private static NewsData.ContentItem createContentItem(JsonValue jsonValue) {
        String itemType = jsonValue.getString("type", "");
        return switch (itemType) {
            case "reward" -> new NewsData.RewardContent(jsonValue);
            case "text" -> new NewsData.TextContent(jsonValue);
            case "banner" -> new NewsData.BannerContent(jsonValue);
            case "prizes" -> new NewsData.PrizesContent(jsonValue);
            case "title" -> new NewsData.TitleComponent(jsonValue);
            case "buttons" -> new NewsData.ButtonsContent(jsonValue);
            default -> null;
        };
    }

    @Override
    public void reset() {
        // load writes the metadata fields only when metadata is present, so clearing them here
        // stops a reloaded instance from keeping an earlier message's metadata.
        super.reset();
        metadataJson = null;
        metadataModel = null;
    }

    public static class InboxMetadata extends ADataModel {

        private static final String DEFAULT_TITLE_BACKGROUND_COLOR_HEX = "#2396e0";

        @Getter
        private Color titleBackgroundColor;

        @Getter
        private String type;

        public InboxMetadata(JsonValue metadataJson) {
            load(metadataJson);
        }

        @Override
        public void load(JsonValue jsonValue) {
            // A missing key and an empty string both end with the default colour.
            String colorHex = jsonValue.getString("titleBackgroundColor", DEFAULT_TITLE_BACKGROUND_COLOR_HEX);
            if(colorHex.isEmpty()) {
                titleBackgroundColor = Color.valueOf(DEFAULT_TITLE_BACKGROUND_COLOR_HEX);
            }
            else {
                try {
                    titleBackgroundColor = Color.valueOf(colorHex);
                } catch (Exception e) {
                    log.info("Invalid color {} for title background color, using default {}", colorHex, DEFAULT_TITLE_BACKGROUND_COLOR_HEX);
                    titleBackgroundColor = Color.valueOf(DEFAULT_TITLE_BACKGROUND_COLOR_HEX);
                }
            }

            type = jsonValue.getString("type", null);
        }
    }


}
