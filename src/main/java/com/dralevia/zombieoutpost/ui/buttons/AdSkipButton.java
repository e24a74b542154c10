/*
 * Button that runs a skip callback in exchange for a rewarded ad, showing a pulsing skip label
 * above a big blue button with an icon and status text. The constructor registers with the event
 * module and with the platform ad service under KEY. The ad service's callbacks adReady and
 * adUnavailable enable or disable the button, and rewardGranted runs the Runnable given to
 * setSkip. Save-data and ticket events switch the icon between tickets and ads, and reEvaluateText
 * sets the status text from the remaining time.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.ads.IAds;
import com.dralevia.engine.ads.RequesterTicket;
import com.dralevia.engine.ads.RewardedAdRequesterInterface;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class AdSkipButton extends Table implements RewardedAdRequesterInterface, EventListener {

    private String product;
    private RequesterTicket ticketReference;

    /**
     * Read only by initAds during construction, so changing it afterward does not change the
     * registration.
     */
    public String KEY = "rw-skip-boss-cooldown-timer";

    private final ILabel skipLabel;

    private final Table labelWrapper;

    private Runnable skip;

    private final ILabel statusText;

    private final IconOffsetButton adSkipButton;

    public AdSkipButton() {
        API.get(EventModule.class).registerEventListener(this);

        skipLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.AMERICANO.getColor(), I18NKeys.SKIP.getKey());
        labelWrapper = new Table();
        labelWrapper.add(skipLabel).grow();

        // Transform is enabled so the scale actions from startPulsingTheLabel are applied when the
        // wrapper is drawn.
        labelWrapper.setTransform(true);

        statusText = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.WHITE.getColor(), "");
        statusText.setAlignment(Align.center);

        // The override puts the statusText created above beside a 120-unit icon.
        adSkipButton = new IconOffsetButton(OffsetButton.Style.BLUE_BIG, "ui-ads-icon") {
            @Override
            protected void buildInner(Table table) {
                icon = new Image(iconDrawable, Scaling.fit);
                table.pad(20);
                iconCell = table.add(icon).size(120).left();
                table.add(statusText).grow();
            }
        };
        adSkipButton.setOffset(37f);

        add(labelWrapper).expandY().bottom().top();
        row();
        add(adSkipButton).height(210).growX();

        initAds();
        reEvaluateIcon();

        startPulsingTheLabel();

        setTransform(false);
    }

    @Override
    public String getProduct() {
        return product;
    }

    @Override
    public void setProduct(String product) {
        this.product = product;
    }

    @Override
    public RequesterTicket getTicketReference() {
        return ticketReference;
    }

    @Override
    public void setTicketReference(RequesterTicket ticket) {
        this.ticketReference = ticket;
    }

    public void setSkip(Runnable skip) {
        this.skip = skip;
    }

    private void initAds() {
        IAds ads = API.get(PlatformUtils.class).Ads();
        ads.registerRequester(this, KEY, AdUnits.getAdUnit("SKIP_BOSS_COOLDOWN"));
        // Clicks hand this requester to showAd; the outcome arrives through the requester
        // callbacks below.
        adSkipButton.setOnClick(() -> ads.showAd(this));
    }

    private void reEvaluateIcon() {
        // Any positive ticket count shows the tickets icon; otherwise the ad icon is shown.
        if(API.get(ASaveData.class).get().adTickets > 0) {
            adSkipButton.setIcon(API.get(Resources.class).obtainDrawable("ui-tickets-2"));
        } else {
            adSkipButton.setIcon(API.get(Resources.class).obtainDrawable("ui-ads-icon"));
        }
    }

    private void startPulsingTheLabel() {
        // pack lays out the table first, so labelWrapper has a size before its origin is centered.
        pack();
        labelWrapper.setOrigin(Align.center);
        // Loops forever: it grows to 1.2 scale over 0.35s and then returns to 1 over 0.2s.
        labelWrapper.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.35f, Interpolation.pow2), Actions.scaleTo(1f, 1f, 0.2f, Interpolation.pow2))));
    }

    /**
     * Re-checks the icon once core data is ready, as it also does when the ticket count changes.
     */
    @EventHandler
    public void onCoreDataReadyEvent(CoreDataReadyEvent event) {
        reEvaluateIcon();
    }

    @EventHandler
    public void onTicketsCountUpdatedEvent(TicketsCountUpdatedEvent event){
        reEvaluateIcon();
    }

    @Override
    public void adReady() {
        adSkipButton.enable();
    }

    @Override
    public void adUnavailable() {
        adSkipButton.disable();
    }

    @Override
    public void rewardGranted() {
        // A reward that arrives with no skip set is ignored.
        if(skip == null) {
            return;
        }
        skip.run();
    }

    /**
     * When time is at most fakeMax, the text offers to finish now; otherwise it shows fakeMax as a
     * negative duration, so time 600 with fakeMax 300 shows "-" followed by 300 formatted by
     * formatSeconds.
     */
    public void reEvaluateText(int time, int fakeMax) {
        if(time <= fakeMax) {
            statusText.setText(I18NKeys.FINISH_NOW_NEWLINE.getKey());
        } else {
            statusText.setText("-" + MiscUtils.formatSeconds(fakeMax));
        }
    }
}
