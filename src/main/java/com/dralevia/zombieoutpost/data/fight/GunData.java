/*
 * Holds a gun's projectile visuals, sounds and firing parameters, filled by libGDX Json through
 * read. The id is not part of the JSON read and is assigned separately with setId. write adds no
 * fields.
 */
package com.dralevia.zombieoutpost.data.fight;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class GunData implements Json.Serializable {

	private String id;

	private String trail;
	private String impact;
	private String sprite;
	private float speed;
	private float accuracy;
	private float rpm, spriteSize;
	private String shootEffectId;
	private int shootEffectLimit;
	private String shootAnim;
	private String sfxShoot;
	private String sfxImpact;
	private String sfxProjectile;

	private int burstAmount;
	private float peak;

	public void setId (String id) {
		this.id = id;
	}

	public String getId () {
		return id;
	}

	public String getTrail () {
		return trail;
	}

	public String getImpact () {
		return impact;
	}

	public String getSprite () {
		return sprite;
	}

	public float getPeak () {
		return peak;
	}

	public String getShootEffectId () {
		return shootEffectId;
	}

	public float getSpeed () {
		return speed;
	}

	public float getAccuracy () {
		return accuracy;
	}

	public float getRpm () {
		return rpm;
	}

	public float getSpriteSize () {
		return spriteSize;
	}

	public String getShootAnim () {
		return shootAnim;
	}

	public String getSfxShoot () {
		return sfxShoot;
	}

	public String getSfxImpact () {
		return sfxImpact;
	}

	public String getSfxProjectile () {
		return sfxProjectile;
	}

	public int getBurstAmount () {
		return burstAmount;
	}

	public int getShootEffectLimit () {
		return shootEffectLimit;
	}

	@Override
	public void write (Json json) {

	}

	@Override
	public void read (Json json, JsonValue val) {
		// Every key is optional. The string keys default to null except shootAnim, and the numeric
		// keys fall back to the fixed defaults shown. Note that the JSON key shootEffect fills
		// shootEffectId.
		this.trail = val.getString("trail", null);
		this.impact = val.getString("impact", null);
		this.sprite = val.getString("sprite", null);
		this.shootEffectId = val.getString("shootEffect", null);
		this.shootAnim = val.getString("shootAnim", "real-time/ranged-default");
		this.speed = val.getFloat("speed", 6.5f);
		// When the key is absent, the limit defaults to Integer.MAX_VALUE.
		this.shootEffectLimit = val.getInt("shootEffectLimit", Integer.MAX_VALUE);
		this.sfxShoot = val.getString("sfxShoot", null);
		this.sfxImpact = val.getString("sfxImpact", null);
		this.sfxProjectile = val.getString("sfxProjectile", null);
		this.accuracy = val.getFloat("accuracy", 1f);
		this.burstAmount = val.getInt("burstAmount", 1);
		this.rpm = val.getFloat("rpm", 0.2f);
		this.spriteSize = val.getFloat("spriteSize", 60f);
		this.peak = val.getFloat("peak", 0f);
	}

	/**
	 * The default burstAmount of 1 makes this true, so it is false only when the config sets
	 * burstAmount to zero or below.
	 */
	public boolean isAuto () {
		return burstAmount > 0;
	}
}
