/*
 * Shop page for a limited-time event that stacks an optional free chest offer and five shop
 * sections into one scrolling column. constructContent registers each section's items in itemMap,
 * which scrollTo and getItemById use to find a widget by offer id. remake clears the content and
 * rebuilds it, replacing that map. show staggers an entry animation across the container's
 * animatable rows.
 */
package com.dralevia.zombieoutpost.ui.pages.lte.awesome;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.ui.shop.AShopWidget;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.IAnimatable;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.pages.AShopPage;
import com.dralevia.zombieoutpost.ui.shop.AdShopSectionWidget;
import com.dralevia.zombieoutpost.ui.shop.ShopSectionWidget;

public class ASMShopPage extends AShopPage {


    private ObjectMap<String, AShopWidget> itemMap;
    private OrderedMap<String, ShopSectionWidget> sectionWidgetMap;

    private CustomScrollPane scrollPane;

    private Table offersContainer;

    @Override
    protected void constructContent(Table content) {

        // Created fresh on every build, so after remake the lookup sees only the current widgets.
        itemMap = new ObjectMap<>();

        // The result is checked for null below, and the free chest row is left out in that case.
        AShopWidget asmLteFreeChestOffer = GameData.get().getShopOffersData().getOfferMap().get("asmLteFreeChestOffer").createWidget();

        ObjectMap<String, ShopOffersData.SectionData> sectionsMap = GameData.get().getShopOffersData().getSectionsMap();

        ShopSectionWidget timeSkipSection = new ShopSectionWidget(sectionsMap.get("asmLteTimeSkip"));
        ShopSectionWidget chestsSection = new ShopSectionWidget(sectionsMap.get("asmLteChests"));
        ShopSectionWidget gemsSection = new ShopSectionWidget(sectionsMap.get("gems"));
        AdShopSectionWidget adShopSectionWidget = new AdShopSectionWidget(sectionsMap.get("adtickets"));
        ShopSectionWidget ucSection = new ShopSectionWidget(sectionsMap.get("asmLteUC"));



        timeSkipSection.registerItems(itemMap);
        chestsSection.registerItems(itemMap);
        gemsSection.registerItems(itemMap);
        adShopSectionWidget.registerItems(itemMap);
        ucSection.registerItems(itemMap);

        // Keeps insertion order, which differs from the on-screen order: chests, time skip, UC, ad
        // tickets, then gems.
        sectionWidgetMap = new OrderedMap<>();
        sectionWidgetMap.put("asmLteTimeSkip", timeSkipSection);
        sectionWidgetMap.put("asmLteChests", chestsSection);
        sectionWidgetMap.put("gems", gemsSection);
        sectionWidgetMap.put("adtickets", adShopSectionWidget);
        sectionWidgetMap.put("asmLteUC", ucSection);


        offersContainer = new Table();
        offersContainer.padTop(70f);
        offersContainer.defaults().growX();
        offersContainer.defaults().space(45);

        if (asmLteFreeChestOffer != null) {
            // Only the free chest row gets side padding; the section rows span the full width.
            offersContainer.add(asmLteFreeChestOffer).padLeft(50f).padRight(50f).spaceTop(70);
            offersContainer.row();
        }


        offersContainer.add(chestsSection).spaceTop(70);
        offersContainer.row();

        offersContainer.add(timeSkipSection);
        offersContainer.row();

        offersContainer.add(ucSection);
        offersContainer.row();


        offersContainer.add(adShopSectionWidget);
        offersContainer.row();

        offersContainer.add(gemsSection);

        content.add(scrollPane = WidgetLibrary.SCROLL_PANE(offersContainer)).grow();
    }

    @Override
    protected void initCurrencyArray() {
        // Sets which currencies the top panel shows for this page.
        topPanelCurrencyArray.add(Currency.SC, Currency.HC, Currency.RW, Currency.UC);
    }

    @Override
    public void scrollToRelevant() {
    }

    @Override
    public void scrollTo(String offerId) {
        AShopWidget widget = getItemById(offerId);
        if (widget == null) return;
        // Deferred through Gdx.app.postRunnable so the scroll and the bounce run later on the
        // render thread rather than during the call.
        Gdx.app.postRunnable(() -> {
            this.scrollPane.centerActorY(widget);
            MiscUtils.boinkActor(widget, 0.35f, 0.35f, 0.25f, false);
        });
    }

    @Override
    public AShopWidget getItemById(String offerId) {
        // Tries an exact key first, then a linear scan with case-insensitive comparison, so an id
        // differing from a key only in letter case still matches; returns null if neither finds
        // one.
        if (this.itemMap.containsKey(offerId)) {
            return this.itemMap.get(offerId);
        } else {
            ObjectMap.Entries<String, AShopWidget> iterator = this.itemMap.iterator();

            while (iterator.hasNext()) {
                ObjectMap.Entry<String, AShopWidget> next = (ObjectMap.Entry) iterator.next();
                if (((String) next.key).equalsIgnoreCase(offerId)) {
                    return (AShopWidget) next.value;
                }
            }
        }

        return null;
    }

    /**
     * Rebuilds sections and the item map from the current game data.
     */
    public void remake() {
        content.clear();
        constructContent(content);
    }

    @Override
    public void show() {
        super.show();

        // Delays grow by 0.1 for each animatable row only, so the first animatable row gets 0.1,
        // the second 0.2, and other rows are skipped without using up a step.
        float duration = 0.1f;
        for (Actor row : offersContainer.getChildren()) {
            if (row instanceof IAnimatable) {
                ((IAnimatable)row).animate(duration);
                duration += 0.1f;
            }
        }
    }
}
