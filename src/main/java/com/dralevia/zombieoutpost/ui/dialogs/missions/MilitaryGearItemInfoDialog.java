/*
 * Base dialog for a military gear item: a fancy title with a rarity badge hanging below it, and a
 * MilitaryGearInfoComponent as content. setData stores the item and pushes its title, rarity style
 * and details to these widgets. Subclasses read the stored item and receive events because the
 * constructor registers the dialog as an event listener.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.RarityBadge;

public class MilitaryGearItemInfoDialog extends AUniversalDialog implements EventListener {

    private RarityBadge rarityBadge;
    protected MilitaryGearInfoComponent gearInfoComponent;

    protected MilitaryGear militaryGearItem;
    public MilitaryGear getMilitaryGearItem() {
        return militaryGearItem;
    }

    public MilitaryGearItemInfoDialog() {
        // Registering here means subclasses also get their @EventHandler methods called.
        API.get(EventModule.class).registerEventListener(this);
        makeTitleFancy();
    }

    @Override
    protected void constructTitleSegment(Table title) {
        super.constructTitleSegment(title);

        title.addActor(constructRarityBadgeLayer());
    }

    /**
     * The holder fills the title and aligns the badge to its bottom. The negative bottom pad
     * pushes the badge below the title bar, and the negative top pad lifts the badge partly out of
     * its backing shape.
     */
    private Table constructRarityBadgeLayer() {
        rarityBadge = new RarityBadge();

        Table rarityBadgeLayoutTable = new Table();
        rarityBadgeLayoutTable.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(Color.valueOf("#bdada2")));
        rarityBadgeLayoutTable.add(rarityBadge).pad(15f).height(85f).padTop(-30f).minWidth(300f);

        Table holderTable = new Table();
        holderTable.setFillParent(true);
        holderTable.defaults().expand().bottom();
        holderTable.add(rarityBadgeLayoutTable).padBottom(-60f).height(60f);
        return holderTable;
    }

    @Override
    protected void constructContent(Table content) {
        gearInfoComponent = new MilitaryGearInfoComponent();
        content.padBottom(30f).defaults().growX().space(30f);
        content.add(gearInfoComponent);
    }

    public void setData(MilitaryGear item) {
        // The item is stored first because subclasses read militaryGearItem after calling this
        // method.
        this.militaryGearItem = item;
        titleLabel.setText(item.getTitle());
        rarityBadge.setRarityStyle(item.getRarity().getStyle());
        gearInfoComponent.setData(item);
    }
}
