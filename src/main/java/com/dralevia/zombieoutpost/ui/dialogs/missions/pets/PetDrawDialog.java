/*
 * Shows the pet draw screen: the chest level and its progress, a spine animation behind the
 * content, a selector for how many draws to buy at once, and two draw buttons. The selector
 * updates selectedDrawMultiplier, which scales the base button's cost and the amount it shows. The
 * other button runs PetsManager's draw transaction with its own cost. Each showing resets the
 * multiplier to a default chosen from the player's pet voucher count and then calls updateData.
 * The same refresh runs on PetAddedEvent and PetDrawFinishedEvent, because the dialog registers
 * itself as an event listener when constructed.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions.pets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.events.missions.pets.PetAddedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetDrawFinishedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.missions.managers.draw.DrawCostUtils;
import com.dralevia.zombieoutpost.logic.missions.managers.draw.DrawTicketPurchaseFlow;
import com.dralevia.zombieoutpost.logic.missions.managers.drop.rate.DropRateInfoProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.PetsTutorial;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.pets.logic.PetsTinderManager;
import com.dralevia.zombieoutpost.pets.notification.PetsGetMoreNotifProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.DrawPurchaseCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.dialogs.drop.rate.UniversalDropRateDialog;
import com.dralevia.zombieoutpost.ui.widgets.DrawMultiplierWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

public class PetDrawDialog extends AUniversalDialog implements EventListener {

    /**
     * Above this many pet vouchers, the default multiplier targets this fraction of the maximum
     * instead of the maximum itself; see getDefaultDrawMultiplier.
     */
    private static final float HIGH_TICKET_DEFAULT_RATIO = 0.3f;
    private static final int HIGH_TICKET_DEFAULT_THRESHOLD = 300;

    private ILabel levelLabel;
    private UniversalProgressBar progressbar;

    private PetSpine spine;

    private DrawMultiplierWidget drawMultiplierWidget;
    private DrawPurchaseCostButton baseDrawButton;
    private CostOffsetButton rwDrawButton;

    /**
     * Multiplier chosen for base draws, kept at 1 or more by setSelectedDrawMultiplier and read at
     * click time by the base draw action.
     */
    private int selectedDrawMultiplier = 1;
    /**
     * Reused buffer that PetsTinderManager fills with the selectable multipliers; it is refilled
     * before each use.
     */
    private final IntArray drawMultiplierMilestones = new IntArray();

    public DrawPurchaseCostButton getBaseDrawButton() {
        return baseDrawButton;
    }

    public PetDrawDialog() {
        // Keeps the title segment above its sibling actors in draw order.
        titleSegment.toFront();

        // Runs at the start of every show, so a multiplier picked during an earlier visit does not
        // carry over.
        addOnShowStart(() -> {
            selectedDrawMultiplier = getDefaultDrawMultiplier();
            updateData();
        });

        // Registered once for the dialog's lifetime; the EventHandler methods below refresh the
        // view when pets change.
        API.get(EventModule.class).registerEventListener(this);

        // The dialog's own squircle is the only backdrop, which is why the content and title
        // backgrounds are cleared in the overrides below.
        dialog.setBackground(Squircle.SQUIRCLE_90.getDrawable());
        dialog.setBorderDrawable(null);
    }

    @Override
    protected void constructLayout() {
        super.constructLayout();

        dialogCell.size(1240, 1500);
    }

    @Override
    protected void constructDialog(Table contentTable) {
        super.constructDialog(contentTable);

        contentTable.setBackground((Drawable) null);
    }

    @Override
    protected void initTitleSegment() {
        super.initTitleSegment();

        titleSegment.setBackground((Drawable) null);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.PET_DRAW.getKey();
    }

    @Override
    protected void constructContent(Table contentTable) {
        // The multiplier segment must be built before the buttons segment, because
        // constructButtonsSegment points the multiplier widget's boink target at the base draw
        // button.
        Table spineSegment = constructSpineSegment();
        Table progressSegment = constructProgressSegment();
        Table drawMultiplierSegment = constructDrawMultiplierSegment();
        Table buttonsSegment = constructButtonsSegment();

        contentTable.defaults().space(30f);
        contentTable.add(progressSegment).growX().padTop(80f);
        contentTable.row();
        // An empty expanding cell pushes the multiplier and button rows to the bottom and leaves
        // the middle to the spine.
        contentTable.add().expand();
        contentTable.row();
        contentTable.add(drawMultiplierSegment).growX();
        contentTable.row();
        contentTable.add(buttonsSegment).spaceTop(66f).padBottom(58f);
        // Added as a free actor that fills the table and sent to the back, so the spine draws
        // behind the laid-out rows instead of taking a cell.
        contentTable.addActor(spineSegment);
        spineSegment.toBack();
    }

    private Table constructSpineSegment() {
        spine = new PetSpine();

        Table wrapper = new Table();
        wrapper.setFillParent(true);
        wrapper.add(spine);

        return wrapper;
    }

    private Table constructProgressSegment() {
        levelLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.LV_N.getKey());

        // Automatic label updates are switched off because updateChestLevelProgression writes the
        // label text itself.
        progressbar = new UniversalProgressBar.Builder(Squircle.SQUIRCLE_25.getRegionName(), Color.valueOf("#59cf50"))
            .background(Squircle.SQUIRCLE_25.getRegionName(), ColorLibrary.WHITE.getColor())
            .border(Squircle.SQUIRCLE_25_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
            .label(Labels.make(GameFont.STROKED_18, ColorLibrary.WHITE.getColor()))
            .labelPad(0, 0, 13, 0)
            .shadow(Squircle.SQUIRCLE_25_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000026"))
            .shine(Squircle.SQUIRCLE_4.getRegionName(), Color.valueOf("#ffffff80"))
            .updateLabelAutomatically(false)
            .build();

        PressableTable button = WidgetLibrary.BLUE_INFO_BUTTON();
        button.setOnClick(() -> {
            // The provider is set before the dialog is shown, so it opens with the current pet
            // rates.
            DialogManager.get(UniversalDropRateDialog.class).setData(PetsManager.getDropRateInfoProvider());
            DialogManager.show(UniversalDropRateDialog.class);
        });

        Table progressSegment = new Table();
        progressSegment.defaults().space(16f);
        progressSegment.add(levelLabel);
        progressSegment.add(progressbar).width(790f);
        progressSegment.add(button);

        return progressSegment;
    }

    private Table constructDrawMultiplierSegment() {
        drawMultiplierWidget = new DrawMultiplierWidget();
        // Each selection goes to setSelectedDrawMultiplier, which rescales the base button's label
        // and cost.
        drawMultiplierWidget.setSelectionListener(this::setSelectedDrawMultiplier);

        ILabel description = Labels.make(GameFont.BOLD_24, Color.valueOf("#7f7373"), I18NKeys.DRAW_MORE_AT_ONCE.getKey());
        description.setAlignment(Align.center);

        Table drawMultiplierSegment = new Table();
        drawMultiplierSegment.padLeft(70f).padRight(70f).defaults().space(20f);
        drawMultiplierSegment.add(description);
        drawMultiplierSegment.row();
        drawMultiplierSegment.add(drawMultiplierWidget).width(750f);

        return drawMultiplierSegment;
    }

    private Table constructButtonsSegment() {
        baseDrawButton = new DrawPurchaseCostButton.Builder()
            .style(OffsetButton.Style.GREEN_JUICY_50_20)
            .text(I18NKeys.DRAW.getKey())
            .font(GameFont.STROKED_24)
            .additionalFont(GameFont.STROKED_28)
            .build();

        rwDrawButton = new JuicyCostButton.Builder()
            .style(OffsetButton.Style.BLUE_JUICY_50_20)
            .layoutType(CostOffsetButton.LayoutType.TEXT_ABOVE_ICON_WITH_TEXT)
            .text(I18NKeys.DRAW.getKey())
            .font(GameFont.STROKED_24)
            .additionalFont(GameFont.STROKED_28)
            .build();

        rwDrawButton.setNotificationProvider(PetsGetMoreNotifProvider.RVDraw.class);

        // The base label shows the per-draw amount times the multiplier, while the other button
        // shows PetsManager's ad draw amount.
        baseDrawButton.getAdditionalTextLabel().format(getScaledBaseDrawAmount());
        rwDrawButton.getAdditionalTextLabel().format(PetsManager.getAdDrawAmount());
        rwDrawButton.setShowRwLimitLabel(true);

        NotificationsManager.registerButton(PetsGetMoreNotifProvider.BaseDraw.class, baseDrawButton);
        NotificationsManager.registerButton(PetsGetMoreNotifProvider.RVDraw.class, rwDrawButton);

        // At construction selectedDrawMultiplier still holds its initial 1, so this cost stays
        // unscaled until a selection or the first show changes it.
        baseDrawButton.setCost(buildScaledBaseDrawCost(selectedDrawMultiplier));
        rwDrawButton.setCost(PetsManager.getRvDrawCost());

        drawMultiplierWidget.setSelectionBoinkTarget(baseDrawButton);

        // The cost and the multiplier are read when the button is clicked, not when this lambda is
        // built, so the purchase matches the current selection. The Runnable::run argument runs
        // whatever it is given at once, on the calling thread.
        Runnable baseDrawAction = () -> DrawTicketPurchaseFlow.handleClick(
            baseDrawButton.getCost(),
            "draw",
            "pet_draw_hc_top_up",
            baseDrawButton.isSupportsConfirm(),
            Runnable::run,
            () -> PetsManager.executePurchasedDraw(
                PetsManager.getBaseDrawAmount(),
                selectedDrawMultiplier
            )
        );

        baseDrawButton.setOnClick(baseDrawAction);

        rwDrawButton.setOnClick(() -> {
            // Spends this button's own cost; its amount label is refreshed in updateData.
            PetsManager.performDrawTransaction(rwDrawButton.getCost(), "pet-draw-dialog");
        });

        Table buttonsSegment = new Table();
        buttonsSegment.defaults().width(440f).height(190f).space(163f);
        buttonsSegment.add(rwDrawButton);
        buttonsSegment.add(baseDrawButton);

        return buttonsSegment;
    }

    @EventHandler
    public void onPetAdded(PetAddedEvent event) {
        updateData();
    }

    @EventHandler
    public void onPetDrawFinished(PetDrawFinishedEvent event) {
        updateData();
    }

    public void updateData() {
        // The shown level is getChestLevel() + 1, so a stored level of 0 displays as 1.
        levelLabel.format(PetsManager.getChestLevel() + 1);

        updateChestLevelProgression();

        rwDrawButton.getAdditionalTextLabel().format(PetsManager.getAdDrawAmount());

        updateDrawMultiplierOptions();

        spine.updateData();
    }

    private void updateDrawMultiplierOptions() {
        PetsTinderManager tinderManager = PetsManager.get().getTinderManager();
        // Refills the shared milestones buffer before the widget reads it.
        tinderManager.getDrawMultiplierMilestones(drawMultiplierMilestones);

        // While the pets tutorial asks for it, the selector is disabled and shows the maximum
        // multiplier. This method does not assign selectedDrawMultiplier itself.
        boolean lockToMax = shouldLockDrawMultiplierToMax();
        drawMultiplierWidget.setInteractionEnabled(!lockToMax);

        int effectiveSelectedMultiplier = lockToMax
            ? tinderManager.getMaxTicketDrawMultiplier()
            : selectedDrawMultiplier;

        drawMultiplierWidget.setData(drawMultiplierMilestones, effectiveSelectedMultiplier);
    }

    private void setSelectedDrawMultiplier(int multiplier) {
        // Clamped to at least 1, so cost scaling and the shown amount never use a zero or negative
        // factor.
        selectedDrawMultiplier = Math.max(1, multiplier);

        // The selector is built before the buttons, so a selection that arrives during
        // construction can find the button still null.
        if (baseDrawButton != null) {
            baseDrawButton.getAdditionalTextLabel().format(getScaledBaseDrawAmount());
            baseDrawButton.setCost(buildScaledBaseDrawCost(selectedDrawMultiplier));
        }
    }

    private Cost<ICurrency> buildScaledBaseDrawCost(int multiplier) {
        return DrawCostUtils.scaleCost(PetsManager.getBaseDrawCost(), multiplier);
    }

    private int getScaledBaseDrawAmount() {
        // For a base amount of 5 and a multiplier of 10 this is 50; the floor of 1 applies when
        // the product is 0 or less.
        return Math.max(1, PetsManager.getBaseDrawAmount() * selectedDrawMultiplier);
    }

    private int getDefaultDrawMultiplier() {
        PetsTinderManager tinderManager = PetsManager.get().getTinderManager();
        // Fills the milestones here because this runs at show start, before updateData refreshes
        // them.
        tinderManager.getDrawMultiplierMilestones(drawMultiplierMilestones);

        int maxTicketMultiplier = tinderManager.getMaxTicketDrawMultiplier();

        int ticketAmount = CustomCurrencyBank.getAmount(CustomCurrency.PET_VOUCHER);
        // With more than 300 vouchers, the target is about 30% of the maximum: a maximum of 50
        // gives round(15.0) = 15, and the nearest milestone to 15 is used. With 300 or fewer
        // vouchers, the milestone nearest the maximum is used.
        if (ticketAmount > HIGH_TICKET_DEFAULT_THRESHOLD) {
            int desiredDefaultTickets = Math.max(
                1,
                MathUtils.round(maxTicketMultiplier * HIGH_TICKET_DEFAULT_RATIO)
            );
            return findClosestDrawMultiplier(desiredDefaultTickets);
        }

        return findClosestDrawMultiplier(maxTicketMultiplier);
    }

    private boolean shouldLockDrawMultiplierToMax() {
        PetsTutorial tutorial = API.get(TutorialFeatureManager.class).getTutorial(PetsTutorial.class);
        // If no tutorial is registered, the multiplier is not locked.
        return tutorial != null && tutorial.shouldLockDrawMultiplierToMax();
    }

    /**
     * Returns the milestone nearest to target; on a tie the earlier one wins because the
     * comparison is strict, and an empty list yields 1. With milestones 1, 5, 10, 25, 50 and a
     * target of 15, the differences are 14, 10, 5, 10 and 35, so 10 is returned.
     */
    private int findClosestDrawMultiplier(int target) {
        int closest = 1;
        int closestDiff = Integer.MAX_VALUE;

        for (int index = 0; index < drawMultiplierMilestones.size; index++) {
            int milestone = drawMultiplierMilestones.get(index);
            int diff = Math.abs(milestone - target);
            if (diff < closestDiff) {
                closest = milestone;
                closestDiff = diff;
            }
        }

        return closest;
    }

    private void updateChestLevelProgression() {
        // A maxed chest shows a full bar, 1 of 1, with the max-level text in place of numbers.
        if (PetsManager.isChestMaxed()) {
            progressbar.setCurrentProgress(1f, true);
            progressbar.setMaxProgress(1);
            progressbar.getLabel().setText(I18NKeys.MAX_LEVEL.getKey());
        } else {
            DropRateInfoProvider dropRateInfoProvider = PetsManager.getDropRateInfoProvider();

            float progress = dropRateInfoProvider.getCurrentLevelProgress();
            float maxProgress = dropRateInfoProvider.getCurrentLevelRequiredProgress();

            progressbar.setCurrentProgress(progress, true);
            progressbar.setMaxProgress(maxProgress);
            // The label truncates both values, so 12.7 of 40 reads 12/40 while the bar uses the
            // exact fraction.
            progressbar.getLabel().setText(MiscUtils.append((int) progress, "/", ((int) maxProgress)));
        }
    }

    /**
     * Spine animation drawn behind the dialog content, loaded from the tinder-pets-ui asset and
     * rendered with the game UI's shared skeleton renderer.
     */
    public static class PetSpine extends SpineActor {

        private final Skin combined;

        public PetSpine() {
            this.combined = new Skin("combined");

            setFromAssetRepository("tinder-pets-ui");
            setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
            setSpineScale(1f, 0, -680.0f);
            playAnimation("animation");
        }

        public void updateData() { }

    }
}
