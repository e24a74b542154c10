/*
 * Shows what one chest can drop and, optionally, a button to buy it. constructContent builds a
 * fixed layout once: the chest image, a row of two reusable reward boxes, a rounded panel listing
 * card drops, and an empty cell kept for the cost button. setData fills that layout for a given
 * ChestData. It clears the earlier drops, re-adds only the reward boxes the chest's rewards call
 * for, and builds a fresh row widget for each manager or renovation card payload. It also shows
 * the cost button or collapses its cell. The row widgets read live state from ASMRushController to
 * choose which manager or station icons to stack, and setData relies on the fields that
 * constructContent assigns, so constructContent must run first.
 */
package com.dralevia.zombieoutpost.ui.dialogs.lte.awesome;

import static com.dralevia.engine.fonts.Labels.make;
import static com.dralevia.zombieoutpost.ui.ColorLibrary.WHITE;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.lte.awesome.stations.ASMStation;
import com.dralevia.zombieoutpost.logic.shop.ManagerCardPayload;
import com.dralevia.zombieoutpost.logic.shop.RenovateCardPayload;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.logic.shop.UpgradeCurrencyPayload;
import com.dralevia.zombieoutpost.rush.asmrush.ASMManagerSystem;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class ASMManagerChestInfoDialog extends ADialog {
	/**
	 * Holds one row per card drop; it is cleared and refilled on each setData call, with every row
	 * widget newly built.
	 */
	private Table widgetContainer;
	private CostOffsetButton costButton;
	/**
	 * Built from the UP_TO_X key, but setData replaces its text with the total card count.
	 */
	private ILabel totalMaxCardsLabel;
	private RewardContainer scContainer;
	private RewardContainer ucContainer;
	/**
	 * Holds ucContainer and scContainer. Both are reused objects, and setData re-adds them only
	 * when a matching reward is found.
	 */
	private Table miscDropsSegment;
    private Image chestIcon;
	/**
	 * Last row of content, left empty at build time so setData can swap the cost button in or out
	 * without rebuilding the table.
	 */
	private Cell<?> costCell;

	public ASMManagerChestInfoDialog() {
		initDialogBorder();
		wrapTitle(850);
	}

	@Override
	protected void constructContent(Table content) {
        chestIcon = new Image();
        chestIcon.setScaling(Scaling.fit);

		// Not placed in the layout here; setData puts it into costCell only when a cost is given.
		costButton = new CostOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_36);

		content.pad(0, 42, 40, 42);

		// Built before anything is added because it assigns ucContainer and scContainer, which
		// setData later fills.
		miscDropsSegment = constructMiscDropsSegment();
		Table cardsInfoSegment = constructCardsInfoSegment();

        content.add(chestIcon).height(530).growX();
        content.row();
		content.add(miscDropsSegment).spaceTop(30);
		content.row();
		content.add(cardsInfoSegment).grow().spaceTop(35);
		content.row();
		costCell = content.add();
	}

	private Table constructMiscDropsSegment() {
		Table table = new Table();

		table.padLeft(50).padRight(50);

		// The UC box gets its icon drawable in setData; here only its icon cell grows to 140, up
		// from the 100 that RewardContainer sets.
		ucContainer = new RewardContainer(Color.valueOf("#aba2a0"), Color.valueOf("#5e5248"));
		ucContainer.iconCell.size(140);

		scContainer = new RewardContainer(Color.valueOf("#f1c947"), Color.valueOf("#c88b26"));
		scContainer.icon.setDrawable(Currency.SC.getDrawable());

		// These defaults apply to both boxes added below: each is 525 by 160, with a 50 gap
		// between them.
		table.defaults().size(525, 160).spaceLeft(50);

		table.add(ucContainer);
		table.add(scContainer);

		return table;
	}

	private Table constructCardsInfoSegment() {
		Table table = new Table();

		Drawable roundBG = Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7"));
		table.setBackground(roundBG);

		table.pad(10, 32, 44, 32);

		Image cardsDrawable = new Image(Resources.getDrawable("ui-cards-icon"), Scaling.fit);

		totalMaxCardsLabel = make(GameFont.STROKED_40, WHITE.getColor(), I18NKeys.UP_TO_X.getKey());

		// Formatting with an empty argument leaves only the UP_TO_X wording, so this label acts as
		// a prefix to totalMaxCardsLabel, which holds the number.
		ILabel upToLabel = make(GameFont.BOLD_40, Color.valueOf("#48403d"), I18NKeys.UP_TO_X.getKey());
		upToLabel.format("");

		Table labelContainer = new Table();
		labelContainer.add(upToLabel);
		labelContainer.add(totalMaxCardsLabel);
		labelContainer.add(cardsDrawable).size(85).spaceLeft(8).padBottom(8);

		widgetContainer = new Table();
		widgetContainer.padTop(26).top();
		// Each drop row is 234 tall and at least 1155 wide, and rows stack from the top with 26
		// between them.
		widgetContainer.defaults().height(234).growX().spaceTop(26).minWidth(1155);

		table.add(labelContainer);
		table.row();
		table.add(widgetContainer).grow();

		return table;
	}

    /**
     * Can be called again on the same dialog, since every dynamic part is cleared first. The
     * runnable is wired to the button only when cost is non-null.
     */
    public void setData(ChestData chestData, Runnable runnable, Cost cost) {
        chestIcon.setDrawable(chestData.getIcon());

        widgetContainer.clearChildren();

        titleLabel.setText(chestData.getTitle());

        miscDropsSegment.clearChildren();

		// A null cost collapses the cell to zero size, pad and spacing, so no empty gap is left
		// below the card panel.
		if (cost == null) {
			costCell.setActor(null).size(0).pad(0).space(0);
		} else {
			costCell.setActor(costButton).width(420).height(200).spaceTop(50);
			costButton.setCost(cost);
			costButton.setOnClick(runnable);
		}

        Array<ARewardPayload> rewards = chestData.getRewards();
        for (ARewardPayload reward : rewards) {
            // Only the first reward of the undecided item's consume payload is inspected, and only
            // a ScalableSCPayload changes the display; any other inner type is skipped.
            if (reward instanceof UndecidedItemPayload) {
                UndecidedItemPayload payload = (UndecidedItemPayload) reward;

                ARewardPayload rewardPayload = payload.getConsumePayload().getRewards().first();

                if (rewardPayload instanceof ScalableSCPayload) {
                    // Borrowed from a pool and freed only after getFriendlyString has produced the
                    // label text.
                    BigNumber scAmount = BigNumber.pool();
                    ((ScalableSCPayload) rewardPayload).getRealCount(scAmount);
                    // Example: a real count of 500 with a fixed count of 2 and an additional count
                    // of 1 gives 500 × 3 = 1500.
                    scAmount.multiply(payload.getFixedItemCount() + payload.getAdditionalItemCount());

                    scContainer.amountLabel.setText(scAmount.getFriendlyString());
                    // If several such rewards appear, the same box is reused and its amount comes
                    // from the last one.
                    miscDropsSegment.add(scContainer);

                    scAmount.free();
                }
            } else if (reward instanceof UpgradeCurrencyPayload) {
                UpgradeCurrencyPayload payload = (UpgradeCurrencyPayload) reward;

                // Shows the maximum as a plain number, with no friendly formatting.
                ucContainer.amountLabel.setText(payload.getMax() + "");

                ucContainer.icon.setDrawable(Currency.UC.getDrawable());
                miscDropsSegment.add(ucContainer);
            } else if (reward instanceof  ManagerCardPayload) {
                ManagerCardPayload payload = (ManagerCardPayload) reward;

                // A new widget is built for each payload, so two payloads with the same rarity
                // give two rows.
                ManagerDropWidget widget = getWidgetForRarity(payload.getRarity());
                widget.upToLabel.format(payload.getMaxCount());

                float probability = payload.getProbability();
                // A percent sign is appended to the simplified value, so the payload's probability
                // is shown as a percentage as it stands.
                widget.chancePercentLabel.setText(MiscUtils.simplifyFloat(probability) + "%");

                widgetContainer.add(widget);
                widgetContainer.row();
            } else if (reward instanceof RenovateCardPayload) {
                RenovateCardPayload payload = (RenovateCardPayload) reward;
                RenovationDropWidget renovationDropWidget = new RenovationDropWidget();
                renovationDropWidget.init(payload);
                widgetContainer.add(renovationDropWidget);
                widgetContainer.row();

            }
        }

		// Computed by ASMManagerSystem from the whole chest, apart from the rows built above.
		totalMaxCardsLabel.setText(ASMManagerSystem.getManagerAndRenovationCardsCountFromChestData(chestData));

    }

	@Override
	protected Color getTitleFontColor() {
		return Color.valueOf("#454545");
	}

	/**
	 * The constructor sets up the layout and the rarity title, and initForRarity then applies the
	 * colours and manager icons; both steps are needed.
	 */
	private ManagerDropWidget getWidgetForRarity (PeacefulRarity rarity) {
		ManagerDropWidget widget = new ManagerDropWidget(rarity);
		widget.initForRarity(rarity);

		return widget;
	}

	/**
	 * One drop row for manager cards of a single rarity: a stack of manager portraits, the rarity
	 * name with a max count, and the drop chance. It does not take touch input.
	 */
	private static class ManagerDropWidget extends BorderedTable {
		final Table iconStackTable;
		ILabel upToLabel;
		ILabel chancePercentLabel;

		ManagerDropWidget(PeacefulRarity rarity) {
			setTouchable(Touchable.disabled);

			iconStackTable = new Table();

			ILabel rarityLabel = make(GameFont.BOLD_28, Color.valueOf("#48403d"), rarity.getTitle());

			upToLabel = make(GameFont.BOLD_28, Color.valueOf("#48403d"), I18NKeys.UP_TO_X.getKey());

			Table labelContainer = new Table();
			labelContainer.defaults().expandX().left();
			labelContainer.add(rarityLabel);
			labelContainer.row();
			labelContainer.add(upToLabel);

			Table chestPatternContainer = new Table();

			// Eight pattern images stacked vertically form a strip beside the chance text.
			for (int i = 0; i < 8; i++) {
				Image chestPattern = new Image(Resources.getDrawable("ui-shop-gear-chest-pattern"), Scaling.fit);
				chestPatternContainer.add(chestPattern).row();
			}

			ILabel chanceLabel = make(GameFont.BOLD_28, Color.valueOf("#473f3c"), I18NKeys.CHANCE.getKey());

			chancePercentLabel = make(GameFont.STROKED_28, Color.valueOf("#99f497"));

			Table chanceContainer = new Table();
			chanceContainer.padLeft(50).padRight(50);
			chanceContainer.add(chanceLabel);
			chanceContainer.row();
			chanceContainer.add(chancePercentLabel);

			Table chancePatternContainer = new Table();
			chancePatternContainer.left();
			chancePatternContainer.add(chestPatternContainer).left().growY();
			chancePatternContainer.add(chanceContainer).expand();

			// The icon table has a fixed width because its children are placed by absolute
			// position rather than by cells.
			add(iconStackTable).width(350).padLeft(45);
			add(labelContainer).spaceLeft(10);
			add(chancePatternContainer).expandX().right();
		}

		void initForRarity(PeacefulRarity rarity) {
			RarityStyle rarityStyle = rarity.getStyle();

			setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(rarityStyle.getBorderColor()));
			setBackground(Squircle.SQUIRCLE_35.getDrawable(rarityStyle.getAccentColor()));

			// The icons shown depend on the managers this system lists at the moment the row is
			// built.
			ASMManagerSystem managerSystem = ASMRushController.get().getManagerSystem();

			Array<Manager<?>> managers = managerSystem.getManagersByRarity(rarity);

			float offset = 0;
			for (int i = 0; i < managers.size; i++) {
				Manager manager = managers.get(i);
				// Every icon but the last is drawn at 0.7 alpha; the last is added last, so it
				// draws on top, fully opaque.
				boolean transparent = !(i == managers.size - 1);
				Table managerIcon = getManagerIcon(manager.getData(), transparent);
				iconStackTable.addActor(managerIcon);
				// Each icon sits 29 to the right of the one before and is centred vertically on
				// the table's origin; for three managers the x positions are 0, 29 and 58.
				managerIcon.setPosition(offset, -managerIcon.getHeight() * 0.5f);
				offset += 29;
			}
		}

		Table getManagerIcon(ManagerData managerData, boolean transparent) {
			Table container = new Table();

			PeacefulRarity rarity = managerData.getRarity();

			Image widgetIcon = new Image(managerData.getIconDrawable(), Scaling.fit);

			// The background is found by mapping the PeacefulRarity ordinal to a DrawRarity, so it
			// depends on the two enums lining up.
			Drawable bg = DrawRarity.fromNumber(rarity.ordinal()).getStyle().getBackgroundDrawable();
			container.setBackground(bg);

			if (transparent) {
				widgetIcon.getColor().a = 0.7f;
			}

			container.bottom();
			// Negative top and side padding lets the portrait overflow the container by 89 above
			// and 58 on each side while staying bottom-aligned.
			container.add(widgetIcon).grow().pad(-89, -58, 0, -58);
			// Sized by hand because the parent positions it with setPosition, not through cell
			// layout.
			container.setSize(196, 196);

			return container;
		}
	}

	/**
	 * A rounded box showing an "up to" prefix, an amount and a currency icon, with a separate
	 * border drawn around it.
	 */
	private static class RewardContainer extends Table {
		Image icon;
		ILabel amountLabel;
		Cell<Image> iconCell;

		RewardContainer(Color bg, Color border) {
			// Added as the last child so the border draws over the background and contents; pad -8
			// pushes it 8 beyond the box on every side.
			Table fillParentBorder = new Table();
			fillParentBorder.setFillParent(true);
			Image borderImage = new Image(Squircle.SQUIRCLE_35_BORDER.getDrawable(border));
			fillParentBorder.add(borderImage).pad(-8).grow();

			Drawable sc = Squircle.SQUIRCLE_25.getDrawable(bg);
			setBackground(sc);

			icon = new Image();
			icon.setScaling(Scaling.fit);

			amountLabel = make(GameFont.STROKED_32, WHITE.getColor());

			ILabel upToLabel = make(GameFont.BOLD_32, Color.valueOf("#48403d"), I18NKeys.UP_TO_X.getKey());
			upToLabel.format("");
			// In a 250-wide, right-aligned cell, long translations are cut with an ellipsis
			// instead of pushing the amount aside.
			upToLabel.setEllipsis(true);
			upToLabel.setAlignment(Align.right);

			add(upToLabel).size(250);
			add(amountLabel);

			// Kept so the owner can resize the icon, as is done for the UC box.
			iconCell = add(icon).size(100).spaceLeft(9);

			addActor(fillParentBorder);
		}
	}

	/**
	 * A drop row for renovation cards. It uses the same layout as ManagerDropWidget but fixed grey
	 * colours, and it stacks station icons in place of managers.
	 */
	private static class RenovationDropWidget extends BorderedTable {
		private final Table iconStackTable;
		private final ILabel upToLabel;
		private final ILabel chancePercentLabel;


		public RenovationDropWidget() {

			setTouchable(Touchable.disabled);

			setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#aba2a0")));
			setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#5e5248")));

			iconStackTable = new Table();


			ILabel rarityLabel = make(GameFont.BOLD_28, Color.valueOf("#48403d"), I18NKeys.RENOVATION_CARD.getKey());

			rarityLabel.setAlignment(Align.left);
			rarityLabel.setWrap(true);

			upToLabel = make(GameFont.BOLD_28, Color.valueOf("#48403d"), I18NKeys.UP_TO_X.getKey());

			Table labelContainer = new Table();
			labelContainer.defaults().expandX().left();
			// The fixed width together with wrapping lets a long card name break onto more lines
			// instead of widening the row.
			labelContainer.add(rarityLabel).width(400);
			labelContainer.row();
			labelContainer.add(upToLabel);

			Table chestPatternContainer = new Table();

			for (int i = 0; i < 8; i++) {
				Image chestPattern = new Image(Resources.getDrawable("ui-shop-gear-chest-pattern"), Scaling.fit);
				chestPatternContainer.add(chestPattern).row();
			}

			ILabel chanceLabel = make(GameFont.BOLD_28, Color.valueOf("#473f3c"), I18NKeys.CHANCE.getKey());

			chancePercentLabel = make(GameFont.STROKED_28, Color.valueOf("#99f497"));

			Table chanceContainer = new Table();
			chanceContainer.padLeft(50).padRight(50);
			chanceContainer.add(chanceLabel);
			chanceContainer.row();
			chanceContainer.add(chancePercentLabel);

			Table chancePatternContainer = new Table();
			chancePatternContainer.left();
			chancePatternContainer.add(chestPatternContainer).left().growY();
			chancePatternContainer.add(chanceContainer).expand();

			add(iconStackTable).width(350).padLeft(45);
			add(labelContainer).spaceLeft(10);
			add(chancePatternContainer).expandX().right();
		}

		/**
		 * Adds icons on each call, so it is meant to be called once per widget.
		 */
		public void init(RenovateCardPayload payload) {
			upToLabel.format(payload.getMaxCount());

			float probability = payload.getProbability();
			chancePercentLabel.setText(MiscUtils.simplifyFloat(probability) + "%");

			Array<ASMStation<?>> allStations = ASMRushController.get().getSaveState().getState().getStations();

			Array<ASMStation<?>> stationsToRenovate = new Array<>();


			// The loop runs from 0 through getUnlockedStationsSize inclusive. For example, a size
			// of 2 adds stations 0, 1 and 2, which gives three stacked cards.
			if (payload.isWildCard()) {
				//wildcard
				int unlockedStations = payload.getUnlockedStationsSize();
				for (int i = 0; i <= unlockedStations; i++) {
					stationsToRenovate.add(allStations.get(i));
				}

			} else {
				// A non-wildcard card shows the one station at its index in the save-state station
				// list.
				stationsToRenovate.add(allStations.get(payload.getStationIndex()));
			}

			float offset = 0;
			for (int i = 0; i < stationsToRenovate.size; i++) {
				ASMStation<?> station = stationsToRenovate.get(i);
				boolean transparent = !(i == stationsToRenovate.size - 1);
				Table managerIcon = getCard(station, transparent);
				iconStackTable.addActor(managerIcon);
				managerIcon.setPosition(offset, -managerIcon.getHeight() * 0.5f);
				offset += 29;
			}

		}

		private Table getCard(ASMStation<?> station, boolean transparent) {
			Table container = new Table();

			// Renovation cards always use the common-rarity background.
			PeacefulRarity rarity = PeacefulRarity.COMMON;

			Image widgetIcon = new Image(station.getProducingIcon(), Scaling.fit);

			Image wrenchIcon = new Image(Resources.getDrawable("ui-asm-renovation-wrench"), Scaling.fit);

			Table wrenchContainer = new Table();
			// The wrench is added as a free actor before the icon cell, so the station icon draws
			// over it.
			wrenchContainer.setFillParent(true);
			wrenchContainer.add(wrenchIcon).grow().pad(20);
			container.addActor(wrenchContainer);

			Cell<Image> widgetIconCell = container.add(widgetIcon).grow();

			container.setSize(196, 196);

			Drawable bg = DrawRarity.fromNumber(rarity.ordinal()).getStyle().getBackgroundDrawable();
			container.setBackground(bg);

			if (transparent) {
				widgetIcon.getColor().a = 0.7f;
				wrenchIcon.getColor().a = 0.7f;
				// A faded card pads its icon far more on the right than on the left, which shifts
				// it left; the front card is padded evenly at 30.
				widgetIconCell.pad(30, 3, 30, 57);
			} else {
				widgetIconCell.pad(30);
			}

			return container;
		}
	}
}
