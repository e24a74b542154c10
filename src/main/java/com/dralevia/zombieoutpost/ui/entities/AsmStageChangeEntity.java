/*
 * Shows a banner at the top of the UI effects container: a rounded background, an icon, the
 * localized stage-completed label and a row of scattered stars. show takes a pooled entity and
 * calls init, which sizes both tables to the container width and starts them just above its top
 * edge. The background and the content then run the same animation: fade in while sliding down,
 * hold for 1.5 s, and fade out. Only the content's sequence removes the entity, and that removes
 * both tables and every star created for this showing.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.GameUI;

public class AsmStageChangeEntity extends SimpleEntity {

    static {
        Pooling.ENTITY_POOL.addPool(AsmStageChangeEntity::new, AsmStageChangeEntity.class);
    }

    private final Array<StarUIEntity> stars = new Array<>();
    private final Table content = new Table();
    private final Table backGround = new Table();

    public AsmStageChangeEntity() {
        // The background, icon and label are built once in the constructor; init only resizes,
        // positions and animates them on each show.
        backGround.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#884DA4")));

        ILabel label = Labels.make(GameFont.STROKED_40, I18NKeys.STAGE_COMPLETED.getKey());
        Image image = new Image(Resources.getDrawable("ui-quest-collect-icon"));
        image.setScaling(Scaling.fit);

        content.add(image).size(130);
        content.add(label).padLeft(75);
    }

    public static AsmStageChangeEntity show() {
        AsmStageChangeEntity entity = API.get(EntitySystem.class).createEntity(AsmStageChangeEntity.class);
        entity.init();
        return entity;
    }

    private void init() {
        // The top safe inset is added both to the height and to the start y, so the banner reaches
        // above any inset area at the top.
        float safeInset = MiscUtils.getTopSafeInset();

        float backGroundHeight = 325f;

        content.setWidth(GameUI.get().getUiEffectsContainer().getWidth());
        content.setHeight(backGroundHeight + safeInset);
        // The start y sits one inset above the container top, and the slide moves down by height
        // plus inset. For a 2000-tall container with inset 50, the table starts at y 2050, is 375
        // tall and moves down 425 to y 1625, so it ends with its top edge at 2000.
        content.setY(GameUI.get().getUiEffectsContainer().getHeight() + safeInset);

        // Alpha starts at 0 so that fadeIn begins from invisible.
        content.getColor().a = 0f;
        content.addAction(
                Actions.sequence(
                        Actions.parallel(
                                CustomActions.fadeIn(0.35f),
                                Actions.moveBy(0, -1 * content.getHeight() + -1 * safeInset, 0.2f, Interpolation.pow2)
                        ),
                        Actions.delay(1.5f),
                        CustomActions.fadeOut(0.1f),
                        Actions.run(this::remove)
                )
        );

        backGround.setWidth(GameUI.get().getUiEffectsContainer().getWidth());
        backGround.setHeight(backGroundHeight + safeInset);
        backGround.setY(GameUI.get().getUiEffectsContainer().getHeight() + safeInset);

        backGround.getColor().a = 0f;
        backGround.addAction(
                Actions.sequence(
                        Actions.parallel(
                                CustomActions.fadeIn(0.35f),
                                Actions.moveBy(0, -1 * backGround.getHeight() + -1 * safeInset, 0.2f, Interpolation.pow2)
                        ),
                        Actions.delay(1.5f),
                        CustomActions.fadeOut(0.1f)
                )
        );

        // The background is added first and the content last, so the content draws over the
        // background; the stars are created in between.
        GameUI.addActorEntityToUI(backGround);

        addStars();

        GameUI.addActorEntityToUI(content);
    }

    private void addStars() {
        int[] rowOffsets = { 255, 80, 200, 100};

        // Scatter stars across the banner, cycling through the vertical offsets
        for (int i = 0; i < 11; i++) {
            // There are 11 stars, 150 apart, with a little random jitter. For i = 5, x is about
            // -25 + 750 = 725, and y is about rowOffsets[1] = 80, each give or take the random
            // offset.
            int x = -25 + (i * 150) + MathUtils.random(-10, 10);
            int y = rowOffsets[i%4] + MathUtils.random(-15, 15);
            StarUIEntity entity = StarUIEntity.show(content, x, y);
            // The stars are kept in a list so remove can take them down together with the banner.
            stars.add(entity);
        }
    }

    @Override
    public void update(float delta) {

    }

    @Override
    public void remove() {
        super.remove();

        content.remove();
        backGround.remove();

        for (StarUIEntity star : stars) {
            star.remove();
        }

        // Clearing the list keeps a reused instance from removing stars that belong to an earlier
        // showing.
        stars.clear();
    }
}
