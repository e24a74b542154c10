/*
 * Parses one item element from items.xml into its name, title, rarity, tags, location and flags.
 * An item takes one of two forms, chosen by the consumable flag: a permanent item carries perk
 * boosters, and a consumable carries a reward payload. The engine's booster system identifies the
 * item through getOwnerId. getDrawable picks an icon using this same split.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.boosters.AItemBooster;
import com.dralevia.zombieoutpost.logic.boosters.PerkBooster;
import com.dralevia.zombieoutpost.logic.shop.TimedBoostPayload;

import java.util.Locale;

public class ItemData implements IBoosterOwner {

    private final String name;
    private final String title;
    private final Rarity rarity;

    private int minLevel;

    /**
     * Starts empty, so an item without a tags attribute returns an empty array rather than null.
     */
    private Array<String> tags = new Array<>();

    private String location;

    private boolean consumable;
    /**
     * Set only for consumables and null otherwise. customBoosters, by contrast, stays empty for
     * consumables.
     */
    private RewardPayload consumePayload;
    private Array<AItemBooster> customBoosters = new Array<>();

    private boolean autoConsume;

    private String iconOverride;

    private String ownerId;

    /**
     * name, title, location and rarity are read without defaults, so libGDX throws when any of
     * them is missing.
     */
    public ItemData(XmlReader.Element element) {
        name = element.getAttribute("name");
        // For an item named rope, the owner id is "item-rope".
        ownerId = "item-" + name;
        title = element.getAttribute("title");

        iconOverride = element.getAttribute("icon", null);

        minLevel = element.getIntAttribute("minLevel", 0);
        consumable = element.getBooleanAttribute("consumable", false);
        autoConsume = element.getBooleanAttribute("autoConsume", false);

        String tags = element.getAttribute("tags", null);
        if (tags != null) {
            // Entries are split on commas and trimmed, so "food, rare" gives ["food", "rare"]. An
            // empty attribute gives one empty tag.
            String[] split = tags.split(",");
            for (String str : split) {
                this.tags.add(str.trim());
            }
        }

        location = element.getAttribute("location");
        // The rarity text is uppercased with Locale.ROOT, so "epic" maps to EPIC whatever the
        // device locale. A name that is not a Rarity constant makes valueOf throw.
        rarity = Rarity.valueOf(element.getAttribute("rarity").toUpperCase(Locale.ROOT));

        if (!consumable) {
            Array<XmlReader.Element> perks = element.getChildrenByName("perk");
            for (XmlReader.Element perkElement : perks) {
                AItemBooster perkBooster = (AItemBooster) PerkBooster.generate(perkElement);
                // The booster id is the hash of name-type, for example "rope-speed".hashCode().
                // Two perk children with the same type on one item therefore share an id.
                perkBooster.setId((name + "-" + perkElement.getAttribute("type")).hashCode());
                perkBooster.setItemData(this);
                customBoosters.add(perkBooster);
            }
        } else {
            consumePayload = new RewardPayload();

            // A perk attribute becomes a timed boost and is added before any payload children, so
            // it comes first among the rewards.
            if (element.hasAttribute("perk")) {
                TimedBoostPayload timedBoostPayload = new TimedBoostPayload();
                timedBoostPayload.setPerkId(element.getAttribute("perk"));
                consumePayload.getRewards().add(timedBoostPayload);
            }

            if (element.hasChild("payload")) {
                XmlReader.Element payload = element.getChildByName("payload");
                consumePayload.addFrom(payload);
            }

        }
    }

    public RewardPayload getConsumePayload() {
        return consumePayload;
    }

    public Array<AItemBooster> getCustomBoosters() {
        return customBoosters;
    }

    /**
     * The icon is chosen in order: the explicit override, then, for consumables, the first
     * reward's icon, then ui-item-<name>. A consumable with neither a perk nor a payload has no
     * rewards, so first() throws.
     */
    public Drawable getDrawable() {
        if (iconOverride != null) {
            return Resources.getDrawable("ui/icons/" + iconOverride);
        }

        if (isConsumable()) {
            ARewardPayload payload = (ARewardPayload) consumePayload.getRewards().first();
            return payload.getIcon();
        }

        Drawable drawable = Resources.getDrawable("ui/icons/ui-item-road_map");
        // The default icon is fetched first. If looking up the item-specific icon throws, the
        // default is still returned.
        try {
            drawable = Resources.getDrawable("ui/icons/ui-item-" + name);
        } catch (Exception e) {
            // no icon for this item, keep the default one
        }

        return drawable;
    }

    public String getIconOverride() {
        return iconOverride;
    }

    public String getLocation() {
        return location;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getOwnerId() {
        return ownerId;
    }

    public Rarity getRarity() {
        return rarity;
    }

    public Array<String> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAutoConsume() {
        return autoConsume;
    }

    public boolean isConsumable() {
        return consumable;
    }
}
