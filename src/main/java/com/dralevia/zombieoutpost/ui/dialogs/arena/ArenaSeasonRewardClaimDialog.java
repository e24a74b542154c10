/*
 * Shows the arena season rewards with a win animation row above the dialog body, a centered season
 * label, an ArenaRewardInfoView and a claim button, under a red banner overlay that holds the
 * title. setRewards must be called after the content is built and before show, because it fills
 * the view and binds the claim click to the given payload. A click puts the button into loading
 * mode, sends the claim request through ArenaClient, and after 4 seconds sets the inherited
 * selfHide flag.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.arena.ArenaClient;
import com.dralevia.zombieoutpost.logic.missions.ArenaRewardCategory;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.arena.RedBannerWidget;

public class ArenaSeasonRewardClaimDialog extends ADialog {

	private ArenaRewardInfoView rewardContent;
	private EasyTextButton claimButton;
	private SpineActor spineActor;

	/**
	 * Each call replaces the click handler, so only the payload from the latest setRewards is
	 * claimed.
	 */
	private void setClaimButtonListener (RewardPayload payload) {
		claimButton.setOnClick(() -> {
			claimButton.setLoadingMode();
			API.get(ArenaClient.class).requestRewardClaim(payload);
			Timer.schedule(new Timer.Task() {
				@Override
				public void run () {
					ArenaSeasonRewardClaimDialog.this.selfHide = true;
				}
			}, 4f);
		});
	}

	@Override
	protected void constructContent (Table content) {
		rewardContent = new ArenaRewardInfoView();

		ILabel label = Labels.make(GameFont.BOLD_28, Color.valueOf("#72716b"), I18NKeys.ARENA_SEASON_LONG.getKey());
		label.setAlignment(Align.center);
		label.setWrap(true);

		claimButton = new EasyTextButton(EasyOffsetButton.Style.GREEN_BIG,
										 GameFont.BOLD_36,
										 I18NKeys.MISSION_PAGE_CLAIM.getKey());
		claimButton.setOffset(37);
		claimButton.setTextColorAsBackground();


		content.pad(175, 30, 53, 30);
		// The label is 5% wider than the reward view: 1062 × 1.05 = 1115.1.
		content.add(label).width(rewardContent.getCONTAINER_WIDTH() * 1.05f);
		content.row();
		content.add(rewardContent).padTop(15);
		content.row();
		content.add(claimButton).minWidth(640).height(200).padTop(42);
		// The dialog starts with selfHide off and no close button, and the claim handler turns
		// selfHide on after its 4-second delay.
		selfHide = false;
		hideCloseButton();
	}

	@Override
	protected Table constructContentWrapper() {
		Table contentWrapper = new Table();

		contentWrapper.add(titleSegment).growX();
		contentWrapper.row();
		contentWrapper.add(content).grow();

		float padding = 55;
		RedBannerWidget titleBanner =
				new RedBannerWidget(GameFont.BOLD_50, getDialogTitle());

		Table bannerSegment = new Table();
		// The banner table fills the wrapper as a free actor rather than a row, so it is drawn
		// over the title and content.
		bannerSegment.setFillParent(true);
		bannerSegment.defaults().expand().top();

		// The width uses the content's preferred width at construction time plus 278. The side
		// pads of -110 and the top pad of -50 push the banner past the wrapper's edges.
		float totalWidth = content.getPrefWidth() + 278;
		bannerSegment.add(titleBanner).pad(-50, -padding * 2, 0, -padding * 2).width(totalWidth);

		contentWrapper.addActor(bannerSegment);

		return contentWrapper;
	}

	@Override
	protected void constructLayout () {
		// The animation row is added, 325 high, and closed before super.constructLayout runs, so
		// whatever the superclass adds lands below it.
		spineActor = new SpineActor();
		spineActor.setFromAssetRepository("ui-pvp-win-lose");
		spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
		spineActor.setSpineScale(1, 0, -50);

		Table spineTable = new Table();
		spineTable.add(spineActor).growY();
		add(spineTable).height(325);
		row();

		super.constructLayout();
	}

	/**
	 * Left empty because the title is drawn by the banner built in constructContentWrapper.
	 */
	@Override
	protected void constructTitleSegment (Table titleSegment) {
		// overriden to do nothing
	}

	public EasyTextButton getClaimButton () {
		return claimButton;
	}

	@Override
	protected String getDialogTitle () {
		return I18NKeys.CONGRAGULATIONS_UPPERCASE_EXCLAIM.getKey();
	}

	/**
	 * rewardContent is created in constructContent, so this must run after the content has been
	 * built.
	 */
	public void setRewards (RewardPayload payload, ArenaRewardCategory reward) {
		rewardContent.setReward(reward);
		setClaimButtonListener(payload);
	}

	@Override
	public void show () {
		// The button is re-enabled here because a previous claim left it in loading mode. The
		// animation stays hidden for 0.2 seconds while the opening clip starts, and the idle clip
		// is queued to loop straight after it.
		claimButton.setEnabled(true);
		spineActor.setVisible(false);
		super.show();

		spineActor.getState().setAnimation(0, "dialog-win-opens", false);
		Timer.schedule(new Timer.Task() {
			@Override
			public void run () {
				spineActor.setVisible(true);
			}
		}, 0.2f);
		spineActor.getState().addAnimation(0, "dialog-win-idle", true, 0f);
	}
}
