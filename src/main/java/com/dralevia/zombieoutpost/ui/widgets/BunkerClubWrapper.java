/*
 * Deprecated main-layout entry wrapping a press-animated button: the wrapper stores the weight and
 * list the layout assigns and resizes the inner button to its own size, 15 pixels to the left. The
 * button registers for events and as its provider's notification target when built, animates a
 * press by moving its content's padding, and runs its click action only once the release animation
 * ends. That action opens the claim dialog when the subscription is active, or otherwise only when
 * rewards remain to be claimed.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.SubscriptionManager;
import com.dralevia.zombieoutpost.logic.notification.providers.BunkerClubNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.buttons.ButtonWithOffset;
import com.dralevia.zombieoutpost.ui.buttons.IMainLayoutButton;
import com.dralevia.zombieoutpost.ui.dialogs.shop.bunkerclub.BunkerClubClaimDialog;

@Deprecated
public class BunkerClubWrapper extends Table implements IMainLayoutButton {

	private int weight;
	private DynamicTableList list;
	private final BunkerClubButton bunkerClubButton;

	public BunkerClubWrapper() {
		bunkerClubButton = new BunkerClubButton();
		addActor(bunkerClubButton);
		bunkerClubButton.setPosition(-15, 0);
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		bunkerClubButton.setSize(getWidth(), getHeight());
	}

	@Override
	public int getWeight() {
		return weight;
	}

	@Override
	public void setWeight(int weight) {
		this.weight = weight;
	}

	@Override
	public DynamicTableList getList() {
		return list;
	}

	@Override
	public void setList(DynamicTableList list) {
		this.list = list;
	}

	@Deprecated
	public class BunkerClubButton extends ButtonWithOffset implements EventListener, INotificationContainer {
		private NotificationWidget notificationWidget;

		public BunkerClubButton() {
			super(Resources.getDrawable("ui-white-pixel"), Resources.getDrawable("ui-white-pixel"));

			API.get(EventModule.class).registerEventListener(this);

			NotificationsManager.registerButton(BunkerClubNotificationProvider.class, this);

			setOffset(15);

			setOnClick(() -> {
				SubscriptionManager subscriptionManager = API.get(SubscriptionManager.class);
				SubscriptionManager.SubscriptionStatus status = subscriptionManager.getSubscriptionStatus("com.dralevia.zombieoutpost.bunkersociety");

				if(status == SubscriptionManager.SubscriptionStatus.ACTIVE) {
					DialogManager.show(BunkerClubClaimDialog.class);
				} else {
					if(API.get(SaveData.class).get().getSubscriptionSaveData().getRewardsToClaim() > 0) {
						DialogManager.show(BunkerClubClaimDialog.class);
					}
				}
			});
		}

		@Override
		protected void initOffset(Drawable background) {
			// The offset layer sits in a full-size holder at z-index 0, behind the content,
			// anchored to the bottom and stretched in width.
			offsetBackground = new Image(background, Scaling.fit);
			Table holder = new Table();
			holder.add(offsetBackground).expandY().growX().bottom();
			holder.setFillParent(true);
			addActor(holder);
			holder.setZIndex(0);
		}

		@Override
		public void act(float delta) {
			super.act(delta);
			// A release asked for during a press waits until the press phase ends, then starts
			// from timer zero.
			if (!pressing && shouldRelease) {
				releasing = true;
				shouldRelease = false;
			}
			if (!isAnimating()) {
				return;
			}
			timer += delta;
			float padding;
			if (pressing) {
				// Pressing eases bottom padding from offset to 0 while top padding takes the rest,
				// so the content sinks but the total stays equal to offset. With offset 15 halfway
				// through, sineIn gives about 0.29, so bottom is about 10.6 and top about 4.4.
				padding = Interpolation.sineIn.apply(this.offset, 0.0F, timer / duration);
				padding = MathUtils.clamp(padding, 0.0F, offset);
				contentCell.padBottom(padding).padTop(offset - padding);
				offsetBackground.setVisible(false);
				// At the end the paddings snap to their final values, since the last eased frame
				// may stop short.
				if (timer >= duration) {
					this.contentCell.padBottom(0.0F).padTop(offset);
					pressing = false;
					timer = 0.0F;
				}
			} else if (releasing) {
				padding = Interpolation.sineOut.apply(0.0F, offset, timer / duration);
				padding = MathUtils.clamp(padding, 0.0F, offset);
				contentCell.padBottom(padding).padTop(offset - padding);
				offsetBackground.setVisible(true);
				if (timer >= duration) {
					contentCell.padBottom(offset).padTop(0.0F);
					releasing = false;
					timer = 0.0F;
					// The click action runs here, after release completes, not when the touch
					// happens.
					if (onClick != null) {
						onClick.run();
					}
				}
			}

			// Relayout each animated frame so the changed cell padding takes effect.
			this.invalidate();
		}

		@Override
		public void addNotificationWidget(NotificationWidget notificationWidget) {
			this.notificationWidget = notificationWidget;

			content.addActor(notificationWidget);
			updateNotificationPosition();
		}

		@Override
		protected void sizeChanged() {
			super.sizeChanged();
			updateNotificationPosition();
		}

		private void updateNotificationPosition() {
			if (notificationWidget == null) return;

			// Places the badge's centre 23 pixels in from the right edge and 36 down from the top.
			final float x = getWidth() - notificationWidget.getWidth() / 2f - 23;
			final float y = getHeight() - notificationWidget.getHeight() / 2f - 36;

			notificationWidget.setPosition(x, y);
		}
	}
}
