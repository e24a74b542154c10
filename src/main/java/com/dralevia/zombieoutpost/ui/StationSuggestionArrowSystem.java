/*
 * Shows an animated, clickable arrow on the trade overlay that points from the camera toward the
 * nearest available station slot, with that slot's icon in a circle beside the arrow. init builds
 * the actors once. update is meant to be called repeatedly while the system is active: it picks
 * the target slot through the injected availability checker map, fades the arrow in or out when
 * the target appears or disappears, and re-aims it. Clicking the arrow hides all trade popups and
 * scrolls the camera to the slot's y position. Both init and setStationAvailabilityCheckerMap must
 * run before update is called with the system active, and init must also run before
 * setActive(false), because these read the map and the actors.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.Checker;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.buttons.PressButton;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMProducingItemWidget;

public class StationSuggestionArrowSystem {

    /**
     * update does nothing while isActive is false; arrowShown records whether the wrapper is on
     * the overlay, so show and hide run only on changes.
     */
    private boolean isActive;
    private boolean arrowShown;
    private PressButton arrow;
    private Table arrowWrapper;
    private SlotIconCircleWidget slotIconCircleWidget;
    /**
     * Recomputed on every update; null means no arrow is wanted. The click listener reads it at
     * click time.
     */
    private String slotToPoint;
    /**
     * Keys are slot ids; a slot is a candidate only while its checker returns true.
     */
    private ObjectMap<String, Checker> stationAvailabilityCheckerMap;

    private final float arrowWidth = 171.70001f;
    private final float arrowHeight = 143.65001f;
    private final float slotIconCircleSize = 100;
    /**
     * How far inside the top or bottom screen border the arrow is anchored, in world units.
     */
    private final float offsetInWorldUnits = 2.5f;

    public void setStationAvailabilityCheckerMap(ObjectMap<String, Checker> stationAvailabilityCheckerMap) {
        this.stationAvailabilityCheckerMap = stationAvailabilityCheckerMap;
    }

    public boolean isActive() {
        return isActive;
    }

    public StationSuggestionArrowSystem() {

    }

    public void init() {
        arrow = new PressButton(null, Resources.getDrawable("ui-arrow"));
        arrow.setSize(arrowWidth, arrowHeight);
        arrow.setOrigin(Align.center);
        arrow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A click can arrive after the target has been cleared, so it is ignored then.
                if (slotToPoint == null) return;
                float slotY = API.get(World.class).getSlotPosition(slotToPoint).y;
                TradePopupManager.hideAll();
                // Only the camera's y changes, over 0.2 seconds.
                API.get(World.class).getCameraController().moveTo(slotY, 0.2f);
            }
        });
        // Base position of the arrow in its wrapper; the bob animation below moves y 20 above and
        // 20 below this base.
        arrow.setPosition(-arrowHeight / 2, -arrowWidth / 2);
        // Transform must be on for the rotation and scale set on this group to apply when it is
        // drawn.
        arrow.setTransform(true);
        // Endless loop of two 0.9 s halves: it rises 20 while stretching x to 1.1, then drops to
        // 20 below the base while scaling back to 1, giving a 1.8 s cycle.
        arrow.addAction(Actions.forever(Actions.sequence(
                Actions.parallel(
                        Actions.moveTo(-arrowHeight / 2, -arrowWidth / 2 + 20, 0.9f, Interpolation.sine),
                        Actions.scaleTo(1.1f, 1f, 0.9f, Interpolation.sine)
                ),
                Actions.parallel(
                        Actions.moveTo(-arrowHeight / 2, -arrowWidth / 2 - 20, 0.9f, Interpolation.sine),
                        Actions.scaleTo(1f, 1f, 0.9f, Interpolation.sine)
                )
        )));


        // The wrapper is what gets positioned, faded and added or removed; the arrow inside it
        // only rotates.
        arrowWrapper = new Table();
        arrowWrapper.add(arrow).size(arrowWidth, arrowHeight);

        slotIconCircleWidget = new SlotIconCircleWidget();
        slotIconCircleWidget.setTransform(true);
        slotIconCircleWidget.setSize(slotIconCircleSize, slotIconCircleSize);
        slotIconCircleWidget.setOrigin(Align.center);
        Table slotIconCircleWidgetContainer = new Table();
        slotIconCircleWidgetContainer.setFillParent(true);
        // The negative right pad pushes the circle 85 past the arrow's right edge. Because the
        // container is a child of the arrow, it rotates with the arrow, which is why pointTo
        // counter-rotates the circle.
        slotIconCircleWidgetContainer.add(slotIconCircleWidget).size(slotIconCircleSize).padRight(-85).expand().right();
        arrow.addActor(slotIconCircleWidgetContainer);
    }

    public void update() {
        if (!isActive) return;
        slotToPoint = getSlotToPoint();

        // Show and hide fire only on a change, so the fade actions are not restarted every frame.
        if (arrowShown && slotToPoint == null) {
            hideArrow();
        }
        if (!arrowShown && slotToPoint != null) {
            showArrow();
        }

        if (slotToPoint != null) {
            pointTo(slotToPoint);

            // update slot icon circle
            String icon = ASMRushController.get().getLevelData().getSlotByName(slotToPoint).getIcon();
            // Looked up again on every update, so the icon follows whichever slot is currently
            // targeted.
            slotIconCircleWidget.setDrawable(Resources.getDrawable(icon));
        }
    }

    public void setActive(boolean active) {
        isActive = active;
        if (!isActive) {
            hideArrow();
        }
    }

    private void showArrow() {
        arrowShown = true;
        // Clearing actions cancels a pending fade-out-and-remove, which would otherwise remove the
        // wrapper that was just added.
        arrowWrapper.clearActions();
        arrowWrapper.getColor().a = 0;
        GameUI.get().getTradeOverlay().addActor(arrowWrapper);
        arrowWrapper.addAction(CustomActions.fadeIn(0.15f, Interpolation.sine));
    }

    private void hideArrow() {
        arrowShown = false;
        arrowWrapper.clearActions();
        // Alpha is forced to 1 so the fade-out starts fully visible even if a fade-in was
        // interrupted.
        arrowWrapper.getColor().a = 1;
        arrowWrapper.addAction(Actions.sequence(
                CustomActions.fadeOut(0.08f, Interpolation.sine),
                Actions.run(arrowWrapper::remove)
        ));
    }

    /**
     * Aims from the camera's x,y to the slot's production widget position in world coordinates;
     * both pooled vectors are freed here after use.
     */
    public void pointTo(String slotId) {
        Vector3 cameraPosition3 = API.get(World.class).getCameraController().getPosition();
        Vector2 cameraPosition = Pools.obtain(Vector2.class).set(cameraPosition3.x, cameraPosition3.y);
        Vector2 target = getClaimButtonWorldPosition(slotId);
        pointTo(cameraPosition, target);
        Pools.free(cameraPosition);
        Pools.free(target);

    }

    /**
     * The angle comes from the normalized camera-to-target direction, e.g. a target straight above
     * gives (0,1) and 90 degrees. The arrow sits at the target's x, 2.5 units inside the top
     * border when the target is above or level, otherwise inside the bottom border. For the bottom
     * case it is lifted by arrowHeight after conversion to UI coordinates.
     */
    public void pointTo(Vector2 from, Vector2 to) {
        Vector2 fromTo = Pools.obtain(Vector2.class).set(to.x - from.x, to.y - from.y);
        fromTo.nor();
        float angle = fromTo.angleDeg();

        Vector2 screenPoint = MiscUtils.gameToUI(Pools.obtain(Vector2.class).set(to.x, fromTo.y >= 0 ? World.getScreenTopBorder() - offsetInWorldUnits : World.getScreenBottomBorder() + offsetInWorldUnits));
        float arrowPositionOffsetY = fromTo.y >= 0 ? 0 : arrowHeight;
        screenPoint.y += arrowPositionOffsetY;

        arrowWrapper.setPosition(screenPoint.x, screenPoint.y);
        arrow.setRotation(angle);

        // The opposite rotation keeps the icon circle upright while the arrow turns.
        slotIconCircleWidget.setRotation(-angle);

        // Only the two vectors obtained here are freed; from and to belong to the caller.
        Pools.free(screenPoint);
        Pools.free(fromTo);
    }


    /**
     * Returns the available slot closest to the camera in world distance, or null when no slot is
     * available.
     */
    private String getSlotToPoint() {
        Vector3 cameraPosition3 = API.get(World.class).getCameraController().getPosition();
        Vector2 cameraPosition = Pools.obtain(Vector2.class).set(cameraPosition3.x, cameraPosition3.y);

        ObjectMap.Entries<String, Checker> iter = stationAvailabilityCheckerMap.iterator();
        // Starts at the maximum so the first available slot always becomes the candidate.
        float minDist = Float.MAX_VALUE;
        String targetSlotId = null;
        while (iter.hasNext()) {
            ObjectMap.Entry<String, Checker> entry = iter.next();
            if (!entry.value.check()) continue;
            String slotId = entry.key;
            // An available slot already on screen needs no arrow, so the search ends with null at
            // once.
            if (isClaimButtonVisible(slotId)) return null;
            Vector2 target = getClaimButtonWorldPosition(slotId);
            float dist = target.dst(cameraPosition);
            // Strict comparison: on equal distances the slot met first in map iteration order is
            // kept.
            if (minDist > dist) {
                minDist = dist;
                targetSlotId = slotId;
            }
            Pools.free(target);
        }

        Pools.free(cameraPosition);

        return targetSlotId;
    }

    private boolean isClaimButtonVisible(String slotId) {
        Vector2 claimButtonPosition = getClaimButtonWorldPosition(slotId);
        boolean visible = World.isCoordinatesVisibleInScreen(claimButtonPosition);
        Pools.free(claimButtonPosition);
        return visible;
    }

    /**
     * Converts the widget's UI x,y (its bottom-left corner) to game coordinates and returns a
     * pooled vector the caller must free. A slot id with no widget in the map makes getX throw.
     */
    private Vector2 getClaimButtonWorldPosition(String slotId) {
        ASMProducingItemWidget widget = ASMRushController.get().getSlotProductionWidgetMap().get(slotId);
        return MiscUtils.uiToGame(Pools.obtain(Vector2.class).set(widget.getX(), widget.getY()));
    }

    /**
     * Two nested circles: the outer blue circle shows as a 12-wide ring around a light grey inner
     * disc, which holds the icon fitted inside a padding of 6.
     */
    private static class SlotIconCircleWidget extends Table {

        private final Image icon;

        public SlotIconCircleWidget() {
            setBackground(Resources.getDrawable("ui-white-circle", ColorLibrary.PICTON_BLUE.getColor()));
            Table content = new Table();
            content.setBackground(Resources.getDrawable("ui-white-circle", Color.valueOf("#eeeeee")));

            icon = new Image();
            icon.setScaling(Scaling.fit);
            content.add(icon).grow().pad(6);

            add(content).pad(12);
        }

        public void setDrawable(Drawable drawable) {
            icon.setDrawable(drawable);
        }
    }

}
