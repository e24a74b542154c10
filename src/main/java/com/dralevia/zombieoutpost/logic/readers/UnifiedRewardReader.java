/*
 * Reads the unversioned reward layout: rank rewards under rankRewards/ranks, barriers and their
 * point requirements under barrierRewards, and spinner rewards, while progression is skipped.
 * Barrier definitions and requirements may arrive in separate reads into the same data object, so
 * each branch also applies whatever the other stored earlier, pairing requirements with barriers
 * by position.
 */
package com.dralevia.zombieoutpost.logic.readers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.data.leaderboard.BarrierData;
import com.dralevia.zombieoutpost.data.lucky.spinner.LuckySpinnerRewardsData;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMUtils;

public class UnifiedRewardReader extends AUnifiedRReader {

    @Override
    protected void readProgressionRewards(XmlReader.Element xmlData) {
        return;
    }

    @Override
    protected void readRankRewards(XmlReader.Element xmlData) {
        // Missing rankRewards leaves leaderboard data untouched.
        if (!xmlData.hasChild("rankRewards")) return;

        XmlReader.Element rankRewards = xmlData.getChildByName("rankRewards");
        XmlReader.Element rankRewardsChild = rankRewards.getChildByName("ranks");
        Array<XmlReader.Element> rewards = rankRewardsChild.getChildrenByName("reward");
        Array<RewardPayload> lbRewards = new Array<>();
        IntArray rankSplits = new IntArray();
        for (XmlReader.Element reward : rewards) {
            RewardPayload rewardPayload = new RewardPayload(reward);
            // Ranks and payloads are appended together, keeping the two lists index-aligned.
            rankSplits.add(reward.getInt("rank"));
            lbRewards.add(rewardPayload);
        }

        rewardsData.setLeaderboardRewards(lbRewards);
        rewardsData.setRankSplits(rankSplits);
    }

    @Override
    protected void readBarrierRewards(XmlReader.Element xmlData) {
        // The barrier section is looked up at any depth, not only as a direct child.
        if (!xmlData.hasChildRecursive("barrierRewards")) return;

        XmlReader.Element barrierRewards = xmlData.getChildByNameRecursive("barrierRewards");

        if (barrierRewards.hasChild("barriers")) {
            Array<XmlReader.Element> barriers = barrierRewards.getChildByName("barriers").getChildrenByName("barrier");
            Array<BarrierData> barrierData = new Array<>();

            for (XmlReader.Element barrier : barriers) {
                barrierData.add(new BarrierData(barrier));
            }


            rewardsData.setBarriers(barrierData);

            // Requirements stored by an earlier read are applied by position, so there must be at
            // least as many barriers as requirements.
            if(rewardsData.getBarrierRequirements() != null) {
                int i = 0;
                for (BigNumber requirement : rewardsData.getBarrierRequirements()) {
                    barrierData.get(i).setRequiredPoints(requirement);
                    i++;
                }
            }
        }

        // When both sections appear in one read, these requirements are applied after the barrier
        // branch and override the earlier ones.
        if (barrierRewards.hasChild("requirements")) {
            String text = barrierRewards.getChildByName("requirements").getText();
            Array<BigNumber> bigNumbers = ASMUtils.stringToBN(text);
            // Sorted largest first: values 100, 500 and 250 become 500, 250 and 100, so the first
            // position gets the highest requirement.
            bigNumbers.sort((t0, t1) -> t1.compareTo(t0));
            rewardsData.setBarrierRequirements(bigNumbers);

            if(rewardsData.getBarrierData() != null) {
                int i = 0;
                // Barriers are visited in the stored map's iteration order, and each needs a
                // requirement at the same index.
                for (ObjectMap.Entry<Integer, BarrierData> barrierData : rewardsData.getBarrierData()) {
                    barrierData.value.setRequiredPoints(bigNumbers.get(i));
                    i++;
                }
            }
        }
    }

    @Override
    protected void readSpinnerRewards(XmlReader.Element xmlData) {
        // Like barriers, the spinner section is found at any depth and is skipped when absent.
        if (!xmlData.hasChildRecursive("spinnerRewards")) return;

        XmlReader.Element spinnerRewardsXml = xmlData.getChildByNameRecursive("spinnerRewards");
        LuckySpinnerRewardsData data = new LuckySpinnerRewardsData(spinnerRewardsXml);

        rewardsData.setSpinnerData(data);
    }



}
