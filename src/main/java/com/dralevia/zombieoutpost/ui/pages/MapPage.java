/*
 * Builds a scrollable level map from a scene asset: loadLocation loads the location's scene, shows
 * its "container" object in a GameObjectActor, then walks the children of its "curve" object, one
 * per level, dressing each point by the player's saved level. Passed levels get a check mark over
 * a translucent circle, reached points show their mini icon, the current point wiggles before a
 * "you are here" box appears, and later points are greyed with a pooled question mark. Pooled
 * title boxes go under titled points. show runs the load and hide detaches everything it added, so
 * the two stay paired.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.GameObjectActor;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.LocationData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.entities.ActorGoBinder;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.TableWithPointer;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.SpriteRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class MapPage extends APage {

    /**
     * Holds the map actor in its table layout; markers, titles and the current box are added on
     * top as free actors placed in its coordinates.
     */
    private Table scrollContainer;
    private CustomScrollPane scrollPane;
    private GameObjectActor gameObjectActor;

    /**
     * Every pooled TitleBox and QuestionMark added during loadLocation, kept so hide can detach
     * them and hand them back to Pools.
     */
    private Array<Table> titleBoxes = new Array<>();
    /**
     * Created once in constructContent and reused across loads; it is attached only by the delayed
     * action on the current level point.
     */
    private CurrentBox currentBox;
    private Image checkMark;
    private Image transparentOvelay;
    /**
     * Check marks and overlays are created fresh on each load and tracked here only so hide can
     * detach them; unlike title boxes they are not pooled.
     */
    private Array<Image> checkMarks = new Array<>();
    private Array<Image> transparentOverlays = new Array<>();

    private GameAsset<Scene> sceneGameAsset;
    /**
     * Name of the current location, passed along with the scene load and every mini icon load in
     * loadLocation.
     */
    private String currentLevelLocationIdentifierForTalos;

    @Override
    protected void constructContent(Table table) {

        gameObjectActor = new GameObjectActor();
        // Scaling.fit together with growX scales the map to the scroll width while keeping its
        // aspect, so the map's height sets the scroll range.
        gameObjectActor.setScaling(Scaling.fit);

        scrollContainer = new Table();
        scrollContainer.add(gameObjectActor).growX();

        scrollPane = WidgetLibrary.SCROLL_PANE(scrollContainer);

        table.add(scrollPane).grow();

        // Built here so its packed size is known when loadLocation centers it above a point.
        currentBox = new CurrentBox();
    }

    @Override
    public void show() {
        super.show();

        // The map is rebuilt on every show, using the location GameData reports at that moment.
        LocationData currentLocationData = GameData.get().getCurrentLocationData();
        loadLocation(currentLocationData);
    }

    public void loadLocation(LocationData locationData) {

        String newMapName = locationData.getMapSceneName();
        Resources resources = API.get(Resources.class);

        // the result of this comparison is not used
        if (sceneGameAsset != null) {
            sceneGameAsset.nameIdentifier.equals(newMapName);
        }

        // Taken from GameData's current location rather than from the locationData argument.
        this.currentLevelLocationIdentifierForTalos = GameData.get().getCurrentLocation().getName();

        // Loads synchronously, so the scene is ready when the next line reads it.
        sceneGameAsset = resources.getAssetOrLoadSync(newMapName, GameAssetType.SCENE, this.currentLevelLocationIdentifierForTalos);

        Scene scene = sceneGameAsset.getResource();

        Array<GameObject> containers = scene.findGameObjects("container");
        // Only the first object named "container" serves as map root; if none is found, first()
        // throws.
        GameObject mapRoot = containers.first();

        TransformComponent transformComponent = mapRoot.getComponent(TransformComponent.class);
        // Zeroing both the root and the scroll container keeps the map origin at the container
        // origin, so world positions of points line up with overlay positions.
        transformComponent.position.set(0,0);
        scrollContainer.setPosition(0,0);

        gameObjectActor.setFrom(mapRoot);
        gameObjectActor.pack();
        gameObjectActor.updateState(0.1F);

        GameAsset emptySprite = resources.getAssetOrLoadSync("location-common-empty", GameAssetType.SPRITE);

        GameObject curveGameobject = mapRoot.getChildByName("curve", false);
        Array<GameObject> pointsOnCurve = curveGameobject.getGameObjects();

        // Number of points on the curve; it caps the visible level, so progress past the last
        // point still treats the last point as reached.
        int totalCheckPoints = pointsOnCurve.size;

        PlayerData playerData = API.get(SaveData.class).get();
        // Saved level, compared below against each point's zero-based level.
        int currentProgress = playerData.level;

        Vector2 checkMarkPosition = new Vector2();
        Vector2 currentLevelPosition = new Vector2();

        for (GameObject pointObject : pointsOnCurve) {
            // Drops the first three characters of the point's name and parses the rest as a
            // one-based number, so a remainder of "5" gives level 4; a non-numeric remainder
            // throws NumberFormatException.
            String substring = pointObject.getName().substring(3);
            int level = Integer.parseInt(substring) - 1;

            SpriteRendererComponent spriteRendererComponent = pointObject.getComponent(SpriteRendererComponent.class);
            TransformComponent transformComponent1 = pointObject.getComponent(TransformComponent.class);

            // One past the progress, capped at the point count. Example with progress 3 and 10
            // points: this is 4, levels 0 to 2 get check marks, level 3 is current, levels 0 to 4
            // show their mini icon, and levels 5 to 9 are greyed with a question mark.
            int currentlySeeingLevel = currentProgress + 1;
            currentlySeeingLevel = Math.min(totalCheckPoints, currentlySeeingLevel);

            checkMarkPosition.setZero();
            // Converts the point's local origin to world space; the result, shifted by the page
            // position, anchors every overlay of this point.
            TransformComponent.localToWorld(pointObject, checkMarkPosition);

            // localize to scroller
            checkMarkPosition.sub(this.getX(), this.getY());

            // check mark add
            if (level <= currentlySeeingLevel - 2) {
                // Levels at least two below the visible level, which are below the saved progress,
                // count as completed.
                checkMark = new Image(Resources.getDrawable("ui/ui-checkmark"));

                checkMark.setPosition(checkMarkPosition.x - checkMark.getWidth() / 2f, checkMarkPosition.y - checkMark.getHeight() / 2f);

                transparentOvelay = new Image(Resources.getDrawable("ui/ui-white-circle"));
                transparentOvelay.setColor(1, 1, 1, 0.5f);

                // The circle is a fixed 348 units and centered on the point; added before the
                // check mark, it draws beneath it.
                transparentOvelay.setSize(348, 348);
                transparentOvelay.setPosition(checkMarkPosition.x - transparentOvelay.getWidth() / 2f,
                    checkMarkPosition.y - transparentOvelay.getWidth() / 2f);

                transparentOverlays.add(transparentOvelay);
                checkMarks.add(checkMark);
                scrollContainer.addActor(transparentOvelay);
                scrollContainer.addActor(checkMark);
            }

            if (level <= currentlySeeingLevel) {
                // The mini icon list is indexed by the same zero-based level, so it needs an entry
                // for every level up to the visible level.
                String miniIconName = locationData.getMiniIconArray().get(level);
                Resources resources1 = API.get(Resources.class);
                GameAsset asset = resources1.getAssetOrLoadSync(miniIconName, GameAssetType.SPRITE, currentLevelLocationIdentifierForTalos);
                spriteRendererComponent.setGameAsset(asset);

                // Without the cap this is the point whose index equals the saved progress, e.g.
                // level 3 for progress 3.
                if (level == currentlySeeingLevel - 1) {
                    // this is the current level
                    currentLevelPosition.setZero();
                    // Kept apart from checkMarkPosition because it is read after the loop to
                    // scroll to this point.
                    TransformComponent.localToWorld(pointObject, currentLevelPosition);

                    // Centered horizontally and raised 200 units above the point, using the size
                    // packed in the box's constructor.
                    currentBox.setPosition(checkMarkPosition.x - currentBox.getWidth() / 2f, checkMarkPosition.y + 200);

                    // Rocks the point by -15, +30 and -15 degrees so it ends at its starting
                    // angle, then attaches the current box, which therefore appears only after 0.7
                    // seconds of delays and turns.
                    ActorGoBinder.addAction(pointObject, Actions.sequence(
                            Actions.delay(0.2f),
                            Actions.rotateBy(-15, 0.1f),
                            Actions.rotateBy(30, 0.2f),
                            Actions.rotateBy(-15, 0.1f),
                            Actions.delay(0.1f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    scrollContainer.addActor(currentBox);
                                }
                            })
                    ));
                } else {
                    // Reached points other than the current one are enlarged to 1.1, the same
                    // scale TitleBox restores on touch up.
                    transformComponent1.scale.set(1.1F, 1.1F);
                }
            } else {
                // grey
                spriteRendererComponent.setGameAsset(emptySprite);
                // Points beyond the visible level use the shared empty sprite and are shrunk to
                // 0.7.
                transformComponent1.scale.set(0.7F, 0.7F);
            }

            com.badlogic.gdx.utils.Array<String> titleArray = locationData.getTitleArray();
            // Titles are optional per level; a point whose index is past the end of the title list
            // gets no box.
            if (titleArray.size > level) {
                String text = titleArray.get(level);

                // Comes from the pool, so it may still hold text from an earlier load; setText
                // repacks it before its width is used for centering.
                TitleBox titleBox = Pools.obtain(TitleBox.class);

                titleBox.setText(text);
                // Centered on the point and placed 270 units below it.
                titleBox.setPosition(checkMarkPosition.x - titleBox.getWidth() / 2f, checkMarkPosition.y - 270);

                titleBoxes.add(titleBox);

                // Passed levels and the current one animate their point when the title is pressed;
                // null clears any target the pooled box kept from an earlier use.
                if (level <= currentProgress) {
                    titleBox.setAnimatingGo(pointObject);
                } else {
                    titleBox.setAnimatingGo(null);
                }

                scrollContainer.addActor(titleBox);
            }

            if (level > currentlySeeingLevel) {

                // Also stored in titleBoxes, since it is a pooled Table that hide frees together
                // with the title boxes.
                QuestionMark questionMark = Pools.obtain(QuestionMark.class);

                checkMarkPosition.setZero();
                TransformComponent.localToWorld(pointObject, checkMarkPosition);

                // localize to scroller
                checkMarkPosition.sub(this.getX(), this.getY());

                // Centered on the point and 10 units above it, whereas title boxes sit below.
                questionMark.setPosition(checkMarkPosition.x - questionMark.getWidth() / 2f, checkMarkPosition.y + 10);

                titleBoxes.add(questionMark);

                scrollContainer.addActor(questionMark);
            }
        }

        // Copied to a final local for the timer task; it stays 0 if no point matched the current
        // level.
        float finalScrollY = currentLevelPosition.y;
        // Scrolls to the current point's y after a 0.2 second delay rather than during the load.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                scrollPane.scrollTo(0, finalScrollY, 0, 0, false, true);
            }
        }, 0.2f);
    }

    @Override
    public void hide() {
        super.hide();

        // Each entry is a TitleBox or a QuestionMark; Pools.free returns it to the pool for its
        // class for the next load.
        for (Table titleBox : titleBoxes) {
            titleBox.remove();
            Pools.free(titleBox);
        }

        titleBoxes.clear();

        // remove() has no effect if the delayed action never attached the box.
        currentBox.remove();

        for (Image checkMark : checkMarks) {
            checkMark.remove();
        }
        checkMarks.clear();

        for (Image transparentOverlay : transparentOverlays) {
            transparentOverlay.remove();
        }
        transparentOverlays.clear();
    }

    /**
     * Pooled marker with a centered "?" label shown over points the player has not reached.
     */
    public static class QuestionMark extends PressableTable {

        private final Label label;

        public QuestionMark () {
            label = Labels.make(FontSize.SIZE_50, FontType.BOLD);
            label.setText("?");
            label.setColor(ColorLibrary.OUTER_SPACE.getColor());

            add(label);
            label.setAlignment(Align.center);
        }

    }

    public static class TitleBox extends PressableTable {

        private final Label label;
        /**
         * Map point to scale when pressed; null makes presses leave the map unchanged.
         */
        private GameObject animatingGo;

        public void setAnimatingGo (GameObject animatingGo) {
            this.animatingGo = animatingGo;
        }

        /**
         * One background drawable per box, applied by setText.
         */
        private final Drawable bgDrawable = Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000069"));

        public TitleBox () {
            label = Labels.make(FontSize.SIZE_28, FontType.BOLD);

            add(label).pad(55).padTop(15).minWidth(200).padBottom(25).growX();

            label.setAlignment(Align.center);

            setClickBoxPad(10, 265);
            setClickBoxOffset(0, 240);

            addListener(new InputListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                    if (animatingGo != null) {
                        ActorGoBinder.addAction(animatingGo, Actions.scaleTo(0.9f, 0.9f, 0.07f));
                    }

                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                    if (animatingGo != null) {
                        // 1.1 matches the scale loadLocation gives reached, non-current points.
                        ActorGoBinder.addAction(animatingGo, Actions.scaleTo(1.1f, 1.1f, 0.05f));
                    }

                    super.touchUp(event, x, y, pointer, button);
                }
            });
        }

        /**
         * Setting the background and packing here sizes the box to the new text, which
         * loadLocation reads right after to center the box.
         */
        public void setText (String text) {
            label.setText(text);
            setBackground(bgDrawable);
            pack();
        }

    }

    public static class CurrentBox extends TableWithPointer {

        private final Label label;

        /**
         * The tinted point icon sits beside the localized label inside the pointer bubble; packing
         * at the end fixes the width loadLocation uses to center the box.
         */
        public CurrentBox () {
            label = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.MAY_GREEN.getColor(), I18NKeys.YOU_ARE_HERE.getKey());

            label.setAlignment(Align.center);

            Image icon = new Image(Resources.getDrawable("ui/ui-point"), Scaling.fit);
            icon.setColor(ColorLibrary.MAY_GREEN.getColor());

            Table defaultContainer = new Table();
            defaultContainer.add(icon).space(10).height(60);
            defaultContainer.add(label).expandY().center();

            bubble.add(defaultContainer).minWidth(200).padLeft(40).padRight(40);

            pack();
        }

    }

}
