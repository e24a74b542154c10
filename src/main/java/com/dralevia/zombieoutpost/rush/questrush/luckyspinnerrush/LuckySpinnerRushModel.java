/*
 * Rush model that holds the event subtype and sets a LuckySpinnerRushDescriptor as its descriptor,
 * which is the type the controller and dialog cast to.
 */
package com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushModel;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushController;

public class LuckySpinnerRushModel extends QuestRushModel {
    private FlagshipRushController.EventSubtype subType;

    public FlagshipRushController.EventSubtype getSubType() {
        return subType;
    }

    @Override
    public void load(JsonValue config) {
        super.load(config);

        // The subtype from the config takes precedence over the one in the payload, which is only
        // read when the config has no eventSubtype key.
        if (config.has("eventSubtype")) {
            subType = FlagshipRushController.EventSubtype.fromData(config, "eventSubtype");
        } else {
            subType = FlagshipRushController.EventSubtype.fromData(this.getPayload(), "eventSubtype");
        }
    }

    @Override
    public void injectDescriptor(XmlReader.Element descriptorElement) {
        descriptor = new LuckySpinnerRushDescriptor(descriptorElement);
    }
}
