/*
 * A card that presents a chest: its Spine animation on top, gear-type rewards in a list, other
 * rewards in a grid, and a caller-supplied button at the bottom. setChest is the entry point: it
 * loads the chest's skeleton and sorts each reward payload into one of the two containers, using
 * pooled widgets. An undecided item with a consume payload is shown as the first plain reward of
 * that payload. Other undecided items and random blueprints become rarity info widgets. The button
 * slot stays empty until setButton is called.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.logic.gear.RandomBlueprintPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.gear.AGearRarityInfoWidget;
import com.dralevia.zombieoutpost.ui.widgets.gear.BlueprintRarityInfoWidget;
import com.dralevia.zombieoutpost.ui.widgets.gear.PeacefulGearRarityInfoWidget;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class RewardBlock extends BorderedTable {

    private final Container<OffsetButton> buttonContainer;
    private final SpineActor spineActor;
    private WidgetsContainer<AGearRarityInfoWidget> gearRewardsContainer;
    private WidgetsContainer<ARewardWidget<?>> nonGearRewardsContainer;

    public SpineActor getSpineActor() {
        return spineActor;
    }

    public WidgetsContainer<ARewardWidget<?>> getNonGearRewardsContainer() {
        return nonGearRewardsContainer;
    }

    public RewardBlock() {
        super(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.WHITE.getColor()), Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("c2b8b0")));

        setPressedScale(1.f);
        this.spineActor = new SpineActor();
        // The actor draws with the skeleton renderer shared through GameUI.
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());

        final Table spineContainer = new Table();
        spineContainer.add(this.spineActor).expandY().bottom();

        final Table gearWidgetsSegment = constructGearWidgetsSegment();
        // The builder already stores the container in this field and returns it, so this
        // assignment sets the same object.
        nonGearRewardsContainer = constructNonGearWidgetsSegment();

        this.buttonContainer = new Container<>();
        this.buttonContainer.fill();

        // Lays out four rows: the spine area 385 high, the gear list taking the remaining height,
        // the non-gear grid, and the button slot 178 high.
        this.padTop(10f).padBottom(30f).top().defaults().growX();
        add(spineContainer).height(385f);
        row();
        add(gearWidgetsSegment).grow();
        row();
        add(nonGearRewardsContainer).growX().padLeft(24f).padRight(24f).spaceTop(28f);
        row();
        add(buttonContainer).growX().height(178f).spaceTop(26f).padLeft(24f).padRight(24f);
    }

    private Table constructGearWidgetsSegment() {
        final Table table = new Table();
        table.padLeft(20f);

        gearRewardsContainer = new WidgetsContainer<>(1, 23);
        gearRewardsContainer.defaults().growX().minHeight(100f).maxHeight(120f).expandX().right().padRight(4f);
        table.add(gearRewardsContainer).grow();

        return table;
    }

    private WidgetsContainer<ARewardWidget<?>> constructNonGearWidgetsSegment() {
        nonGearRewardsContainer = new WidgetsContainer<>(175, 3, 16);
        nonGearRewardsContainer.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("bebab7")));
        nonGearRewardsContainer.pad(14f);
        return nonGearRewardsContainer;
    }

    public <T extends OffsetButton> void setButton(T actor) {
        // Replaces any button already held in the slot.
        this.buttonContainer.setActor(actor);
    }

    public void setChest(ChestData chestData) {
        setSpine(chestData);
        initRewards(chestData.getRewards());
    }

    public void setChest(String key) {
        // The key must exist in the chest map; a missing key yields null, and setChest then fails
        // when it reads from it.
        setChest(GameData.get().getChestMap().get(key));
    }

    private void setSpine(ChestData chestData) {
        spineActor.setFromAssetRepository(chestData.getSpineName());
        // Runs each time a chest is set, so the appearing animation replays on every call.
        spineActor.playAnimation("chest-appears", false);
    }

    private void initRewards(Array<ARewardPayload> rewards) {
        // Both containers are cleared first, so calling setChest again replaces the shown rewards
        // instead of adding to them.
        gearRewardsContainer.freeChildren();
        nonGearRewardsContainer.freeChildren();
        // Each payload is checked in a fixed order: undecided item first, then random blueprint;
        // anything else goes to the non-gear grid.
        for (ARewardPayload reward : rewards) {
            if (reward instanceof UndecidedItemPayload) {
                UndecidedItemPayload undecidedItemPayload = (UndecidedItemPayload) reward;

                addUndecidedPayload(undecidedItemPayload);
                continue;
            }

            if (reward instanceof RandomBlueprintPayload) {
                RandomBlueprintPayload randomBlueprintPayload = (RandomBlueprintPayload) reward;
                addBlueprintPayload(randomBlueprintPayload);
                continue;
            }

            addNonGearPayload(reward);
        }
    }

    private void addUndecidedPayload(UndecidedItemPayload undecidedItemPayload) {
        RewardPayload toBeConsumedPayload = undecidedItemPayload.getConsumePayload();
        if (toBeConsumedPayload != null) {
            // Only the first reward of the consume payload is shown. Its reward array must not be
            // empty, because libGDX Array.first() throws on an empty array.
            addNonGearPayload(toBeConsumedPayload.getRewards().first());
            return;
        }

        PeacefulRarity peacefulRarity = undecidedItemPayload.getRarityFilter();
        // Takes a pooled widget of the win-chest subclass and sets its rarity before its data.
        PeacefulGearRarityInfoWidget widget = Pools.obtain(ChestRewardDisplayWidget.WinChestRewardPeacefulGearRarityInfoWidget.class);
        widget.setRarity(peacefulRarity);
        widget.setData(undecidedItemPayload);


        gearRewardsContainer.add(widget);
    }

    private void addBlueprintPayload(RandomBlueprintPayload randomBlueprintPayload) {
        PeacefulRarity peacefulRarity = randomBlueprintPayload.getRarityFilter();
        BlueprintRarityInfoWidget blueprintRarityInfoWidget = Pools.obtain(ChestRewardDisplayWidget.WinChestBlueprintRarityInfoWidget.class);
        blueprintRarityInfoWidget.setRarity(peacefulRarity);
        blueprintRarityInfoWidget.setData(randomBlueprintPayload);

        gearRewardsContainer.add(blueprintRarityInfoWidget);
    }

    private void addNonGearPayload(ARewardPayload reward) {
        // ARewardWidget.obtain picks the widget to use for this payload.
        ARewardWidget<?> widget = ARewardWidget.obtain(reward);
        nonGearRewardsContainer.add(widget);
    }
}
