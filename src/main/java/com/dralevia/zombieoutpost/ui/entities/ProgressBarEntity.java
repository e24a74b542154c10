/*
 * Keeps a styled progress bar floating above a scene GameObject. bind takes a pooled entity, and
 * bindTo stores the object and offset, sizes the bar to 170 by 40 and adds it to the game layer of
 * the UI. Each update converts the object's world position plus the offset into UI coordinates and
 * centres the bar 165 units above that point. The bar's label is not updated automatically, so
 * callers set its text through getBar. remove detaches the bar.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class ProgressBarEntity extends SimpleEntity {
    static {
        Pooling.ENTITY_POOL.addPool(ProgressBarEntity::new, ProgressBarEntity.class);
    }

    private GameObject go;
    private Vector2 offset = new Vector2();
    /**
     * The bar is built once per instance and kept when the pool reuses the entity; only its size
     * and parent are set again in bindTo.
     */
    private UniversalProgressBar bar = new UniversalProgressBar.Builder(Squircle.SQUIRCLE_25.getRegionName(), Color.valueOf("#ffbb4b"))
            .background(Squircle.SQUIRCLE_20.getRegionName(), ColorLibrary.WHITE.getColor())
            .border(Squircle.SQUIRCLE_20_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
            .label(Labels.make(GameFont.STROKED_18, ColorLibrary.WHITE.getColor()))
            .labelPad(0, 0, 13, 0)
            .shadow(Squircle.SQUIRCLE_25_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000026"))
            .shine(Squircle.SQUIRCLE_4.getRegionName(), Color.valueOf("#ffffff80"))
            .updateLabelAutomatically(false)
            .build();

    public UniversalProgressBar getBar() {
        return bar;
    }

    public static ProgressBarEntity bind(GameObject go, float offsetX, float offsetY) {
        ProgressBarEntity entity = API.get(EntitySystem.class).createEntity(ProgressBarEntity.class);
        entity.bindTo(go, offsetX, offsetY);
        return entity;
    }

    private void bindTo(GameObject go, float offsetX, float offsetY) {
        this.go = go;
        offset.set(offsetX, offsetY);
        // Sets the size again on every bind, so a caller's resize from an earlier use does not
        // carry over.
        bar.setSize(170f, 40f);
        GameUI.addActorEntityToGame(bar);
    }

    @Override
    public void update(float dt) {
        // Starting from zero makes localToWorld give the object's own origin in world space. The
        // offset is then added in game units, before the conversion to UI coordinates.
        tmp.setZero();
        TransformComponent.localToWorld(go, tmp);
        tmp.add(offset.x, offset.y);
        MiscUtils.gameToUI(tmp);
        // The 165 lift is applied after the conversion, so it is in UI units and does not change
        // with the game camera.
        bar.setPosition(tmp.x, tmp.y + 165f, Align.center);
    }

    @Override
    public void remove() {
        super.remove();
        // Detaches the bar from the UI; go and offset are overwritten on the next bind.
        bar.remove();
    }
}
