/*
 * Main-layout rush button that shows the rush's calendar icon and a green progress bar for its
 * current quest. The outer button listens for quest tracking changes and forwards only those from
 * its own rush to the controller, which is also the clickable button. reset clears the rush, so a
 * pooled instance ignores events until setRush is called again.
 */
package com.dralevia.zombieoutpost.ui.buttons.rush;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.rush.QuestRushTrackingValueChangeEvent;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushController;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.rush.ProgressBarWithCheckmark;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StaticMainLayoutRushButton extends AMainLayoutRushButton<StaticMainLayoutRushButton.StaticRushButtonController> implements EventListener, Pool.Poolable {

	public StaticMainLayoutRushButton () {
		super(new StaticRushButtonController());
		API.get(EventModule.class).registerEventListener(this);
	}

	@EventHandler
	public void onRushStateUpdatedEvent (QuestRushTrackingValueChangeEvent event) {
		QuestRushController controller = rushButtonController.rushController;
		if (controller == null) {
			return;
		}
		// Compared by identity, so only changes from the assigned rush update the bar.
		if (controller == event.getController()) {
			//update widget
			rushButtonController.updateProgressBar(controller);
		}
	}

	@Override
	public void reset () {
		// Pool reset: once the rush is cleared, onRushStateUpdatedEvent returns early until a new
		// rush is set.
		this.rushButtonController.rushController = null;
	}

	public static class StaticRushButtonController extends MainUIIconButton implements IRushButtonController {

		private static final Logger log = LoggerFactory.getLogger(StaticRushButtonController.class);

		private ProgressBarWithCheckmark progressBarWithCheckmark;
		private QuestRushController rushController;

		public StaticRushButtonController () {
			super(Style.MAIN_UI_WHITE_BLUE, "ui/ui-white-pixel");
			// The button has no icon until setRush supplies the rush's own.
			setIcon(null);

			setOnClick(() -> rushController.openDialog());
		}

		@Override
		protected void buildInner (Table table) {
			super.buildInner(table);

			// build progress bar
			progressBarWithCheckmark = ProgressBarWithCheckmark.MAKE_GREEN();
			// The bar is 35 high, pinned to the bottom and stretched across, with more padding on
			// the right than on the left.
			UIUtils.wrap(progressBarWithCheckmark, table).height(35).bottom().pad(0, 15f, 15f, 40f).growX();
		}

		@Override
		public void setRush (QuestRushController rushController) {
			this.rushController = rushController;

			// The icon path is built from the model's view id.
			String img = "global/ui-calendar-" + rushController.getModel().getViewId() + "-icon";
			try {
				setIcon(Resources.getDrawable(img));
				// The progress update sits inside the try, so a failure there also falls back to
				// the white-pixel icon.
				updateProgressBar(rushController);

			} catch (Exception e) {
				log.error("Failed to load rush icon: {}, using default icon.", img);
				setIcon(Resources.getDrawable("ui/ui-white-pixel"));
			}
		}

		/**
		 * Until the quest is complete the bar is capped at 80% of the requirement, so it fills
		 * only on completion. For example, with 10 required, progress 9 shows as 8/10, while 10 or
		 * 12 shows as 10/10.
		 */
		public void updateProgressBar (QuestRushController controller) {
			int currentQuestProgress = controller.getCurrentQuestProgress();
			int currentQuestRequiredProgress = controller.getCurrentQuestRequiredProgress();

			if (currentQuestProgress >= currentQuestRequiredProgress) {
				setProgress(currentQuestRequiredProgress, currentQuestRequiredProgress);
			} else {
				setProgress((int) Math.min(currentQuestProgress, currentQuestRequiredProgress * 0.8f), currentQuestRequiredProgress);
			}
		}

		public void setProgress (int progress, int maxProgress) {
			// Sets the maximum first, then the current value against it.
			progressBarWithCheckmark.setMaxProgress(maxProgress);
			progressBarWithCheckmark.setCurrentProgress(progress, true);
		}

		@Override
		public OffsetButton getButton () {
			return this;
		}
	}
}
