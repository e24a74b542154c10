/*
 * Shows the effect of upgrading one gear item by a level. The top row holds the rarity title, a
 * level caption, the current level, an arrow and the next level. The bottom row holds the profit
 * gain, the current profit percent, an arrow and the next profit percent. setFromItem reads the
 * item's rarity and level, asks PeacefulGearBalance for the profit percent at the current and the
 * next level, and fills the labels.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.PeacefulGearBalance;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class GearUpgradeInfoWidget extends Table {

	private ILabel rarityLabel;
	private ILabel plusFromCurrentLabel;

	private ILabel beforeUpgradeProfitLabel;
	private ILabel afterUpgradeProfitLabel;

	private ILabel beforeUpgradeLevelLabel;
	private ILabel afterUpgradeLevelLabel;

	public GearUpgradeInfoWidget() {
		setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#75706b")));

		Table topRow = constructTopRow();
		Table bottomRow = constructBottomRow();

		// With 23 of left padding and cells that expand and align left, both rows start at the
		// same x.
		padLeft(23);

		defaults().expand().left();

		add(topRow);
		row();
		add(bottomRow);
	}

	private Table constructTopRow() {
		Table table = new Table();

		ILabel levelLabel = makeLabel(GameFont.STROKED_28, I18NKeys.LEVEL_CAMEL.getKey());

		rarityLabel = makeLabel(GameFont.STROKED_28, null);

		beforeUpgradeLevelLabel = makeLabel(GameFont.STROKED_28, null);
		afterUpgradeLevelLabel = makeLabel(GameFont.STROKED_28, null);

		Image arrowImage = new Image(Resources.getDrawable("ui-stat-up-arrow"));

		// The first column of each row has a minimum width of 175, so the level and profit columns
		// start at about the same x even though the rows are separate tables.
		table.add(rarityLabel).minWidth(175);
		table.add(levelLabel);
		table.add(beforeUpgradeLevelLabel);

		table.add(arrowImage).padTop(12).spaceLeft(10).size(60, 51);

		table.add(afterUpgradeLevelLabel).spaceLeft(10);

		return table;
	}

	private Table constructBottomRow() {
		Table table = new Table();

		Image arrowImage = new Image(Resources.getDrawable("ui-stat-up-arrow"));

		// Uses a fixed colour for the gain text rather than the white that makeLabel uses.
		plusFromCurrentLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#95ef93"));

		// This label holds a localised pattern that setProfitPercents fills through format().
		beforeUpgradeProfitLabel = makeLabel(GameFont.STROKED_24, I18NKeys.ALL_PROFIT_N_PERCENT.getKey());
		afterUpgradeProfitLabel = makeLabel(GameFont.STROKED_24, null);

		table.add(plusFromCurrentLabel).minWidth(175);
		table.add(beforeUpgradeProfitLabel);

		table.add(arrowImage).padTop(8).spaceLeft(10).size(60, 51);

		table.add(afterUpgradeProfitLabel).spaceLeft(10);


		return table;
	}

	private ILabel makeLabel(GameFont font, String text) {
		// A null text leaves the label empty until a setter fills it.
		return Labels.make(font, ColorLibrary.WHITE.getColor(), text);
	}

	public void setRarity(PeacefulRarity rarity) {
		rarityLabel.setColor(rarity.getStyle().getTextColor());

		rarityLabel.setText(rarity.getTitle());
	}

	public void setFromItem (ItemSaveData item) {
		PeacefulGearItemData itemToCreate = item.getPeacefulGearItemData();

		// The level is cast to int, which drops any fractional part.
		int currentLevel = (int) item.getLevel();
		PeacefulRarity rarity = itemToCreate.getRarity();

		setRarity(rarity);
		setStartingLevel(currentLevel);

		PeacefulGearBalance pcb = GameData.get().getPcb();

		int currentProfit = pcb.getItemProfitPercent(rarity, currentLevel);
		// The next-level profit uses the same rarity at currentLevel + 1.
		int afterUpgradeProfit = pcb.getItemProfitPercent(rarity, currentLevel + 1);

		setProfitPercents(currentProfit, afterUpgradeProfit);
	}

	private void setStartingLevel(int currentLevel) {
		// The stored level is shown one-based, so a stored level 0 reads "1" before and "2" after
		// the upgrade.
		beforeUpgradeLevelLabel.setText(currentLevel + 1);
		afterUpgradeLevelLabel.setText(currentLevel + 2);
	}

	private void setProfitPercents(int currentProfit, int afterUpgradeProfit) {
		beforeUpgradeProfitLabel.format(currentProfit);
		afterUpgradeProfitLabel.setText(MiscUtils.append(afterUpgradeProfit, "%"));

		// Example: a current profit of 12 and a next profit of 15 give plus = 3, shown as "+3%".
		int plus = afterUpgradeProfit - currentProfit;
		plusFromCurrentLabel.setText(MiscUtils.append("+", plus, "%"));
	}

}
