/*
 * Holds camera settings read from an XML element's attributes: x and y, a vertical target with its
 * move duration, top and bottom values, zoom and un-zoom speed. The no-argument constructor keeps
 * the field defaults.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.XmlReader;
import lombok.Data;

@Data
public class CameraData {

	private float y;
	private float moveTo;
	private float moveToDuration = 1f;
	private float x;
	private float top = 5f;
	private float bottom = -5f;
	private float zoom = 1;
	private float unZoomSpeed = 3;

	public CameraData () {
	}

	public CameraData (XmlReader.Element xmlData) {
		this.y = xmlData.getFloatAttribute("y", 0f);
		// Defaults to the y just read, so y="3" with no moveTo gives moveTo 3.
		this.moveTo = xmlData.getFloatAttribute("moveTo", this.y);
		this.moveToDuration = xmlData.getFloatAttribute("moveToDuration", 1f);
		this.x = xmlData.getFloatAttribute("x", 0f);
		this.top = xmlData.getFloatAttribute("top", 5f);
		this.bottom = xmlData.getFloatAttribute("bottom", -5f);
		this.zoom = xmlData.getFloatAttribute("zoom", 1f);
		this.unZoomSpeed = xmlData.getFloatAttribute("unZoomSpeed", 3f);
	}

}
