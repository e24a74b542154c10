/*
 * Builds the small tile for one reward in a rush sale: a squircle panel with an icon and a count
 * in its top-left corner. MAKE picks a tile subclass from a map keyed by the payload's exact
 * class, takes an instance from libGDX Pools and fills it with setData. Each subclass calls the
 * base setData for icon, count and click, then overrides part of the look. The manager tile uses
 * rarity colours and the manager icon, the character tile a round frame with the title, and the
 * currency tile the upgrade currency icon.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward.asm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.shop.CharacterPayload;
import com.dralevia.zombieoutpost.logic.shop.ManagerCardPayload;
import com.dralevia.zombieoutpost.logic.shop.UpgradeCurrencyPayload;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;

public class ASMSaleRewardWidget<T extends ARewardPayload> extends BorderedTable {

    /**
     * Keys are matched against the payload's runtime class exactly, so a payload subclass needs
     * its own entry. Pools creates instances by reflection, so each mapped class needs a public
     * no-argument constructor.
     */
    protected static final ObjectMap<Class<? extends ARewardPayload>, Class<? extends ASMSaleRewardWidget>> payloadToContainerMap = new ObjectMap<>();
    static {
        payloadToContainerMap.put(ManagerCardPayload.class, ASMSaleManagerCardWidget.class);
        payloadToContainerMap.put(CharacterPayload.class, ASMSaleCharacterWidget.class);
        payloadToContainerMap.put(UpgradeCurrencyPayload.class, ASMSaleUpgradeCurrencyWidget.class);
    }

    protected final ILabel countLabel;
    protected final Image icon;

    public ASMSaleRewardWidget() {

        super(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")),
                Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#f1f3f5")));
        setPressedScale(0.98f);

        countLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());

        // The count label sits on an overlay table filling the tile, so it stays in the top-left
        // corner over the icon without taking layout space.
        var table = new Table();
        table.setFillParent(true);
        table.add(countLabel).expand().top().left().padLeft(8).padTop(4);

        icon = new Image();
        icon.setScaling(Scaling.fit);
        add(icon).grow().pad(20, 10, 0, 10);

        addActor(table);
    }

    public void setData(T payload) {
        setIcon(payload.getIcon());
        setCount(payload.getCount());

        setOnClick(UIUtils.getOnRewardClickRunnable(this, payload, false));
    }

    public void setCount(int amount) {
        countLabel.setText("x" + amount);
    }

    public void setIcon(Drawable drawable) {
        icon.setDrawable(drawable);
    }

    /**
     * Unmapped payload types end in IllegalArgumentException. Anything thrown while obtaining or
     * filling a mapped widget is rethrown as RuntimeException carrying the widget class name.
     */
    public static ASMSaleRewardWidget<?> MAKE(ARewardPayload payload) {
        Class<? extends ASMSaleRewardWidget> widgetClass = payloadToContainerMap.get(payload.getClass());
        if (widgetClass == null) {
            Pools.obtain(ASMSaleRewardWidget.class).setData(payload);
            throw new IllegalArgumentException("Unsupported payload type: " + payload.getClass().getName());
        }

        try {
            ASMSaleRewardWidget widget = Pools.obtain(widgetClass);
            widget.setData(payload);
            return widget;
        } catch (Exception e) {
            throw new RuntimeException("Failed to create instance of " + widgetClass.getName(), e);
        }
    }

    public static class ASMSaleManagerCardWidget extends ASMSaleRewardWidget<ManagerCardPayload> {
        @Override
        public void setData(ManagerCardPayload payload) {
            super.setData(payload);

            // The payload name is the key into the balance's manager lookup, and the found
            // manager's rarity sets both the fill and border colours.
            String managerId = payload.getName();
            ManagerData managerData = ASMRushController.get().getBalance().getManagerLookup().get(managerId);
            RarityStyle rarityStyle = managerData.getRarity().getStyle();

            set(Squircle.SQUIRCLE_35.getDrawable(rarityStyle.getAccentColor()),
                    Squircle.SQUIRCLE_35_BORDER.getDrawable(rarityStyle.getBorderColor()));
            // Replaces the icon that the base setData took from the payload.
            setIcon(managerData.getIconDrawable());
        }
    }

    public static class ASMSaleCharacterWidget extends ASMSaleRewardWidget<CharacterPayload> {
        public ASMSaleCharacterWidget() {
            // The icon pad is cut to 6 on all sides, and the frame layer is added over it. The
            // border is then brought to the front so it draws above that frame.
            getCell(icon).pad(6);
            addActor(new LayerWidget(Resources.getDrawable("ui-frame-round-big"), -6));
            bringBorderFront();
        }

        @Override
        public void setData(CharacterPayload payload) {
            super.setData(payload);

            // The corner label shows the payload title in place of the x-count that the base
            // method wrote.
            countLabel.setText(payload.getTitle());
        }
    }

    public static class ASMSaleUpgradeCurrencyWidget extends ASMSaleRewardWidget<UpgradeCurrencyPayload> {
        public ASMSaleUpgradeCurrencyWidget() {
            set(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")),
                    Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#f1f3f5")));
        }

        @Override
        public void setData(UpgradeCurrencyPayload payload) {
            super.setData(payload);

            // The upgrade currency drawable replaces whatever icon the payload supplied.
            setIcon(Currency.UC.getDrawable());
        }
    }
}
