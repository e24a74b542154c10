/*
 * Describes a chest reward that is read from XML or JSON, written back as XML, and granted either
 * silently or with an on-screen effect. Loading sets the chest name, the count and the auto-open
 * flag. An XML element with a nested chestData child instead registers a one-off chest definition
 * in the game data chest map under a generated name. silentGrant adds the count to the player's
 * saved chest tally and fires the granted and list-updated events. grantReward either opens the
 * chest at once through ChestManager or plays a fly-out toward a chest-related button, and the
 * display getters look the chest up in the chest map by name.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.RushLteEventParams;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ChestGrantedEvent;
import com.dralevia.zombieoutpost.events.ChestListUpdated;
import com.dralevia.zombieoutpost.game.gamelogic.ChestManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.pages.TradeGearPage;

import java.util.UUID;

public class ChestPayload extends ARewardPayload {
    public static final String XML_TAG = "chest";
    private static final String ATTR_COUNT = "count";
    private static final String ATTR_AUTO_OPEN = "autoOpen";

    /**
     * Key into the game data chest map: the element text, the JSON name field, or a generated
     * custom_chest_ name.
     */
    private String name;
    private int count;
    /**
     * When true, grantReward hands the payload to ChestManager instead of playing a fly-out.
     */
    private boolean autoOpen;

    private ChestData chestData;

    @Override
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAutoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);

        name = element.getText();
        // Missing attributes default to a single chest that is not opened automatically.
        count = element.getIntAttribute(ATTR_COUNT, 1);
        autoOpen = element.getBooleanAttribute(ATTR_AUTO_OPEN, false);

        // An inline chestData child overrides the attributes read above. It forces one auto-opened
        // copy under a random UUID name, so each load registers a separate entry rather than
        // reusing a named chest.
        if (element.hasChild("chestData")) {
            // thus imply we are a custom chest data we will auto open
            autoOpen = true;
            count = 1;
            name = "custom_chest_" + UUID.randomUUID();
            ChestData chestData = new ChestData(element.getChildByName("chestData"));

            // Registered during loading, so later title and icon lookups by the generated name
            // find this definition.
            GameData.get().getChestMap().put(name, chestData);
        }
    }

    @Override
    public void loadFrom(JsonValue json) {
        super.loadFrom(json);

        // getString without a default throws when name is absent, while count and autoOpen fall
        // back to 1 and false; JSON has no inline chest definition path.
        name = json.getString("name");
        count = json.getInt("count", 1);
        autoOpen = json.getBoolean("autoOpen", false);
    }

    @Override
    public void silentGrant() {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();

        // Adds count to the stored tally for this name, starting from 0 when the player has none;
        // e.g. 2 held plus a count of 3 stores 5.
        playerData.getChests().getAndIncrement(name, 0, count);

        // Outside the main context the event also carries the LTE context, bucket and event ids
        // from the base payload; the pooled params object goes back to the pool right after the
        // fire call.
        if (contextIsNotMain()) {
            RushLteEventParams rushLteEventParams = Pools.obtain(RushLteEventParams.class);
            rushLteEventParams.setContext(context);
            rushLteEventParams.setBucketId(bucketId);
            rushLteEventParams.setLteId(lteEventId);
            rushLteEventParams.setLteName(lteEventName);
            ChestGrantedEvent.fire(origin, name, originType, rushLteEventParams);
            Pools.free(rushLteEventParams);
        } else {
            ChestGrantedEvent.fire(origin, name, originType);
        }

        // Fired after the save data change, so handlers run once the new count is stored.
        API.get(EventModule.class).quickFire(ChestListUpdated.class);
    }

    @Override
    public String getTitle() {
        return GameData.get().getChestMap().get(name).getTitle();
    }


    @Override
    public void grantReward(Runnable complete) {
        // Auto-open chests go straight to ChestManager with this payload and skip the fly-out.
        if (autoOpen) {
            // we open the chest straight away here
            ChestManager.grantAndShowRewards(this);
        } else {
            Drawable drawable = GameData.get().getChestMap().get(name).getMiniIcon();

            // The fly-out plays only when a source actor is set and a destination is found;
            // otherwise nothing is shown, but complete still runs.
            if (sourceActor != null) {
                Actor destination = resolveFlyOutTarget();
                if(destination != null) {
                    FlyOutCurrency.execute(drawable, sourceActor,destination, count, 200.0f);
                }
            }
        }
        if (complete != null) complete.run();


    }

    /**
     * Prefers the open-chests button of an open TradeGearPage when that button is on a stage and
     * visible. Otherwise it uses the profit modes button of the current layout's bottom panel, and
     * returns null when neither the trade nor the base layout is active.
     */
    private Actor resolveFlyOutTarget() {
        if (PageManager.isOpen(TradeGearPage.class)) {
            Actor button = PageManager.get(TradeGearPage.class).getOpenChestsButton();
            if (button != null && button.getStage() != null && button.isVisible()) {
                return button;
            }
        }
        if (GameUI.get().isTradeLayout()) {
            return GameUI.get().getTradeUILayout().getBottomPanel().getProfitModesPageButton();
        } else if (GameUI.get().isBaseLayout()) {
            return GameUI.get().getBaseUILayout().getBottomPanel().getProfitModesPageButton();
        }
        return null;
    }

    @Override
    public Drawable getIcon() {
        // Any exception during the lookup falls back to a drawable from Resources, so the icon
        // getter returns a value instead of failing.
        try {
            return GameData.get().getChestMap().get(name).getIcon();
        } catch (Exception exception) {
            return Resources.getDrawable("ui-white-pixel");
        }
    }

    @Override
    public String getMiniText() {
        return String.valueOf(count);
    }

    @Override
    public Drawable getMiniDrawable() {
        return GameData.get().getChestMap().get(name).getMiniIcon();
    }

    @Override
    public String getPayloadName() {
        // E.g. a chest named wood gives chest_wood.
        return "chest_" + name;
    }

    @Override
    public void appendPayloadXml(StringBuilder builder) {
        // Writes e.g. <chest count="2" autoOpen="true">name</chest> with the name escaped. Count
        // is always written, while autoOpen and special appear only when true, which matches the
        // false default that loadFrom uses for a missing autoOpen.
        builder.append('<').append(XML_TAG);
        MiscUtils.appendXmlAttribute(builder, ATTR_COUNT, Integer.toString(count));
        if (autoOpen) {
            MiscUtils.appendXmlAttribute(builder, ATTR_AUTO_OPEN, "true");
        }
        if (isSpecial()) {
            MiscUtils.appendXmlAttribute(builder, "special", "true");
        }
        builder.append('>');
        MiscUtils.appendXmlEscaped(builder, name);
        builder.append("</").append(XML_TAG).append('>');
    }

}
