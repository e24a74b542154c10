/*
 * Reads one routine trigger definition from an XML element: name, trigger type, loop flag and
 * camera y. Every other attribute is kept by key as a free-form parameter.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;

public class RoutineTriggerData {
	private final String name;
	private final String trigger;
	private final boolean loopable;
	private final float cameray;
	private ObjectMap<String, String> triggerParams = new ObjectMap<>();

	public String getName() {
		return name;
	}

	public String getTrigger() {
		return trigger;
	}

	public boolean isLoopable() {
		return loopable;
	}
	public float getCameray() {
		return cameray;
	}

	/**
	 * name is required, while trigger defaults to "none", loop to false and cameray to 0 when
	 * absent; parameter values stay as strings.
	 */
	public RoutineTriggerData(XmlReader.Element data) {
		this.name = data.getAttribute("name");
		this.trigger = data.getAttribute("trigger", "none");
		this.loopable = data.getBoolean("loop", false);
		this.cameray = data.getFloat("cameray", 0.0f);

		// every attribute other than the known ones is kept as a trigger parameter
		ObjectMap<String, String> attributes = data.getAttributes();
		for (ObjectMap.Entry<String, String> attr : attributes) {
			String key = attr.key;
			String value = attr.value;
			if (key.equals("name") || key.equals("trigger") || key.equals("loop") || key.equals("cameray")) {
				continue;
			}
			triggerParams.put(key, value);
		}
	}

	public ObjectMap<String, String> getTriggerParams() {
		return triggerParams;
	}
}
