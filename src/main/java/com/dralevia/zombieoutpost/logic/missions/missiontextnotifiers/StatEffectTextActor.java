/*
 * Shows a stat icon that pops, tilts, rises and shrinks away, then detaches and returns itself to
 * a pool. showStat looks up the icon drawable for the stat, sizes the image to that drawable and
 * hands off to start. start centres the image on the given x, adds it to the target group, resets
 * its scale and runs animate. The actor is recycled only if setPool was called first; without a
 * pool it is only removed at the end of the animation.
 */
package com.dralevia.zombieoutpost.logic.missions.missiontextnotifiers;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.logic.missions.MStat;

public class StatEffectTextActor extends Table {
    /**
     * The visible icon. It is this image, not the table, that is added to the group and animated.
     */
    protected final Image image = new Image();
    /**
     * Stays null until setPool is called.
     */
    private Pool<StatEffectTextActor> pool;


    public Image getImage() {
        return image;
    }

    public void setPool(Pool<StatEffectTextActor> pool) {
        this.pool = pool;
    }

    public void showStat(Group group, MStat stat, float x, float y) {
        // The drawable key is built from a fixed prefix, the stat id and a fixed suffix. The
        // drawable's minimum size is then used as the image's natural size.
        Drawable icon = Resources.getDrawable(MiscUtils.append("ui-missions-", stat.getId(), "-en").toString());

        image.setDrawable(icon);
        image.setSize(icon.getMinWidth(), icon.getMinHeight());
        // Centring the origin makes the scale and rotate actions pivot on the middle of the icon
        // rather than its bottom-left corner.
        image.setOrigin(Align.center);

        start(group, x, y);
    }

    public void start(Group group, float x, float y) {
        // Shifts left by half the image width so that x becomes the horizontal centre. For
        // example, a width of 60 at x = 200 puts the left edge at 170. This relies on the image
        // size already being set, as showStat does.
        x = x + (-image.getWidth() / 2f);

        setPosition(x, y);
        image.setPosition(x, y);
        group.addActor(image);

        // A pooled actor ends its last run at scale 0, so the scale must be reset here or the icon
        // would stay invisible.
        image.setScale(1f, 1f);

        animate();
    }

    protected void animate() {
        // Timeline: 0.1s grow to 1.64 by 1.6 with a 15 degree tilt, 0.1s settle to 1.52 and
        // upright, 0.4s rise 40 units, 0.25s shrink to zero, which is 0.85s in all. The moveTo
        // target is taken from the image position at the moment animate is called.
        image.addAction(
                sequence(
                        parallel(
                                scaleTo(1.64f, 1.6f, 0.1f, Interpolation.sineIn),
                                rotateTo(15, 0.1f)
                        ),
                        parallel(
                                scaleTo(1.52f, 1.52f, 0.1f, Interpolation.sineOut),
                                rotateTo(0, 0.1f)
                        ),
                        sequence(
                                moveTo(image.getX(), image.getY() + 40, 0.4f),
                                scaleTo(0f, 0f, 0.25f)
                        ),

                        Actions.run(() -> {
                            remove();
                            // With no pool the actor is only removed and is not reused.
                            if (pool != null) {
                                pool.free(this);
                            }
                        })
                )
        );
    }
}
