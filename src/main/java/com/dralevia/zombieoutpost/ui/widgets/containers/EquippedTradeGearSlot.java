/*
 * A pressable gear slot that shows either an equipped item in a TradeGearContainer or a tinted
 * placeholder with the slot's icon. setData always clears first; then, for non-null save data, it
 * shows the item and attaches or removes a pinned badge according to the item's locked flag. The
 * badge is obtained from WIDGET_POOL only while none is held and is returned when removed, so both
 * setEmpty and setUnpinned give it back.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.PinnedBadgeComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.Pinnable;

public class EquippedTradeGearSlot extends PressableTable implements IDataContainer<ItemSaveData>, Pinnable {

    /**
     * Maps each of the four slots to the region name of its placeholder icon; the constructor
     * looks its slot up here.
     */
    public static final ObjectMap<PeacefulGearSlot, String> slotRegions = new ObjectMap<>();

    static {
        slotRegions.put(PeacefulGearSlot.HEAD, "ui-gear-hat-icon");
        slotRegions.put(PeacefulGearSlot.BODY, "ui-gear-body-icon");
        slotRegions.put(PeacefulGearSlot.HAND, "ui-gear-hand-icon");
        slotRegions.put(PeacefulGearSlot.ACCESSORY, "ui-gear-special-icon");
    }

    private final TradeGearContainer container;
    private final Table emptyView;
    private final Container<Table> slotContainer;

    private ItemSaveData saveData;
    private PinnedBadgeComponent currentPinnedBadgeComponent;

    public ItemSaveData getSaveData() {
        return saveData;
    }

    public EquippedTradeGearSlot(PeacefulGearSlot slot) {
        this.container = new TradeGearContainer();

        // The placeholder icon and its squircle background get fixed tints once, at build time,
        // and emptyView is reused by every setEmpty.
        Image image = new Image(Resources.getDrawable(slotRegions.get(slot), Color.valueOf("#7e7670")), Scaling.fit);

        emptyView = new Table();
        emptyView.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c2b8b0")));
        emptyView.add(image).size(Value.percentWidth(0.7f, emptyView), Value.percentHeight(0.7f, emptyView));

        slotContainer = new Container<>();
        // fill makes whichever view is swapped in take the whole slot container, and grow gives
        // that container all of this table.
        slotContainer.fill();
        add(slotContainer).grow();

    }

    @Override
    public void setData(ItemSaveData peacefulGearItemSaveData) {
        // Clearing first returns any badge to the pool and shows the placeholder, so setData(null)
        // leaves an empty slot.
        setEmpty();
        this.saveData = peacefulGearItemSaveData;

        if (peacefulGearItemSaveData == null) return;

        container.setData(this.saveData);
        slotContainer.setActor(container);

        if (this.saveData.isLocked()) {
            setPinned();
        } else {
            setUnpinned();

        }
    }

    @Override
    public void setEmpty() {
        removeAdditionalComponents();

        this.saveData = null;
        slotContainer.setActor(emptyView);
    }

    @Override
    public void setPinned() {

        if (currentPinnedBadgeComponent == null) {
            currentPinnedBadgeComponent = Pooling.WIDGET_POOL.obtain(PinnedBadgeComponent.class);
        }

        // The badge is added to the item container rather than to this slot, so it draws over the
        // item; calling this twice reuses the same badge.
        container.addActor(currentPinnedBadgeComponent);
    }

    @Override
    public void setUnpinned() {
        removePinnedBadgeComponent();

    }

    public void showNotification(boolean show) {
    }

    private void removeAdditionalComponents() {
        removePinnedBadgeComponent();
    }

    private void removePinnedBadgeComponent() {

        if (currentPinnedBadgeComponent == null) {
            return;
        }

        currentPinnedBadgeComponent.remove();
        // The badge is detached before it is freed, and the field is then nulled, so a later call
        // neither shows the pooled badge here nor frees it a second time.
        Pooling.WIDGET_POOL.free(currentPinnedBadgeComponent);

        currentPinnedBadgeComponent = null;
    }
}
