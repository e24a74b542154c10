/*
 * Renders one row of the clan list: the tier flag on the left, the name, member count and power in
 * the middle, and a join button on the right, with a cloud image and a shadow behind them. setData
 * always clears the row first and then fills it from a pooled ClanListRowWidgetData. The join
 * button is shown only when the player has no clan. markApplied lets callers switch the button of
 * the row whose clan id matches to the applied state. Rows are pooled, so every visual state has
 * to be reset in setEmpty.
 */
package com.dralevia.zombieoutpost.clans.dialogs.list;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.SpineLabelWidget;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class ClanListRowWidget extends BorderedTable implements IDataContainer<ClanListRowWidgetData> {

	static {
		Pooling.WIDGET_POOL.addPool(ClanListRowWidget::new, ClanListRowWidget.class);
	}

	private final ClanTierFlagWidget tierClanFlag;
	private final ILabel titleLabel;
	private final ILabel memberCountLabel;
	private final SpineLabelWidget powerWidget;
	private final JuicyClanJoinButton primaryButton;
	private final Shadow outerShadow;
	private final Cell<JuicyClanJoinButton> primaryButtonCell;

	private String clanId;


	public ClanListRowWidget() {
		setPressedScale(1f);
		Drawable drawable = Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#f4e7de"));
		set(drawable, Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.BLACK));

		Image cloudImage = new Image(Resources.getDrawable("ui-leaderboard-cloud", Color.valueOf("#dccbc1")));
		Table cloudTable = new Table();
		cloudTable.setFillParent(true);
		// The cloud is 481 wide, aligned right and inset 9 units. It is added as a child before
		// any cell, so it is drawn behind the row's content.
		cloudTable.add(cloudImage).width(481).growY().expandX().right().pad(9);


		addActor(cloudTable);

		tierClanFlag = new ClanTierFlagWidget();

		Table tierClanFlagTable = new Table();
		tierClanFlagTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dccbc1")));
		tierClanFlagTable.add(tierClanFlag).grow().pad(15f, 10f, 5f, 10f);

		titleLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
		titleLabel.setAlignment(Align.left);
		titleLabel.setEllipsis(true);

		memberCountLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#524036"), I18NKeys.MEMBER_X_Y.getKey());
		memberCountLabel.setAlignment(Align.left);

		powerWidget = new SpineLabelWidget.Builder()
				.font(GameFont.STROKED_24)
				.iconPath("ui-power-icon")
				.animation("idle-static")
				.labelColor(ColorLibrary.WHITE.getColor())
				.spineSize(80)
				.spineScale(0.7f, 25f, 6f)
				.labelPad(0, 30, 0, 0)
				.labelAlignment(Align.center)
				.build();
		powerWidget.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#4d3d35")));

		Table infoTable = new Table();
		infoTable.add(titleLabel).expandX().left();
		infoTable.row();
		infoTable.add(memberCountLabel).expandX().left();
		infoTable.row();
		infoTable.add(powerWidget).expandX().left().minWidth(250).spaceTop(25f);

		primaryButton = new JuicyClanJoinButton();

		outerShadow = new Shadow(this, 100, 8f);

		// The flag column has a fixed width of 270, and the info column fills the width between it
		// and the button.
		add(tierClanFlagTable).width(270f).growY();
		add(infoTable).expandX().left().fillX().spaceLeft(20f);
		primaryButtonCell = add(primaryButton).size(353f, 178f).expandX().right().padRight(19f);

		bringBorderFront();
	}

	@Override
	protected void drawBackground(Batch batch, float parentAlpha, float parentOffsetX, float parentOffsetY) {
		// The shadow is drawn before the background so it appears under the row.
		outerShadow.drawShadow(batch, parentAlpha, parentOffsetX, parentOffsetY);
		super.drawBackground(batch, parentAlpha, parentOffsetX, parentOffsetY);
	}

	@Override
	public void setData(ClanListRowWidgetData data) {
		setEmpty();

		if (data == null) return;

		clanId = data.getClanId();

		tierClanFlag.setData(data.getClanFlagData(), data.getTier());
		// The handler reads the clanId field when it is clicked, not a captured copy, so after
		// reuse it opens the current clan's info. After setEmpty nulls the id, a click does
		// nothing.
		tierClanFlag.setOnClanFlagClick(() -> {
			if (clanId != null && !clanId.isEmpty()) {
				ClansManager.showGuildInfo(clanId);
			}
		});

		titleLabel.setText(data.getTitle() == null ? "" : data.getTitle());
		// Fills the member template with the current and maximum counts, for example 12 and 30.
		memberCountLabel.format(data.getCurrentMemberCount(), data.getMaxMemberCount());
		powerWidget.setText(data.getPower());

		ClansManager manager = ClansManager.get();
		// When the player already has a clan, the button is hidden; if the manager is missing, it
		// is treated as having no clan and the button is shown.
		if (manager != null && manager.hasClan()) {
			hidePrimaryButton();
		} else {
			showPrimaryButton(data);
		}
	}

	private void hidePrimaryButton() {
		primaryButton.setEmpty();
		primaryButton.setVisible(false);
		// Both the size and the right pad drop to 0, so the hidden button leaves no gap.
		// invalidateHierarchy makes the layout run again with the new cell size.
		primaryButtonCell.size(0f, 0f).padRight(0f);
		invalidateHierarchy();
	}

	private void showPrimaryButton(ClanListRowWidgetData data) {
		primaryButton.setVisible(true);
		primaryButtonCell.size(353f, 178f).padRight(19f);

		primaryButton.setState(data.getPrimaryButtonType(), data.getOnPrimaryClick());
		invalidateHierarchy();
	}

	/**
	 * Returns true only when the given id equals this row's clan id, so a caller can check every
	 * row and update just the match. The applied state is set with a null click action.
	 */
	public boolean markApplied(String id) {
		if (clanId == null || id == null || !id.equals(clanId)) return false;
		primaryButton.setState(ClanListRowWidgetData.PrimaryButtonType.APPLIED, null);
		return true;
	}

	/**
	 * Brings the button back to visible and 353x178 with a 19-unit pad, so a row that hid its
	 * button starts from the shown state when reused.
	 */
	@Override
	public void setEmpty() {
		clanId = null;
		tierClanFlag.setEmpty();
		titleLabel.setText("");
		// The member template is filled with two empty strings, not cleared, so it keeps its
		// template.
		memberCountLabel.format("", "");
		powerWidget.setText("");
		primaryButton.setEmpty();
		primaryButton.setVisible(true);
		primaryButtonCell.size(353f, 178f).padRight(19f);
	}

}
