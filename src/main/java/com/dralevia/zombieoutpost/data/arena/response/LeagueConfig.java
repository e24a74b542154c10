/*
 * Holds the plain settings for one league: name, number, bucket capacity, and promotion and
 * demotion percentages. load fills them from one JSON entry and setFrom fills them from another
 * instance, and both reset first. The static block registers a factory with the data pool, which
 * the arena info reply uses to obtain instances.
 */
package com.dralevia.zombieoutpost.data.arena.response;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.pooling.Pooling;

public class LeagueConfig extends ADataModel {

	static {
		Pooling.DATA_POOL.addPool(LeagueConfig::new, LeagueConfig.class);
	}

	private String name;
	private int number;
	private int bucketCapacity;
	/**
	 * Both percentages are kept as the whole numbers read, with no conversion to fractions here.
	 */
	private int promotionPercent;
	private int demotionPercent;

	public void setBucketCapacity(int bucketCapacity) {
		this.bucketCapacity = bucketCapacity;
	}

	public void setDemotionPercent(int demotionPercent) {
		this.demotionPercent = demotionPercent;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setPromotionPercent(int promotionPercent) {
		this.promotionPercent = promotionPercent;
	}

	public String getName() {
		return name;
	}

	public int getNumber() {
		return number;
	}

	public int getBucketCapacity() {
		return bucketCapacity;
	}

	public int getPromotionPercent() {
		return promotionPercent;
	}

	public int getDemotionPercent() {
		return demotionPercent;
	}

	@Override
	public void load(JsonValue leagueValue) {
		// Each field is cleared and then read with a fallback, so an entry like {"number":2} gives
		// number 2 and 0 for capacity and both percentages.
		reset();

		name = leagueValue.getString("name", "");
		number = leagueValue.getInt("number", 0);
		bucketCapacity = leagueValue.getInt("bucketCapacity", 0);
		promotionPercent = leagueValue.getInt("promotionPercent", 0);
		demotionPercent = leagueValue.getInt("demotionPercent", 0);
	}

	@Override
	public void reset () {
		name = null;
		number = 0;
		bucketCapacity = 0;
		promotionPercent = 0;
		demotionPercent = 0;
	}

	public void setFrom(LeagueConfig leagueConfig) {
		// Resetting first keeps the target's fields fully replaced by the source's, with nothing
		// left from earlier use of a pooled instance.
		reset();

		name = leagueConfig.getName();
		number = leagueConfig.getNumber();
		bucketCapacity = leagueConfig.getBucketCapacity();
		promotionPercent = leagueConfig.getPromotionPercent();
		demotionPercent = leagueConfig.getDemotionPercent();
	}
}
