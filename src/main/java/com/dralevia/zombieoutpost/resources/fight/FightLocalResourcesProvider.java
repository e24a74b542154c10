/*
 * Serves fight location files from a local "fightpacks" folder and fakes the download step, so the
 * fight loading flow runs without a server. Each path getter builds on getBaseLocationFolder, and
 * startDownloadingLocationData only reports progress from a background thread before completing.
 */
package com.dralevia.zombieoutpost.resources.fight;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.dralevia.zombieoutpost.resources.DownloadCallback;
import com.dralevia.zombieoutpost.resources.main.LocationLocalResourcesProvider;

import java.io.File;

public class FightLocalResourcesProvider extends FightResourceProvider {
    @Override
    protected FileHandle getTalosFolder(FightLocationModel locationModel) {
        // Talos assets sit in a "talos" subfolder of the same per-location folder that
        // getFightLocationFolder returns.
        return getBaseLocationFolder().child("livefights").child(locationModel.getLocationIdentifier()).child("talos");
    }

    @Override
    public FileHandle getFightLocationFolder(FightLocationModel locationModel) {
        return getBaseLocationFolder().child("livefights").child(locationModel.getLocationIdentifier());
    }

    @Override
    public FileHandle getLocationFightsDataHandle(FightLocationModel locationModel) {
        // Unlike the remote provider, fights.json lives under a "data" subfolder here.
        return getBaseLocationFolder().child("livefights").child(locationModel.getLocationIdentifier()).child("data").child("fights.json");
    }

    @Override
    public void startDownloadingLocationData(FightLocationModel modelToLoad, DownloadCallback locationDownloadCallbacks, boolean b) {
        // Fakes a download with five 100 ms sleeps (elapsed 0 to 400 pass the check), each
        // followed by a 1-of-1 byte report, then onComplete, all off the calling thread. The flag
        // argument is ignored.
        new Thread(() -> {
            float elapsed = 0;

            while(elapsed < 500) {
                try {Thread.sleep(100);} catch (InterruptedException e){}
                elapsed += 100;
                locationDownloadCallbacks.downloadMessageCallback(1,1);
            }
            locationDownloadCallbacks.onComplete();
        }, "FightLocalResourceProviderFake").start();
    }


    /**
     * From the IDE the working directory must be named "assets" (its parent is used) or
     * "idle-outpost" (used as is), and any other name throws. Otherwise fightpacks resolves
     * against Gdx local storage.
     */
    private static FileHandle getBaseLocationFolder(boolean isRunningFromIDE) {
        if (isRunningFromIDE) {
            File handle = Gdx.files.local("").file();

            if(handle.isDirectory() && handle.getName().equals("assets")) {
                handle = handle.getParentFile();
            } else if(handle.isDirectory() && handle.getName().equals("idle-outpost")) {
                // already the project root, use it as is
            } else {
                throw new GdxRuntimeException("Nah");
            }

            return new FileHandle(handle).child("fightpacks");
        } else {
            return Gdx.files.local("fightpacks");
        }
    }

    @Override
    protected FileHandle getBaseLocationFolder() {
        return getBaseLocationFolder(LocationLocalResourcesProvider.isRunningFromIDE());
    }
}
