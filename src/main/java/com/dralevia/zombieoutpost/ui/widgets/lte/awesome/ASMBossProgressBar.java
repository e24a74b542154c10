/*
 * Shows the rush's progress as a bar that follows a game object on screen. The fill is a 0..1
 * fraction of current over max progress. `bind` stores the object, adds the bar to the game UI and
 * sets the fill from `ASMRushController`. After that, each `ASMProgressChangedEvent` updates the
 * fill, since the constructor registers the bar with the event module. Every `act` takes the
 * object's local origin to world space, adds `offset`, converts the point to UI coordinates and
 * centers the bar there. `act` reads `go`, which only `bind` sets.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.events.awesome.ASMProgressChangedEvent;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class ASMBossProgressBar extends ProgressBarWithBorder implements EventListener {

    /**
     * Static scratch vector reused by every instance each frame, so `act` does not allocate.
     */
    private static final Vector2 tmp = new Vector2();

    private Color progressColor = Color.valueOf("#cb1826");
    private GameObject go;

    private final Vector2 offset;

    public ASMBossProgressBar() {
        super("ui-white-squircle-25", "ui-white-squircle-25", "ui-white-squircle-border-25", Color.valueOf("#acacac"), Color.valueOf("#cb1826"), Color.valueOf("#404040"));

        // With max progress 1, every fill value is a fraction, e.g. 30 of 120 gives 0.25.
        this.setMaxProgress(1.0f);

        this.setSize(550, 50);

        // The bar starts full until `bind` or an event sets the real ratio.
        this.setCurrentProgress(this.getMaxProgress());

        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);

        offset = new Vector2();
    }

    public void setOffset(float x, float y) {
        offset.set(x, y);
    }

    public void bind(GameObject go) {
        this.go = go;
        GameUI.addActorEntityToGame(this);

        BigNumber currentProgress = ASMRushController.get().getCurrentProgress();

        BigNumber maxProgress = ASMRushController.get().getMaxProgress();

        // The quotient is taken on a pooled copy, which `free` returns once the float has been
        // read, e.g. 30 / 120 gives 0.25.
        BigNumber progress = BigNumber.pool();

        progress.set(currentProgress);

        setCurrentProgress(progress.divide(maxProgress).toNativeFloat(), true);

        progress.free();
    }

    @EventHandler
    public void onProgressChanged(ASMProgressChangedEvent progressChangedEvent) {
        BigNumber currentProgress = progressChangedEvent.getProgress();
        BigNumber maxProgress = progressChangedEvent.getMaxProgress();

        BigNumber progress = BigNumber.pool();

        progress.set(currentProgress);

        setCurrentProgress(progress.divide(maxProgress).toNativeFloat(), true);

        progress.free();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        tmp.setZero();

        // Turns the origin of `go`'s local space into its world position.
        TransformComponent.localToWorld(go, tmp);

        // `offset` is added in world units, before the conversion to UI space.
        tmp.add(offset.x, offset.y);

        MiscUtils.gameToUI(tmp);

        // The bar's center, not its corner, lands on the converted point.
        setPosition(tmp.x, tmp.y, Align.center);
    }

    public void unbind() {
        this.remove();
    }

    /**
     * A null color is ignored, so the current fill color stays; otherwise both `progressColor` and
     * the fill change.
     */
    public void setOverrideColor(Color color) {
        if (color != null) {
            progressColor.set(color);
            setFillColor(color);
        }
    }
}
