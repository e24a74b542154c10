/*
 * Builds the summary shown after military gear skins are auto-looted. setData first returns the
 * previous containers to the widget pool. It then takes a fresh pooled container for each newly
 * unlocked skin and sums duplicates and salvage points from the duplicate counts. The totals fill
 * the labels, and each label's cell is emptied or filled depending on whether its count is
 * positive. The containers then go to the inherited list layout, and display is skipped when the
 * inherited widget list ends up empty.
 */
package com.dralevia.zombieoutpost.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.containers.MilitaryGearSkinContainer;

public class AutolootedSkinsDropScreen extends ListScreen<MilitaryGearSkinContainer> {

    /**
     * Holds the containers taken from the widget pool, so the next setData call can free them
     * before building new ones.
     */
    final Array<MilitaryGearSkinContainer> skinWidgets = new Array<>();

    /**
     * Field initializers run before the constructor body, so this call assigns the three label
     * fields before the constructor places the segment in rewardCell.
     */
    private final Table rewardSegment = constructRewardSegment();
    private final Cell<?> rewardCell;

    private final Cell<?> unlockedSkinsLabelCell;

    private ILabel rewardCountLabel;
    private ILabel foundDuplicatesLabel;
    private ILabel foundNewSkinsLabel;

    public AutolootedSkinsDropScreen() {
        super(150);

        Table mainTable = new Table();
        rewardCell = mainTable.add(rewardSegment).spaceTop(30);
        mainTable.row();
        unlockedSkinsLabelCell = mainTable.add();

        Table holderTable = new Table();

        holderTable.setFillParent(true);
        // Anchors the content to the top and pushes it down by 350 + 120 = 470 units.
        holderTable.add(mainTable).expand().top().padTop(350 + 120);

        addActor(holderTable);
    }

    private Table constructRewardSegment() {
        Table mainTable = new Table();

        Image iconImage = new Image(Resources.getDrawable("ui-skin-coin-icon"), Scaling.fit);

        rewardCountLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());

        // Both messages are formatted with a count in setData, so their text depends on the latest
        // call.
        foundDuplicatesLabel = Labels.make(GameFont.STROKED_32, Color.WHITE, I18NKeys.DUPLICATE_SKINS_MESSAGE.getKey());
        foundNewSkinsLabel = Labels.make(GameFont.STROKED_32, Color.WHITE, I18NKeys.UNLOCKED_SKINS_MESSAGE.getKey());

        ILabel youGetLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), I18NKeys.YOU_GET.getKey());

        Table subTable = new Table();
        subTable.defaults().space(20);

        subTable.add(youGetLabel).padBottom(10);
        subTable.add(iconImage).size(100);
        subTable.add(rewardCountLabel).padBottom(10);

        mainTable.defaults().space(20);
        mainTable.add(foundDuplicatesLabel);
        mainTable.row();
        mainTable.add(subTable);

        return mainTable;
    }

    /**
     * The first map says, per skin name, whether the skin is newly unlocked (true). The second map
     * gives duplicate counts per name, with missing names counted as zero. For example, 2
     * duplicates of a skin whose tier gives 5 salvage points add 2 to the duplicate total and 10
     * to the salvage total.
     */
    public void setData(ObjectMap<String, Boolean> lootedMilitaryGearSkins, ObjectIntMap<String> duplicateSkins) {

        for(MilitaryGearSkinContainer container: skinWidgets) {
            Pooling.WIDGET_POOL.free(container);
        }
        skinWidgets.clear();

        int totalSkinsFound = 0;
        int totalSkinsFoundNew = 0;
        int totalSalvageGained = 0;


        for (ObjectMap.Entry<String, Boolean> entry : lootedMilitaryGearSkins) {
            MilitaryGearSkinData militaryGearSkinData = GameData.get().getMilitaryGearSkinsMap().get(entry.key);

            if (entry.value) {
                // Only new skins get a displayed container; duplicates only feed the totals below.
                MilitaryGearSkinContainer skinContainer = Pooling.WIDGET_POOL.obtain(MilitaryGearSkinContainer.class);
                skinContainer.setData(militaryGearSkinData);
                skinContainer.setSize(220, 220);
                skinWidgets.add(skinContainer);

                totalSkinsFoundNew++;
            }

            // Runs for every looted entry, new or not, so a skin can both appear in the list and
            // contribute duplicates.
            int count = duplicateSkins.get(entry.key, 0);
            totalSkinsFound += count;
            totalSalvageGained += (count * militaryGearSkinData.getTier().getSalvagePoints());
        }

        // Setting a null actor leaves the cell empty, so the unlocked-skins message takes no space
        // when nothing new was found.
        if (totalSkinsFoundNew <= 0) {
            unlockedSkinsLabelCell.setActor(null);
        } else {
            unlockedSkinsLabelCell.setActor(foundNewSkinsLabel).spaceTop(80);
        }

        if (totalSkinsFound <= 0) {
            rewardCell.setActor(null);
        } else {
            rewardCell.setActor(rewardSegment);
        }

        foundDuplicatesLabel.format(totalSkinsFound);
        foundNewSkinsLabel.format(totalSkinsFoundNew);
        rewardCountLabel.setText(totalSalvageGained);

        // Passes the containers to the inherited list layout, using the same 220 size that was set
        // on each container.
        setData(skinWidgets, 220, 220, 5, 40);

        if (widgets.isEmpty()) {
            skipDisplay();
        }
    }
}
