/*
 * Holds one location's configuration parsed from an XML element: scene names, cost bases, a
 * display title and its levels. The constructor builds a LevelMetaData from each "level" child. It
 * keeps the levels in document order in an array and also keys them by name in a map. Array
 * position is the level index used by the index-based queries. getLevelIndex maps a name back to
 * that position.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.PlatformUtils;

public class LocationData {

	/**
	 * Position of this location; it is not read from XML, so it stays 0 until setIndex is called.
	 */
	private int index;

	private final Array<LevelMetaData> levelMetaData = new Array<>();
	private final ObjectMap<String, LevelMetaData> levelMetaDataMap = new ObjectMap<>();
	private final String name;
	private final String mapSceneName;
	private final String campSceneName;
	private final String missionSceneName;
	private final float unlockCostBase;
	private final float upgradeCostBase;
	private final String title;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public String getMapSceneName() {
		return mapSceneName;
	}

    public String getTitle() {
        return title;
    }

    public String getCampSceneName() {
		return campSceneName;
	}

	public String getMissionSceneName() {
		return missionSceneName;
	}

	public float getUnlockCostBase() {
		return unlockCostBase;
	}

	public float getUpgradeCostBase() {
		return upgradeCostBase;
	}


	public LocationData(XmlReader.Element element) {
		this.name = element.getAttribute("name");
		this.mapSceneName = element.getAttribute("map");
		this.campSceneName = element.getAttribute("camp");
		this.missionSceneName = element.getAttribute("mission");
		this.unlockCostBase = element.getFloatAttribute("unlockCostBase");
		this.upgradeCostBase = element.getFloatAttribute("upgradeCostBase");

		// A missing title is reported as a non-fatal error. Any exception from the reporting path
		// is swallowed so parsing still finishes, and the title then falls back to "@DESERT".
		if(!element.hasAttribute("title")) {
			try {
				PlatformUtils platformUtils = API.get(PlatformUtils.class);
				platformUtils.Firebase().recordNonFatal(new Exception("LocationData title is missing " + element.toString()), true);
			}catch (Exception ignored){
			}
		}

		this.title = element.getAttribute("title", "@DESERT");


		this.levelMetaDataMap.clear();

		int i = 0;
		// Each level receives its zero-based position i in document order. If a level name
		// repeats, the array keeps both entries but the map holds only the last one.
		for (XmlReader.Element childByName : element.getChildrenByName("level")) {
			LevelMetaData levelMetaData = new LevelMetaData(childByName, i, this);
			this.levelMetaDataMap.put(levelMetaData.getName(), levelMetaData);
			this.levelMetaData.add(levelMetaData);
			i++;
		}


	}

	public Array<LevelMetaData> getLevelMetaData() {
		return this.levelMetaData;

	}

	public ObjectMap<String, LevelMetaData> getLevelMetaDataMap() {
		return this.levelMetaDataMap;
	}

	public boolean levelExists(int index) {
		if(this.levelMetaData.isEmpty()) return false;
		// Indexes past the end report false instead of throwing. An existing level counts only
		// when it is not flagged as not ready.
		if(index>= this.levelMetaData.size) return false;
		LevelMetaData levelMetaData = this.levelMetaData.get(index);
		return !levelMetaData.isNotReady();
	}

	public String getLevelName(int index) {
		return this.levelMetaData.get(index).getName();
	}

	public String getLevelTitle(int index) {
		return this.levelMetaData.get(index).getTitle();
	}

	public String getLevelTitle(String name) {
		return this.levelMetaDataMap.get(name).getTitle();
	}

	/**
	 * Resolves by name, then finds that exact object in the array by identity. An unknown name
	 * gives a null lookup, which yields -1.
	 */
	public int getLevelIndex(String name) {
		LevelMetaData levelMetaData = this.levelMetaDataMap.get(name);
		return this.levelMetaData.indexOf(levelMetaData, true);
	}

	public float getRequiredProfitPercent(int currentLevelIndex) {
		if(this.levelMetaData.isEmpty()) return 1f;
		// Out-of-range indexes clamp to the nearest level: with 5 levels, 9 reads level 4 and -2
		// reads level 0.
		int clamped = MathUtils.clamp(currentLevelIndex, 0, this.levelMetaData.size-1);
		LevelMetaData levelMetaData = this.levelMetaData.get(clamped);
		float requiredProfitPercent = levelMetaData.getRequiredProfitPercent();

		// A non-positive configured value falls back to 1, the same result as an empty level list.
		if (requiredProfitPercent <= 0) {
			return 1f;
		}

		return requiredProfitPercent;
	}

}
