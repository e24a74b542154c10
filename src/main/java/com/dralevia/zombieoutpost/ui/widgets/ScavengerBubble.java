/*
 * Clickable toast bubble that lists the currency rewards for a person and follows that person on
 * screen. initReward builds one amount widget per currency into the toast's content, bind records
 * the person and attaches the bubble to the trade overlay, and refresh updates the SC amount text.
 * Each act recomputes the bubble's position from the person's game object, so bind must run before
 * the bubble is first acted on. A tap calls scavengerTapped on GameLogic.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class ScavengerBubble extends PressableTable {
    private final ToastWidget toastWidget;
    /**
     * Keyed by currency so refresh can find the SC widget without searching the content table.
     */
    private final ObjectMap<Currency, RewardAmountWidget> currencyWidgetMap = new ObjectMap<>();
    private final Table content = new Table();
    private Person person;

    private final Vector2 projectTemp = new Vector2();

    public ScavengerBubble() {
        toastWidget = new ToastWidget();
        content.pad(25, 40, 25, 40).defaults().spaceLeft(20);
        toastWidget.setContent(content);
        add(toastWidget);
        toastWidget.pack();

        setOnClick(() -> {
            GameLogic gameLogic = API.get(GameLogic.class);
            gameLogic.scavengerTapped();
        });
    }

    public void refresh(BigNumber currentSC) {
        // The shared builder is cleared before use so text from its last user is not carried over.
        CharArray builder = MiscUtils.builder2;
        builder.setLength(0);
        builder.append("+").append(currentSC.getFriendlyString());

        RewardAmountWidget widget = currencyWidgetMap.get(Currency.SC);
        // Before initReward has run there is no SC widget, and the call does nothing.
        if (widget != null) {
            widget.amountLabel.setText(builder);
        }
    }

    public void initReward(BigNumber scCount, int hc) {
        currencyWidgetMap.clear();

        RewardAmountWidget scWidget = new RewardAmountWidget();
        scWidget.set(Currency.SC.getDrawable(), scCount.getFriendlyString());
        currencyWidgetMap.put(Currency.SC, scWidget);

        // The HC widget is made only for a positive amount and is added before the SC widget, so
        // it shows on the left.
        if(hc > 0) {
            RewardAmountWidget hcWidget = new RewardAmountWidget();
            hcWidget.set(Currency.HC.getDrawable(), hc);

            content.add(hcWidget);
            currencyWidgetMap.put(Currency.HC, hcWidget);
        }

        content.add(scWidget);
        // Packs the toast again so it takes the size of the new content.
        toastWidget.pack();
    }

    public void bind(Person person) {
        this.person = person;

        GameUI.get().getTradeOverlay().addActor(this);
        toastWidget.pack();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        TransformComponent transformComponent = person.getGameObject().getComponent(TransformComponent.class);
        // Anchors the bubble 2.3 world units above the person, converts that point to UI
        // coordinates, and centres the bubble on it.
        projectTemp.set(transformComponent.worldPosition.x, transformComponent.worldPosition.y + 2.3f);
        MiscUtils.gameToUI(projectTemp);
        setPosition(projectTemp.x, projectTemp.y, Align.center);
    }

    private static class RewardAmountWidget extends Table {
        private final Image icon;
        private final ILabel amountLabel;

        public RewardAmountWidget() {
            icon = new Image();
            icon.setScaling(Scaling.fit);
            amountLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#454545"));
            amountLabel.setAlignment(Align.center);

            add(icon).size(55);
            row();
            add(amountLabel).growX();
        }

        public void set(Drawable resourceIcon, int value) {
            amountLabel.setText("+" + value);
            icon.setDrawable(resourceIcon);
        }

        public void set(Drawable resourceIcon, CharSequence value) {
            amountLabel.setText("+" + value);
            icon.setDrawable(resourceIcon);
        }
    }
}
