/*
 * Counts items collected from ASM managers, one per collect event, until the target count is
 * reached. Progress is the collected count over the target, and ASMQuest completes the quest once
 * that reaches 1. Navigation moves the camera to the first unlocked card or currency manager.
 */
package com.dralevia.zombieoutpost.logic.quests.asm;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.events.awesome.ASMManagerCollectItemEvent;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerType;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

/**
 * Quest to collect a set number of items from managers. current is persisted through
 * writeStringData/read.
 */
public class AsmCollectQuest extends ASMQuest {

    /**
     * Target item count, from the first quest parameter.
     */
    private int count;
    private int current;

    public int getCount() {
        return count;
    }

    @Override
    protected void initParams(String[] args) {
        this.count = Integer.parseInt(args[0]);
    }

    @Override
    public void read(String read) {
        if(read == null || read.isEmpty()) {
            current = 0;
        } else {
            current = Integer.parseInt(read);
        }
    }

    @Override
    public CharSequence writeStringData() {
        MiscUtils.builder.setLength(0);

        MiscUtils.builder.append(current);

        // Returns the shared builder, so the caller must read the saved text before the builder is
        // reset.
        return MiscUtils.builder;
    }

    @Override
    protected float getFloatProgress() {
        // Uses float division, so 1 of 4 gives 0.25 rather than 0.
        return ((float) current) / count;
    }

    @EventHandler
    public void onCurrencyUpdated(ASMManagerCollectItemEvent event) {
        // Each event counts as one item, whatever the event holds. With a target of 4, the fourth
        // event gives 4/4 = 1.0 and completes the quest.
        current++;
        float questProgress = getFloatProgress();
        setQuestProgress(questProgress);
    }

    @Override
    public CharSequence getProgressText() {
        MiscUtils.builder.setLength(0);
        MiscUtils.builder.append(current);
        MiscUtils.builder.append("/");
        MiscUtils.builder.append(count);

        return MiscUtils.builder;
    }

    @Override
    public Drawable getIcon() {
        return Resources.getDrawable("ui-asm-collect-quest-icon");
    }

    @Override
    public CharSequence getDescription() {
        return I18NKeys.COLLECT_FROM_MANAGERS.getKey();
    }

    @Override
    public boolean navigateToQuestSource() {
        Array<Manager<?>> managers = ASMRushController.get().getSaveState().getState().getManagers();
        for (Manager manager : managers) {
            // Unlike the cards quest, any unlocked card or currency manager qualifies, ready or
            // not, and the first one in the list is chosen.
            if (manager.getData().getType() == ManagerType.CARD || manager.getData().getType() == ManagerType.CURRENCY) {
                if (manager.isLocked()) {
                    continue;
                }

                World world = API.get(World.class);


                Array<GameObject> gameObjects = world.getActiveScene().findGameObjects("*.managers." + manager.getName() + ".asm-" +manager.getName());
                GameObject first = gameObjects.first();
                TransformComponent component = first.getComponent(TransformComponent.class);


                Vector2 worldPosition = component.worldPosition;
                world.getCameraController().unBind();
                world.getCameraController().moveTo(worldPosition.y, 0.5f);

                return true;
            }
        }

        // With no unlocked manager of those types, the base method returns true without moving the
        // camera.
        return super.navigateToQuestSource();
    }
}
