/*
 * Shows a full-screen ad-break overlay that counts down three seconds once shown, then hides
 * itself and asks the save data to perform a transaction for the forced-ad cost. The constructor
 * registers the screen as an event listener, sets a tinted white-pixel background, builds a title,
 * a spine animation and a countdown label, and makes the whole screen absorb touches. Each frame
 * while shown, act advances the countdown. show queues a one-time loading animation on the spine
 * actor.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;

public class ForcedAdScreen extends ACustomScreen implements EventListener {
    /**
     * Seconds from the screen being shown to the ad transaction; the label counts down from this
     * value.
     */
    private static final float SHOW_AD_DELAY_SECONDS = 3f;
    private SpineActor spineActor;
    private ILabel adStartText;
    /**
     * Grows by each frame's delta while shown and is reset to zero only when the countdown
     * completes.
     */
    private float timeElapsedSinceShow;
    /**
     * Built in constructContent and used again in act, so constructContent must run before the
     * countdown can finish.
     */
    private Cost<ICurrency> cost;

    public ForcedAdScreen() {

        // Registered in the constructor, so every new instance becomes a listener on the shared
        // event module.
        API.get(EventModule.class).registerEventListener(this);

        setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#FFFFFFF3")));

        constructContent();

        // swallow all touches so nothing underneath the screen can be clicked
        setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });
    }

    protected void constructContent() {
        CostOffsetButton button = new CostOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_40);

        // The same cost instance goes on the button and is later handed to performTransaction.
        cost = Cost.makeRW(AdUnits.getAdUnit("FORCED_AD"));
        cost.setSku("com.dralevia.zombieoutpost.rw_forced_ad");
        button.setCost(cost);

        spineActor = new SpineActor();
        spineActor.setFromAssetRepository("ui-ad-break");
        spineActor.playAnimation("animation");
        // Draws through the UI's shared skeleton renderer instead of one owned by this actor.
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());

        ILabel forcedText = Labels.make(FontSize.SIZE_60, FontType.BOLD, Color.valueOf("#A69588"), I18NKeys.AD_BREAK.getKey());
        forcedText.setAlignment(Align.center);

        adStartText = Labels.make(FontSize.SIZE_40, FontType.BOLD, I18NKeys.AD_WILL_START_SOON.getKey());
        adStartText.setAlignment(Align.center);

        // Three rows: title, animation, then the countdown label, which expands to fill the
        // remaining height and sits at the top of it.
        add(forcedText).growX().padTop(400).row();
        add(spineActor).padTop(800).row();
        add(adStartText).growX().expandY().top().padTop(475);
    }

    @Override
    public void show() {
        super.show();
        // Queued to play once after the current animation, each time the screen is shown.
        spineActor.addAnimation("loading-1", false);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if(isShown) {
            // count down, then close and play the ad
            timeElapsedSinceShow += delta;
            // The remaining time is truncated to whole seconds. At 0.4 s elapsed, 3 - 0.4 = 2.6
            // shows 2, and on the final frame a remainder such as -0.1 shows 0.
            adStartText.format(MiscUtils.formatSeconds((int) (SHOW_AD_DELAY_SECONDS - timeElapsedSinceShow)));
            if (timeElapsedSinceShow >= SHOW_AD_DELAY_SECONDS) {
                // Resetting before hiding means a later show counts down the full three seconds
                // again.
                timeElapsedSinceShow = 0;
                hide();
                // Runs after the overlay is hidden, tagged "forced_ad".
                API.get(ASaveData.class).performTransaction(cost, "forced_ad");
            }
        }
    }
}
