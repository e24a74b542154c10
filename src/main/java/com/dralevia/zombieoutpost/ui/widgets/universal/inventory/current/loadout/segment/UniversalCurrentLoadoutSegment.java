/*
 * Provides a generic card showing the current equipment loadout, parameterised by slot identifier,
 * item data and slot actor type. The constructor builds a title overlay, a loadout-name bar with
 * change and lock buttons, a row of slots and an info strip. While doing so it calls the subclass
 * hooks `constructSlotContainers` and `initInfoContent`. `setData` names the current loadout and,
 * for each slot index, resolves the stored identifier through `resolveSlotData` and passes it to
 * `bindDataToSlot`. It animates the slots when the current loadout index differs from the previous
 * call, then updates the lock icon. Swap mode is pushed to each slot whose `canBeSwappable`
 * returns true.
 */
package com.dralevia.zombieoutpost.ui.widgets.universal.inventory.current.loadout.segment;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutCollectionSaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.IAnimatable;
import com.dralevia.zombieoutpost.ui.buttons.JuicyIconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.pages.missions.ElevatedCard;
import com.dralevia.zombieoutpost.ui.widgets.JuicyShineLayer;
import com.dralevia.zombieoutpost.ui.widgets.PatternWidget;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IInvSwappable;

/**
 * Base class for equipment management segment.
 *
 * @param <S> Slot identifier (slot container is connected to this specific value). The current loadout returns it by {@link ItemLoadoutSaveData#getSlot(int)}.
 * @param <D> Data type of the item saved onto the specific slot.
 * @param <V> {@link Actor} which implements {@link IDataContainer}, {@link IInvSwappable} and {@link IAnimatable}. It's provided by an inheritor of this class.
 */
public abstract class UniversalCurrentLoadoutSegment<S, D, V extends Actor & IDataContainer<D> & IInvSwappable<S> & IAnimatable> extends ElevatedCard implements IAnimatable {
    /**
     * `titleLayer` is added as a free overlay actor, while the other three tables are laid out by
     * `assemble`.
     */
    protected final Table titleLayer;
    protected final Table changeSetSegment;
    protected final Table setSlotsSegment;
    protected final Table infoSegment;

    protected Array<V> slots;

    protected ILabel titleLabel;
    protected ILabel loadoutNameLabel;

    /**
     * A value of -1 means no earlier `setData` call, so the first data bind never animates.
     */
    private int lastLoadoutIndex = -1;

    private JuicyIconButton changeLoadoutButton;
    private JuicyIconButton lockLoadoutButton;

    public UniversalCurrentLoadoutSegment() {
        // The pattern goes in first and is sent to the back so the card's content draws over it.
        addDotsBackgroundPattern();

        setPressedScale(1.0f);
        setBackground(Squircle.SQUIRCLE_60.getDrawable(ColorLibrary.WHITE.getColor()));
        setBorderDrawable(Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#2d1d1a")));

        // These builders run inside the constructor, so subclass overrides execute before the
        // subclass's own fields are initialised. `constructChangeLoadoutSegment` also creates both
        // buttons, which `setOnLoadoutChange`, `setOnLockButtonClick` and `updateLockButton` rely
        // on.
        titleLayer = constructTitleLayer();
        changeSetSegment = constructChangeLoadoutSegment();
        setSlotsSegment = constructSetSlotsSegment();
        infoSegment = constructInfoSegment();

        assemble();

        addActor(titleLayer);
    }

    public Array<V> getSlots() {
        return slots;
    }

    public void assemble() {
        // The top pad of 106 leaves room for the header panel, which overhangs the card's top
        // edge.
        add(changeSetSegment).growX().height(74).padTop(106).padLeft(22).padRight(22);
        row();
        add(setSlotsSegment).spaceTop(28);
        row();
        add(infoSegment).growX().spaceTop(20);
    }

    public void setData(ItemLoadoutCollectionSaveData<S> saveData) {
        // The animation decision is made before any slot is rebound, and it also records the new
        // index for the next call.
        ItemLoadoutSaveData<S> currentLoadout = saveData.getCurrentLoadout();
        boolean shouldAnimate = shouldAnimateOnLoadoutChange(saveData);

        // A missing loadout or blank title falls back to the `LOADOUT_N` key filled with the
        // 1-based index, so index 0 shows 1.
        if (currentLoadout == null || currentLoadout.getTitle() == null || currentLoadout.getTitle().isEmpty()) {
            loadoutNameLabel.setText(I18NKeys.LOADOUT_N.getKey());
            loadoutNameLabel.format(saveData.getCurrentLoadoutIndex() + 1);
        } else {
            loadoutNameLabel.setText(currentLoadout.getTitle());
        }

        // Iteration follows the number of slot containers, and every slot is bound as null when
        // there is no current loadout.
        for (int i = 0; i < slots.size; i++) {
            V slotContainer = slots.get(i);
            S slot = currentLoadout != null ? currentLoadout.getSlot(i) : null;
            bindDataToSlot(slotContainer, slot, resolveSlotData(slot, i), i);
        }

        if (shouldAnimate) {
            animate();
        }

        // A missing loadout shows the open lock icon.
        updateLockButton(currentLoadout != null && currentLoadout.isLocked());
    }

    public void updateLockButton(boolean locked) {
        // Only the icon changes; the saved lock state is handled by whoever calls this.
        String iconName = locked ? "ui-looting-lock-icon" : "ui-looting-lock-icon-open";
        lockLoadoutButton.setIcon(Resources.getDrawable(iconName));
    }

    /**
     * Checks whether the current loadout index has changed since the last call.
     *
     * @param saveData New save data
     * @return True if the loadout has changed.
     */
    private boolean shouldAnimateOnLoadoutChange(ItemLoadoutCollectionSaveData<S> saveData) {
        // Trace: with `lastLoadoutIndex` at -1, a call with index 2 returns false and stores 2.
        // Another call with 2 also returns false, and a call with 0 returns true and stores 0. A
        // null argument resets the index to -1.
        if (saveData == null) {
            lastLoadoutIndex = -1;
            return false;
        }

        int newLoadoutIndex = saveData.getCurrentLoadoutIndex();

        boolean loadoutChanged = lastLoadoutIndex != -1
                && lastLoadoutIndex != newLoadoutIndex;

        lastLoadoutIndex = newLoadoutIndex;

        return loadoutChanged;
    }

    @Override
    public void animate(float delay) {
        // Clearing actions cancels a pending run, so quick repeated calls do not stack animations.
        clearActions();
        addAction(Actions.sequence(
            Actions.delay(delay),
            Actions.run(() -> {
                for (int i = 0; i < slots.size; i++) {
                    V container = slots.get(i);
                    // Slots are staggered by 0.1 seconds each, so the fifth slot (index 4) starts
                    // 0.4 seconds after the given delay.
                    container.animate(i * 0.1f);
                }
            })
        ));
    }

    public void setOnLoadoutChange(Runnable runnable) {
        changeLoadoutButton.setOnClick(runnable);
    }

    public void setOnLockButtonClick(Runnable runnable) {
        lockLoadoutButton.setOnClick(runnable);
    }

    public void setSwappableState(IInvSwappable.OnSwapRunnable<S> runnable) {
        for (V value : slots) {
            // Slots reporting `canBeSwappable` false keep their current click behaviour and get no
            // highlight.
            if (!value.canBeSwappable()) continue;
            value.setSwappableState(runnable);
        }
    }

    public void disableSwappableState() {
        for (V value : slots) {
            if (!value.canBeSwappable()) continue;
            value.disableSwappableState();
        }
    }

    /**
     * This hook is called from the base constructor, and the returned array becomes `slots`.
     */
    protected abstract Array<V> constructSlotContainers();

    protected abstract void bindDataToSlot(V container, S slot, D slotData, int slotIndex);

    protected abstract D resolveSlotData(S slot, int slotIndex);

    public abstract void updateData();

    protected Table constructSetSlotsSegment() {
        // `slots` is assigned here during construction, so it is null for any code that runs
        // before this builder.
        slots = constructSlotContainers();

        Table slotsSegment = new Table();
        configureSlotSegmentLayout(slotsSegment);

        for (V container : slots) {
            slotsSegment.add(container);
        }

        return slotsSegment;
    }

    protected void configureSlotSegmentLayout(Table slotsSegment) {
        // Every slot cell defaults to 265 by 272 with 13 units between cells.
        slotsSegment.defaults().size(265, 272).space(13);
    }

    protected Table constructTitleLayer() {
        // The title label has no text yet; subclasses set it after construction.
        titleLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());

        Table titleSegment = new Table();
        titleSegment.setBackground(Resources.getDrawable("ui-header-panel"));
        titleSegment.add(titleLabel).padTop(20).padLeft(40).padRight(40);

        Table layer = new Table();
        layer.setFillParent(true);
        // The layer fills the card, and the header panel is pinned to the top and raised 75 units
        // so it sticks out above the card's edge.
        layer.add(titleSegment).minWidth(750).height(172).expand().top().padTop(-75);
        return layer;
    }

    private void addDotsBackgroundPattern() {
        TextureRegion dotsRegion = new TextureRegion(API.get(Resources.class).getRegion("ui-tactical-gear-pattern-dots"));
        Color dotsColor = Color.valueOf("#0000000D");
        PatternWidget patternWidget = new PatternWidget(dotsRegion);
        patternWidget.orientation(PatternWidget.Orientation.HORIZONTAL);
        patternWidget.patternScale(2f);
        patternWidget.patternColor(dotsColor);

        Table backgroundLayer = new Table();
        backgroundLayer.setFillParent(true);
        // The dot pattern spans the width and hugs the bottom, drawn at double scale in
        // near-transparent black.
        backgroundLayer.add(patternWidget).fillX().expand().bottom();
        addActor(backgroundLayer);
        backgroundLayer.toBack();
    }

    protected Table constructChangeLoadoutSegment() {
        loadoutNameLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#514543"));

        final OffsetButton.Style style = OffsetButton.Style.BLUE_JUICY_30_6;

        changeLoadoutButton = new JuicyIconButton(style, "ui-change-set-icon");
        // The lock button overrides `buildInner` to make its icon grow with a 5-unit pad and to
        // overlay a shine layer; `updateLockButton` later swaps that icon.
        lockLoadoutButton = new JuicyIconButton(style, "ui-looting-lock-icon") {
            @Override
            protected void buildInner(Table iconTable) {
                this.icon = new Image(iconDrawable, Scaling.fit);
                this.iconCell = iconTable.add(this.icon).grow().pad(5f);

                iconTable.addActor(new JuicyShineLayer());
            }
        };

        Table buttonLayer = new Table();
        buttonLayer.setFillParent(true);
        // In this fill-parent overlay, `expandX().right()` on the lock button pushes both buttons
        // to the right edge, 20 units apart, while the name label stays centred underneath.
        buttonLayer.add(lockLoadoutButton).size(100).expandX().right().padRight(20f);
        buttonLayer.add(changeLoadoutButton).size(100);

        Table changeSetSegment = new Table();
        changeSetSegment.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000033")));
        changeSetSegment.add(loadoutNameLabel);
        changeSetSegment.addActor(buttonLayer);

        return changeSetSegment;
    }

    protected Table constructInfoSegment() {
        Table infoSegment = new Table();
        // The info strip gets its content from `initInfoContent`, which is empty here and filled
        // in by subclasses.
        infoSegment.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(Color.valueOf("#ffbb4b")));
        initInfoContent(infoSegment);

        return infoSegment;
    }

    protected void initInfoContent(Table infoSegment) {

    }

    @Override
    public void animate() {
        IAnimatable.super.animate();
    }


}
