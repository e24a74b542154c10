/*
 * Offers a number of free upgrades in exchange for a rewarded ad. Construction registers the
 * button for engine events and as an ad requester under KEY, and starts it in the disabled look.
 * Ad callbacks and the ticket and core-data events switch that look, and the visuallyEnabled flag
 * it sets decides whether a click shows the ad or an unavailable toast. A click snapshots the
 * current count into countPromise. rewardGranted later spends that snapshot by running the handler
 * once per promised level, after updating the per-level ad counter and possibly starting a
 * cooldown timer.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.CharArray;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.ads.IAds;
import com.dralevia.engine.ads.RequesterTicket;
import com.dralevia.engine.ads.RewardedAdRequesterInterface;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.ButtonWithOffset;

@Deprecated
public class UpgradeAdButton extends ButtonWithOffset implements RewardedAdRequesterInterface, EventListener {

    /**
     * Kept only for the requester interface: the setters store the value and the getters return it
     * as is.
     */
    private String product;
    private RequesterTicket ticketReference;

    /**
     * Number of levels one ad grants; setCount also writes it into the bottom label.
     */
    private int count = 1;

    /**
     * Mirrors the background state, and the click listener branches on it instead of on the
     * drawables.
     */
    private boolean visuallyEnabled = true;

    public String KEY = "rw-skip-upgrade";
    private final Runnable handler;

    private CharArray sb;
    private final Image icon;

    private final Label topLabel;
    private final ILabel bottomLabel;
    private final Cell<ILabel> bottomLabelCell;

    /**
     * Count captured at click time, so a setCount call between the click and the reward does not
     * change how many upgrades are paid out.
     */
    private int countPromise;
    public static String FREE_UPGRADE_TIMER_KEY = "fuctk";
    public UpgradeAdButton(Runnable runnable) {
        // Registering here means the ticket and core-data handlers below fire without further
        // setup.
        API.get(EventModule.class).registerEventListener(this);
        this.handler = runnable;

        sb = new CharArray();
        enabledContentBackground = Resources.getDrawable("ui-blue-button");
        disabledContentBackground = Resources.getDrawable("ui-gray-button");

        enabledOffsetBackground = Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#2e8bd3"));
        disabledOffsetBackground = Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.OLD_SILVER.getColor());

        setOffset(25);

        Resources resources = API.get(Resources.class);

        icon = new Image(resources.obtainDrawable("ui-ads-icon"));
        content.add(icon).size(60f);

        topLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, I18NKeys.FREE.getKey());

        bottomLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, I18NKeys.PLUS_N_LEVELS.getKey());

        Table table = new Table();
        content.add(table).padTop(-15);
        table.add(topLabel).padTop(10);
        table.row();
        bottomLabelCell = table.add(bottomLabel).height(70);

        // Starts disabled, so the ad path is closed until adReady or a positive ticket count
        // enables it.
        visuallyDisable();

        IAds ads = API.get(PlatformUtils.class).Ads();
        ads.registerRequester(this, KEY, AdUnits.getAdUnit("UPGRADE"));
        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Taken before the enabled check, so the toast path also overwrites any earlier
                // snapshot.
                countPromise = getCount();
                if (visuallyEnabled) {
                    ads.showAd(UpgradeAdButton.this);
                } else {
                    showAdUnableToast();
                }
            }
        });
        // May turn the button on straight away when the save data already holds ad tickets.
        reEvaluateIcon();
    }

    public int getCount() {
        return count;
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

    private void showAdUnableToast() {
        UIUtils.getAdUnavailableClickRunnable(this).run();
    }

    /**
     * With tickets above zero the button is enabled and shows the RW currency icon. With none it
     * goes back to the ad icon, and it is disabled only when the UPGRADE ad unit is not ready;
     * otherwise the current look is kept.
     */
    private void reEvaluateIcon() {
        if (API.get(ASaveData.class).get().adTickets > 0) {
            visuallyEnable();
            icon.setDrawable(Currency.RW.getDrawable());
        } else {
            if(!API.get(PlatformUtils.class).Ads().isAdUnitReady(AdUnits.getAdUnit("UPGRADE"))) {
                visuallyDisable();
            }

            icon.setDrawable(API.get(Resources.class).obtainDrawable("ui-ads-icon"));
        }
    }

    @EventHandler
    public void onCoreDataReadyEvent (CoreDataReadyEvent event) {
        reEvaluateIcon();
    }

    @EventHandler
    public void onTicketsCountUpdatedEvent (TicketsCountUpdatedEvent event) {
        reEvaluateIcon();
    }

    @Override
    protected void initContent(Drawable background) {
        super.initContent(background);

        contentCell.padRight(2f);
    }

    /**
     * Passes the count to the PLUS_N_LEVELS label so its text shows the same number the reward
     * will pay out.
     */
    public void setCount(int count) {
        this.count = count;
        bottomLabel.format(count);
    }

    @Override
    public void adUnavailable() {
        visuallyDisable();
    }

    @Override
    public void adReady() {
        visuallyEnable();
    }

    /**
     * Values of 100 or more are left unchanged; below that, each reward spends one. For example,
     * at 1 the counter drops to 0, is clamped to 0, and the FREE_UPGRADE_TIMER_KEY timer starts
     * with the cooldown read from the upgrade_rw_min_boundary_limit_cooldown integer. Then the
     * handler runs countPromise times, so a snapshot of 3 applies three upgrades.
     */
    @Override
    public void rewardGranted() {
        PlayerData data = API.get(SaveData.class).get();
        if(data.upAdsPerLevel < 100) {
            data.upAdsPerLevel--;
        }

        if(data.upAdsPerLevel <= 0) {
            final int cooldownTime = API.get(PlatformUtils.class).Firebase()
                    .getRCInt("upgrade_rw_min_boundary_limit_cooldown");
            data.upAdsPerLevel = 0;

            TimerManager timerManager = API.get(TimerManager.class);
            timerManager.startTimer(FREE_UPGRADE_TIMER_KEY, cooldownTime);
        }

        for (int i = 0; i < countPromise; i++) {
            handler.run();
        }

    }

    /**
     * Swaps both the content and offset drawables and clears the flag, so later clicks show the
     * toast.
     */
    public void visuallyDisable() {
        visuallyEnabled = false;
        content.setBackground(disabledContentBackground);
        offsetBackground.setDrawable(disabledOffsetBackground);
    }

    /**
     * Restores the blue drawables and sets the flag, so later clicks request the ad.
     */
    public void visuallyEnable() {
        visuallyEnabled = true;
        content.setBackground(enabledContentBackground);
        offsetBackground.setDrawable(enabledOffsetBackground);
    }
}
