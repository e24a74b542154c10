/*
 * Shows the player's balance of one currency and keeps it current through the event module. The
 * constructor sets the icon, registers the widget as a listener and loads the first value. After
 * that, currency updates, ticket-count changes and completed navigation each refresh the count. UC
 * is read from the rush controller's saved state, RW from the ad ticket count, and SC and HC from
 * save data.
 */
package com.dralevia.zombieoutpost.ui;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteState;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushStateModel;
import com.dralevia.zombieoutpost.ui.widgets.ACurrencyWidget;

public class MainCurrencyWidget extends ACurrencyWidget implements EventListener {
   private final Currency currency;

   public MainCurrencyWidget(Currency currency) {
      this(currency, GameFont.BOLD_28);
   }

   public MainCurrencyWidget(Currency currency, GameFont font) {
      super(font);
      this.currency = currency;
      this.currencyIcon.setDrawable(currency.getDrawable());
      // Registration happens before the first reload, so handlers can fire from here on.
      API.get(EventModule.class).registerEventListener(this);
      this.reloadValue();
   }

   @EventHandler
   public void onCurrencyUpdated(CurrencyUpdated event) {
      ICurrency currency = event.getCurrency();
      // Currency values are compared by identity, and updates for any other currency are ignored.
      if (currency == this.currency) {
         if (this.currency == Currency.UC) {
            // Reads UC directly from the rush state without the null checks that reloadValue
            // performs.
            this.setCount(ASMRushController.get().getSaveState().getState().getUpgradeCurrency());
         } else {
            this.reloadValue();
         }
      }

   }

   @EventHandler
   public void onTicketsCountUpdatedEvent(TicketsCountUpdatedEvent event) {
      // The ticket count is the RW balance, so only an RW widget reloads here.
      if (this.currency == Currency.RW) {
         this.reloadValue();
      }
   }

   public void reloadValue() {
      SaveData saveData = API.get(SaveData.class);
      PlayerData playerData = saveData.get();
      // Currencies with no case here fall to default and keep their current count.
      switch (this.currency) {
         case SC:
            this.setCount(saveData.getSc());
            break;
         case HC:
            this.setCount(playerData.getHc());
            break;
         case RW:
            this.setCount(playerData.adTickets);
            break;
         default:
            break;
         case UC:
            // If the controller, save state or state is null, the count stays as it was, and any
            // exception is printed rather than thrown.
            try {

               ASMRushController controller=ASMRushController.get();
               if(controller!=null){
                  ASMRushStateModel saveState= controller.getSaveState();
                  if(saveState!=null){
                     ASMLteState state=saveState.getState();
                     if(state!=null){
                        this.setCount(state.getUpgradeCurrency());
                     }
                  }
               }
            }catch (Exception e){
               e.printStackTrace();
            }
            break;
      }

   }

   @EventHandler
   public void onLevelStartedEvent(NavigationCompletedEvent event) {
      // Reloads after each completed navigation, so the count catches up with changes made while
      // the widget was not updated.
      this.reloadValue();
   }
}
