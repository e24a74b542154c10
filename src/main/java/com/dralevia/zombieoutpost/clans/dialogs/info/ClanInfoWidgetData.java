/*
 * Holds the summary fields of one clan in a plain mutable object with a getter and setter for each
 * field. setEmpty resets it so the same instance can be refilled. Text fields become empty
 * strings, object fields become null and the member counts become 0.
 */
package com.dralevia.zombieoutpost.clans.dialogs.info;

import com.dralevia.zombieoutpost.clans.ClanFlagData;
import com.dralevia.zombieoutpost.clans.ClanTagData;
import com.dralevia.zombieoutpost.clans.ClanTierData;

public class ClanInfoWidgetData {

	private ClanFlagData clanFlagData;
	private String clanName;
	private ClanTierData tier;
	/**
	 * Power is kept as text, not as a number, so it is shown as given and no arithmetic is done on
	 * it.
	 */
	private String power;
	private int maxMemberCount;
	private int currentMemberCount;
	private String slogan;
	private ClanTagData clanTagData;
	private String namespaceId;

	public ClanFlagData getClanFlagData () {
		return clanFlagData;
	}

	public void setClanFlagData (ClanFlagData clanFlagData) {
		this.clanFlagData = clanFlagData;
	}

	public String getClanName () {
		return clanName;
	}

	public void setClanName (String clanName) {
		this.clanName = clanName;
	}

	public ClanTierData getTier () {
		return tier;
	}

	public void setTier (ClanTierData tier) {
		this.tier = tier;
	}

	public String getPower () {
		return power;
	}

	public void setPower (String power) {
		this.power = power;
	}

	public int getMaxMemberCount () {
		return maxMemberCount;
	}

	public void setMaxMemberCount (int maxMemberCount) {
		this.maxMemberCount = maxMemberCount;
	}

	public int getCurrentMemberCount () {
		return currentMemberCount;
	}

	public void setCurrentMemberCount (int currentMemberCount) {
		this.currentMemberCount = currentMemberCount;
	}

	public String getSlogan () {
		return slogan;
	}

	public void setSlogan (String slogan) {
		this.slogan = slogan;
	}

	public ClanTagData getClanTagData () {
		return clanTagData;
	}

	public void setClanTagData (ClanTagData clanTagData) {
		this.clanTagData = clanTagData;
	}

	public String getNamespaceId () {
		return namespaceId;
	}

	public void setNamespaceId (String namespaceId) {
		this.namespaceId = namespaceId;
	}

	/**
	 * Text fields are reset to "" instead of null, so code that reads them after a reset gets a
	 * string and not a null. The flag, tier and tag data go to null, so readers of those must
	 * check for null.
	 */
	public void setEmpty() {
		slogan = "";
		clanFlagData = null;
		clanName = "";
		tier = null;
		power = "";
		maxMemberCount = 0;
		currentMemberCount = 0;
		clanTagData = null;
		namespaceId = "";
	}
}
