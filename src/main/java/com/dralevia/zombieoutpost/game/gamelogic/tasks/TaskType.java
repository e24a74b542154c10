/*
 * Lists every task a person can be given and binds each one to the concrete Task class that
 * TaskSystem pools and instantiates for it. The constants are grouped by the kind of person they
 * serve, under comments naming each group. TaskSystem looks up pools by the bound class, so the
 * constant itself only travels as the tag set on each obtained task. TaskSystem itself assigns
 * only CUSTOMER_LEAVING, WORKER_AUTO_WORKER and WORKER_IDLE, and it checks for DIE to mark a
 * person for killing; any other constant must reach a person as a queued next task type.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks;

import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.DieTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.customers.CustomerExitingTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.customers.CustomerGoingToCollectionPointTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.customers.CustomerGoingToDamageASMBoss;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.customers.CustomerGoingToOrderLocationTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.customers.CustomerGoingToThrowTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.customers.CustomerIdleTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.customers.CustomerMakeSelfOrderTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.customers.CustomerMakingOrderTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.customers.CustomerWaitingForOrderTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.customers.CustomerWaitingToOrderTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.fighters.FighterAttackTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.fighters.FighterIdleTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.fighters.FighterTargetTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.scavenger.ScavengerExitingTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.scavenger.ScavengerGoingToWorkTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.scavenger.ScavengerIdleTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.tradingpassworker.ASMTradingWorkerChillingTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.tradingpassworker.ASMTradingWorkerMoveTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.tradingpassworker.TradingPassWorkerBuyPerkTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.tradingpassworker.TradingPassWorkerCollectTipTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.tradingpassworker.TradingPassWorkerIdleTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.tradingpassworker.TradingPassWorkerInteractBoxTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.tradingpassworker.TradingPassWorkerTiredTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.tradingpassworker.TradingPassWorkerUpgradeSlotTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers.WorkerAttackLootZombieTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers.WorkerAutoWorkerTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers.WorkerCollectAutoOrderFromCollectionPointTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers.WorkerCollectOrderFromCollectionPointTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers.WorkerDeliverCollectedAutoOrderToCustomerTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers.WorkerDeliverCollectedOrderToCustomerTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers.WorkerDeliverOrderToCollectionPointTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers.WorkerDeliverOrderToCustomerTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers.WorkerFlexItsSpeedTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers.WorkerGoingToOrderLocationTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers.WorkerIdleTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers.WorkerMakeOrderTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers.WorkerReceiveOrderTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers.WorkerWaitingToReceiveOrderTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.zombies.ZombieAttackTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.zombies.ZombieIdleTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.zombies.ZombieIdleWanderTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.zombies.ZombieLootWanderTask;

/**
 * Each constant names a different class, so each gets its own pool. If two constants ever shared a
 * class they would share one pool, and the type stamped by obtainTask would still tell them apart.
 */
public enum TaskType {

    // Internal types
    DIE(DieTask.class),

    // Customer types
    CUSTOMER_IDLE(CustomerIdleTask.class),
    /**
     * Customer constants other than CUSTOMER_LEAVING are never chosen by TaskSystem's fallback;
     * they take effect only once set as a customer's next task type.
     */
    CUSTOMER_GOING_TO_ORDER(CustomerGoingToOrderLocationTask.class),
    CUSTOMER_GOING_TO_COLLECTION_POINT(CustomerGoingToCollectionPointTask.class),
    CUSTOMER_WAITING_TO_MAKE_ORDER(CustomerWaitingToOrderTask.class),
    CUSTOMER_MAKING_ORDER(CustomerMakingOrderTask.class),
    CUSTOMER_WAITING_FOR_ORDER(CustomerWaitingForOrderTask.class),
    CUSTOMER_MAKING_SELF_ORDER(CustomerMakeSelfOrderTask.class),
    /**
     * Fallback for a Customer with no task and nothing queued.
     */
    CUSTOMER_LEAVING(CustomerExitingTask.class),
    CUSTOMER_GOING_TO_THROW(CustomerGoingToThrowTask.class),
    CUSTOMER_GOING_TO_DAMAGE_ASM_BOSS(CustomerGoingToDamageASMBoss.class),

    // Worker types
    WORKER_IDLE(WorkerIdleTask.class),
    /**
     * WORKER_IDLE above is the fallback for a Worker that is not an AutoWorker.
     */
    WORKER_GOING_TO_COLLECT_ORDER(WorkerGoingToOrderLocationTask.class),
    WORKER_WAITING_TO_RECEIVE_ORDER(WorkerWaitingToReceiveOrderTask.class),
    WORKER_FLEX_ITS_SPEED(WorkerFlexItsSpeedTask.class),
    WORKER_RECEIVE_ORDER(WorkerReceiveOrderTask.class),
    WORKER_COLLECT_READY_ORDER(WorkerCollectOrderFromCollectionPointTask.class),
    WORKER_COLLECT_READY_AUTO_ORDER(WorkerCollectAutoOrderFromCollectionPointTask.class),
    WORKER_DELIVER_ORDER_TO_CUSTOMER(WorkerDeliverOrderToCustomerTask.class),
    /**
     * These two constants lack the WORKER_ prefix; names play no part in TaskSystem's lookup,
     * which goes by class.
     */
    DELIVER_COLLECTED_ITEM_TO_CUSTOMER(WorkerDeliverCollectedOrderToCustomerTask.class),
    DELIVER_COLLECTED_AUTO_ITEM_TO_CUSTOMER(WorkerDeliverCollectedAutoOrderToCustomerTask.class),
    WORKER_DELIVER_ORDER_TO_COLLECTION_POINT(WorkerDeliverOrderToCollectionPointTask.class),
    WORKER_MAKE_ORDER(WorkerMakeOrderTask.class),
    WORKER_ATTACK_LOOT_ZOMBIE(WorkerAttackLootZombieTask.class),
    /**
     * Fallback for an AutoWorker with no task and nothing queued; it is chosen over WORKER_IDLE
     * because AutoWorker is tested first.
     */
    WORKER_AUTO_WORKER(WorkerAutoWorkerTask.class),

    // Fighter
    FIGHTER_IDLE(FighterIdleTask.class),
    /**
     * Fighter, zombie, scavenger and trading pass constants have no fallback in TaskSystem and run
     * only when queued.
     */
    FIGHTER_TARGET(FighterTargetTask.class),
    FIGHTER_ATTACK(FighterAttackTask.class),

    // Zombie
    ZOMBIE_IDLE(ZombieIdleTask.class),
    LOOT_ZOMBIE_WANDER(ZombieLootWanderTask.class),
    ZOMBIE_IDLE_WANDER(ZombieIdleWanderTask.class),
    ZOMBIE_ATTACK(ZombieAttackTask.class),

    // Scavenger
    SCAVENGER_GOING_TO_WORK(ScavengerGoingToWorkTask.class),
    SCAVENGER_IDLE(ScavengerIdleTask.class),
    SCAVENGER_EXITING(ScavengerExitingTask.class),

    // Trading pass worker types
    TRADING_PASS_WORKER_IDLE(TradingPassWorkerIdleTask.class),
    TRADING_PASS_WORKER_TIRED(TradingPassWorkerTiredTask.class),
    TRADING_PASS_WORKER_COLLECT_TIP(TradingPassWorkerCollectTipTask.class),
    TRADING_PASS_WORKER_BUY_PERK(TradingPassWorkerBuyPerkTask.class),
    TRADING_PASS_WORKER_UPGRADE_SLOT(TradingPassWorkerUpgradeSlotTask.class),
    TRADING_PASS_WORKER_INTERACT_BOX(TradingPassWorkerInteractBoxTask.class),
    TRADING_PASS_ASM_WORKER_IDLE(ASMTradingWorkerChillingTask.class),
    TRADING_PASS_ASM_WORKER_MOVE(ASMTradingWorkerMoveTask.class),
    /**
     * The lone semicolon closes the constant list, so a new constant can be added after the last
     * one without editing that line.
     */
    ;

    /**
     * Class whose pool supplies tasks of this type; ClassReflection must be able to instantiate it
     * through a no-argument constructor.
     */
    private final Class<? extends Task> taskClazz;

    /**
     * Read by TaskSystem.obtainTask to choose, or create, the pool for this type.
     */
    public Class<? extends Task> getTaskClazz() {
        return taskClazz;
    }

    <T extends Task> TaskType(Class<T> taskClazz) {

        // The type parameter only restricts the argument to Task subclasses; the field keeps it as
        // a wildcard.
        this.taskClazz = taskClazz;
    }
}
