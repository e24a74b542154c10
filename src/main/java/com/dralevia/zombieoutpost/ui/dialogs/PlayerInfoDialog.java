/*
 * Fills an inherited fighter-info layout with another player's mission profile. setPlayer accepts
 * either a JSON value, which is parsed with libGDX Json, or a ready data object. It writes the
 * name, level, rank points, power, rank, character, stats, equipment and booster icon, then
 * switches to the VIP or the normal view. The two view methods swap the contents of the shared
 * effect layer and background. act keeps the VIP badge placed after the title text on every frame
 * while the badge is attached.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.MissionStatPerkData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.utils.UICharacterUtils;
import com.lorbenia.talos.runtime.scene.GameObject;

public class PlayerInfoDialog extends AFighterInfoDialog {


	private Table vipPlayerTable;
	/**
	 * Created once and then attached or removed by the view switch, so act uses hasParent to tell
	 * whether the VIP view is active.
	 */
	private final Image vipImage;

	public PlayerInfoDialog () {
		// Long values in these three widgets are cut off with an ellipsis at a fixed 200 width
		// instead of widening the layout.
		this.pointWidget.getNameLabel().setEllipsis(true);
		this.rankWidget.getNameLabel().setEllipsis(true);
		this.powerWidget.getNameLabel().setEllipsis(true);
		this.pointWidget.getNameLabelCell().width(200);
		this.rankWidget.getNameLabelCell().width(200);
		this.powerWidget.getNameLabelCell().width(200);
		vipImage = new Image(Resources.getDrawable("ui/icons/ui-vip-badge"), Scaling.fit);
	}

	public void setPlayer(JsonValue jsonValue) {
		Json json = new Json();
		MissionGlobalPlayerData player = json.readValue(MissionGlobalPlayerData.class, jsonValue);
		setPlayer(player);
	}

	public void setPlayer(MissionGlobalPlayerData player) {
		String username = player.getUsername();
		titleLabel.setText(username);
		// The level is shown one-based after truncation to int: a stored level of 4.0 displays as
		// 5.
		playerLvlLabel.format(((int)player.getMissionLevel()) + 1);

		pointWidget.setCount(player.getRankPoints());

		// Green is reset on every call, so red left over from a previously shown stronger player
		// does not carry over.
		powerWidget.setCountLabelColor(Color.valueOf("#519f4f"));
		MissionsManager missionsManager = API.get(MissionsManager.class);
		float power = missionsManager.calculatePower(player);

		// A pooled BigNumber is used only to build the short display string, and it is returned to
		// the pool once the string has been taken.
		BigNumber bigNumber = BigNumber.pool(power);
		powerWidget.setCount(bigNumber.getFriendlyString(1, true, false).toString());
		bigNumber.free();

		String bubbleText = player.getBubbleText();

		String localGameAccountUUID = API.get(SaveData.class).getUniversalAccount().getCurrentGameAccount();
		if(localGameAccountUUID.equals(localGameAccountUUID) && !ArenaManager.ARENA_BUBBLE_ENABLED) {
			bubbleText = "";
		}
		playerInfoWrapperCell.padTop(0);

		// The comparison is against the local player's own power from the no-argument overload.
		// Equal or lower power stays green.
		if(power <= missionsManager.calculatePower()) {

		} else {
			// the other player is stronger than you: use red
			powerWidget.setCountLabelColor(Color.valueOf("#fd6c67"));
		}

		int rank = player.getRank();


		// Ranks above 1000, and a rank of 0, both display as "1000+". For example, 1500 shows
		// "1000+" and 37 shows 37.
		if(rank > 1000 || rank == 0){
			rankWidget.setCount("1000+");
		}
		else{
			rankWidget.setCount(rank);
		}

		initCharacter(player);

		playerStatsWidget.updateFrom(player);

		MissionGlobalPlayerData abstractEnemy = player;

		updateStatBadges(MissionsManager.getSummedPlayerStats(abstractEnemy));

		enemyEquipContainer.refreshItems(abstractEnemy);

		Drawable drawable;
		// Without a booster a flag icon is shown. With a booster the icon comes from its perk
		// data, and a tap shows the perk description as a toast with a duration of 1000.
		if(player.getBooster() == null) {
			drawable = Resources.getDrawable("ui/icons/ui-arena-flag-icon");
			bonusImage.clearListeners();
		} else {
			MissionStatPerkData perkData = GameData.get().getStatPerkData(player.getBooster());
			drawable = perkData.getIcon();

			// Old listeners are cleared before a new one is added, so repeated setPlayer calls do
			// not stack several toasts on one tap.
			bonusImage.clearListeners();
			bonusImage.addListener(new ClickListener(){
				@Override
				public void clicked (InputEvent event, float x, float y) {
					ToastSystem.getInstance().showToast(bonusImage, perkData.getDescription(), 1000, GameFont.BOLD_24, Color.WHITE);
				}
			});
		}

		bonusImage.setDrawable(drawable);

		if(player.isVip()) {
			setVipView();
		} else {
			setNormalView();
		}

	}

	private void initCharacter(MissionGlobalPlayerData infoData) {
		// Builds the prefab of the character wearing the player's equipment and loads it into the
		// spine actor.
		GameObject characterGameObject = UICharacterUtils.getEquippedCharacterPrefab(infoData, 198);

		spineActor.setFrom(characterGameObject);
	}

	private void setVipView() {
		// add VIP icon
		titleTable.addActor(vipImage);

		playerViewSegment.setBackground(Resources.getDrawable("ui/icons/ui-vip-purple-bg"));

		// add vip visuals
		if(vipPlayerTable == null) {
			// The VIP effect table is built on first use and then reused for every later VIP
			// player.
			vipPlayerTable = initVipEffectTable();
		}
		// Both views clear this layer before adding their own content, so switching players swaps
		// the shine table and the border image rather than stacking them.
		playerViewEffectLayer.clearChildren();
		playerViewEffectLayer.add(vipPlayerTable).grow();
	}

	private void setNormalView() {
		vipImage.remove();

		playerViewEffectLayer.clearChildren();
		// addActor places the border image as a free child rather than as a table cell, so the
		// table's layout does not size it.
		playerViewEffectLayer.addActor(borderImage);

		playerViewSegment.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#ae9d90")));
	}

	private Table initVipEffectTable() {
		Table table = new Table();
		table.pad(16);

		Image vipBgShineImage = new Image(Resources.getDrawable("ui/icons/ui-vip-bg-shine", Color.valueOf("#dab9ea")), Scaling.fit);
		Image vIconImage = new Image(Resources.getDrawable("ui/icons/ui-v-icon"), Scaling.fit);

		Table vTable = new Table();
		// Filling the parent pins the V icon to the top-right corner over the shine image, inset
		// by 25.
		vTable.setFillParent(true);
		vTable.add(vIconImage).expand().top().right().pad(25);

		table.add(vipBgShineImage).grow();

		table.addActor(vTable);
		return table;
	}

	@Override
	public void act (float delta) {
		super.act(delta);

		if(vipImage.hasParent()) {
			// The badge's x equals the measured width of the username text, so it sits just after
			// the name. It is recomputed every frame because the text and table size can change,
			// and its y is 20 below the top of the title table.
			float x = titleLabel.getGlyphLayout().width;
			vipImage.setX(x);
			vipImage.setPosition(x, titleTable.getHeight() - 20);
		}
	}

	@Override
	protected void constructOverlay(Table overlay) {
		// The inherited close button sits in the overlay at the top-right, clear of the content
		// layout.
		overlay.add(closeButton).expand().top().right().pad(35);
	}

	@Override
	public void hide () {
		super.hide();
	}
}
