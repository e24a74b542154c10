/*
 * Describes a purchasable item by name, price and an iapOnly flag, built from values or loaded
 * from XML or JSON.
 */
package com.dralevia.engine.platform;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.XmlReader;

public class Sku {

	private String name;
	private float price;
	private boolean iapOnly;

	public Sku() {

	}

	public String getName() {
		return name;
	}

	public float getPrice() {
		return price;
	}

	public boolean isIapOnly () {
		return iapOnly;
	}

	/**
	 * The long price is widened to float.
	 */
	public Sku(String name, long price) {
		this(name, price, false);

	}
	public Sku(String name, long price, boolean iapOnly) {
		this.name = name;
		this.price = price;
		this.iapOnly = iapOnly;

	}

	public Sku(XmlReader.Element element) {
		load(element);
	}

	public Sku(JsonValue value) {
		load(value);
	}


	/**
	 * Reads the price from the "cost" key; a missing key keeps the current value, and null input
	 * changes nothing.
	 */
	public void load (XmlReader.Element child) {
		if (child == null) return;
		name = child.get("name", this.name);
		price = child.getFloat("cost", this.price);
		iapOnly = child.getBoolean("iapOnly", this.iapOnly);
	}

	/**
	 * Same keys and fallbacks as the XML overload.
	 */
	public void load (JsonValue element) {
		if (element == null) return;
		name = element.getString("name", this.name);
		price = element.getFloat("cost", this.price);
		iapOnly = element.getBoolean("iapOnly", this.iapOnly);
	}

	public static Sku fromXml(XmlReader.Element element) {
		Sku sku = new Sku();
		sku.load(element);
		return sku;
	}

	/**
	 * Starts from the empty constructor, so for {"name":"gems","cost":4.99} the result has price
	 * 4.99 and iapOnly false.
	 */
	public static Sku fromJson(JsonValue element) {
		Sku sku = new Sku();
		sku.load(element);
		return sku;
	}

}
