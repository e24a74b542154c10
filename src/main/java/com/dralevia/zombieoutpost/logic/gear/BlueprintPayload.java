/*
 * Reward payload that grants a fixed number of copies of one named blueprint. It is configured
 * either from an XML element with name and count attributes or through the two-argument
 * constructor. The work happens in silentGrant, which looks up the blueprint in game data,
 * registers each copy with TradeGearManager and fires a single gear event. grantReward only runs
 * the callback.
 */
package com.dralevia.zombieoutpost.logic.gear;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.BlueprintData;
import com.dralevia.zombieoutpost.events.GearEvent;

public class BlueprintPayload extends ARewardPayload {

    private String name;
    private int count;

    public BlueprintPayload() {
    }

    public BlueprintPayload(String name, int count) {
        this.name = name;
        this.count = count;
    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);

        this.name = element.getAttribute("name");
        this.count = element.getInt("count");
    }

    @Override
    public void silentGrant() {
        BlueprintData blueprintData = getBlueprintData();

        // An unknown name, or a blueprint with no item to create, makes the grant do nothing and
        // fires no event.
        if (blueprintData == null) return;

        PeacefulGearItemData peacefulGearItemData = blueprintData.getItemToCreate();

        if (peacefulGearItemData == null) return;

        // Calls addNewBlueprint once per copy, so a count of 3 adds three blueprints, but the
        // event below fires once and carries the count. A count of 0 adds nothing but still fires
        // an event with 0.
        for (int i = 0; i < count; i++) {
            API.get(TradeGearManager.class).addNewBlueprint(blueprintData.getItemToCreate());
        }

        GearEvent.fire(peacefulGearItemData, count, -1, origin, GearEvent.Action.BLUEPRINT_GET);
    }

    @Override
    public void grantReward(Runnable callback) {
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public String getMiniText() {
        return "";
    }

    public BlueprintData getBlueprintData() {
        // The name is the key into the game data blueprint map, and the lookup is repeated on
        // every call.
        return GameData.get().getPeacefulGearGameData().getBlueprintMap().get(name);
    }

    @Override
    public int getCount() {
        return count;
    }
}
