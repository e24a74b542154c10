/*
 * Shows one top-three leaderboard entry as a pressable pedestal: an animated shadow placeholder or
 * a player's character stands in a stack above a bordered block that holds a rank icon, the
 * username and the points. setData either fills the content (with the character's loadout fetched
 * asynchronously by user id) or empties it, then sets the rank icon and horizontal padding for
 * places 1 to 3. The look comes from a Style read from XML attributes, cached in a static map
 * keyed by the hash of those attributes, and applied to the content before the base class reads
 * the element.
 */
package com.dralevia.zombieoutpost.ui.widgets.leaderboard.defaults;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.utils.NetworkConnectivity;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.PlayerInfoData;
import com.dralevia.zombieoutpost.data.PlayerMilitaryData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.ui.CharacterEquippedWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialogOpener;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.APedestalWidget;
import lombok.Data;

import java.util.Objects;

public class DefaultPedestalWidget extends APedestalWidget {

	/**
	 * Built once in the constructor and reused for every setData call, so each setter here must
	 * undo what another place or state left behind.
	 */
	protected final PedestalWidgetContent content;

	/**
	 * Horizontal offset in pixels, used negative to widen first place and doubled to push content
	 * aside for second and third.
	 */
	private final int innerPadOffset = 35;

	public DefaultPedestalWidget () {
		content = new PedestalWidgetContent();
		// The handler reads data when clicked, not when built, so it follows later setData calls
		// and does nothing on an empty pedestal.
		content.setOnClick(() -> {
			if (data == null) {
				return;
			}
			PlayerInfoDialogOpener.show(data.getUserId(), true);
		});
		reconstruct();
	}

	@Override
	protected void reconstruct () {
		add(content).grow();
	}

	@Override
	public void setData (int place, BigNumber points, PlayerGeneralData data) {
		super.setData(place, points, data);

		// A null player switches to the placeholder and ignores points; otherwise points must be
		// non-null because its friendly string is read.
		if (data == null) {
			content.setEmpty();
		} else {
			content.showContent();
			content.setSpine(data.getUserId());
			content.usernameLabel.setText(data.getUsername());

			content.pointsLabel.setText(points.getFriendlyString());
		}

		// Any place other than 1, 2 or 3 leaves the rank icon and padding as the previous call set
		// them.
		if (place == 1) {
			setFirstPlace();
		} else if (place == 2) {
			setSecondPlace();
		} else if (place == 3) {
			setThirdPlace();
		}
	}

	@Override
	protected void setPoints (BigNumber points) {
		super.setPoints(points);
		// Reads the points field after the superclass call rather than the argument.
		content.pointsLabel.setText(this.points.getFriendlyString());
	}

	@Override
	public void initFromXML (UIXScene scene, XmlReader.Element element) throws UIXException {
		// The style is applied before the base class handles the element; equal attribute sets
		// share one cached Style instance.
		PedestalWidgetContent.Style style = PedestalWidgetContent.Style.readFrom(element);
		content.setStyle(style);
		super.initFromXML(scene, element);
	}

	protected void setFirstPlace () {
		content.showMark();
		content.rankImageBackground.setDrawable(PedestalWidgetContent.getIconForRank(1));
		clearHorizontalInnerPads();
		// Negative pads of 35 on both this widget and the content let first place spill past its
		// cell by 35 on each side on both layers.
		padLeft(-innerPadOffset).padRight(-innerPadOffset);
		content.padLeft(-innerPadOffset).padRight(-innerPadOffset);
		content.pedestalContentCell.padLeft(innerPadOffset).padRight(innerPadOffset);
		// This second call overrides the one above, so the content cell ends with zero horizontal
		// padding.
		content.pedestalContentCell.padLeft(0).padRight(0);
		content.shadowCrown.setVisible(true);
	}

	protected void setSecondPlace () {
		content.rankImageBackground.setDrawable(PedestalWidgetContent.getIconForRank(2));
		clearHorizontalInnerPads();
		// Pushes the pedestal text 70 and the upper stack 35 away from the right edge;
		// setThirdPlace mirrors this on the left.
		content.pedestalContentCell.padRight(innerPadOffset * 2);
		content.upperCell.padRight(innerPadOffset);
		content.shadowCrown.setVisible(false);
	}

	protected void setThirdPlace () {
		content.rankImageBackground.setDrawable(PedestalWidgetContent.getIconForRank(3));
		clearHorizontalInnerPads();
		content.pedestalContentCell.padLeft(innerPadOffset * 2);
		content.upperCell.padLeft(innerPadOffset);
		content.shadowCrown.setVisible(false);
	}

	/**
	 * Resets the left and right pads that setFirstPlace, setSecondPlace and setThirdPlace change
	 * on the widget, the content and the content cell, so a reused widget does not keep the old
	 * place's offsets there.
	 */
	private void clearHorizontalInnerPads () {
		padLeft(0).padRight(0);
		content.padLeft(0).padRight(0);
		content.pedestalContentCell.padLeft(0).padRight(0);
	}

	@Override
	public void setPedestalHeight (int height) {
		// Only the pedestal row's height changes; the stack above it keeps its own size.
		content.pedestalCell.height(height);
	}

	/**
	 * Layout is a stacked shadow and character cell above a growing pedestal; pressing scales it
	 * to 0.97 about its bottom edge.
	 */
	public static class PedestalWidgetContent extends PressableTable {
		private final Table rankSegment;
		private final ILabel pointsLabel;
		private final BorderedTable pedestal;
		private final Table shadowWrapper;
		private final Table spineWrapper;
		private CharacterEquippedWidget characterWidget;
		private Image pedestalLight;
		private Style style;
		private Image markImage;
		private ILabel usernameLabel;
		private Image rankImageBackground;
		/**
		 * Holds the stack of shadow and character, so place changes can shift both together.
		 */
		private Cell<?> upperCell;
		private Cell<BorderedTable> pedestalCell;
		private Image shadowCrown;
		private Table markWrapper;

		private final Cell<Table> rankSegmentCell;
		private final Cell<Table> pedestalContentCell;

		public CharacterEquippedWidget getCharacterWidget () {
			return characterWidget;
		}

		public PedestalWidgetContent() {
			rankSegment = constructRankSegment();
			pointsLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());

			Table pedestalContent = new Table();
			pedestalContent.defaults().space(10);
			// The rank segment's width and top pad are rewritten by setEmpty and showContent,
			// which is why this cell is kept.
			rankSegmentCell = pedestalContent.add(rankSegment).padLeft(20).height(60f);
			pedestalContent.row();
			pedestalContent.add(pointsLabel);

			pedestal = new BorderedTable();
			// Keeps the pedestal and its children from taking hits.
			pedestal.setTouchable(Touchable.disabled);
			// Content starts 45 below the pedestal top, the same amount the character is pulled
			// down into this row.
			pedestal.top().padTop(45);

			pedestalContentCell = pedestal.add(pedestalContent);

			shadowWrapper = constructShadow();
			spineWrapper = constructSpine();

			setPressedScale(0.97f);
			bottom().setOrigin(Align.bottom);
			// Shadow and character share one cell so they overlap; setEmpty and showContent decide
			// which is visible.
			upperCell = stack(shadowWrapper, spineWrapper);
			row();
			pedestalCell = add(pedestal).growX();
		}

		private Table constructShadow () {
			// random drift that returns to the origin
			SequenceAction spawnMoveAction = Actions.sequence(
					Actions.moveBy(
							MathUtils.cosDeg(MathUtils.random(0f, 360f)) * MathUtils.random(2, 4) * 1.5f,
							MathUtils.sinDeg(MathUtils.random(0f, 360f)) * MathUtils.random(8, 12) * 1.5f + MathUtils.random(3, 4) * 1.5f,
							MathUtils.random(1.6f, 2.4f),
							Interpolation.smooth
					), Actions.moveBy(
						MathUtils.cosDeg(MathUtils.random(0f, 360f)) * MathUtils.random(2, 4) * 1.5f,
						MathUtils.sinDeg(MathUtils.random(0f, 360f)) * MathUtils.random(8, 12) * 1.5f + MathUtils.random(3, 4) * 1.5f,
						MathUtils.random(1.6f, 2.4f),
						Interpolation.smooth
					), Actions.moveTo(0, 0, MathUtils.random(1.6f, 2.4f), Interpolation.smooth)
			);

			// Dips alpha to 0.75 to 0.85 and back to 1 over two steps.
			SequenceAction spawnFadeAction = Actions.sequence(
					CustomActions.alpha(MathUtils.random(0.75f, 0.85f), MathUtils.random(1.6f, 2.4f), Interpolation.fade),
					CustomActions.alpha(1, MathUtils.random(1.6f, 2.4f), Interpolation.fade)
			);

			SequenceAction spawnScaleAction = Actions.sequence(
					Actions.scaleTo(MathUtils.random(0.96f, 1f), MathUtils.random(0.96f, 1f), MathUtils.random(1.6f, 2.4f), Interpolation.fade),
					Actions.scaleTo(1, 1, MathUtils.random(1.6f, 2.4f), Interpolation.fade)
			);

			// The delay gets an integer of 0, 1 or 2 seconds to desynchronise pedestals. The
			// parallel finishes when its longest branch does, the three-step move taking 4.8 to
			// 7.2 seconds, so the two-step fade and scale wait before the loop restarts.
			SequenceAction spawnAction = Actions.sequence(
					Actions.delay(MathUtils.random(0, 2)),

					Actions.forever(Actions.parallel(
							spawnFadeAction,
							spawnMoveAction,
							spawnScaleAction
					))
			);


			shadowCrown = new Image(Resources.getDrawable("ui-leaderboard-shadow-crown"), Scaling.fit);
			// Widths are scaled by 1.5 while heights are absolute values.
			shadowCrown.setSize(66.3f * 1.5f, 65.450005f);
			shadowCrown.setOrigin(Align.center);

			Image backgroundShadow = new Image(Resources.getDrawable("ui-leaderboard-shadow"), Scaling.fit);
			backgroundShadow.setSize(136f * 1.5f, 256.7f);
			backgroundShadow.setOrigin(Align.center);

			Group group = new Group();

			backgroundShadow.setPosition(0, 0);
			shadowCrown.setPosition(34.85f * 1.5f, 273.7f);
			group.addActor(backgroundShadow);
			group.addActor(shadowCrown);
			group.setSize(136f * 1.5f, 322.15002f);
			// Origin is half of 204 by 322.15, so the scale dip shrinks the group about its
			// centre.
			group.setOrigin(136f * 0.5f * 1.5f, 161.07501f);

			group.addAction(spawnAction);

			Table wrapper = new Table();

			wrapper.add(group).size(136f * 1.5f, 322.15002f);

			return wrapper;
		}

		private Table constructSpine () {
			characterWidget = new CharacterEquippedWidget("character");
			Table wrapper = new Table();
			// A bottom pad of -45 lets the character's feet sit 45 pixels into the pedestal row
			// below.
			wrapper.add(characterWidget).expandY().bottom().padBottom(-45f);
			return wrapper;
		}

		private void setBackgroundLayerBottomLight (Drawable drawable) {
			// Built once: a fill-parent table whose empty growing row sits above the light image,
			// so the two rows split the height and the light covers the pedestal's lower half.
			// Later calls only swap the drawable.
			if (pedestalLight == null) {
				pedestalLight = new Image();
				Table table = new Table();
				table.setFillParent(true);
				table.add().grow();
				table.row();
				table.add(pedestalLight).grow();
				pedestal.addActor(table);
			}
			pedestalLight.setDrawable(drawable);
		}

		private Table constructRankSegment () {
			rankImageBackground = new Image(getIconForRank(1), Scaling.fit);
			rankImageBackground.setOrigin(Align.center);
			// The icon is a free actor outside table layout, shifted left by 35% of its width and
			// 30 down; starting the label at 65% of that width makes the text begin where the icon
			// ends (-0.35w + w = 0.65w).
			rankImageBackground.setPosition(-rankImageBackground.getWidth() * 0.35f, -30f);

			usernameLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#545353"));
			usernameLabel.setAlignment(Align.left);

			Table segment = new Table();
			segment.addActor(rankImageBackground);

			segment.add(usernameLabel).size(215f, 50f).padLeft(rankImageBackground.getWidth() * 0.65f);
			usernameLabel.setEllipsis(true);

			return segment;
		}

		private static Drawable getIconForRank (int rank) {
			// Builds the region name from the rank, e.g. rank 2 gives "ui-arena-2-icon".
			return Resources.getDrawable("ui-arena-" + rank + "-icon");
		}

		protected void showMark () {

			// Created lazily; if no style is set yet the image has no drawable until setStyle
			// fills it.
			if (markImage == null) {
				Drawable markImageDrawable = style == null ? null : style.getMarkDrawable();
				markImage = new Image(markImageDrawable, Scaling.fit);

				markWrapper = new Table();
				markWrapper.setFillParent(true);
				markWrapper.add(markImage).expand().bottom().right()
						.padRight(8);
			}
			// Re-adding the existing wrapper moves it rather than duplicating it, and toBack puts
			// the mark behind the pedestal's other children.
			pedestal.addActor(markWrapper);

			markWrapper.toBack();
		}

		/**
		 * The style must be non-null. A style without a light drawable keeps any light set
		 * earlier, since the light layer is only updated, never removed.
		 */
		public void setStyle (Style style) {
			this.style = style;

			if (markImage != null) {
				markImage.setDrawable(style.getMarkDrawable());
			}
			pedestal.setBorderDrawable(style.getBorderDrawable());
			pedestal.setBackground(style.getBackgroundDrawable());
			if (style.getBackgroundLightDrawable() != null) {
				setBackgroundLayerBottomLight(style.getBackgroundLightDrawable());
			}
		}

		public void setSpine (String userId) {
			// The reply arrives later through the callback; handle expects general and military
			// data to be present. Failure and cancellation leave the character widget as it was.
			RemoteSaveDataManager.requestPlayerInfoData(userId, new NetworkConnectivity.IServerCallback<PlayerInfoData>() {
				@Override
				public void handle (PlayerInfoData playerInfoData, int i) {
					PlayerGeneralData generalData = playerInfoData.getGeneralData();
					PlayerMilitaryData militaryData = playerInfoData.getMilitaryGearData();

					String charName = generalData.getCharacterName();

					ItemLoadoutSaveData<MilitaryGear> loadout = militaryData.getMilitaryGearSaveData().getCurrentLoadout();

					characterWidget.updateWithOwnedCharacterData(charName, loadout);
				}

				@Override
				public void failed (Throwable throwable) {

				}

				@Override
				public void cancelled () {

				}
			});
		}

		/**
		 * Mirror of showContent: each visibility and rank-cell value set here must be reset there,
		 * or states leak between players.
		 */
		public void setEmpty () {
			characterWidget.setVisible(false);
			usernameLabel.setVisible(false);
			pointsLabel.setVisible(false);
			shadowWrapper.setVisible(true);
			spineWrapper.setVisible(false);
			rankSegment.setBackground((Drawable) null);

			// With no name shown the rank segment narrows from 300 to 50 and drops 20.
			rankSegmentCell.width(50);
			rankSegmentCell.padTop(20);
		}

		public void showContent () {
			characterWidget.setVisible(true);
			usernameLabel.setVisible(true);
			pointsLabel.setVisible(true);
			shadowWrapper.setVisible(false);
			spineWrapper.setVisible(true);
			rankSegment.setBackground(Squircle.SQUIRCLE_25.getDrawable(ColorLibrary.WHITE.getColor()));

			rankSegmentCell.width(300);
			rankSegmentCell.padTop(0);
		}

		/**
		 * Lombok generates accessors, equals and hashCode; the getters below return tinted
		 * drawables, or null when no path is set.
		 */
		@Data
		public static class Style {
			private String backgroundDrawablePath;
			private Color backgroundColor = Color.WHITE;
			private String borderDrawablePath;
			private Color borderColor = Color.WHITE;
			private String markDrawablePath;
			private Color markColor = Color.WHITE;
			private String backgroundLightDrawablePath;
			private Color backgroundLightColor = Color.WHITE;

			public Drawable getBackgroundDrawable () {
				if (backgroundDrawablePath == null || backgroundDrawablePath.isEmpty()) {
					return null;
				}
				return Resources.getDrawable(backgroundDrawablePath, backgroundColor);
			}

			public Drawable getBorderDrawable () {
				if (borderDrawablePath == null) {
					return null;
				}
				return Resources.getDrawable(borderDrawablePath, borderColor);
			}

			public Drawable getMarkDrawable () {
				if (markDrawablePath == null || markDrawablePath.isEmpty()) {
					return null;
				}
				return Resources.getDrawable(markDrawablePath, markColor);
			}

			public Drawable getBackgroundLightDrawable () {
				if (backgroundLightDrawablePath == null || backgroundLightDrawablePath.isEmpty()) {
					return null;
				}
				return Resources.getDrawable(backgroundLightDrawablePath, backgroundLightColor);
			}

			/**
			 * Shared by every pedestal and keyed only by the hash of the eight raw attribute
			 * strings, so "#FFFFFF" and "#ffffff" make separate entries.
			 */
			public static final IntMap<Style> styleCache = new IntMap<>();

			public static Style readFrom (XmlReader.Element element) {
				// Missing attributes fall back to the squircle regions, the leaderboard mark and
				// gradient, and white tints.
				String backgroundDrawable = element.getAttribute("backgroundDrawable", Squircle.SQUIRCLE_35_TOP.getRegionName());
				String borderDrawable = element.getAttribute("borderDrawable", Squircle.SQUIRCLE_35_BORDER_TOP.getRegionName());
				String markDrawable = element.getAttribute("markDrawable", "ui-leaderboard-wall-mark");
				String backgroundLightDrawable = element.getAttribute("backgroundLightDrawable", "ui-rush-leaderboard-bg-gradient");

				String backgroundColor = element.getAttribute("backgroundColor", "#ffffff");
				String borderColor = element.getAttribute("borderColor", "#ffffff");
				String markColor = element.getAttribute("markColor", "#ffffff");
				String backgroundLightColor = element.getAttribute("backgroundLightColor", "#ffffff");

				int hash = Style.hash(
						backgroundDrawable,
						borderDrawable,
						markDrawable,
						backgroundLightDrawable,
						backgroundColor,
						borderColor,
						markColor,
						backgroundLightColor
				);

				if (styleCache.containsKey(hash)) {
					return styleCache.get(hash);
				}

				// Colours are parsed from hex strings only on a cache miss; the raw strings are
				// what the key is built from.
				Style style = new Style();
				style.backgroundDrawablePath = backgroundDrawable;
				style.borderDrawablePath = borderDrawable;
				style.markDrawablePath = markDrawable;
				style.backgroundLightDrawablePath = backgroundLightDrawable;
				style.backgroundColor = Color.valueOf(backgroundColor);
				style.borderColor = Color.valueOf(borderColor);
				style.markColor = Color.valueOf(markColor);
				style.backgroundLightColor = Color.valueOf(backgroundLightColor);
				styleCache.put(hash, style);
				return style;
			}

			/**
			 * Combines the eight strings in a fixed order, so swapping two arguments gives a
			 * different key.
			 */
			public static int hash (String backgroundDrawable, String borderDrawable, String markDrawable, String backgroundLightDrawable, String backgroundColor, String borderColor, String markColor, String backgroundLightColor) {
				return Objects.hash(
						backgroundDrawable,
						borderDrawable,
						markDrawable,
						backgroundLightDrawable,
						backgroundColor,
						borderColor,
						markColor,
						backgroundLightColor
				);
			}

		}

	}
}
