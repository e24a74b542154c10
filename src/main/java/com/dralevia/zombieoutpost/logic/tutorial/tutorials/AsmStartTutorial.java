/*
 * Runs the first-visit sequence of the ASM mode, tracked in the private localStep field rather
 * than the base class step. Arriving on the ASM screen with zero total SC fades in the boss under
 * a camera move and plays a two-line conversation; it then adds 100 SC so the next visit no longer
 * matches. The conversation end points an arrow at the rewards button, and closing the stage
 * rewards dialog afterwards restores the camera and quests panel and calls the offer system.
 * Leaving the LTE at any point restores the quests panel without moving the camera.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Json;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.conversations.ConversationData;
import com.dralevia.zombieoutpost.events.ConversationEndEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.LteExitEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.logic.lte.awesome.monetization.LTEOfferSystem;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMStageRewardsDialog;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class AsmStartTutorial extends AbstractTutorial {


	/**
	 * Progress within this class: 0 boss intro, 1 conversation playing, 2 rewards arrow shown, 3
	 * offer handed off. Only the value 2 is checked, in onDialogClosed.
	 */
	private int localStep = 0;

	private void showBossTut () {

		// The quests panel stays hidden until end() runs, on the offer step or on LTE exit.
		GameUI.get().getAsmUILayout().getMainLayout().getQuestsPanel().setVisible(false);

		//Do some camera transition to the boss

		//Search the object
		GameObject bossGo = API.get(World.class).getActiveScene().root.getChildByName("boss", true);
		Vector2 bossPos = bossGo.getComponent(TransformComponent.class).worldPosition;

		// Alpha is set to 0 so the boss spine stays invisible during the camera move and appears
		// only when the move completes.
		GameObject gameObject = bossGo.getChildByName("asm-boss", false);
		SpineRendererComponent component = gameObject.getComponent(SpineRendererComponent.class);
		component.getColor().a = 0;

		// The camera is unbound first so moveTo can drive it; only the boss y coordinate is used
		// as the target, over 1 s with pow3 easing.
		API.get(World.class).getCameraController().unBind();
		API.get(World.class).getCameraController().moveTo(bossPos.y, 1f, Interpolation.pow3, new Runnable() {
			@Override
			public void run () {

				component.getColor().a = 1;

				// If the skeleton has no "start" animation the boss is only made visible and its
				// current animation is left unchanged; otherwise "start" plays once and "idle1" is
				// queued after it.
				if(component.skeleton.getData().findAnimation("start") != null) {
					component.animationState.setAnimation(0, "start", false);
					component.animationState.addAnimation(0, "idle1", false, 0);
				}
			}
		});

		// The conversation starts immediately, not after the camera move, so both run at the same
		// time.
		ConversationScreen.play(getConversation(), true, null);

		localStep = 1;
	}

	private ConversationData.ConversationModel getConversation() {
		// The id here must equal the one checked in onConversationEndEvent, or the rewards step
		// never starts.
		String json = "{\"id\":\"asm_tut_1\",\"steps\":[{\"text\":\"CONV_MESSAGE_ASM_1\"},{\"text\":\"CONV_MESSAGE_ASM_2\"}]}";
		return new Json().fromJson(ConversationData.ConversationModel.class, json);
	}

	private void showRewardsTut () {
		PressableTable rewardButton = GameUI.get().getAsmUILayout().getTopPanel().getProgressWidget().getRewardButton();


		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		// The listener below removes itself on the first click and clears the arrow.
		highlightSystem.showArrow(UIUtils.findCell(rewardButton), 245, 100);

		rewardButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				highlightSystem.disableHighlight();
				rewardButton.removeListener(this);
			}
		});
		// Must be 2 before the rewards dialog closes, or onDialogClosed ignores it.
		localStep = 2; //Change step here since we aren't waiting for any event here
	}

	/**
	 * Setting localStep to 3 first means a second close of the rewards dialog no longer matches
	 * the check in onDialogClosed.
	 */
	private void showOfferTut () {
		localStep = 3;
		end(false);
		LTEOfferSystem lteOfferSystem = API.get(LTEOfferSystem.class);
		lteOfferSystem.forwardTrack(0);
	}

	/**
	 * exitFromLte skips the camera move; in both cases the quests panel hidden in showBossTut is
	 * shown again.
	 */
	private void end (boolean exitFromLte) {
		GameUI.get().getAsmUILayout().getMainLayout().getQuestsPanel().setVisible(true);
		if(!exitFromLte){
			//Return camera to the first slot
			Vector2 slot1Pos = API.get(World.class).getActiveScene().findGameObjects("*.slot-1").first().getComponent(TransformComponent.class).worldPosition;
			API.get(World.class).getCameraController().unBind();
			API.get(World.class).getCameraController().moveTo(slot1Pos.y, 1f, Interpolation.pow3);
		}

	}

	@EventHandler
	public void onNavigationCompletedEvent (NavigationCompletedEvent event) {
		Navigation.NavigationState state = event.getState();
		if(state == Navigation.NavigationState.ASM) {

			// only when no SC has been collected yet
			if(ASMRushController.get().getSaveState().getState().getTotalSC().compareTo(BigNumber.ZERO) == 0) {
				localStep = 0;
				showBossTut(); //show boss to user
				// A pooled BigNumber is borrowed, set to 100, added and returned with free() after
				// the add.
				BigNumber number = BigNumber.pool();
				number.set(100);
				ASMRushController.get().addToTotalSC(number);
				number.free();
			}
		}
	}

	@EventHandler
	public void onConversationEndEvent (ConversationEndEvent event) {
		if(event.getId().equals("asm_tut_1") ) {
			showRewardsTut();
		}
	}

	@EventHandler
	public void onDialogClosed (DialogClosed event) {
		// The localStep check ties this close to the rewards arrow step, so closing the dialog in
		// other situations does not trigger the offer.
		if(event.getAClass().equals(ASMStageRewardsDialog.class) && localStep == 2) {
			showOfferTut();
		}
	}

	@EventHandler
	public void onLteExit (LteExitEvent event) {
		// Runs on every LTE exit, whatever localStep is.
		end(true);
	}

	@Override
	protected String getName() {
		return "asm_start_tutorial";
	}

	@Override
	protected void evaluate() {

	}

	@Override
	protected int getCompleteStep() {
		return 1;
	}
}
