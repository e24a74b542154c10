/*
 * Builds arena reward configuration from XML. Each "league" child, keyed by its id attribute,
 * becomes an ArenaLeagueRewardsData that holds per-rank daily and season RewardPayloads. The two
 * fame-point win rewards are built in code and do not come from the XML.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;

public class ArenaRewardsData {

    /**
     * Fame points granted by the free win reward. The RW amount below is twice this value.
     */
    public static final int WIN_FAME_POINTS_GAIN_FREE = 50;
    public static final int WIN_FAME_POINTS_GAIN_RW = 100;

    public static final int DAILY_VOUCHER_RECEIVE_AMOUNT = 3;

    /**
     * The OrderedMap keeps leagues in XML order. A repeated id replaces the earlier value but
     * keeps its original position.
     */
    private final OrderedMap<Integer, ArenaLeagueRewardsData> leaguesData;

    private final RewardPayload arenaWinFreeRewardPayload;
    private final RewardPayload arenaWinRWRewardPayload;


    public ArenaRewardsData(XmlReader.Element root) {
        leaguesData = new OrderedMap<>();
        leaguesData.clear();

        Array<XmlReader.Element> leaguesDataRootChildren = root.getChildrenByName("league");
        for (XmlReader.Element leagueDataElement : leaguesDataRootChildren) {
            // libGDX throws GdxRuntimeException when a league has no "id" attribute.
            int leagueId = leagueDataElement.getIntAttribute("id");

            ArenaLeagueRewardsData arenaLeagueRewardsData = new ArenaLeagueRewardsData();
            arenaLeagueRewardsData.load(leagueDataElement);
            leaguesData.put(leagueId, arenaLeagueRewardsData);
        }

        {
            // The braces scope each currencyPayload so that both blocks can use the same name.
            CurrencyPayload currencyPayload = new CurrencyPayload();

            currencyPayload.setType(CustomCurrency.FAME_POINTS);
            currencyPayload.setCurrencyAmount(WIN_FAME_POINTS_GAIN_FREE);
            currencyPayload.setOrigin("arena-fight-win-reward");
            currencyPayload.setOriginType("reward");

            arenaWinFreeRewardPayload = new RewardPayload();
            arenaWinFreeRewardPayload.getRewards().add(currencyPayload);
        }
        {
            CurrencyPayload currencyPayload = new CurrencyPayload();

            currencyPayload.setType(CustomCurrency.FAME_POINTS);
            currencyPayload.setCurrencyAmount(WIN_FAME_POINTS_GAIN_RW);
            currencyPayload.setOrigin("arena-fight-win-reward-rw");
            // Apart from the amount, the RW variant differs from the free one only in its origin
            // strings. Its origin type is "rv" rather than "reward".
            currencyPayload.setOriginType("rv");

            arenaWinRWRewardPayload = new RewardPayload();
            arenaWinRWRewardPayload.getRewards().add(currencyPayload);
        }
    }

    public RewardPayload getArenaWinFreeRewardPayload() {
        return arenaWinFreeRewardPayload;
    }

    public RewardPayload getArenaWinRWRewardPayload() {
        return arenaWinRWRewardPayload;
    }

    /**
     * Returns null for a league id that was not in the XML.
     */
    public ArenaLeagueRewardsData getLeagueRewards(int leagueId) {
        return leaguesData.get(leagueId);
    }

    /**
     * This counts distinct ids, not the highest id. Ids 1, 2 and 5 give 3.
     */
    public int getLeaguesCount() {
        return leaguesData.size;
    }

    public static class ArenaLeagueRewardsData {

        private final OrderedMap<Integer, RewardPayload> dailyRewardsData;
        private final OrderedMap<Integer, RewardPayload> seasonRewardsData;

        public ArenaLeagueRewardsData() {
            dailyRewardsData = new OrderedMap<>();
            seasonRewardsData = new OrderedMap<>();
        }

        public OrderedMap<Integer, RewardPayload> getDailyRewardsData() {
            return dailyRewardsData;
        }

        public OrderedMap<Integer, RewardPayload> getSeasonRewardsData() {
            return seasonRewardsData;
        }

        /**
         * Both "daily" and "season" children are required. A missing one yields null from
         * getChildByName, and the loader then fails when it reads its children.
         */
        public void load(XmlReader.Element root) {
            loadDailyRewardsData(root.getChildByName("daily"));
            loadSeasonRewardsData(root.getChildByName("season"));
        }

        private void loadDailyRewardsData(XmlReader.Element root) {
            // Clearing first makes a repeated load replace the earlier ranks instead of merging
            // with them.
            dailyRewardsData.clear();

            Array<XmlReader.Element> rewardElements = root.getChildrenByName("reward");
            for (XmlReader.Element element : rewardElements) {
                // "rank" is required. A repeated rank overwrites the payload stored before it.
                int rank = element.getIntAttribute("rank");

                RewardPayload rewardPayload = new RewardPayload(element);
                dailyRewardsData.put(rank, rewardPayload);
            }
        }

        private void loadSeasonRewardsData(XmlReader.Element root) {
            seasonRewardsData.clear();

            Array<XmlReader.Element> rewardElements = root.getChildrenByName("reward");
            for (XmlReader.Element element : rewardElements) {
                int rank = element.getIntAttribute("rank");

                RewardPayload rewardPayload = new RewardPayload(element);
                seasonRewardsData.put(rank, rewardPayload);
            }
        }
    }

}
