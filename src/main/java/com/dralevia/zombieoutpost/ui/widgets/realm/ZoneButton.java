/*
 * A pooled zone button in the realm-selection dialog that shows a zone title and, for zones the
 * player owns, an indicator widget. setData fills in the title and the indicator. select restyles
 * the button as the active one, blocks further presses and asks RealmClient for the zone's realm
 * list. It then fills the dialog's two server segments on the render thread, and deselect undoes
 * the restyle. The dialog is looked up from DialogManager on each select, so the server lists
 * belong to whichever dialog instance that returns.
 */
package com.dralevia.zombieoutpost.ui.widgets.realm;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.realm.RealmClient;
import com.dralevia.engine.realm.RealmDataModel;
import com.dralevia.engine.realm.ZoneDataModel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.account.SelectRealmDialog;

import lombok.Getter;
import lombok.Setter;

public final class ZoneButton extends PressableTable implements SelectRealmDialog.IPlayerOwnServerIndicator {
    static {
        // Registers a no-argument factory so WIDGET_POOL can create ZoneButton instances on
        // demand.
        Pooling.WIDGET_POOL.addPool(ZoneButton::new, ZoneButton.class);
    }

    @Getter
    private ZoneDataModel data;

    @Setter
    private Table additionalCoverWrapper;
    @Setter
    private ILabel nameLabel;
    @Setter
    private PlayerOwnIndicatorWidget playerOwnIndicatorWidget;

    public ZoneButton() {
        super();
        final Image additionalCover = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#bebab7")));
        additionalCoverWrapper = new Table();
        additionalCoverWrapper.setFillParent(true);
        // The strip is 23 wide, and the padRight of -23 pushes it fully past the button's right
        // edge, next to the area beside the button.
        additionalCoverWrapper.add(additionalCover).growY().expand().right().width(23).padRight(-23);

        nameLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#49403d"));

        playerOwnIndicatorWidget = new PlayerOwnIndicatorWidget(13, 13);

        // The cover starts attached, so a new button shows it until deselect removes it.
        addActor(additionalCoverWrapper);
        add(nameLabel);
    }

    public void setData(ZoneDataModel data) {
        this.data = data;
        nameLabel.setText(data.getTitle());
        // Ownership decides whether the indicator is attached. In scene2d, adding an actor that is
        // already attached just moves it, so repeated calls do not duplicate it.
        if (data.isOwn()) setOwn();
        else setRegular();
    }

    public void select() {
        setBackground(Squircle.SQUIRCLE_35_LEFT.getDrawable(Color.valueOf("#bebab7")));
        addActor(additionalCoverWrapper);
        // Disabling touch keeps the selected button from firing select again while it stays
        // selected.
        setTouchable(Touchable.disabled);

        final SelectRealmDialog instance = DialogManager.get(SelectRealmDialog.class);
        // Clearing here empties the lists while the request is pending.
        instance.clearServers();

        final ServersSegment recentLoggedInSegment = instance.getRecentLoggedInSegment();
        final ServersSegment allServersSegment = instance.getAllServersSegment();

        final RealmClient realmClient = API.get(RealmClient.class);
        // The callback is posted to the application thread because scene2d actors must only be
        // changed from the render thread.
        realmClient.getRealmList(data.getZoneId(), (response, error) -> Gdx.app.postRunnable(() -> {
            // A null response or an error leaves the lists empty, as cleared above.
            if (response == null || error) return;
            // Cleared again so that only this response's rows remain if another response filled
            // the lists in the meantime.
            instance.clearServers();
            final Array<RealmDataModel> realms = response.getRealms();

            final Array<RealmDataModel> allRealms = new Array<>(realms);
            final Array<RealmDataModel> ownRealms = new Array<>();

            for (RealmDataModel realm : realms) {
                if (realm.isOwn()) ownRealms.add(realm);
            }

            // allRealms is sorted by RealmDataModel's natural order, while the own-realm list
            // below is ordered separately by its injectable data.
            allRealms.sort();

            for (RealmDataModel realm : allRealms) {
                allServersSegment.addRealm(realm);
            }

            ownRealms.sort((o1, o2) -> o1.getRealmInjectableData().compareTo(o2.getRealmInjectableData()));

            for (RealmDataModel ownRealm : ownRealms) {
                recentLoggedInSegment.addRealm(ownRealm);
            }

            // addRealm collects rows in getServersToAdd, and they are placed into each segment's
            // container only here, after both segments have been filled.
            for (ServerRowWidget widget : recentLoggedInSegment.getServersToAdd()) {
                recentLoggedInSegment.getWidgetsContainer().add(widget);
            }

            for (ServerRowWidget widget : allServersSegment.getServersToAdd()) {
                allServersSegment.getWidgetsContainer().add(widget);
            }

            // The segments are refreshed and animated only once all rows are in place.
            instance.updateSegments();
            instance.animateServers();
        }));
    }

    /**
     * Restores the fully rounded background, removes the cover strip and re-enables touch,
     * reversing what select changed.
     */
    public void deselect() {
        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));
        additionalCoverWrapper.remove();
        setTouchable(Touchable.enabled);
    }

    @Override
    public void setOwn() {
        addActor(playerOwnIndicatorWidget);
    }

    @Override
    public void setRegular() {
        playerOwnIndicatorWidget.remove();
    }
}
