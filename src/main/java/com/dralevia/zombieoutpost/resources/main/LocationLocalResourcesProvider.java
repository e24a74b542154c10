/*
 * Serves location resources straight from local files instead of fetching them. Loading global
 * data finishes at once on the caller's thread. Loading a single location runs a short timed loop
 * on its own thread, reporting progress every 100 ms before signalling completion. Every handle
 * getter appends a fixed file or folder name to one of three roots: the base folder, the inherited
 * global data folder, or the inherited per-location folder. The base folder depends on whether the
 * class path looks like development build output, and since everything is local, every location is
 * reported ready to play.
 */
package com.dralevia.zombieoutpost.resources.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.dralevia.zombieoutpost.resources.DownloadCallback;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationLocalResourcesProvider extends LocationResourceProvider {

    private static final Logger logger = LoggerFactory.getLogger(LocationLocalResourcesProvider.class);

    @Override
    public void startLoadingGlobalData(DownloadCallback locationDownloadCallbacks) {
        // Both callbacks run synchronously on the calling thread, so onComplete has already fired
        // by the time this method returns; the progress call receives 1 and 1 just before it.
        locationDownloadCallbacks.downloadMessageCallback(1, 1);
        locationDownloadCallbacks.onComplete();
    }

    @Override
    public void startDownloadingLocationData(final LocationModel locationModel, final DownloadCallback locationDownloadCallbacks, boolean unzipData) {
        // The method returns as soon as the thread starts; every callback below is invoked on this
        // new thread, not the caller's, so listeners receive progress and completion off the
        // calling thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // With a 1000 ms cap and 100 ms steps the loop runs ten times, giving ten progress
                // calls with 1 and 1 and then one onComplete, roughly one second after the thread
                // starts.
                float elapsedCap = 1000f;
                float elapsed = 0;
                while (elapsed < elapsedCap) {
                    // An interrupt is only printed: the interrupted step ends early but still
                    // counts as 100 ms, and the exception clears the interrupt flag, so later
                    // sleeps run normally and completion still follows after ten steps.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    elapsed += 100f;
                    // Progress is reported after each sleep, so the first report arrives about 100
                    // ms after start and the tenth at the cap.
                    locationDownloadCallbacks.downloadMessageCallback(1, 1);
                }
                //fake
                locationDownloadCallbacks.onComplete();
            }
        }, "LocationLocalResourceProviderFake");
        thread.start();
    }

    /**
     * When the flag is true the root comes from the libGDX local storage root, which must be
     * either an assets directory or the project directory with the expected name; anything else
     * throws GdxRuntimeException, so the base-folder lookup fails instead of guessing a path.
     */
    private static FileHandle getBaseLocationFolder(boolean magicFake) {
        if (magicFake) {
            File dir = Gdx.files.local("").file();

            // Started from the assets directory: step up one level, so <project>/assets becomes
            // <project> and the result is <project>/locationpacks.
            if (dir.isDirectory() && dir.getName().equals("assets")) {
                dir = dir.getParentFile();
            } else if (!dir.isDirectory() || !dir.getName().equals("idle-outpost")) {
                throw new GdxRuntimeException("Nah");
            }

            return new FileHandle(dir).child("locationpacks");
        }

        // Outside development the folder is locationpacks relative to libGDX local storage, with
        // no directory checks at all.
        return Gdx.files.local("locationpacks");
    }

    @Override
    protected FileHandle getBaseLocationFolder() {
        return getBaseLocationFolder(isRunningFromIDE());
    }

    /**
     * Like every getter below, this only builds a path; FileHandle.child does not check that the
     * file exists, so a missing file only shows up when the handle is actually read.
     */
    @Override
    public FileHandle getShovelForSkinsLevelsHandle() {
        return getLocationGlobalDataFolder().child("shovel-for-skins-levels.csv");
    }

    @Override
    public FileHandle getShovelForSkinsLevelUpCostsHandle() {
        return getLocationGlobalDataFolder().child("shovel-for-skins-level-up-costs.csv");
    }

    @Override
    public FileHandle getCharactersHandle() {
        return getLocationGlobalDataFolder().child("characters.xml");
    }

    @Override
    public FileHandle getAvatarHandle() {
        return getLocationGlobalDataFolder().child("avatars.xml");
    }

    @Override
    public FileHandle getFrameHandle() {
        return getLocationGlobalDataFolder().child("frames.xml");
    }

    @Override
    public FileHandle getTitleHandle() {
        return getLocationGlobalDataFolder().child("titles.xml");
    }

    @Override
    public FileHandle getSurvivorsHandle() {
        return getLocationGlobalDataFolder().child("survivors.xml");
    }

    @Override
    public FileHandle getLocationsHandle() {
        return getLocationGlobalDataFolder().child("locations.xml");
    }

    @Override
    public FileHandle getSkuListHandler() {
        return getLocationGlobalDataFolder().child("sku-list.xml");
    }

    @Override
    public FileHandle getOffersHandler() {
        return getLocationGlobalDataFolder().child("offers.xml");
    }

    @Override
    public FileHandle getGunsHandle() {
        return getLocationGlobalDataFolder().child("guns.json");
    }

    @Override
    public FileHandle getMainQuestsHandle() {
        return getLocationGlobalDataFolder().child("main-quests.xml");
    }

    @Override
    public FileHandle getLevelHandle(LocationModel model, String levelName) {
        // The level file sits in the location's data subfolder; for example, levelName "intro"
        // resolves to <location folder>/data/intro.xml, and the name is used as given with no
        // extension check.
        return getLocationFolder(model).child("data").child(levelName + ".xml");
    }

    @Override
    protected FileHandle getBaseFolderForLocalization(LocationModel locationModel) {
        // Per-location localization, soundbanks, talos and ui folders live under the location's
        // own folder; their global counterparts further down hang off the base folder instead.
        return getLocationFolder(locationModel).child("localization");
    }

    @Override
    protected FileHandle getBaseFolderForSoundbanks(LocationModel locationModel) {
        return getLocationFolder(locationModel).child("soundbanks");
    }

    @Override
    protected FileHandle getBaseFolderForTalos(LocationModel locationModel) {
        return getLocationFolder(locationModel).child("talos");
    }

    @Override
    protected FileHandle getBaseFolderForGlobalTalos() {
        // Global talos, localization and UI folders sit directly under the base folder, not inside
        // the global data folder, and do not depend on any location.
        return getBaseLocationFolder().child("global-talos");
    }

    @Override
    protected FileHandle getBaseFolderForUI(LocationModel locationModel) {
        return getLocationFolder(locationModel).child("ui");
    }

    @Override
    protected FileHandle getBaseFolderForGlobalLocalization() {
        return getBaseLocationFolder().child("localization");
    }

    @Override
    protected FileHandle getGlobalDataSoundBanksHandle() {
        // Both global soundbank sets share the global-soundbanks parent: data soundbanks here,
        // main soundbanks in the next getter.
        return getBaseLocationFolder().child("global-soundbanks").child("data-soundbanks");
    }

    @Override
    protected FileHandle getGlobalSoundBanksHandle() {
        return getBaseLocationFolder().child("global-soundbanks").child("main-soundbanks");
    }

    @Override
    protected FileHandle getBaseFolderForGlobalUI() {
        return getBaseLocationFolder().child("global-ui");
    }

    @Override
    protected FileHandle getRushConfigHandle() {
        return getLocationGlobalDataFolder().child("rush-config.xml");
    }

    @Override
    protected FileHandle getUTARushConfigHandle() {
        return getLocationGlobalDataFolder().child("uta-rush-config.xml");
    }

    @Override
    public FileHandle getCustomCurrenciesHandle() {
        return getLocationGlobalDataFolder().child("custom-currencies.xml");
    }

    @Override
    protected FileHandle getMilitaryGearSkinsHandle() {
        return getLocationGlobalDataFolder().child("military-gear-skins.xml");
    }

    @Override
    protected FileHandle getURSHandle() {
        return getLocationGlobalDataFolder().child("universal-resource-system.xml");
    }

    @Override
    protected FileHandle getChestsHandle() {
        return getLocationGlobalDataFolder().child("chests.xml");
    }

    @Override
    protected FileHandle getMilitaryGearSkinGroupsHandle() {
        return getLocationGlobalDataFolder().child("military-gear-skin-groups.xml");
    }

    @Override
    protected FileHandle getFundsDataHandler() {
        return getLocationGlobalDataFolder().child("funds.xml");
    }

    @Override
    protected FileHandle getStreakHandle() {
        return getLocationGlobalDataFolder().child("daily-streak.xml");
    }

    @Override
    protected FileHandle getTradeBalanceHandle() {
        return getLocationGlobalDataFolder().child("trade-balance.json");
    }

    @Override
    protected FileHandle getSpinnerDataHandle() {
        return getLocationGlobalDataFolder().child("spinner.xml");
    }

    @Override
    protected FileHandle getTradeGearHandle() {
        return getLocationGlobalDataFolder().child("trade-gear.xml");
    }

    @Override
    protected FileHandle getItemsBlueprintsHandle() {
        return getLocationGlobalDataFolder().child("gear-blueprints.xml");
    }

    @Override
    protected FileHandle getRescueEnemiesHandle() {
        return getLocationGlobalDataFolder().child("rescue-enemies.xml");
    }

    @Override
    protected FileHandle getArenaRewardsHandle() {
        return getLocationGlobalDataFolder().child("arena-rewards.xml");
    }

    @Override
    protected FileHandle getFamePointsHandle() {
        return getLocationGlobalDataFolder().child("fame-point-rewards.xml");
    }

    @Override
    protected FileHandle getPeacefulGearBalanceHandle() {
        return getLocationGlobalDataFolder().child("peaceful-gear-balance.xml");
    }

    @Override
    protected FileHandle getGearUpgradeAmountsHandle() {
        return getLocationGlobalDataFolder().child("gear-upgrade-amounts.csv");
    }

    @Override
    protected FileHandle getShovelOfferDataHandle() {
        return getLocationGlobalDataFolder().child("shovel-offer-data.csv");
    }

    @Override
    protected FileHandle getTimedPerksHandle() {
        return getLocationGlobalDataFolder().child("timed-perks.xml");
    }

    @Override
    protected FileHandle getPermanentPerksHandle() {
        return getLocationGlobalDataFolder().child("permanent-perks.xml");
    }

    @Override
    protected FileHandle getVipRewardsHandle() {
        return getLocationGlobalDataFolder().child("vip-rewards.xml");
    }

    @Override
    protected FileHandle getShovelRewardAmountsHandle() {
        return getLocationGlobalDataFolder().child("shovel-reward-amounts.csv");
    }

    @Override
    protected FileHandle getZombieHuntHandle() {
        return getLocationGlobalDataFolder().child("zombie-hunt.json");
    }

    @Override
    protected FileHandle getEndlessGraveyardHandle() {
        return getLocationGlobalDataFolder().child("endless-graveyard.json");
    }

    @Override
    protected FileHandle getSubscriptionsHandle() {
        return getLocationGlobalDataFolder().child("subscriptions.xml");
    }

    @Override
    protected FileHandle getFightBonusSkillsHandle() {
        return getLocationGlobalDataFolder().child("fight-bonus-skills.xml");
    }

    @Override
    protected FileHandle getArenaShopHandle() {
        return getLocationGlobalDataFolder().child("arena-shop.xml");
    }

    @Override
    protected FileHandle getDroneBalanceHandle() {
        return getLocationGlobalDataFolder().child("drone-balance.json");
    }

    @Override
    protected FileHandle getDronePartsHandle() {
        return getLocationGlobalDataFolder().child("drone-parts.json");
    }

    @Override
    protected FileHandle getFightBalanceHandle() {
        return getLocationGlobalDataFolder().child("fight-balance.json");
    }

    @Override
    protected FileHandle getPowerConfigHandle() {
        return getLocationGlobalDataFolder().child("power-config.json");
    }

    @Override
    protected FileHandle getTacticalItemsHandle() {
        return getLocationGlobalDataFolder().child("tactical-items.json");
    }

    @Override
    protected FileHandle getTacticalConfigHandle() {
        return getLocationGlobalDataFolder().child("tactical-config.json");
    }

    @Override
    protected FileHandle getBookConfigHandle() {
        return getLocationGlobalDataFolder().child("book-config.json");
    }

    @Override
    protected FileHandle getFarmConfigHandle() {
        return getLocationGlobalDataFolder().child("farm-config.json");
    }

    @Override
    protected FileHandle getHerbsHandle() {
        return getLocationGlobalDataFolder().child("herbs.json");
    }

    @Override
    protected FileHandle getBooksHandle() {
        return getLocationGlobalDataFolder().child("books.json");
    }

    @Override
    protected FileHandle getPetConfigHandle() {
        return getLocationGlobalDataFolder().child("pet-config.json");
    }

    @Override
    protected FileHandle getPetsHandle() {
        return getLocationGlobalDataFolder().child("pets.json");
    }

    @Override
    protected FileHandle getGuildsHandle() {
        // The guilds data is read from clans.json, so the file name differs from the method name
        // and the data pack must use this exact name.
        return getLocationGlobalDataFolder().child("clans.json");
    }

    @Override
    protected FileHandle getSpecsHandle() {
        return getLocationGlobalDataFolder().child("specs.json");
    }

    @Override
    protected FileHandle getPetRunHandle() {
        return getLocationGlobalDataFolder().child("pet-run.json");
    }

    @Override
    protected FileHandle getLibraryRunHandle() {
        return getLocationGlobalDataFolder().child("library-run.json");
    }

    @Override
    protected FileHandle getFightBoostsHandle() {
        return getLocationGlobalDataFolder().child("fight-boosts.json");
    }

    @Override
    protected FileHandle getGlobalBoostsHandle() {
        return getLocationGlobalDataFolder().child("global-boosts.json");
    }

    @Override
    protected FileHandle getTradeBoostsHandle() {
        return getLocationGlobalDataFolder().child("trade-boosts.json");
    }

    @Override
    public FileHandle getLFQuestsHandle() {
        return getLocationGlobalDataFolder().child("lf-quests.json");
    }

    @Override
    public FileHandle getLFQuestConfigHandle() {
        // The exact file name on disk has no hyphen between quests and config, unlike
        // lf-quests.json above; the lookup only matches that spelling.
        return getLocationGlobalDataFolder().child("lf-questsconfig.json");
    }

    @Override
    public FileHandle getLfConfigHandle() {
        return getLocationGlobalDataFolder().child("lf-config.json");
    }

    @Override
    public FileHandle getNewConversationsHandle() {
        return getLocationGlobalDataFolder().child("conversations.json");
    }

    @Override
    public FileHandle getTimeQuestDataHandle() {
        return getLocationGlobalDataFolder().child("time-quest-data.xml");
    }

    @Override
    public FileHandle getArenaFakeFightsHandle() {
        return getLocationGlobalDataFolder().child("arena-fake-fights.json");
    }

    @Override
    public FileHandle getMiscConfigsHandle() {
        return getLocationGlobalDataFolder().child("misc-configs.json");
    }

    /**
     * Treats the process as launched from a development environment when the class path contains a
     * typical build-output folder; for example, a class path containing
     * /project/build/classes/java/main returns true, while a single packaged jar returns false.
     */
    public static boolean isRunningFromIDE() {
        String classPath = System.getProperty("java.class.path");
        // Each folder is checked with both forward and backslash separators so that class paths on
        // Windows match as well.
        return classPath.contains("/build/classes/") || classPath.contains("/out/production/") || classPath.contains("\\build\\classes\\") || classPath.contains("\\out\\production\\");
    }

    @Override
    public boolean locationIsReadyToPlay(LocationModel model) {
        // No per-location check is made, so any model, downloaded or not, is reported ready.
        return true;
    }
}
