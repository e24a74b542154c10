/*
 * Pooled plain data for one clan list row. ClanListRowWidget.setData reads it, and
 * ClanListDialogData returns it to the data pool. reset sets every reference to null and both
 * counts to 0, so a reused instance carries nothing from its last clan.
 */
package com.dralevia.zombieoutpost.clans.dialogs.list;

import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.clans.ClanFlagData;

public class ClanListRowWidgetData implements Pool.Poolable {

	private String clanId;

	static {
		Pooling.DATA_POOL.addPool(ClanListRowWidgetData::new, ClanListRowWidgetData.class);
	}

	private ClanFlagData clanFlagData;
	private String title;
	private int currentMemberCount;
	private int maxMemberCount;
	private String power;
	/**
	 * A tier id string; ClanTierFlagWidget.setTier clears both the tier and the flag when it is
	 * null.
	 */
	private String tier;
	/**
	 * Given to the join button together with primaryButtonType, so the two should be set as a
	 * pair.
	 */
	private Runnable onPrimaryClick;
	private PrimaryButtonType primaryButtonType;

	public void setClanFlagData (ClanFlagData clanFlagData) {this.clanFlagData = clanFlagData;}

	public void setClanId(String id) {this.clanId = id;}

	public void setCurrentMemberCount (int currentMemberCount) {this.currentMemberCount = currentMemberCount;}

	public void setMaxMemberCount (int maxMemberCount) {this.maxMemberCount = maxMemberCount;}

	public void setOnPrimaryClick (Runnable onPrimaryClick) {this.onPrimaryClick = onPrimaryClick;}

	public void setPower (String power) {this.power = power;}

	public void setPrimaryButtonType (PrimaryButtonType primaryButtonType) {this.primaryButtonType = primaryButtonType;}

	public void setTier (String tier) {this.tier = tier;}

	public void setTitle (String title) {this.title = title;}

	public String getClanId() {return clanId;}

	public ClanFlagData getClanFlagData () {return clanFlagData;}

	public String getTitle () {return title;}

	public Runnable getOnPrimaryClick () {return onPrimaryClick;}

	public int getCurrentMemberCount () {return currentMemberCount;}

	public int getMaxMemberCount () {return maxMemberCount;}

	public String getPower () {return power;}

	public String getTier () {return tier;}

	public PrimaryButtonType getPrimaryButtonType () {return primaryButtonType;}

	@Override
	public void reset () {
		clanId = null;
		clanFlagData = null;
		title = null;
		onPrimaryClick = null;
		currentMemberCount = 0;
		maxMemberCount = 0;
		power = null;
		tier = null;
		primaryButtonType = null;
	}

	/**
	 * The button states a row can show; APPLIED is also set directly by
	 * ClanListRowWidget.markApplied.
	 */
	public enum PrimaryButtonType {
		APPLY,
		JOIN,
		MAX,
		APPLIED
	}

}
