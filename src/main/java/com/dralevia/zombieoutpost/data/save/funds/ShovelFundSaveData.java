package com.dralevia.zombieoutpost.data.save.funds;

/**
 * Fund save with no state beyond the shared points, claimed rewards and purchased columns.
 */
public class ShovelFundSaveData extends AFundSaveData {

}
