/*
 * Defines the data that a player info dialog reads about an inspected player, combining the
 * military gear loadout and avatar widget contracts. It covers identity, realm and title, level
 * and stat values, clan details, specialization, character, equipped trade gear, one loadout per
 * item kind, and an inspection context. Of these, ClanInfoWidget reads the clan getters and
 * DuelablePlayerInfoDialog reads getUserId and getInspectionContext.
 */
package com.dralevia.zombieoutpost.ui.dialogs.playerinfo;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.zombieoutpost.clans.ClanFlagData;
import com.dralevia.zombieoutpost.clans.ClanRole;
import com.dralevia.zombieoutpost.clans.ClanTagData;
import com.dralevia.zombieoutpost.data.IPlayerInfoData;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.farm.data.Herb;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.specialization.data.SpecializationType;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.IPlayerAvatarWidgetData;
import com.dralevia.zombieoutpost.ui.widgets.loadout.display.IMilitaryGearsLoadoutWidgetData;

public interface IPlayerInfoDialogData extends IMilitaryGearsLoadoutWidgetData, IPlayerAvatarWidgetData {

	/**
	 * The two overloads set this data from another instance of this interface or from
	 * IPlayerInfoData.
	 */
	void setFrom(IPlayerInfoDialogData data);

	void setFrom(IPlayerInfoData data);

	/**
	 * ClanInfoWidget reads the clan id, flag and tag only when this returns true, and otherwise
	 * clears its display.
	 */
	boolean hasClanInfo();

    String getNamespaceId();

	String getDisplayNamespaceId();

	public String getRealmName();

	public String getTitleName();

	public String getUsername();

	/**
	 * Power and profit are returned as strings, unlike the three level getters, which return ints.
	 */
	public String getPower();

	public String getProfit();

	int getMissionLevel();

	int getAdventureLevel();

	int getTradeLevel();

	public ClanFlagData getClanFlagData();

	public String getClanId();

	public ClanTagData getClanTagData();

	public ClanRole getClanRole();

	SpecializationType getSpecializationType();

	java.lang.String getCharacter();

	/**
	 * Keyed by int; the keys' meaning is set by the code that fills the map.
	 */
	IntMap<ItemSaveData> getEquippedTradeGear();

	public ObjectFloatMap<MStat> getStats();

	/**
	 * Offered next to getStats, so callers can read either map, both keyed by MStat.
	 */
	public ObjectFloatMap<MStat> getRawStats();

	/*
	 * Loadouts
	 */

	@Override
	ItemLoadoutSaveData<MilitaryGear> getCurrentMilitaryGearLoadout();

	/**
	 * Each loadout getter is typed by the kind of item it holds, from save data through string ids
	 * to pets, tactical items, herbs and books.
	 */
	ItemLoadoutSaveData<ItemSaveData> getCurrentTradeGearLoadout();

	ItemLoadoutSaveData<String> getCurrentDronesLoadout();

	ItemLoadoutSaveData<Pet> getCurrentPetsLoadout();

	ItemLoadoutSaveData<TacticalItem> getCurrentTacticalsLoadout();

	ItemLoadoutSaveData<Herb> getCurrentHerbsLoadout();

	ItemLoadoutSaveData<Book> getCurrentBooksLoadout();

	@Override
	String getUserId();

	@Override
	public String getAvatarName();

	@Override
	public String getFrameName();

	/**
	 * A null context, or one without fight data, disables the Duel button in
	 * DuelablePlayerInfoDialog.
	 */
	public PlayerInspectionContext getInspectionContext();
}
