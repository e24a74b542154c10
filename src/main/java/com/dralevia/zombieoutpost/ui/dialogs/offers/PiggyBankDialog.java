/*
 * Builds and runs the piggy bank dialog. It shows a spine piggy animation with the saved gem count
 * pinned to its "text" bone, a progress bar toward the next milestone, a countdown read from the
 * "piggy_bank_timer" timer, and an IAP button that opens the bank. constructContent creates every
 * widget once and registers the dialog for shop lock and unlock events. show() then refreshes the
 * animation, counts, stage value and the cost for the current stage's SKU each time the dialog
 * appears. act() moves the count label to the bone every frame, and visualBreak() plays the break
 * animation, then closes all UI and launches a hard-currency fly-out.
 */
package com.dralevia.zombieoutpost.ui.dialogs.offers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.Bone;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.billing.LockShopItemsEvent;
import com.dralevia.engine.events.list.billing.UnlockShopItemsEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.PiggyBankNotificationProvider;
import com.dralevia.zombieoutpost.logic.offers.PiggyBankSystem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.CostState;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.widgets.TimerWithIconWidget;
import com.dralevia.zombieoutpost.ui.widgets.offer.ShopOfferValueWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;

@SuppressWarnings("FieldCanBeLocal")
public class PiggyBankDialog extends APiggyBankDialog implements EventListener {


    /**
     * The piggy animation; its skeleton's "text" bone is the anchor act() uses for countLabel.
     */
    private SpineActor spineActor;
    private TimerWithIconWidget timerWidget;
    private CostOffsetButton openButton;
    /**
     * The saved gem count. It is added to the dialog itself rather than to a table, so act() can
     * place it freely over the animation each frame.
     */
    private ILabel countLabel;
    private ProgressBarWithBorder progressBar;
    private StageGemWidget stageGemWidget;
    private ShopOfferValueWidget valueWidget;

    /**
     * Looked up once by name in constructContent and read every frame in act(), so the skeleton
     * must contain a bone named "text".
     */
    private Bone textBone;

    /**
     * Holds one Cost per SKU, created the first time show() meets that SKU and reused on later
     * shows, so each stage keeps a single Cost instance.
     */
    private ObjectMap<String, Cost<ICurrency>> costMap;

    /**
     * Java runs the superclass constructor before this body, so countLabel must already be created
     * by then for this call to attach it to the dialog.
     */
    public PiggyBankDialog() {
        addActor(countLabel);
    }

    @Override
    protected void constructContent(Table mainTable) {

        // Registering here lets onLock and onUnlock reach this dialog from construction on,
        // including while it is hidden.
        API.get(EventModule.class).registerEventListener(this);

        costMap = new ObjectMap<>();

        Table infoTable = new Table();

        Drawable stageBackDrawable = Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#c2b8b0"));
        infoTable.setBackground(stageBackDrawable);

        ILabel infoLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#45505c"), I18NKeys.PIGGY_BANK_BREAK_INFO.getKey());


        progressBar = initProgressBar();

        // The widget evaluates this supplier for its text. The remaining seconds are cut to an int
        // before formatting, so 125.8 becomes 125.
        timerWidget = new TimerWithIconWidget(() -> {
            TimerManager timerSystem = API.get(TimerManager.class);
            return MiscUtils.formatSeconds((int) timerSystem.getSecondsRemaining("piggy_bank_timer")).toString();
        });

        openButton = new CostOffsetButton(OffsetButton.Style.ORANGE_BIG, GameFont.BOLD_40);
        // In the IAP cost state the button text comes from the OPEN_FOR_X key instead of the plain
        // cost.
        openButton.setStateCountTextOverride(CostState.IAP, I18NKeys.OPEN_FOR_X.getKey());
        openButton.setEnabledLabelColor(Color.valueOf("#ca6a1b"));
        // The click branches on the enabled flag set by reEvaluateOpenButton and onLock. When
        // enabled, it runs the transaction for the button's current cost under the "shop" tag;
        // otherwise it shows a toast saying the bank can't be broken yet.
        openButton.setOnClick(() -> {
            if (openButton.isEnabled()) {
                ASaveData saveData = API.get(ASaveData.class);
                saveData.performTransaction(openButton.getCost(), "shop", () -> {

                });
            } else {
                ToastSystem.getInstance().showToast(openButton, I18NKeys.PIGGY_BANK_CANT_BE_BROKEN_YET.getKey(), GameFont.BOLD_24);
            }
        });

        spineActor = new SpineActor();
        spineActor.setFromAssetRepository("ui-piggy-bank");

        textBone = spineActor.getSkeleton().findBone("text");

        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        // Looping idle animation. show() restarts it, since visualBreak replaces it with the
        // one-shot break.
        spineActor.playAnimation("idle-2", true);

        // The skeleton data's own size becomes the spine actor's cell size in infoTable below.
        float width = spineActor.getSkeletonData().getWidth();
        float height = spineActor.getSkeletonData().getHeight();

        spineActor.setSpineScale(1f, (0.5f * width), 100f);

        countLabel = Labels.make(GameFont.BOLD_36, Color.valueOf("#777777"));
        // Initial count only; show() re-reads it from SaveData every time the dialog opens.
        countLabel.setText(API.get(SaveData.class).get().getPiggyBankGems());

        valueWidget = new ShopOfferValueWidget(GameFont.STROKED_28);
        // show() overwrites this with getValueForStage() each time the dialog opens.
        valueWidget.setValue(300);
        valueWidget.setBackground(ShopOfferValueWidget.OfferColorType.ORANGE.getDrawable());

        Table valueTable = new Table();
        valueTable.setFillParent(true);
        // This fill-parent table is attached with addActor, so the value badge floats at
        // infoTable's bottom right without taking a row in its layout.
        valueTable.add(valueWidget).size(250f).expand().right().bottom().padBottom(190f).padRight(50f);

        infoTable.add(infoLabel).expandX().padTop(10f);
        infoTable.row();
        infoTable.add(spineActor).size(width, height);
        infoTable.row();
        infoTable.add(progressBar).size(880f, 62f).expandX().padBottom(110f);
        infoTable.addActor(valueTable);

        mainTable.add(infoTable).grow().pad(42f, 27f, 0f, 27f);
        mainTable.row();
		mainTable.add(timerWidget).size(327f, 109).spaceTop(40f);
        mainTable.row();
        mainTable.add(openButton).height(232f).minWidth(620f).padBottom(47f);

        Table helpTable = new Table();
        helpTable.setFillParent(true);

        // The info button sits in its own fill-parent table on the title segment. It opens the
        // explanation dialog on touch down, and its click box is padded by 100 to enlarge the
        // touch area.
        IconButton infoButton = new IconButton(Resources.getDrawable("ui-offer-info-icon"));
        infoButton.setOnTouchDown(() -> {
            DialogManager.show(PiggyBankExplanationDialog.class);
        });
        infoButton.setClickBoxPad(100);

        helpTable.add(infoButton).expand().left().size(125f).pad(45f);

        titleSegment.addActor(helpTable);
    }

    /**
     * Creates the bar and assigns both the progressBar and stageGemWidget fields; show() relies on
     * stageGemWidget existing. With max progress 1, a progress of 0.4 fills 40% of the bar. The
     * gem widget is pinned bottom-right, and its negative pads let it hang past the bar's edge.
     */
    private ProgressBarWithBorder initProgressBar() {
        progressBar = new ProgressBarWithBorder("ui-white-squircle-25", "ui-white-squircle-25",
                "ui-white-squircle-border-25",
                Color.valueOf("#6b6b6b"),
                ColorLibrary.PICTON_BLUE.getColor(), Color.valueOf("#404040"));

        progressBar.setMaxProgress(1f);

        Table holder = new Table();
        holder.setFillParent(true);
        progressBar.addActor(holder);

        stageGemWidget = new StageGemWidget();
        int nextMilestone = GameData.get().getPiggyBankGameData().getNextMilestone();
        stageGemWidget.setAmount(nextMilestone);
        stageGemWidget.setOrigin(Align.center);

        holder.add(stageGemWidget).expand().right().bottom().padRight(-35f).padBottom(-55f);

        return progressBar;
    }

    /**
     * Hides the count and timer and swaps the looping idle for a single break animation. It then
     * schedules closing everything and a Currency.HC fly-out from the piggy to the currency widget
     * 0.2 s before the animation ends; a 1.5 s break fires at 1.3 s. show() undoes the hiding and
     * restarts the idle.
     */
    public void visualBreak() {
        countLabel.setVisible(false);
        // Tracks are cleared first so the break animation does not blend with the idle still
        // playing.
        spineActor.getState().clearTracks();
        spineActor.playAnimation("break", false);
        timerWidget.setVisible(false);

        // Reads the length from the "break" animation data, so an animation with that name must
        // exist in the skeleton.
        float duration = spineActor.findAnimation("break").getDuration();
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                GameUI.get().closeEverything();

                FlyOutCurrency.execute(Currency.HC,
                        spineActor, GameUI.getCurrentCurrencyContainer().getCurrencyWidget(Currency.HC), 30);
            }
        }, duration - 0.2f);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // Refreshes the fill whenever the dialog is resized, not only on show().
        reEvaluateProgressBar();
    }

    private void reEvaluateProgressBar() {
        progressBar.setCurrentProgress(GameData.get().getPiggyBankGameData().getProgressPercent());
    }

    /**
     * The button is enabled only when PiggyBankSystem.canBeOpened() is true. Otherwise the enabled
     * flag is cleared and the button is greyed out, which routes clicks to the toast branch.
     * show() and onUnlock call this.
     */
    private void reEvaluateOpenButton() {
        PiggyBankSystem piggyBankSystem = API.get(PiggyBankSystem.class);
        if (piggyBankSystem.canBeOpened()) {
            openButton.enable();
        } else {
            openButton.setEnabled(false);
            openButton.visuallyDisable();
        }
    }

    /**
     * Shop lock disables the button outright. Unlock re-applies the canBeOpened rule rather than
     * simply re-enabling, so a locked-then-unlocked bank that still can't open stays disabled.
     */
    @EventHandler
    public void onLock(LockShopItemsEvent event) {
        openButton.disable();
    }

    @EventHandler
    public void onUnlock(UnlockShopItemsEvent event) {
        reEvaluateOpenButton();
    }

    @Override
    public void show() {
        super.show();
        PiggyBankNotificationProvider.markDialogOpened();

        // Restores what visualBreak may have hidden or changed, so every show starts from the idle
        // state.
        countLabel.setVisible(true);
        timerWidget.setVisible(true);
        spineActor.getState().clearTracks();
        // Resetting slots to the setup pose clears any attachment changes the break animation left
        // behind.
        spineActor.getSkeleton().setSlotsToSetupPose();
        spineActor.playAnimation("idle-2", true);

        reEvaluateProgressBar();

        valueWidget.setValue(GameData.get().getPiggyBankGameData().getValueForStage());

        int nextMilestone = GameData.get().getPiggyBankGameData().getNextMilestone();

        stageGemWidget.setAmount(nextMilestone);
        countLabel.setText(API.get(SaveData.class).get().getPiggyBankGems());

        // The current stage's SKU picks or creates the cached IAP cost; its amount is 0 and it is
        // identified by the SKU.
        String skuForCurrentStage = GameData.get().getPiggyBankGameData().getSkuForCurrentStage();

        if (!costMap.containsKey(skuForCurrentStage)) {
            Cost<ICurrency> objectCost = Cost.make(Currency.IAP, 0);
            objectCost.setSku(skuForCurrentStage);
            costMap.put(skuForCurrentStage, objectCost);
        }

        Cost<ICurrency> currencyCost = costMap.get(skuForCurrentStage);

        openButton.setCost(currencyCost);

        // Runs after setCost, so the enabled state is decided against the new stage's cost.
        reEvaluateOpenButton();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Centres the label at the bone's x plus half the label width minus 10, and at the bone's
        // y. With the bone at x 400 and a label width of 60, the centre is at 420, so the left
        // edge lands 10 px left of the bone.
        float x = textBone.getWorldX();
        float y = textBone.getWorldY();

        countLabel.setPosition(x + countLabel.getWidth() * 0.5f - 10f, y, Align.center);
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.PIGGY_BANK.getKey();
    }

    /**
     * A hard-currency icon above a number. initProgressBar and show() set that number to the next
     * milestone.
     */
    private static class StageGemWidget extends Table {

        ILabel countLabel;

        StageGemWidget() {
            Image image = new Image(Currency.HC.getDrawable(), Scaling.fit);

            countLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#4a403d"));

            add(image).size(100);
            row();
            add(countLabel).spaceTop(3f).padRight(20f);
        }

        void setAmount(int amount) {
            countLabel.setText(amount);
        }
    }
}
