/*
 * Draws a pressable card that compares a manager's stat at its current level and a chosen next
 * level, and shows the value at its maximum level. setFrom stores the manager's data and picks
 * formatting by manager type. Time managers use integer counts, global and station managers use
 * pooled BigNumber multipliers, and speed managers use float multipliers. update writes the
 * current and next values into X_VALUE labels, and the max widget receives the max-level text. A
 * click opens ManagerStatsDialog with the data from the last setFrom call. setStateOnClick is
 * protected so subclasses can change that behaviour.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.SpeedManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.TimeManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.GlobalManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.SpeedManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.TimeManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.lte.ManagerStatsDialog;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMManagerInfoDialog;

public class ManagerImproveWidget extends PressableTable {
    
    /**
     * Set by setFrom and read by the click handler. It remains null until setFrom has run.
     */
    protected ManagerData managerData;
    protected final ILabel descriptorLabel;
    protected final ILabel currentValueLabel;
    protected final ILabel nextValueLabel;
    protected final ASMDescriptorIcon descriptorIcon;
    protected final ManagerMaxValueWidget maxValueWidget;

    public ManagerImproveWidget() {
        setPressedScale(0.98f);
        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));
        // Column of eight pattern images, placed between the first table and the max widget and
        // stretched to the row height.
        Table shimmerOverlay = new Table();

        for (int i = 0; i < 8; i++) {
            Image image = new Image(Resources.getDrawable("ui-shop-gear-chest-pattern"), Scaling.fit);
            shimmerOverlay.add(image).row();
        }

        padRight(24);

        //first column

        descriptorLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"));
        descriptorLabel.setWrap(true);

        // Both value labels start from the X_VALUE template and are filled by update.
        currentValueLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.X_VALUE.getKey());

        Image arrowImage = new Image(Resources.getDrawable("ui-stat-up-arrow"), Scaling.fit);

        nextValueLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#96f094"), I18NKeys.X_VALUE.getKey());

        Table valueTable = new Table();

        valueTable.add(currentValueLabel).padBottom(9f);
        valueTable.add(arrowImage).spaceLeft(28).spaceRight(28).size(50f).padTop(3f);
        valueTable.add(nextValueLabel).padBottom(9f);

        descriptorIcon = new ASMDescriptorIcon();

        Table labelTable = new Table();
        labelTable.add(descriptorLabel).width(600);
        labelTable.row();

        labelTable.add(valueTable).expandX().left();

        Table firstTable = new Table();
        firstTable.add(descriptorIcon).size(150);
        firstTable.add(labelTable).expandX().spaceLeft(30);

        maxValueWidget = new ManagerMaxValueWidget();

        add(firstTable);
        add(shimmerOverlay).growY();
        add(maxValueWidget).spaceLeft(29);

        PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();

        // Because this is an overridable call made from the constructor, a subclass override runs
        // before that subclass's own field initializers.
        setStateOnClick();

        // The info button is overlaid on the top-right corner by a fill-parent table, outside the
        // row layout above.
        Table infoTable = new Table();
        infoTable.setFillParent(true);
        infoTable.add(infoButton).expand().top().right().size(60).pad(15);
        addActor(infoTable);
    }

    protected void setStateOnClick() {
        setOnClick(() -> {
            ManagerStatsDialog dialog = DialogManager.get(ManagerStatsDialog.class);
            dialog.setData(managerData);
            DialogManager.show(ManagerStatsDialog.class);
        });
    }

    public void update(CharSequence leftValue, CharSequence rightValue) {
        // Each label is reset to the X_VALUE template before format, so values are applied to the
        // template and not to text from an earlier update.
        currentValueLabel.setText(I18NKeys.X_VALUE.getKey());
        nextValueLabel.setText(I18NKeys.X_VALUE.getKey());

        currentValueLabel.format(leftValue);
        nextValueLabel.format(rightValue);
    }



    /**
     * Values below 10000 go through getPrettyNumber as floats, so 2500 takes that path. Values of
     * 10000 or more use the friendly string.
     */
    public static String prettyBigNumber(BigNumber value) {
        BigNumber cap = BigNumber.pool();
        cap.set(10000);

        CharSequence text;
        if (value.compareTo(cap) < 0) {
            float nativeFloat = value.toNativeFloat();
            text = ASMManagerInfoDialog.getPrettyNumber(nativeFloat);
        } else {
            text = value.getFriendlyString();
        }

        // The cap is only a comparison bound and goes back to the pool before returning.
        cap.free();

        return text.toString();
    }

    public void setFrom(Manager<?> manager, int nextLevel) {
        managerData = manager.getData();
        managerData.setValueDescriptionKey(descriptorLabel);

        // Maximum level, used for the max-value column in every branch below.
        int maxPossibleLevel = manager.getData().getMaxPossibleLevel();
        descriptorIcon.setManager(manager);

        // Branches are checked in this order. A manager that matches none of them leaves the
        // labels and max widget unchanged.
        if (manager instanceof TimeManager<?>) {
            TimeManagerData data = (TimeManagerData) managerData;
            int actionDuration = data.getCountByLevel(manager.getLevel());
            int actionDurationNext = data.getCountByLevel(nextLevel);
            int actionDurationMax = data.getCountByLevel(maxPossibleLevel);

            String leftValue = ASMManagerInfoDialog.getPrettyNumber(actionDuration);
            String rightValue = ASMManagerInfoDialog.getPrettyNumber(actionDurationNext);
            String maxValue = ASMManagerInfoDialog.getPrettyNumber(actionDurationMax);

            update(leftValue, rightValue);

            // The two-argument setData prefixes the text with "x", including for these time
            // values.
            maxValueWidget.setData(maxPossibleLevel, maxValue);
        } else if (manager instanceof GlobalManager || manager instanceof StationManager) {
            // Buffers that getMulByLevel fills. They are freed once their Strings have been built.
            BigNumber leftValue = BigNumber.pool();
            BigNumber rightValue = BigNumber.pool();
            BigNumber maxValue = BigNumber.pool();

            manager.getData().getMulByLevel(manager.getLevel(), leftValue);
            manager.getData().getMulByLevel(nextLevel, rightValue);
            manager.getData().getMulByLevel(maxPossibleLevel, maxValue);

            CharSequence leftText = prettyBigNumber(leftValue);
            CharSequence rightText = prettyBigNumber(rightValue);
            CharSequence maxText = prettyBigNumber(maxValue);

            update(leftText, rightText);

            maxValueWidget.setData(maxPossibleLevel, maxText);

            leftValue.free();
            rightValue.free();
            maxValue.free();

        } else if (manager instanceof SpeedManager) {
            SpeedManagerData data = (SpeedManagerData) managerData;

            float leftMul = data.getSpeedMulByLevel(manager.getLevel());
            float rightMul = data.getSpeedMulByLevel(nextLevel);
            BigNumber maxMul = BigNumber.pool();
            // Only the max value goes through prettyBigNumber, so it may show a friendly string
            // while the current and next values always use getPrettyNumber.
            maxMul.set(data.getSpeedMulByLevel(maxPossibleLevel));

            String leftText = ASMManagerInfoDialog.getPrettyNumber(leftMul);
            String righText = ASMManagerInfoDialog.getPrettyNumber(rightMul);
            String maxText = prettyBigNumber(maxMul);

            update(leftText, righText);

            maxValueWidget.setData(maxPossibleLevel, maxText);

            maxMul.free();
        }
    }
}
