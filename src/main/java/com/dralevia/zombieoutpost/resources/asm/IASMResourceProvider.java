/*
 * Defines the contract for an event's resources, keyed by an AsmLteModel. It covers downloading,
 * injecting into the engine, a readiness check and file locators. ASMResources chooses between the
 * remote and local implementations of it.
 */
package com.dralevia.zombieoutpost.resources.asm;

import com.badlogic.gdx.files.FileHandle;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteSystem;
import com.dralevia.zombieoutpost.resources.DownloadCallback;

public interface IASMResourceProvider {
    void loadPreviewData(ASMLteSystem.AsmLteModel model, DownloadCallback callback);

    void checkAndDownloadAllBackground(ASMLteSystem.AsmLteModel model, boolean isPreview, DownloadCallback callback);

    void injectAllData(ASMLteSystem.AsmLteModel model, boolean isPreview);

    /**
     * Reports whether everything is present on disk; it does not download anything.
     */
    boolean lteResourcesAreAllReadyToPlay(ASMLteSystem.AsmLteModel model);

    void injectPreviewData(ASMLteSystem.AsmLteModel model);

    FileHandle getMapHandle(ASMLteSystem.AsmLteModel model);

    FileHandle getCharactersHandle(ASMLteSystem.AsmLteModel model);

    FileHandle getSurvivorsHandle(ASMLteSystem.AsmLteModel model);

    FileHandle getPreviewDir(ASMLteSystem.AsmLteModel model);

    FileHandle getBalanceHandle(ASMLteSystem.AsmLteModel model);

    FileHandle getRewardsHandle(ASMLteSystem.AsmLteModel model);
}
