/*
 * Runs the order flow of a level, from the moment a customer picks a counter until the customer
 * has been paid for and leaves. loadFromScene and enableStation build the OrderSlot list and the
 * per-slot pools of WorkingOrder buffers, which gate how many items a station can start. Customers
 * are routed by findBestOrderSlot and queued by allocateCustomer. Their orders are filled by
 * generateOrderState, either through a worker (onOrderTaken) or by the customer alone
 * (onSelfOrderTaken). Workers then claim buffers in orderNeedsMakingAndMachineFree and finish with
 * handOverOrder, or with giveItemToHandOver followed by handOverCollectedOrder, each of which
 * credits profit. A parallel auto path accumulates produced items per slot in
 * autoWorkerWorkingOrders, which generateOrderState and getAutoOrderReadyToGiveToCustomer draw
 * from.
 */
package com.dralevia.zombieoutpost.game.gamelogic.orders;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Queue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.SerializableObjectIntMap;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.pooling.PoolWithBookkeeping;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.WeightedEntry;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.StoryData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.CustomerFinishedOrderingEvent;
import com.dralevia.zombieoutpost.events.CustomerPaidEvent;
import com.dralevia.zombieoutpost.events.OrderPointTotalCustomerUsingEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.OrderDropoffData;
import com.dralevia.zombieoutpost.game.data.OrderLocationData;
import com.dralevia.zombieoutpost.game.data.SceneDataParsed;
import com.dralevia.zombieoutpost.game.data.SlotData;
import com.dralevia.zombieoutpost.game.data.StationData;
import com.dralevia.zombieoutpost.game.gamelogic.RealTimeAccumulationSystem;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.PersonType;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.entities.BounceEntity;
import com.dralevia.zombieoutpost.ui.entities.HeldItemEntity;
import com.dralevia.zombieoutpost.ui.entities.TextEntity;

import java.util.Comparator;
import java.util.Iterator;

public class OrderSystem {

    /**
     * Every slot a customer can be routed to: one per scene order location, plus self-service
     * slots. A self-service slot data gets one base slot at load, and that base slot is replaced
     * once any of its stations is enabled. Iteration order decides priority in
     * orderRequiresWorkerToOrder and hasSelfServiceStationUnlockedAndFree, because both return the
     * first match.
     */
    public Array<OrderSlot> orderSlots = new Array<>();

    /**
     * Pooled Order objects. generateOrderState obtains them, and finishOrder returns the whole
     * list of a customer via freeAll. The Order inside an auto working order is created with new
     * instead, so it never passes through this pool.
     */
    private PoolWithBookkeeping<Order> orderPool = new PoolWithBookkeeping<Order>("orders") {
        @Override
        protected Order newObject() {
            return new Order();
        }
    };

    // free working order buffers of the kitchen stations, by slot name
    private ObjectMap<String, Array<WorkingOrder>> workingOrderObjectIntMap = new ObjectMap<>();
    /**
     * Set to 1 under the order's item name when orderNeedsMakingAndMachineFree claims a station
     * buffer, and emptied by reset.
     */
    private ObjectIntMap<String> stationWorkingStates = new ObjectIntMap<>();

    // working orders of the self service stations, by slot name
    private ObjectMap<String, Array<WorkingOrder>> workingSelfOrderObjectIntMap = new ObjectMap<>();

    // for workers when they are complete producing and need to send item to customer
    private Array<OrderWaitingForHandover> ordersToTransportToCustomer = new Array<>();

    // weighted entries used to pick generated orders
    private Array<WeightedEntry<String>> weightedArray = new Array<>();

    // slots whose production is auto managed
    private ObjectSet<String> autoSlotManagers = new ObjectSet<>();

    // auto produced working orders, by slot name
    private ObjectMap<String, WorkingOrder> autoWorkerWorkingOrders = new ObjectMap<>();
    /**
     * Scratch value that autoProduce overwrites on each call with the slot's profit per
     * transaction, kept apart from tempBigNumber which the hand-over methods use.
     */
    BigNumber tempBigNumberAutoOrder = new BigNumber();

    /**
     * Pool for records of items left at a drop-off point. giveItemToHandOver obtains them and
     * handOverCollectedOrder frees them, and reset on free nulls all four references.
     */
    private PoolWithBookkeeping<OrderWaitingForHandover> orderWaitingForHandover = new PoolWithBookkeeping<OrderWaitingForHandover>("OrderWaitingForHandover") {
        @Override
        protected OrderWaitingForHandover newObject() {
            return new OrderWaitingForHandover();
        }
    };

    /**
     * Scratch lists for findBestOrderSlot: temp holds the candidate slots, and temp2 holds those
     * tied for the lowest customer count.
     */
    Array<OrderSlot> temp = new Array<>();
    Array<OrderSlot> temp2 = new Array<>();
    private Array<OrderSlot> tempForSelfService = new Array<>();
    /**
     * Collects the item names picked in generateOrderState and is cleared at the start of each
     * call.
     */
    ObjectSet<String> uniqueItemsTemp = new ObjectSet<>();
    private BigNumber tempBigNumber = BigNumber.make(0);
    /**
     * Scratch list for orderNeedsMakingAndMachineFree. It holds the non-self-service slots with
     * customers waiting to collect that the calling worker may serve.
     */
    Array<OrderSlot> minSlots = new Array<>();
    Array<Order> ordersToMake = new Array<>();
    /**
     * Scratch list of matching drop-off points, rebuilt on every findOrderDropoffData call.
     */
    private Array<OrderDropoffData> dropOffRandomSet = new Array<>();
    /**
     * Customer counts at order points. Slots with an order group name share one counter keyed by
     * that name, and slots without a group are counted individually in the map below.
     * customerArrivedAtOrderSlot and customerLeftOrderSlot keep both maps in step.
     */
    private ObjectIntMap<String> groupedCustomersAtOrderPoints = new ObjectIntMap<>();
    private ObjectIntMap<OrderSlot> ungroupedCustomersAtOrderPoints = new ObjectIntMap<>();

    private final World world;

    public OrderSystem(World world) {
        this.world = world;
    }

    public void update(float delta) {

    }

    public ObjectSet<String> getAutoSlotManagers() {
        return autoSlotManagers;
    }

    /**
     * Looks for a produced auto item that has neither a worker nor a customer reserved and holds
     * at least one item. For each such item, it scans customers whose order was taken, who have no
     * worker assigned for taking, and who are waiting for their order, and it matches them by the
     * name of their first order. The auto path in generateOrderState adds exactly one order, so
     * the first entry is the one to compare. On a match both sides are reserved, so later calls
     * skip them. The method returns null when nothing pairs up.
     */
    public WorkingOrder getAutoOrderReadyToGiveToCustomer(Worker worker) {
        ObjectMap<String, WorkingOrder> autoWorkerWorkingOrders = this.autoWorkerWorkingOrders;
        for (ObjectMap.Entry<String, WorkingOrder> entry : autoWorkerWorkingOrders) {
            WorkingOrder autoWorkingOrder = entry.value;

            if (autoWorkingOrder.getAutoWorkerAllocated() != null) continue;
            if (autoWorkingOrder.getAutoCustomerAllocated() != null) continue;
            if (autoWorkingOrder.getAutoWorkerItemCount() <= 0) continue;

            Array<Customer> customers = world.getPeopleSystem().getCustomers();
            for (int i = 0; i < customers.size; i++) {
                Customer customer = customers.get(i);
                OrderState orderState = customer.getOrderState();
                if (!orderState.isOrderTaken()) continue;
                if (orderState.getWorkerAllocatedForTaking() != null) continue;
                Task task = customer.getTask();
                if (task.getTaskType() == TaskType.CUSTOMER_WAITING_FOR_ORDER) {
                    // we now need to check if this customer needs this
                    String orderName = autoWorkingOrder.getOrder().getName();
                    Array<Order> orders = orderState.getOrders();
                    String customerOrderName = orders.get(0).getName();
                    if (customerOrderName.equals(orderName)) {
                        // Both reservations are written before returning, so the same customer or
                        // working order cannot be handed to a second worker.
                        orderState.setWorkerAllocatedForTaking(worker);
                        autoWorkingOrder.setAutoCustomerAllocated(customer);
                        return autoWorkingOrder;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first waiting item this worker may deliver and removes it from the list, so no
     * other worker can take it. An empty filter list on the worker's spawn data allows every order
     * location. Otherwise the location name must be listed, so filters ["A"] skip an item waiting
     * for location "B". The worker must also be able to make the item. The caller owns the
     * returned record until handOverCollectedOrder frees it to the pool.
     */
    public OrderWaitingForHandover getOrderReadyToGiveToCustomerFromCollectionPoint(Worker worker) {
        Array<OrderWaitingForHandover> waitingForHandover = this.ordersToTransportToCustomer;
        for (Iterator<OrderWaitingForHandover> iterator = waitingForHandover.iterator(); iterator.hasNext(); ) {
            OrderWaitingForHandover orderWaitingForHandover = iterator.next();
            Array<String> filters = worker.getChefSpawnData().getOrderSlotFilters();
            boolean allSlotsAllowed = filters.size == 0;
            String orderLocationName = orderWaitingForHandover.orderSlot.getLocationData().getOrderLocationName();
            boolean canUseSlot = allSlotsAllowed || filters.contains(orderLocationName, false);
            if (canUseSlot && worker.canMake(orderWaitingForHandover.order.getName())) {
                iterator.remove();
                return orderWaitingForHandover;
            }
        }
        return null;
    }

    /**
     * Adds the slot name to a set, so enabling the same slot twice has no further effect.
     */
    public void setSlotAutoManagerEnabled(String orderSlotName) {
        this.autoSlotManagers.add(orderSlotName);
    }

    /**
     * Lazily builds one auto working order per slot name, and its order is named after the slot
     * itself. Because the new working order has no order slot, findOrderDropoffData only accepts
     * drop-offs whose slot list is empty. Of those, it keeps ones whose item filter is empty or
     * names this slot ignoring case. The scene therefore needs such a drop-off for the fly-to
     * target.
     */
    private WorkingOrder getOrCreateAutoWorkingOrder(String orderSlotName) {
        ObjectMap<String, WorkingOrder> autoWorkerWorkingOrders = this.autoWorkerWorkingOrders;
        if (autoWorkerWorkingOrders.containsKey(orderSlotName)) {
            return autoWorkerWorkingOrders.get(orderSlotName);
        } else {
            // we need to create and store one first
            WorkingOrder autoWorkingOrder = new WorkingOrder();

            // init as needed here
            Order order = new Order();
            int slotIndexByName = GameData.get().getSlotIndexByName(orderSlotName);
            order.set(orderSlotName, slotIndexByName);
            autoWorkingOrder.setOrder(order);

            SlotData slotData = world.getSceneParser().getSlotNameMap().get(orderSlotName);
            // the item flies from the slot's main location to the drop off point
            LocationWithFloat mainLocation = slotData.getMainLocation();
            OrderDropoffData orderDropoffData = findOrderDropoffData(autoWorkingOrder);

            HeldItemEntity heldItemEntity = HeldItemEntity.make(orderSlotName);
            // The displayed item is set up for a single unit of this slot's item.
            heldItemEntity.setForAutoItem(orderSlotName, 1);
            heldItemEntity.positionAt(new Vector2(mainLocation.getX(), mainLocation.getY()));
            heldItemEntity.flyTo(orderDropoffData.getItemLocation());
            autoWorkingOrder.setAutoHeldItem(heldItemEntity);

            // Starts at zero; autoProduce increments right after this returns, so a freshly
            // created entry holds one item.
            autoWorkingOrder.setAutoWorkerItemCount(0);
            autoWorkingOrder.setAutoWorkingOrderDropoffData(orderDropoffData);

            this.autoWorkerWorkingOrders.put(orderSlotName, autoWorkingOrder);
            return autoWorkingOrder;
        }
    }

    public void autoProduce(String orderSlotName) {
        // increases the produced item count, adds the profit and shows the coin animation
        WorkingOrder autoWorkingOrder = getOrCreateAutoWorkingOrder(orderSlotName);

        // Each produced item raises the count and credits one profit per transaction to soft
        // currency.
        autoWorkingOrder.setAutoWorkerItemCount(autoWorkingOrder.getAutoWorkerItemCount() + 1);
        // Only the plain profit per transaction is credited here, without the order's worth
        // multiplier. handOverCollectedAutoOrder applies that multiplier later to the amount it
        // reports.
        API.get(BalanceFormulas.class).getSlotProfitPerTransaction(orderSlotName, tempBigNumberAutoOrder);

        API.get(SaveData.class).addSC(tempBigNumberAutoOrder);

        ASMRushController.get().showProduceCoinAnim(tempBigNumberAutoOrder, orderSlotName);
    }

    /**
     * Delivers a reserved auto item. The worker must hold a working order whose customer was set
     * by getAutoOrderReadyToGiveToCustomer. The reported amount is profit per transaction × worth
     * multiplier × item count. For example, 5 × 2 × 3 items gives 30, which goes to the rush
     * controller's total rather than to addSC. autoProduce has already credited the profit per
     * item.
     */
    public void handOverCollectedAutoOrder(Worker worker) {
        WorkingOrder autoWorkingOrder = worker.getAutoWorkingOrder();
        Customer autoCustomerAllocated = autoWorkingOrder.getAutoCustomerAllocated();

        API.get(GameLogic.class).removeBubble(autoCustomerAllocated);

        Task task = autoCustomerAllocated.getTask();

        // Passes the number of accumulated items to the customer so it matches the amount computed
        // below.
        autoCustomerAllocated.setCountForAsmBoss(autoWorkingOrder.getAutoWorkerItemCount());

        API.get(BalanceFormulas.class).getSlotProfitPerTransaction(autoWorkingOrder.getOrder().getName(), tempBigNumber);
        tempBigNumber.multiply(autoWorkingOrder.getOrder().getWorthMultiplier());
        tempBigNumber.multiply(autoWorkingOrder.getAutoWorkerItemCount());

        ASMRushController.get().showBossHitOrHeal(tempBigNumber);
        ASMRushController.get().addToTotalSC(tempBigNumber);

        Order order = autoWorkingOrder.getOrder();
        OrderSlot orderSlot = autoCustomerAllocated.getOrderSlot();

        LocationWithFloat handOverLocation = orderSlot.getLocationData().getHandOverLocation();
        String orderName = order.getName();

        ASMRushController.get().orderDeliveredToCustomer(orderName, handOverLocation.getWorldX(), handOverLocation.getWorldY());

        // The next task type is set before completing the current task, the same order of steps as
        // in onOrderTaken and startProcessingOrderFromCustomer.
        autoCustomerAllocated.setNextTaskType(TaskType.CUSTOMER_GOING_TO_DAMAGE_ASM_BOSS);
        task.setComplete(world, autoCustomerAllocated, true);

        worker.getHoldingEntity().destroy();
        worker.setAutoWorkingOrder(null);

        PlatformUtils platformUtils = API.get(PlatformUtils.class);

        // This tip path needs the remote boolean flag and then a 12% roll. Its size is the default
        // tip × the booster multiplier only. Unlike handOverOrder, it applies no trade tip
        // multiplier and gives no real-time gift.
        if (platformUtils.Firebase().getRCBoolean("feature_asm_tips_on")) {
            // lets see if tip will be generated here
            if (MathUtils.randomBoolean(0.12f)) {
                // Taken from the BigNumber pool and returned after putOutTip has used it.
                BigNumber tipNumber = BigNumber.pool();
                API.get(BalanceFormulas.class).getDefaultTipSize(tipNumber);

                BoosterManager boosterManager = API.get(BoosterManager.class);
                float tipSizeMul = boosterManager.getMulValue(GameParams.TIP_SIZE_MUL.get());
                tipNumber.multiply(tipSizeMul);
                world.putOutTip(orderSlot, tipNumber);
                tipNumber.free();
            }
        }
    }

    /**
     * Drops the store entry under the order name, which equals the slot name set in
     * getOrCreateAutoWorkingOrder. The worker keeps the removed object, and the next autoProduce
     * for that slot starts a new entry whose count begins at zero.
     */
    public void workedPickedUpAutoOrder(Worker worker) {
        WorkingOrder autoWorkingOrder = worker.getAutoWorkingOrder();

        // clean up store
        ObjectMap<String, WorkingOrder> autoWorkerWorkingOrders = this.autoWorkerWorkingOrders;
        autoWorkerWorkingOrders.remove(autoWorkingOrder.getOrder().getName());
    }

    /**
     * Adds one slot per scene order location. Then, for each slot data, it adds a base slot when
     * the slot data is self-service, and enables each station the save marks as working. The base
     * slot is added before that station loop, so enableStation can find it and remove it. A
     * self-service slot data therefore keeps its base slot only while none of its stations is
     * working.
     */
    public void loadFromScene() {
        SceneDataParsed sceneParser = world.getSceneParser();
        Array<OrderLocationData> orderLocationData = sceneParser.getOrderLocationData();
        for (int i = 0; i < orderLocationData.size; i++) {
            OrderLocationData locationData = orderLocationData.get(i);
            OrderSlot orderSlot = new OrderSlot();
            orderSlot.setLocationData(locationData);
            orderSlots.add(orderSlot);
        }

        // load self service machines
        Array<SlotData> pickUpData = sceneParser.getSlotData();
        for (int i = 0; i < pickUpData.size; i++) {
            SlotData slotData = pickUpData.get(i);

            if (slotData.isSelfService()) {
                OrderSlot orderSlot = new OrderSlot();
                orderSlot.setSelfService(true);
                orderSlot.setSlotData(slotData);
                orderSlot.setBaseStation(true);

                LocationWithFloat positionLd = slotData.getMainLocation();

                // A one-point location is synthesized: ordering, collection, the worker order spot
                // and the tip spot all sit at the slot's main location. Its single item is the
                // slot's own name.
                OrderLocationData pickUpPoint = new OrderLocationData();
                pickUpPoint.setItems(new String[]{slotData.getName()});
                pickUpPoint.getOrderLocationQueue().add(positionLd);
                pickUpPoint.getCollectionLocationQueue().add(positionLd);
                pickUpPoint.setWorkerOrderLocation(positionLd);
                pickUpPoint.setTipLocationWorld(new Vector2(positionLd.getX(), positionLd.getY()));

                orderSlot.setLocationData(pickUpPoint);

                orderSlots.add(orderSlot);
            }

            // Each station is enabled with its index s within the slot data, and that index is
            // stored on the working orders it creates.
            for (int s = 0; s < slotData.getStations().size; s++) {
                StationData stationData = slotData.getStations().get(s);
                String slotName = slotData.getName();

                boolean stationWorking = API.get(SaveData.class).isStationWorking(slotName, s);
                if (stationWorking) {
                    // stations saved as working are enabled right away
                    enableStation(slotData, stationData, s);
                }
            }
        }
    }

    /**
     * For self-service slot data, it adds a slot at the station's interaction location plus one
     * WorkingOrder for that station. For a kitchen station, it adds five buffers, all sharing the
     * same StationData. Every call appends, so enabling the same station twice doubles its
     * entries.
     */
    public void enableStation(SlotData slotData, StationData stationData, int s) {
        if (slotData.isSelfService()) {
            OrderSlot orderSlot = new OrderSlot();
            orderSlot.setSelfService(true);
            orderSlot.setSlotData(slotData);

            LocationWithFloat position = stationData.getInteractionLocation();

            OrderLocationData pickUpPoint = new OrderLocationData();
            pickUpPoint.getOrderLocationQueue().add(position);
            pickUpPoint.getCollectionLocationQueue().add(position);

            pickUpPoint.setWorkerOrderLocation(position);
            pickUpPoint.setTipLocationWorld(new Vector2(position.getX(), position.getY()));

            pickUpPoint.setItems(new String[]{slotData.getName()});

            orderSlot.setLocationData(pickUpPoint);

            orderSlot.getLocationData().setStationData(stationData);

            orderSlots.add(orderSlot);

            // Once a station slot is added, this slot's base station slot is removed.
            if (slotData.isSelfService()) {
                // The base slot is matched by slot data identity. The break right after
                // removeValue stops the for-each at once, and at most one base slot is removed.
                for (OrderSlot slot : orderSlots) {
                    if (slot.isBaseStation() && slot.getSlotData() == slotData) {
                        orderSlots.removeValue(slot, true);
                        break;
                    }
                }
            }

            // The list is created on first use per slot name, so several stations of one slot
            // share a single list.
            if (!workingSelfOrderObjectIntMap.containsKey(slotData.getName())) {
                workingSelfOrderObjectIntMap.put(slotData.getName(), new Array<>());
            }

            Array<WorkingOrder> workingOrderArray = workingSelfOrderObjectIntMap.get(slotData.getName());
            WorkingOrder workingOrder = new WorkingOrder();
            workingOrder.setStationData(stationData);
            workingOrder.setStationIndex(s);
            workingOrderArray.add(workingOrder);
        } else {
            if (!workingOrderObjectIntMap.containsKey(slotData.getName())) {
                workingOrderObjectIntMap.put(slotData.getName(), new Array<>());
            }

            Array<WorkingOrder> workingOrderArray = workingOrderObjectIntMap.get(slotData.getName());
            // Buffers carry indexes 0 to 4. All five point at the same StationData, so once
            // orderNeedsMakingAndMachineFree claims one of them and marks the station allocated,
            // it skips the other four of that station.
            for (int i = 0; i < 5; i++) {
                WorkingOrder workingOrder = new WorkingOrder();
                workingOrder.setStationData(stationData);
                workingOrder.setStationIndex(s);
                workingOrder.setBufferIndex(i);
                workingOrderArray.add(workingOrder);
            }
        }
    }

    /**
     * Empties the slot list, the buffers, the waiting items, the customer counters and the auto
     * store. autoSlotManagers survives a reset.
     */
    public void reset() {
        orderSlots.clear();
        workingOrderObjectIntMap.clear();
        stationWorkingStates.clear();
        workingSelfOrderObjectIntMap.clear();
        ordersToTransportToCustomer.clear();
        groupedCustomersAtOrderPoints.clear();
        ungroupedCustomersAtOrderPoints.clear();
        autoWorkerWorkingOrders.clear();
    }

    /**
     * Returns the first slot, in orderSlots order, that needs a worker to take an order and lets
     * this worker do it, or null when none does. canWorkerTakeOrder receives the slot itself as
     * its first argument.
     */
    public OrderSlot orderRequiresWorkerToOrder(Worker worker) {
        for (Iterator<OrderSlot> iterator = orderSlots.iterator(); iterator.hasNext(); ) {
            OrderSlot next = iterator.next();

            if (next.needsWorkerToTakeOrder()) {
                if (next.canWorkerTakeOrder(next, worker)) {
                    return next;
                }
            }
        }
        return null;
    }

    /**
     * First narrows the unlocked slots to those this customer may use. If some remain and any
     * kitchen station is enabled, or no self-service slot is empty, it returns a random one among
     * those with the fewest customers. For example, with counts 2, 1 and 1, it picks between the
     * two with 1. Otherwise it picks a random empty self-service slot. If no usable unlocked slot
     * exists, it uses the fallbacks below.
     */
    public OrderSlot findBestOrderSlot(Customer customer) {
        temp.clear();
        temp2.clear();
        findUnlockedSlots(temp);
        for (Iterator<OrderSlot> iterator = temp.iterator(); iterator.hasNext(); ) {
            OrderSlot orderSlot = iterator.next();
            if (!customer.canUseSlot(orderSlot)) {
                iterator.remove();
            }
        }

        if (temp.size == 0) {
            // when nothing is available, use the slots serving the level's first item
            String first = GameData.get().getCurrentLevelData().getSlots().first();
            for (OrderSlot orderSlot : orderSlots) {
                if (orderSlot.getLocationData().getItemFilter().contains(first, false)) {
                    if (customer.canUseSlot(orderSlot)) {
                        temp.add(orderSlot);
                    }
                }
            }

            if (!temp.isEmpty()) {
                return temp.random();
            }

            // if still nothing picked, fall back to the least used non self service slots
            int amountOfCustomers = Integer.MAX_VALUE;

            for (OrderSlot orderSlot : orderSlots) {
                if (orderSlot.isSelfService()) {
                    continue;
                }
                int customersUsingSlot = orderSlot.getTotalCustomersUsingSlot();
                if (customersUsingSlot < amountOfCustomers) {
                    amountOfCustomers = customersUsingSlot;
                }
            }

            for (OrderSlot orderSlot : orderSlots) {
                if (orderSlot.getTotalCustomersUsingSlot() == amountOfCustomers) {
                    if (orderSlot.isSelfService()) {
                        continue;
                    }
                    if (customer.canUseSlot(orderSlot)) {
                        temp.add(orderSlot);
                    }
                }
            }

            return temp.random();
        }

        // check whether a self service machine is free
        boolean haveFreeServerToPickup = false;
        for (OrderSlot orderSlot : temp) {
            if (orderSlot.isSelfService() && orderSlot.getTotalCustomersUsingSlot() == 0) {
                haveFreeServerToPickup = true;
            }
        }

        // workingOrderObjectIntMap only gains entries when a kitchen station is enabled. So any
        // enabled kitchen station, or the lack of an empty self-service slot, sends customers to
        // the least used candidate.
        if (workingOrderObjectIntMap.size > 0 || !haveFreeServerToPickup) {
            // if there are kitchen stations or no free machine, pick a slot with the lowest customer count

            int amountOfCustomers = Integer.MAX_VALUE;

            for (OrderSlot orderSlot : temp) {
                int customersUsingSlot = orderSlot.getTotalCustomersUsingSlot();
                if (customersUsingSlot < amountOfCustomers) {
                    amountOfCustomers = customersUsingSlot;
                }
            }

            for (OrderSlot orderSlot : temp) {
                if (orderSlot.getTotalCustomersUsingSlot() == amountOfCustomers) {
                    temp2.add(orderSlot);
                }
            }

            return temp2.random();
        } else {
            // otherwise pick a free self pickup point
            return randomSelfServiceMachine(temp);
        }
    }

    /**
     * A slot with an empty item filter always qualifies. Otherwise one unlocked item is enough:
     * with filter ["a","b"] and only "b" unlocked, the slot is added once and the loop breaks.
     */
    private void findUnlockedSlots(Array<OrderSlot> out) {
        out.clear();
        SaveData saveData = API.get(SaveData.class);
        for (OrderSlot orderSlot : orderSlots) {
            Array<String> filter = orderSlot.getLocationData().getItemFilter();
            if (filter.size == 0) {
                // always valid
                out.add(orderSlot);
            } else {
                for (String filterItem : filter) {
                    if (saveData.slotUnlocked(filterItem)) {
                        out.add(orderSlot);
                        break;
                    }

                    orderSlot.isSelfService();
                }
            }
        }
    }

    /**
     * Chooses among the candidates that are self-service and have no customers. findBestOrderSlot
     * only calls this after finding at least one such slot, so the list it draws from is not empty
     * there.
     */
    private OrderSlot randomSelfServiceMachine(Array<OrderSlot> orderSlots) {
        tempForSelfService.clear();
        for (OrderSlot orderSlot : orderSlots) {
            if (orderSlot.isSelfService() && orderSlot.getTotalCustomersUsingSlot() == 0) {
                tempForSelfService.add(orderSlot);
            }
        }

        return tempForSelfService.random();
    }

    /**
     * Keeps slots built from slot data whose slot name is unlocked in the save. Scene order
     * locations have no slot data and are skipped.
     */
    private void findUnlockedSelfServiceSlots(Array<OrderSlot> out) {
        out.clear();
        SaveData saveData = API.get(SaveData.class);
        for (OrderSlot orderSlot : orderSlots) {
            SlotData slotData = orderSlot.getSlotData();
            if (slotData == null) continue;
            if (saveData.slotUnlocked(slotData.getName())) {
                out.add(orderSlot);
            }
        }
    }

    /**
     * Customers join at the tail, and the head is the one later served by
     * allocateWorkToCollectOrderFromCustomer and startProcessingOrderFromCustomer.
     */
    public void allocateCustomer(Customer customer, OrderSlot orderSlot) {
        customer.setOrderSlot(orderSlot);
        orderSlot.getCustomerQueue().addLast(customer);
    }

    /**
     * The queue must not be empty, because libGDX Queue.first throws on an empty queue. The worker
     * is reserved on the head customer's order state and remembers the slot for the following
     * steps.
     */
    public void allocateWorkToCollectOrderFromCustomer(Worker worker, OrderSlot orderSlot) {
        Customer customer = orderSlot.getCustomerQueue().first();
        customer.getOrderState().setWorkerAllocatedForTaking(worker);
        worker.setOrderSlot(orderSlot);
    }

    /**
     * Moves the head customer of the worker's slot into ordering. The customer stays at the head
     * of the queue until onOrderTaken removes it.
     */
    public void startProcessingOrderFromCustomer(Worker worker) {
        OrderSlot orderSlot = worker.getOrderSlot();
        final Customer customer = orderSlot.getCustomerQueue().first();
        customer.setNextTaskType(TaskType.CUSTOMER_MAKING_ORDER);
        customer.getTask().setComplete(world, customer, true);
    }

    /**
     * Takes the head customer off the order queue, marks the order taken and moves the customer to
     * the collection queue. Its next task depends on whether the slot has a positional collection
     * queue. The task is completed before generateOrderState fills the orders, and the bubble is
     * attached only afterwards, so it is built from the filled OrderState.
     */
    public void onOrderTaken(Worker worker) {
        OrderSlot orderSlot = worker.getOrderSlot();
        final Customer customer = orderSlot.getCustomerQueue().removeFirst();
        final OrderState orderState = customer.getOrderState();
        orderState.setOrderTaken(true);
        orderSlot.getCustomerCollectionQueue().addLast(customer);
        if (orderSlot.hasPositionalQueueForCustomerCollect()) {
            customer.setNextTaskType(TaskType.CUSTOMER_GOING_TO_COLLECTION_POINT);
        } else {
            customer.setNextTaskType(TaskType.CUSTOMER_WAITING_FOR_ORDER);
        }
        customer.getTask().setComplete(world, customer, true);

        generateOrderState(orderSlot, orderState, customer);

        GameLogic gameLogic = API.get(GameLogic.class);
        gameLogic.attachOrderBubble(customer, orderState);

        EventModule eventModule = API.get(EventModule.class);
        eventModule.quickFire(CustomerFinishedOrderingEvent.class);
    }

    /**
     * Self-service version of onOrderTaken, with no worker. The customer is assumed to be at the
     * head of its slot's queue, because removeFirst drops whatever is there. Locations flagged as
     * ASM always get a bubble and an ASM order state. Other slots get one unless their slot data
     * hides it.
     */
    public void onSelfOrderTaken(Customer customer) {
        OrderSlot orderSlot = customer.getOrderSlot();
        OrderState orderState = customer.getOrderState();
        orderSlot.getCustomerQueue().removeFirst();
        orderSlot.getCustomerCollectionQueue().addLast(customer);
        orderState.setOrderTaken(true);

        // lets see randomly what orders they might be interested in
        generateOrderState(orderSlot, orderState, customer);

        if (orderSlot.getLocationData().isAsm()) {
            orderState.setAsm(true);
            GameLogic gameLogic = API.get(GameLogic.class);
            gameLogic.attachOrderBubble(customer, orderState);
        } else {
            if (!orderSlot.getSlotData().isHideBubble()) {
                GameLogic gameLogic = API.get(GameLogic.class);
                gameLogic.attachOrderBubble(customer, orderState);
            }
        }

        EventModule eventModule = API.get(EventModule.class);
        eventModule.quickFire(CustomerFinishedOrderingEvent.class);
    }

    /**
     * Fills an empty order list, and a non-empty list throws. The first source is a ready auto
     * item when the level is ASM, which gives exactly one order. Next comes the customer's
     * override config, which gives that many copies of one item. Otherwise it makes random
     * weighted picks, and each pick adds one to three copies depending on the item's saved level.
     */
    private void generateOrderState(OrderSlot orderSlot, OrderState orderState, Customer customer) {
        uniqueItemsTemp.clear();
        final Array<Order> orders = orderState.getOrders();

        if (orders.size > 0) {
            throw new GdxRuntimeException("invalid engine state");
        }

        // if ASM is on lets check if there are any ready to attach
        if (GameData.get().getLevelData().isAsm() && !this.autoWorkerWorkingOrders.isEmpty()) {
            WorkingOrder workingOrder = pickFromReadyOrders();
            if (workingOrder != null) {
                int slotIndexByName = GameData.get().getSlotIndexByName(workingOrder.getOrder().getName());
                // The ready working order is not reserved here, so it stays eligible for the next
                // customer too.
                orders.add(this.orderPool.obtain().set(workingOrder.getOrder().getName(), slotIndexByName));
                orderState.buildFromOrders();
                return;
            }
        }

        if (customer.getOverrideOrderConfig() != null) {
            StoryData.OrderConfig orderConfig = customer.getOverrideOrderConfig();

            final String order = orderConfig.getOrder();
            int slotIndexByName = GameData.get().getSlotIndexByName(order);
            for (int i = 0; i < orderConfig.getAmount(); i++) {
                orders.add(orderPool.obtain().set(order, slotIndexByName));
            }
            orderState.buildFromOrders();
            return;
        }

        SaveData saveData = API.get(SaveData.class);

        Array<String> allItems = saveData.getAvailableOrderItems(orderSlot);
        SerializableObjectIntMap<String> slotLevels = saveData.getSlotLevels();

        // Picks = the number of available items, capped at 4 and at least 1: five items give 4,
        // three give 3, and none give 1. Slots that do not allow multi-item orders are then forced
        // to a single pick.
        int quantity = 4;
        if (allItems.size < 4) {
            if (allItems.size == 3) {
                quantity = 3;
            } else if (allItems.size == 2) {
                quantity = 2;
            } else {
                quantity = 1;
            }
        }


        if (!orderSlot.getLocationData().isOrdersCanBeMultiItem()) {
            quantity = 1;
        }

        // The weighted list is rebuilt from the full item list on each pass, so the same item can
        // be picked more than once.
        for (int i = 0; i < quantity; i++) {
            if (GameData.get().getLevelData().isAsm()) {
                populateWeightedOrderListASM(weightedArray, allItems);
            } else {
                populateWeightedOrderList(weightedArray, allItems);
            }
            String pickWeighted = MiscUtils.pickWeighted(weightedArray);
            // Entries go back to MiscUtils' pool right after the pick, since the next pass builds
            // a fresh list.
            freeWeightedList(weightedArray);
            uniqueItemsTemp.add(pickWeighted);
            int slotIndexByName = GameData.get().getSlotIndexByName(pickWeighted);
            int level = slotLevels.get(pickWeighted, 0);

            int max = 1;

            // Copies per pick by saved slot level: below 10 gives 1, from 10 to 23 gives 1 or 2,
            // and 24 and up gives 1 to 3. An item absent from the save counts as level 0.
            if (level >= 10) max = 2;
            if (level >= 24) max = 3;

            // libGDX MathUtils.random(int, int) includes both ends, so max 3 can yield 3.
            int order_count = MathUtils.random(1, max);

            for (int j = 0; j < order_count; j++) {
                orders.add(orderPool.obtain().set(pickWeighted, slotIndexByName));
            }
        }

        orderState.buildFromOrders();
    }

    private void freeWeightedList(Array<WeightedEntry<String>> weightedArray) {
        for (WeightedEntry<String> stringWeightedEntry : weightedArray) {
            MiscUtils.freeWeightedItem(stringWeightedEntry);
        }
        weightedArray.clear();
    }

    /**
     * Each available item gets the probability weight that BalanceFormulas defines for it, and
     * MiscUtils.pickWeighted then picks among them by those weights.
     */
    private void populateWeightedOrderList(Array<WeightedEntry<String>> weightedArray, Array<String> pickFromTheseItems) {
        // populate a list of things that we can offer

        for (String item : pickFromTheseItems) {
            WeightedEntry<String> entry = MiscUtils.obtainWeightedItem();
            BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);
            float orderProbabilityWeight = balanceFormulas.getOrderProbabilityWeight(item);
            entry.set(item, orderProbabilityWeight);
            weightedArray.add(entry);
        }
    }

    /**
     * Weights favour quick items: weight = 10 / slot duration. A 2-second item weighs 5 and a
     * 5-second item weighs 2, so the quicker one is 2.5 times as likely.
     */
    private void populateWeightedOrderListASM(Array<WeightedEntry<String>> weightedArray, Array<String> pickFromTheseItems) {
        for (String item : pickFromTheseItems) {
            WeightedEntry<String> entry = MiscUtils.obtainWeightedItem();
            float baseDps = 10f / getSlotDuration(item);
            entry.set(item, baseDps);
            weightedArray.add(entry);
        }
    }

    private float getSlotDuration(String item) {
        GameData gamedata = API.get(GameData.class);

        // The slot index comes from the level data here, while the other methods use
        // GameData.get().getSlotIndexByName.
        int slotIndexByName = gamedata.getLevelData().getSlotIndexByName(item);
        BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);
        return balanceFormulas.getSlotDuration(slotIndexByName);
    }

    /**
     * Pays for one self-served order. It credits profit per transaction without the worth
     * multiplier, shows coins and a "+amount" label at the slot's hand-over location, and fires
     * the paid event. No tip roll happens on this path.
     */
    public void handSelfOrder(Customer customer, Order order) {
        OrderSlot orderSlot = customer.getOrderSlot();

        customer.getOrderState().handOverOrder(order);
        GameLogic gameLogic = API.get(GameLogic.class);
        gameLogic.updateBubble(customer);

        BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);
        balanceFormulas.getSlotProfitPerTransaction(order.getName(), tempBigNumber);

        SaveData saveData = API.get(SaveData.class);
        saveData.addSC(tempBigNumber);


        // MiscUtils.builder is a shared StringBuilder, so it is emptied first. toString produces a
        // new String, so later reuse of the builder leaves profit unchanged.
        MiscUtils.builder.setLength(0);

        String profit = MiscUtils.builder.append("+")
                .append(tempBigNumber.getFriendlyString().toString())
                .toString();

        LocationWithFloat handOverLocation = orderSlot.getLocationData().getHandOverLocation();
        // Coins appear half a unit right and up from the hand-over location, and the label a
        // further half unit higher.
        BounceEntity.throwMany(Resources.getDrawable("ui-mini-coin"), handOverLocation.getX() + 0.5f, handOverLocation.getY() + 0.5f);
        TextEntity.make(handOverLocation.getX() + 0.5f, handOverLocation.getY() + 1f, profit, 190, 3);

        CustomerPaidEvent.fire(order.getName(), handOverLocation.getWorldX(), handOverLocation.getWorldY());
    }

    /**
     * The worker leaves a produced item at a drop-off point. A pooled record joins the delivery
     * list, the buffer returns to its free list, and the worker's held item stays visible at the
     * drop-off item location. getOrderReadyToGiveToCustomerFromCollectionPoint later hands the
     * record to a delivering worker.
     */
    public void giveItemToHandOver(Worker worker, OrderDropoffData orderDropoffData) {
        WorkingOrder workingOrder = worker.getWorkingOrder();
        OrderSlot orderSlot = workingOrder.getOrderSlot();
        Order order = workingOrder.getOrder();

        OrderWaitingForHandover waitingForHandover = orderWaitingForHandover.obtain();
        waitingForHandover.setOrder(order);
        waitingForHandover.setOrderSlot(orderSlot);
        waitingForHandover.setOrderDropoffData(orderDropoffData);

        ordersToTransportToCustomer.add(waitingForHandover);

        // Buffers are returned under the order's item name. orderNeedsMakingAndMachineFree also
        // looks them up by item name, so the slot names that key this map must equal the item
        // names.
        Array<WorkingOrder> waitingForHandoverCustomers = workingOrderObjectIntMap.get(order.getName());
        waitingForHandoverCustomers.add(workingOrder);
        workingOrder.setOrderSlot(null);
        worker.setWorkingOrder(null);

        HeldItemEntity holdingEntity = worker.getHoldingEntity();
        waitingForHandover.setHeldItemEntity(holdingEntity);
        // The held item is detached from the worker but not destroyed. The waiting record keeps
        // the reference, and the item stays placed at the drop-off.
        holdingEntity.detach();
        holdingEntity.positionAt(orderDropoffData.getItemLocation());
        worker.setHoldingEntity(null);
    }

    /**
     * A delivering worker completes an item collected from a drop-off. It credits profit × worth
     * multiplier and frees the record back to the pool, then may roll a tip. The customer comes
     * from the order's owner, not from the slot queues.
     */
    public void handOverCollectedOrder(Worker worker) {
        OrderWaitingForHandover workingOrder = worker.getHandOverItem();
        OrderSlot orderSlot = workingOrder.getOrderSlot();
        Order order = workingOrder.getOrder();
        Customer customer = order.getOwner();

        customer.getOrderState().handOverOrder(order);
        GameLogic gameLogic = API.get(GameLogic.class);
        gameLogic.updateBubble(customer);

        BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);
        balanceFormulas.getSlotProfitPerTransaction(order.getName(), tempBigNumber);
        tempBigNumber.multiply(order.getWorthMultiplier());

        SaveData saveData = API.get(SaveData.class);
        saveData.addSC(tempBigNumber);

        worker.setHandOverItem(null);
        // Safe ordering: the order and slot were read into locals first, because free resets the
        // record's fields to null.
        orderWaitingForHandover.free(workingOrder);

        HeldItemEntity holdingEntity = worker.getHoldingEntity();
        if (holdingEntity != null) {
            holdingEntity.destroy();
            worker.setHoldingEntity(null);
        }

        MiscUtils.builder.setLength(0);

        String profit = MiscUtils.builder.append("+")
                .append(tempBigNumber.getFriendlyString().toString())
                .toString();

        LocationWithFloat handOverLocation = orderSlot.getLocationData().getHandOverLocation();
        BounceEntity.throwMany(Resources.getDrawable("ui-mini-coin"), handOverLocation.getX() + 0.5f, handOverLocation.getY() + 0.5f);
        TextEntity.make(handOverLocation.getX() + 0.5f, handOverLocation.getY() + 1f, profit, 190, 3);

        CustomerPaidEvent.fire(order.getName(), handOverLocation.getWorldX(), handOverLocation.getWorldY());


        BoosterManager boosterManager = (API.get(BoosterManager.class));

        // tips
        if (MathUtils.randomBoolean(boosterManager.getPercentValue(GameParams.TIP_CHANCE.get()) / 100f)) {
            BigNumber tipNumber = BigNumber.pool();
            API.get(BalanceFormulas.class).getDefaultTipSize(tipNumber);
            float tipSizeMul = boosterManager.getMulValue(GameParams.TIP_SIZE_MUL.get());
            tipSizeMul *= Math.max(1, GameData.get().getTradeGeneralBalanceData().getTipMul());

            tipNumber.multiply(tipSizeMul);

            world.putOutTip(orderSlot, tipNumber);
            tipNumber.free();

            RealTimeAccumulationSystem realTimeAccumulation = world.getRealTimeAccumulation();
            // A real-time gift can only come out on a tip roll, once the accumulation is ready,
            // and it is scaled by the same tip multiplier.
            if (realTimeAccumulation.isReadyToFlush()) {
                CurrencyPayload currencyPayload = realTimeAccumulation.takeRandomOne();
                world.putOutRealTimeGift(orderSlot, currencyPayload, tipSizeMul);
            }
        }
    }


    /**
     * The worker who made the item delivers it straight to the customer. Payment and tips match
     * handOverCollectedOrder, and the buffer goes back to its free list the same way as in
     * giveItemToHandOver.
     */
    public void handOverOrder(Worker worker) {
        WorkingOrder workingOrder = worker.getWorkingOrder();
        OrderSlot orderSlot = workingOrder.getOrderSlot();
        Order order = workingOrder.getOrder();
        Customer customer = order.getOwner();

        customer.getOrderState().handOverOrder(order);
        GameLogic gameLogic = API.get(GameLogic.class);
        gameLogic.updateBubble(customer);

        BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);
        balanceFormulas.getSlotProfitPerTransaction(order.getName(), tempBigNumber);

        tempBigNumber.multiply(order.getWorthMultiplier());

        SaveData saveData = API.get(SaveData.class);
        saveData.addSC(tempBigNumber);

        // Buffers are returned under the item name, the same keying as in giveItemToHandOver.
        Array<WorkingOrder> waitingForHandoverCustomers = workingOrderObjectIntMap.get(order.getName());
        waitingForHandoverCustomers.add(workingOrder);
        workingOrder.setOrderSlot(null);
        worker.setWorkingOrder(null);

        HeldItemEntity holdingEntity = worker.getHoldingEntity();
        if (holdingEntity != null) {
            holdingEntity.destroy();
            worker.setHoldingEntity(null);
        }

        MiscUtils.builder.setLength(0);

        String profit = MiscUtils.builder.append("+")
                .append(tempBigNumber.getFriendlyString().toString())
                .toString();

        LocationWithFloat handOverLocation = orderSlot.getLocationData().getHandOverLocation();
        BounceEntity.throwMany(Resources.getDrawable("ui-mini-coin"), handOverLocation.getX() + 0.5f, handOverLocation.getY() + 0.5f);
        TextEntity.make(handOverLocation.getX() + 0.5f, handOverLocation.getY() + 1f, profit, 190, 3);

        CustomerPaidEvent.fire(order.getName(), handOverLocation.getWorldX(), handOverLocation.getWorldY());

        BoosterManager boosterManager = (API.get(BoosterManager.class));

        // tips
        if (MathUtils.randomBoolean(boosterManager.getPercentValue(GameParams.TIP_CHANCE.get()) / 100f)) {
            BigNumber tipNumber = BigNumber.pool();
            API.get(BalanceFormulas.class).getDefaultTipSize(tipNumber);
            float tipSizeMul = boosterManager.getMulValue(GameParams.TIP_SIZE_MUL.get());
            tipSizeMul *= Math.max(1, GameData.get().getTradeGeneralBalanceData().getTipMul());

            tipNumber.multiply(tipSizeMul);

            world.putOutTip(orderSlot, tipNumber);
            tipNumber.free();

            RealTimeAccumulationSystem realTimeAccumulation = world.getRealTimeAccumulation();
            if (realTimeAccumulation.isReadyToFlush()) {
                CurrencyPayload currencyPayload = realTimeAccumulation.takeRandomOne();
                world.putOutRealTimeGift(orderSlot, currencyPayload, tipSizeMul);
            }
        }
    }

    /**
     * Removes the customer from the collection queue by identity and returns every order to the
     * pool. It then resets the order state and decrements the order-point counter. Each call
     * should pair with one earlier customerArrivedAtOrderSlot for the same slot, or the counter
     * drifts.
     */
    public void finishOrder(OrderSlot orderSlot, Customer customer) {
        final Queue<Customer> customerCollectionQueue = orderSlot.getCustomerCollectionQueue();
        customerCollectionQueue.removeValue(customer, true);

        OrderState orderState = customer.getOrderState();
        Array<Order> orders = orderState.getOrders();
        orderPool.freeAll(orders);
        orderState.reset();

        customerLeftOrderSlot(customer, orderSlot);
    }

    /**
     * Finds one item this worker can start now. Candidate slots are the non-self-service ones with
     * customers waiting to collect and whose flags let this worker serve. Customers are then
     * visited in collection queue order, and each customer's orders in list order. The first order
     * that has a free station buffer gets claimed and returned. The method returns null when
     * nothing fits.
     */
    public WorkingOrder orderNeedsMakingAndMachineFree(Worker worker) {
        minSlots.clear();
        ordersToMake.clear();

        // we find all the order slots that need an order to be picked up
        for (Iterator<OrderSlot> iterator = orderSlots.iterator(); iterator.hasNext(); ) {
            OrderSlot orderSlot = iterator.next();
            if (orderSlot.isSelfService()) continue;

            if (orderSlot.getCustomerCollectionQueue().size == 0) continue;

            // order slots can have flags, and we need to know if
            // this worker can use that flag order slot

            if (orderSlot.canWorkerTakeOrder(orderSlot, worker)) {
                minSlots.add(orderSlot);
            }
        }

        if (minSlots.size == 0) {
            return null;
        }

        // look for an order this worker can start on a free station
        for (Iterator<OrderSlot> iterator = minSlots.iterator(); iterator.hasNext(); ) {
            OrderSlot orderSlot = iterator.next();
            // check collection points
            final Queue<Customer> customerCollectionQueue = orderSlot.getCustomerCollectionQueue();
            for (Customer customer : customerCollectionQueue) {
                OrderState orderState = customer.getOrderState();
                Worker workerAllocatedForTaking = orderState.getWorkerAllocatedForTaking();
                final Array<Order> orders = orderState.getOrdersToMake();
                for (Iterator<Order> iterator1 = orders.iterator(); iterator1.hasNext(); ) {
                    Order order = iterator1.next();
                    String orderName = order.getName();
                    // check if a worker can actually make this item
                    if (!worker.canMake(orderName)) continue;
                    // leave the item to the worker who took the order,
                    // if that worker is a cook or combined worker, can make it and is idle

                    if (worker != workerAllocatedForTaking) {
                        PersonType allocatedWorkerType = workerAllocatedForTaking.getPersonType();
                        if (allocatedWorkerType == PersonType.COMBINED_WORKER ||
                                allocatedWorkerType == PersonType.COOK) {

                            if (workerAllocatedForTaking.canMake(orderName)) {
                                // now let's check the task to see if it's actually waiting
                                Task task = workerAllocatedForTaking.getTask();
                                if (task.getTaskType() == TaskType.WORKER_IDLE) {
                                    continue;
                                }
                            }
                        }
                    }

                    if (workingOrderObjectIntMap.containsKey(orderName)) {
                        Array<WorkingOrder> workingOrders = workingOrderObjectIntMap.get(orderName);
                        if (workingOrders.size > 0) {
                            // check if working orders free
                            for (int i = 0; i < workingOrders.size; i++) {
                                WorkingOrder workingOrder = workingOrders.get(i);
                                if (workingOrder.getStationData().isWorkerAllocated()) {
                                    // keep looking
                                    continue;
                                }
                                workingOrder.setOrder(order);
                                workingOrder.setOrderSlot(orderSlot);
                                workingOrder.getStationData().setWorkerAllocated(true);
                                // The order leaves the customer's to-make list through the
                                // iterator, so no other worker picks it again. The method returns
                                // straight after, so the iterator is not used again.
                                iterator1.remove();// no longer need to be made
                                stationWorkingStates.put(orderName, 1);
                                // The buffer leaves the free list until handOverOrder or
                                // giveItemToHandOver adds it back under the same item name.
                                workingOrders.removeIndex(i);
                                return workingOrder;
                            }
                        }
                    }
                }
            }
        }

        // filter
        for (Iterator<Order> iterator = ordersToMake.iterator(); iterator.hasNext(); ) {
            Order order = iterator.next();
            // check if a worker can actually make this item
            if (!worker.canMake(order.getName())) {
                iterator.remove();
            }
        }
        return null;
    }

    /**
     * Returns the first non-base self-service slot that shares the given slot's SlotData instance,
     * or null. The match uses only slot data identity and the self-service and base-station flags.
     */
    public OrderSlot hasSelfServiceStationUnlockedAndFree(OrderSlot orderSlot) {
        for (Iterator<OrderSlot> iterator = orderSlots.iterator(); iterator.hasNext(); ) {
            OrderSlot slot = iterator.next();
            if (slot.getSlotData() == orderSlot.getSlotData() && slot.isSelfService() && !slot.isBaseStation()) {
                return slot;
            }
        }
        return null;
    }

    /**
     * A drop-off qualifies when its slot list is empty or names the working order's slot location,
     * which needs a slot to be set. Its item filter must also be empty or contain the order name
     * ignoring case. For example, a drop-off listing slot "A" rejects a working order with no
     * slot. One qualifying drop-off is returned at random, or null when none qualify.
     */
    public OrderDropoffData findOrderDropoffData(WorkingOrder workingOrder) {
        dropOffRandomSet.clear();
        for (OrderDropoffData orderDropoffDatum : world.getSceneParser().getOrderDropoffData()) {
            boolean match = orderDropoffDatum.getOrderSlots().size == 0 || (workingOrder.getOrderSlot() != null && orderDropoffDatum.getOrderSlots().contains(workingOrder.getOrderSlot().getLocationData().getOrderLocationName(), false));
            boolean matchItem;
            if (orderDropoffDatum.getItemFilter().size == 0) {
                matchItem = true;
            } else {
                boolean overrideMatch = false;
                for (String item : orderDropoffDatum.getItemFilter()) {
                    if (item.equalsIgnoreCase(workingOrder.getOrder().getName())) {
                        overrideMatch = true;
                        break;
                    }
                }

                matchItem = overrideMatch;
            }
            if (match && matchItem) {
                dropOffRandomSet.add(orderDropoffDatum);
            }
        }

        if (dropOffRandomSet.size > 0) {
            return dropOffRandomSet.random();
        }

        return null;
    }

    /**
     * libGDX getAndIncrement(key, default, increment) returns the value before adding, storing
     * default + increment for a new key. If group "x" held 2, it returns 2 and stores 3, and the
     * event then reports previous 2 and current 3. Slots sharing a group therefore report one
     * combined count.
     */
    public void customerArrivedAtOrderSlot(Customer customer,  OrderSlot orderSlot) {
        String orderGroup = orderSlot.getLocationData().getOrderGroup();

        int customersPreviously;

        if (orderGroup != null) {
            customersPreviously = groupedCustomersAtOrderPoints.getAndIncrement(orderGroup, 0, 1);
        } else {
            customersPreviously = ungroupedCustomersAtOrderPoints.getAndIncrement(orderSlot, 0, 1);
        }

        customersPreviously += 1;

        EventModule eventModule = API.get(EventModule.class);

        OrderPointTotalCustomerUsingEvent customerUsingEvent = eventModule.obtainFreeEvent(OrderPointTotalCustomerUsingEvent.class);
        customerUsingEvent.setPreviousValue(customersPreviously - 1);
        customerUsingEvent.setCurrentValue(customersPreviously);
        customerUsingEvent.setOrderSlot(orderSlot);

        eventModule.fireEvent(customerUsingEvent);
    }

    public void customerLeftOrderSlot(Customer customer, OrderSlot orderSlot) {
        String orderGroup = orderSlot.getLocationData().getOrderGroup();
        int customersPreviously;
        if (orderGroup != null) {
            // With default 1 and increment -1, a missing key is stored as 0 and returns 1, so the
            // event reports 1 to 0. A stored 3 becomes 2 and reports 3 to 2.
            customersPreviously = groupedCustomersAtOrderPoints.getAndIncrement(orderGroup, 1, -1);
        } else {
            customersPreviously = ungroupedCustomersAtOrderPoints.getAndIncrement(orderSlot, 1, -1);
        }

        customersPreviously -= 1;

        EventModule eventModule = API.get(EventModule.class);

        OrderPointTotalCustomerUsingEvent customerUsingEvent = eventModule.obtainFreeEvent(OrderPointTotalCustomerUsingEvent.class);
        customerUsingEvent.setPreviousValue(customersPreviously + 1);
        customerUsingEvent.setCurrentValue(customersPreviously);
        customerUsingEvent.setOrderSlot(orderSlot);

        eventModule.fireEvent(customerUsingEvent);
    }

    /**
     * Record of a finished item waiting at a drop-off for delivery: the order, its slot, the
     * drop-off and the item shown there. Instances come from the pool in OrderSystem and are reset
     * on free.
     */
    public static class OrderWaitingForHandover implements Pool.Poolable {
        Order order;
        OrderSlot orderSlot;

        OrderDropoffData orderDropoffData;

        private HeldItemEntity heldItemEntity;

        public void setOrder(Order order) {
            this.order = order;
        }

        public void setOrderDropoffData(OrderDropoffData orderDropoffData) {
            this.orderDropoffData = orderDropoffData;
        }

        public OrderSlot getOrderSlot() {
            return orderSlot;
        }

        public OrderDropoffData getOrderDropoffData() {
            return orderDropoffData;
        }

        public void setOrderSlot(OrderSlot orderSlot) {
            this.orderSlot = orderSlot;
        }

        public Order getOrder() {
            return order;
        }

        public void setHeldItemEntity(HeldItemEntity heldItemEntity) {
            this.heldItemEntity = heldItemEntity;
        }

        public HeldItemEntity getHeldItemEntity() {
            return heldItemEntity;
        }

        /**
         * Called by the pool on free, so a reused record starts with all references null.
         */
        @Override
        public void reset() {
            this.order = null;
            this.orderSlot = null;
            this.orderDropoffData = null;
            this.heldItemEntity = null;
        }

        @Override
        public String toString() {
            return "OrderSystem.OrderWaitingForHandover(order=" + this.getOrder() + ", orderSlot=" + this.getOrderSlot() + ", orderDropoffData=" + this.getOrderDropoffData() + ", heldItemEntity=" + this.getHeldItemEntity() + ")";
        }

        protected boolean canEqual(Object other) {
            return other instanceof OrderWaitingForHandover;
        }

        /**
         * Hash and equality cover all four fields, so they change as the fields change. After a
         * reset, any two records are equal.
         */
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $order = this.getOrder();
            result = result * PRIME + ($order == null ? 43 : $order.hashCode());
            final Object $orderSlot = this.getOrderSlot();
            result = result * PRIME + ($orderSlot == null ? 43 : $orderSlot.hashCode());
            final Object $orderDropoffData = this.getOrderDropoffData();
            result = result * PRIME + ($orderDropoffData == null ? 43 : $orderDropoffData.hashCode());
            final Object $heldItemEntity = this.getHeldItemEntity();
            result = result * PRIME + ($heldItemEntity == null ? 43 : $heldItemEntity.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof OrderWaitingForHandover)) return false;
            final OrderWaitingForHandover other = (OrderWaitingForHandover) o;
            // canEqual lets a subclass refuse equality, which keeps equals symmetric.
            if (!other.canEqual((Object) this)) return false;
            final Object this$order = this.getOrder();
            final Object other$order = other.getOrder();
            if (this$order == null ? other$order != null : !this$order.equals(other$order)) return false;
            final Object this$orderSlot = this.getOrderSlot();
            final Object other$orderSlot = other.getOrderSlot();
            if (this$orderSlot == null ? other$orderSlot != null : !this$orderSlot.equals(other$orderSlot))
                return false;
            final Object this$orderDropoffData = this.getOrderDropoffData();
            final Object other$orderDropoffData = other.getOrderDropoffData();
            if (this$orderDropoffData == null ? other$orderDropoffData != null : !this$orderDropoffData.equals(other$orderDropoffData))
                return false;
            final Object this$heldItemEntity = this.getHeldItemEntity();
            final Object other$heldItemEntity = other.getHeldItemEntity();
            if (this$heldItemEntity == null ? other$heldItemEntity != null : !this$heldItemEntity.equals(other$heldItemEntity))
                return false;
            return true;
        }
    }

    /**
     * Scratch list for pickFromReadyOrders, cleared on each call.
     */
    private final Array<WorkingOrder> tempWorkingOrders = new Array<>();

    /**
     * Uses the same eligibility as getAutoOrderReadyToGiveToCustomer: no worker, no customer, and
     * at least one item. After an ascending sort by profit, peek returns the last and most
     * profitable entry, so profits 5, 12 and 8 sort to 5, 8, 12 and give the 12 one. It returns
     * null when nothing qualifies, and nothing is reserved.
     */
    private WorkingOrder pickFromReadyOrders() {
        tempWorkingOrders.clear();
        ObjectMap<String, WorkingOrder> values = this.autoWorkerWorkingOrders;
        for (WorkingOrder value : values.values()) {
            if (value.getAutoWorkerAllocated() != null) continue;
            if (value.getAutoCustomerAllocated() != null) continue;
            if (value.getAutoWorkerItemCount() <= 0) continue;
            tempWorkingOrders.add(value);
        }
        if (tempWorkingOrders.isEmpty()) return null;

        tempWorkingOrders.sort(orderComparator);
        return tempWorkingOrders.peek();
    }

    /**
     * Compares in ascending order of profit per transaction. Each comparison takes two BigNumbers
     * from the pool and frees them before returning the result.
     */
    private final Comparator<WorkingOrder> orderComparator = (a, b) -> {
        // sorts by profit per transaction, so the most profitable item ends up last
        BigNumber apps = BigNumber.pool();
        BigNumber bpps = BigNumber.pool();
        API.get(BalanceFormulas.class).getSlotProfitPerTransaction(a.getOrder().getName(), apps);
        API.get(BalanceFormulas.class).getSlotProfitPerTransaction(b.getOrder().getName(), bpps);
        int compareTo = apps.compareTo(bpps);
        apps.free();
        bpps.free();
        return compareTo;
    };
}
