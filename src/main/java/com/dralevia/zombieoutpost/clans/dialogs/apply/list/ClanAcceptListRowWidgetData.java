/*
 * Pool-backed holder of one applicant row: its display values, apply time, pending flag and accept
 * callback. The static block registers a factory with Pooling.DATA_POOL when the class is first
 * initialized, and libGDX pools call reset on the Poolable objects they free.
 */
package com.dralevia.zombieoutpost.clans.dialogs.apply.list;

import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.pooling.Pooling;

/**
 * Pooled data of one applicant row. reset drops every field, including the accept callback, so
 * freed instances hold no closures.
 */
public class ClanAcceptListRowWidgetData implements Pool.Poolable {

	static {
		// Runs once, at class initialization, so the pool for this class exists only after the
		// class has been loaded; a constructor reference serves as the factory.
		Pooling.DATA_POOL.addPool(ClanAcceptListRowWidgetData::new, ClanAcceptListRowWidgetData.class);
	}

	private String userId;
	private String userName;
	private String avatarName;
	private String frameName;
	/**
	 * power is held as an already formatted string, not as a number.
	 */
	private String power;
	private long applyTimeMillis;
	/**
	 * reset clears this flag to false, so a reused row does not start in the pending state.
	 */
	private boolean pendingAccept;
	private Runnable onAcceptClick;

	public String getUserId () {return userId;}

	public void setUserId (String userId) {this.userId = userId;}

	public String getUserName () {return userName;}

	public void setUserName (String userName) {this.userName = userName;}

	public String getAvatarName () {return avatarName;}

	public void setAvatarName (String avatarName) {this.avatarName = avatarName;}

	public String getFrameName () {return frameName;}

	public void setFrameName (String frameName) {this.frameName = frameName;}

	public String getPower () {return power;}

	public void setPower (String power) {this.power = power;}

	public long getApplyTimeMillis () {return applyTimeMillis;}

	public void setApplyTimeMillis (long applyTimeMillis) {this.applyTimeMillis = applyTimeMillis;}

	public boolean isPendingAccept () {return pendingAccept;}

	public void setPendingAccept (boolean pendingAccept) {this.pendingAccept = pendingAccept;}

	public Runnable getOnAcceptClick () {return onAcceptClick;}

	public void setOnAcceptClick (Runnable onAcceptClick) {this.onAcceptClick = onAcceptClick;}

	@Override
	public void reset () {
		userId = null;
		userName = null;
		avatarName = null;
		frameName = null;
		power = null;
		applyTimeMillis = 0;
		pendingAccept = false;
		onAcceptClick = null;
	}
}
