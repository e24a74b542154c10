/*
 * Groups one save record per fund, six in all. Five of them add nothing to the shared fund state,
 * while the harbor pass record also tracks quests and purchase counts. Each record is created
 * along with this object and held in a final field, so every getter returns the same non-null
 * instance. Callers change fund state by mutating that instance in place.
 */
package com.dralevia.zombieoutpost.data.save.funds;

public class FundsSaveData {

    private final HarborPassSaveData harborPassSaveData = new HarborPassSaveData();
    private final TravelFundSaveData travelFundSaveData = new TravelFundSaveData();
    private final ZombieHuntFundSaveData zombieHuntFundSaveData = new ZombieHuntFundSaveData();
    private final VeteranFundSaveData veteranFundSaveData = new VeteranFundSaveData();
    private final ShovelHandleFundSaveData shovelHandleFundSaveData = new ShovelHandleFundSaveData();
    private final ShovelFundSaveData shovelFundSaveData = new ShovelFundSaveData();

    public HarborPassSaveData getHarborPassSaveData() {
        return harborPassSaveData;
    }

    public TravelFundSaveData getTravelFundSaveData() {
        return travelFundSaveData;
    }

    public ZombieHuntFundSaveData getZombieHuntFundSaveData() {
        return zombieHuntFundSaveData;
    }

    public VeteranFundSaveData getVeteranFundSaveData() {
        return veteranFundSaveData;
    }

    public ShovelHandleFundSaveData getShovelHandleFundSaveData() {
        return shovelHandleFundSaveData;
    }

    public ShovelFundSaveData getShovelFundSaveData() {
        return shovelFundSaveData;
    }
}
