/*
 * Holds a poolable snapshot of one player's profile for the player info dialog: identity strings,
 * clan tag and flag, levels, formatted power and profit, final and raw stat maps, and the
 * equipment loadouts. It can be filled three ways: from an IPlayerInfoData split into general,
 * military and peaceful-gear parts, by copying another IPlayerInfoDialogData, or from the local
 * player's save data and managers. Each filler calls reset() first and then overwrites fields.
 * Clan fields come from guild data when the source carries it; otherwise they come from the local
 * clan manager, and only when the target is in the own clan or is the current account. Loadouts
 * stored as string IDs for tacticals, pets, books and herbs are turned into item objects through a
 * per-source resolver.
 */
package com.dralevia.zombieoutpost.ui.dialogs.playerinfo;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.gameauth.data.GameAccount;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.clans.ClanFlagData;
import com.dralevia.zombieoutpost.clans.ClanMemberData;
import com.dralevia.zombieoutpost.clans.ClanRole;
import com.dralevia.zombieoutpost.clans.ClanTagData;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.data.IPlayerInfoData;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.PlayerGuildData;
import com.dralevia.zombieoutpost.data.PlayerInfoData;
import com.dralevia.zombieoutpost.data.PlayerMilitaryData;
import com.dralevia.zombieoutpost.data.PlayerPeacefulGearData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.data.books.BooksSaveData;
import com.dralevia.zombieoutpost.data.drones.DronesSaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.data.missions.save.TacticalSaveData;
import com.dralevia.zombieoutpost.farm.data.FarmSaveData;
import com.dralevia.zombieoutpost.farm.data.Herb;
import com.dralevia.zombieoutpost.logic.ProfitModesManager;
import com.dralevia.zombieoutpost.logic.fight.FighterStats;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.logic.missions.managers.MilitaryGearManager;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.data.PetsSaveData;
import com.dralevia.zombieoutpost.specialization.data.SpecializationSaveData;
import com.dralevia.zombieoutpost.specialization.data.SpecializationType;

/**
 * The final members (clan tag and flag, both stat maps, every loadout) are allocated once and
 * refilled in place, so the objects returned by the getters change on the next setFrom or reset.
 */
public class PlayerInfoDialogData implements IPlayerInfoDialogData, Pool.Poolable {

    private String userId;
    private String username;
    private String character;
    private String frameName;
    private String avatarName;
    private String titleName;
    private String clanId;
    private ClanRole clanRole;
    private final ClanTagData clanTagData = new ClanTagData();
    private final ClanFlagData clanFlagData = new ClanFlagData();
    private String namespaceId;
    private String realmName;
    private String power;
    private String profit;
    private int missionLevel;
    private int adventureLevel;
    private int tradeLevel;
    private SpecializationType specializationType;

    private PlayerInspectionContext inspectionContext;

    /**
     * stats receives the final stats and rawStats the raw stats from the same source, so the
     * dialog can show both values for one MStat.
     */
    private final ObjectFloatMap<MStat> stats = new ObjectFloatMap<>();
    private final ObjectFloatMap<MStat> rawStats = new ObjectFloatMap<>();

    private final ItemLoadoutSaveData<MilitaryGear> currentMilitaryGearLoadout = new ItemLoadoutSaveData<>(MilitaryGear.class, 0);
    private final ItemLoadoutSaveData<ItemSaveData> currentTradeGearLoadout = new ItemLoadoutSaveData<>(ItemSaveData.class, 0);
    /**
     * Unlike the tactical, pet, book and herb loadouts, the drones loadout keeps string IDs and
     * copies them as they are, without resolving them to objects.
     */
    private final ItemLoadoutSaveData<String> currentDronesLoadout = new ItemLoadoutSaveData<>(String.class, 0);
    private final ItemLoadoutSaveData<TacticalItem> currentTacticalsLoadout = new ItemLoadoutSaveData<>(TacticalItem.class, 0);
    private final ItemLoadoutSaveData<Pet> currentPetsLoadout = new ItemLoadoutSaveData<>(Pet.class, 0);
    private final ItemLoadoutSaveData<Book> currentBooksLoadout = new ItemLoadoutSaveData<>(Book.class, 0);
    private final ItemLoadoutSaveData<Herb> currentHerbsLoadout = new ItemLoadoutSaveData<>(Herb.class, 0);
    /**
     * This field stores the map reference returned by the source and does not copy it, while
     * currentTradeGearLoadout is rebuilt slot by slot from the same map.
     */
    private IntMap<ItemSaveData> equippedTradeGear;

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getCharacter() {
        return character;
    }

    @Override
    public String getFrameName() {
        return frameName;
    }

    @Override
    public String getAvatarName() {
        return avatarName;
    }

    @Override
    public String getTitleName() {
        return titleName;
    }

    @Override
    public String getClanId() {
        return clanId;
    }

    @Override
    public ClanRole getClanRole() {
        return clanRole;
    }

    @Override
    public ClanTagData getClanTagData() {
        return clanTagData;
    }

    @Override
    public ClanFlagData getClanFlagData() {
        return clanFlagData;
    }

    @Override
    public String getNamespaceId() {
        return namespaceId;
    }

    @Override
    public String getRealmName() {
        return realmName;
    }

    @Override
    public String getPower() {
        return power;
    }

    @Override
    public String getProfit() {
        return profit;
    }

    @Override
    public int getMissionLevel() {
        return missionLevel;
    }

    @Override
    public int getAdventureLevel() {
        return adventureLevel;
    }

    @Override
    public int getTradeLevel() {
        return tradeLevel;
    }

    @Override
    public SpecializationType getSpecializationType() {
        return specializationType;
    }

    @Override
    public PlayerInspectionContext getInspectionContext() {
        return inspectionContext;
    }

    @Override
    public ObjectFloatMap<MStat> getStats() {
        return stats;
    }

    @Override
    public ObjectFloatMap<MStat> getRawStats() {
        return rawStats;
    }

    @Override
    public ItemLoadoutSaveData<MilitaryGear> getCurrentMilitaryGearLoadout() {
        return currentMilitaryGearLoadout;
    }

    @Override
    public ItemLoadoutSaveData<ItemSaveData> getCurrentTradeGearLoadout() {
        return currentTradeGearLoadout;
    }

    @Override
    public ItemLoadoutSaveData<String> getCurrentDronesLoadout() {
        return currentDronesLoadout;
    }

    @Override
    public ItemLoadoutSaveData<TacticalItem> getCurrentTacticalsLoadout() {
        return currentTacticalsLoadout;
    }

    @Override
    public ItemLoadoutSaveData<Pet> getCurrentPetsLoadout() {
        return currentPetsLoadout;
    }

    @Override
    public ItemLoadoutSaveData<Book> getCurrentBooksLoadout() {
        return currentBooksLoadout;
    }

    @Override
    public ItemLoadoutSaveData<Herb> getCurrentHerbsLoadout() {
        return currentHerbsLoadout;
    }

    @Override
    public IntMap<ItemSaveData> getEquippedTradeGear() {
        return equippedTradeGear;
    }

    /**
     * Populates the object from any implementation of {@link IPlayerInfoData}.
     * Pulls data from all 3 parts ({@link com.dralevia.zombieoutpost.data.PlayerGeneralData},
     * {@link com.dralevia.zombieoutpost.data.PlayerMilitaryData}, {@link com.dralevia.zombieoutpost.data.PlayerPeacefulGearData}).
     * Inspection is built from the military fight data.
     *
     * @param origin the source data to copy from, can be null (then all fields will be null/default)
     */
    @Override
    public void setFrom(IPlayerInfoData origin) {
        // reset() runs before the null checks, so a null origin or a missing part leaves the
        // object in its reset state instead of holding data from an earlier player.
        reset();
        if (origin == null) return;

        PlayerGeneralData playerGeneralData = origin.getGeneralData();
        PlayerMilitaryData militaryGearData = origin.getMilitaryGearData();
        PlayerPeacefulGearData peacefulGearData = origin.getPeacefulGearData();
        // All three parts are required, and a missing part returns before any field is set, so
        // partial profiles are never shown.
        if (playerGeneralData == null || militaryGearData == null || peacefulGearData == null) return;

        this.userId = playerGeneralData.getUserId();
        this.username = playerGeneralData.getUsername();
        this.character = playerGeneralData.getCharacterName();
        this.frameName = playerGeneralData.getFrameName();
        this.avatarName = playerGeneralData.getAvatarName();
        this.titleName = playerGeneralData.getTitleName();
        // Clan data may come from guild data carried by origin, so the whole origin is passed and
        // not only the general part.
        populateClanInfo(origin);
        this.namespaceId = playerGeneralData.getNamespaceId();
        this.realmName = playerGeneralData.getRealmName();
        // The mission and adventure levels are cast to int, so any fractional part is dropped.
        this.missionLevel = (int) militaryGearData.getMissionLevel();
        this.adventureLevel = (int) militaryGearData.getAdventureLevel();
        this.tradeLevel = peacefulGearData.getGlobalLevel();

        // a new inspection context is created from the generated fight data
        inspectionContext = PlayerInspectionContextUtils.createInspectionContext(this, militaryGearData.generateFightData());

        this.power = FightBalanceFormulas.formatPower(militaryGearData.getPower());
        // The total profit is formatted once here, so the dialog shows this string and does not
        // recompute it.
        this.profit = MiscUtils.formatPercent(peacefulGearData.getTotalProfit(), true, false);

        SpecializationSaveData specsSaveData = militaryGearData.getSpecializationSaveData();
        // When there is no specialization save data, specializationType is not assigned by this
        // call.
        if (specsSaveData != null) {
            this.specializationType = SpecializationType.fromId(specsSaveData.getSpecName());
        }

        // putAll merges into the existing map, so clearing it first keeps only the keys supplied
        // by the source.
        this.stats.clear();
        this.stats.putAll(militaryGearData.getStats());

        this.rawStats.clear();
        this.rawStats.putAll(militaryGearData.getRawStats());

        currentMilitaryGearLoadout.setFrom(militaryGearData.getMilitaryGearSaveData().getCurrentLoadout());

        // Each IntMap key is used directly as the slot index, so gear in slot 3 stays in slot 3
        // and missing keys leave gaps.
        currentTradeGearLoadout.clear();
        for (IntMap.Entry<ItemSaveData> entry : peacefulGearData.getEquippedPeacefulGear()) {
            currentTradeGearLoadout.putSlot(entry.key, entry.value);
        }

        // drones
        DronesSaveData dronesSaveData = militaryGearData.getDronesSaveData();
        // The drones loadout stays empty when the save data or its loadouts holder is absent.
        if (dronesSaveData != null && dronesSaveData.getLoadouts() != null) {
            currentDronesLoadout.setFrom(dronesSaveData.getLoadouts().getCurrentLoadout());
        }

        // others
        TacticalSaveData tacticalSaveData = militaryGearData.getTacticalSaveData();
        // When the save data or its loadouts holder is missing, the source passed is null and
        // mapLoadoutFromIds only clears the target, so the null resolver in that case is never
        // called.
        mapLoadoutFromIds(currentTacticalsLoadout, tacticalSaveData == null || tacticalSaveData.getLoadouts() == null ? null : tacticalSaveData.getLoadouts().getCurrentLoadout(), tacticalSaveData == null ? null : tacticalSaveData::getItem);
        PetsSaveData petsSaveData = militaryGearData.getPetsSaveData();
        mapLoadoutFromIds(currentPetsLoadout, petsSaveData == null || petsSaveData.getLoadouts() == null ? null : petsSaveData.getLoadouts().getCurrentLoadout(), petsSaveData == null ? null : petsSaveData::getItem);
        BooksSaveData booksSaveData = militaryGearData.getBooksSaveData();
        mapLoadoutFromIds(currentBooksLoadout, booksSaveData == null || booksSaveData.getLoadouts() == null ? null : booksSaveData.getLoadouts().getCurrentLoadout(), booksSaveData == null ? null : booksSaveData::getItem);
        FarmSaveData farmSaveData = militaryGearData.getFarmSaveData();
        // Farm data exposes its current loadout directly, with no separate loadouts holder, so
        // only farmSaveData itself needs a null check.
        mapLoadoutFromIds(currentHerbsLoadout, farmSaveData == null ? null : farmSaveData.getCurrentLoadout(), farmSaveData == null ? null : farmSaveData::getItem);

        this.equippedTradeGear = peacefulGearData.getEquippedPeacefulGear();
    }

    @Override
    public void setFrom(IPlayerInfoDialogData other) {
        // This copy does not rebuild anything from save data; it trusts the other object's already
        // formatted power and profit strings and its resolved loadouts.
        reset();
        if (other == null) return;

        this.userId = other.getUserId();
        this.username = other.getUsername();
        this.character = other.getCharacter();
        this.frameName = other.getFrameName();
        this.avatarName = other.getAvatarName();
        this.titleName = other.getTitleName();
        // Clan fields are copied as stored in the other object and not resolved again through the
        // clan manager.
        this.clanId = other.getClanId();
        this.clanRole = other.getClanRole();
        this.clanTagData.setFrom(other.getClanTagData());
        this.clanFlagData.setFrom(other.getClanFlagData());
        this.namespaceId = other.getNamespaceId();
        this.realmName = other.getRealmName();
        this.missionLevel = other.getMissionLevel();
        this.adventureLevel = other.getAdventureLevel();
        this.tradeLevel = other.getTradeLevel();

        this.power = other.getPower();
        this.profit = other.getProfit();

        this.specializationType = other.getSpecializationType();

        // a new inspection context is created from the other's fight data
        PlayerInspectionContext otherInspectionContext = other.getInspectionContext();
        // The new context is bound to this instance but reuses the other object's fight data, or
        // null when the other object has no context.
        inspectionContext = PlayerInspectionContextUtils.createInspectionContext(this, otherInspectionContext == null ? null : otherInspectionContext.getFightData());

        currentMilitaryGearLoadout.setFrom(other.getCurrentMilitaryGearLoadout());
        currentTradeGearLoadout.setFrom(other.getCurrentTradeGearLoadout());
        currentDronesLoadout.setFrom(other.getCurrentDronesLoadout());
        currentTacticalsLoadout.setFrom(other.getCurrentTacticalsLoadout());
        currentPetsLoadout.setFrom(other.getCurrentPetsLoadout());
        currentBooksLoadout.setFrom(other.getCurrentBooksLoadout());
        currentHerbsLoadout.setFrom(other.getCurrentHerbsLoadout());

        // This shares the same map reference as the other object, so both objects point at one
        // equipped-gear map.
        this.equippedTradeGear = other.getEquippedTradeGear();

        this.stats.clear();
        this.stats.putAll(other.getStats());

        this.rawStats.clear();
        this.rawStats.putAll(other.getRawStats());
    }

    /**
     * Builds the snapshot from live local state (SaveData, the clan, drone and gear managers, live
     * fight and profit modes) instead of from a received profile.
     */
    public void setFromCurrentPlayerData() {
        reset();
        SaveData saveData = API.get(SaveData.class);

        PlayerData playerData = saveData.get();
        UniversalAccount universalAccount = saveData.getUniversalAccount();
        // Each early return below leaves the object as reset() left it, so the dialog gets an
        // empty profile rather than a partial one.
        if (playerData == null || universalAccount == null) return;

        MissionsSaveData missionsSaveData = playerData.getMissionsData();
        if (missionsSaveData == null) return;
        MissionGlobalPlayerData missionGlobalPlayerData = missionsSaveData.getMissionGlobalPlayerData();

        // The current game account is looked up by the universal account's current ID, and
        // realmName below is read from it.
        GameAccount currentGameAccount = universalAccount.findCurrentGameAccount(universalAccount.getCurrentGameAccountId());
        if (missionGlobalPlayerData == null || currentGameAccount == null) return;

        // The same current game account ID becomes userId and is then used to resolve clan info,
        // which matches the current-account case in resolveClanInfo.
        this.userId = saveData.getUniversalAccount().getCurrentGameAccountId();
        this.username = playerData.getUsername();
        this.character = missionsSaveData.getCharacter();
        this.frameName = missionGlobalPlayerData.getFrame();
        this.avatarName = missionGlobalPlayerData.getAvatar();
        this.titleName = missionGlobalPlayerData.getTitle();
        resolveClanInfo(this.userId);
        this.namespaceId = universalAccount.getNamespaceId();
        this.realmName = currentGameAccount.getRealmId();
        this.specializationType = SpecializationType.fromId(missionsSaveData.getSpecsSaveData().getSpecName());
        this.tradeLevel = playerData.globalLevel;
        this.missionLevel = (int) missionsSaveData.getLevel();
        // The adventure level is read from the live fight system's global encounter index, not
        // from save data as in the IPlayerInfoData path.
        this.adventureLevel = LiveFightSystem.getGlobalEncounterIndex();

        // Military gear and drones use their managers' current loadouts, while the other loadouts
        // are read from missionsSaveData.
        currentMilitaryGearLoadout.setFrom(MilitaryGearManager.getLoadouts().getCurrentLoadout());

        currentTradeGearLoadout.clear();
        for (IntMap.Entry<ItemSaveData> entry : playerData.getEquippedPeacefulGear()) {
            currentTradeGearLoadout.putSlot(entry.key, entry.value);
        }

        if (DronesManager.getLoadouts() != null) {
            currentDronesLoadout.setFrom(DronesManager.getLoadouts().getCurrentLoadout());
        }

        // others
        TacticalSaveData tacticalSaveData = missionsSaveData.getTacticalSaveData();
        mapLoadoutFromIds(currentTacticalsLoadout, tacticalSaveData == null || tacticalSaveData.getLoadouts() == null ? null : tacticalSaveData.getLoadouts().getCurrentLoadout(), tacticalSaveData == null ? null : tacticalSaveData::getItem);
        PetsSaveData petsSaveData = missionsSaveData.getPetsSaveData();
        mapLoadoutFromIds(currentPetsLoadout, petsSaveData == null || petsSaveData.getLoadouts() == null ? null : petsSaveData.getLoadouts().getCurrentLoadout(), petsSaveData == null ? null : petsSaveData::getItem);
        BooksSaveData booksSaveData = missionsSaveData.getBooksSaveData();
        mapLoadoutFromIds(currentBooksLoadout, booksSaveData == null || booksSaveData.getLoadouts() == null ? null : booksSaveData.getLoadouts().getCurrentLoadout(), booksSaveData == null ? null : booksSaveData::getItem);
        FarmSaveData farmSaveData = missionsSaveData.getFarmSaveData();
        mapLoadoutFromIds(currentHerbsLoadout, farmSaveData == null ? null : farmSaveData.getCurrentLoadout(), farmSaveData == null ? null : farmSaveData::getItem);

        this.equippedTradeGear = playerData.getEquippedPeacefulGear();

        // Power is computed from the current player state rather than read from a stored value.
        power = FightBalanceFormulas.formatPower(FightBalanceFormulas.calculatePower());

        // The fight data is generated once and shared by the inspection context and the stats
        // calculation below, so both see the same state.
        IFightData fightData = API.get(SaveData.class).get().generateFightData();
        this.inspectionContext = PlayerInspectionContextUtils.createInspectionContext(this, fightData);

        // without fight data the stats are obtained from the current player state
        FighterStats fighterStats = fightData == null
            ? FightBalanceFormulas.obtainStatsFromFightData()
            : FightBalanceFormulas.obtainStatsFromFightData(fightData);
        stats.clear();
        stats.putAll(fighterStats.getFinalStats());
        rawStats.clear();
        rawStats.putAll(fighterStats.getRawStats());
        // ObjectFloatMap.putAll copies primitive float values, so the pooled FighterStats can be
        // freed right after its maps are copied.
        FightBalanceFormulas.free(fighterStats);

        float profitModesAddedProfitMul = ProfitModesManager.getProfitModesAddedProfitMul();
        // The added profit multiplier is shown as a percentage of base profit, so 0.25 becomes
        // 1.25, then 125 after multiplying by 100, followed by "%".
        float profit = profitModesAddedProfitMul + 1;
        // The BigNumber comes from a pool and is freed once its friendly string has been appended,
        // so it must not be kept past this point.
        BigNumber bigNumber = BigNumber.pool();
        bigNumber.set(profit);
        bigNumber.multiply(100f);
        this.profit = MiscUtils.append(bigNumber.getFriendlyString(), "%").toString();
        bigNumber.free();
    }

    @Override
    public String getDisplayNamespaceId() {
        // An empty or null namespace falls back to realmName, so namespace "" with realm "r1"
        // displays "r1".
        if (namespaceId == null || namespaceId.isEmpty()) return realmName;
        return namespaceId;
    }

    @Override
    public boolean hasClanInfo() {
        // Both a non-empty clan ID and a non-empty tag are required, so a clan ID without a tag
        // counts as no clan info.
        return clanId != null && !clanId.isEmpty() && clanTagData.getTag() != null && !clanTagData.getTag().isEmpty();
    }

    @Override
    public void reset() {
        userId = null;
        username = null;
        character = null;
        frameName = null;
        avatarName = null;
        titleName = null;
        clanId = null;
        clanRole = null;
        clanTagData.reset();
        clanFlagData.reset();
        namespaceId = null;
        realmName = null;
        power = null;
        profit = null;
        tradeLevel = 0;
        missionLevel = 0;
        // adventureLevel resets to -1, while tradeLevel and missionLevel reset to 0.
        adventureLevel = -1;
        inspectionContext = null;

        stats.clear();
        rawStats.clear();

        currentMilitaryGearLoadout.clear();
        currentTradeGearLoadout.clear();
        currentDronesLoadout.clear();
        currentTacticalsLoadout.clear();
        currentPetsLoadout.clear();
        currentBooksLoadout.clear();
        currentHerbsLoadout.clear();

        equippedTradeGear = null;
    }

    /**
     * Guild data attached to a PlayerInfoData takes priority, and the local clan lookup by user ID
     * is the fallback when that data is missing or has no clan info.
     */
    private void populateClanInfo(IPlayerInfoData origin) {
        // Clearing first means that any return before the end leaves no clan data behind from an
        // earlier fill.
        clanId = null;
        clanRole = null;
        clanTagData.reset();
        clanFlagData.reset();

        if (origin instanceof PlayerInfoData) {
            PlayerGuildData guildData = ((PlayerInfoData) origin).getGuildData();
            if (guildData != null && guildData.hasClanInfo()) {
                clanId = guildData.getClanId();
                clanRole = guildData.getRole();
                clanTagData.setFrom(guildData.getClanTagData());
                clanFlagData.setFrom(guildData.getClanFlagData());
                return;
            }
        }

        PlayerGeneralData playerGeneralData = origin == null ? null : origin.getGeneralData();
        if (playerGeneralData == null) return;
        resolveClanInfo(playerGeneralData.getUserId());
    }

    /**
     * Clan data can only come from the local player's own clan, so a target outside that clan
     * keeps empty clan fields even when they belong to another clan.
     */
    private void resolveClanInfo(String targetUserId) {
        clanId = null;
        clanRole = null;
        clanTagData.reset();
        clanFlagData.reset();
        if (targetUserId == null || targetUserId.isEmpty()) return;

        ClansManager clansManager = ClansManager.get();
        if (clansManager == null) return;

        ClanData ownClanData = clansManager.getOwnClanData();
        if (ownClanData == null) return;

        // The current-account check below only runs when the member lookup fails, which covers the
        // local player being missing from the member list.
        boolean isOwnMemberData = clansManager.getClanMemberDataByUserId(targetUserId) != null;
        boolean isCurrentGameAccount = false;
        if (!isOwnMemberData) {
            SaveData saveData = API.get(SaveData.class);
            if (saveData == null || saveData.getCurrentGameAccount() == null) return;
            String currentGameAccountId = saveData.getCurrentGameAccount().getGameAccountId();
            isCurrentGameAccount = currentGameAccountId != null && currentGameAccountId.equals(targetUserId);
        }

        // Reaching here requires either own-clan membership or the current account, and the own
        // clan's ID, tag and flag are copied for both cases.
        if (!isOwnMemberData && !isCurrentGameAccount) return;

        clanId = ownClanData.getClanId();
        clanTagData.setFrom(ownClanData.getClanTagData());
        clanFlagData.setFrom(ownClanData.getClanFlagData());
        ClanMemberData memberData = clansManager.getClanMemberDataByUserId(targetUserId);
        // For the current account with no member entry, the role stays null even though the clan
        // fields are set.
        clanRole = memberData != null ? memberData.getRole() : null;
    }

    /**
     * Rebuilds target slot by slot with the same indices as source and copies its title, so source
     * ["a", null, "b"] becomes [resolve("a"), null, resolve("b")] and empty slots keep their
     * positions.
     */
    private <T> void mapLoadoutFromIds(ItemLoadoutSaveData<T> target, ItemLoadoutSaveData<String> source, SlotResolver<T> resolver) {
        target.clear();
        if (source == null) return;
        target.setTitle(source.getTitle());
        for (int i = 0; i < source.getSlots().size; i++) {
            String id = source.getSlot(i);
            // Null IDs are stored as null slots without calling the resolver, so the resolver only
            // ever sees non-null IDs.
            if (id == null) {
                target.putSlot(i, null);
                continue;
            }
            target.putSlot(i, resolver.resolve(id));
        }
    }

    /**
     * Lets the callers pass a method reference such as tacticalSaveData::getItem to turn a stored
     * ID into its item object.
     */
    private interface SlotResolver<T> {
        T resolve(String id);
    }

}
