/*
 * Turns one gear item XML element into item data and acts as the owner of that item's boosters.
 * The constructor reads the attributes, then splits on consumable. A non-consumable gets a global
 * profit booster plus one PerkBooster per perk child, each linked back to this item. A consumable
 * instead gets a RewardPayload read from its payload child. getDrawable picks the icon: the
 * override, then the first reward's icon for consumables, then an item resource named after the
 * item, with a road-map icon as fallback.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearTags;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.boosters.AItemBooster;
import com.dralevia.zombieoutpost.logic.boosters.PerkBooster;
import com.dralevia.zombieoutpost.logic.boosters.ProfitBooster;

import java.util.Iterator;
import java.util.Locale;

public class PeacefulGearItemData implements IBoosterOwner {
	private final String name;
	private final String title;
	private String iconOverride;
	private int minLevel;
	private PeacefulGearSlot gearSlot;
	private boolean consumable;
	private boolean autoConsume;
	private String frontEffect;
	private String backEffect;
	private String location;
	private String lteName;
	private final PeacefulRarity rarity;
	private Array<AItemBooster> customBoosters;
	private ObjectSet<PeacefulGearTags> tags;
	private RewardPayload consumePayload;
	private String ownerId;

	public String getName() {
		return this.name;
	}

	public String getTitle() {
		return this.title;
	}

	public PeacefulRarity getRarity() {
		return this.rarity;
	}

	public PeacefulGearSlot getGearSlot() {
		return this.gearSlot;
	}

	public String getLocation() {
		return this.location;
	}

	public String getLteName() {
		return this.lteName;
	}

	public Array<AItemBooster> getCustomBoosters() {
		return this.customBoosters;
	}

	public boolean isConsumable() {
		return this.consumable;
	}

	public int getMinLevel() {
		return this.minLevel;
	}

	public boolean isAutoConsume() {
		return this.autoConsume;
	}

	public RewardPayload getConsumePayload() {
		return this.consumePayload;
	}

	public String getFrontEffect() {
		return this.frontEffect;
	}

	public String getBackEffect() {
		return this.backEffect;
	}

	public PeacefulGearItemData(XmlReader.Element itemElement) {
		this.customBoosters = new Array<>();
		this.tags = new ObjectSet<>();
		this.name = itemElement.getAttribute("name");
		// Owner id is "item-" plus the name; for example, "helmet" gives "item-helmet".
		this.ownerId = "item-" + this.name;
		this.title = itemElement.getAttribute("title");
		this.iconOverride = itemElement.getAttribute("icon", (String)null);
		this.minLevel = itemElement.getIntAttribute("minLevel", 0);
		String slot = itemElement.getAttribute("slot", (String)null);
		if (slot != null) {
			// Slot is optional. Uppercasing with Locale.ENGLISH keeps the enum lookup independent
			// of the device locale, and valueOf throws for an unknown slot name.
			this.gearSlot = PeacefulGearSlot.valueOf(slot.toUpperCase(Locale.ENGLISH));
		}

		this.consumable = itemElement.getBooleanAttribute("consumable", false);
		this.autoConsume = itemElement.getBooleanAttribute("autoConsume", false);
		if (itemElement.hasAttribute("effect-front")) {
			this.frontEffect = itemElement.getAttribute("effect-front");
		}

		if (itemElement.hasAttribute("effect-back")) {
			this.backEffect = itemElement.getAttribute("effect-back");
		}

		// A missing location or lte attribute becomes the literal "none", not null.
		this.location = itemElement.getAttribute("location", "none");
		this.lteName = itemElement.getAttribute("lte", "none");
		// Rarity is required: libGDX getAttribute without a default throws when the attribute is
		// absent, and valueOf throws for an unknown value.
		this.rarity = PeacefulRarity.valueOf(itemElement.getAttribute("rarity").toUpperCase(Locale.ENGLISH));
		String tags = itemElement.getAttribute("tags", (String)null);
		if (tags != null) {
			// Tags are comma-separated and trimmed, but unlike slot and rarity they are not
			// uppercased. For example, "token, x" looks up "token" and "x" exactly.
			String[] allTags = tags.split(",");
			String[] tagArray = allTags;
			int tagCount = allTags.length;

			for(int i = 0; i < tagCount; ++i) {
				String tag = tagArray[i];
				this.tags.add(PeacefulGearTags.valueOf(tag.trim()));
			}
		}

		if (!this.consumable) {
			Array<XmlReader.Element> perks = itemElement.getChildrenByName("perk");
			ProfitBooster booster = new ProfitBooster();
			// Booster ids are string hashCodes: "<name>-globalBooster" here and "<name>-<perk
			// type>" for perks, so two perks of the same type on one item get the same id.
			booster.setId((this.name + "-globalBooster").hashCode());
			booster.setName(I18NKeys.GLOBAL_PROFITS.getKey());
			booster.setDescription(I18NKeys.GLOBAL_PROFITS.getKey());
			booster.setPeacefulGearItemData(this);
			this.customBoosters.add(booster);
			Iterator perkIterator = perks.iterator();

			while(perkIterator.hasNext()) {
				XmlReader.Element perk = (XmlReader.Element)perkIterator.next();
				AItemBooster perkBooster = (AItemBooster)PerkBooster.generate(perk);
				perkBooster.setId((this.name + "-" + perk.getAttribute("type")).hashCode());
				perkBooster.setPeacefulGearItemData(this);
				this.customBoosters.add(perkBooster);
			}
		} else {
			// Consumables get no boosters, so customBoosters stays empty, and a payload child is
			// expected.
			this.consumePayload = new RewardPayload();
			this.consumePayload.addFrom(itemElement.getChildByName("payload"));
		}

	}

	public ObjectSet<PeacefulGearTags> getTags() {
		return this.tags;
	}

	public String getIconOverride() {
		return this.iconOverride;
	}

	@Override
	public String getOwnerId() {
		return this.ownerId;
	}

	public Drawable getDrawable() {
		if (this.iconOverride != null) {
			return Resources.getDrawable(this.iconOverride + "" + "");
		} else if (this.isConsumable()) {
			// Consumable items need at least one reward; first() on an empty libGDX Array throws.
			return this.consumePayload.getRewards().first().getIcon();
		} else {
			// The road-map icon is loaded first, so if the named lookup throws, the fallback is
			// returned and the missing name is printed to stderr.
			Drawable found = Resources.getDrawable("ui-item-road_map");

			try {
				found = Resources.getDrawable("ui-item-" + this.name);
			} catch (Exception e) {
				System.err.println("Can't find icon for item: " + this.name);
			}

			return found;
		}
	}

	public boolean hasFrontEffect() {
		return this.frontEffect != null;
	}

	public boolean hasBackEffect() {
		return this.backEffect != null;
	}

	public boolean isToken() {
		return this.tags.contains(PeacefulGearTags.token);
	}
}
