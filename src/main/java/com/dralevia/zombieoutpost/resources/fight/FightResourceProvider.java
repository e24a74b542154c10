/*
 * Base for fight resource providers: keeps track of which locations are injected, loads a
 * location's Talos project and its live fight data into the game, and answers whether every
 * download group of a location reports a hash. Subclasses decide where files live and how
 * downloads happen. The download groups themselves come from DownloadGroupsCatalog, keyed by
 * location identifier. Disposal only clears the bookkeeping maps, after a Gdx thread check.
 */
package com.dralevia.zombieoutpost.resources.fight;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.threadutils.ThreadUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightLocationData;
import com.dralevia.zombieoutpost.resources.DownloadCallback;
import com.dralevia.zombieoutpost.resources.DownloadGroup;
import com.dralevia.zombieoutpost.resources.DownloadGroupsCatalog;

import java.util.Iterator;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FightResourceProvider {
    private static final Logger log = LoggerFactory.getLogger(FightResourceProvider.class);
    /**
     * Both maps are keyed by location identifier; an entry in locationsInjected is what
     * locationIsInjected reports.
     */
    protected ObjectMap<String, FightLocationModel> locationsInjected = new ObjectMap<>();
    protected ObjectMap<String, FightLocationModelResources> injectedResources = new ObjectMap<>();

    public boolean locationIsInjected(FightLocationModel locationModel) {
        return locationsInjected.containsKey(locationModel.getLocationIdentifier());
    }

    public void injectAllResources(FightLocationModel modelToInject) {
        FightLocationModelResources resources = new FightLocationModelResources();
        // Registered before loading, so a failure below leaves this entry in place while the
        // location is still not reported as injected.
        injectedResources.put(modelToInject.getLocationIdentifier(), resources);

        Array<DownloadGroup> downloadGroups = getLocationDownloadGroups(modelToInject);

        for (DownloadGroup downloadGroup : downloadGroups) {
            // Only FIGHT_TALOS groups cause loading here; other categories are skipped.
            switch (downloadGroup.category) {
                case FIGHT_TALOS:
                    Resources resourcesModule = API.get(Resources.class);
                    FileHandle talosFolder = getTalosFolder(modelToInject);
                    resourcesModule.loadAndInjectTalosProject(talosFolder, modelToInject.getLocationIdentifier());
                    break;
            }
        }
        // Marked injected only after every Talos load has returned.
        locationsInjected.put(modelToInject.getLocationIdentifier(), modelToInject);
        //now we inject live fight data
        LFightLocationData fightLocationData = GameData.get().fetchFightLocationData(modelToInject.getLocationIdentifier());
        GameData.get().setCurrentFightLocationData(fightLocationData);
    }

    public void disposeLocation(FightLocationModel modelToRemove) {
        ThreadUtils.gdxThreadSafetyCheck();

        locationsInjected.remove(modelToRemove.getLocationIdentifier());
        injectedResources.remove(modelToRemove.getLocationIdentifier());
    }

    public void disposeAllLocations() {
        ThreadUtils.gdxThreadSafetyCheck();
        locationsInjected.clear();
        injectedResources.clear();
    }

    /**
     * Ready means every download group reports a hash; a location with no groups counts as ready.
     */
    public boolean locationIsReadyToPlay(FightLocationModel locationModel) {
        Array<DownloadGroup> downloadGroups = getLocationDownloadGroups(locationModel);

        for(DownloadGroup downloadGroup : downloadGroups) {
           if(!downloadGroup.hasHash()) {
               return false;
           }
        }
        return true;
    }

    protected Array<DownloadGroup> getGlobalDownloadGroups() {
        return DownloadGroupsCatalog.getFightGlobalDownloadGroups();
    }

    protected Array<DownloadGroup> getLocationDownloadGroups(FightLocationModel locationModel) {
        return DownloadGroupsCatalog.getFightLocationDownloadGroups(locationModel.getLocationIdentifier());
    }

    /**
     * Default global folder; the remote provider overrides it.
     */
    protected FileHandle getGlobalFolder() {
        FileHandle globalFolder = getBaseLocationFolder().child("global");

        return globalFolder;
    }

    protected abstract FileHandle getBaseLocationFolder();

    public abstract FileHandle getFightLocationFolder(FightLocationModel locationModel);

    public abstract FileHandle getLocationFightsDataHandle(FightLocationModel locationModel);

    protected abstract FileHandle getTalosFolder(FightLocationModel locationModel);

    public abstract void startDownloadingLocationData(FightLocationModel modelToLoad, DownloadCallback locationDownloadCallbacks, boolean b);


    /**
     * Holds no data yet; one instance per injected location is stored in injectedResources.
     */
    @Data
    @EqualsAndHashCode
    public static class FightLocationModelResources {
    }
}
