/*
 * Offers two ways to buy zombie pass caps: a rewarded-ad button and a hard-currency button, each
 * tied to its own reward payload. The ad path only starts a transaction on click. The caps are
 * granted later, when an AdRewardGrantedEvent with a matching placement arrives, which is why the
 * dialog registers itself as an event listener when it is constructed. The hard-currency path
 * grants caps from the callback given to its transaction. Both paths end in claimCaps, which
 * grants the payload, flies cap icons from the clicked button to the pass progress bar, refreshes
 * the pass page half a second later and closes the dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs.zombiepass;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.RVClickEvent;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.TransactionManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.ads.AdUnits;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.CapPayload;
import com.dralevia.zombieoutpost.logic.zombiepass.ZombiePassCurrency;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.EasyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.pages.ZombiePassPage;
import com.dralevia.zombieoutpost.ui.widgets.zombiepass.ZombiePassProgressBar;

public class ZombiePassCapPurchaseDialog extends ADialog implements EventListener {

	/**
	 * Hard-currency price of the right-hand offer; HC_VALUE is the number of caps that offer
	 * grants and RW_VALUE the number the ad offer grants.
	 */
	private final int HC_PRICE = 30;
	private final int HC_VALUE = 50;
	private final int RW_VALUE = 5;

	/**
	 * Placement and SKU of the ad offer; onAdRewardGrantedEvent compares each incoming placement
	 * against it to decide whether the reward belongs to this dialog.
	 */
	public static final String SKU = "rw_cup-purchase";

	private RewardPayload capHCRewardPayload;
	private RewardPayload capRWRewardPayload;

	private EasyCostButton hcCostButton;
	private EasyCostButton rwCostButton;

	public ZombiePassCapPurchaseDialog () {
		API.get(EventModule.class).registerEventListener(this);
	}

    @Override
    protected void constructContent(Table content) {
		// The buttons must exist before the payloads are built, because each CapPayload keeps its
		// button as the source actor that the fly-out animation starts from.
		initButtons();

		capHCRewardPayload = new RewardPayload();
		CapPayload cap = new CapPayload(HC_VALUE);
		cap.setSourceActor(hcCostButton);
		capHCRewardPayload.getRewards().add(cap);
		capHCRewardPayload.setOrigin("zombie-pass-cap-purchase");

		capRWRewardPayload = new RewardPayload();
		CapPayload rwCap = new CapPayload(RW_VALUE);
		rwCap.setSourceActor(rwCostButton);
		capRWRewardPayload.getRewards().add(rwCap);
		capRWRewardPayload.setOrigin("zombie-pass-cap-purchase");

		content.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(ColorLibrary.WHITE.getColor()));
		content.pad(20, 20, 60, 20);
		Table top = new Table();

		Table leftTable = new Table();

		Color topPatternColor = Color.valueOf("#e7af4f50");
		// The 5 and 50 shown on the panels are literals, not RW_VALUE and HC_VALUE, so changing a
		// granted amount means changing the matching literal here too.
		leftTable.add(getCapAmountTable(5, topPatternColor)).size(400, 450).row();
		leftTable.add(rwCostButton).padTop(25).height(175).minWidth(400);

		top.add(leftTable).pad(75);

		Table rightTable = new Table();
		Color hcPatternColor = Color.valueOf("#519f4f50");
		rightTable.add(getCapAmountTable(50, hcPatternColor)).size(400, 450).row();
		rightTable.add(hcCostButton).padTop(25).size(400, 175);
		top.add(rightTable).pad(75);

		content.add(top).width(1200);
    }

	private Table getCapAmountTable(int amount, Color panelColor) {
		Table panel = new Table();
		panel.setBackground(Squircle.SQUIRCLE_40.getDrawable(panelColor));
		Image capIcon = new Image(ZombiePassCurrency.CAP.getDrawable());
		capIcon.setScaling(Scaling.fit);

		ILabel amountLabel = Labels.make(FontSize.SIZE_70, FontType.BOLD, ColorLibrary.DAVIS_GRAY.getColor(), String.valueOf(amount));
		amountLabel.setAlignment(Align.center);

		panel.add(capIcon).size(200).row();
		panel.add(amountLabel).growX().padTop(10);
		return panel;
	}

	@Override
	protected Table constructContentWrapper() {
		Table wrapper = new Table();

		wrapper.add(titleSegment).growX().padBottom(10);
		wrapper.row();

		wrapper.add(content).grow().padLeft(10).padRight(10).padBottom(17);

		return wrapper;
	}

	private void initButtons() {
    	rwCostButton = new EasyCostButton(EasyOffsetButton.Style.YELLOW_BIG, GameFont.BOLD_36);
    	rwCostButton.setEnabledLabelColor(ColorLibrary.WHITE.getColor());
		// The ad offer is priced at zero RW units; the click only starts the transaction, and the
		// caps arrive through onAdRewardGrantedEvent rather than through a callback.
		Cost cost = Cost.make(Currency.RW, 0);
		cost.setSku(SKU);
    	rwCostButton.setCost(cost, AdUnits.getAdUnit(AdUnits.AD_UNIT.ZOMBIE_PASS_CAP));
    	rwCostButton.setOnClick(() -> {
			API.get(ASaveData.class).performTransaction(cost, "zombie-pass-cap-purchase");
    	});
    	hcCostButton = new EasyCostButton(EasyOffsetButton.Style.GREEN_BIG, GameFont.BOLD_36);
    	hcCostButton.setCost(new Cost<>(Currency.HC, HC_PRICE));
    	hcCostButton.getCost().setSku("red_cup");
    	// claimCaps runs from the callback passed to performTransaction, not directly on click, so
    	// the caps are tied to the hard-currency transaction.
    	hcCostButton.setOnClick(() -> {
			API.get(ASaveData.class).performTransaction(hcCostButton.getCost(), "zombie-pass-cap-purchase",
					"battle_pass", () -> {
			claimCaps(capHCRewardPayload);

				});
    	});
	}

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        titleLabel = Labels.make(getTitleFontSize(), FontType.BOLD, getTitleFontColor());
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);

        titleLabel.setText(getDialogTitle());

        titleSegment.add(titleLabel).pad(50).width(700);
    }

    @Override
    protected Drawable getDialogBackground() {
        return Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.PICTON_BLUE.getColor());
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.GET_CAPS.getKey();
    }

	@Override
	protected Color getTitleFontColor() {
		return ColorLibrary.WHITE.getColor();
	}

	@EventHandler
	public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
		// Rewards for other placements are ignored; for this one the ad payload is granted and a
		// save is forced so the granted caps are written at once.
		if(event.getPlacement().equals(SKU)) {
			claimCaps(capRWRewardPayload);
			API.get(SaveData.class).forceSave();
		}
	}

    /**
     * Grants the payload through the TransactionManager and, in its callback, animates at most 10
     * cap icons from the payload's source actor to the progress bar's cap icon: 5 for the ad
     * offer, and 10 for the 50-cap offer. The page progress update is delayed by 0.5 seconds with
     * a Timer, while the dialog hides right away.
     */
    private void claimCaps(RewardPayload capRewardPayload) {
		API.get(TransactionManager.class).grantReward(
				capRewardPayload,
				() -> {
					// Each payload built in constructContent holds one CapPayload, so the first
					// reward is the one that carries the source actor and the count.
					ARewardPayload reward = capRewardPayload.getRewards().first();
					ZombiePassPage zombiePassPage = GameUI.createOrGetPage(ZombiePassPage.class);
					ZombiePassProgressBar progressBar = zombiePassPage.getProgressBar();
					IconButton bottleCapIcon = progressBar.getBottleCapIcon();
					FlyOutCurrency.execute(ZombiePassCurrency.CAP.getDrawable(), reward.getSourceActor(), bottleCapIcon,
							Math.min(reward.getCount(), 10));
					Timer.schedule(new Timer.Task() {
						@Override
						public void run() {
							zombiePassPage.updateProgress();
						}
					}, 0.5f);
					hide();
				}
		);
	}



	@Override
	public void show() {
    	super.show();

		SaveData saveData = API.get(SaveData.class);
		PlayerData playerData = saveData.get();
		// The RV click event is fired with the context "caps" and either "LTE" or "main" only when
		// the player has no ad tickets left.
		if(playerData.adTickets == 0) {
			RVClickEvent.fire("caps", saveData.inLTE() ? "LTE" : "main");
		}
	}
}
