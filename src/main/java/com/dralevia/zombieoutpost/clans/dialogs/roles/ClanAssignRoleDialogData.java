/*
 * Pool-backed pair of a member's id and display name. The static block registers a factory with
 * Pooling.DATA_POOL at class initialization, and reset clears both strings so a reused instance
 * starts empty.
 */
package com.dralevia.zombieoutpost.clans.dialogs.roles;

import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.pooling.Pooling;

/**
 * Pooled data of the role picker: the member whose role is to change.
 */
public class ClanAssignRoleDialogData implements Pool.Poolable {

	static {
		Pooling.DATA_POOL.addPool(ClanAssignRoleDialogData::new, ClanAssignRoleDialogData.class);
	}

	private String userId;
	private String userName;

	public String getUserId () {return userId;}

	public void setUserId (String userId) {this.userId = userId;}

	public String getUserName () {return userName;}

	public void setUserName (String userName) {this.userName = userName;}

	@Override
	public void reset () {
		userId = null;
		userName = null;
	}
}
