/*
 * Maps each downloadable resource to a path under the local "resourcesDownloads/" folder, and
 * starts downloads of global and per-location data groups through the engine's shared remote
 * resources service. Plain global data files sit directly under "location-globaldata". Bundled
 * data lives under "<folder>/unzipped/<identifier>", because downloaded archives are extracted
 * into an "unzipped" folder beside them. Both start methods pass their groups to
 * downloadDataWithCallback. It issues one request per group, and every result, progress, retry and
 * failure for a group goes to a single DownloadState that wraps the caller's callback, identified
 * by the group's index. After a group is retrieved, its archives are extracted, hash sidecar files
 * are written, and only then is the group marked complete.
 */
package com.dralevia.zombieoutpost.resources.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.ZipUtils;
import com.dralevia.engine.resources.remote.DefaultRemoteResources;
import com.dralevia.engine.resources.remote.FileHandleAndHashWrapper;
import com.dralevia.engine.resources.remote.RemoteResourcesDownloadConfig;
import com.dralevia.engine.resources.remote.RemoteResourcesHandleCallback;
import com.dralevia.zombieoutpost.resources.DownloadCallback;
import com.dralevia.zombieoutpost.resources.DownloadGroup;
import com.dralevia.zombieoutpost.resources.DownloadState;

import java.util.Iterator;

/**
 * Supplies storage locations for data fetched at runtime rather than packaged with the app; every
 * handle here is derived from getBaseLocationFolder.
 */
public class LocationRemoteResourcesProvider extends LocationResourceProvider {
    @Override
    public void startLoadingGlobalData(DownloadCallback callback) {
        // Global data always keeps retries enabled, so no custom download config is built for
        // these groups.
        downloadDataWithCallback(callback, getGlobalDownloadGroups(), false);
    }

    @Override
    public void startDownloadingLocationData(LocationModel model, DownloadCallback callback, boolean disableRetries) {
        // With disableRetries true, every group request for this location gets a config with a
        // retry count of 0, so a failed download is reported on the first error.
        downloadDataWithCallback(callback, getLocationDownloadGroups(model), disableRetries);
    }

    @Override
    public FileHandle getLocationFolder(LocationModel model) {
        // Returns the same base folder for any model; per-location separation comes from the
        // identifier subfolder that the level, localization, UI, Talos and soundbank paths append.
        return getBaseLocationFolder();
    }

    @Override
    public FileHandle getLocationGlobalDataFolder() {
        // Global data files are plain children of this folder with no extraction step, so
        // getGunsHandle, for example, resolves to resourcesDownloads/location-globaldata/guns.
        return getBaseLocationFolder().child("location-globaldata");
    }

    @Override
    public FileHandle getShovelForSkinsLevelsHandle() {
        return getLocationGlobalDataFolder().child("shovel-for-skins-levels");
    }

    @Override
    public FileHandle getShovelForSkinsLevelUpCostsHandle() {
        return getLocationGlobalDataFolder().child("shovel-for-skins-level-up-costs");
    }

    @Override
    public FileHandle getCharactersHandle() {
        return getLocationGlobalDataFolder().child("characters");
    }

    @Override
    public FileHandle getAvatarHandle() {
        return getLocationGlobalDataFolder().child("avatars");
    }

    @Override
    public FileHandle getFrameHandle() {
        return getLocationGlobalDataFolder().child("frames");
    }

    @Override
    public FileHandle getTitleHandle() {
        return getLocationGlobalDataFolder().child("titles");
    }

    @Override
    public FileHandle getSurvivorsHandle() {
        return getLocationGlobalDataFolder().child("survivors");
    }

    @Override
    public FileHandle getLocationsHandle() {
        return getLocationGlobalDataFolder().child("locations");
    }

    @Override
    public FileHandle getSkuListHandler() {
        return getLocationGlobalDataFolder().child("sku-list");
    }

    @Override
    public FileHandle getOffersHandler() {
        return getLocationGlobalDataFolder().child("offers");
    }

    @Override
    public FileHandle getGunsHandle() {
        return getLocationGlobalDataFolder().child("guns");
    }

    @Override
    public FileHandle getMainQuestsHandle() {
        return getLocationGlobalDataFolder().child("main-quests");
    }

    @Override
    public FileHandle getLevelHandle(LocationModel location, String level) {
        // Example: a location identifier "forest" and level "3" resolve to
        // resourcesDownloads/location-data/unzipped/forest/3.xml. The "unzipped" segment is the
        // folder that retrievedFileHandles extracts archives into.
        return getBaseLocationFolder().child("location-data").child("unzipped").child(location.getLocationIdentifier()).child(level + ".xml");
    }

    @Override
    protected FileHandle getBaseFolderForLocalization(LocationModel location) {
        // Follows the same pattern as the level path: category folder, then "unzipped", then the
        // location identifier.
        return getBaseLocationFolder().child("location-localization").child("unzipped").child(location.getLocationIdentifier());
    }

    @Override
    protected FileHandle getBaseFolderForUI(LocationModel location) {
        return getBaseLocationFolder().child("location-ui").child("unzipped").child(location.getLocationIdentifier());
    }

    @Override
    protected FileHandle getBaseFolderForTalos(LocationModel location) {
        return getBaseLocationFolder().child("location-talos").child("unzipped").child(location.getLocationIdentifier());
    }

    @Override
    protected FileHandle getBaseFolderForGlobalTalos() {
        // Global bundles use a fixed folder name where per-location paths put the location
        // identifier.
        return getBaseLocationFolder().child("global-talos").child("unzipped").child("global-talos");
    }

    @Override
    protected FileHandle getBaseFolderForSoundbanks(LocationModel location) {
        return getBaseLocationFolder().child("location-soundbanks").child("unzipped").child(location.getLocationIdentifier());
    }

    @Override
    protected FileHandle getBaseFolderForGlobalLocalization() {
        return getBaseLocationFolder().child("location-global-localization").child("unzipped").child("localization");
    }

    @Override
    protected FileHandle getGlobalDataSoundBanksHandle() {
        // The data and main soundbanks come from the same global-soundbanks extraction folder and
        // differ only in the last subfolder.
        return getBaseLocationFolder().child("global-soundbanks").child("unzipped").child("data-soundbanks");
    }

    @Override
    protected FileHandle getGlobalSoundBanksHandle() {
        return getBaseLocationFolder().child("global-soundbanks").child("unzipped").child("main-soundbanks");
    }

    @Override
    protected FileHandle getBaseFolderForGlobalUI() {
        return getBaseLocationFolder().child("location-global-ui").child("unzipped").child("global-ui");
    }

    @Override
    protected FileHandle getRushConfigHandle() {
        return getLocationGlobalDataFolder().child("rush-config");
    }

    @Override
    protected FileHandle getUTARushConfigHandle() {
        return getLocationGlobalDataFolder().child("uta-rush-config");
    }

    @Override
    public FileHandle getCustomCurrenciesHandle() {
        return getLocationGlobalDataFolder().child("custom-currencies");
    }

    @Override
    protected FileHandle getMilitaryGearSkinsHandle() {
        return getLocationGlobalDataFolder().child("military-gear-skins");
    }

    @Override
    protected FileHandle getMilitaryGearSkinGroupsHandle() {
        return getLocationGlobalDataFolder().child("military-gear-skin-groups");
    }

    @Override
    protected FileHandle getURSHandle() {
        return getLocationGlobalDataFolder().child("universal-resource-system");
    }

    @Override
    protected FileHandle getChestsHandle() {
        return getLocationGlobalDataFolder().child("chests");
    }

    @Override
    protected FileHandle getFundsDataHandler() {
        return getLocationGlobalDataFolder().child("funds");
    }

    @Override
    protected FileHandle getStreakHandle() {
        return getLocationGlobalDataFolder().child("daily-streak");
    }

    @Override
    protected FileHandle getTradeBalanceHandle() {
        return getLocationGlobalDataFolder().child("trade-balance");
    }

    @Override
    protected FileHandle getSpinnerDataHandle() {
        return getLocationGlobalDataFolder().child("spinner");
    }

    @Override
    protected FileHandle getTradeGearHandle() {
        return getLocationGlobalDataFolder().child("trade-gear");
    }

    @Override
    protected FileHandle getItemsBlueprintsHandle() {
        return getLocationGlobalDataFolder().child("gear-blueprints");
    }

    @Override
    protected FileHandle getRescueEnemiesHandle() {
        return getLocationGlobalDataFolder().child("rescue-enemies");
    }

    @Override
    protected FileHandle getArenaRewardsHandle() {
        return getLocationGlobalDataFolder().child("arena-rewards");
    }

    @Override
    protected FileHandle getFamePointsHandle() {
        return getLocationGlobalDataFolder().child("fame-point-rewards");
    }

    @Override
    protected FileHandle getPeacefulGearBalanceHandle() {
        return getLocationGlobalDataFolder().child("peaceful-gear-balance");
    }

    @Override
    protected FileHandle getGearUpgradeAmountsHandle() {
        return getLocationGlobalDataFolder().child("gear-upgrade-amounts");
    }

    @Override
    protected FileHandle getShovelOfferDataHandle() {
        return getLocationGlobalDataFolder().child("shovel-offer-data");
    }

    @Override
    protected FileHandle getTimedPerksHandle() {
        return getLocationGlobalDataFolder().child("timed-perks");
    }

    @Override
    protected FileHandle getPermanentPerksHandle() {
        return getLocationGlobalDataFolder().child("permanent-perks");
    }

    @Override
    protected FileHandle getVipRewardsHandle() {
        return getLocationGlobalDataFolder().child("vip-rewards");
    }

    @Override
    protected FileHandle getShovelRewardAmountsHandle() {
        return getLocationGlobalDataFolder().child("shovel-reward-amounts");
    }

    @Override
    protected FileHandle getZombieHuntHandle() {
        return getLocationGlobalDataFolder().child("zombie-hunt");
    }

    @Override
    protected FileHandle getEndlessGraveyardHandle() {
        return getLocationGlobalDataFolder().child("endless-graveyard");
    }

    @Override
    protected FileHandle getSubscriptionsHandle() {
        return getLocationGlobalDataFolder().child("subscriptions");
    }

    @Override
    protected FileHandle getFightBonusSkillsHandle() {
        return getLocationGlobalDataFolder().child("fight-bonus-skills");
    }

    @Override
    protected FileHandle getArenaShopHandle() {
        return getLocationGlobalDataFolder().child("arena-shop");
    }

    @Override
    protected FileHandle getFightBalanceHandle() {
        return getLocationGlobalDataFolder().child("fight-balance");
    }

    @Override
    protected FileHandle getPowerConfigHandle() {
        return getLocationGlobalDataFolder().child("power-config");
    }

    @Override
    protected FileHandle getDroneBalanceHandle() {
        return getLocationGlobalDataFolder().child("drone-balance");
    }

    @Override
    protected FileHandle getDronePartsHandle() {
        return getLocationGlobalDataFolder().child("drone-parts");
    }

    @Override
    protected FileHandle getTacticalItemsHandle() {
        return getLocationGlobalDataFolder().child("tactical-items");
    }

    @Override
    protected FileHandle getTacticalConfigHandle() {
        return getLocationGlobalDataFolder().child("tactical-config");
    }

    @Override
    protected FileHandle getBookConfigHandle() {
        return getLocationGlobalDataFolder().child("book-config");
    }

    @Override
    protected FileHandle getFarmConfigHandle() {
        return getLocationGlobalDataFolder().child("farm-config");
    }
    @Override
    protected FileHandle getHerbsHandle() {
        return getLocationGlobalDataFolder().child("herbs");
    }

    @Override
    protected FileHandle getBooksHandle() {
        return getLocationGlobalDataFolder().child("books");
    }

    @Override
    protected FileHandle getPetConfigHandle() {
        return getLocationGlobalDataFolder().child("pet-config");
    }

    @Override
    protected FileHandle getPetsHandle() {
        return getLocationGlobalDataFolder().child("pets");
    }

    @Override
    protected FileHandle getGuildsHandle() {
        // Guild data is read from the file named "clans".
        return getLocationGlobalDataFolder().child("clans");
    }

    @Override
    protected FileHandle getFightBoostsHandle() {
        return getLocationGlobalDataFolder().child("fight-boosts");
    }

    @Override
    protected FileHandle getSpecsHandle() {
        return getLocationGlobalDataFolder().child("specs");
    }

    @Override
    protected FileHandle getGlobalBoostsHandle() {
        return getLocationGlobalDataFolder().child("global-boosts");
    }

    @Override
    protected FileHandle getTradeBoostsHandle() {
        return getLocationGlobalDataFolder().child("trade-boosts");
    }

    @Override
    protected FileHandle getPetRunHandle() {
        return getLocationGlobalDataFolder().child("pet-run");
    }

    @Override
    public FileHandle getLFQuestsHandle() {
        return getLocationGlobalDataFolder().child("lf-quests");
    }

    @Override
    public FileHandle getLFQuestConfigHandle() {
        return getLocationGlobalDataFolder().child("lf-questsconfig");
    }

    @Override
    protected FileHandle getLibraryRunHandle() {
        return getLocationGlobalDataFolder().child("library-run");
    }

    @Override
    protected FileHandle getBaseLocationFolder() {
        // Gdx.files.local resolves against the app's local storage. Every handle in this class
        // derives from this one, so changing it moves all downloaded data and every lookup
        // together.
        return Gdx.files.local("resourcesDownloads/");
    }

    @Override
    public FileHandle getLfConfigHandle() {
        return getLocationGlobalDataFolder().child("lf-config");
    }

    @Override
    public FileHandle getNewConversationsHandle() {
        return getLocationGlobalDataFolder().child("conversations");
    }

    @Override
    public FileHandle getTimeQuestDataHandle() {
        return getLocationGlobalDataFolder().child("time-quest-data");
    }

    @Override
    public FileHandle getArenaFakeFightsHandle() {
        return getLocationGlobalDataFolder().child("arena-fake-fights");
    }

    @Override
    public FileHandle getMiscConfigsHandle() {
        return getLocationGlobalDataFolder().child("misc-configs");
    }

    /**
     * Issues one request per group and does not wait for the results itself; outcomes arrive
     * through each group's callback. All callbacks share one DownloadState and identify their
     * group by its array position, so results that arrive out of order still update the right
     * group. With an empty array, no request is made. The parameter holds location groups as well
     * when called from startDownloadingLocationData.
     */
    private static void downloadDataWithCallback(DownloadCallback callback, Array<DownloadGroup> globalDownloads, boolean disableRetries) {
        // Looks up the shared remote resources service registered under its class.
        DefaultRemoteResources remoteResources = API.get(DefaultRemoteResources.class); // get instance

        // Created once, before the loop, so every group's callbacks report into the same aggregate
        // state.
        final DownloadState downloadState = new DownloadState(callback, globalDownloads);

        for (int i = 0; i < globalDownloads.size; i++) {
            DownloadGroup downloadGroup = globalDownloads.get(i);

            // The group's category identifier is sent with the request as its category.
            String category = downloadGroup.category.stringIdentifier;

            // Stays null when retries are allowed, so a config object is only built to override
            // the retry count.
            RemoteResourcesDownloadConfig globalDataConfig = null;

            if (disableRetries) {
                globalDataConfig = new RemoteResourcesDownloadConfig();
                globalDataConfig.setRetryCount(0);
            }

            // The loop variable is not effectively final, so this copy is what the anonymous
            // callback captures as the group's position in DownloadState.
            final int index = i;
            remoteResources.getFileHandlesForIdentifiers(globalDataConfig, downloadGroup.getDownloadIdentifiers(), category, new RemoteResourcesHandleCallback() {
                @Override
                public void downloadStarted() {

                }

                @Override
                public void downloadFinished() {

                }

                @Override
                public void downloadProgressed(float progress) {
                    // Forwards this group's fractional progress; DownloadState receives it
                    // together with the group index.
                    downloadState.progressed(index, progress);
                }

                @Override
                public void retrievedFileHandles(ObjectMap<String, FileHandleAndHashWrapper> fileHandlesMap) {
                    // For groups flagged needsUnzip, each retrieved archive that exists on disk is
                    // extracted and then deleted. Example:
                    // resourcesDownloads/location-ui/forest.zip would be extracted into
                    // resourcesDownloads/location-ui/unzipped.
                    if (downloadGroup.needsUnzip) {
                        // unzip each archive into an "unzipped" folder beside it
                        for (ObjectMap.Entry<String, FileHandleAndHashWrapper> entry : fileHandlesMap) {
                            FileHandle fileHandle = entry.value.fileHandle;
                            // Entries whose file is not on disk are skipped, so no extraction is
                            // attempted for them.
                            if (fileHandle.exists()) {
                                FileHandle unzipFolder = fileHandle.parent().child("unzipped");
                                ZipUtils.unzip(fileHandle, unzipFolder);
                                // Once extracted, the archive is removed and only the unzipped
                                // folder remains.
                                fileHandle.delete(); // delete the zip
                            }
                        }
                    }

                    // Runs after extraction. It writes each retrieved file's hash into a sidecar
                    // beside it; for example, guns gets guns.hash. Passing false to writeString
                    // replaces any earlier hash instead of appending to it.
                    for (ObjectMap.Entry<String, FileHandleAndHashWrapper> entry : fileHandlesMap) {
                        FileHandle fh = entry.value.fileHandle;
                        // A sidecar is written only when the file is still on disk and the service
                        // supplied a hash; other entries get none.
                        if (fh.exists() && entry.value.hash != null) {
                            fh.parent().child(fh.name() + ".hash").writeString(entry.value.hash, false);
                        }
                    }

                    // Forces the group's progress to 1, so it reads as full even if the last
                    // progress event reported less.
                    downloadState.progressed(index, 1f);
                    // Completion is signalled only after extraction and hash writing, so code
                    // reacting to it finds the files already in place.
                    downloadState.completed(index);
                }

                @Override
                public void failed(String error) {
                    // The failure is recorded against this group's index; this callback does not
                    // touch other groups' requests.
                    downloadState.failed(index, error);
                }

                @Override
                public void onRawDownloadProgress(String location, String identifier, long downloadedSoFar, long totalSize) {
                    // Raw byte counts are keyed by location and identifier, not by group index, so
                    // they pass straight through to DownloadState.
                    downloadState.updateRawDownload(location, identifier, downloadedSoFar, totalSize);
                }


                @Override
                public void retrying(String failReason, int attemptNumber) {
                    // Only the attempt number reaches DownloadState; the fail reason is not
                    // forwarded.
                    downloadState.retrying(index, attemptNumber);
                }
            });
        }
    }
}
