/*
 * Shows a league-change dialog in which the current league's Spine scene is dimmed and shrunk
 * while the new league's scene bounces into place over it. show(current, new) loads both scenes
 * and the title, opens the dialog and posts startChangeAnimation for the next frame. The scene
 * group is built in constructContent but re-parented onto the content table's parent in
 * sizeChanged. There it is positioned over an empty placeholder actor that only reserves layout
 * space. The OK button stays untouchable until the animation's final step.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class LeagueChangeDialog extends ADialog {

    private TextOffsetButton okButton;
    private Table spineContainer;
    /**
     * Reserves a SPINE_WIDTH by SPINE_HEIGHT cell in the content table; its stage position anchors
     * spineContainer in sizeChanged.
     */
    private Actor emptyPositionHolder;
    private SpineActor spineActor;
    /**
     * Added to the outer wrapper rather than to spineWrapper, so the 0.9 shrink of spineWrapper
     * does not affect it.
     */
    private SpineActor newSpineActor;
    /**
     * Dimming overlay over the old scene; it starts fully transparent and is faded in during the
     * change.
     */
    private Image blackImage;
    private SpineActor vfx;
    private Table spineWrapper;

    public LeagueChangeDialog() {
        initDialogBorder();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // The pooled vector is zeroed so it starts as the placeholder's local bottom-left corner,
        // and it is returned to the pool at the end.
        Vector2 vector2 = Pools.obtain(Vector2.class);
        vector2.setZero();

        emptyPositionHolder.localToStageCoordinates(vector2);
        content.getParent().stageToLocalCoordinates(vector2);

        // The 600 and 400 offsets equal half of SPINE_WIDTH and SPINE_HEIGHT.
        spineContainer.setPosition(vector2.x + 600, vector2.y + 400);
        spineContainer.remove();
        // Adding it last puts it after the content table among the parent's children, so it draws
        // on top.
        content.getParent().addActor(spineContainer);

        Pools.free(vector2);
    }

    @Override
    protected void constructContent(Table table) {
        table.pad(30, 40, 50, 30).defaults().space(40);

        emptyPositionHolder = new Actor();
        spineContainer = buildSpineContainer();

        table.add(emptyPositionHolder).size(SPINE_WIDTH, SPINE_HEIGHT);
        table.row();

        // The button is only created here; show() adds it to the content table.
        okButton = new TextOffsetButton(OffsetButton.Style.GREEN_BIG, GameFont.BOLD_40, I18NKeys.OKAY.getKey());
        okButton.setEnabledLabelColor(ColorLibrary.DARK_GREEN_BUTTON_TEXT.getColor());
        okButton.setOnClick(this::hide);

        hideCloseButton();
    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        titleLabel = Labels.make(getTitleFont(), getTitleFontColor());
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);

        titleLabel.setText(getDialogTitle());

        titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("639ecc")));
        titleSegment.add(titleLabel).pad(50).width(850);
    }

    /**
     * Every starting value is reset first, so a second show() replays the animation from the same
     * state.
     */
    public void startChangeAnimation() {
        okButton.setTouchable(Touchable.disabled);

        newSpineActor.clearActions();
        newSpineActor.setVisible(false);
        newSpineActor.setOrigin(Align.center);

        spineWrapper.clearActions();
        spineWrapper.setOrigin(Align.center);
        // Transform must be on for the Table's scale actions to affect how its children are drawn.
        spineWrapper.setTransform(true);

        blackImage.clearActions();


        spineWrapper.setScale(1f, 1f);

        // At 0.5 s the old scene shrinks to 90% over 0.2 s, while the overlay fades in over the
        // same 0.2 s.
        spineWrapper.addAction(sequence(
                delay(0.5f),
                scaleTo(0.9f, 0.9f, 0.2f)
        ));

        blackImage.addAction(sequence(
                delay(0.5f),
                CustomActions.fadeIn(0.2f)
        ));

        // The timeline is 0.5 s delay, a jump to 200 above, a rise to 260 over 0.2 s, a 0.1 s drop
        // back, then a 1.02 pulse with the effect. It ends after about 1.0 s.
        newSpineActor.addAction(sequence(
                delay(0.5f),
                run(() -> {
                    newSpineActor.setVisible(true);
                }),
                moveTo(newSpineActor.getX(), newSpineActor.getY() + 200),
                moveTo(newSpineActor.getX(), newSpineActor.getY() + 260, 0.20f, Interpolation.fastSlow),
                moveTo(newSpineActor.getX(), newSpineActor.getY(), 0.10f, Interpolation.slowFast),
                Actions.scaleTo(1.02f, 1.02f, 0.1f),
                run(() -> {
                    vfx.setVisible(true);
                    vfx.playAnimation("animation", false);
                }),
                Actions.scaleTo(1.0f, 1.0f, 0.1f),
                run(new Runnable() {
                    @Override
                    public void run () {

                    // Undoes the temporary state: transform off, scale back to 1 and the overlay
                    // hidden by alpha 0, and only then is OK clickable again.
                    spineWrapper.setTransform(false);
                    spineWrapper.setScale(1f);

                    blackImage.getColor().a = 0f;

                    okButton.setTouchable(Touchable.enabled);

                    }
                })
        ));
    }

    /**
     * Size of the scene area, shared by the placeholder cell, the spineWrapper cell and the
     * overlay.
     */
    private static final float SPINE_WIDTH = 1200f;
    private static final float SPINE_HEIGHT = 800f;

    @Override
    protected String getDialogTitle() {
        return I18NKeys.WELCOME_TO_LEAGUE.getKey();
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    /**
     * spineWrapper holds the old scene plus the overlay in a fixed cell. The new scene and the
     * effect are free children of the outer wrapper at (0, -400), so they overlap that cell
     * without taking part in its layout. The "arena-japan" assets are placeholders that show()
     * replaces.
     */
    private Table buildSpineContainer() {
        spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository("arena-japan");
        spineActor.playAnimation("scene");
        spineActor.setSpineScale(1f, -10f, 400f);

        blackImage = new Image(API.get(Resources.class).obtainDrawable("ui-white-pixel", Color.valueOf("#00000050")));
        // Alpha 0 hides the overlay until fadeIn runs.
        blackImage.getColor().a = 0f;

        spineWrapper = new Table();

        Table wrapper = new Table();

        spineWrapper.add(spineActor).growY();
        blackImage.setSize(SPINE_WIDTH, SPINE_HEIGHT);
        // Added as a free actor so the overlay covers the scene area without taking a table cell.
        spineWrapper.addActor(blackImage);
        wrapper.add(spineWrapper).size(SPINE_WIDTH, SPINE_HEIGHT);

        newSpineActor = new SpineActor();
        newSpineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        newSpineActor.setFromAssetRepository("arena-japan");
        newSpineActor.playAnimation("scene");
        newSpineActor.setSpineScale(1f, -10f, 400f);
        newSpineActor.setPosition(0, -400f);
        wrapper.addActor(newSpineActor);
        newSpineActor.setVisible(false);

        vfx = new SpineActor();
        vfx.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        vfx.setFromAssetRepository("arena-dialog-vfx");
        vfx.setSpineScale(1f, 0f, 0f);
        vfx.setPosition(0, -400f);
        vfx.setVisible(false);
        wrapper.addActor(vfx);

        return wrapper;
    }

    /**
     * The title comes from the new league's index, the old scene from currentLeagueIndex and the
     * new scene from newLeagueIndex.
     */
    public void show(int currentLeagueIndex, int newLeagueIndex) {

        String titleKey = MissionsManager.Leagues.getLeagueNameKey(newLeagueIndex);
        String spine = MissionsManager.Leagues.getLeagueChangeAnimationName(currentLeagueIndex);
        String newSpine = MissionsManager.Leagues.getLeagueChangeAnimationName(newLeagueIndex);

        titleLabel.format(API.get(Localization.class).getTranslatedKey(titleKey));
        spineActor.setFromAssetRepository(spine);
        spineActor.setSpineScale(1f, -10f, 400f);
        newSpineActor.setFromAssetRepository(newSpine);
        newSpineActor.setSpineScale(1f, -10f, 400f);

        spineActor.playAnimation("scene");
        newSpineActor.playAnimation("scene");

        content.add(okButton).pad(20);

        show();
        // Posting the start defers it past show(), so it begins on a later frame after the dialog
        // has been opened.
        Gdx.app.postRunnable(this::startChangeAnimation);
    }
}
