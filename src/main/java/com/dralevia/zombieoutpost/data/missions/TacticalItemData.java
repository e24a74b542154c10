/*
 * Describes one tactical item, built from either an XML element or a JSON object. The item holds
 * an id, a title that defaults to the id, a rarity, a score, a drop strategy, global mission
 * boosts read from "equipEffects.global", and live-fight boost data read from "behaviour". The
 * icon path is derived from the id, and getIcon resolves that path on its first call and caches
 * the result.
 */
package com.dralevia.zombieoutpost.data.missions;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.DropStrategy;
import com.dralevia.zombieoutpost.data.HasDropStrategy;
import com.dralevia.zombieoutpost.data.game.MissionBoostsRegistry;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.logic.fightboost.action.IMissionBooster;
import com.dralevia.zombieoutpost.logic.livefight.tac.data.TacticalLFBoostData;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TacticalItemData implements HasDropStrategy {
	private final static Logger log = LoggerFactory.getLogger(TacticalItemData.class);
	/**
	 * Shared by all instances and used only to hand to lfBoostData.read.
	 */
	private final static Json json = new Json(JsonWriter.OutputType.minimal);

	/**
	 * Null until getIcon first runs; after that it holds the resolved or fallback icon.
	 */
	private Drawable drawable;

	private final String id;
	private final String title;
	private final String iconPath;
	private int score;

	private final DrawRarity rarity;
	private DropStrategy dropStrategy;
	private Array<IMissionBooster> globalBoosts;
	private TacticalLFBoostData lfBoostData;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public DropStrategy getDropStrategy() {
		return dropStrategy;
	}

	public DrawRarity getRarity() {
		return rarity;
	}

	public Array<IMissionBooster> getGlobalBoosts() {
		return globalBoosts;
	}

	public int getScore() {
		return score;
	}

	public TacticalLFBoostData getLfBoostData() {
		return lfBoostData;
	}

	/**
	 * Reads only name, title and rarity, so score stays 0 and dropStrategy, globalBoosts and
	 * lfBoostData stay null on XML-built items.
	 */
	public TacticalItemData(XmlReader.Element element) {
		this.id = element.getAttribute("name");
		this.title = element.getAttribute("title", this.id);
		this.iconPath = makeIconPath(this.id);

		// A missing rarity attribute passes 0 to fromNumber.
		this.rarity = DrawRarity.fromNumber(element.getIntAttribute("rarity", 0));
	}

	public TacticalItemData(JsonValue jsonData) {
		this.id = jsonData.getString("id", "");
		this.title = jsonData.getString("title", this.id);
		this.iconPath = makeIconPath(this.id);

		this.score = jsonData.getInt("score", 0);
		// Unlike the other keys, "rarity" has no default, and libgdx getInt throws
		// IllegalArgumentException when the key is absent.
		this.rarity = DrawRarity.fromNumber(jsonData.getInt("rarity"));
		// A missing key defaults to ALWAYS; upper-casing with Locale.US makes "always" match
		// ALWAYS under any device locale, and an unknown name makes valueOf throw.
		this.dropStrategy = DropStrategy.valueOf(jsonData.getString("dropStrategy", DropStrategy.ALWAYS.name()).toUpperCase(Locale.US));

		// Always non-null for JSON-built items and empty when "equipEffects" is absent.
		globalBoosts = new Array<>();

		final JsonValue equipEffects = jsonData.get("equipEffects");
		if (equipEffects != null) {
			parseEquipEffects(equipEffects);
		}

		// Created even without a "behaviour" block, so JSON-built items never return null here.
		lfBoostData = new TacticalLFBoostData();
		if (jsonData.has("behaviour")) {
			lfBoostData.read(json, jsonData.get("behaviour"));
			// Tags the description context with this item's id once the behaviour data has been
			// read.
			lfBoostData.getDescriptionContext().setTacticalName(id);
		}
	}

	private void parseEquipEffects(JsonValue equipEffects) {
		// Emptied first so the registry fills an empty array; a missing "global" child is passed
		// on as null.
		globalBoosts.clear();

		MissionBoostsRegistry.readGlobalBoosts(equipEffects.get("global"), globalBoosts);
	}

	public Drawable getIcon() {
		// The fallback is cached too, so the error is logged at most once per item instance.
		if (drawable == null) { 
			if (Resources.hasDrawable(iconPath)) {
				drawable = Resources.getDrawable(iconPath);
			}
			else {
				log.error("Missing icon for tactical item {}, post probably tacticals is not uploaded", id);
				drawable = Resources.getDrawable("ui-white-pixel");
			}
		}

		return drawable;
	}
	
	/**
	 * For example, id "grenade" gives "global/items/tacticals/ui-tactical-grenade".
	 */
	private String makeIconPath(String id) {
		return "global/items/tacticals/ui-tactical-" + id;
	}
}
