/*
 * Builds a pooled, clickable card for one source of extra profit: an icon, a title, a green
 * percentage badge and a tinted decoration image. setData fills it from an IProfitIncreaseInfoData
 * and stores that entry's navigator, which a click then invokes. setEmpty blanks every field,
 * drops the navigator and leaves the card unlocked. setLocked overlays a dark lock layer, removes
 * the badge and disables touch, and setUnlocked undoes each of those steps. Because cards are
 * reused from the widget pool, setData clears the previous state before applying new data.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.IProfitIncreaseInfoData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TotalProfitWidget extends BorderedTable {
    private static final Logger log = LoggerFactory.getLogger(TotalProfitWidget.class);

    static {
        // Registers a factory so the shared widget pool can create cards of this class on demand.
        Pooling.WIDGET_POOL.addPool(TotalProfitWidget::new, TotalProfitWidget.class);
    }
    /**
     * Set by setData and cleared by setEmpty; a click while it is null logs an error instead of
     * navigating.
     */
    private ANavigator<?> navigator;

    /**
     * Built once in the constructor and then only added or removed; never rebuilt.
     */
    private final Table lockedLayer;
    private final Image icon;
    /**
     * Holds the badge while unlocked and is emptied while locked; its cell is fixed at 350 by 90,
     * so the layout keeps that space either way.
     */
    private Container<Table> increasePercentWidgetContainer;

    private ILabel titleLabel;
    private ILabel increasePercentLabel;

    private Table increasePercentWidget;
    private Image docorationImage;

    public TotalProfitWidget() {
        setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
        setBorderDrawable(Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#dccbc1")));

        setPressedScale(0.95f);
        // Clicks reach here only while the card is touchable, which setLocked turns off.
        setOnClick(() -> {
            if(navigator != null){
                navigator.tryNavigate();
            } else {
                log.error("Failed to navigate because navigator was null in" + this.getClass().getSimpleName());
            }
        });

        lockedLayer = constructLockedLayer();
        icon = new Image();

        Table decorationLayer = constructDecorationLayer();
        Table titlePercentWrapper = constructTitlePercentWrapper();

        // Added as a loose actor that fills the card before the cells are added, so it draws
        // behind the icon and text and ignores the padding below.
        addActor(decorationLayer);
        // Top and bottom padding 15, left and right 40.
        pad(15f, 40f, 15f, 40f);

        add(icon).size(155f, 195f).left();
        add(titlePercentWrapper).grow();
    }

    /**
     * Besides returning the layout, this assigns titleLabel, increasePercentLabel,
     * increasePercentWidget and the container, which later methods rely on.
     */
    private Table constructTitlePercentWrapper() {

        titleLabel = Labels.make(GameFont.STROKED_32, Color.WHITE);
        titleLabel.setAlignment(Align.left);

        Image profitIncreaseIcon = new Image(Resources.getDrawable("ui-profit-icon"));
        profitIncreaseIcon.setScaling(Scaling.fit);
        increasePercentLabel = Labels.make(GameFont.STROKED_32, Color.valueOf("#8fff59"));

        Table iconLayer = new Table();
        iconLayer.setFillParent(true);

        // Negative pads let the 104-wide profit icon overhang the badge's top, bottom and left
        // edges; the label's 50 left pad keeps the text clear of it.
        iconLayer.add(profitIncreaseIcon).width(104f).expandX().growY().left().pad(-10f, -15f, -10f, 0f);

        increasePercentWidget = new Table();
        increasePercentWidget.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#6b5c52")));
        increasePercentWidget.add(increasePercentLabel).expand().padLeft(50f).padBottom(10f);
        increasePercentWidget.addActor(iconLayer);

        increasePercentWidgetContainer = new Container<>();
        // fill() stretches the badge over the container's whole 350 by 90 cell.
        increasePercentWidgetContainer.fill();

        Table wrapper = new Table();
        wrapper.defaults().expand().space(25f);
        wrapper.add(titleLabel).left().top().padLeft(65f);
        wrapper.add(increasePercentWidgetContainer).size(350f, 90f).right();
        return wrapper;
    }

    /**
     * Also assigns docorationImage, which setData tints per entry.
     */
    private Table constructDecorationLayer() {
        docorationImage = new Image(Resources.getDrawable("ui-inbox-reward-item-bg"));
        Table decorationLayer = new Table();
        decorationLayer.setFillParent(true);
        decorationLayer.add(docorationImage).width(343f).expand().left();
        return decorationLayer;
    }

    /**
     * A semi-transparent dark overlay with a centered lock icon; once added it fills the whole
     * card.
     */
    private Table constructLockedLayer() {
        Image lockImage = new Image(Resources.getDrawable("ui-gear-locked-icon"));
        lockImage.setScaling(Scaling.fit);
        Table lockedLayerTable = new Table();
        lockedLayerTable.setFillParent(true);
        lockedLayerTable.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#0000007F")));
        lockedLayerTable.add(lockImage).size(111f, 134f);
        return lockedLayerTable;
    }


    /**
     * Null data leaves the card empty and unlocked; a null color falls back to a default orange
     * tint.
     */
    public void setData(IProfitIncreaseInfoData data, Color color) {
        setEmpty();

        if(data == null) return;

        if(color == null) {
            color = Color.valueOf("#ffbb4b");
        }

        docorationImage.setColor(color);
        icon.setDrawable(data.getIconDrawable());
        titleLabel.setText(data.getTitle());

        float mul = data.getProfitMul();
        increasePercentLabel.setText(MiscUtils.formatPercent(mul, true, true, 1));

        // Stored last; a click after this navigates with this entry's navigator.
        navigator = data.getNavigator();
    }

    /**
     * Also unlocks, so a pooled card that was locked becomes touchable again with its badge
     * restored.
     */
    public void setEmpty() {
        icon.setDrawable(null);
        titleLabel.setText("");
        increasePercentLabel.setText("");

        navigator = null;

        removeActor(lockedLayer);
        setUnlocked();
    }

    /**
     * Removing the badge and disabling touch means a locked card cannot trigger its navigator.
     */
    public void setLocked() {
        addActor(lockedLayer);
        increasePercentWidgetContainer.setActor(null);
        this.setTouchable(Touchable.disabled);
    }

    public void setUnlocked() {
        removeActor(lockedLayer);
        increasePercentWidgetContainer.setActor(increasePercentWidget);
        this.setTouchable(Touchable.enabled);
    }

}
