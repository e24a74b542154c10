/*
 * A shop reward that unlocks one game feature. The feature is read from an XML element whose text
 * names a Feature constant. Granting plays a single flyout from the current main UI layout to an
 * on-screen actor chosen by that feature, then fires FeatureUnlockedEvent. Each Feature constant
 * bundles a localization title key, an icon drawable name and a supplier for the flyout's target
 * actor.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.FeatureUnlockedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.entities.FlyOutSystem;
import com.dralevia.zombieoutpost.ui.entities.RewardFlyoutEntity;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class UnlockFeaturePayload extends ARewardPayload {
    /**
     * Set by loadFrom or setFeature, and dereferenced by grantReward, getMiniDrawable and
     * getMiniText, so it must be non-null before any of them runs.
     */
    private Feature feature;

    public Feature getFeature() {
        return feature;
    }

    public void setFeature(Feature feature) {
        this.feature = feature;
    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);
        // Enum valueOf matches the trimmed-or-not text exactly and case-sensitively, so "SHOP"
        // resolves while "shop" or " SHOP" throws IllegalArgumentException.
        feature = Feature.valueOf(element.getText());
    }

    @Override
    public void grantReward(Runnable onComplete) {
        // The caller's callback is hooked to onStart after a 0.3 second delay, not to the end of
        // the flight, so the caller can continue while the icon is still moving. The unlock event
        // fires only in onComplete, once the flyout lands. The target actor and its offsets are
        // read here, when the flyout is built, not when it arrives.
        FlyOutSystem.execute(
                FlyOutSystem.make()
                        .onStart(() -> {
                            // The callback is optional, and a null one is skipped.
                            if (onComplete != null) {
                                onComplete.run();
                            }
                        })
                        .onStartRunnableDelay(0.3f)
                        .size(196, 196)
                        .entityGenerator(() -> RewardFlyoutEntity.make(UnlockFeaturePayload.this))
                        .sourceActor(GameUI.getCurrentMainUILayout())
                        .targetActor(feature.flyoutDestinationSupplier.get())
                        .targetScale(0.7f, 0.7f)
                        .targetOffset(feature.flyoutDestinationSupplier.getOffsetX(), feature.flyoutDestinationSupplier.getOffsetY())
                        .count(1)
                        .durationMul(1.25f)
                        .onComplete(() -> FeatureUnlockedEvent.quickFire(feature))
                        .randomOffset(0)
        );
    }

    @Override
    public void silentGrant() {


    }

    @Override
    public Drawable getMiniDrawable() {
        // Several constants share one icon name, so CHAT, CHAT_MESSAGING and GEAR_FORGE show the
        // same drawable as SHOP.
        return Resources.getDrawable( "" + feature.iconName);
    }

    @Override
    public String getMiniText() {
        // Returns the localization key, not translated text. ASM_EVENTS and FLAGSHIP_EVENTS share
        // one key, and so do TACTICALS and GEAR_FORGE.
        return feature.getTitleKey();
    }

    /**
     * Each constant's supplier is called only when a grant starts, so it may reach into UI layouts
     * that exist at that moment. Constants are matched by name from XML, so renaming one changes
     * which XML text loads.
     */
    public enum Feature {
        SHOP(I18NKeys.SHOP.getKey(), "ui-feature-unlock-shop", () -> GameUI.get().getTradeUILayout().getBottomPanel().getShopButtonContainer()),
        HOME_BASE(I18NKeys.HOME_BASE_UNLOCK.getKey(), "ui-feature-unlock-home-base", () -> GameUI.get().getBaseUILayout().getBottomPanel().getHomeBaseButton()),
        LOOTING(I18NKeys.LOOTING_UNLOCK.getKey(), "ui-feature-unlock-loot", () -> GameUI.get().getBaseUILayout().getMainLayout().getFightButton()),
        /**
         * An anonymous class is used here instead of a lambda because it overrides the default
         * offsets. PASS_BUTTON, SPINNER and DAILY_TASKS target the same dynamic button list entry
         * but land at its origin. This one lands 100 to the right and 50 below, since the offsets
         * are passed straight to targetOffset.
         */
        DAILY_STREAK(I18NKeys.DAILY_REWARDS_UNLOCK.getKey(), "ui-feature-unlock-7-days", new FlyoutDestinationSupplier() {
            @Override
            public Actor get() {
                return GameUI.get().getBaseUILayout().getMainLayout().getMainLayout().getDynamicButtonList(10);
            }
            @Override
            public float getOffsetX() {
                return 100f;
            }
            @Override
            public float getOffsetY() {
                return -50f;
            }
        }),
        VAULT(I18NKeys.VAULT_UNLOCK.getKey(), "ui-feature-unlock-vault", () -> GameUI.get().getBaseUILayout().getMainLayout().getTradeButton()),
        ZOMBIE_HUNT(I18NKeys.ZOMBIE_HUNT.getKey(), "ui-feature-unlock-zombie-hunt", () -> GameUI.get().getBaseUILayout().getBottomPanel().getMissionsButton()),
        PEACEFUL_GEAR(I18NKeys.TRADE_GEAR.getKey(), "ui-feature-unlock-peaceful-gear", () -> GameUI.get().getTradeUILayout().getBottomPanel().getProfitModesPageButton()),
        TACTICALS(I18NKeys.SLOT_TACTICAL_CAMEL.getKey(), "ui-feature-unlock-tactical", () -> GameUI.get().getBaseUILayout().getMainLayout().getFightButton()),
        ASM_EVENTS(I18NKeys.EVENT.getKey(), "ui-feature-unlock-lte", () -> GameUI.get().getTradeUILayout().getAsmLteOpenButton()),
        FLAGSHIP_EVENTS(I18NKeys.EVENT.getKey(), "ui-feature-unlock-flagship", () -> GameUI.get().getBaseUILayout().getMainLayout().getFlagshipRushButton()),
        PASS_BUTTON(I18NKeys.PASS_UNLOCK.getKey(), "ui-feature-unlock-fund", () -> GameUI.get().getBaseUILayout().getMainLayout().getMainLayout().getDynamicButtonList(10)),
        SPINNER(I18NKeys.LUCKY_WHEEL.getKey(), "ui-feature-unlock-spinner", () -> GameUI.get().getBaseUILayout().getMainLayout().getMainLayout().getDynamicButtonList(10)),
        DAILY_TASKS(I18NKeys.DAILY_TASKS.getKey(), "ui-feature-unlock-daily", () -> GameUI.get().getBaseUILayout().getMainLayout().getMainLayout().getDynamicButtonList(10)),
        ARENA(I18NKeys.ARENA.getKey(), "ui-feature-unlock-arena", () -> GameUI.get().getBaseUILayout().getBottomPanel().getMissionsButton()),
        /**
         * Unlike the others, this target is looked up through PageManager on LootingPage rather
         * than through GameUI.
         */
        PET(I18NKeys.PETS.getKey(), "ui-feature-unlock-pets", () -> PageManager.get(LootingPage.class).getFeatureButtons().getPetsButton()),
        RUSH_EVENTS(I18NKeys.RUSH_EVENTS.getKey(), "ui-feature-unlock-rush", () -> GameUI.get().getBaseUILayout().getRushListDialogButton()),
        AUTO_LOOT(I18NKeys.AUTO_LOOT.getKey(), "ui-feature-unlock-auto-loot", () -> GameUI.get().getBaseUILayout().getMainLayout().getFightButton()),
        DRONES(I18NKeys.DRONES.getKey(), "ui-feature-unlock-drones", () -> GameUI.get().getBaseUILayout().getMainLayout().getFightButton()),
        BOOKS(I18NKeys.BOOKS.getKey(), "ui-feature-unlock-books", () -> GameUI.get().getTradeUILayout().getBottomPanel().getProfitModesPageButton()),
        HERBS(I18NKeys.HERBS.getKey(), "ui-feature-unlock-herb-farm", () -> GameUI.get().getTradeUILayout().getBottomPanel().getProfitModesPageButton()),
        LIBRARY_RUN(I18NKeys.LIBRARY_RUN.getKey(), "ui-feature-unlock-library-quest", () -> GameUI.get().getBaseUILayout().getBottomPanel().getMissionsButton()),
        SUBSCRIPTIONS(I18NKeys.SUBSCRIPTIONS.getKey(), "ui-feature-unlock-subscriptions", () -> GameUI.get().getBaseUILayout().getSubscriptionsButton()),
        GLOBAL_LEADERBOARDS(I18NKeys.DIALOG_TITLE_LEADERBOARD.getKey(), "ui-feature-unlock-leaderboard", () -> GameUI.get().getBaseUILayout().getLeaderboardButton()),
        PERMANENT_PERKS(I18NKeys.PERMANENT.getKey(), "ui-feature-unlock-star", () -> GameUI.get().getTradeUILayout().getPermanentPerkButton()),
        CHAT(I18NKeys.CHAT.getKey(), "ui-feature-unlock-shop", () -> GameUI.get().getBaseUILayout().getChatPreview()),
        CHAT_MESSAGING(I18NKeys.CHAT_MESSAGING.getKey(), "ui-feature-unlock-shop", () -> GameUI.get().getBaseUILayout().getChatPreview()),
        /**
         * While this constant exists, XML naming FLAGS still loads through valueOf.
         */
        @Deprecated
        FLAGS(I18NKeys.FLAGS.getKey(), "ui-feature-unlock-flags", () -> GameUI.get().getBaseUILayout().getMainLayout().getFightButton()),
        /**
         * Its supplier returns null, so a grant for it passes null to targetActor.
         */
        @Deprecated
        GEAR_FORGE(I18NKeys.SLOT_TACTICAL_CAMEL.getKey(), "ui-feature-unlock-shop", () -> null),

        ;
        private final String titleKey;
        private final String iconName;
        private final FlyoutDestinationSupplier flyoutDestinationSupplier;

        public String getTitleKey() {
            return titleKey;
        }

        public String getIconName() {
            return iconName;
        }

        public FlyoutDestinationSupplier getFlyoutDestinationSupplier() {
            return flyoutDestinationSupplier;
        }

        Feature(String titleKey, String iconName, FlyoutDestinationSupplier flyoutDestinationSupplier) {
            this.titleKey = titleKey;
            this.iconName = iconName;
            this.flyoutDestinationSupplier = flyoutDestinationSupplier;
        }

        /**
         * This interface has one abstract method, so a lambda can implement it, as most constants
         * do. The default offsets of 0 leave the flyout at the target actor's own position.
         */
        public interface FlyoutDestinationSupplier {
            Actor get();

            default float getOffsetX() {
                return 0f;
            }

            default float getOffsetY() {
                return 0f;
            }
        }
    }
}
