/*
 * A pooled, pressable cell that wraps a reward widget and overlays a claimed or not-claimed icon
 * in its top-right corner. setReward frees the previous widget, obtains a new one from the
 * payload, and picks the icon from payload.has(). The cell is registered with the event module
 * when it is built, and it refreshes the icon when an unlock or add event matches its payload's
 * type. A click on the cell runs the wrapped widget's click action. The widget itself is made
 * untouchable, so the press is handled here, using the widget's pressed scale.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.missions.AvatarUnlockEvent;
import com.dralevia.zombieoutpost.events.missions.CharacterUnlockEvent;
import com.dralevia.zombieoutpost.events.missions.FrameUnlockEvent;
import com.dralevia.zombieoutpost.events.missions.PeacefulGearAddedEvent;
import com.dralevia.zombieoutpost.events.missions.PetObtainEvent;
import com.dralevia.zombieoutpost.events.missions.SkinUnlockedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalAddedEvent;
import com.dralevia.zombieoutpost.events.missions.TitleUnlockEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookAddedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DronePartFoundEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbAddedEvent;
import com.dralevia.zombieoutpost.logic.shop.AvatarPayload;
import com.dralevia.zombieoutpost.logic.shop.BookPayload;
import com.dralevia.zombieoutpost.logic.shop.CharacterPayload;
import com.dralevia.zombieoutpost.logic.shop.DronePartPayload;
import com.dralevia.zombieoutpost.logic.shop.FramePayload;
import com.dralevia.zombieoutpost.logic.shop.HerbPayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;
import com.dralevia.zombieoutpost.logic.shop.PetPayload;
import com.dralevia.zombieoutpost.logic.shop.TacticalPayload;
import com.dralevia.zombieoutpost.logic.shop.TitlePayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;

public class RewardClaimedStateContainer extends PressableTable implements  EventListener {

	public static final String CLASS_ID = "RewardClaimedStateContainer";
	
	static {
		// Registers the constructor as the pool's factory, so Pooling.WIDGET_POOL can create
		// instances of this class.
		Pooling.WIDGET_POOL.addPool(RewardClaimedStateContainer::new, RewardClaimedStateContainer.class);
	}

	private enum State {
		CLAIMED,
		NOT_CLAIMED
	}

	/**
	 * Maps each state to its overlay layer. After setClaimedState or setNotClaimedState, only that
	 * layer is visible.
	 */
	private final ObjectMap<State, Actor> stateViewMap = new ObjectMap<>();
	private ARewardWidget<?> rewardWidget;
	private final Container<ARewardWidget<?>> rewardContainer;

	public ARewardWidget<?>  getRewardWidget() {
		return rewardWidget;
	}

	public RewardClaimedStateContainer() {
		// Registration runs only in the constructor, so an instance that is reused from the pool
		// is not registered again.
		API.get(EventModule.class).registerEventListener(this);

		rewardContainer = new Container<>();
		rewardContainer.fill();
		// The reward container is the only cell. The state overlays are added later with addActor
		// and fill the parent, so they draw over the reward.
		add(rewardContainer).grow();

		setOnClick(()-> {
			// Before setReward has run there is no widget, and a click does nothing.
			if(rewardWidget == null) return;
			rewardWidget.getOnClick().run();
		});

		// Both overlay layers start out visible until updateStates or one of the state setters
		// hides one of them.
		initStates();
	}

	private void initStates () {
		stateViewMap.put(State.CLAIMED, initClaimedView());
		stateViewMap.put(State.NOT_CLAIMED, initNotClaimedView());
	}

	private Actor initClaimedView () {
		Image claimedImage = new Image(Resources.getDrawable("ui-roadmap-icon-claimed"), Scaling.fit);

		Table claimedLayer = new Table();
		claimedLayer.setFillParent(true);
		// With size 60 and expand().top().right(), the icon is pinned to the top-right corner
		// whatever size the cell is.
		claimedLayer.add(claimedImage).size(60).expand().top().right();

		addActor(claimedLayer);
		return claimedLayer;
	}

	private Actor initNotClaimedView () {
		Image notClaimedImage = new Image(Resources.getDrawable("ui-roadmap-icon-not-claimed"), Scaling.fit);

		Table notClaimedLayer = new Table();
		notClaimedLayer.setFillParent(true);
		notClaimedLayer.add(notClaimedImage).size(60).expand().top().right();

		addActor(notClaimedLayer);
		return notClaimedLayer;
	}

	public void setReward(ARewardPayload rewardPayload) {
		ARewardWidget<?> oldRewardWidget = rewardContainer.getActor();
		if(oldRewardWidget != null) {
			// The old widget's touchability is restored before it goes back to the pool, so the
			// next user of that widget does not get it untouchable.
			this.rewardWidget.setTouchable(Touchable.enabled);
			Pools.free(oldRewardWidget);
		}

		rewardPayload.setSourceActor(this);

		this.rewardWidget = ARewardWidget.obtain(rewardPayload);
		// Disabling touch on the inner widget lets presses reach this container's own click
		// handler, which then runs the widget's action.
		this.rewardWidget.setTouchable(Touchable.disabled);

		rewardContainer.setActor(this.rewardWidget);

		// The container copies the widget's pressed scale, so pressing the wrapper gives the same
		// feedback the widget would give.
		setPressedScale(rewardWidget.getPressedScaleX(), rewardWidget.getPressedScaleY());

		// set state
		updateStates();
	}

	public void setClaimedState () {
		disableAllViews();
		stateViewMap.get(State.CLAIMED).setVisible(true);
	}

	public void setNotClaimedState () {
		disableAllViews();
		stateViewMap.get(State.NOT_CLAIMED).setVisible(true);
	}

	private void disableAllViews () {
		for (ObjectMap.Entry<State, Actor> entry : stateViewMap) {
			entry.value.setVisible(false);
		}
	}

	public void updateStates() {
		// Requires setReward to have run first, because the state is read from the current
		// widget's payload.
		ARewardPayload payload = rewardWidget.payload;

		// has() returning true shows the claimed icon; anything else shows the not-claimed icon.
		if(payload.has()) {
			setClaimedState();
		} else {
			setNotClaimedState();
		}
	}

	@EventHandler
	public void onAvatarUnlockEvent(AvatarUnlockEvent event) {
		// The event itself is not inspected. One AvatarUnlockEvent refreshes every registered
		// container that holds any AvatarPayload, and each one re-reads has().
		if(rewardWidget.payload instanceof AvatarPayload) {
			updateStates();
		}
	}

	@EventHandler
	public void onCharacterUnlockEvent(CharacterUnlockEvent event) {
		if(rewardWidget.payload instanceof CharacterPayload) {
			updateStates();
		}
	}

	@EventHandler
	public void onSkinUnlockEvent(SkinUnlockedEvent event) {
		if(rewardWidget.payload instanceof MilitaryGearItemSkinPayload) {
			updateStates();
		}
	}

	@EventHandler
	public void onPeacefulGearAddedEvent(PeacefulGearAddedEvent event) {
		// A peaceful-gear event is matched to UndecidedItemPayload rather than to a gear-specific
		// payload type.
		if(rewardWidget.payload instanceof UndecidedItemPayload) {
			updateStates();
		}
	}

	@EventHandler
	public void onFrameUnlockEvent(FrameUnlockEvent event) {
		if(rewardWidget.payload instanceof FramePayload) {
			updateStates();
		}
	}
	
	@EventHandler
	public void onTitleUnlockEvent(TitleUnlockEvent event) {
		if(rewardWidget.payload instanceof TitlePayload) {
			updateStates();
		}
	}

	@EventHandler
	public void onPetObtainedEvent(PetObtainEvent event) {
		if(rewardWidget.payload instanceof PetPayload) {
			updateStates();
		}
	}

	@EventHandler
	public void onTacticalAddedEvent(TacticalAddedEvent event) {
		if(rewardWidget.payload instanceof TacticalPayload) {
			updateStates();
		}
	}

	@EventHandler
	public void onBookAddedEvent(BookAddedEvent event) {
		if(rewardWidget.payload instanceof BookPayload) {
			updateStates();
		}
	}

	@EventHandler
	public void onHerbAddedEvent(HerbAddedEvent event) {
		if(rewardWidget.payload instanceof HerbPayload) {
			updateStates();
		}
	}

	@EventHandler
	public void onDronePartFoundEvent(DronePartFoundEvent event) {
		if(rewardWidget.payload instanceof DronePartPayload) {
			updateStates();
		}
	}

}
