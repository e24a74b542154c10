/*
 * Podium for the top three players. The constructor obtains a background and three pedestal
 * widgets, sets their heights and padding from a PedestalConfig, and lays them out in second,
 * first, third order with the background behind. updatePedestalData reads ranks 1 to 3 from a
 * rank-keyed map and routes each one through setData to its pedestal, giving a missing rank zero
 * points and no player. setPointsIfOwn passes a points update to all three pedestals, and each
 * pedestal checks the user id itself.
 */
package com.dralevia.zombieoutpost.ui.widgets.leaderboard;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.leaderboard.ILeaderboardPlayerData;
import lombok.Data;

public class Pedestal extends UIXTable {

	public static final PedestalConfig DEFAULT_CONFIG = new PedestalConfig();

	protected APedestalBackground pedestalBackground;
	protected APedestalWidget firstPlacePedestal;
	protected APedestalWidget secondPlacePedestal;
	protected APedestalWidget thirdPlacePedestal;

	public void updatePedestalData(IntMap<ILeaderboardPlayerData> modelList) {
		for (int i = 1; i <= 3; i++) {
			// Keys are ranks, and an absent rank yields the null default.
			ILeaderboardPlayerData playerData = modelList.get(i, null);
			if (playerData == null) {
				setData(i, BigNumber.ZERO, null);
				continue;
			}
			// Points arrive as text and are parsed into a BigNumber.
			setData(i, BigNumber.make(playerData.getPointsString()), playerData.getPlayerGeneralData());
		}
	}

	public void setPointsIfOwn(String userId, BigNumber points) {
		firstPlacePedestal.setPointsIfOwn(userId, points);
		secondPlacePedestal.setPointsIfOwn(userId, points);
		thirdPlacePedestal.setPointsIfOwn(userId, points);
	}

	public Pedestal(
			ILeaderboardWidgetConstructor<? extends APedestalWidget> pedestalWidgetConstructor,
			ILeaderboardWidgetConstructor<? extends APedestalBackground> pedestalBackgroundWidgetConstructor
	) {
		this(DEFAULT_CONFIG, pedestalWidgetConstructor, pedestalBackgroundWidgetConstructor);
	}

	public Pedestal(PedestalConfig pedestalConfig,
					ILeaderboardWidgetConstructor<? extends APedestalWidget> pedestalWidgetConstructor,
					ILeaderboardWidgetConstructor<? extends APedestalBackground> pedestalBackgroundWidgetConstructor) {
		pedestalBackground = pedestalBackgroundWidgetConstructor.obtain();
		firstPlacePedestal = pedestalWidgetConstructor.obtain();
		secondPlacePedestal = pedestalWidgetConstructor.obtain();
		thirdPlacePedestal = pedestalWidgetConstructor.obtain();

		firstPlacePedestal.setPedestalHeight(pedestalConfig.firstPlacePedestalHeight);
		secondPlacePedestal.setPedestalHeight(pedestalConfig.secondPlacePedestalHeight);
		thirdPlacePedestal.setPedestalHeight(pedestalConfig.thirdPlacePedestalHeight);
		// libGDX Table.pad takes top, left, bottom, right in that order; the defaults give 135 on
		// each side.
		pad(pedestalConfig.innerPadTop, pedestalConfig.innerPadLeft, pedestalConfig.innerPadBottom, pedestalConfig.innerPadRight);

		// grow expands and fills each cell, so the three columns share the row's space.
		defaults().grow();
		// addActor places the background outside the table cells, so layout does not size or
		// position it, and adding it first puts it beneath the columns.
		addActor(pedestalBackground);
		// Adding second, first, third puts first place in the middle column.
		add(secondPlacePedestal);
		add(firstPlacePedestal);
		add(thirdPlacePedestal);

		// Moves first place to the last child index so it draws over its neighbours.
		firstPlacePedestal.toFront();
	}

	public void setData(int rank, BigNumber points, PlayerGeneralData playerData) {
		// Ranks other than 1 to 3 are ignored.
		if (rank == 1) {
			firstPlacePedestal.setData(rank, points, playerData);
		} else if (rank == 2) {
			secondPlacePedestal.setData(rank, points, playerData);
		} else if (rank == 3) {
			thirdPlacePedestal.setData(rank, points, playerData);
		}
	}

	@Override
	public void initFromXML(UIXScene scene, XmlReader.Element element) throws UIXException {
		// Only delegates to the base; unlike the pedestal parts, this class has no reconstruct
		// step.
		super.initFromXML(scene, element);
	}

	@Data
	public static class PedestalConfig {
		private int firstPlacePedestalHeight = 320;
		private int secondPlacePedestalHeight = 240;
		private int thirdPlacePedestalHeight = 200;

		private int innerPadTop = 0;
		private int innerPadLeft = 135;
		private int innerPadBottom = 0;
		private int innerPadRight = 135;

		/**
		 * A missing attribute keeps the current value, so an element with only innerPadLeft="100"
		 * changes the left pad and nothing else. innerPadTop and innerPadBottom are never read
		 * here and change only through their setters.
		 */
		public void loadFromXml(XmlReader.Element element) {
			this.firstPlacePedestalHeight =
					element.getIntAttribute("firstPlacePedestalHeight", this.firstPlacePedestalHeight);
			this.secondPlacePedestalHeight =
					element.getIntAttribute("secondPlacePedestalHeight", this.secondPlacePedestalHeight);
			this.thirdPlacePedestalHeight =
					element.getIntAttribute("thirdPlacePedestalHeight", this.thirdPlacePedestalHeight);
			this.innerPadLeft = element.getIntAttribute("innerPadLeft", this.innerPadLeft);
			this.innerPadRight = element.getIntAttribute("innerPadRight", this.innerPadRight);
		}
	}


}
