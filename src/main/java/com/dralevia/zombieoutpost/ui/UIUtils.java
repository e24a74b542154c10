/*
 * Maps shop and reward payloads to bordered icons and to Runnables that react when a reward is
 * tapped, and also holds price-conversion, layout, listener and fade helpers for scene2d widgets.
 * Tap handling starts at getOnRewardClickRunnable, which opens info dialogs for chest, character
 * and skin payloads and passes every other payload to getToastForReward. There, chains of
 * instanceof checks pick a handler, and the first matching branch decides the result. Handlers
 * either show a toast beside the given actor through ToastSystem, or fetch a dialog from
 * DialogManager, fill it and show it. Some handlers translate their text when the Runnable is
 * built and others only when it runs. The layout helpers build fill-parent Tables that are added
 * as free children over an existing Table rather than placed in its cells.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.billing.IAPData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.data.books.BookItemData;
import com.dralevia.zombieoutpost.data.drones.DronePart;
import com.dralevia.zombieoutpost.data.drones.DronePartData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.farm.data.Herb;
import com.dralevia.zombieoutpost.farm.data.HerbItemData;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.farm.ui.dialog.HerbInfoDialog;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.gear.RandomBlueprintPayload;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.logic.shop.AdTicketPayload;
import com.dralevia.zombieoutpost.logic.shop.AvatarPayload;
import com.dralevia.zombieoutpost.logic.shop.BookPayload;
import com.dralevia.zombieoutpost.logic.shop.CharacterPayload;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.DronePartPayload;
import com.dralevia.zombieoutpost.logic.shop.FramePayload;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.HerbPayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearPayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearRandomSkinPayload;
import com.dralevia.zombieoutpost.logic.shop.PetPayload;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;
import com.dralevia.zombieoutpost.logic.shop.SmartPayload;
import com.dralevia.zombieoutpost.logic.shop.SpecialBattlePassPayload;
import com.dralevia.zombieoutpost.logic.shop.TacticalPayload;
import com.dralevia.zombieoutpost.logic.shop.TimedBoostPayload;
import com.dralevia.zombieoutpost.logic.shop.TitlePayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.pets.ui.dialogs.info.PetInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.CharacterInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.ChestInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.gears.TradeGearInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.info.DroneInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.info.books.BookInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.info.tactical.TacticalInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.MilitaryGearItemInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.SkinInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.SkinTierGlossary;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public class UIUtils {

    /**
     * Checks payload types in a fixed order and returns the first matching special icon; any other
     * payload type falls back to its own getIcon(). CurrencyPayload goes through
     * getBorderedIconForCurrency, so a currency identifier without a bordered case ends up with
     * the currency's plain drawable.
     */
    public static Drawable getBorderedDrawable(ARewardPayload payload) {
        if (payload instanceof HCPayload) {
            return getGemIcon((HCPayload) payload);
        } else if (payload instanceof CurrencyPayload) {
            return getBorderedIconForCurrency(((CurrencyPayload) payload).getType());
        } else if (payload instanceof ScalableSCPayload) {
            return getSCIcon();
        } else if (payload instanceof ChestPayload) {
            return getChestIcon((ChestPayload) payload);
        } else if (payload instanceof TimedBoostPayload) {
            return getSpecialBoosterIcon((TimedBoostPayload) payload);
        } else if (payload instanceof AdTicketPayload) {
            return Resources.getDrawable("ui-bordered-ad-tickets-icon");
        }
        return payload.getIcon();
    }

    /**
     * Every ScalableSCPayload gets this one coin-chest drawable; nothing in the payload changes
     * it.
     */
    private static Drawable getSCIcon() {
        return Resources.getDrawable("ui-coin-chest");
    }

    /**
     * Builds the resource name ui-bordered-chest-<name>-icon after renaming the basic family. A
     * name that is exactly "basic" becomes "common", and a longer name starting with "basic" (for
     * example "basic2") becomes "basic". Other names pass through unchanged. If the lookup throws
     * any Exception, the payload's own icon is returned instead.
     */
    private static Drawable getChestIcon(ChestPayload payload) {
        String chestName = payload.getName();
        if (chestName.startsWith("basic")) {
            if (chestName.equals("basic")){
                chestName = "common";
            } else {
                chestName = "basic";
            }
        }
        Drawable drawable = null;
        try {
            drawable = Resources.getDrawable("ui-bordered-chest-" + chestName + "-icon");
        } catch (Exception e) {
            drawable = payload.getIcon();
        }
        return drawable;
    }

    /**
     * Reads the "icon" attribute from the timed perk's XML and looks up that name with the
     * "-strock" suffix appended. Only GdxRuntimeException from the lookup is caught, in which case
     * the payload's own icon is returned.
     */
    private static Drawable getSpecialBoosterIcon(TimedBoostPayload payload) {
        String perkId = payload.getPerkId();
        TimedPerkData timedPerk = GameData.get().getTimedPerk(perkId);

        String icon = timedPerk.getXml().get("icon");
        try {
            return Resources.getDrawable(icon + "-strock");
        } catch (GdxRuntimeException exception) {
            return payload.getIcon();
        }
    }

    /**
     * The payload argument is not read, so every HCPayload shows the HC currency drawable.
     */
    private static Drawable getGemIcon(HCPayload payload) {
        return Currency.HC.getDrawable();
    }

    /**
     * Switches on the currency identifier string, and each listed identifier maps to one fixed
     * resource name; for example, "pet_bones" yields ui-bordered-bone-icon. Any identifier not
     * listed returns currency.getDrawable().
     */
    public static Drawable getBorderedIconForCurrency(ICurrency currency) {
        switch (currency.getIdentifier()){
            case "hc":
                return Resources.getDrawable("ui-bordered-gem-icon");
            case "pet_bones":
                return Resources.getDrawable("ui-bordered-bone-icon");
            case "green_voucher":
                return Resources.getDrawable("ui-bordered-tactical-voucher-icon");
            case "pet_voucher":
                return Resources.getDrawable("ui-bordered-pet-voucher-icon");
            case "blue_voucher":
                return Resources.getDrawable("ui-bordered-blue-voucher-icon");
            case "loot_shovels":
                return Resources.getDrawable("ui-bordered-shovel-icon");
            case "tier_coin":
                return Resources.getDrawable("ui-bordered-tier-coin-icon");
            case "black_voucher":
                return Resources.getDrawable("ui-avatar-voucher-chest");
            case "rw":
                return Resources.getDrawable("ui-bordered-ad-tickets-icon");
        }

        return currency.getDrawable();
    }

    /**
     * Returns I18N keys for hc, rw and sc. For uc it translates the key through Localization and
     * returns the translated text. Every other identifier returns currency.getTitle(). Callers
     * therefore get either a key or display text, depending on the currency.
     */
    public static String getCurrencyTitle(Currency currency) {
        switch (currency.getIdentifier()){
            case "hc":
                return I18NKeys.GEMS.getKey();
            case "rw":
                return I18NKeys.AD_TICKETS.getKey();
            case "uc":
                Localization localization = API.get(Localization.class);
                return localization.getTranslatedKey("@UPGRADE_CURRENCY_NAME").toString();
            case "sc":
                return I18NKeys.COINS.getKey();
        }

        return currency.getTitle();
    }

    /**
     * Entry point for reward taps. A chest payload gets a Runnable that opens ChestInfoDialog,
     * because false selects the dialog branch. A character payload opens CharacterInfoDialog, and
     * an item-skin payload opens SkinInfoDialog. Every other payload is resolved by
     * getToastForReward.
     */
    public static Runnable getOnRewardClickRunnable(Actor actor, ARewardPayload payload, boolean showToastForMergedSkin) {
        if (payload instanceof ChestPayload) {
            return getOnChestClickRunnable(actor, (ChestPayload) payload, false);
        } else if (payload instanceof CharacterPayload) {
            return getOnCharacterClickRunnable((CharacterPayload) payload);
        } else if (payload instanceof MilitaryGearItemSkinPayload) {
            return getOnMilitaryGearSkinRunnable((MilitaryGearItemSkinPayload) payload);
        }

        return UIUtils.getToastForReward(actor, payload);
    }

    /**
     * Two instanceof chains pick the handler, and each matching branch returns at once, so a
     * payload that matches an earlier type never reaches a later one. When chest and character
     * payloads come straight here, they produce toasts, not the dialogs that
     * getOnRewardClickRunnable opens for them. A payload matching no branch gets an empty
     * Runnable.
     */
    public static Runnable getToastForReward(Actor actor, ARewardPayload payload) {
        if (payload instanceof HCPayload) {
            return UIUtils.getOnHCClickRUnnable(actor);
        } else if (payload instanceof MilitaryGearRandomSkinPayload) {
            return UIUtils.getOnMilitaryRandomSkinPayloadItemClickRunnable((MilitaryGearRandomSkinPayload) payload);
        } else if (payload instanceof MilitaryGearPayload) {
            return UIUtils.getOnMilitaryGearClickRunnable((MilitaryGearPayload) payload);
        } else if (payload instanceof UndecidedItemPayload) {
            return UIUtils.getOnUndecidedItemClickRunnable((UndecidedItemPayload) payload, actor);
        } else if (payload instanceof AdTicketPayload) {
            return UIUtils.getOnAdTicketClickRunnable(actor, I18NKeys.AD_TICKETS.getKey());
        } else if (payload instanceof CurrencyPayload) {
            return UIUtils.getOnMissionCurrencyClickRunnable(actor, ((CurrencyPayload) payload).getType());
        } else if (payload instanceof ScalableSCPayload) {
            return () -> {};
        } else if (payload instanceof ChestPayload) {
            // The chest data is looked up by name in GameData's chest map and passed with the
            // toast flag set, so a tap shows the chest title.
            String chestName = ((ChestPayload) payload).getName();
            return UIUtils.getOnChestClickRunnable(actor, GameData.get().getChestMap().get(chestName), true);
        } else if (payload instanceof TimedBoostPayload) {
            String perkId = ((TimedBoostPayload) payload).getPerkId();
            return UIUtils.getOnTimedBoostClickRunnable(actor, GameData.get().getTimedPerk(perkId));
        } else if (payload instanceof CharacterPayload) {
            return UIUtils.getOnCharacterClickRunnable(actor, ((CharacterPayload) payload).getName());
        } else if (payload instanceof SpecialBattlePassPayload) {
            // Only chest and character contents of a battle-pass wrapper are unwrapped here. For
            // any other inner payload, control continues to the second chain with the wrapper
            // itself.
            ARewardPayload innerPayload = ((SpecialBattlePassPayload) payload).getPayload();
            if (innerPayload instanceof ChestPayload) {
                String chestName = ((ChestPayload) innerPayload).getName();
                return UIUtils.getOnChestClickRunnable(actor, GameData.get().getChestMap().get(chestName), true);
            } else if (innerPayload instanceof CharacterPayload) {
                return UIUtils.getOnCharacterClickRunnable(actor, ((CharacterPayload) innerPayload).getName());
            }
        }

        if (payload instanceof RandomBlueprintPayload) {
            return UIUtils.getOnBlueprintClickRunnable(actor, (RandomBlueprintPayload) payload);
        } else if (payload instanceof SmartPayload) {
            // The payload chosen by chooseEligible goes back through the full entry point, so a
            // chosen chest opens its dialog rather than a toast. chooseEligible runs when the
            // Runnable is built, not when it is tapped.
            return UIUtils.getOnRewardClickRunnable(actor, ((SmartPayload) payload).chooseEligible(), false);
        } else if (payload instanceof UnlockFeaturePayload) {
            return UIUtils.getOnUnlockFeatureClickRunnable(actor, (UnlockFeaturePayload) payload);
        } else if (payload instanceof TitlePayload) {
            return UIUtils.getOnTitleClickRunnable(actor, (TitlePayload) payload);
        } else if (payload instanceof FramePayload) {
            return UIUtils.getOnFrameClickRunnable(actor, (FramePayload) payload);
        } else if (payload instanceof AvatarPayload) {
            return UIUtils.getOnAvatarClickRunnable(actor, (AvatarPayload) payload);
        } else if (payload instanceof PetPayload){
            return UIUtils.getOnPetClickRunnable(actor, (PetPayload) payload);
        } else if (payload instanceof TacticalPayload){
            return UIUtils.getOnTacticalClickRunnable(actor, (TacticalPayload) payload);
        } else if (payload instanceof DronePartPayload){
            return UIUtils.getOnDroneClickRunnable(actor, (DronePartPayload) payload);
        } else if (payload instanceof BookPayload){
            return UIUtils.getOnBookClickRunnable(actor, (BookPayload) payload);
        } else if (payload instanceof HerbPayload){
            return UIUtils.getOnHerbClickRunnable(actor, (HerbPayload) payload);
        }

        // Payload types matched by no branch, including ScalableSCPayload above, do nothing when
        // tapped.
        return () -> {};
    }

    public static Runnable getOnTitleClickRunnable(Actor actor, TitlePayload payload) {
        return () -> {
            // The title key is translated at tap time and then inserted into the TITLE_N format
            // string.
            CharSequence title = API.get(Localization.class).getTranslatedKey(payload.getTitle());
            CharSequence toastText = API.get(Localization.class).format(I18NKeys.TITLE_N.getKey(), title);
            ToastSystem.getInstance().showToast(actor, toastText, GameFont.BOLD_28);
        };
    }

    /**
     * Every frame payload shows the same FRAME key, and the avatar handler below does the same
     * with AVATAR; neither reads the payload.
     */
    public static Runnable getOnFrameClickRunnable(Actor actor, FramePayload payload) {
        return () -> {
            CharSequence toastText = I18NKeys.FRAME.getKey();
            ToastSystem.getInstance().showToast(actor, toastText, GameFont.BOLD_28);
        };
    }

    public static Runnable getOnAvatarClickRunnable(Actor actor, AvatarPayload payload) {
        return () -> {
            CharSequence toastText = I18NKeys.AVATAR.getKey();
            ToastSystem.getInstance().showToast(actor, toastText, GameFont.BOLD_28);
        };
    }

    /**
     * At tap time, a null name or a name with no item data ends the Runnable without showing
     * anything. If PetsManager.getItem finds an owned pet, the dialog is filled with that
     * instance; otherwise it gets the static item data. The dialog is shown only after it has been
     * filled. The tactical, book and herb handlers below follow the same sequence with their own
     * managers and dialogs.
     */
    public static Runnable getOnPetClickRunnable(Actor actor, PetPayload payload) {
        return () -> {
            String name = payload.getName();
            if(name == null) return;
            PetItemData itemData = PetsManager.getItemData(name);
            if(itemData == null) return;
            Pet item = PetsManager.getItem(name);
            if(item == null){
                DialogManager.get(PetInfoDialog.class).setGameData(itemData);
            } else {
                DialogManager.get(PetInfoDialog.class).setData(item);
            }
            DialogManager.show(PetInfoDialog.class);
        };
    }

    public static Runnable getOnTacticalClickRunnable(Actor actor, TacticalPayload payload) {
        return () -> {
            String name = payload.getName();
            if(name == null) return;
            TacticalItemData itemData = TacticalsManager.getItemData(name);
            if(itemData == null) return;
            TacticalItem item = TacticalsManager.getItem(name);
            if(item == null){
                DialogManager.get(TacticalInfoDialog.class).setGameData(itemData);
            } else {
                DialogManager.get(TacticalInfoDialog.class).setData(item);
            }
            DialogManager.show(TacticalInfoDialog.class);
        };
    }

    /**
     * Follows the same owned-or-catalog sequence as pets, keyed by part id. When the part has no
     * save data, setNotOwnedPartData is also called on the same dialog instance, after
     * setGameData.
     */
    public static Runnable getOnDroneClickRunnable(Actor actor, DronePartPayload payload) {
        return () -> {
            String identifier = payload.getId();
            if(identifier == null) return;
            DronePartData partData = DronesManager.getPartData(identifier);
            if(partData == null) return;
            DronePart droneSaveData = DronesManager.getDroneSaveData(identifier);
            if (droneSaveData == null) {
                DialogManager.get(DroneInfoDialog.class).setGameData(partData);
                DialogManager.get(DroneInfoDialog.class).setNotOwnedPartData();
            } else {
                DialogManager.get(DroneInfoDialog.class).setData(droneSaveData);
            }
            DialogManager.show(DroneInfoDialog.class);
        };
    }

    public static Runnable getOnBookClickRunnable(Actor actor, BookPayload payload) {
        return () -> {
            String name = payload.getName();
            if(name == null) return;
            BookItemData itemData = BooksManager.getItemData(name);
            if(itemData == null) return;
            Book item = BooksManager.getItem(name);
            if(item == null){
                DialogManager.get(BookInfoDialog.class).setGameData(itemData);
            } else {
                DialogManager.get(BookInfoDialog.class).setData(item);
            }
            DialogManager.show(BookInfoDialog.class);
        };
    }

    public static Runnable getOnHerbClickRunnable(Actor actor, HerbPayload payload) {
        return () -> {
            String name = payload.getName();
            if(name == null) return;
            HerbItemData itemData = FarmManager.getItemData(name);
            if(itemData == null) return;
            Herb item = FarmManager.getItem(name);
            if(item == null){
                DialogManager.get(HerbInfoDialog.class).setGameData(itemData);
            } else {
                DialogManager.get(HerbInfoDialog.class).setData(item);
            }
            DialogManager.show(HerbInfoDialog.class);
        };
    }

    /**
     * Fills SkinInfoDialog with the payload's skin data before showing it.
     */
    public static Runnable getOnMilitaryGearSkinRunnable(MilitaryGearItemSkinPayload payload) {
        return () -> {
            DialogManager.get(SkinInfoDialog.class).setData(payload.getSkinData());
            DialogManager.show(SkinInfoDialog.class);
        };
    }

    /**
     * The null checks run at tap time, so a payload without an item gives a tap that does nothing
     * instead of opening the dialog.
     */
    public static Runnable getOnMilitaryGearClickRunnable(MilitaryGearPayload payload) {
        return () -> {
            if (payload == null) return;
            MilitaryGear item = payload.getItem();
            if (item == null) return;
            DialogManager.get(MilitaryGearItemInfoDialog.class).setData(item);
            DialogManager.show(MilitaryGearItemInfoDialog.class);
        };
    }

    public static Runnable getOnAdTicketClickRunnable(Actor actor, String adTicketsKey) {
        // The key is translated once, when the Runnable is built, and the lambda only reuses that
        // captured text.
        CharSequence toastText = API.get(Localization.class).getTranslatedKey(adTicketsKey);
        return () -> {
            ToastSystem.getInstance().showToast(actor, toastText, GameFont.BOLD_28);
        };
    }

    public static Runnable getOnHCClickRUnnable(Actor actor) {
        // Translates the fixed "GEMS" key when the Runnable is built, not at tap time.
        CharSequence toastText = API.get(Localization.class).getTranslatedKey("GEMS");
        return () -> {
            ToastSystem.getInstance().showToast(actor, toastText, GameFont.BOLD_28);
        };
    }

    private static Runnable getOnPetClickRunnable(Actor actor) {
        return () -> {
            CharSequence charSequence = I18NKeys.UNIQUE_PET.getKey();
            ToastSystem.getInstance().showToast(actor, charSequence, GameFont.BOLD_28);
        };
    }

    /**
     * An exact item filter takes precedence: its PeacefulGearItemData is fetched from GameData's
     * item map, and setData is applied to the TradeGearInfoDialog instance that DialogManager.show
     * returns. Otherwise, a rarity filter produces a toast with the translated rarity title placed
     * in the RARITY_ITEM format. With neither filter set, the tap does nothing.
     */
    private static Runnable getOnUndecidedItemClickRunnable(UndecidedItemPayload payload, Actor actor) {
        return () -> {
            if (payload.getExactItemFilter() != null) {
                String exactItemFilter = payload.getExactItemFilter();
                GameData gameData = API.get(GameData.class);
                PeacefulGearItemData itemData = gameData.getItemMap().get(exactItemFilter);
                TradeGearInfoDialog dialog = DialogManager.show(TradeGearInfoDialog.class);
                dialog.setData(itemData);
            } else if (payload.getRarityFilter() != null) {
                Localization localization = API.get(Localization.class);
                CharSequence rarityName = localization.getTranslatedKey(payload.getRarityFilter().getTitle());
                CharSequence format = localization.format(I18NKeys.RARITY_ITEM.getKey(), rarityName);

                ToastSystem.getInstance().showToast(actor, format, GameFont.BOLD_28);
            }
        };
    }

    /**
     * Gives the glossary dialog the payload's skin tier before showing it.
     */
    public static Runnable getOnMilitaryRandomSkinPayloadItemClickRunnable(MilitaryGearRandomSkinPayload payload) {
        return () -> {
            SkinTierGlossary skinTierGlossary = DialogManager.get(SkinTierGlossary.class);
            skinTierGlossary.setData(payload.getSkinTier());
            DialogManager.show(SkinTierGlossary.class);
        };
    }

    /**
     * Resolves the chest name to ChestData through GameData's chest map when the Runnable is
     * built, then delegates. True selects a title toast, and false selects ChestInfoDialog.
     */
    public static Runnable getOnChestClickRunnable(Actor actor, ChestPayload payload, boolean showToastWhenDifferent) {
        String name = payload.getName();
        return getOnChestClickRunnable(actor, GameData.get().getChestMap().get(name), showToastWhenDifferent);
    }

    /**
     * The flag is checked once, at build time, so the returned Runnable always performs the same
     * one of the two actions. The dialog branch calls setData on the instance that show returns.
     */
    private static Runnable getOnChestClickRunnable(Actor actor, ChestData data, boolean showToastWhenDifferent) {
        if (!showToastWhenDifferent) {
            return () -> {
                DialogManager.show(ChestInfoDialog.class).setData(data);
            };
        } else {
            return () -> {
                ToastSystem.getInstance().showToast(actor, data.getTitle(), GameFont.BOLD_28);
            };
        }
    }

    /**
     * Shows the currency's own title, read at tap time.
     */
    public static Runnable getOnMissionCurrencyClickRunnable(Actor actor, ICurrency type) {
        return () -> {
            ToastSystem.getInstance().showToast(actor, type.getTitle(), GameFont.BOLD_28);
        };
    }

    /**
     * Shows the perk description through the showToast overload that also takes 650, as the
     * blueprint, unlock-feature and no-ads toasts below do.
     */
    private static Runnable getOnTimedBoostClickRunnable(Actor actor, TimedPerkData timedPerk) {
        return () -> {
            ToastSystem.getInstance().showToast(actor, timedPerk.getDescription(), 650, GameFont.BOLD_28);
        };
    }

    /**
     * Dialog variant: looks up CharacterData by name at tap time, shows CharacterInfoDialog, then
     * sets the data on the returned instance.
     */
    public static Runnable getOnCharacterClickRunnable(CharacterPayload payload) {
        return () -> {
            CharacterData data = GameData.get().getCharacterMap().get(payload.getName());
            CharacterInfoDialog characterInfoDialog = DialogManager.show(CharacterInfoDialog.class);
            characterInfoDialog.setData(data);
        };
    }

    /**
     * Toast variant: the character data and both translated lines are resolved while the Runnable
     * is built, so data.getTitle() is read before any tap.
     */
    public static Runnable getOnCharacterClickRunnable(Actor actor, String payload) {
        CharacterData data = GameData.get().getCharacterMap().get(payload);
        CharSequence uniqueCharacter = API.get(Localization.class).getTranslatedKey(I18NKeys.UNIQUE_CHARACTER.getKey());
        CharSequence characterName = API.get(Localization.class).getTranslatedKey(data.getTitle());

        // MiscUtils.builder is a shared CharArray, so its length is reset before use. The text is
        // copied out with toString before returning, which keeps the captured string unchanged
        // when the builder is reused later.
        CharArray builder = MiscUtils.builder;
        builder.setLength(0);

        // Builds two lines in libGDX colour markup, where "[#...]" switches colour. The first line
        // holds the translated UNIQUE_CHARACTER text in the OUTER_SPACE colour, and the second
        // holds the character name in the EXOTIC rarity text colour.
        builder.append("[#").append(ColorLibrary.OUTER_SPACE.getColor()).append("]").append(uniqueCharacter);
        builder.append("\n");
        builder.append("[#").append(RarityStyle.EXOTIC.getTextColor()).append("]").append(characterName);

        String text = builder.toString();

        return () -> {
            ToastSystem.getInstance().showToast(actor, text, 650, GameFont.BOLD_28, Color.WHITE);
        };
    }

    public static Runnable getOnBlueprintClickRunnable(Actor actor, RandomBlueprintPayload payload) {
        // The branch is chosen when the Runnable is built. With a rarity filter, the rarity title
        // is translated at tap time and inserted into the RARITY_BLUEPRINT format; without one,
        // the generic BLUEPRINTS toast is shown.
        if (payload.getRarityFilter() != null) {
            return () -> {
                Localization localization = API.get(Localization.class);
                CharSequence rarityName = localization.getTranslatedKey(payload.getRarityFilter().getTitle());
                CharSequence format = localization.format(I18NKeys.RARITY_BLUEPRINT.getKey(), rarityName);

                ToastSystem.getInstance().showToast(actor, format, GameFont.BOLD_28);
            };
        } else {
            return () -> {
                ToastSystem.getInstance().showToast(actor, I18NKeys.BLUEPRINTS.getKey(), 650, GameFont.BOLD_28);
            };
        }
    }

    public static Runnable getOnUnlockFeatureClickRunnable(Actor actor, UnlockFeaturePayload payload) {
        return () -> {
            // The toast text is the payload's mini text, read at tap time.
            ToastSystem.getInstance().showToast(actor, payload.getMiniText(), 650, GameFont.BOLD_28);
        };
    }

    public static Runnable getAdUnavailableClickRunnable(Actor actor) {
        return () -> {
            ToastSystem.getInstance().showToast(actor, I18NKeys.NO_ADS_AVAILABLE.getKey(), 650, GameFont.BOLD_28);
        };
    }

    /**
     * Asks the billing service for one fixed gem-pack SKU and returns that SKU's currency code.
     * When billing has no data for the SKU, it falls back to "USD", the base that USDToLocal
     * converts from.
     */
    public static String getLocalCurrency() {
        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        IAPData skuData = platformUtils.Billing().getSkuData("com.dralevia.zombieoutpost.gempack1");

        if (skuData == null) {
            return "USD";
        }

        return skuData.getCurrencyCode();
    }

    /**
     * Uses rounded output by default.
     */
    public static String USDToLocal(float valueInUSD, float usdExchangeRate) {
        return USDToLocal(valueInUSD, usdExchangeRate, true);
    }

    /**
     * Multiplies the USD value by the rate, then picks a format from the rounded integer. Example
     * with 4.99 USD: a rate of 100 gives 499, returned as "499", or as the raw float text when
     * rounded is false. A rate of 1000 gives 4990, which lies between 1000 and 9998 and goes to
     * MiscUtils.formatNumber. A rate of 3000 gives 14970, which goes to BigNumber's friendly
     * string. Exactly 999 or 9999 fails both range tests and is returned plainly, and rounded
     * matters only on that plain path.
     */
    public static String USDToLocal(float valueInUSD, float usdExchangeRate, boolean rounded) {
        float value = valueInUSD * usdExchangeRate;
        int mod = Math.round(value);

        if (mod > 999 && mod < 9999) {
            return MiscUtils.formatNumber(mod);
        }

        if (mod > 9999) {
            // The BigNumber comes from a pool, so its text is copied out with toString before
            // free() returns the object to the pool.
            BigNumber pool = BigNumber.pool(mod);
            String stringValue = pool.getFriendlyString(1, true, false).toString();
            pool.free();
            return stringValue + "";
        }

        if (rounded) {
            return mod + "";
        } else {
            return value + "";
        }
    }

    /**
     * setText comes first, and format is then applied to that text with the hour count.
     */
    public static void configureTimeLabelWithHours(ILabel label, int amount) {
        label.setText(I18NKeys.SKIP_X_HOURS.getKey());
        label.format(amount);
    }

    /**
     * Puts the icon in a size-by-size cell with the label to its right on the same row. The
     * spacing is set through defaults() before either add, because Table defaults only affect
     * cells added afterwards.
     */
    public static Table wrapLabelAndIcon(ILabel label, Image icon, int size, int spaceBetween) {
        Table table = new Table();

        int spacing = spaceBetween;
        table.defaults().space(spacing);

        table.add(icon).size(size);
        table.add(label);

        return table;
    }

    public static Table wrapLabelAndIcon(ILabel label, Image icon, int size) {
        // Uses a default gap of 7 between icon and label.
        return wrapLabelAndIcon(label, icon, size, 7);
    }

    /**
     * Wraps the drawable in an Image with Scaling.fit, so it keeps its aspect ratio inside the
     * square cell.
     */
    public static Table wrapLabelAndIcon(ILabel label, Drawable icon, int size) {
        return wrapLabelAndIcon(label, new Image(icon, Scaling.fit), size);
    }

    /**
     * Walks up from the actor through its ancestors. At each step whose parent is a Table, it asks
     * that Table for the cell holding the current actor and returns the first hit. For an actor
     * nested in a plain Group, the result is the cell of the nearest ancestor that sits directly
     * in a Table. Returns null when no such cell exists, or when actor is null.
     */
    public static <T extends Actor> Cell<T> findCell(T actor) {
        Actor currentActor = actor;

        while (currentActor != null) {
            if (currentActor.getParent() instanceof Table) {
                Table parent = (Table) currentActor.getParent();
                Cell<T> cell = parent.getCell((T) currentActor);

                if (cell != null) {
                    return parent.getCell((T) currentActor);
                }
            }

            currentActor = currentActor.getParent();
        }

        return null;
    }

    /**
     * Creates a fill-parent Table holding the target in an expanded cell, which centres it, and
     * adds that Table to current with addActor. It therefore overlays current instead of taking a
     * cell in current's layout. The returned cell lets callers align or pad the target afterwards.
     */
    public static <T extends Actor> Cell<T> wrap(T targetTable, Table current) {
        Table tableParent = new Table();
        tableParent.setFillParent(true);

        Cell<T> cell = tableParent.add(targetTable).expand();

        current.addActor(tableParent);

        return cell;
    }

    /**
     * Builds a fill-parent overlay with the tinted shadow image stretched along the bottom edge,
     * inset 8 on each side. The caller must add the returned Table to a parent for it to appear.
     */
    public static Table getBottomShadowActor(Color lowerShadowColor) {
        Image widget = new Image(Resources.getDrawable("game-ui-missions-lower-shadow", lowerShadowColor));

        Table shadowTable = new Table();
        shadowTable.setFillParent(true);

        shadowTable.add(widget).bottom().growX().expand().padLeft(8).padRight(8);

        return shadowTable;
    }

    /**
     * Same as the bottom shadow but pinned to the top with no side inset; expandY combined with
     * top() pushes the image to the upper edge.
     */
    public static Table getTopShadowActor(Color lowerShadowColor) {
        Image widget = new Image(Resources.getDrawable("game-ui-missions-upper-shadow", lowerShadowColor));
        Table shadowTable = new Table();
        shadowTable.setFillParent(true);

        shadowTable.add(widget).top().growX().expandY();

        return shadowTable;
    }

    /**
     * Adds a top shadow in a fixed colour and returns it, so the caller can reorder or remove it
     * later.
     */
    public static Table addTopShadowActor(Table table) {
        Table shadowTable = UIUtils.getTopShadowActor(Color.valueOf("#FFFFFF59"));
        table.addActor(shadowTable);
        return shadowTable;
    }

    /**
     * Overlays a strip of the tinted white pixel, 10 high and spanning the full width, along the
     * bottom edge. It is added as a free child, not as a cell.
     */
    public static void addBottomSeparator(Table table, Color color) {
        Image widget = new Image(Resources.getDrawable("ui-white-pixel", color));
        Table shadowTable = new Table();
        shadowTable.setFillParent(true);

        shadowTable.add(widget).expand().bottom().growX().height(10);

        table.addActor(shadowTable);
    }

    /**
     * Mirrors addBottomSeparator, with the strip pinned to the top edge.
     */
    public static void addTopSeparator(Table table, Color color) {
        Image widget = new Image(Resources.getDrawable("ui-white-pixel", color));
        Table shadowTable = new Table();
        shadowTable.setFillParent(true);

        shadowTable.add(widget).expand().top().growX().height(10);

        table.addActor(shadowTable);
    }

    /**
     * Stops every touch-down and click event this listener sees from propagating to ancestor
     * actors' listeners. Returning true from touchDown claims the touch, so the rest of that
     * touch's events come back to this listener.
     */
    public static ClickListener getTouchdownConsumeListener() {
        return new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                event.stop();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.stop();
                return true;
            }
        };
    }

    /**
     * Variant with no cancel callback.
     */
    public static ClickListener getHighlightCancelListener(final Actor actor) {
        return getHighlightCancelListener(actor, null);
    }

    /**
     * Works once per attachment: super.clicked updates ClickListener's tap state, then
     * highlighting is disabled and the listener removes itself from the given actor. That actor
     * must be the one the listener was added to. The optional callback runs last, after the
     * removal.
     */
    public static ClickListener getHighlightCancelListener(final Actor actor, Runnable onCancel) {
        return new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameUI.getUIHighlightSystem().disableHighlight();
                actor.removeListener(this);
                if (onCancel != null) onCancel.run();
            }
        };
    }

    /**
     * Uses a 0.5 second delay.
     */
    public static void animateAppear(Actor actor) {
        animateAppear(actor, 0.5f);
    }

    /**
     * Running actions are cleared first and alpha is set to 0 at once. The actor therefore stays
     * invisible during the delay, and an earlier fade cannot interfere with this one. The fade-in
     * then lasts 0.2 seconds.
     */
    public static void animateAppear(Actor actor, float delay) {
        actor.clearActions();
        actor.getColor().a = 0f;

        actor.addAction(Actions.sequence(Actions.delay(delay), Actions.parallel(CustomActions.fadeIn(0.2f))));
    }
}
