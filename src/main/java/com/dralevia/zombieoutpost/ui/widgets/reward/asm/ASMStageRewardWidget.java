/*
 * Renders one stage row of an ASM rush reward track: a status icon next to a bordered panel that
 * holds the stage number badge, a progress bar and the reward icon with its count. MAKE picks a
 * subclass by the payload's runtime class (or falls back to the base widget), obtains it from a
 * pool and calls setData. setData reads stage, tier and progress values from ASMRushController,
 * fills the bar and switches between the claimed and locked styling. The constructor runs
 * initComponents, assemble and setClaimed(false) in that order, and subclasses override those
 * hooks to change the layout.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward.asm;

import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.CharacterPayload;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.BorderedLabeledProgressBar;

public class ASMStageRewardWidget<T extends ARewardPayload> extends PressableTable {

	/**
	 * Lookup uses the payload's exact runtime class, so a payload class that is not a key,
	 * including a subclass of a mapped one, gets the plain base widget.
	 */
	protected static final ObjectMap<Class<? extends ARewardPayload>, Class<? extends ASMStageRewardWidget<?>>> payloadToWidgetMap = new ObjectMap<>();

	static {
		payloadToWidgetMap.put(ChestPayload.class, ASMStageRewardChestWidget.class);
		payloadToWidgetMap.put(CharacterPayload.class, ASMStageRewardCharacterWidget.class);
		payloadToWidgetMap.put(MilitaryGearItemSkinPayload.class, ASMStageRewardSkinWidget.class);
	}

	protected ILabel stageLabel;
	protected ILabel label;
	protected Image rewardIcon;
	protected Image statusIcon;
	protected Image lteIcon;
	protected BorderedLabeledProgressBar progressBar;

	protected BorderedTable content;
	protected Table rewardSegment;
	protected Table stageTable;

	protected Cell<?> iconCell;

	/**
	 * The order matters: initComponents must create every actor before assemble places them, and
	 * setClaimed(false) styles content, statusIcon, stageTable and progressBar. Overrides of these
	 * hooks run before a subclass constructor body.
	 */
	protected ASMStageRewardWidget () {
		setPressedScale(0.98f);
		initComponents();
		assemble();
		setClaimed(false);
	}

	protected void initComponents () {
		rewardIcon = new Image();
		rewardIcon.setScaling(Scaling.fit);
		rewardIcon.setAlign(Align.right);

		lteIcon = new Image();
		lteIcon.setScaling(Scaling.fit);

		statusIcon = new Image();
		statusIcon.setScaling(Scaling.fit);

		stageLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());
		label = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), I18NKeys.X_VALUE.getKey());

		content = new BorderedTable();
		content.setPressedScale(1f);

		stageTable = new Table();
		stageTable.add(stageLabel).padBottom(10);
		// Built last because constructProgressBar uses lteIcon and constructRewardSegment uses
		// label and rewardIcon, which are created above.
		progressBar = constructProgressBar();
		rewardSegment = constructRewardSegment();
	}

	protected BorderedLabeledProgressBar constructProgressBar () {
		Table lteTable = new Table();
		lteTable.setFillParent(true);
		// The fill-parent overlay pins the points icon to the bar's left edge, and the negative
		// left pad pushes it 45 units past that edge.
		lteTable.add(lteIcon).size(100).left().expand().padLeft(-45);
		BorderedLabeledProgressBar progressBar = new BorderedLabeledProgressBar("ui/ui-white-squircle-25", "ui/ui-white-squircle-25", "ui/ui-white-squircle-border-25",
						Color.valueOf("#f4e6de"), Color.valueOf("#82de7f"), Color.valueOf("#f4e6de"), GameFont.BOLD_22);
		progressBar.setFillPadding(4);
		progressBar.addActor(lteTable);
		return progressBar;
	}

	protected void assemble () {
		assembleContent();

		add(statusIcon).size(83, 93);
		add(content).width(756f).height(121f).spaceLeft(55);
	}

	protected void assembleContent () {
		// The negative pads let the 138-unit stage badge overflow the 121-unit-high panel at the
		// top, bottom and left.
		content.add(stageTable).size(138).padLeft(-39).padTop(-9).padBottom(-9);
		content.add(progressBar).width(380f).height(60f).spaceLeft(54);
		content.add(rewardSegment).growX();
	}

	protected Table constructRewardSegment () {
		Table labelTable = new Table();
		labelTable.setFillParent(true);
		// The count label sits in a fill-parent table that is added as a plain actor, so it
		// overlays the icon's top-right corner without taking layout space.
		labelTable.add(label).expand().right().top().padBottom(10).padRight(50);

		Table table = new Table();
		// iconCell is kept so that subclasses can change the icon's padding or size after
		// construction.
		iconCell = table.add(rewardIcon).padTop(10).padBottom(10).padRight(5).expand().right();

		table.addActor(labelTable);

		return table;
	}

	/**
	 * The bar covers only this stage's segment: from the target of the previous rewarded stage to
	 * this stage's target. For example, with a previous target of 100, this target of 300 and
	 * current progress of 150, progress is (150 - 100) / (300 - 100) = 0.25. For index 0, minVal
	 * is not set from any earlier stage.
	 */
	public void setData (T data, int index) {
		int tier = ASMRushController.get().getTier(index);

		lteIcon.setDrawable(Resources.getDrawable("asm/ui-asm-points-mini-icon"));
		rewardIcon.setDrawable(data.getIcon());
		label.format(data.getCountText());

		setOnClick(UIUtils.getOnRewardClickRunnable(this, data, false));

		stageLabel.setText(index + 1);

		int currentStage = ASMRushController.get().getCurrentStage();
		int currentTier = ASMRushController.get().getCurrentTier();
		// A remote config flag selects which values are compared: global maxima with the save
		// state's total SC, or per-stage maxima with the current progress.
		boolean showGlobalProgress = API.get(PlatformUtils.class).Firebase().getRCBoolean("feature_asm_show_global_progress");

		BigNumber minVal = BigNumber.pool();
		int previousRewardStage = ASMRushController.get().getPreviousRewardedStage(index);
		if (index != 0) {
			if (showGlobalProgress) {
				minVal.set(ASMRushController.get().getMaxGlobalProgress(previousRewardStage));
			} else {
				minVal.set(ASMRushController.get().getMaxProgress(previousRewardStage));
			}
		}

		BigNumber maxVal = BigNumber.pool();
		if (showGlobalProgress) {
			maxVal.set(ASMRushController.get().getMaxGlobalProgress(index));
		} else {
			maxVal.set(ASMRushController.get().getMaxProgress(index));
		}
		BigNumber currentVal = BigNumber.pool();

		// Stages before the current one are complete, so the bar is full and the label shows the
		// target twice, as "max/max".
		if (index < currentStage) {
			currentVal.set(maxVal);
			setClaimedView();
			progressBar.setProgress(1f, 1);
			CharSequence chSe = maxVal.getFriendlyString();
			CharArray sb = MiscUtils.builder;
			sb.setLength(0);
			sb.append(chSe).append("/").append(chSe);
			progressBar.getProgressBarLabel().setText(sb);
		} else {
			setLockedView();
			if (showGlobalProgress) {
				currentVal.set(ASMRushController.get().getSaveState().getState().getTotalSC());
			} else {
				currentVal.set(ASMRushController.get().getCurrentProgress());
			}
			BigNumber subtracted = BigNumber.pool().set(maxVal).sub(minVal);
			BigNumber progressSub = BigNumber.pool().set(currentVal).sub(minVal);
			float progress = progressSub.divide(subtracted).toNativeFloat();
			progressBar.setProgress(progress, 1);
			// The "current/max" text is shown only when this stage is in the current tier and its
			// previous rewarded stage is already passed. Other stages show just the target value.
			if (tier == currentTier && previousRewardStage < currentStage) {
				CharArray sb = MiscUtils.builder;
				sb.setLength(0);
				sb.append(currentVal.getFriendlyString()).append("/").append(maxVal.getFriendlyString());
				progressBar.getProgressBarLabel().setText(sb);
			} else {
				progressBar.getProgressBarLabel().setText(maxVal.getFriendlyString());
			}
			// Every BigNumber taken from the pool in this method is freed on both branches.
			subtracted.free();
			progressSub.free();
		}

		minVal.free();
		maxVal.free();
		currentVal.free();
	}

	public void setClaimed (boolean claimed) {
		if (claimed) {
			setClaimedView();
		} else {
			setLockedView();
		}
	}

	protected void setClaimedView () {
		content.set(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#5cb659")), Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#c3fac1")));
		statusIcon.setDrawable(Resources.getDrawable("ui/ui-daily-bonus-mark"));
		stageTable.setBackground(Resources.getDrawable("ui/icons/ui-tier-icon-green"));
		progressBar.getProgressBarLabel().setColor(Color.valueOf("#4fa14c"));
		progressBar.setBorderColor(Color.valueOf("#82de7f"));
	}

	protected void setLockedView () {
		content.set(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#959a9e")), Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#6b6a6a")));
		statusIcon.setDrawable(Resources.getDrawable("ui/zombiepass/ui-lock"));
		stageTable.setBackground(Resources.getDrawable("ui/icons/ui-tier-icon-grey"));
		progressBar.getProgressBarLabel().setColor(Color.valueOf("#545353"));
		progressBar.setBorderColor(Color.valueOf("#f4e6de"));
	}

	/**
	 * Instances come from the libGDX Pools, so a returned widget may be a reused one. setData
	 * overwrites its icon, texts, click action, styling and progress.
	 */
	public static ASMStageRewardWidget<?> MAKE (ARewardPayload payload, int index) {
		Class<? extends ASMStageRewardWidget<?>> widgetClass = payloadToWidgetMap.get(payload.getClass());
		if (widgetClass == null) {
			ASMStageRewardWidget widget = Pools.obtain(ASMStageRewardWidget.class);
			widget.setData(payload, index);
			return widget;
		} else {
			try {
				ASMStageRewardWidget widget = Pools.obtain(widgetClass);
				widget.setData(payload, index);
				return widget;
			} catch (Exception e) {
				throw new RuntimeException("Failed to create instance of " + widgetClass.getName(), e);
			}
		}
	}

	public static class ASMStageRewardChestWidget extends ASMStageRewardWidget<ChestPayload> {
		@Override
		public void setData (ChestPayload data, int index) {
			super.setData(data, index);

			// Chests whose name starts with "basic" get extra top padding. The else branch resets
			// the padding to 10, because a pooled widget can carry the value set for a previous
			// chest.
			if (data.getName().startsWith("basic")) {
				iconCell.padTop(30);
			} else {
				iconCell.padTop(10);
			}
		}
	}

	public static class ASMStageRewardCharacterWidget extends ASMStageRewardWidget<CharacterPayload> {
		@Override
		protected void initComponents () {
			super.initComponents();

			// Runs inside the base constructor, so the count label is hidden for every character
			// row.
			label.setVisible(false);
		}

		@Override
		protected void setLockedView () {
			super.setLockedView();

			// Locked character rows get a blue panel and border in place of the grey ones; the
			// claimed styling is unchanged.
			content.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#43a6f2")));
			content.setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#2771AB")));
		}

		@Override
		protected Table constructRewardSegment () {
			// This replaces the base segment, so the count label is never added here. The icon
			// gets a fixed 100-unit cell.
			Table table = new Table();
			iconCell = table.add(rewardIcon).size(100);
			Table padTable = new Table();
			padTable.add(table).padTop(10).padBottom(10).padRight(10).expand().right();
			return padTable;
		}
	}

	public static class ASMStageRewardSkinWidget extends ASMStageRewardWidget<MilitaryGearItemSkinPayload> {

		public ASMStageRewardSkinWidget () {
			// iconCell already exists here because the base constructor has run
			// constructRewardSegment.
			iconCell.size(160);
		}

		@Override
		public void setData (MilitaryGearItemSkinPayload data, int index) {
			super.setData(data, index);

			// The count label is hidden again on every setData call.
			label.setVisible(false);
		}
	}
}
