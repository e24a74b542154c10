/*
 * Pool-backed holder for the role confirmation. The static block registers a no-arg factory with
 * Pooling.DATA_POOL at class initialization, callers fill the instance through the setters, and
 * reset nulls every field.
 */
package com.dralevia.zombieoutpost.clans.dialogs.roles;

import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.clans.ClanRole;

/**
 * Pooled data of the role change confirmation: the member, the chosen role with its translated
 * name, and what confirming runs. reset drops the callback, so freed instances hold no closures.
 */
public class ClanAssignRoleConfirmDialogData implements Pool.Poolable {

	static {
		Pooling.DATA_POOL.addPool(ClanAssignRoleConfirmDialogData::new, ClanAssignRoleConfirmDialogData.class);
	}

	private String userId;
	private String userName;
	/**
	 * roleName is the text to show, held apart from the ClanRole value in selectedRole; nothing in
	 * this class keeps the two in step.
	 */
	private String roleName;
	private ClanRole selectedRole;
	private Runnable onConfirm;

	public String getUserId () {return userId;}

	public void setUserId (String userId) {this.userId = userId;}

	public String getUserName () {return userName;}

	public void setUserName (String userName) {this.userName = userName;}

	public String getRoleName () {return roleName;}

	public void setRoleName (String roleName) {this.roleName = roleName;}

	public ClanRole getSelectedRole () {return selectedRole;}

	public void setSelectedRole (ClanRole selectedRole) {this.selectedRole = selectedRole;}

	public Runnable getOnConfirm () {return onConfirm;}

	public void setOnConfirm (Runnable onConfirm) {this.onConfirm = onConfirm;}

	@Override
	public void reset () {
		userId = null;
		userName = null;
		roleName = null;
		selectedRole = null;
		// Clearing onConfirm lets whatever the closure captured be collected while the instance is
		// not in use.
		onConfirm = null;
	}
}
