/*
 * Shows one currency's icon, its current amount and a plus button in a rounded peach panel, and
 * keeps the amount in step with the currency bank. The constructor registers the widget for
 * events, builds the row and fills the label once. After that, each MissionCurrencyChangedEvent
 * for the same currency re-reads the amount from CustomCurrencyBank. A click on the panel opens
 * the fight-voucher purchase dialog, or a source dialog for a source type looked up from the
 * currency's name.
 */
package com.dralevia.zombieoutpost.ui.widgets.cost;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceType;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceTypeSourceIdProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.arena.PurchaseFightVouchersDialog;

import java.util.Locale;

public class SimpleCurrencyWidget extends PressableTable implements EventListener {

	private ICurrency type;
	private final Label countLabel;

	private SourceTypeSourceIdProvider sourceType;

	public SimpleCurrencyWidget(ICurrency type) {
		// Registering first means onMissionCurrencyChanged is called for currency change events,
		// which is how the label stays current after the first refresh.
		API.get(EventModule.class).registerEventListener(this);

		setBackground(Squircle.SQUIRCLE_20.getDrawable(ColorLibrary.PEACH_LIGHT.getColor()));

		this.type = type;
		Image icon = new Image(type.getDrawable(), Scaling.fit);
		countLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#4b4340"));


		PressableTable plusButton = new PressableTable();
		plusButton.setBackground(Resources.getDrawable("ui/icons/ui-top-bar-plus-button"));

		// The lookup uses the currency's name. The click handler treats a null result as meaning
		// there is no source dialog to open.
		sourceType = SourceType.lookupByName(type.name());

		setOnClick(this::defaultHandleCurrencyWidgetClick);

		Table table = new Table();
		table.add(icon).size(83);
		table.add(countLabel).left().expandX().padLeft(30);
		// This empty expanding cell shares the leftover width with the label cell, which keeps the
		// plus button at the right edge.
		table.add().expandX();
		table.add(plusButton).spaceLeft(30).size(61);

		add(table).pad(10).growX();
		refreshLabel();
	}

	private void defaultHandleCurrencyWidgetClick() {
		// FIGHT_VOUCHER is checked first, so it opens the purchase dialog even if a source type
		// exists for it. Any other currency without a source type does nothing when clicked.
		if (type == CustomCurrency.FIGHT_VOUCHER) {
			DialogManager.show(PurchaseFightVouchersDialog.class);
		} else if(sourceType != null) {
			DialogManager.showSourceTarget(sourceType.getSourceId());
		}
	}

	private void refreshLabel() {
		int amount = CustomCurrencyBank.getAmount(type);
		if(CustomCurrency.isLimited(type)) {
			// A limited currency shows its amount over its cap, so an amount of 3 with a limit of
			// 5 shows "3/5".
			countLabel.setText(MiscUtils.append(amount, "/", type.getLimit()));
		} else {
			// An unlimited amount uses the default locale's grouping, so 12345 shows as "12,345"
			// in an English locale.
			countLabel.setText(String.format(Locale.getDefault(), "%,d", amount));
		}

	}


	@EventHandler
	public void onMissionCurrencyChanged(MissionCurrencyChangedEvent missionCurrencyChangedEvent) {
		// The comparison is by identity, so only events for this exact currency constant refresh
		// the label.
		if(missionCurrencyChangedEvent.getCurrencyType() == type) {
			refreshLabel();
		}
	}
}
