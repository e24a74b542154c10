/*
 * A pooled reward slot that places a reward widget inside a RarityDropSlotFxManager and carries
 * out the special-treatment calls by driving that manager. setData empties the slot and then
 * obtains a widget for the payload. Both the rarity style and the layout scale used by the effects
 * come from the current widget, so with no widget, idle and reveal play nothing.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class RewardDropSlot<T extends ARewardPayload> extends Table implements IDataContainer<T>, SpecialTreatmentSlot {

	static {
		Pooling.WIDGET_POOL.addPool(RewardDropSlot::new, RewardDropSlot.class);
	}

	private final RarityDropSlotFxManager<ARewardWidget<?>> fxManager = new RarityDropSlotFxManager<>();

	public RewardDropSlot () {
		add(fxManager.getContent()).grow();
	}

	@Override
	public void layout () {
		super.layout();

		// This runs after each layout pass, so the effect skeletons follow the widget's current
		// scale. Without a widget, the provider is null and the last scale is kept.
		fxManager.applyLayoutScale(getScaleProvider());
	}

	@Override
	public void setData (T payload) {
		// The previous widget is freed and the effects are reset before the new widget goes in. A
		// reused slot therefore starts with hidden skeletons and a visible container.
		setEmpty();
		ARewardWidget<?> rewardWidget = ARewardWidget.obtain(payload);
		rewardWidget.setDrawSpecial(false);
		// makeTouchdownConsumable is applied to every widget this slot obtains, alongside turning
		// off special drawing.
		rewardWidget.makeTouchdownConsumable();
		fxManager.setItemContainer(rewardWidget);
	}

	@Override
	public void idle () {
		fxManager.playIdle(getRarityStyle());
	}

	@Override
	public void reveal () {
		fxManager.playReveal(getRarityStyle());
	}

	public void disableRewardContainer () {
		fxManager.disableItemContainer();
	}

	public void enableRewardContainer () {
		fxManager.enableItemContainer();
	}

	@Override
	public void setEmpty () {
		ARewardWidget<?> rewardWidget = getRewardWidget();
		if (rewardWidget != null) {
			// The widget is reset to its defaults before it is freed, so it returns to the pool
			// clean. resetAnimations then detaches it from the container.
			rewardWidget.resetToDefaults();
			Pooling.WIDGET_POOL.free(rewardWidget);
		}

		fxManager.resetAnimations();
	}

	public static RewardDropSlot<ARewardPayload> obtain (ARewardPayload data) {
		// The slot is taken from the pool and filled through setData, which first clears whatever
		// the reused slot held.
		RewardDropSlot<ARewardPayload> widget = Pooling.WIDGET_POOL.obtain(RewardDropSlot.class);
		widget.setData(data);
		return widget;
	}

	public ARewardWidget<?> getRewardWidget () {
		return fxManager.getItemContainer();
	}

	@Override
	public Table getContent () {
		return fxManager.getContent();
	}

	@Override
	public RarityStyle getRarityStyle () {
		ARewardWidget<?> rewardWidget = getRewardWidget();
		return rewardWidget == null ? null : rewardWidget.getRarityStyle();
	}

	@Override
	public void disableSpecialTreatmentContainer () {
		disableRewardContainer();
	}

	@Override
	public void enableSpecialTreatmentContainer () {
		enableRewardContainer();
	}

	private ScaleProvider getScaleProvider () {
		ARewardWidget<?> rewardWidget = getRewardWidget();
		return rewardWidget == null ? null : rewardWidget.getScaleProvider();
	}
}
