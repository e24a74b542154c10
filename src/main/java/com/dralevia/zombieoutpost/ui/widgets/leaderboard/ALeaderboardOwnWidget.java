/*
 * Base for the player's own leaderboard entry. It holds the player data, leaves points display to
 * subclasses through setPoints, and calls reconstruct after the base XML initialization.
 * setOnClick does nothing here, so a click handler takes effect only in subclasses that override
 * it.
 */
package com.dralevia.zombieoutpost.ui.widgets.leaderboard;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.zombieoutpost.data.leaderboard.ILeaderboardPlayerData;

public abstract class ALeaderboardOwnWidget extends UIXTable {
	protected ILeaderboardPlayerData<?> data;

	public ILeaderboardPlayerData<?> getData() {
		return data;
	}

	public void setData(ILeaderboardPlayerData<?> data) {
		this.data = data;
	}

	@Override
	public void initFromXML(UIXScene scene, XmlReader.Element element) throws UIXException {
		super.initFromXML(scene, element);

		// reconstruct runs only after the base XML setup has finished.
		reconstruct();
	}

	protected abstract void reconstruct();

	public abstract void setPoints(CharSequence points);
	
	public void setOnClick(Runnable onClick) { }
}
