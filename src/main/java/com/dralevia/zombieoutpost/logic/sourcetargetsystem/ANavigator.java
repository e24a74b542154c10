/*
 * Base for navigators that take the player to a screen. A caller may first set the target data
 * instance. tryNavigate then checks canNavigate, closes dialogs through DialogManager.closeAll and
 * runs the subclass's navigate.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem;

import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.game.URSData;
import com.dralevia.zombieoutpost.ui.DialogManager;

public abstract class ANavigator<T extends URSData.ATargetDataInstance> {
    protected T targetDataInstance;

    public void setTargetDataInstance(T targetDataInstance) {
        this.targetDataInstance = targetDataInstance;
    }

    public void tryNavigate() {
        if (!this.canNavigate()) {
            return;
        }

        DialogManager.closeAll();

        this.navigate();
    }

    /**
     * True when no tutorial feature is attached, otherwise only while that feature is ACTIVE;
     * URSManager.canShowInDialog also relies on this gate.
     */
    public boolean canNavigate() {
        AbstractFeature feature = this.getAttachedFeature();
        return feature == null || this.getAttachedFeature().getState() == TutorialFeatureManager.FeatureState.ACTIVE;
    }

    public abstract void navigate();
    public abstract AbstractFeature getAttachedFeature();
}
