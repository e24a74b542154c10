/*
 * Top bar for the player screen. It adds a power readout and an avatar-and-username block that
 * overhang the bar's lower edge. The base constructor calls initComponents and then
 * constructContentSegment, which creates the power widget and the attachment widget before this
 * constructor body runs. Only after that does the body set up the currency list, show the
 * attachment and fill in data. The displayed power is recalculated on construction, on updateData
 * and on every power or stats event.
 */
package com.dralevia.zombieoutpost.ui.main.panels.top;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.events.missions.PowerChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.stat.PlayerStatsChangedEvent;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.MainPlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.SpineLabelWidget;

public class PlayerInfoTopPanel extends TopPanel implements EventListener {

    /**
     * This field is assigned from constructContentSegment during the superclass constructor, and
     * it has no initializer that would later overwrite it with null.
     */
    private PlayerInfoTopPanelAttachmentWidget playerInfoTopPanelAttachmentWidget;

    /**
     * The array is assigned only after super() returns, so it cannot be used from initComponents
     * or constructContentSegment.
     */
    private final Array<ICurrency> mainCurrencyArray;
    private SpineLabelWidget powerWidget;

    public PlayerInfoTopPanel() {
        super(DEFAULT_TOP_PANEL_HEIGHT, 40);
        setBackground((Drawable) null);
        mainCurrencyArray = new Array<>();
        mainCurrencyArray.add(Currency.HC, Currency.RW);
        showMainView();
        showPlayerInfo();
        updateData();

        // Registration comes last so the handlers only run once every widget exists.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        currenciesContainer.right();
        // The base constructor already passed 40 as widget space, and this call sets the same
        // spacing on the container directly.
        currenciesContainer.setWidgetSpace(40);
        powerWidget = new SpineLabelWidget.Builder()
                .font(GameFont.STROKED_20)
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .labelColor(ColorLibrary.WHITE.getColor())
                .spineSize(80)
                .spineScale(0.7f, 25, 6)
                .labelPad(0, 30, 0, 0)
                .labelAlignment(Align.center)
                .build();

        powerWidget.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#262525")));
    }

    @Override
    protected Table constructContentSegment() {
        // The attachment is built first because it places the power widget, which initComponents
        // has already created.
        Table extraTableAttachements = constructExtraAttachment();

        Table table = super.constructContentSegment();
        // The attachment widget is 16 + 170 + 40 + 265 + 26 = 517 wide (pads, avatar, spacing,
        // username box), so a 520 left pad keeps the currencies clear of it.
        table.padLeft(520);

        // The attachment is added as a free actor, not a cell, so it overlays the table and is
        // positioned by its own fill-parent layout.
        table.addActor(extraTableAttachements);

        playerInfoTopPanelAttachmentWidget = new PlayerInfoTopPanelAttachmentWidget();
        Table table2 = new Table();
        table2.top().left();
        // The wrapper pins the content to the top-left at the default 153 height, and the free
        // attachment widget then places itself against this wrapper's top in act().
        table2.add(table).growX().height(DEFAULT_TOP_PANEL_HEIGHT);
        table2.addActor(playerInfoTopPanelAttachmentWidget);
        return table2;
    }

    private Table constructExtraAttachment() {
        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_35_BOTTOM_RIGHT.getDrawable(Color.valueOf("#453e3a")));
        table.padLeft(229);

        // The 229 left pad on the background table shifts the power readout to the right, away
        // from the avatar column.
        table.add(powerWidget).width(265).padRight(26).padBottom(31).height(60);

        Table fillParent = new Table();
        fillParent.setFillParent(true);
        // Height 68 with a bottom pad of -68 pushes the squircle to sit entirely below the content
        // table's bottom edge, hanging off the bar.
        fillParent.add(table).expand().bottom().left().padBottom(-68).height(68);

        return fillParent;
    }

    public void showMainView () {
        currenciesContainer.showCurrencies(mainCurrencyArray);
    }

    public void showPlayerInfo() {
        // This works only after construction, because the widget is created inside
        // constructContentSegment.
        playerInfoTopPanelAttachmentWidget.setVisible(true);
    }

    public void hidePlayerInfo() {
        playerInfoTopPanelAttachmentWidget.setVisible(false);
    }

    public MainPlayerAvatarWidget getAvatarWidget() {
        return playerInfoTopPanelAttachmentWidget.getAvatarWidget();
    }

    public void updateData() {
        playerInfoTopPanelAttachmentWidget.updateData();
        updatePower();
    }

    @EventHandler
    public void onPowerChanged(PowerChangedEvent event) {
        updatePower();
    }

    @EventHandler
    public void onStatsChanged(PlayerStatsChangedEvent event) {
        updatePower();
    }

    public void updatePower() {
        // The power is computed fresh from FightBalanceFormulas on each call, and nothing is
        // cached here.
        powerWidget.setText(FightBalanceFormulas.formatPower(FightBalanceFormulas.calculatePower()));
    }
}
