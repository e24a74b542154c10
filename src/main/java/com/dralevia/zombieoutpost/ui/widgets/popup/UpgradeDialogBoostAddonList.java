/*
 * Keeps one tile per booster name in a column and merges repeat contributions for a name into one
 * summed tile, sorted largest value first. Only the first displayCount tiles become rows;
 * addAddon, sortAddons and setDisplayCount each rebuild them. setAlign pins the column 75 units
 * from the parent's left or right edge. show slides the visible tiles sideways by the column's
 * width with staggered delays.
 */
package com.dralevia.zombieoutpost.ui.widgets.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.zombieoutpost.logic.boosters.AItemBooster;
import com.dralevia.zombieoutpost.logic.boosters.PerkBooster;

public class UpgradeDialogBoostAddonList extends Table {

    /**
     * Gap setAlign keeps between the column and the chosen parent edge.
     */
    private float offset = 75;
    /**
     * Last alignment from setAlign; show uses it to pick the slide direction, and with neither
     * left nor right set the tiles move by 0.
     */
    private int align;
    private int displayCount;
    private final Array<UpgradeDialogBoostAddon> addons ;
    /**
     * Holds the same tiles as addons, keyed by gear item name or booster name, so a repeated key
     * merges into the existing tile.
     */
    private final ObjectMap<String, UpgradeDialogBoostAddon> addonMap;

    public UpgradeDialogBoostAddonList() {
        this.addons = new Array<UpgradeDialogBoostAddon>();
        this.addonMap = new ObjectMap<String, UpgradeDialogBoostAddon>();
        padTop(60);
        top();
        defaults().size(235, 175).growX().space(20);
    }

    public void addAddon(BoosterManager.ContributionData data) {
        // The cast needs every contribution's booster to be a PerkBooster; item boosters pass it
        // and are keyed by their gear item's name.
        PerkBooster booster = (PerkBooster) data.booster;

        String key = booster instanceof AItemBooster ? ((AItemBooster) booster).getPeacefulGearItemData().getName() : booster.getName();
        if (addonMap.containsKey(key)) {
            addonMap.get(key).addToData(data);
        }
        else {
            UpgradeDialogBoostAddon addon = new UpgradeDialogBoostAddon();
            addon.setData(data);
            addons.add(addon);
            addonMap.put(key, addon);
        }

        sortAddons();
    }

    /**
     * displayCount starts at 0, so nothing is shown until it is set. The rows are rebuilt here
     * for the new count.
     */
    public void setDisplayCount(int count) {
        displayCount = count;
        updateOrder();
    }

    public void sortAddons() {
        // Sorts by raw value, largest first: tiles of 0.4, 0.1 and 0.25 end up ordered 0.4, 0.25,
        // 0.1.
        addons.sort((o1, o2) -> o2.getValue().compareTo(o1.getValue()));
        updateOrder();

    }

    public void updateOrder() {
        clearChildren();

        // With 5 tiles and displayCount 3, rows are built only for the three largest.
        for (int i = 0; i < addons.size; i++) {
            if (i >= displayCount) {
                break;
            }
            UpgradeDialogBoostAddon addon = addons.get(i);

            add(addon).row();
        }
    }

    public void clearContent() {
        clearChildren();
        // displayCount is kept, so tiles added afterwards show up to the same count.
        addons.clear();
        addonMap.clear();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Height is forced to match the parent's, so the list needs a parent whenever its size
        // changes.
        setHeight(getParent().getHeight());
    }

    public void setAlign(int align) {
        this.align = align;
        // Only tiles already present get the alignment; tiles added later keep their own until
        // this runs again.
        for (UpgradeDialogBoostAddon addon : addons) {
            addon.setAlign(align);
        }

        if (Align.isRight(align)) {
            setX(getParent().getWidth() - offset - getWidth());
        }
        else if (Align.isLeft(align)) {
            setX(offset);
        }
    }

    public void show() {

        float move = Align.isLeft(align) ? - getWidth() : (Align.isRight(align) ? getWidth() : 0);

        float time = 0.15F;
        int i = 0;
        for (UpgradeDialogBoostAddon addon : addons) {
            if (i >= displayCount) {
                break;
            }
            i++;
            addon.clearActions();
            // Delays run 0.15, 0.20, 0.25 and on, so tiles start one after another, each moving
            // for 0.17 seconds with a swing-out overshoot.
            addon.addAction(Actions.sequence(Actions.delay(time), Actions.moveBy(move, 0  , 0.17F, Interpolation.swingOut)));
            time += 0.05;
        }
    }
}
