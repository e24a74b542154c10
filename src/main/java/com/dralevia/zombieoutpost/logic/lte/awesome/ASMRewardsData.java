/*
 * Holds the reward tables for a leaderboard-style limited event and turns a player's rank into a
 * reward and a rank-range label. loadFromXml picks a reader by the XML "version" attribute, and
 * that reader fills this object through its setters. getRewardForRank and getRankSplitText then
 * read rankSplits, whose entries line up index by index with leaderboardRewards.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome;

import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.logic.lte.awesome.asmfile.AASMRReader;
import com.dralevia.zombieoutpost.logic.lte.awesome.asmfile.RReaderV1;
import com.dralevia.zombieoutpost.logic.lte.awesome.asmfile.RReaderV2;

public class ASMRewardsData {

	/**
	 * One map per tier, each keyed by zero-based stage; version 1 data yields a single map.
	 */
	private Array<OrderedMap<Integer, RewardPayload>> progressionRewards;
	private Array<RewardPayload> leaderboardRewards;
	/**
	 * Only version 2 data sets these, sorted descending; otherwise loading leaves an empty array.
	 */
	private IntArray leaderboardBarrierRanks;
	private IntArray rankSplits;
	private int maxRewardedRank;
	private final IntMap<AASMRReader> rReaderMap = new IntMap<>();
	private final AASMRReader fallbackReader;

	public Array<OrderedMap<Integer, RewardPayload>> getProgressionRewards () {
		return progressionRewards;
	}

	public void setProgressionRewards (Array<OrderedMap<Integer, RewardPayload>> progressionRewards) {
		this.progressionRewards = progressionRewards;
	}

	public Array<RewardPayload> getLeaderboardRewards () {
		return leaderboardRewards;
	}

	public void setLeaderboardRewards (Array<RewardPayload> leaderboardRewards) {
		this.leaderboardRewards = leaderboardRewards;
	}

	public IntArray getLeaderboardBarrierRanks () {
		return leaderboardBarrierRanks;
	}

	public void setLeaderboardBarrierRanks (IntArray leaderboardBarrierRanks) {
		this.leaderboardBarrierRanks = leaderboardBarrierRanks;
	}

	public IntArray getRankSplits () {
		return rankSplits;
	}

	public void setRankSplits (IntArray rankSplits) {
		this.rankSplits = rankSplits;
	}

	public int getMaxRewardedRank () {
		return maxRewardedRank;
	}

	public void setMaxRewardedRank (int maxRewardedRank) {
		this.maxRewardedRank = maxRewardedRank;
	}

	/**
	 * Readers are keyed by data version, and the version 1 reader also serves any unknown version.
	 */
	public ASMRewardsData () {
		rReaderMap.put(1, new RReaderV1(this));
		rReaderMap.put(2, new RReaderV2(this));

		this.fallbackReader = rReaderMap.get(1);
	}

	public void loadFromXml (XmlReader.Element element) {
		int version = element.getIntAttribute("version", 1);
		rReaderMap.get(version, fallbackReader).read(element);

		populateDefaultValuesIfEmpty();
	}

	private void populateDefaultValuesIfEmpty () {
		if (leaderboardBarrierRanks == null) {
			leaderboardBarrierRanks = new IntArray();
		}
	}

	/**
	 * Returns i-1 (or 0) at the first split above rank, so with splits 1,4,11 ranks 0 and 2 give
	 * 0, rank 5 gives 1, and rank 20 falls through to the last index 2; with no splits the result
	 * is -1.
	 */
	public int getRewardIndex (int rank) {
		int prevSplitVal = 0;
		for (int i = 0; i < rankSplits.size; i++) {
			if (rank < rankSplits.get(i)) {
				return prevSplitVal;
			}

			prevSplitVal = i;
		}
		return rankSplits.size - 1;
	}
	public RewardPayload getRewardForRank (int rank) {
		int rewardIndex = getRewardIndex(rank);

		return leaderboardRewards.get(rewardIndex);
	}

	/**
	 * With splits 1,4,11, rank 5 gives "4-10" and rank 20 gives "11-" followed by maxRewardedRank;
	 * the shared builder is cleared first and the text is copied out by toString.
	 */
	public String getRankSplitText (int rank) {
		int i = 0;
		int prevSplitVal = 0;
		CharArray sb = MiscUtils.builder;
		sb.setLength(0);
		for (; i < rankSplits.size; i++) {
			if (rank < rankSplits.get(i)) {
				return sb.append(prevSplitVal).append("-").append(rankSplits.get(i) - 1).toString();
			}

			prevSplitVal = rankSplits.get(i);
		}
		return sb.append(prevSplitVal).append("-").append(maxRewardedRank).toString();
	}
}
