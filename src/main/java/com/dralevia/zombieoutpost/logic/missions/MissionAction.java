/*
 * Turns a recorded fight into timed on-screen steps: each MissionAction pairs an Action kind with
 * a source fighter, an optional target, a numeric value, a turn and a name-keyed HP snapshot.
 * Instances come from the Pools-backed make factories, so they are reused rather than built fresh
 * each time. The snapshot is taken with setSnapshotFrom, and execute later hands the action to its
 * enum constant's BasicAction, which drives the fight world's animations, VFX and text notifiers.
 * Each constant's execute runs the completion callback directly, schedules it after a delay, or
 * passes it to a fight-world animation method, so the callback is what advances to the next step.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.game.gamelogic.Prefabs;
import com.dralevia.zombieoutpost.logic.missions.missiontextnotifiers.MissionTextNotifierCombo;
import com.dralevia.zombieoutpost.logic.missions.missiontextnotifiers.MissionTextNotifierCritical;
import com.dralevia.zombieoutpost.logic.missions.missiontextnotifiers.MissionTextNotifierDodge;
import com.dralevia.zombieoutpost.logic.missions.missiontextnotifiers.MissionTextNotifierPetKill;
import com.dralevia.zombieoutpost.logic.missions.missiontextnotifiers.MissionTextNotifierRegen;
import com.dralevia.zombieoutpost.logic.missions.missiontextnotifiers.MissionTextNotifierStun;
import com.dralevia.zombieoutpost.logic.worlds.AFightWorld;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.entities.MTShootEntity;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionFighter;
import com.lorbenia.talos.runtime.scene.GameObject;

public class MissionAction implements Pool.Poolable {

    /**
     * Attaches a pooled VFX prefab to the fighter's game object, then detaches it and returns it
     * to the Prefabs pool after the given duration.
     */
    public static void playVfxAndAttachToFighterRemoveAfter(AFightWorld battleScreen, MissionFighter target, String vfxName, float duration) {
        Prefabs prefabs = API.get(Prefabs.class);
        GameObject go = prefabs.obtainVfxPrefab(vfxName);
        target.getGo().addGameObject(go);
        GameObject finalGo = go;
        // The timer delay is divided by the world's time scale multiplier, so a 2 second effect at
        // multiplier 2 is removed after 1 second of real time.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // The object is detached from its current parent before being freed, so the prefab
                // does not stay in the scene graph while sitting in the pool.
                finalGo.getParent().removeObject(finalGo);
                Prefabs prefabs = API.get(Prefabs.class);
                prefabs.freeVfxPrefab(vfxName, finalGo);
            }
        }, duration / battleScreen.getTimeScaleMultiplier());
    }

    /**
     * For self-directed kinds such as DAMAGED, REGEN, LIFE_STEAL and DIED, this is the fighter
     * that is hit, healed or killed, not an attacker.
     */
    private MFighter source;
    /**
     * When a factory is called without a target, the source is stored here as well.
     */
    private MFighter target;

    private Action action;

    /**
     * Holds an amount whose meaning depends on the kind: damage or heal shown as an integer, or a
     * combo hit count that is rounded before display.
     */
    private float value;

    private int turn;

    /**
     * Current HP per fighter name at the moment the snapshot was taken; readers fall back to 0 for
     * a name that is not present.
     */
    private ObjectFloatMap<String> hpList = new ObjectFloatMap<>();

    public MFighter getSource() {
        return source;
    }

    public MFighter getTarget() {
        return target;
    }

    public Action getAction() {
        return action;
    }

    public float getValue() {
        return value;
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int at) {
        this.turn = at;
    }

    public ObjectFloatMap<String> getHpList() {
        return hpList;
    }

    public MissionAction() {
    }

    /**
     * Both short overloads use the source as the target; this one also sets the value to 0.
     */
    public static MissionAction make(MFighter source, Action action) {
        return make(source, action, source, 0);
    }

    public static MissionAction make(MFighter source, Action action, float value) {
        return make(source, action, source, value);
    }

    public static MissionAction make(MFighter source, Action action, MFighter target, float value) {
        // The instance may be a reused one, so every field the action reads is assigned here
        // rather than relying on defaults.
        MissionAction missionAction = Pools.obtain(MissionAction.class);
        missionAction.source = source;
        missionAction.target = target;
        missionAction.action = action;
        missionAction.value = value;
        return missionAction;
    }

    /**
     * Clears the previous snapshot first, so only fighters in the passed array keep entries, and a
     * later fighter with a duplicate name overwrites an earlier one.
     */
    public void setSnapshotFrom(Array<MFighter> fightState) {
        hpList.clear();

        for (int i = 0; i < fightState.size; i++) {
            MFighter fighter = fightState.get(i);

            hpList.put(fighter.getName(), fighter.getCurrHP());
        }
    }

    /**
     * HP-showing kinds read hpList, so setSnapshotFrom must run before this or they show 0 HP.
     */
    public void execute(AFightWorld screen, Runnable onComplete) {
        action.getAction().execute(screen, this, onComplete);
    }

    /**
     * Drops the fighter and action references so pooled instances do not keep fighters reachable.
     */
    @Override
    public void reset() {
        source = null;
        action = null;
        target = null;
    }


    /**
     * Each constant carries its own BasicAction; the enum constructor links that behaviour back to
     * the constant.
     */
    public enum Action {
        FIGHTER_INITIALIZED(new BasicAction() {
            @Override
            public void execute(AFightWorld missionWorld, MissionAction missionAction, Runnable runnable) {
                String fighterName = missionAction.source.getName();
                // HP comes from the snapshot rather than the live fighter, so the bar starts at
                // the value recorded for this step.
                float hpt = missionAction.hpList.get(fighterName, 0f);
                float maxHp = missionAction.source.getMaxHP();
                missionWorld.initFighterDetails(fighterName, hpt, maxHp);

                runnable.run();
            }
        }),
        TURN_START(new BasicAction() {
            @Override
            public void execute(AFightWorld missionScreen, MissionAction missionAction, Runnable runnable) {
                String fighterName = missionAction.source.getName();

                // The lookup uses the fighter name as the key into the world's fighter map, so
                // names must match the ones registered there.
                MissionFighter missionFighter = missionScreen.getFighters().get(fighterName);
                missionFighter.cacheStartingPosition();

                runnable.run();
            }
        }),
        /**
         * Performs no visual work and only delays the next step by 0.3.
         */
        PAUSE(new BasicAction() {
            @Override
            public void execute(AFightWorld missionScreen, MissionAction missionAction, Runnable runnable) {
                missionScreen.scheduleRunnable(runnable, 0.3f);
            }
        }),


        DIZZY_END(new BasicAction() {
            @Override
            public void execute(AFightWorld missionScreen, MissionAction missionAction, Runnable runnable) {
                String fighterName = missionAction.source.getName();
                MissionFighter value = missionScreen.getFighters().get(fighterName);
                value.setDizzy(false);

                runnable.run();
            }
        }),
        ATTACK(new BasicAction() {
            @Override
            public void execute(AFightWorld missionScreen, MissionAction missionAction, Runnable runnable) {
                String sourceName = missionAction.source.getName();
                String targetName = missionAction.target.getName();
                missionScreen.attackAnim(sourceName, targetName, runnable);
            }
        }),
        ATTACK_MELEE(new BasicAction() {
            @Override
            public void execute(AFightWorld missionScreen, MissionAction missionAction, Runnable runnable) {
                String sourceName = missionAction.source.getName();
                String targetName = missionAction.target.getName();

                missionScreen.attackMeleeAnim(sourceName, targetName, runnable);
            }
        }),
        /**
         * The value is rounded to a hit count, for example 2.6 becomes 3, and the callback runs
         * immediately so the next step is not held back by the message.
         */
        COMBO_ATTACK(new BasicAction() {
            @Override
            public void execute(AFightWorld missionScreen, MissionAction missionAction, Runnable runnable) {
                updateComboMessage(missionScreen, missionAction, MathUtils.round(missionAction.getValue()), 650);
                runnable.run();
            }
        }),
        PET_ATTACK_MELEE(new BasicAction() {
            @Override
            public void execute(AFightWorld missionScreen, MissionAction missionAction, Runnable runnable) {
                String sourceName = missionAction.source.getName();
                String targetName = missionAction.target.getName();

                // The pet is found under the owner's name with "-pet" appended, so a fighter
                // without that entry has no pet to attach the effect to.
                playVfxAndAttachToFighterRemoveAfter(missionScreen, missionScreen.getFighters().get(missionAction.source.getName() + "-pet"), "hippo-impact", 2f);

                missionScreen.petAttackMeleeAnim(sourceName, targetName, runnable);
            }
        }),
        PET_ATTACK_MID_RANGE(new BasicAction() {
            @Override
            public void execute(AFightWorld missionScreen, MissionAction missionAction, Runnable runnable) {
                String sourceName = missionAction.source.getName();
                String targetName = missionAction.target.getName();

                playVfxAndAttachToFighterRemoveAfter(missionScreen, missionScreen.getFighters().get(missionAction.source.getName() + "-pet"), "hippo-impact", 2f);

                missionScreen.petAttackMidRangeAnim(sourceName, targetName, runnable);
            }
        }),
        PET_BACK(new BasicAction() {
            @Override
            public void execute(AFightWorld missionScreen, MissionAction missionAction, Runnable runnable) {
                missionScreen.petMoveBack(missionAction.source.getName(), runnable);
            }
        }),
        MOVE_BACK(new BasicAction() {
            @Override
            public void execute(AFightWorld missionScreen, MissionAction missionAction, Runnable runnable) {
                missionScreen.moveBack(missionAction.source.getName(), runnable);
            }
        }),
        REGEN(new BasicAction() {
            @Override
            public void execute(AFightWorld missionWorld, MissionAction missionAction, Runnable runnable) {
                // The heal is truncated toward zero for the floating text, so 12.9 is shown as
                // "+12".
                int heal = (int) missionAction.getValue();
                String targetName = missionAction.source.getName();

                MissionFighter fighter = missionWorld.getFighters().get(targetName);
                // The HP bar is set from the snapshot instead of adding the heal, so the shown HP
                // matches the recorded state.
                float hp = missionAction.hpList.get(targetName, 0f);
                missionWorld.getFighters().get(targetName).updateHP(hp);

                MissionAction.playVfxAndAttachToFighterRemoveAfter(missionWorld, fighter, "regen-fx", 2f);
                MTShootEntity.make(missionWorld, fighter, "+" + heal, 0.9f, 0.7f, ColorLibrary.EMERALD_MID.getColor(), 225f);
                // The regen notifier appears 0.2 after the floating number, and the callback
                // follows a further 0.2 later, about 0.4 in all.
                missionWorld.scheduleRunnable(new Runnable() {
                    @Override
                    public void run() {
                        MissionTextNotifierRegen.NOTIFY(missionWorld, missionAction, MStat.REGEN, 225f, missionWorld.getTimeScaleMultiplier());
                        missionWorld.scheduleRunnable(runnable, 0.2f);
                    }
                }, 0.2f);
            }
        }),
        STUN(new BasicAction() {
            @Override
            public void execute(AFightWorld missionScreen, MissionAction missionAction, Runnable runnable) {
                // Unlike most self-directed kinds, stun reads the target, so the stunned fighter
                // must be passed as the target when the action is made.
                String targetName = missionAction.getTarget().getName();

                MissionFighter value = missionScreen.getFighters().get(targetName);
                value.setDizzy(true);


                MissionTextNotifierStun.NOTIFY(missionScreen, missionAction, MStat.STUN, 225f, missionScreen.getTimeScaleMultiplier());

                missionScreen.scheduleRunnable(runnable, 0.4f);
            }
        }),
        DAMAGED(new BasicAction() {
            @Override
            public void execute(AFightWorld missionWorld, MissionAction missionAction, Runnable runnable) {
                // The damaged fighter is taken from the source field, and its HP bar is set from
                // the snapshot before the hit animation and the red negative number play.
                String targetName = missionAction.source.getName();


                float hp = missionAction.hpList.get(targetName, 0f);
                missionWorld.getFighters().get(targetName).updateHP(hp);

                missionWorld.targetHitAnimationPlay();
                MissionFighter target = missionWorld.getFighters().get(targetName);
                MTShootEntity.make(missionWorld, target, -(int)missionAction.getValue(), 0.9f, 0.7f, ColorLibrary.RED_LIGHT.getColor(), 225f);

                // The hit sound is posted only for fighters with sound enabled.
                if(target.isSoundEnabled()) {
                    AudioManager.controller().postGlobalEvent(1125585419);
                }
                missionWorld.scheduleRunnable(runnable, 0.5f);
            }
        }),
        DODGE(new BasicAction() {
            @Override
            public void execute(AFightWorld missionScreen, MissionAction missionAction, Runnable runnable) {
                MissionTextNotifierDodge.NOTIFY(missionScreen, missionAction, MStat.DODGE, 225f, missionScreen.getTimeScaleMultiplier());
                missionScreen.scheduleRunnable(runnable, 1.0f);
            }
        }),
        PETKILL(new BasicAction() {
            @Override
            public void execute(AFightWorld missionScreen, MissionAction missionAction, Runnable runnable) {
                MissionTextNotifierPetKill.NOTIFY(missionScreen, missionAction, null, 225f, missionScreen.getTimeScaleMultiplier());
                missionScreen.scheduleRunnable(runnable, 0.5f);
            }
        }),
        CRITICAL(new BasicAction() {
            @Override
            public void execute(AFightWorld missionScreen, MissionAction missionAction, Runnable runnable) {
                MissionTextNotifierCritical.NOTIFY(missionScreen, missionAction, MStat.CRIT, 225f, missionScreen.getTimeScaleMultiplier());
                missionScreen.scheduleRunnable(runnable, 1.0f);
            }
        }),

        LIFE_STEAL(new BasicAction() {
            @Override
            public void execute(AFightWorld missionWorld, MissionAction missionAction, Runnable runnable) {
                // HP is again taken from the snapshot for the source, the fighter who gains the
                // stolen life.
                float hp = missionAction.hpList.get(missionAction.getSource().getName(), 0f);
                missionWorld.getFighters().get(missionAction.getSource().getName()).updateHP(hp);


                MissionFighter fighter = missionWorld.getFighters().get(missionAction.source.getName());

                int heal = (int) missionAction.value;

                MissionAction.playVfxAndAttachToFighterRemoveAfter(missionWorld, fighter, "lifesteal-heal-part-fx", 2f);
                MTShootEntity.make(missionWorld, fighter, "+" + heal, 0.9f, 0.7f, ColorLibrary.EMERALD_MID.getColor(), 225f);

                // The life-steal notifier appears after 0.5 and the callback after a further 1.0,
                // so the step lasts about 1.5.
                missionWorld.scheduleRunnable(new Runnable() {
                    @Override
                    public void run() {
                        MissionTextNotifierDodge.NOTIFY(missionWorld, missionAction, MStat.LIFE_STEAL, 225f, missionWorld.getTimeScaleMultiplier());
                        missionWorld.scheduleRunnable(runnable, 1.0f);
                    }
                }, 0.5f);
            }
        }),
        /**
         * Only plays the attack-side effect on the target and continues at once, so it adds no
         * delay of its own.
         */
        LIFE_STEAL_OTHER(new BasicAction() {
            @Override
            public void execute(AFightWorld missionWorld, MissionAction missionAction, Runnable runnable) {
                MissionFighter target = missionWorld.getFighters().get(missionAction.target.getName());

                MissionAction.playVfxAndAttachToFighterRemoveAfter(missionWorld, target, "lifesteal-attack-part-fx", 2f);
                runnable.run();
            }
        }),

        APPLY_POISON(new BasicAction() {
            @Override
            public void execute(AFightWorld missionScreen, MissionAction missionAction, Runnable runnable) {

                MissionTextNotifierDodge.NOTIFY(missionScreen, missionAction, MStat.POISON, 225f, missionScreen.getTimeScaleMultiplier());
                missionScreen.scheduleRunnable(runnable, 0.5f);
            }
        }),
        /**
         * The source is the fighter that dies, and the long 1.5 delay gives the death time to show
         * before the next step.
         */
        DIED(new BasicAction() {
            @Override
            public void execute(AFightWorld missionScreen, MissionAction missionAction, Runnable runnable) {
                String targetName = missionAction.source.getName();
                MissionFighter target = missionScreen.getFighters().get(targetName);
                target.die();
                missionScreen.scheduleRunnable(runnable, 1.5f);
            }
        });

        private final BasicAction action;

        /**
         * Reuses one combo notifier across consecutive combo actions: a dead message is cleared, a
         * new one is created only when none is set, and the hit counter is then updated on
         * whichever is current.
         */
        private static MissionTextNotifierCombo updateComboMessage(AFightWorld missionScreen, MissionAction missionAction, int hitCount, int duration) {
            if (missionScreen.getComboMessage() != null && missionScreen.getComboMessage().isDead()) missionScreen.setComboMessage(null);
            if (missionScreen.getComboMessage() == null) {
                missionScreen.setComboMessage((MissionTextNotifierCombo) MissionTextNotifierCombo.NOTIFY(missionScreen, missionAction,
                    MStat.COMBO,
                    duration,
                    missionScreen.getTimeScaleMultiplier()));
            }
            missionScreen.getComboMessage().updateHitCounter(hitCount);
            return null;
        }

        public BasicAction getAction() {
            return action;
        }

        /**
         * Registering the constant on its BasicAction lets BasicAction.toString print the enum
         * name.
         */
        Action(BasicAction action) {
            this.action = action;
            action.setType(this);
        }
    }

    /**
     * Base for per-kind behaviour; each subclass must eventually run the callback it is given or
     * the action sequence stops there.
     */
    private static abstract class BasicAction {

        private Action type;

        public abstract void execute(AFightWorld missionScreen, MissionAction missionAction, Runnable runnable);

        public void setType(Action type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type.toString();
        }
    }
}
