/*
 * Main-layout rush button whose controller is itself the button and plays a Spine animation for
 * lucky-spinner rushes. The controller stores the list and weight that IMainLayoutButton needs and
 * opens the assigned rush's dialog on click. It builds its animation actor as an overlay on top of
 * the button.
 */
package com.dralevia.zombieoutpost.ui.buttons.rush;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.zombieoutpost.rush.ARushController;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushController;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushModel;
import com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush.LuckySpinnerRushController;
import com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush.LuckySpinnerRushModel;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.IMainLayoutButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnimatedMainLayoutRushButton extends AMainLayoutRushButton<AnimatedMainLayoutRushButton.AnimatedRushButtonController> {

	public AnimatedMainLayoutRushButton () {
		super(new AnimatedRushButtonController());
	}


	public static class AnimatedRushButtonController extends OffsetButton implements IRushButtonController, IMainLayoutButton {

		private static final Logger log = LoggerFactory.getLogger(AnimatedRushButtonController.class);

		private SpineActor actor;

		private DynamicTableList list;
		private int weight;

		@Override public DynamicTableList getList () {
			return list;
		}

		@Override public void setList (DynamicTableList list) {
			this.list = list;
		}

		@Override public int getWeight () {
			return weight;
		}

		@Override public void setWeight (int weight) {
			this.weight = weight;
		}


		public AnimatedRushButtonController () {
			super(Style.MAIN_UI_WHITE_BLUE);

			setOnClick(() -> {
				// Clicks made before setRush do nothing.
				if (controller == null) {
					return;
				}
				controller.openDialog();
			});
		}

		private ARushController controller;

		@Override
		protected void buildInner (Table table) {

			actor = new SpineActor();
			actor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());

			Table table1 = new Table();
			table1.setFillParent(true);
			// The overlay fills the button and is added as a child actor rather than a cell, so it
			// sits over the table's own layout, with the Spine padded 77 on the left.
			table1.add(actor).grow().padLeft(77).padBottom(0);

			table.addActor(table1);
		}

		@Override
		public void setRush (QuestRushController controller) {
			this.controller = controller;

			Class<LuckySpinnerRushModel> modelClass = LuckySpinnerRushModel.class;
			QuestRushModel model = controller.getModel();
			// Only lucky-spinner models, or their subclasses, get an animation; for any other
			// model the actor is left unchanged, though the rush is still stored for clicks.
			if (modelClass.isAssignableFrom(model.getClass())) {
				LuckySpinnerRushModel spinnerModel = (LuckySpinnerRushModel) model;

				// The subtype picks the Spine asset, and its "animation" track is then played.
				String buttonSpinePath = LuckySpinnerRushController.getButtonSpinePath(spinnerModel.getSubType());
				actor.setFromAssetRepository(buttonSpinePath);
				actor.playAnimation("animation");
			}
		}

		@Override
		public OffsetButton getButton () {
			// The controller is its own button, so the outer layout button wraps this instance.
			return this;
		}
	}
}
