/*
 * Base for one leaderboard row. It holds the player data and leaves rank, points and
 * reconstruction to subclasses. It can also block layout invalidation: while layoutBlocked is
 * true, invalidateHierarchy returns early, so changes to the row send no layout request to it or
 * its parents. free clears that flag.
 */
package com.dralevia.zombieoutpost.ui.widgets.leaderboard;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.zombieoutpost.data.leaderboard.ILeaderboardPlayerData;

public abstract class ALeaderboardRowWidget extends UIXTable {
	private ILeaderboardPlayerData<?> data;

	private boolean layoutBlocked;

	public void setData(ILeaderboardPlayerData<?> data) {
		this.data = data;
	}

	public ILeaderboardPlayerData<?> getData() {
		return data;
	}

	@Override
	public void initFromXML(UIXScene scene, XmlReader.Element element) throws UIXException {
		super.initFromXML(scene, element);

		reconstruct();
	}

	/**
	 * Resets only the blocking flag; the stored data is left as it was.
	 */
	public void free() {
		layoutBlocked = false;
	}

	public boolean isLayoutBlocked() {
		return layoutBlocked;
	}

	@Override
	public void invalidateHierarchy() {
		// Skipping the super call means neither this row nor any ancestor is marked for relayout.
		if (layoutBlocked) {
			return;
		}
		super.invalidateHierarchy();
	}

	public void setLayoutBlocked(boolean layoutBlocked) {
		this.layoutBlocked = layoutBlocked;
	}

	public abstract void setRank(int rank);

	public abstract void setPoints(BigNumber points);

	public void setOwnView() { }

	protected abstract void reconstruct();
}
