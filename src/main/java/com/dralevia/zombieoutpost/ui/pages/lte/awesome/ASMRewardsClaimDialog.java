/*
 * Shows one reward dialog in two modes: a leaderboard mode that lists the rewards for a given
 * place, and an event mode that lists every progression reward the player has earned so far. Each
 * mode recolors the title segment and the border, rebuilds the reward grid, and installs its own
 * claim action on the single claim button. The widgets built in constructContent must exist before
 * either setter runs, and a setter must be called before showing so that the button has an action.
 */
package com.dralevia.zombieoutpost.ui.pages.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.aq.RewardClaimEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.TransactionManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteSystem;
import com.dralevia.zombieoutpost.logic.shop.CharacterPayload;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.ShineBackgroundTable;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.asm.RegularRewardWidget;

public class ASMRewardsClaimDialog extends ADialog{

    /**
     * Used only by event mode, keyed by payload name plus the character name for character
     * rewards, so that repeated rewards merge into one widget whose count is summed.
     */
    private final ObjectMap<String, RegularRewardWidget> rewardWidgets = new ObjectMap<>();

    private WidgetsContainer<RegularRewardWidget> rewardsContainer;
    private EasyTextButton claimButton;
    private ILabel rankLabel;
    private Cell<ILabel> rankLabelCell;

    /**
     * Recolored by both setters to match the title color.
     */
    private final Table dialogBorder;
    public ASMRewardsClaimDialog() {
        dialogBorder = initDialogBorder();
        wrapTitle(1000);
    }

    @Override
    protected void constructContent(Table content) {
        hideCloseButton();
        // Presumably keeps the dialog open until the claim button hides it; the close button is
        // also hidden.
        selfHide = false;

        rankLabel = Labels.make(GameFont.BOLD_40, I18NKeys.RANK_X.getKey());
        rankLabel.setAlignment(Align.center);

        claimButton = new EasyTextButton(EasyOffsetButton.Style.GREEN_PASTEL_35_25_8_30, GameFont.BOLD_36, I18NKeys.CLAIM.getKey());
        claimButton.setTextColorAsBackground();
        claimButton.getLabelCell().pad(0);

        rewardsContainer = new WidgetsContainer<>(328, 328, 3, 28);
        rewardsContainer.padTop(12f);

        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(rewardsContainer);

        Table scrollWrappingBackground = new Table();
        scrollWrappingBackground.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#cac8c5")));
        scrollWrappingBackground.top().pad(67,60, 67,60);
        scrollWrappingBackground.add(scrollPane).grow();

        content.pad(35f, 56f, 50f, 56f);

        // The cell is kept so that event mode can clear the rank label and leaderboard mode can
        // put it back.
        rankLabelCell = content.add(rankLabel).growX();
        content.row();

        content.add(scrollWrappingBackground).spaceTop(50).size(1200, 1000);
        content.row();
        content
                .add(claimButton)
                .minWidth(400)
                .height(200)
                .spaceTop(45f);

    }


    /**
     * Place 0 and place 1 each get their own color, and every other place shares one default
     * color.
     */
    public void setLeaderboardRewardFromPlace(int place) {
        ASMRushController controller = ASMRushController.get();


        Color color = getColorForPlace(place);

        ((ShineBackgroundTable)titleSegment).setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(color));
        // Restores the label, because setEventRewards sets this cell's actor to null.
        rankLabelCell.setActor(rankLabel).growX();
        rankLabel.setColor(color);
        rankLabel.format(place);
        dialogBorder.setBackground(Squircle.SQUIRCLE_50_BORDER.getDrawable(color));

        titleLabel.setText(I18NKeys.LEADERBOARD_REWARDS_UPPERCASE.getKey());

        // The claim action below captures this payload, so clicking claims the rewards of the
        // place set most recently.
        RewardPayload rewardsByPlace = controller.getLeaderboardRewardByRank(place);

        // Each old widget is returned to its Pools pool before the container drops it, so widgets
        // from the previous mode are not leaked.
        for (Actor child : rewardsContainer.getChildren()) {
            Pools.free(child);
        }

        rewardsContainer.clearChildren();
        for (ARewardPayload reward : rewardsByPlace.getRewards()) {
            RegularRewardWidget widget = RegularRewardWidget.make(reward);

            rewardsContainer.add(widget);
        }

        claimButton.setOnClick(new Runnable() {
            @Override
            public void run() {
                // Clicks are ignored until isShowComplete reports true.
                if(!isShowComplete()) return;

                rewardsByPlace.setOrigin("lte_reward");
                rewardsByPlace.setOriginType("reward");
                rewardsByPlace.setSourceActor(claimButton);
                API.get(ASMLteSystem.class).claim(rewardsByPlace);

                // Disabled so that a second click cannot claim again; show() enables it the next
                // time the dialog opens.
                claimButton.setEnabled(false);

                hide();
            }
        });


        // Relayout, since the reward count and the rank row can change between calls.
        content.pack();

    }

    @Override
    public void show() {
        claimButton.setEnabled(true);
        super.show();
    }

    public void setEventRewards(){

        rankLabelCell.setActor(null);
        ((ShineBackgroundTable)titleSegment).setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#836e97")));
        dialogBorder.setBackground(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#836e97")));

        titleLabel.setText(I18NKeys.COLLECT_EVENT_REWARDS_UPPERCASE.getKey());

        for (Actor child : rewardsContainer.getChildren()) {
            Pools.free(child);
        }

        rewardsContainer.clearChildren();
        // The merge map is cleared along with the widgets, so counts never carry over from an
        // earlier call.
        rewardWidgets.clear();

        Array<RewardPayload> claimableRewards = getClaimableRewards();
        // Collection runs from the lowest tier upward, so after reversal the newest rewards create
        // their widgets first and lead the grid; the claim loop also uses this order.
        claimableRewards.reverse();


        for (RewardPayload payload : claimableRewards) {
            // Only the first reward of each payload is shown, but the whole payload is granted on
            // claim.
            ARewardPayload reward = payload.getRewards().first();

            String key = reward.getPayloadName();

            if(reward instanceof CharacterPayload){
                key += ((CharacterPayload) reward).getName();
            }

            if(rewardWidgets.containsKey(key)){
                RegularRewardWidget widget = rewardWidgets.get(key);

                // Example: two payloads that both carry the same reward, with counts 5 and 3, show
                // as one widget with count 8.
                widget.setCount(widget.getCount() + reward.getCount());
            }else{
                RegularRewardWidget widget = RegularRewardWidget.make(reward);

                rewardsContainer.add(widget);

                rewardWidgets.put(key, widget);
            }
        }




        claimButton.setOnClick(()->{
            claimButton.setEnabled(false);

            for (RewardPayload claimableReward : claimableRewards) {
                claimableReward.setSourceActor(claimButton);
                claimableReward.setOrigin("lte_event_reward");
                claimableReward.setOriginType("reward");
                API.get(TransactionManager.class).grantReward(claimableReward, null);
            }

            PlayerData playerData = API.get(SaveData.class).get();

            // The stage is read for the event name before it is reset to 0 on the next line, and
            // that reset is saved at once.
            RewardClaimEvent.fire("lte_event", "stage_" +playerData.getLastLteStage() , null);

            playerData.setLastLteStage(0);
            API.get(SaveData.class).forceSave();
            hide();
        });


        content.pack();
    }

    /*
        Collects all rewards of the tiers below the current one,
        plus the current tier's rewards for stages below the last reached stage
     */
    private Array<RewardPayload> getClaimableRewards(){
        ASMRushController controller = ASMRushController.get();

        Array<OrderedMap<Integer, RewardPayload>> progressionRewards = controller.getRewards().getProgressionRewards();
        int lastStage = API.get(SaveData.class).get().getLastLteStage();

        int tier = controller.getTier(lastStage);

        int maxTiers = progressionRewards.size - 1;

        Array<RewardPayload> claimable = new Array<>();

        for (int i = 0; i <= Math.min(tier - 1, maxTiers); i ++){
            OrderedMap<Integer, RewardPayload> integerRewardPayloadOrderedMap = progressionRewards.get(i);
            for (ObjectMap.Entry<Integer, RewardPayload> entry : integerRewardPayloadOrderedMap) {
                RewardPayload value = entry.value;

                if(value == null) continue;

                claimable.add(value);
            }
        }

        if(tier > maxTiers) return claimable;

        OrderedMap<Integer, RewardPayload> integerRewardPayloadOrderedMap = progressionRewards.get(tier);
        for (ObjectMap.Entry<Integer, RewardPayload> entry : integerRewardPayloadOrderedMap) {
            int key = entry.key;
            if(key >= lastStage) continue;
            RewardPayload value = entry.value;

            if(value == null) continue;

            claimable.add(value);
        }

        return claimable;
    }


    private Color getColorForPlace(int place){
        return switch (place){
            case 0 -> Color.valueOf("#f3ab32");
            case 1 -> Color.valueOf("#5d87a8");
            default -> Color.valueOf("#8c8884");
        };
    }



    @Override
    protected void initTitleSegment () {
        // Both setters cast titleSegment to ShineBackgroundTable, so those casts depend on this
        // override.
        titleSegment = new ShineBackgroundTable();
        ShineBackgroundTable shineBackgroundTable = (ShineBackgroundTable) titleSegment;
        shineBackgroundTable.setAlpha(0.2f);
        shineBackgroundTable.setOffset(30, 0);
        shineBackgroundTable.setWidth(500);
    }

    @Override
    protected String getDialogTitle() {
        return MiscUtils.keyToUpperCase(I18NKeys.LEADERBOARD_REWARDS.getKey());
    }

    @Override
    protected void constructTitleSegment(Table table) {
        titleLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());
        // Initial text only; each setter replaces it with its own mode's title.
        titleLabel.setText(getDialogTitle());
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.center);

        titleLabelCell = table.add(titleLabel).growX().pad(50);
    }



}
