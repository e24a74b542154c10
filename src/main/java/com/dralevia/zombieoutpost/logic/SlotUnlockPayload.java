/*
 * A reward payload that names an item slot and an icon read from XML, and is shown only by that
 * icon, with no mini text or count.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;

public class SlotUnlockPayload extends ARewardPayload {

	private MissionItemData.ItemSlot slot;
	private Drawable icon;

	public MissionItemData.ItemSlot getSlot() {
		return slot;
	}

	@Override
	public void loadFrom(XmlReader.Element element) {
		super.loadFrom(element);

		// The element text must match an ItemSlot constant name exactly, or valueOf throws
		// IllegalArgumentException.
		slot = MissionItemData.ItemSlot.valueOf(element.getText());
		// The icon attribute is a resource name resolved through Resources.
		icon = Resources.getDrawable(element.getAttribute("icon"));
	}

	@Override
	public String getMiniText() {
		return null;
	}

	@Override
	public Drawable getMiniDrawable() {
		// The mini view reuses the full icon, as the mini text is null and the count text is
		// empty.
		return getIcon();
	}

	@Override
	public CharSequence getCountText() {
		return "";
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}

	@Override
	public void grantReward(Runnable onFinish) {
		onFinish.run();
	}

	@Override
	public void silentGrant() {
		SaveData saveData = API.get(SaveData.class);
		saveData.get().getMissionsData();
	}

}
