/*
 * Tracks which game area is current and runs each move to another area. goToState saves when
 * leaving ASM, fires PreTransitionEvent and records the target. It then either drives a transition
 * screen, with optional fades, or runs the config's logic at once. When the move completes, the
 * state is committed, the in-progress target is cleared, NavigationCompletedEvent fires and the
 * config's callback runs. TransitionConfig carries the options, and it is also the channel through
 * which loading logic reports progress, using the listener that goToState installs on it.
 */
package com.dralevia.zombieoutpost.game;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.PreTransitionEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.TransitionScreen;

import java.util.Locale;

public class Navigation implements EventListener {
    /**
     * True when the most recent navigation started from ASM; it stays set after that move
     * completes until the next one starts.
     */
    public boolean isLeavingASM() {
        return leavingASM;
    }

    /**
     * Non-null only between the start of goToState and the completion of that move.
     */
    public NavigationState getInProgressNavigatingTo() {
        return inProgressNavigatingTo;
    }

    public enum NavigationState {
        HOME, TRADE, ASM, FARM,;

        /**
         * The input is trimmed and lower-cased with Locale.US, so the device locale cannot change
         * the result. For example, " Base " becomes "base" and maps to HOME. Null, blank or
         * unknown names return null.
         */
        public static NavigationState fromString(String nav) {
            if (nav == null) {
                return null;
            }
            String normalized = nav.trim().toLowerCase(Locale.US);
            if (normalized.isEmpty()) {
                return null;
            }
            return switch (normalized) {
                case "base", "home" -> HOME;
                case "farm" -> FARM;
                case "trade" -> TRADE;
                case "asm" -> ASM;
                default -> null;
            };
        }
    }

    /**
     * Stays null until the first navigation completes.
     */
    private NavigationState state = null;
    private NavigationState inProgressNavigatingTo = null;
    private boolean leavingASM;

    public Navigation () {
        API.get(EventModule.class).registerEventListener(this);
    }

    public NavigationState getState () {
        return state;
    }

    /**
     * Reads the state from the Navigation instance registered with API, not necessarily from the
     * instance it is called on.
     */
    public static NavigationState currentState () {
        return API.get(Navigation.class).getState();
    }

    private void goToState (NavigationState state, TransitionConfig config) {
        goToState(state, config, false);
    }
    /**
     * When leaving ASM, the last-activity-time flag is enabled only for this one save. The state
     * is not changed until the move completes, so code that runs during the transition still sees
     * the old area.
     */
    private void goToState (NavigationState state, TransitionConfig config, boolean isLevelUp) {

        if (getState() == NavigationState.ASM) {
            SaveData saveData = API.get(SaveData.class);
            saveData.setCanUpdateLastLevelActivityTime(true);
            saveData.save();
            saveData.setCanUpdateLastLevelActivityTime(false);
        }

        API.get(EventModule.class).quickFire(PreTransitionEvent.class);

        if(currentState() == NavigationState.ASM) leavingASM = true;
        else leavingASM = false;
        this.inProgressNavigatingTo = state;

        // The completion listener is set on the screen, and the config listener installed, before
        // the screen is shown and startLogic runs. This means any progress the logic reports
        // during startLogic already reaches the screen.
        if (config.useTransitionScreen) {
            TransitionScreen transitionScreen = CustomScreenManager.get(TransitionScreen.class);
            transitionScreen.setTransitionCompleteListener(new Runnable() {
                @Override
                public void run() {
                    // When a fade-in time is set, the move also completes behind a second fade to
                    // black: the screen hides, and the view fades back in only once the screen is
                    // black.
                    if (config.fadeInBlackTime > 0f) {
                        GameUI.get().fadeToBlack(config.fadeInBlackTime, new Runnable() {
                            @Override
                            public void run() {

                                // In non-logic-driven mode the work is ended here, on screen
                                // completion. In logic-driven mode the logic calls endLogic
                                // itself, and the listener below turns that call into
                                // setLogicFinished.
                                if (!config.logicDrivenProgress) {
                                    config.endLogic();
                                }

                                transitionScreen.hide();

                                GameUI.get().fadeToNormal(config.fadeOutBlackTime);

                                // The state is committed before the event fires and before the
                                // callback runs, so handlers such as HomeWorld's HOME reload see
                                // the new area.
                                Navigation.this.state = state;
                                Navigation.this.inProgressNavigatingTo = null;

                                fireCurrentNavEvent();

                                if (config.completeCallback != null) {
                                    config.completeCallback.run();
                                }
                            }
                        });
                    } else {
                        if (!config.logicDrivenProgress) {
                            config.endLogic();
                        }

                        transitionScreen.hide();

                        GameUI.get().fadeToNormal(config.fadeOutBlackTime);

                        Navigation.this.state = state;
                        Navigation.this.inProgressNavigatingTo = null;

                        fireCurrentNavEvent();

                        if (config.completeCallback != null) {
                            config.completeCallback.run();
                        }
                    }
                }
            });
            // Forwards the logic's progress text, error text and progress value to the transition
            // screen; onStartLogic needs no action on this path.
            config.transitionConfigListener = new TransitionConfigListener() {
                @Override
                public void onStartLogic() {
                }

                @Override
                public void onProgressText(String text) {
                    transitionScreen.setProgressText(text);
                }

                @Override
                public void onErrorText(String text) {
                    transitionScreen.setErrorMessage(text);
                }

                @Override
                public void onProgressIndicator(float v) {
                    transitionScreen.setProgress(v);
                }

                @Override
                public void onEndLogic() {
                    if (config.logicDrivenProgress) {
                        transitionScreen.setLogicFinished();
                    }
                }
            };

            // With a fade-in time, the screen is shown and the logic started only once the view is
            // black, and then the view fades back. With a fade-in time of 0, both happen at once.
            if (config.fadeInBlackTime > 0f) {
                GameUI.get().fadeToBlack(config.fadeInBlackTime, new Runnable() {
                    @Override
                    public void run() {
                        transitionScreen.show(config.logicDrivenProgress, state == NavigationState.HOME, isLevelUp);
                        config.startLogic();
                        GameUI.get().fadeToNormal(config.fadeOutBlackTime);
                    }
                });
            } else {
                transitionScreen.show(config.logicDrivenProgress, state == NavigationState.HOME, isLevelUp);
                config.startLogic();
            }
        } else {
            // Without a screen, calling startLogic completes the whole move at once through
            // onStartLogic, before goToState returns. Progress, error and end calls are ignored.
            config.transitionConfigListener = new TransitionConfigListener() {
                @Override
                public void onStartLogic() {
                    config.endLogic();

                    Navigation.this.state = state;
                    Navigation.this.inProgressNavigatingTo = null;

                    fireCurrentNavEvent();

                    if (config.completeCallback != null) {
                        config.completeCallback.run();
                    }
                }

                @Override
                public void onProgressText(String text) {

                }

                @Override
                public void onErrorText(String text) {

                }

                @Override
                public void onProgressIndicator(float v) {

                }

                @Override
                public void onEndLogic () {

                }
            };

            config.startLogic();

        }
    }

    private void fireCurrentNavEvent () {
        NavigationCompletedEvent.quickFire(state);
    }

    public void goToHome (TransitionConfig config, boolean isLevelUp) {
        goToState(NavigationState.HOME, config, isLevelUp);
    }

    public void goToFarm (TransitionConfig config, boolean isLevelUp) {
        goToState(NavigationState.FARM, config, isLevelUp);
    }

    /**
     * Like goToASM, this overload passes isLevelUp as false.
     */
    public void goToTrade (TransitionConfig config) {
        goToTrade(config, false);
    }
    public void goToTrade (TransitionConfig config, boolean isLevelUp) {
        goToState(NavigationState.TRADE, config, isLevelUp);
    }

    public void goToASM (TransitionConfig config) {
        goToState(NavigationState.ASM, config);
    }


    /**
     * By default a transition screen is used, both fade times are 0, and the logic does not drive
     * progress. The listener is null until goToState installs one, so calling startLogic or any
     * progress method before that throws a NullPointerException. Reusing a config for a second
     * move replaces its listener.
     */
    public static class TransitionConfig {
        boolean useTransitionScreen = true;

        Runnable completeCallback;

        boolean logicDrivenProgress = false;

        /**
         * Fade times are passed to GameUI's fades. A fade-in time of 0 skips both fade-to-black
         * steps. On the screen path, fadeToNormal is still called with the fade-out time.
         */
        float fadeInBlackTime = 0f, fadeOutBlackTime = 0f;

        TransitionConfigListener transitionConfigListener;

        public boolean isUseTransitionScreen() {
            return useTransitionScreen;
        }

        public void setUseTransitionScreen(boolean useTransitionScreen) {
            this.useTransitionScreen = useTransitionScreen;
        }

        public Runnable getCompleteCallback () {
            return completeCallback;
        }

        public void setCompleteCallback (Runnable completeCallback) {
            this.completeCallback = completeCallback;
        }

        /**
         * Each of these methods forwards to whichever listener goToState installed last.
         */
        protected void startLogic () {
            transitionConfigListener.onStartLogic();
        }

        protected void progressText (String text) {
            transitionConfigListener.onProgressText(text);
        }

        protected void errorText (String text) {
            transitionConfigListener.onErrorText(text);
        }

        protected void progressIndicator (float progress) {
            transitionConfigListener.onProgressIndicator(progress);
        }

        protected void endLogic () {
            transitionConfigListener.onEndLogic();
        }

    }

    /**
     * Implemented only by the anonymous listeners that goToState creates for the two paths.
     */
    interface TransitionConfigListener {
        void onStartLogic ();
        void onProgressText (String text);
        void onErrorText (String text);
        void onProgressIndicator (float progress);
        void onEndLogic ();
    }
}
