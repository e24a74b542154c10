/*
 * Holds the per-customer order state on top of Person and decides which order slots the customer
 * may use. `canUseSlot` compares the slot against the spawn data's two filter lists and an
 * optional override order. `reset` returns every field to its constructor value so the object can
 * be reused, and `init` reads an optional "car" property and registers an audio game object.
 * Movement speed is scaled by the booster multiplier on each query.
 */
package com.dralevia.zombieoutpost.game.gamelogic.people;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.StoryData;
import com.dralevia.zombieoutpost.data.SurvivorData;
import com.dralevia.zombieoutpost.game.data.CustomerSpawnData;
import com.dralevia.zombieoutpost.game.gamelogic.PeopleSystem;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSlot;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderState;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.DataComponent;

public class Customer extends Person {

    private OrderSlot orderSlot;
    private CustomerSpawnData customerSpawnData;
    private OrderState orderState;
    private boolean car;
    /**
     * Stored and returned as is; reset sets it back to 0.
     */
    private float waitTime;
    private StoryData.OrderConfig overrideOrderConfig;
    private GameObject throwingObject;
    private int countForAsmBoss;

    public OrderSlot getOrderSlot() {
        return orderSlot;
    }

    public void setOrderSlot(OrderSlot orderSlot) {
        this.orderSlot = orderSlot;
    }

    public CustomerSpawnData getCustomerSpawnData() {
        return customerSpawnData;
    }

    public void setCustomerSpawnData(CustomerSpawnData customerSpawnData) {
        this.customerSpawnData = customerSpawnData;
    }

    public Customer(PeopleSystem peopleSystem) {
        super(peopleSystem);

        // Created once; reset clears it in place instead of replacing it.
        orderState = new OrderState(this);
        throwingObject = null;

    }

    public OrderState getOrderState() {
        return orderState;
    }

    public void setOrderState(OrderState orderState) {
        this.orderState = orderState;
    }

    public StoryData.OrderConfig getOverrideOrderConfig() {
        return overrideOrderConfig;
    }

    public void setOverrideOrderConfig(StoryData.OrderConfig overrideOrderConfig) {
        this.overrideOrderConfig = overrideOrderConfig;
    }

    public boolean isCar() {
        return car;
    }

    public void setCar(boolean car) {
        this.car = car;
    }

    public float getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(float waitTime) {
        this.waitTime = waitTime;
    }

    public GameObject getThrowingObject() {
        return throwingObject;
    }

    public void setThrowingObject(GameObject throwingObject) {
        this.throwingObject = throwingObject;
    }

    public int getCountForAsmBoss() {
        return countForAsmBoss;
    }

    public void setCountForAsmBoss(int countForAsmBoss) {
        this.countForAsmBoss = countForAsmBoss;
    }

    /**
     * Keeps the same OrderState instance and clears it, so holders of that object keep a valid
     * reference.
     */
    @Override
    public void reset() {
        super.reset();

        orderSlot = null;
        customerSpawnData = null;
        orderState.reset();
        car = false;
        waitTime = 0;
        overrideOrderConfig = null;
        throwingObject = null;
        countForAsmBoss = 0;
    }

    @Override
    public float getSpeed() {
        float speed = super.getSpeed();

        BoosterManager boosterManager = API.get(BoosterManager.class);

        // Read on each call, so booster changes take effect immediately without caching.
        float mulVar = boosterManager.getMulValue(GameParams.CUSTOMER_SPEED_MUL.get());

        return speed * mulVar;
    }

    /**
     * Requires customerSpawnData to be set, because both filter lists are read before any check.
     * Lookups use equals rather than identity, since contains is called with false.
     */
    public boolean canUseSlot(OrderSlot slot) {
        String orderLocationName = slot.getLocationData().getOrderLocationName();

        Array<String> filters = customerSpawnData.getOrderSlotFilters();
        Array<String> selfOrderFilters = customerSpawnData.getSelfServiceOrderFilters();

        // Example: a self-service slot "X" with filters ["A"], empty self-service filters and no
        // override falls through every check and returns false.
        if(slot.isSelfService()) {
            String orderName = slot.getSlotData().getName();

            // An override counts here only if its order name matches the slot's; below, any
            // override is enough.
            if(overrideOrderConfig != null) {
                if(overrideOrderConfig.getOrder().equals(orderName)) {
                    return true;
                }
            }

            // Both lists must be empty; empty self-service filters alone do not open self-service
            // slots.
            if(selfOrderFilters.size == 0) {
                if(filters.size == 0) {
                    return true;
                }
            }

            if(selfOrderFilters.contains(orderName, false)) {
                return true;
            }
        } else {
            // With no filters of either kind, every regular slot is usable.
            if(filters.size == 0 && selfOrderFilters.size == 0){
                return true;
            }

            if(overrideOrderConfig != null) {
                return true;
            }

            if(filters.contains(orderLocationName, false)) {
                return true;
            }
        }

        return false;
    }


    @Override
    public void init() {
        super.init();

        DataComponent dataComponent = getGameObject().getComponent(DataComponent.class);
        if (dataComponent != null) {
            // A missing property leaves car unchanged, so a value set earlier survives init.
            Boolean isOnCar = MiscUtils.getBooleanFromProperties(dataComponent.getProperties(), "car");
            if(isOnCar != null) {
                this.car = isOnCar;
            }
        }

        // Done after super.init so the audio object is registered once the base setup has run.
        akGameObject = AudioManager.controller().obtainAndRegisterAKGameObject("Customer");

    }

    public void setFrom(SurvivorData survivorData) {
        // An empty skin list leaves the current skin untouched instead of picking from nothing.
        if(!survivorData.getSkins().isEmpty()) {
            setSkinIfPossible(survivorData.getSkins().random());
        }
    }
}
