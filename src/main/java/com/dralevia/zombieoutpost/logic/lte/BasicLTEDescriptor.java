/*
 * Descriptor for a basic limited-time event, built from its XML element by the engine's
 * descriptor.
 */
package com.dralevia.zombieoutpost.logic.lte;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.logic.lte.LTEDescriptor;

public class BasicLTEDescriptor extends LTEDescriptor {

	public BasicLTEDescriptor (XmlReader.Element xml) {
		super(xml);
	}
}
