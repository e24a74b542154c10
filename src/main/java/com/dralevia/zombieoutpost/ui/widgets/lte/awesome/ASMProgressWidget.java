/*
 * Builds the progress bar for the ASM rush event. It shows time left, the current stage with a
 * progress bar and text, and a button that opens the stage rewards dialog. The constructor lays
 * out three sub-tables and stores their labels and bar in fields. onProgressChanged and act later
 * write to those fields. The instance initializer registers the widget with the event module, so
 * ASMProgressChangedEvent updates reach onProgressChanged. act polls the calendar every frame to
 * refresh the countdown.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.events.awesome.ASMProgressChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMStageRewardsNotificationProvider;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMStageRewardsDialog;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBar;

public class ASMProgressWidget extends Table implements EventListener {

    /**
     * Fill colour handed to the progress bar when the centre table is built.
     */
    public static final Color DEFAULT_PROGRESS_FILL_COLOR = ColorLibrary.PERSIAN_RED.getColor();


    private ProgressBar progressBar;

    private ILabel timeLeftLabel;
    private ILabel progressLabel;
    private ILabel stageLabel;
    private PressableTable rewardButton;

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public PressableTable getRewardButton() {
        return rewardButton;
    }

    {
        // Instance initializers run before the constructor body, so this registration happens
        // before the labels and bar fields are created.
        API.get(EventModule.class).registerEventListener(this);
    }

    public ASMProgressWidget() {
        Table categoryTable = new Table();
        categoryTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#373331")));
        categoryTable.padRight(30);

        Table leftTable = constructLeftTable();
        Table centerTable = constructCenterTable();
        Table rightTable = constructRightTable();

        // The left column is fixed at 450 wide and fills the height. The centre takes the
        // remaining width, and the reward button sits 40 units to its right.
        categoryTable.add(leftTable).width(450).growY();
        categoryTable.add(centerTable).grow().padBottom(10f);
        categoryTable.add(rightTable).spaceLeft(40f);

        add(categoryTable).growX();
    }

    private Table constructLeftTable() {
        Table table = new Table();

        // Static localized caption. Wrapping is enabled because the column width is fixed at 450.
        ILabel endsInLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.ENDS_IN.getKey());
        endsInLabel.setAlignment(Align.center);
        endsInLabel.setWrap(true);

        // Starts empty and is filled by act once the rush is active.
        timeLeftLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());
        timeLeftLabel.setAlignment(Align.center);

        table.add(endsInLabel).growX().width(450f).row();
        table.add(timeLeftLabel).growX();

        return table;
    }

    private Table constructCenterTable() {
        Table table = new Table();

        // Created with the STAGE_SLASH template. onProgressChanged fills it through format with
        // one-based stage numbers.
        stageLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.STAGE_SLASH.getKey());
        stageLabel.setAlignment(Align.center);

        progressLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());
        progressLabel.setAlignment(Align.center);

        Color backgroundColor = ColorLibrary.SILVER_CHALICE.getColor();
        progressBar = new ProgressBar("ui-white-squircle-20", "ui-white-squircle-20", backgroundColor, DEFAULT_PROGRESS_FILL_COLOR);

        progressBar.setSpeed(125);
        // With a maximum of 1 the bar expects a fraction, which onProgressChanged computes as
        // progress divided by max progress.
        progressBar.setMaxProgress(1f);



        // This fill-parent table overlays the text label on the bar. The label is centred by
        // expand and lifted 8 units by padBottom.
        Table progressLabelTable = new Table();
        progressLabelTable.setFillParent(true);
        progressLabelTable.add(progressLabel).expand().padBottom(8f);

        progressBar.addActor(progressLabelTable);

        table.add(stageLabel).growX().row();
        table.add(progressBar).growX().height(40).spaceTop(15f);

        return table;
    }

    private Table constructRightTable() {
        Table table = new Table();

        rewardButton = new PressableTable();
        Drawable btnIcon = Resources.getDrawable("ui-asm-reward-icon");
        Image image = new Image(btnIcon, Scaling.fit);
        rewardButton.add(image).grow();

        rewardButton.setOnClick(() -> {
            DialogManager.show(ASMStageRewardsDialog.class);
        });

        // Registers the reward button with the notifications manager under the stage rewards
        // provider.
        NotificationsManager.registerButton(ASMStageRewardsNotificationProvider.class, rewardButton);

        table.add(rewardButton).grow();

        return table;
    }

    @EventHandler
    public void onProgressChanged(ASMProgressChangedEvent event) {
        int maxStage = event.getMaxStage();
        int currStage = event.getStage();
        // Event stages are zero-based, so stage 0 of max stage 4 is formatted with 1 and 5.
        stageLabel.format(currStage + 1, maxStage + 1);

        // Pooled copies of the event's values. Both are returned to the pool at the end of the
        // handler.
        BigNumber progress = BigNumber.pool().set(event.getProgress());
        BigNumber maxProgress = BigNumber.pool().set(event.getMaxProgress());

        // For example, 250 of 1000 gives 0.25, which fills a quarter of the bar because its
        // maximum is 1.
        float v = progress.divide(maxProgress).toNativeFloat();
        progressBar.setCurrentProgress(v);

        // The bar uses the event's numbers, but the text under it is read from the rush
        // controller.
        updateLabel(event.isReverseProgress());

        progress.free();
        maxProgress.free();
    }

    /**
     * Writes the progress text from the rush controller, using the global figures or the player's
     * own depending on a remote config flag.
     */
    private void updateLabel(boolean reverseProgress) {
        ASMRushController controller = ASMRushController.get();

        BigNumber progress = BigNumber.pool();
        BigNumber max = BigNumber.pool();

        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        // Remote config flag choosing between the global progress pair and the player's own
        // progress pair.
        if (platformUtils.Firebase().getRCBoolean("feature_asm_show_global_progress")) {
            progress.set(controller.getCurrentGlobalProgress());
            max.set(controller.getMaxGlobalProgress());
        } else {
            progress.set(controller.getCurrentProgress());
            max.set(controller.getMaxProgress());
        }

        // In reverse mode only the current amount is shown. Otherwise the text reads current/max
        // using the friendly strings.
        if (reverseProgress) {
            progressLabel.setText(progress.getFriendlyString().toString());
        } else {
            progressLabel.setText(progress.getFriendlyString().toString() + "/" + max.getFriendlyString().toString());
        }

        // Both pooled numbers go back to the pool after their text has been built.
        progress.free();
        max.free();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The countdown is refreshed only while inside the rush. Otherwise the label keeps its
        // last text.
        if (ASMRushController.isInside()) {
            ASMRushController instance = ASMRushController.get();
            CalendarManager calendarManager = API.get(CalendarManager.class);
            // Milliseconds are divided by 1000, so 90500 ms becomes 90.5 s, and the int cast below
            // truncates it to 90.
            float secondsLeft = calendarManager.getTimeLeftMillis(instance.getModel().getEventId()) / 1000f;

            timeLeftLabel.setText(MiscUtils.formatSeconds((int) secondsLeft, 3, false));
        }
    }
}
