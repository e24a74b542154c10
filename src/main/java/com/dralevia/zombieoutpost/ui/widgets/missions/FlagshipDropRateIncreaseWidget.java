/*
 * Builds the looting drop-rate badge as a Spine animation, with a caption, a countdown, an info
 * button and three icon slots attached to named bones. The constructor fills in no data. refresh
 * reads the current skin chances from SpecialSkinLootManager to pick an item-N animation and fill
 * the icons. It also reads the flagship rush controller's calendar entry to start the countdown.
 * Tapping the badge shows a toast, anchored at the info button, that lists the same skin chances.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.Animation;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.scheduler.CalendarEntry;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.logic.SpecialSkinLootManager;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;

public class FlagshipDropRateIncreaseWidget extends Table {

    private SpineActor spineActor;
    private Array<Image> icons;
    private PressableTable infoButton;
    private TimerWidget timerWidget;


    /**
     * Reused buffer for the chance map's keys, so refreshIcons does not allocate an array each
     * time. It is cleared before each use because toArray appends to it.
     */
    private final Array<String> tempSkinNames = new Array<>();
    /**
     * One toast table is kept and refilled on every tap rather than rebuilt.
     */
    private final FlagshipDropRateToastContent toastContent = new FlagshipDropRateToastContent();

    public FlagshipDropRateIncreaseWidget() {


        setupSpineActor();

        add(spineActor);
    }


    private void setupSpineActor() {

        spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository("looting-increase-widget");
        spineActor.playAnimation("animation");


        initSpineInfoButton(spineActor);

        initListener(spineActor);
        initTimer(spineActor);
        initIcons(spineActor);
        initText(spineActor);
    }

    private void initListener(SpineActor spineActor) {
        // The press handler sits on the root bone, and the 150, 150 pad enlarges its press area to
        // cover the badge.
        spineActor.makeBonePressable("root", this::onClick).setClickBoxPad(150, 150);
    }

    public void onClick() {
        GlobalRushSystem globalRushSystem = API.get(GlobalRushSystem.class);
        FlagshipRushController controller = globalRushSystem.getSingletonController(FlagshipRushController.class);

        // With no active flagship rush controller the tap does nothing, since the toast header is
        // built from the controller's model.
        if (controller == null) {
            return;
        }

        toastContent.setData(controller);

        // The info button only gives the toast its anchor position; it ignores touches itself, so
        // taps reach the root-bone handler.
        ToastSystem.getInstance().showToast(infoButton, toastContent);
    }

    private void initSpineInfoButton(SpineActor spineActor) {
        infoButton = WidgetLibrary.BLUE_INFO_BORDERED_BUTTON();
        infoButton.setSize(33, 33);
        // Disabled so taps on the button fall through to the spine actor's root-bone press
        // handler.
        infoButton.setTouchable(Touchable.disabled);
        spineActor.attachActorToBone("info-button", infoButton);
    }

    private void initText(SpineActor spineActor) {
        Label text = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.DROP_RATE_INCREASE.getKey());
        text.setAlignment(Align.center);
        text.setTouchable(Touchable.disabled);

        spineActor.attachActorToBone("text", text);
    }

    private void initTimer(SpineActor spineActor) {
        timerWidget = TimerWidget.MAKE_HORIZONTAL(GameFont.STROKED_18, ColorLibrary.WHITE.getColor(), ColorLibrary.WHITE.getColor());

        // Hides the countdown once it reaches zero.
        timerWidget.setHideOnZero(true);

        spineActor.attachActorToBone("timer", timerWidget);
    }

    private void initIcons(SpineActor spineActor) {
        icons = new Array<>();

        // Each getIcon call also appends its image to icons, so icons.get(0), (1) and (2) match
        // bones icon-1, icon-2 and icon-3 in that order.
        spineActor.attachActorToBone("icon-1", getIcon());
        spineActor.attachActorToBone("icon-2", getIcon());
        spineActor.attachActorToBone("icon-3", getIcon());
    }

    private Image getIcon() {
        Image icon = new Image();
        icon.setAlign(Align.center);
        icon.setScaling(Scaling.fit);
        float size = 100;
        icon.setSize(size, size);
        icon.setTouchable(Touchable.disabled);

        icons.add(icon);

        return icon;
    }

    public void refresh() {
        refreshIcons();
        refreshTimer();
    }

    private void refreshIcons() {
        ObjectMap<String, MilitaryGearSkinData> militaryGearSkinsMap = GameData.get().getMilitaryGearSkinsMap();

        SpecialSkinLootManager lootManager = API.get(SpecialSkinLootManager.class);

        ObjectFloatMap<String> skinChances = lootManager.getSkinChances();

        // clear icons
        for (Image icon : icons) {
            // Clearing first leaves unused slots blank when there are fewer skins than slots.
            icon.setDrawable(null);
        }

        tempSkinNames.clear();

        Array<String> skinNames = skinChances.keys().toArray(tempSkinNames);

        // With no boosted skins there is nothing to advertise, so the whole badge is hidden.
        if (skinNames.isEmpty()) {
            setVisible(false);
            return;
        }


        int rewardsNum = skinNames.size;


        // the spine file has an "item-N" animation for each supported number of items
        String itemArrowStateName = "item-" + rewardsNum;
        Animation animation = spineActor.findAnimation(itemArrowStateName);

        // A count with no matching animation also hides the badge. For example, 4 skins with no
        // item-4 in the skeleton gives no badge rather than a mismatched layout.
        if (animation == null) {
            setVisible(false);
            return;
        }

        // Resetting to the setup pose clears bone state left by a previously played item-N
        // animation before the new one loops.
        spineActor.getSkeleton().setToSetupPose();
        spineActor.playAnimation(animation, true);
        setVisible(true);


        // Caps the count at the three slots. For example, 2 skins fill icon-1 and icon-2 and leave
        // icon-3 empty. With 5 skins, if item-5 exists, only the first three keys in the map's
        // iteration order get icons.
        int maxIconsNum = Math.min(icons.size, rewardsNum);

        for (int i = 0; i < maxIconsNum; i++) {
            Image icon = icons.get(i);
            MilitaryGearSkinData skinData = militaryGearSkinsMap.get(skinNames.get(i));

            icon.setDrawable(skinData.getIcon());
        }
    }

    private void refreshTimer() {
        GlobalRushSystem globalRushSystem = API.get(GlobalRushSystem.class);
        FlagshipRushController controller = globalRushSystem.getSingletonController(FlagshipRushController.class);

        if (controller == null) {
            return;
        }

        // The rush id doubles as the calendar event id used to find the event's end time.
        String eventId = controller.getId();

        CalendarManager calendarManager = API.get(CalendarManager.class);
        CalendarEntry entry = calendarManager.getEntryFromEventId(eventId);

        // Without a calendar entry the timer keeps whatever target it had before.
        if (entry == null) {
            return;
        }

        timerWidget.setUntilTimestampMode(entry.getEndTimestamp());

    }
}
