/*
 * Builds a three-place podium from three pedestal widgets made by one supplier, each given its
 * height from the shared static config. They sit in one row with second place on the left, first
 * in the centre and third on the right. Rows for ranks 1 to 3 are then pushed to their pedestals.
 */
package com.dralevia.zombieoutpost.leaderboard.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.leaderboard.viewmodels.RealmLeaderboardRowViewModel;
import com.dralevia.zombieoutpost.leaderboard.viewmodels.RealmLeaderboardViewModel;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.APedestalBackground;
import lombok.Data;

public class RealmLeaderboardPedestal extends Table {

    /**
     * Shared by every instance and read only in the constructor, so later edits affect only
     * pedestals built afterwards.
     */
    public static final PedestalConfig CONFIG = new PedestalConfig();

    protected APedestalBackground pedestalBackground;

    protected ARealmLeaderboardPedestalWidget firstPlacePedestal;
    protected ARealmLeaderboardPedestalWidget secondPlacePedestal;
    protected ARealmLeaderboardPedestalWidget thirdPlacePedestal;

    /**
     * The supplier is called three times and should return a distinct widget each time, since each
     * field holds a separate pedestal.
     */
    public RealmLeaderboardPedestal(Supplier<ARealmLeaderboardPedestalWidget> pedWidgetSupplier, APedestalBackground pedestalBackground) {
        firstPlacePedestal = pedWidgetSupplier.get();
        secondPlacePedestal = pedWidgetSupplier.get();
        thirdPlacePedestal = pedWidgetSupplier.get();

        firstPlacePedestal.setPedestalHeight(CONFIG.firstPlacePedestalHeight);
        secondPlacePedestal.setPedestalHeight(CONFIG.secondPlacePedestalHeight);
        thirdPlacePedestal.setPedestalHeight(CONFIG.thirdPlacePedestalHeight);

        pad(CONFIG.innerPadTop, CONFIG.innerPadLeft, CONFIG.innerPadBottom, CONFIG.innerPadRight);

        defaults().grow();
        // addActor adds the background as a child with no table cell, so the row layout does not
        // place it, unlike the pedestals added next.
        addActor(pedestalBackground);
        // Cells fill left to right in one row, so this order puts first place in the centre.
        add(secondPlacePedestal);
        add(firstPlacePedestal);
        add(thirdPlacePedestal);
    }

    public void applyData(RealmLeaderboardViewModel leaderboardData) {
        applyData(1, leaderboardData.getRowByRank(1));
        applyData(2, leaderboardData.getRowByRank(2));
        applyData(3, leaderboardData.getRowByRank(3));
    }

    /**
     * Any rank other than 1, 2 or 3 is ignored; for example, rank 2 updates only the left-hand
     * pedestal.
     */
    public void applyData(int rank, RealmLeaderboardRowViewModel<?> phpData) {
        if (rank == 1) {
            firstPlacePedestal.updateData(rank, phpData);
        } else if (rank == 2) {
            secondPlacePedestal.updateData(rank, phpData);
        } else if (rank == 3) {
            thirdPlacePedestal.updateData(rank, phpData);
        }
    }

    /**
     * Lombok generates getters and setters for each field, so these defaults can be changed
     * through CONFIG.
     */
    @Data
    public static class PedestalConfig {

        // param configuration

        private int firstPlacePedestalHeight = 301;
        private int secondPlacePedestalHeight = 270;
        private int thirdPlacePedestalHeight = 270;


        private String firstPlacePedestalTopColor = "#cbb2a1";
        private String secondPlacePedestalTopColor = "#937f74";
        private String thirdPlacePedestalTopColor = "#937f74";

        private String firstPlacePedestalBottomColor = "#ae9889";
        private String secondPlacePedestalBottomColor = "#937f74";
        private String thirdPlacePedestalBottomColor = "#937f74";

        private String firstPlacePedestalShineColor = "#f4e7de";
        private String secondPlacePedestalShineColor = "#ae9889";
        private String thirdPlacePedestalShineColor = "#ae9889";

        private int innerPadTop = 0;
        /**
         * Gives 20 of padding on the left and right and none on the top or bottom.
         */
        private int innerPadLeft = 20;
        private int innerPadBottom = 0;
        private int innerPadRight = 20;

    }

}
