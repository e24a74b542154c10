/*
 * Counts manager cards received in the ASM rush until a target count is reached. Each card-added
 * event adds its card count to current, which is saved and restored as a plain integer string
 * through writeStringData and read. Navigation first looks for an unlocked card manager with a
 * claim ready and moves the camera to it. Failing that, it looks for a slot on the scene whose
 * next star upgrade gives a manager card and moves there.
 */
package com.dralevia.zombieoutpost.logic.quests.asm;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMCardAddedEvent;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerType;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.CardManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.shop.ManagerCardPayload;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushStateModel;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.dralevia.zombieoutpost.ui.widgets.popup.UpgradeTradePopup;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

import java.util.Iterator;

public class AsmCardsQuest extends ASMQuest {

    /**
     * Target number of cards, from the first quest parameter.
     */
    private int count;
    /**
     * Cards received so far. It can go above count, which gives a fraction over 1.
     */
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
        // No saved data means a fresh start at zero.
        if(read == null || read.isEmpty()) {
            current = 0;
        } else {
            current = Integer.parseInt(read);
        }
    }

    @Override
    protected float getFloatProgress() {
        return ((float) current) / count;
    }

    @Override
    public CharSequence getProgressText() {
        MiscUtils.builder.setLength(0);
        MiscUtils.builder.append(current);
        MiscUtils.builder.append("/");
        MiscUtils.builder.append(count);

        // Returns the shared builder itself, so the next method that resets the builder overwrites
        // this text.
        return MiscUtils.builder;
    }

    @EventHandler
    public void onASMCardAddedEvent(ASMCardAddedEvent event) {
        // One event can carry several cards. Example: with a target of 10 and current at 7, an
        // event with 3 gives current 10 and progress 1.0, which completes the quest.
        int count = event.getCount();
        current += count;

        float questProgress = ((float) current) / (float) this.count;

        setQuestProgress(questProgress);
    }

    @Override
    public CharSequence writeStringData() {
        MiscUtils.builder.setLength(0);

        MiscUtils.builder.append(current);

        return MiscUtils.builder;
    }

    @Override
    public Drawable getIcon() {
        return API.get(Resources.class).obtainDrawable("ui-asm-wild-card-icon");
    }

    @Override
    public CharSequence getDescription() {
        return "@GET_CARDS_QUEST";
    }

    @Override
    public boolean navigateToQuestSource() {
        Array<Manager<?>> managers = ASMRushController.get().getSaveState().getState().getManagers();
        for (Manager manager : managers) {
            // The CardManager cast below relies on this type check.
            if(manager.getData().getType() == ManagerType.CARD) {
                if(manager.isLocked()){
                    continue;
                }

                CardManager cardManager = (CardManager) manager;
                if(cardManager.isReadyToClaim()) {
                    World world = API.get(World.class);

                    // Finds the manager's scene object by its path pattern; for a manager named m
                    // the pattern is *.managers.m.asm-m.
                    Array<GameObject> gameObjects = world.getActiveScene().findGameObjects("*.managers." + manager.getName() + ".asm-" + manager.getName());
                    GameObject first = gameObjects.first();
                    TransformComponent component = first.getComponent(TransformComponent.class);


                    Vector2 worldPosition = component.worldPosition;
                    // Unbinds the camera from what it follows, then moves it to the manager's
                    // height over half a second.
                    world.getCameraController().unBind();
                    world.getCameraController().moveTo(worldPosition.y, 0.5f);

                    return true;
                }
            }
        }

        //if not, find a slot whose next star upgrade rewards a manager card


        ASMRushStateModel saveState = ASMRushController.get().getSaveState();
        LevelData levelData = ASMRushController.get().getLevelData();

        ObjectIntMap<String> slotLevels = saveState.getPlayerLevelData().getSlotLevels().get();
        Iterator<ObjectIntMap.Entry<String>> iterator = slotLevels.iterator();
        while (iterator.hasNext()) {
            ObjectIntMap.Entry<String> next = iterator.next();
            String slotName = next.key;


            if(API.get(World.class).getSlotPosition(slotName) == null) {
                //means that this one is not on the scene so ignore that
                continue;
            }

            int slotIndex = levelData.getSlotIndexByName(slotName);
            // The slot's stored level plus one is the next star level, so a slot at level 2 is
            // asked for the rewards of star 3.
            int starLevel = next.value + 1;

            Array<ARewardPayload> starUpgradeReward = API.get(BalanceFormulas.class).getStarUpgradeReward(starLevel, slotIndex);

            for (ARewardPayload rewardPayload : starUpgradeReward) {
                if(rewardPayload instanceof ManagerCardPayload) {
                    // The first slot in map iteration order whose rewards include a manager card
                    // is chosen.
                    moveToSlot(slotName);
                    return true;
                }
            }
        }

        // When there is no ready card manager and no such slot, the view stays unchanged and the
        // method returns false.
        return false;
    }

    /**
     * Moves the camera to the slot over 0.2 s. After 0.3 s, once that move's time has passed, it
     * fires the slot's touch-up handler and animates the reward icon on the UpgradeTradePopup
     * progress bar.
     */
    private void moveToSlot(String slotName) {
        World world = API.get(World.class);
        Vector2 slotPosition = world.getSlotPosition(slotName);
        world.getCameraController().moveTo(slotPosition.y, 0.2f);
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                world.onSlotTouchUp(slotName);
                TradePopupManager.get(UpgradeTradePopup.class).getRewardsProgressBar().animateIcon();
            }
        }, 0.3f);
    }
}
