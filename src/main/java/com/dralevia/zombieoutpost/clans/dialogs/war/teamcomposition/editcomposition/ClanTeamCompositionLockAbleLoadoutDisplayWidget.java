/*
 * Shows one clan war team as a header with a title, a summed power counter and a lock toggle,
 * above up to five slots whose members can be removed. setData first empties the widget, then
 * copies the incoming Data into the widget's own instance and hands that copy to the base display.
 * It then sums every slot's power into a reused BigNumber and puts up the lock button that matches
 * the saved state. A lock click flips the flag on that owned copy, swaps the visible button and
 * reports the new state through onLockToggle, while slot removals are forwarded by user id through
 * onSlotRemove. The nested Data deep-copies its slots from the data pool and returns them to the
 * pool before each refill or reset.
 */
package com.dralevia.zombieoutpost.clans.dialogs.war.teamcomposition.editcomposition;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.clans.dialogs.war.teamcomposition.ClanTeamCompositionLoadoutContainer;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyIconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.arena.NameSpineCountWidget;
import com.dralevia.zombieoutpost.ui.widgets.loadout.display.UniversalLoadoutDisplayWidget;

import java.util.function.Consumer;

public class ClanTeamCompositionLockAbleLoadoutDisplayWidget extends UniversalLoadoutDisplayWidget<ClanTeamCompositionLoadoutContainer.Data, ClanTeamCompositionRemovableComponent> {

    /**
     * Widget-owned copy that setData fills through setFrom. The lock buttons change this copy, not
     * the object the caller passed in.
     */
    private final Data data = new Data();

    /**
     * Holds exactly one of the two lock buttons after setData, and nothing after setEmpty.
     */
    private Container<JuicyIconButton> buttonContainer;
    private JuicyIconButton lockedButton;
    private JuicyIconButton unlockedButton;
    /**
     * Both consumers are read when the click happens, so setting them later still takes effect for
     * components built earlier.
     */
    private Consumer<String> onSlotRemove;
    private Consumer<Boolean> onLockToggle;
    private NameSpineCountWidget powerWidget;

    /**
     * Reused across setData calls so that summing power does not allocate. Each slot's power is
     * loaded into slotPowerBuffer through set before it is added to totalPowerBuffer.
     */
    private final BigNumber totalPowerBuffer = BigNumber.make();
    private final BigNumber slotPowerBuffer = BigNumber.make();

    public ClanTeamCompositionLockAbleLoadoutDisplayWidget() {
        super();

        // Starts as the raw TEAM_N key; setTitle later formats it with a team number.
        titleLabel.setText(I18NKeys.TEAM_N.getKey());
    }


    @Override
    protected Table constructHeaderSegment() {
        powerWidget = new NameSpineCountWidget.Builder()
            .font(GameFont.STROKED_28)
            .iconPath("ui-power-icon")
            .animation("idle-static")
            .labelColor(Color.valueOf("#8dec2f"))
            .build()
            .addSpine(60, 0.65f, 16, -5)
            .addCountLabel();

        powerWidget.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#4a3427")));
        // The count label takes the remaining width, with 20 units of padding on its right.
        powerWidget.getCountLabelCell().padRight(20f).growX();

        // Shown while the team is locked, so clicking it unlocks. It clears the flag on the owned
        // copy, swaps in the unlocked button, then reports false to onLockToggle if a listener is
        // set.
        lockedButton = new JuicyIconButton(OffsetButton.Style.BLUE_SQUARE_SMALL_BOLD_25, "ui-looting-lock-icon") {
            @Override
            protected void buildInner(Table mainTable) {
                icon = new Image(iconDrawable, Scaling.fit);
                iconCell = mainTable.add(icon).grow().pad(2);
            }
        };
        lockedButton.getShadow().setShadowHeight(50);
        lockedButton.setOnClick(() -> {
            data.setLocked(false);
            buttonContainer.setActor(unlockedButton);
            if (onLockToggle != null) onLockToggle.accept(false);
        });


        // Mirror of the locked button: it is shown while unlocked, and clicking it sets locked,
        // swaps in the locked button and reports true.
        unlockedButton = new JuicyIconButton(OffsetButton.Style.BLUE_SQUARE_SMALL_BOLD_25, "ui-looting-lock-icon-open") {
            @Override
            protected void buildInner(Table mainTable) {
                icon = new Image(iconDrawable, Scaling.fit);
                iconCell = mainTable.add(icon).grow().pad(2);
            }
        };
        unlockedButton.getShadow().setShadowHeight(50);
        unlockedButton.setOnClick(() -> {
            data.setLocked(true);
            buttonContainer.setActor(lockedButton);
            if (onLockToggle != null) onLockToggle.accept(true);
        });


        // Left empty until setData or a lock click places one of the two buttons in it.
        buttonContainer = new Container<>();

        Table headerTable = new Table();
        headerTable.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#6b5c52")));
        headerTable.add(titleLabel).growX().height(103f);
        // The power counter sits on the left of the header and the 86 by 86 lock button on the
        // right, each inset by 50 units.
        UIUtils.wrap(powerWidget, headerTable).left().padLeft(50);
        UIUtils.wrap(buttonContainer, headerTable).right().padRight(50).size(86f).padBottom(10);

        return headerTable;
    }

    @Override
    protected Table constructContentSegment() {
        // Puts 44 units of space between slot components.
        container.defaults().space(44f);
        Table contentTable = new Table();
        contentTable.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(Color.valueOf("#dccbc1")));
        contentTable.add(container).padTop(26f).padBottom(26f).grow();

        return contentTable;
    }

    @Override
    protected int getMaxSlotsCount(ItemLoadoutSaveData<ClanTeamCompositionLoadoutContainer.Data> data) {
        return 5;
    }

    /**
     * Takes a zero-based index and shows it one-based: index 2 formats the title with 3.
     */
    public void setTitle(int index) {
        titleLabel.format(index + 1);
    }

    public void setOnSlotRemove(Consumer<String> onSlotRemove) {
        this.onSlotRemove = onSlotRemove;
    }

    public void setOnLockToggle(Consumer<Boolean> onLockToggle) {
        this.onLockToggle = onLockToggle;
    }

    /**
     * A null argument leaves the widget empty. setEmpty must run first because it resets the owned
     * copy and frees its pooled slots before setFrom refills it. super.setData then builds slot
     * components through obtainComponent.
     */
    public void setData(Data data) {
        setEmpty();

        if (data == null) {
            return;
        }

        this.data.setFrom(data);

        super.setData(this.data);

        setTitle(this.data.getTeamIndex());

        // The buffer keeps its value between calls, so it must be zeroed before summing. Null
        // slots are skipped: slot powers of 100, none and 250 give 350.
        totalPowerBuffer.setZero();

        Array<ClanTeamCompositionLoadoutContainer.Data> slots = this.data.getSlots();
        for (int i = 0; i < slots.size; i++) {
            ClanTeamCompositionLoadoutContainer.Data slotData = slots.get(i);
            if (slotData != null) {
                totalPowerBuffer.add(slotPowerBuffer.set(slotData.getPower()));
            }
        }

        // The total is shown in BigNumber's friendly string form.
        powerWidget.setCount(totalPowerBuffer.getFriendlyString().toString());

        if (this.data.isLocked()) {
            buttonContainer.setActor(lockedButton);
        } else {
            buttonContainer.setActor(unlockedButton);
        }

    }

    /**
     * Clears the title back to the raw key, zeroes the power counter, removes the lock button and
     * resets the owned data. The null checks let this run even before the header widgets have been
     * built.
     */
    @Override
    public void setEmpty() {
        super.setEmpty();

        titleLabel.setText(I18NKeys.TEAM_N.getKey());

        if (powerWidget != null) powerWidget.setCount(0);
        if (buttonContainer != null) buttonContainer.setActor(null);

        data.reset();
    }

    /**
     * Each component is taken from the widget pool and bound to one slot. Its remove callback
     * forwards the slot's user id to onSlotRemove, which is looked up when the click happens.
     */
    @Override
    protected ClanTeamCompositionRemovableComponent obtainComponent(ClanTeamCompositionLoadoutContainer.Data data, int index) {
        ClanTeamCompositionRemovableComponent clanTeamCompositionRemovableComponent = Pooling.WIDGET_POOL.obtain(ClanTeamCompositionRemovableComponent.class);
        clanTeamCompositionRemovableComponent.setData(data);
        clanTeamCompositionRemovableComponent.setOnRemove(userId -> {
            if (onSlotRemove != null) {
                onSlotRemove.accept(userId);
            }
        });
        return clanTeamCompositionRemovableComponent;
    }

    /**
     * A team loadout together with its team index. Every non-null slot is a pooled object owned by
     * this instance and freed by freePooledSlots.
     */
    public static class Data extends ItemLoadoutSaveData<ClanTeamCompositionLoadoutContainer.Data> implements Pool.Poolable {

        private int teamIndex;

        public Data() {
            super(ClanTeamCompositionLoadoutContainer.Data.class, 0);
        }

        static {
            // Registers a factory with the data pool when the class is first initialized.
            Pooling.DATA_POOL.addPool(Data::new, Data.class);
        }

        public int getTeamIndex() {
            return teamIndex;
        }

        public void setTeamIndex(int teamIndex) {
            this.teamIndex = teamIndex;
        }

        /**
         * Deep copy from another team. Copying from itself returns at once, because
         * freePooledSlots would otherwise free the very slots about to be read. A null source
         * resets this instance.
         */
        public void setFrom(Data other) {
            if (other == this) return;
            if (other == null) {
                reset();
                return;
            }

            // Previous slots go back to the pool and the array is cleared before refilling, so old
            // slot objects are not left referenced here.
            freePooledSlots();
            this.teamIndex = other.getTeamIndex();
            this.setTitle(other.getTitle());
            this.setLocked(other.isLocked());

            Array<ClanTeamCompositionLoadoutContainer.Data> otherSlots = other.getSlots();
            for (int i = 0; i < otherSlots.size; i++) {
                ClanTeamCompositionLoadoutContainer.Data sourceSlot = otherSlots.get(i);
                // A null source slot stays null at the same index, so slot positions are kept.
                if (sourceSlot == null) {
                    this.setSlot(i, null);
                } else {
                    // Each copy is a fresh pooled slot filled by value, so the source keeps
                    // ownership of its own slots.
                    ClanTeamCompositionLoadoutContainer.Data slotCopy = Pooling.DATA_POOL.obtain(ClanTeamCompositionLoadoutContainer.Data.class);
                    slotCopy.setFrom(sourceSlot);
                    this.setSlot(i, slotCopy);
                }
            }
        }

        /**
         * Same deep copy, but from any loadout, with the team index given explicitly instead of
         * read from the source.
         */
        public void setFrom(ItemLoadoutSaveData<ClanTeamCompositionLoadoutContainer.Data> other, int teamIndex) {
            if (other == null) {
                reset();
                return;
            }

            freePooledSlots();
            this.teamIndex = teamIndex;
            this.setTitle(other.getTitle());
            this.setLocked(other.isLocked());

            Array<ClanTeamCompositionLoadoutContainer.Data> otherSlots = other.getSlots();
            for (int i = 0; i < otherSlots.size; i++) {
                ClanTeamCompositionLoadoutContainer.Data sourceSlot = otherSlots.get(i);
                if (sourceSlot == null) {
                    this.setSlot(i, null);
                } else {
                    ClanTeamCompositionLoadoutContainer.Data slotCopy = Pooling.DATA_POOL.obtain(ClanTeamCompositionLoadoutContainer.Data.class);
                    slotCopy.setFrom(sourceSlot);
                    this.setSlot(i, slotCopy);
                }
            }
        }

        @Override
        public void reset() {
            freePooledSlots();
            this.teamIndex = 0;
            this.setTitle(null);
            this.setLocked(false);
        }

        /**
         * Frees every non-null slot to the data pool, then clears the array so no freed object
         * stays reachable through it.
         */
        private void freePooledSlots() {
            Array<ClanTeamCompositionLoadoutContainer.Data> slots = this.getSlots();
            for (int i = 0; i < slots.size; i++) {
                ClanTeamCompositionLoadoutContainer.Data slot = slots.get(i);
                if (slot != null) {
                    Pooling.DATA_POOL.free(slot);
                }
            }
            slots.clear();
        }
    }
}
