/*
 * Lays out the seasonal arena reward for the player's current league as a vertical stack of up to
 * three segments: a banner for the main reward, full-width rows for secondary rewards, and a
 * horizontal strip of small icons for the rest. setReward reads the league from save data and gets
 * that league's payload list and group counts. It rebuilds only the segments whose count is
 * positive, then walks the payloads in order and sends each one to the segment its index falls
 * into. The three nested widget classes render single entries inside those segments.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.AMQItem;
import com.dralevia.zombieoutpost.logic.missions.ArenaRewardCategory;
import com.dralevia.zombieoutpost.logic.missions.ArenaRewardType;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.MissionCurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.SpecialEquipPayload;
import com.dralevia.zombieoutpost.logic.shop.TimedBoostPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.widgets.missions.PetStatWidget;

public class ArenaRewardInfoView extends Table {

	/**
	 * Created by constructMainRewardSegment and filled by setMainReward, so they are null until a
	 * reward with a positive main count has been set.
	 */
	private ILabel bannerNameLabel;
	private ILabel bannerDescriptionLabel;

	private Image bannerImage;
	/**
	 * Replaced on every setReward that has secondary or misc rewards. addSecondaryPayload and
	 * addMiscPayload write into whichever instance was built last, so a segment must be built
	 * before its payloads are added.
	 */
	private Table secondarySegment;
	private Table miscSegment;

	private final float WIDGET_SIZE = 142f;
	/**
	 * Width of every segment. The constructor applies it as the cell default, and the dialog reads
	 * it through getCONTAINER_WIDTH.
	 */
	private final float CONTAINER_WIDTH = 1062f;

	public Image getBannerImage () {
		return bannerImage;
	}

	public ArenaRewardInfoView () {
		// Every cell added to this view, which means each segment, defaults to the full container
		// width.
		defaults().width(CONTAINER_WIDTH);
	}

	private Table constructMainRewardSegment () {
		Table main = new Table();

		// The goldenrod background shows as a frame because the inner content table is added with
		// 10 of padding on every side.
		main.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.DARK_GOLDENROD.getColor()));

		Table content = new Table();
		content.pad(20);
		content.setBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.PASTEL_ORANGE.getColor()));

		bannerImage = new Image();
		bannerImage.setScaling(Scaling.fit);

		Table bottomPart = new Table();

		bannerNameLabel = Labels.make(GameFont.BOLD_36);
		bannerNameLabel.setWrap(true);

		bannerDescriptionLabel = Labels.make(GameFont.BOLD_28);
		bannerDescriptionLabel.setWrap(true);

		bottomPart.top().left();
		bottomPart.add(bannerNameLabel).expandX().left().width(680);
		bottomPart.row();
		bottomPart.add(bannerDescriptionLabel).padTop(20).width(680);

		// The image is fixed at 235x330 with fit scaling, so perk art of any aspect ratio is
		// letterboxed inside that box.
		content.add(bannerImage).size(235, 330).expand().left().padLeft(35);
		content.add(bottomPart).expand().left().padLeft(15).top().padTop(15).padBottom(15);

		main.add(content).grow().pad(10);

		return main;
	}

	private Table constructSecondaryRewardsSegment () {
		Table secondaryRewards = new Table();

		secondaryRewards.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.SILVER_FOIL.getColor()));
		secondaryRewards.pad(60);
		// Each secondary row defaults to the container width and a height of 210, which matches
		// the 210-high icon cell in the row widgets.
		secondaryRewards.defaults().width(CONTAINER_WIDTH).height(210f);

		return secondaryRewards;
	}

	private Table constructMiscRewardsSegment () {
		Table miscRewards = new Table();
		miscRewards.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.PALE_SILVER.getColor()));
		miscRewards.padTop(25).padBottom(30);
		miscRewards.clearChildren();
		return miscRewards;
	}

	public void setReward (ArenaRewardCategory reward) {
		// Removes the previous segments so the same view can be reused for another reward.
		clearChildren();

		int league = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getLeague();
		// Payloads are ordered as main first, then secondary, then misc, and the counts below mark
		// where each group ends.
		Array<ARewardPayload> rewards = reward.getPayloadsArray(ArenaRewardType.Seasonal, league).getRewards();
		int totalMainRewardsCount = reward.getMainCount(league);
		int totalSecondaryCount = reward.getSecondaryCount(league);
		int totalMisCount = reward.getMisCount(league);

		// The first payload must be a TimedBoostPayload, because setMainReward casts it.
		if (totalMainRewardsCount > 0) {
			Table mainSegment = constructMainRewardSegment();
			setMainReward(reward, rewards.get(0));
			add(mainSegment);
			row();
		}
		if (totalSecondaryCount > 0) {
			// secondary
			secondarySegment = constructSecondaryRewardsSegment();
			secondarySegment.clearChildren();
			add(secondarySegment).padTop(30);
			row();
		}
		float size = 0;
		if (totalMisCount > 0) {
			miscSegment = constructMiscRewardsSegment();
			miscSegment.clearChildren();
			// For example, with 4 misc rewards each box is 1062/4 = 265.5 wide and the gap is
			// 13.275. The icon size from UIUtils.calculateSize is capped at 100, and it stays 0
			// unless a misc segment is built.
			float boxSize = CONTAINER_WIDTH / totalMisCount;
			float spaceLeft = boxSize * 0.05f;
			size = Math.min(UIUtils.calculateSize(totalMisCount, CONTAINER_WIDTH, spaceLeft), 100f);
			miscSegment.padLeft(5).padRight(5);
			miscSegment.defaults().expandX().spaceLeft(spaceLeft);
			add(miscSegment).minHeight(277).padTop(30);
		}

		// Example: a main count of 1, a secondary count of 2 and 6 payloads. Index 0 is the
		// banner, indices 1 and 2 become secondary rows, and indices 3 to 5 go to the misc strip.
		for (int i = totalMainRewardsCount; i < rewards.size; i++) {
			if (i < totalMainRewardsCount + totalSecondaryCount) {
				ARewardPayload reward1 = rewards.get(i);
				addSecondaryPayload(reward1);
			} else {
				addMiscPayload(rewards.get(i), size);
			}
		}

	}

	private void setMainReward (ArenaRewardCategory missionItemData, ARewardPayload payload) {
		// Any payload type other than TimedBoostPayload throws ClassCastException here.
		TimedBoostPayload boostPayload = (TimedBoostPayload) payload;
		TimedPerkData timedPerk = GameData.get().getTimedPerk(boostPayload.getPerkId());
		String titleOverride = timedPerk.getTitleOverride();
		CharSequence description = timedPerk.getDescription();

		// Only the title is tinted by the category's rarity, and the description keeps the label's
		// default color.
		Color itemTextColor = ColorLibrary.RarityColor.getItemTextColor(missionItemData.getRarity());

		bannerNameLabel.setColor(itemTextColor);
		bannerNameLabel.setText(titleOverride);
		bannerDescriptionLabel.setText(description);


		String icon = timedPerk.getXml().get("icon");
		// The banner art name is the perk's xml icon attribute with "-full" appended.
		Drawable image = Resources.getDrawable(icon + "-full");
		bannerImage.setDrawable(image);
	}

	private void addSecondaryPayload (ARewardPayload payload) {
		Table payloadRender = makeSecondaryRewardView(payload);
		// Table spacing applies only between cells, so the first row has no 100 gap above it.
		secondarySegment.add(payloadRender).grow().spaceTop(100);
		secondarySegment.row();
	}

	private void addMiscPayload (ARewardPayload payload, float size) {
		MiscRewardWidget widget = new MiscRewardWidget(size);
		Drawable icon = UIUtils.getBorderedDrawable(payload);
		// Only gems, chests and mission currencies get a caption. Other types keep the empty text,
		// so their label shows the count followed by a single space.
		CharSequence text = "";
		if (payload instanceof HCPayload) {
			text = API.get(Localization.class).getTranslatedKey("GEMS");
		} else if (payload instanceof ChestPayload) {
			ChestPayload chestPayload = ((ChestPayload) payload);
			// The chest title is looked up in the game's chest map by the payload's name and then
			// translated.
			String chestTitle = GameData.get().getChestMap().get(chestPayload.getName()).getTitle();
			text = API.get(Localization.class).getTranslatedKey(chestTitle);
		} else if (payload instanceof MissionCurrencyPayload) {
			ICurrency type = ((MissionCurrencyPayload) payload).getType();
			text = API.get(Localization.class).getTranslatedKey(type.getTitle());
		}

		widget.setText(payload.getCount(), text);
		widget.setIcon(icon);

		// expandY with top alignment pins each widget to the top of the strip, which has a minimum
		// height of 277, so captions of different lengths don't shift the icons.
		miscSegment.add(widget).expandY().top();
	}

	private Table makeSecondaryRewardView (ARewardPayload payload) {
		Table returnTable = null;
		if (payload instanceof ChestPayload) {
			ChestPayload chestPayload = ((ChestPayload) payload);
			String name = chestPayload.getName();
			CharSequence title = payload.getTitle();
			Drawable borderedDrawable = UIUtils.getBorderedDrawable(payload);
			// Chests whose name starts with "pet" show the unique-pet key instead of a count. All
			// other chests show "x" followed by the count text.
			String subtitle = name.startsWith("pet") ?
					I18NKeys.UNIQUE_PET.getKey() :
					"x" + payload.getCountText();
			returnTable = new SecondaryRewardWidget(title, subtitle, borderedDrawable);
		} else if (payload instanceof TimedBoostPayload) {
			String perkId = ((TimedBoostPayload) payload).getPerkId();
			TimedPerkData timedPerk = GameData.get().getTimedPerk(perkId);
			returnTable = new SecondaryRewardWidget(timedPerk.getTitleOverride(), timedPerk.getDescription(), timedPerk.getIcon());
		} else if (payload instanceof SpecialEquipPayload) {
			SpecialEquipPayload specialPayload = (SpecialEquipPayload) payload;
			AMQItem item = specialPayload.getItem();
			// Pets get a dedicated widget with stats. Other special items use the item title, the
			// payload description and the icon from getItemIcon.
			if (item instanceof MPetItem) {
				MPetItem petItem = (MPetItem) item;
				returnTable = new SecondaryPetRewardWidget(petItem);
			} else {
				String title = item.getTitle();
				String description = specialPayload.getDescription();
				// get icon
				Drawable icon = getItemIcon(specialPayload);

				returnTable = new SecondaryRewardWidget(title, description, icon);
			}
		} else if (payload instanceof HCPayload) {
			returnTable = new SecondaryRewardWidget(payload.getTitle(),
													"",
													UIUtils.getBorderedDrawable(payload));
		} else if (payload instanceof UndecidedItemPayload) {
			UndecidedItemPayload undecidedItemPayload = (UndecidedItemPayload) payload;
			returnTable = new SecondaryRewardWidget(payload.getTitle(),
													undecidedItemPayload.getRarityFilter().getName(),
													UIUtils.getBorderedDrawable(payload));
		} else if (payload instanceof MissionCurrencyPayload) {
			returnTable = new SecondaryRewardWidget(payload.getTitle(),
													"x" + payload.getCountText(),
													UIUtils.getBorderedDrawable(payload));
		} else {
			// Unknown payload types render with placeholder text and no image instead of throwing.
			returnTable = new SecondaryRewardWidget("none", "none", null);
		}

		return returnTable;
	}

	/**
	 * For a pet, the full art under ui/mission-items/pets/ is used. If Resources throws
	 * GdxRuntimeException, the stack trace is printed and the item's own icon is returned. Non-pet
	 * items always use their own icon.
	 */
	private Drawable getItemIcon (SpecialEquipPayload payload) {
		AMQItem baseItem = payload.getItem();
		if (baseItem instanceof MPetItem) {
			MPetItem petItem = (MPetItem) baseItem;
			String iconName = GameData.get().getMissionGameData().getPetItemData(petItem.getName())
					.getXmlData().get("icon");
			try {
				return Resources.getDrawable("ui/mission-items/pets/" + iconName + "-full");
			} catch (GdxRuntimeException e) {
				e.printStackTrace();
				return baseItem.getIcon();
			}
		} else {
			return baseItem.getIcon();
		}
	}

	public float getCONTAINER_WIDTH () {
		return CONTAINER_WIDTH;
	}

	/**
	 * One secondary row: a 200x210 icon on the left and a 720-wide column with a white wrapped
	 * title over a grey wrapped description.
	 */
	private static class SecondaryRewardWidget extends Table {

		public SecondaryRewardWidget (CharSequence title, CharSequence description, Drawable drawable) {
			ILabel titleLabel = Labels.make(GameFont.BOLD_36, Color.WHITE, title);
			titleLabel.setWrap(true);
			ILabel descriptionLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#706f69"), description);
			descriptionLabel.setWrap(true);

			Table text = new Table();
			text.top().left().defaults().growX();
			text.add(titleLabel);
			text.row();
			text.add(descriptionLabel).padTop(15);

			Image icon1 = new Image(drawable, Scaling.fit);
			add(icon1).size(200, 210).expandX().left().padLeft(30);
			add(text).width(720).expand().left().padLeft(10).top();
		}
	}

	/**
	 * Uses the same icon and column layout as SecondaryRewardWidget, but the title row also
	 * carries a star strip and the description is a stats panel.
	 */
	private static class SecondaryPetRewardWidget extends Table {

		public SecondaryPetRewardWidget (MPetItem petItem) {
			ILabel titleLabel = Labels.make(GameFont.BOLD_36, Color.valueOf("#f4e7de"), petItem.getTitle());
			titleLabel.setWrap(true);
			PetStatWidget petStatWidget = new PetStatWidget(GameFont.BOLD_24);
			petStatWidget.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("99a799")));
			petStatWidget.showOnlyNonZeroStats();
			petStatWidget.updateFrom(petItem);
			petStatWidget.pad(15, 30, 15, 30);

			Table rarityPart = new Table();
			rarityPart.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("99a799")));
			rarityPart.pad(0, 15, 0, 15).defaults().space(10).size(35);
			MRarity rarity = petItem.getRarity();
			Color pastel = ColorLibrary.getPastelRarityColor(rarity.getRarity());
			// Adds one 35-pixel star per rarity star, spaced 10 apart and tinted with the rarity's
			// pastel color.
			for (int i = 0; i < rarity.getStars(); i++) {
				rarityPart.add(new Image(Resources.getDrawable("ui/ui-mini-star", pastel)));
			}

			Table wrapTable = new Table();
			wrapTable.add(titleLabel).padLeft(10).width(550);
			wrapTable.add(rarityPart).expand().left().spaceLeft(20).height(50);

			Table description = new Table();
			description.top().left().defaults().growX();
			description.add(wrapTable);
			description.row();
			description.add(petStatWidget).spaceTop(15).padBottom(20);

			Image icon1 = new Image(petItem.getIcon(), Scaling.fit);
			add(icon1).size(200, 210).expandX().left().padLeft(30);
			add(description).expand().left().top().width(720);
		}
	}

	/**
	 * A compact cell for the misc strip: a square icon of the given size over a centered, wrapped
	 * caption.
	 */
	static class MiscRewardWidget extends Table {

		private final Image icon = new Image();
		private final Label countLabel;

		public MiscRewardWidget (float size) {
			icon.setScaling(Scaling.fit);

			countLabel = Labels.make(GameFont.BOLD_22, ColorLibrary.WENGE.getColor());
			countLabel.setAlignment(Align.center);
			countLabel.setWrap(true);

			add(icon).size(size).grow();
			row();
			// The caption is twice the icon width, so a size of 100 gives a 200-wide caption that
			// may extend past the icon on both sides.
			add(countLabel).padTop(15).width(size * 2f);
		}

		public void setIcon (Drawable image) {
			icon.setDrawable(image);
		}

		public void setText (int count, CharSequence text) {
			// A count of 5 with text T produces the caption "5 T".
			final StringBuilder sb = new StringBuilder();
			sb.append(count);
			sb.append(' ').append(text);
			countLabel.setText(sb.toString());
		}
	}
}
