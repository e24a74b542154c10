/*
 * Builds a card for one arena reward tier: a header or side label, a row of reward icons sized to
 * fit the row, and for the top two tiers a colored border, a drop shade and, for seasonal rewards,
 * an info button. The constructor takes the payload from the category, fills the icon row through
 * fillFromRewardPayload, then adds the background and overlays. Calling initForClaim afterwards
 * overlays a claim button that sends the same payload through ArenaClient. Each icon gets a click
 * action chosen by its payload type, which is most often a toast naming the reward.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.arena.ArenaClient;
import com.dralevia.zombieoutpost.logic.missions.AMQItem;
import com.dralevia.zombieoutpost.logic.missions.ArenaRewardCategory;
import com.dralevia.zombieoutpost.logic.missions.ArenaRewardType;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.MissionCurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.SpecialEquipPayload;
import com.dralevia.zombieoutpost.logic.shop.TimedBoostPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PressableTable;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;

public class SeasonRewardWidget extends Table {
	private final Table rewardContainer;
	private final Image shadeImg;
	private boolean shade = false;
	private final float SHADE_Y_OFFSET = 25f;
	private final float SHADE_X_OFFSET = 10f;
	private final RewardPayload payload;

	private final Table borderWrap;

	/**
	 * For COMMON rarity the label is switched to the TOP_X key and placed in a fixed-width left
	 * segment beside the row. Every other rarity puts the label above the row. The label is
	 * formatted with the category description only later, so either key receives the same
	 * argument.
	 */
	public SeasonRewardWidget(ArenaRewardCategory category, ArenaRewardType type, int actorOrder) {

		ILabel compactOption = Labels.make(GameFont.BOLD_24, Color.valueOf("#6c6663"), I18NKeys.TOP_X_REWARDS.getKey());

		rewardContainer = new Table();
		rewardContainer.padLeft(20).padRight(20);

		shadeImg = new Image(Resources.getDrawable("ui/ui-shade"));
		shadeImg.setScaling(Scaling.fit);

		if (category.getRarity() == Rarity.COMMON) {

			this.left();

			Table leftSegment = new Table();
			leftSegment.setBackground(Resources.getDrawable("ui/ui-white-squircle-left", Color.valueOf("#00000030")));
			compactOption.setText(I18NKeys.TOP_X.getKey());
			compactOption.setWrap(true);
			compactOption.setAlignment(Align.center);
			float pad = 10;
			leftSegment.padLeft(pad).padRight(pad);
			leftSegment.add(compactOption).width(230);
			leftSegment.setWidth(255);
			leftSegment.setHeight(230);

			this.add(leftSegment).growY();
			this.add(rewardContainer).expandX();

			rewardContainer.left();

		} else {
			this.top();
			this.add(compactOption).expandX().padTop(15);
			this.row();
			this.add(rewardContainer).expandX().padTop(40);
		}

		// Must be assigned before fillFromRewardPayload, which reads the field rather than taking
		// a parameter.
		payload = category.getPayloadsArray(type, actorOrder);
		fillFromRewardPayload();

		Drawable squircleBackground = Squircle.SQUIRCLE_50.getDrawable(category.getBgColor());
		this.setBackground(squircleBackground);

		compactOption.format(category.getDesc());
		compactOption.setColor(category.getDescColor());

		// Created for every card, but added as a child only by initExtras. Because it is added
		// after the cell actors, the border draws over them.
		borderWrap = new Table();
		borderWrap.setFillParent(true);

		// Only TOP_1 (gold border) and TOP_2_3 (blue border) get the shade, border and possible
		// info button. Every other category stays a plain squircle.
		if (category.equals(ArenaRewardCategory.TOP_1) || category.equals(ArenaRewardCategory.TOP_2_3)) {
			shade = true;
			Color borderColor = category == ArenaRewardCategory.TOP_1 ? ColorLibrary.DARK_GOLDENROD.getColor() : ColorLibrary.USAFA_BLUE.getColor();
			initExtras(borderColor);
			if (type == ArenaRewardType.Seasonal) {
				initInfoButton(() -> {
					SingleRewardInfoDialog dialog = GameUI.getDialog(SingleRewardInfoDialog.class);
					dialog.setReward(category);
					GameUI.showDialog(SingleRewardInfoDialog.class);
				});
			}
		}

	}

	/**
	 * The button is disabled while the request is pending, so repeated taps send no second claim.
	 * On success the button is removed and the right padding that initClaimButton reserved is
	 * dropped. On failure the button is re-enabled.
	 */
	public void initForClaim(){
		EasyTextButton claimButton = initClaimButton();
		claimButton.setOnClick(() -> {
			claimButton.disable();
			payload.setSourceActor(claimButton);
			ArenaClient arenaClient = API.get(ArenaClient.class);
			arenaClient.requestDailyRewardClaim(payload, () -> {
				claimButton.remove();
				this.padRight(0);
			}, claimButton::enable);
		});
	}

	private void initExtras(Color borderColor) {
		Drawable borderBackground = Squircle.SQUIRCLE_35_BORDER.getDrawable(borderColor);

		borderWrap.setBackground(borderBackground);

		this.addActor(borderWrap);
	}
	/**
	 * The button sits in a fill-parent overlay at the top-right corner. Its click box is enlarged
	 * by 65, and it fires on touch down rather than on a full click.
	 */
	private void initInfoButton(Runnable onClick) {
		IconButton iconButton = WidgetLibrary.ICON_BUTTON(getInfoButtonPath());
		iconButton.setClickBoxPad(65);

		Table popUpInfoTable = new Table();
		popUpInfoTable.setFillParent(true);
		popUpInfoTable.add(iconButton).expand().top().right().size(90);
		iconButton.setOnTouchDown(onClick);

		this.addActor(popUpInfoTable);
	}

	/**
	 * The button floats in a fill-parent overlay at the top-right, outside the cell layout. The
	 * right padding of 100 + 80 keeps the reward row from running under it.
	 */
	private EasyTextButton initClaimButton() {
		EasyTextButton button = new EasyTextButton(EasyOffsetButton.Style.GREEN_SMALL, GameFont.BOLD_28, I18NKeys.MISSION_PAGE_CLAIM.getKey());
		button.addNotificationWidget();
		button.showNotification();
		button.setEnabledLabelColor(ColorLibrary.DARK_GREEN_BUTTON_TEXT.getColor());

		Table claimButtonTable = new Table();
		claimButtonTable.setFillParent(true);
		claimButtonTable.add(button).minWidth(240).growY().expand().padTop(0).padRight(0).top().right();

		this.addActor(claimButtonTable);

		this.padRight(100 + 80);

		return button;
	}

	/**
	 * The shade is drawn after the squircle background and before the children. It is offset by
	 * (10, 25) and drawn at 32% of the parent alpha. Its height follows the card through
	 * sizeChanged.
	 */
	@Override
	protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
		super.drawBackground(batch, parentAlpha, x, y);
		if (shade) {
			shadeImg.setPosition(x + SHADE_X_OFFSET, y + SHADE_Y_OFFSET);
			shadeImg.draw(batch, 0.32f * parentAlpha);
		}

	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		shadeImg.setHeight(getHeight());
	}

	/**
	 * Icon edge length is the row width left after one spacing gap, split evenly and capped at
	 * 100. With 12 rewards the gap is 28.75 and the result is (1150 - 28.75) / 12 ≈ 93.4. With 4
	 * rewards the result is about 266, which is capped to 100.
	 */
	private float calculateSize(int count, float spaceLeft) {
		float rowMaxSize = 1150;
		return Math.min((rowMaxSize - spaceLeft) / count, 100f);
	}

	/**
	 * Clears the row first, so calling it again rebuilds the icons instead of appending
	 * duplicates.
	 */
	public void fillFromRewardPayload() {

		rewardContainer.clearChildren();

		addRewardWidgets(payload);
	}

	private void addRewardWidgets(RewardPayload payload) {
		Array<ARewardPayload> rewards = payload.getRewards();

		int actorCount = rewards.size;

		float spaceLeft = calculateSpace(actorCount);
		float size = calculateSize(actorCount, spaceLeft);
		// Defaults are set before the loop so every reward cell added below gets the same
		// expansion and left gap.
		rewardContainer.defaults().expandX().spaceLeft(spaceLeft);

		Drawable icon;

		// The branch order picks the icon and the click action. Special equipment that is not a
		// pet gets an icon but no click action. Undecided items use a click runnable from UIUtils.
		// Unlisted payload types fall back to their mini drawable with no click action.
		for(ARewardPayload subpayload: rewards) {

			RewardWidget rewardWidget = new RewardWidget(size);

			if (subpayload instanceof HCPayload) {
				icon = getGemIcon();
				addHCInfoToast(rewardWidget);
			} else if (subpayload instanceof ChestPayload) {
				icon = getChestIcon((ChestPayload) subpayload);
				// The chest's display data is looked up by the payload's name in the chest map.
				// The toast shows that data's title.
				addChestInfoToast(rewardWidget, GameData.get().getChestMap().get(((ChestPayload) subpayload).getName()));
			} else if (subpayload instanceof MissionCurrencyPayload) {
				ICurrency missionCurrency = ((MissionCurrencyPayload) subpayload).getType();
				icon = getBorderedIconForCurrency(missionCurrency);
				addMissionCurrencyInfoToast(rewardWidget, missionCurrency);
			} else if (subpayload instanceof TimedBoostPayload) {
				icon = getSpecialBoosterIcon((TimedBoostPayload) subpayload);
				addPerkInfoToast(rewardWidget, GameData.get().getTimedPerk(((TimedBoostPayload) subpayload).getPerkId()));
			} else if (subpayload instanceof SpecialEquipPayload) {
				AMQItem item = ((SpecialEquipPayload) subpayload).getItem();
				if(item instanceof MPetItem){
					icon = getPetDrawable((MPetItem) item);
					addPetInfoToast(rewardWidget);
				}else {
					icon = getItemIcon((SpecialEquipPayload) subpayload);
				}
			}  else if (subpayload instanceof UndecidedItemPayload) {
				icon = subpayload.getMiniDrawable();
				rewardWidget.setOnClick(UIUtils.getOnRewardClickRunnable(this, subpayload, false));
			}else {
				icon = subpayload.getMiniDrawable();
			}

			// Shown as "x" followed by the count, so a count of 5 reads "x5".
			rewardWidget.setCount(subpayload.getCount());
			rewardWidget.setIcon(icon);
			rewardContainer.add(rewardWidget);
		}
	}

	private void addPetInfoToast(RewardWidget rewardWidget) {
		rewardWidget.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				ToastSystem toastSystem = ToastSystem.getInstance();
				toastSystem.showToast(rewardWidget, I18NKeys.UNIQUE_PET.getKey(), GameFont.BOLD_28);
			}
		});
	}
	private void addChestInfoToast(RewardWidget rewardWidget, ChestData subpayload) {
		rewardWidget.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				ToastSystem toastSystem = ToastSystem.getInstance();
				toastSystem.showToast(rewardWidget, subpayload.getTitle(), GameFont.BOLD_28);
			}
		});
	}
	private void addMissionCurrencyInfoToast(RewardWidget rewardWidget, ICurrency subpayload) {
		rewardWidget.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				ToastSystem toastSystem = ToastSystem.getInstance();
				toastSystem.showToast(rewardWidget, subpayload.getTitle(), GameFont.BOLD_28);
			}
		});
	}
	/**
	 * The gem label is translated once, when the listener is attached, not on each click.
	 */
	private void addHCInfoToast(RewardWidget rewardWidget) {
		Localization localization = API.get(Localization.class);
		CharSequence translatedKey = localization.getTranslatedKey("GEMS");
		rewardWidget.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				ToastSystem toastSystem = ToastSystem.getInstance();
				toastSystem.showToast(rewardWidget, translatedKey, GameFont.BOLD_28);
			}
		});
	}

	/**
	 * Perk descriptions use the toast overload with 650 as an extra argument, unlike the other
	 * toasts.
	 */
	private void addPerkInfoToast(RewardWidget rewardWidget, TimedPerkData perk) {
		rewardWidget.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				ToastSystem toastSystem = ToastSystem.getInstance();
				toastSystem.showToast(rewardWidget, perk.getDescription(), 650, GameFont.BOLD_28);
			}
		});
	}



	/**
	 * Prefers the shared arena pet icon. If that resource lookup throws GdxRuntimeException, the
	 * pet item's own icon is used instead.
	 */
	private Drawable getPetDrawable(MPetItem subpayload) {
		try {
			return Resources.getDrawable("ui/icons/arena/ui-arena-reward-pet-icon");
		}catch (GdxRuntimeException e) {
			return subpayload.getIcon();
		}
	}

	private Drawable getItemIcon(SpecialEquipPayload subpayload) {
		return subpayload.getItem().getIcon();
	}

	private Drawable getGemIcon() {
		return Resources.getDrawable("ui/icons/ui-spinner-gem-icon");
	}

	private Drawable getChestIcon(ChestPayload subpayload) {
		return UIUtils.getBorderedDrawable(subpayload);
	}

	/**
	 * The texture name is the perk XML "icon" attribute plus the "-strock" suffix. If that lookup
	 * throws, the payload's plain icon is used.
	 */
	private Drawable getSpecialBoosterIcon(TimedBoostPayload subpayload) {
		TimedPerkData timedPerk = GameData.get().getTimedPerk(subpayload.getPerkId());
		String iconPostfix = timedPerk.getXml().get("icon");
		try {
			return Resources.getDrawable(iconPostfix + "-strock");
		}catch (GdxRuntimeException e) {
			return subpayload.getIcon();
		}
	}

	/**
	 * Four custom currencies are matched by identity and get bordered icons. Any other currency
	 * uses its own drawable.
	 */
	private Drawable getBorderedIconForCurrency(ICurrency payloadCurrency){
		if (payloadCurrency == CustomCurrency.FIGHT_VOUCHER) {
			return Resources.getDrawable("ui/icons/ui-bordered-blue-voucher-icon");
		}else if(payloadCurrency == CustomCurrency.PET_VOUCHER){
			return Resources.getDrawable("ui/icons/ui-bordered-pet-voucher-icon");
		}else if(payloadCurrency == CustomCurrency.TACTICAL_VOUCHER){
			return Resources.getDrawable("ui/icons/ui-bordered-tactical-voucher-icon");
		}else if(payloadCurrency == CustomCurrency.LOOT_SHOVEL){
			return Resources.getDrawable("ui/icons/ui-bordered-shovel-icon");
		}
		return payloadCurrency.getDrawable();
	}

	/**
	 * The gap is 30% of each reward's even share of the 1150 row. For example, 4 rewards give
	 * 287.5 × 0.3 = 86.25.
	 */
	private float calculateSpace(int size) {
		float rowMaxSize = 1150;
		float calculatedSize = rowMaxSize / size;
		return calculatedSize * .3f;
	}

	/**
	 * Protected so a subclass can swap the info icon.
	 */
	protected String getInfoButtonPath() { return "ui/icons/ui-top-bar-i-button"; }


	/**
	 * A pressable square icon of the given size, with its count label in a fill-parent overlay at
	 * the bottom.
	 */
	static class RewardWidget extends PressableTable{
		private final Image icon;
		private final Label countLabel;

		public RewardWidget(float size){
			super();
			icon = new Image();
			icon.setScaling(Scaling.fit);

			countLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());

			Table tableLayout = new Table();

			tableLayout.setFillParent(true);
			// The negative bottom padding pushes the count 40 units below the widget's bottom
			// edge, so it hangs under the icon.
			tableLayout.add(countLabel).expand().bottom().padBottom(-40);

			this.add(icon).size(size);
			this.addActor(tableLayout);
		}

		public void setIcon(Drawable rewardIcon){
			this.icon.setDrawable(rewardIcon);
		}

		public void setCount(int rewardCount) {
			this.countLabel.setText("x"+rewardCount);
		}
	}

}
