/*
 * Parses rush event settings from an XML element. An optional "config" section becomes RushParam
 * entries keyed by id, and an optional "shop" section becomes an ordered list of RushRotationData.
 * Both sections are read only in the constructor, and a missing section leaves its collection
 * empty. RushParam turns attributes into flags with defaults, plus a list of navigation states
 * that marks a rush as a popup.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.data.rush.RushRotationData;
import com.dralevia.zombieoutpost.game.Navigation;

import java.util.Locale;

public class RushConfig {
    private final ObjectMap<String, RushParam> rushParams;

    private final Array<RushRotationData> rushRotationDataArray = new Array<>();

    public Array<RushRotationData> getRushRotationDataArray() {
        return rushRotationDataArray;
    }

    public RushConfig(XmlReader.Element element) {
        rushParams = new ObjectMap<>();
        if(element.hasChild("config")) {
            XmlReader.Element e =  element.getChildByName("config");
            loadConfig(e);
        }
        rushRotationDataArray.clear();
        if(element.hasChild("shop")) {
            XmlReader.Element e =  element.getChildByName("shop");
            loadShopData(e);
        }

    }

    private void loadConfig(XmlReader.Element element) {
        rushParams.clear();
        // This local variable shadows the field, so the field is reached through this.rushParams
        // below.
        Array<XmlReader.Element> rushParams = element.getChildrenByName("rush");
        for(int i = 0; i < rushParams.size; i++) {
            XmlReader.Element rushParam = rushParams.get(i);
            RushParam param = new RushParam(rushParam);
            // Params with the same id overwrite each other, and a missing id attribute becomes an
            // empty-string key.
            this.rushParams.put(param.getId(), param);
        }
    }

    private void loadShopData(XmlReader.Element element) {
        rushRotationDataArray.clear();
        // When a shop section exists it must contain a rotations child, because the result is used
        // without a null check.
        XmlReader.Element rotationsE = element.getChildByName("rotations");
        Array<XmlReader.Element> rotations =  rotationsE.getChildrenByName("rotation");
        for(int k = 0; k < rotations.size; k++) {
            XmlReader.Element rotationE = rotations.get(k);
            RushRotationData rushRotationData = new RushRotationData(rotationE);

            rushRotationDataArray.add(rushRotationData);
        }
    }

    /**
     * Returns null when no param has this identifier, through the explicit default passed to get.
     */
    public RushParam getRushParam(String identifier) {
        return rushParams.get(identifier, null);
    }

    /**
     * Holds the settings of a single rush, read from one "rush" element.
     */
    public static class RushParam {
        private final String id;
        private final int priority;
        private final Array<Navigation.NavigationState> popupNavigationsStates = new Array<>();
        private final boolean listed, ranked, progressShown, isSpine, upcoming;

        public String getId() {
            return id;
        }

        public int getPriority() {
            return priority;
        }

        public RushParam(XmlReader.Element param) {
            id = param.getAttribute("id", "").trim();
            // Priority is -1 when the attribute is absent.
            priority = param.getIntAttribute("priority", -1);

            if(param.hasAttribute("popup")) {
                // The popup attribute is a comma-separated list of navigation state names. Each
                // name is trimmed and upper-cased with the English locale before valueOf, so " abc
                // " is looked up as ABC, and a name with no matching constant makes valueOf throw
                // IllegalArgumentException.
                String[] poppups = param.getAttribute("popup").split(",");
                for(int i = 0; i < poppups.length; i++) {
                    popupNavigationsStates.add(Navigation.NavigationState.valueOf(poppups[i].trim().toUpperCase(Locale.ENGLISH)));
                }
            }

            // Only listed defaults to true; every other flag defaults to false.
            listed = param.getBooleanAttribute("listed", true);
            ranked = param.getBooleanAttribute("ranked", false);
            progressShown = param.getBooleanAttribute("progressShown", false);
            isSpine = param.getBooleanAttribute("isSpine", false);
            upcoming = param.getBooleanAttribute("upcoming", false);
        }

        public Array<Navigation.NavigationState> getPopupNavigationsStates() {
            return popupNavigationsStates;
        }

        public boolean isListed() {
            return listed;
        }

        public boolean isRanked() {
            return ranked;
        }

        public boolean isProgressShown() {
            return progressShown;
        }

        public boolean isSpine() {
            return isSpine;
        }

        public boolean isUpcoming() {
            return upcoming;
        }

        /**
         * A rush counts as a popup exactly when its popup attribute produced at least one
         * navigation state.
         */
        public boolean isPopup() {
            return !popupNavigationsStates.isEmpty();
        }
    }
}
