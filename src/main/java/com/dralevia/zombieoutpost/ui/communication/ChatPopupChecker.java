/*
 * Decides whether a chat message is notable enough to show as a popup, using its type and the
 * static game data in GameData. The single static method switches on the message type, casts the
 * model to the subclass for that type and applies one rule per case. Types without a case yield
 * false.
 */
package com.dralevia.zombieoutpost.ui.communication;

import com.dralevia.zombieoutpost.communication.AMessageDataModel;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityLocationFinishMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityPeacefulGearMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivitySkinObtainMessageDataModel;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;

public class ChatPopupChecker {

    /**
     * Upper bound on the skin drop chance that still counts as rare enough to pop up. It is
     * compared directly against the value MissionBalance returns.
     */
    private static final float SKIN_OBTAIN_MAX_CHANCE = 0.50f;
    /**
     * Fixed level at which the drop chance is looked up, so rarity is judged the same way for
     * every player whatever their own level.
     */
    private static final int SKIN_OBTAIN_TARGET_LEVEL = 10;

    /**
     * Precondition: the model's runtime class must match its type, or the cast in that case throws
     * ClassCastException.
     */
    public static boolean shouldPopup(AMessageDataModel dataModel) {
        switch (dataModel.getType()) {
            case DROPPED_PEACEFUL_GEAR -> {
                ActivityPeacefulGearMessageDataModel messageData = (ActivityPeacefulGearMessageDataModel) dataModel;
                String itemName = messageData.getItemName();
                PeacefulGearItemData item = GameData.get().getItemMap().get(itemName);
                // The item name must be present in the item map. The comparison is by enum
                // ordinal, so EXOTIC and every rarity declared after it qualify.
                if (item.getRarity().ordinal() >= PeacefulRarity.EXOTIC.ordinal()) {
                    return true;
                }
                return false;
            }
            case SUPPORT -> {
                return true;
            }
            case FINISHED_LOCATION -> {
                ActivityLocationFinishMessageDataModel messageData = (ActivityLocationFinishMessageDataModel) dataModel;
                int level = messageData.getCompletedGlobalLevel();
                // Compared by reference, so this pops only when the completed level belongs to the
                // very same object GameData returns as the last location.
                if (GameData.get().getLocationDataFromGlobalLevel(level) == GameData.get().getLastLocationData()) return true;
                return false;
            }
            case OBTAINED_MILITARY_SKIN -> {
                ActivitySkinObtainMessageDataModel messageData = (ActivitySkinObtainMessageDataModel) dataModel;
                String skinName = messageData.getSkinName();
                MilitaryGearSkinData data = GameData.get().getMilitaryGearSkinsMap().get(skinName);
                float skinTierDropProbabilityPercentScale = MissionBalance.getSkinTierDropProbabilityPercentScale(data.getTier().ordinal(), SKIN_OBTAIN_TARGET_LEVEL);
                // For example, a chance of 0.3 pops up and 0.7 does not. A value exactly equal to
                // 0.50 still qualifies.
                if (skinTierDropProbabilityPercentScale <= SKIN_OBTAIN_MAX_CHANCE) {
                    return true;
                }
                return false;
            }
            default -> {
                return false;
            }
        }
    }
}
