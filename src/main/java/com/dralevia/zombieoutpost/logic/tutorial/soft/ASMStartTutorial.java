/*
 * Introduces the ASM mode the first time navigation reaches it with zero total SC. It hides the
 * quests panel, pans the camera to the boss to play its "start" animation, opens conversation
 * "asm_tut_1", and grants 100 SC, so a later visit no longer sees zero. The step field then
 * advances through event handlers. When the conversation ends, an arrow points at the rewards
 * button. When the rewards dialog closes at step 2, end brings back the quests panel, pans the
 * camera to slot-1, and the LTE offer system is forwarded.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.events.ConversationEndEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.LteExitEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.logic.lte.awesome.monetization.LTEOfferSystem;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ConversationScreen;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMStageRewardsDialog;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class ASMStartTutorial extends ASoftTutorialStep implements INavigable {

    /**
     * Progress counter. It is 1 after the boss intro, 2 after the rewards arrow and 3 once
     * finished. Only the value 2 is tested.
     */
    private int step = 0;

    public ASMStartTutorial() {
        super("asm-start-tutorial");
    }

    @EventHandler
    public void onNavigationCompletedEvent(NavigationCompletedEvent event) {
        if (event.getState() == Navigation.NavigationState.ASM) {
            // The 100 SC added below makes this comparison fail on later ASM visits, so the intro
            // is not repeated.
            if (ASMRushController.get().getSaveState().getState().getTotalSC().compareTo(BigNumber.ZERO) == 0) {
                step = 0;
                showBossTut();

                // The pooled BigNumber is returned with free once its value has been added.
                BigNumber addSC = BigNumber.pool();
                addSC.set(100);
                ASMRushController.get().addToTotalSC(addSC);
                addSC.free();
            }
        }
    }

    private void showBossTut() {
        // The quests panel stays hidden until end shows it again.
        GameUI.get().getAsmUILayout().getMainLayout().getQuestsPanel().setVisible(false);
        GameObject bossGameObject = API.get(World.class).getActiveScene().root.getChildByName("boss", true);
        Vector2 pos = bossGameObject.getComponent(TransformComponent.class).worldPosition;

        GameObject bossSpineObject = bossGameObject.getChildByName("asm-boss", false);
        SpineRendererComponent sp = bossSpineObject.getComponent(SpineRendererComponent.class);
        // Alpha 0 keeps the boss invisible during the pan. The callback restores it to 1.
        sp.getColor().a = 0f;

        API.get(World.class).getCameraController().unBind();
        API.get(World.class).getCameraController().moveTo(pos.y, 1f, Interpolation.pow3, new Runnable() {
            @Override
            public void run() {
                sp.getColor().a = 1f;

                // Without a "start" animation the boss simply becomes visible. The conversation
                // below still opens, because it is shown outside the callback.
                if (null == sp.skeleton.getData().findAnimation("start")) {
                    return;
                }

                sp.animationState.setAnimation(0, "start", false);
                // Plays "start" once and then queues idle1, which is not looped.
                sp.animationState.addAnimation(0, "idle1", false, 0f);
            }
        });

        // The conversation opens while the camera is still panning. Its end event with id
        // "asm_tut_1" triggers showRewardsTut.
        CustomScreenManager.get(ConversationScreen.class).show("asm_tut_1");

        step = 1;
    }

    private void showRewardsTut() {
        PressableTable rewardButton = GameUI.get().getAsmUILayout().getTopPanel().getProgressWidget().getRewardButton();

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        // Points an arrow at the reward button's cell. The click listener removes both the
        // highlight and itself on the first click.
        highlightSystem.showArrow(UIUtils.findCell(rewardButton), 245, 100f);
        rewardButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                rewardButton.removeListener(this);
            }
        });

        // Step 2 is what lets onDialogClosed move on to the offer part.
        step = 2;
    }

    private void showOfferTut() {
        // Step is set to 3 before ending, so a later close of the rewards dialog does not run this
        // again.
        step = 3;
        end(false);

        // go through offers
        API.get(LTEOfferSystem.class).forwardTrack(0);
    }

    /**
     * The quests panel is always shown again. A non-immediate end also pans the camera to the
     * first object matching "*.slot-1", so one such object must exist.
     */
    private void end(boolean immediate) {
        GameUI.get().getAsmUILayout().getMainLayout().getQuestsPanel().setVisible(true);
        if (!immediate) {
            GameObject childByName = API.get(World.class).getActiveScene().findGameObjects("*.slot-1").first();
            Vector2 pos = childByName.getComponent(TransformComponent.class).worldPosition;

            API.get(World.class).getCameraController().unBind();
            API.get(World.class).getCameraController().moveTo(pos.y, 1f, Interpolation.pow3);
        }
    }

    @EventHandler
    public void onConversationEndEvent(ConversationEndEvent event) {
        if (event.getId().equals("asm_tut_1")) {
            showRewardsTut();
        }
    }

    @EventHandler
    public void onDialogClosed(DialogClosed event) {
        // Reacts only to ASMStageRewardsDialog, and only while step is 2.
        if (event.getAClass().equals(ASMStageRewardsDialog.class)) {
            if (step == 2) {
                showOfferTut();
            }
        }
    }

    @EventHandler
    public void onLteExit(LteExitEvent event) {
        end(true);
    }

    @Override
    protected void onStart() {

    }

    @Override
    public boolean canNavigate() {
        return !isRegistered();
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void activate() {

    }
}
