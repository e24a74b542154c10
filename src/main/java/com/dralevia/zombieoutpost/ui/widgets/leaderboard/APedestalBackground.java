/*
 * Backdrop behind the pedestal columns that runs the subclass reconstruct hook once base XML
 * initialization has completed.
 */
package com.dralevia.zombieoutpost.ui.widgets.leaderboard;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.sceneuix.elements.UIXTable;

public abstract class APedestalBackground extends UIXTable {
	@Override
	public void initFromXML(UIXScene scene, XmlReader.Element element) throws UIXException {
		super.initFromXML(scene, element);

		reconstruct();
	}

	protected abstract void reconstruct();
}
