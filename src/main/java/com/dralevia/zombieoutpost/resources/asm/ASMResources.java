/*
 * A single shared entry point that picks an IASMResourceProvider once, in its constructor, and
 * forwards every interface call to it unchanged. The local provider is used on desktop when
 * loadFromLocal is true; every other case gets the remote provider.
 */
package com.dralevia.zombieoutpost.resources.asm;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteSystem;
import com.dralevia.zombieoutpost.resources.DownloadCallback;

public class ASMResources implements IASMResourceProvider {
    /**
     * Instance() creates this lazily on the first call, with no locking.
     */
    private static ASMResources instance = null;
    /**
     * Read only by the constructor, so it must be set before the first Instance() call; changing
     * it afterwards does not replace a provider that has already been chosen.
     */
    public static boolean loadFromLocal = false;
    private IASMResourceProvider implementation;

    public static ASMResources Instance() {
        if(instance == null) {
            instance = new ASMResources();
        }
        return instance;
    }

    /**
     * Public, so instances beyond the shared one can be built, each choosing its own provider.
     * Gdx.app must already be set up, because its type is read here.
     */
    public ASMResources() {
        if(Gdx.app.getType().equals(Application.ApplicationType.Desktop) && loadFromLocal) {
            implementation = new ASMLocalResourceProvider();
        } else {
            implementation = new ASMRemoteResourceProvider();
        }
    }

    @Override
    public void loadPreviewData(ASMLteSystem.AsmLteModel model, DownloadCallback callback) {
        implementation.loadPreviewData(model, callback);
    }

    @Override
    public void injectPreviewData(ASMLteSystem.AsmLteModel model) {
        implementation.injectPreviewData(model);
    }

    /**
     * isPreview is forwarded as the provider's includePreview choice.
     */
    @Override
    public void injectAllData(ASMLteSystem.AsmLteModel model, boolean isPreview) {
        implementation.injectAllData(model, isPreview);
    }

    @Override
    public boolean lteResourcesAreAllReadyToPlay(ASMLteSystem.AsmLteModel model) {
        return implementation.lteResourcesAreAllReadyToPlay(model);
    }

    @Override
    public void checkAndDownloadAllBackground(ASMLteSystem.AsmLteModel model, boolean isPreview, DownloadCallback callback) {
        implementation.checkAndDownloadAllBackground(model, isPreview, callback);
    }

    @Override
    public FileHandle getBalanceHandle(ASMLteSystem.AsmLteModel model) {
        return implementation.getBalanceHandle(model);
    }

    @Override
    public FileHandle getRewardsHandle(ASMLteSystem.AsmLteModel model) {
        return implementation.getRewardsHandle(model);
    }

    @Override
    public FileHandle getMapHandle(ASMLteSystem.AsmLteModel model) {
        return implementation.getMapHandle(model);
    }

    @Override
    public FileHandle getCharactersHandle(ASMLteSystem.AsmLteModel model) {
        return implementation.getCharactersHandle(model);
    }

    @Override
    public FileHandle getSurvivorsHandle(ASMLteSystem.AsmLteModel model) {
        return implementation.getSurvivorsHandle(model);
    }

    @Override
    public FileHandle getPreviewDir(ASMLteSystem.AsmLteModel model) {
        return implementation.getPreviewDir(model);
    }
}
