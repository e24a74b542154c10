/*
 * Displays one team of a clan team composition as a read-only loadout card. It has a header with
 * the team title, a summed power badge and edit, up and down buttons, above a row of pooled slot
 * components. setData first empties the widget through setEmpty, then deep-copies the incoming
 * Data into the widget's own instance and hands that copy to the base class. It then sums the
 * power of each non-null slot into a BigNumber buffer for the badge. setEmpty also clears the
 * three click callbacks, so callers must register them again after every setData.
 */
package com.dralevia.zombieoutpost.clans.dialogs.war.teamcomposition;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyIconButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.arena.NameSpineCountWidget;
import com.dralevia.zombieoutpost.ui.widgets.loadout.display.UniversalLoadoutDisplayWidget;

public class ClanTeamCompositionLoadoutDisplayWidget extends UniversalLoadoutDisplayWidget<ClanTeamCompositionLoadoutContainer.Data, ClanTeamCompositionLoadoutComponent> {
    /**
     * Widget-owned copy of the last data passed to setData. The base class gets this copy, so the
     * caller's object is not shared with the display.
     */
    private final Data data = new Data();

    private NameSpineCountWidget powerWidget;

    private JuicyIconButton upButton;
    private JuicyIconButton downButton;

    private Runnable onBringUp;
    private Runnable onBringDown;
    private Runnable onEdit;

    /**
     * Reusable accumulators for the power sum, kept as fields so setData allocates no BigNumber
     * per call. slotPowerBuffer holds one slot's power before it is added into totalPowerBuffer.
     */
    private final BigNumber totalPowerBuffer = BigNumber.make();
    private final BigNumber slotPowerBuffer = BigNumber.make();


    public JuicyIconButton getUpButton() {
        return upButton;
    }

    public JuicyIconButton getDownButton() {
        return downButton;
    }

    public ClanTeamCompositionLoadoutDisplayWidget() {
        // Sets the raw TEAM_N template; setTitle later formats it with a one-based team number.
        titleLabel.setText(I18NKeys.TEAM_N.getKey());
    }

    /**
     * Cleared by setEmpty, which setData calls first, so this callback and the two below must be
     * set again after each setData.
     */
    public void setOnBringUp(Runnable onBringUp) {
        this.onBringUp = onBringUp;
    }

    public void setOnBringDown(Runnable onBringDown) {
        this.onBringDown = onBringDown;
    }

    public void setOnEdit(Runnable onEdit) {
        this.onEdit = onEdit;
    }

    /**
     * Builds the edit, up and down buttons and assigns the upButton and downButton fields, which
     * stay null until this runs. Each click looks up its callback at click time, so callbacks set
     * or cleared later take effect without rebuilding.
     */
    private Table constructEditButtonsSegment() {
        JuicyTextButton pinButton = new JuicyTextButton(OffsetButton.Style.BLUE_SQUARE_SMALL_BOLD_25, GameFont.STROKED_16, I18NKeys.EDIT.getKey()) {
            // Replaces the default inner layout with the label alone, centered with 2 padding.
            @Override
            protected void buildInner(Table table) {
                constructLabel();
                labelCell = table.add(label).expand().center().pad(2f);
            }

            // Layers a shine image over the button face by replacing frontCell's actor with a
            // Stack. A Stack draws later children on top, so shineTable must be added after
            // frontTable.
            @Override
            public void build() {
                super.build();
                Image shineImage = new Image(Resources.getDrawable("ui-main-screen-button-shine"), Scaling.fit);
                Table shineTable = new Table();
                shineTable.add(shineImage).size(17).expand().top().left().padTop(10).padLeft(12);

                // make sure that the shine table is on top of the frontTable
                Stack stack = new Stack();
                stack.add(frontTable);
                stack.add(shineTable);
                frontCell.setActor(stack);
            }

        };
        pinButton.getShadow().setShadowHeight(50f);
        pinButton.setOnClick(() -> {
            if (onEdit != null) {
                onEdit.run();
            }
        });

        this.upButton = new JuicyIconButton(OffsetButton.Style.BLUE_SQUARE_SMALL_BOLD_25, "ui-white-arrow-up");
        this.upButton.getShadow().setShadowHeight(50f);
        upButton.setOnClick(() -> {
            if (onBringUp != null) {
                onBringUp.run();
            }
        });

        this.downButton = new JuicyIconButton(OffsetButton.Style.BLUE_SQUARE_SMALL_BOLD_25, "ui-white-arrow-down");
        this.downButton.getShadow().setShadowHeight(50f);
        downButton.setOnClick(() -> {
            if (onBringDown != null) {
                onBringDown.run();
            }
        });

        // Buttons run left to right with 10 between them: the wider edit button at 127x86, then
        // two 86x86 arrow buttons.
        Table editButtons = new Table();
        editButtons.defaults().space(10f);

        editButtons.add(pinButton).size(127f, 86f);
        editButtons.add(upButton).size(86f);
        editButtons.add(downButton).size(86f);

        return editButtons;

    }

    /**
     * Adds the title label at 103 high, then wraps the power badge aligned left and the edit
     * buttons aligned right, each padded 50 from its edge.
     */
    @Override
    protected Table constructHeaderSegment() {
        // Power badge: an icon spine animation followed by a count label that grows to fill the
        // remaining width. setData and setEmpty write its count.
        powerWidget = new NameSpineCountWidget.Builder()
            .font(GameFont.STROKED_28)
            .iconPath("ui-power-icon")
            .animation("idle-static")
            .labelColor(Color.valueOf("#8dec2f"))
            .build()
            .addSpine(60, 0.65f, 16f, -5f)
            .addCountLabel();
        powerWidget.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#4a3427")));
        powerWidget.getCountLabelCell().padRight(20f).growX();

        Table editButtons = constructEditButtonsSegment();

        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#6b5c52")));
        table.add(titleLabel).growX().height(103f);
        UIUtils.wrap(powerWidget, table).left().padLeft(50f);
        UIUtils.wrap(editButtons, table).right().padRight(50f).padBottom(10f);
        return table;
    }

    @Override
    protected Table constructContentSegment() {
        // container comes from the base class; slot components are spaced 44 apart.
        container.defaults().space(44f);

        Table wrap = new Table();
        wrap.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(Color.valueOf("#dccbc1")));
        wrap.add(container).padTop(26f).padBottom(26f).grow();
        return wrap;
    }


    /**
     * Formats the title one-based, so index 0 shows as team 1. Call this after setData, because
     * setData's setEmpty restores the unformatted text.
     */
    public void setTitle(int index) {
        titleLabel.format(index + 1);
    }

    /**
     * With null the widget stays empty. Power is the sum of getPower over non-null slots. For
     * example, slots of 1200, null and 800 give 2000, shown through getFriendlyString.
     */
    public void setData(Data data) {
        setEmpty();

        if (data == null) return;

        this.data.setFrom(data);
        super.setData(this.data);

        // Cleared before summing, because the buffer still holds the previous call's total.
        totalPowerBuffer.setZero();
        Array<ClanTeamCompositionLoadoutContainer.Data> slots = this.data.getSlots();
        for (int i = 0; i < slots.size; i++) {
            ClanTeamCompositionLoadoutContainer.Data slotData = slots.get(i);
            if (slotData != null) {
                totalPowerBuffer.add(slotPowerBuffer.set(slotData.getPower()));
            }
        }
        powerWidget.setCount(totalPowerBuffer.getFriendlyString().toString());
    }

    @Override
    public void setEmpty() {
        super.setEmpty();
        titleLabel.setText(I18NKeys.TEAM_N.getKey());
        // powerWidget is only assigned once constructHeaderSegment has run, hence the null check.
        if (powerWidget != null) powerWidget.setCount(0);
        onBringUp = null;
        onBringDown = null;
        onEdit = null;
        // Returns the widget's pooled slot copies to the data pool.
        data.reset();
    }

    /**
     * Each slot component is taken from the widget pool; the index is not used.
     */
    @Override
    protected ClanTeamCompositionLoadoutComponent obtainComponent(ClanTeamCompositionLoadoutContainer.Data data, int index) {
        ClanTeamCompositionLoadoutComponent obtain = Pooling.WIDGET_POOL.obtain(ClanTeamCompositionLoadoutComponent.class);
        obtain.setData(data);
        return obtain;
    }

    /**
     * Fixed at the controller's SLOTS_PER_LOADOUT of 5, whatever data is passed.
     */
    @Override
    protected int getMaxSlotsCount(ItemLoadoutSaveData<ClanTeamCompositionLoadoutContainer.Data> data) {
        return ClanTeamCompositionLoadoutWidgetController.SLOTS_PER_LOADOUT;
    }


    /**
     * Loadout data that holds its own pooled slot copies and frees them itself. The static block
     * registers a factory with DATA_POOL when the class initializes, so instances of this type can
     * be obtained from the pool.
     */
    public static class Data extends ItemLoadoutSaveData<ClanTeamCompositionLoadoutContainer.Data> implements Pool.Poolable {
        static {
            Pooling.DATA_POOL.addPool(Data::new, Data.class);
        }

        public Data() {
            super(ClanTeamCompositionLoadoutContainer.Data.class, 0);
        }

        /**
         * A self-copy returns early, because freePooledSlots would otherwise free the very slots
         * about to be read. Null resets. Slot i of other becomes slot i here, and null slots stay
         * null at the same index. Each non-null slot is a fresh pooled copy, so the two objects
         * never share slot instances.
         */
        public void setFrom(Data other) {
            if (other == this) return;
            if (other == null) {
                reset();
                return;
            }

            // Frees the current slot copies before refilling, so repeated setFrom calls don't
            // leave copies outside the pool.
            freePooledSlots();
            setTitle(other.getTitle());
            setLocked(other.isLocked());

            Array<ClanTeamCompositionLoadoutContainer.Data> otherSlots = other.getSlots();
            for (int i = 0; i < otherSlots.size; i++) {
                ClanTeamCompositionLoadoutContainer.Data otherSlotData = otherSlots.get(i);
                if (otherSlotData == null) {
                    setSlot(i, null);
                    continue;
                }

                ClanTeamCompositionLoadoutContainer.Data newSlotData = Pooling.DATA_POOL.obtain(ClanTeamCompositionLoadoutContainer.Data.class);
                newSlotData.setFrom(otherSlotData);
                setSlot(i, newSlotData);
            }
        }

        @Override
        public void reset() {
            freePooledSlots();
            setTitle(null);
            setLocked(false);
        }

        /**
         * Frees each non-null slot to DATA_POOL, then clears the array so a later reset cannot
         * free the same instances twice.
         */
        private void freePooledSlots() {
            Array<ClanTeamCompositionLoadoutContainer.Data> slots = getSlots();
            for (int i = 0; i < slots.size; i++) {
                ClanTeamCompositionLoadoutContainer.Data slotData = slots.get(i);
                if (slotData != null) {
                    Pooling.DATA_POOL.free(slotData);
                }
            }
            slots.clear();
        }

    }
}
