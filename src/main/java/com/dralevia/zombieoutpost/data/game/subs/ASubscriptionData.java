/*
 * Builds the settings common to all subscription kinds from one XML element; subclasses run this
 * constructor first and then read their own attributes from the same element. The one-time and
 * daily rewards get an origin made of the id plus a suffix, and the origin type iap. A missing
 * dailyReward gives an empty payload, while a missing oneTimeReward or cost leaves that field
 * null.
 */
package com.dralevia.zombieoutpost.data.game.subs;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.utils.MiscUtils;

public abstract class ASubscriptionData {
    /**
     * Seconds in one day; the constructor also uses it to turn durationDays into durationSeconds.
     */
    public static final int DEFAULT_TRIAL_DURATION_SECONDS = 86400;
    private final RewardPayload dailyRewardPayload;
    private final String title;
    private final boolean enabled;
    private final int unlockGlobalLevel;
    private final int durationSeconds;

    private final boolean trialEnabled;
    private final int trialDurationSeconds;
    private final int value;

    public RewardPayload getDailyRewardPayload () {
        return dailyRewardPayload;
    }

    public String getTitle () {
        return title;
    }

    public boolean isEnabled () {
        return enabled;
    }

    public int getUnlockGlobalLevel () {
        return unlockGlobalLevel;
    }

    public int getDurationSeconds () {
        return durationSeconds;
    }

    public boolean isTrialEnabled () {
        return trialEnabled;
    }

    public int getTrialDurationSeconds () {
        return trialDurationSeconds;
    }

    public int getValue () {
        return value;
    }

    public Cost<ICurrency> getIapCost () {
        return iapCost;
    }

    public RewardPayload getImmediateRewardPayload () {
        return immediateRewardPayload;
    }

    /**
     * Protected so that subclass constructors can scan its rewards once super returns.
     */
    protected RewardPayload immediateRewardPayload;
    private Cost<ICurrency> iapCost;


    public ASubscriptionData (XmlReader.Element element) {
        String id = element.get("id");

        if (element.hasChild("oneTimeReward")) {
            immediateRewardPayload = new RewardPayload(element.getChildByName("oneTimeReward"));
            immediateRewardPayload.setOrigin(MiscUtils.append(id, "-subscription-immediate").toString());
            immediateRewardPayload.setOriginType("iap");
        }

        if (element.hasChild("cost")) {
            iapCost = Cost.make(element.getChildByName("cost"));
        }

        // An unset value falls back to 100, and an unset enabled falls back to true.
        value = element.getInt("value", 100);

        enabled = element.getBoolean("enabled", true);

        if (element.hasChild("dailyReward")) {
            dailyRewardPayload = new RewardPayload(element.getChildByName("dailyReward"));

            dailyRewardPayload.setOrigin(MiscUtils.append(id, "-subscription-daily").toString());
            dailyRewardPayload.setOriginType("iap");
        } else {
            dailyRewardPayload = new RewardPayload();
        }
        // Read without defaults, so libGDX throws if unlockGlobalLevel, title or id is absent.
        unlockGlobalLevel = element.getInt("unlockGlobalLevel");

        title = element.getAttribute("title");

        // Fractional days are allowed and truncated to whole seconds: 30 gives 2592000, 0.5 gives
        // 43200, and an absent attribute gives 0.
        durationSeconds = (int)(element.getFloat("durationDays", 0) * DEFAULT_TRIAL_DURATION_SECONDS);

        if (element.hasChild("trial")) {
            XmlReader.Element trialElement = element.getChildByName("trial");

            trialEnabled = true;
            float durationHours = trialElement.getFloat("durationHours", 24);

            // Hours become whole seconds and never fall below one: 1.5 gives 5400, an absent
            // attribute gives 86400, and 0 gives 1.
            trialDurationSeconds = Math.max(1, (int)(3600 * durationHours));
        } else {
            trialEnabled = false;
            trialDurationSeconds = 0;
        }
    }

}
