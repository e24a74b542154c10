/*
 * Renders the player's chosen specialization as a dialog. It has a three-axis graph of ATK, HP and
 * DEF contributions, a grid of secondary bonuses, a roll-point progress bar, the currently dropped
 * stat and the roll buttons. A button click passes a rollingInProgress guard and asks
 * SpecializationManager to act. The dialog changes only when a specialization event arrives. Each
 * roll event sets rollingInProgress, refreshes everything through updateData and then animates the
 * dropped stat. The animation's completion callback clears the flag and re-enables the buttons.
 * Once roll points reach the cap, each button's click action is swapped for one that shows a hint
 * toast. Nested widgets draw the value roll, the rarity spine effect and the falling quality
 * label.
 */
package com.dralevia.zombieoutpost.specialization.ui.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.DisposeNowBecauseWeReloadingEvent;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.ShopOfferPurchased;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.DynamicLabelController;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.ultra.training.UltraTrainingPopupOfferDialog;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.ultra.training.UltraTrainingPopupOfferPresenterData;
import com.dralevia.zombieoutpost.specialization.data.SpecRollBuffer;
import com.dralevia.zombieoutpost.specialization.data.SpecializationData;
import com.dralevia.zombieoutpost.specialization.data.SpecializationSaveData;
import com.dralevia.zombieoutpost.specialization.events.SpecializationAcceptEvent;
import com.dralevia.zombieoutpost.specialization.events.SpecializationBuildResetEvent;
import com.dralevia.zombieoutpost.specialization.events.SpecializationRerollAllEvent;
import com.dralevia.zombieoutpost.specialization.events.SpecializationRerollStatEvent;
import com.dralevia.zombieoutpost.specialization.logic.SpecializationManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.IAnimatable;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.BaseStatWidget;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.utils.AnimationUtils;
import com.dralevia.zombieoutpost.ui.utils.BWTable;
import com.dralevia.zombieoutpost.ui.widgets.MochiGraph;
import com.dralevia.zombieoutpost.ui.widgets.PatternWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.StatWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself as an event listener on construction, so the handler methods below run while
 * the dialog exists. The layout fields are assigned by the construct methods, and several later
 * methods null-check them so they can run before the layout exists.
 */
public class SpecializationDialog extends AUniversalDialog implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(SpecializationDialog.class);
    /**
     * Fixed height of the dropped-stat wrapper's cell. The cell keeps this height even while the
     * wrapper is invisible, so revealing it does not push the buttons below.
     */
    private static final float DROPPED_STAT_WIDGET_WRAPPER_HEIGHT = 197f;
    /**
     * The reveal animation starts the wrapper at 5% of its height. The wrapper's origin is its
     * bottom edge, so it grows upward to full size over FIRST_ROLL_WRAPPER_REVEAL_DURATION.
     */
    private static final float FIRST_ROLL_WRAPPER_START_SCALE_Y = 0.05f;
    private static final float FIRST_ROLL_WRAPPER_REVEAL_DURATION = 0.24f;
    private static final float ROLL_CAP_TOAST_MAX_WIDTH = 650f;
    /**
     * Used both to check whether the campaign is activated and to look up its campaign, presenter
     * and description data.
     */
    private static final String ULTRA_TRAINING_CAMPAIGN_ID = "com.ultraTrainingPack";
    /**
     * Maps a roll's quality index to an audio event id. The id is handed to RarityRevealLabelFx as
     * voxId and posted when the label lands. Keys 0 to 4 line up with the five entries of
     * QUALITY_REVEAL_STYLES.
     */
    private static final IntMap<Long> QUALITY_INDEX_TO_SFX_MAP = new IntMap<>();
    static {
        QUALITY_INDEX_TO_SFX_MAP.put(0, 2112033316L);
        QUALITY_INDEX_TO_SFX_MAP.put(1, 3522139910L);
        QUALITY_INDEX_TO_SFX_MAP.put(2, 3232740770L);
        QUALITY_INDEX_TO_SFX_MAP.put(3, 4280915758L);
        QUALITY_INDEX_TO_SFX_MAP.put(4, 2185486474L);
    }

    /**
     * Keyed by the multiplier stats ATK_MUL, HP_MUL and DEF_MUL, which are the stats a roll buffer
     * reports. Each circle is built from the matching base stat, whose id selects the spine skin.
     */
    private ObjectMap<MStat, StatCircleSpineActor> statCircleActors;
    /**
     * Holds pooled StatRowWidget rows. They are released with freeChildren and obtained again from
     * Pooling.WIDGET_POOL on every repopulateSecondaryStats call.
     */
    private WidgetsContainer<StatRowWidget> secondaryStatsContainer;
    private BaseStatWidget atkStatWidget;
    private BaseStatWidget defStatWidget;
    private BaseStatWidget hpStatWidget;
    private MochiGraph mochiGraph;
    private CurrentDroppedStatWidget currentDroppedStatWidget;
    private OfferButton offerButton;
    /**
     * Rounded panel behind the dropped stat. It is a transform table so the reveal can scale it
     * vertically, and it stays invisible while the roll buffer is empty.
     */
    private Table currentDroppedStatWidgetWrapper;
    private Cell<Table> currentDroppedStatWidgetWrapperCell;
    private JuicyCostButton reRollButton;
    private JuicyCostButton reRollStatButton;
    private JuicyCostButton acceptAndRollButton;
    private JuicyCostButton firstRollButton;
    private JuicyCostButton simpleAcceptAndRollButton;
    /**
     * Shows exactly one of the three prebuilt button segments at a time; updateButtonsSegment
     * chooses which.
     */
    private Container<Table> buttonsSegmentContainer;
    private Table regularButtonsSegment;
    private Table simpleRollButtonsSegment;
    private Table firstRollButtonSegment;
    private UniversalProgressBar progressbar;
    /**
     * True from the moment a roll event is handled until the dropped-stat animation calls back.
     * While it is true, every try method returns early and updateButtonStates disables every
     * button.
     */
    private boolean rollingInProgress;

    /**
     * The click actions are kept as fields so applyDefaultRollButtonActions and
     * applyRollCapReachedActions can swap the same instances back and forth without allocating.
     */
    private final Runnable firstRollAction = new Runnable() {
        @Override
        public void run() {
            tryToRollFirstBuffer();
        }
    };
    private final Runnable reRollAllAction = new Runnable() {
        @Override
        public void run() {
            tryToRollAll();
        }
    };
    private final Runnable reRollStatAction = new Runnable() {
        @Override
        public void run() {
            tryToRollStat();
        }
    };
    private final Runnable acceptAndRollAction = new Runnable() {
        @Override
        public void run() {
            tryToAcceptAndRoll();
        }
    };
    /**
     * The cap-reached variants send no request to the manager; each anchors the hint toast at the
     * button that was pressed.
     */
    private final Runnable firstRollCapReachedAction = new Runnable() {
        @Override
        public void run() {
            showRollCapReachedToast(firstRollButton);
        }
    };
    private final Runnable simpleAcceptAndRollCapReachedAction = new Runnable() {
        @Override
        public void run() {
            showRollCapReachedToast(simpleAcceptAndRollButton);
        }
    };
    private final Runnable reRollAllCapReachedAction = new Runnable() {
        @Override
        public void run() {
            showRollCapReachedToast(reRollButton);
        }
    };
    private final Runnable reRollStatCapReachedAction = new Runnable() {
        @Override
        public void run() {
            showRollCapReachedToast(reRollStatButton);
        }
    };
    private final Runnable acceptAndRollCapReachedAction = new Runnable() {
        @Override
        public void run() {
            showRollCapReachedToast(acceptAndRollButton);
        }
    };

    /**
     * Final and built in the constructor body. It takes titleLabel from the enclosing dialog, so
     * constructTitleSegment must already have assigned that label by then.
     */
    private final HeaderBadgeWidget headerBadgeWidget;

    /**
     * The listener is registered first, so events can reach this dialog from here on. The header
     * holder fills the whole dialog actor and pins the badge to its top centre.
     */
    public SpecializationDialog() {
        API.get(EventModule.class).registerEventListener(this);

        headerBadgeWidget = new HeaderBadgeWidget();
        Table headerSpineHolder = new Table();
        headerSpineHolder.setFillParent(true);
        headerSpineHolder.add(headerBadgeWidget).expand().top();
        dialog.addActor(headerSpineHolder);

        // Before each show, copies the ultra-training offer data into the popup dialog so it is
        // filled in before the offer button opens it. Then it posts a global audio event.
        setOnShowStart(() -> {
            setUltraPackData();
            AudioManager.controller().postGlobalEvent(3005789993L);
        });
    }

    @Override
    public void hide() {
        // The base class hides the dialog first; the audio event is posted after that.
        super.hide();
        AudioManager.controller().postGlobalEvent(2051060510L);
    }

    /**
     * Adds a 753 by 90 band with rounded bottom corners. It is moved 90 units down, so it hangs
     * below the title segment rather than sitting inside it.
     */
    @Override
    protected void initTitleSegment() {
        super.initTitleSegment();

        Table titleBackground = new Table();
        titleBackground.setBackground(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(Color.valueOf("#bdada2")));
        Table titleBackgroundWrapper = new Table();
        titleBackgroundWrapper.setFillParent(true);
        titleBackgroundWrapper.setPosition(0, -90);
        titleBackgroundWrapper.add(titleBackground).size(753, 90);

        titleSegment.addActor(titleBackgroundWrapper);
    }

    /**
     * Creates titleLabel but leaves its cell empty; the label itself is placed inside
     * HeaderBadgeWidget. The empty 300-unit cell with a -150 bottom pad overlaps the content by
     * half its height, leaving room for the header spine.
     */
    @Override
    protected void constructTitleSegment(Table table) {
        titleLabel = Labels.make(getTitleFont(), getTitleFontColor());
        titleLabel.setText(getDialogTitle());
        titleLabel.setAlignment(Align.center);
        titleLabel.setEllipsis(true);
        titleLabelCell = table.add().height(150 * 2f).padBottom(-150);
    }

    /**
     * Sizes the secondary stats container and the graph segment at twice their background
     * drawables' minimum size. The dots pattern is added as a free actor filling the table, so it
     * draws behind the cells instead of taking a cell.
     */
    @Override
    protected void constructContent(Table table) {
        // secondary stats container
        secondaryStatsContainer = new WidgetsContainer<>(2);
        secondaryStatsContainer.setBackground(Resources.getDrawable("ui-ps-substats-bg"));
        secondaryStatsContainer.pad(35, 80, 35, 80).defaults().top().spaceLeft(50).spaceTop(23).growX();

        // background pattern image
        Table dotsBackgroundPatternSegment = constructDotsBackgroundPattern();

        // mochi graph
        Table mochiGraphSegment = constructGraphSegment();

        // bottom segments
        Table bottomSegment = constructBottomSegment();


        // general layout
        table.addActor(dotsBackgroundPatternSegment);
        // These defaults give every row a 64-unit side padding. The bottom segment resets its left
        // and right padding to 0 so it spans the full width.
        table.padTop(70).defaults().space(30).padLeft(2*32).padRight(2*32);
        table.add(secondaryStatsContainer).width(2 * secondaryStatsContainer.getBackground().getMinWidth()).height(2 * secondaryStatsContainer.getBackground().getMinHeight());
        table.row();
        table.add(mochiGraphSegment).width(2 * mochiGraphSegment.getBackground().getMinWidth()).height(2 * mochiGraphSegment.getBackground().getMinHeight());
        table.row();
        table.add(bottomSegment).fillX().padLeft(0).padRight(0).spaceTop(37);
    }

    /**
     * Builds a faint horizontal dot pattern, rotated 180 degrees. It is anchored to the bottom of
     * a full-size table with 400 units of bottom padding, so it stops short of the bottom segment.
     */
    private Table constructDotsBackgroundPattern() {
        TextureRegion textureRegion = new TextureRegion(API.get(Resources.class).getRegion("ui-proft-modes-widget-pattern-1"));
        Color patternColor = Color.valueOf("#00000014");
        PatternWidget patternSegment = new PatternWidget(textureRegion);
        patternSegment.orientation(PatternWidget.Orientation.HORIZONTAL);
        patternSegment.patternScale(1.85f);
        patternSegment.patternColor(patternColor);
        patternSegment.patternRotation(180);

        Table segment = new Table();
        segment.setFillParent(true);
        segment.add(patternSegment).fillX().expand().bottom().padBottom(200 * 2f);

        return segment;
    }

    /**
     * The graph sits inside the background with large insets, 370 at the top, 171 at the bottom
     * and 180 at the sides. Three overlay layers fill the segment; they are added in the order
     * stat circles, header buttons, base stats, so later layers draw on top.
     */
    private Table constructGraphSegment() {
        MochiGraph.Config config = MochiGraph.Config.builder()
                .segmentsCount(4)
                .segmentSize(10)
                .segmentColor(Color.valueOf("#3b2118"))
                .linesSize(10)
                .linesColor(Color.valueOf("#3b2118"))
                .tensionA(0.54f)
                .tensionB(0.50f)
                .tensionC(0.54f)
                .gradientCenterColor(Color.valueOf("#92fc86"))
                .gradientEdgeColor(Color.valueOf("#6dde81"))
                .gradientSize(0.1f)
                .gradientChoke(0.1f)
                .gradientBias(0.5f)
                .gradientRadius(0.5f)
                .gradientUseShapeCentroid(true)
                .gradientEnabled(true)
                .shadowSpread(20f * 2f)
                .shadowEnabled(true)
                .build();

        // Kept as a field because reevaluateBaseStats, animateDroppedStatChange, show and
        // onDisposeRequest all use it.
        this.mochiGraph = new MochiGraph(config);

        Table graphEffectsLayer = constructHeaderButtonsLayer();
        Table graphWrapper = constructStatWidgetsLayer();
        Table statsLayer = constructBaseStatsLayer();

        Table segment = new Table();
        segment.setBackground(Resources.getDrawable("ui-ps-center"));
        segment.add(mochiGraph).grow().pad(185f * 2f, 90f * 2f, 85.5f * 2f, 90f * 2f);
        segment.addActor(graphWrapper);
        segment.addActor(graphEffectsLayer);
        segment.addActor(statsLayer);

        return segment;
    }

    /**
     * Places the HP circle centred at the top across two columns, with ATK at the bottom left and
     * DEF at the bottom right. Every cell defaults to 220 by 233.
     */
    private Table constructStatWidgetsLayer() {
        statCircleActors = new ObjectMap<>();
        statCircleActors.put(MStat.ATK_MUL, new StatCircleSpineActor(MStat.ATK));
        statCircleActors.put(MStat.HP_MUL, new StatCircleSpineActor(MStat.HP));
        statCircleActors.put(MStat.DEF_MUL, new StatCircleSpineActor(MStat.DEF));

        Table segment = new Table();
        segment.setFillParent(true);
        segment.pad(140.0f * 2f, 37.5f * 2f, 38.5f * 2f, 37.5f * 2f);
        segment.defaults().expand().size(110.0f * 2f, 116.5f * 2f);
        segment.add(statCircleActors.get(MStat.HP_MUL)).colspan(2).top();
        segment.row();
        segment.add(statCircleActors.get(MStat.ATK_MUL)).bottom().left();
        segment.add(statCircleActors.get(MStat.DEF_MUL)).bottom().right();

        return segment;
    }

    /**
     * All three widgets start at value 0. reevaluateBaseStats later replaces only their values
     * through setValue. The HP widget is wider and sits alone on the first row.
     */
    private Table constructBaseStatsLayer() {
        GameFont mainFont = GameFont.STROKED_32;
        GameFont labelFont = GameFont.STROKED_32;
        Color mainColor = ColorLibrary.WHITE.getColor();
        Color secondaryColor = Color.valueOf("#83d82c");

        atkStatWidget = new BaseStatWidget(mainFont, labelFont, mainColor, secondaryColor);
        hpStatWidget = new BaseStatWidget(mainFont, labelFont, mainColor, secondaryColor);
        defStatWidget = new BaseStatWidget(mainFont, labelFont, mainColor, secondaryColor);
        atkStatWidget.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#f5d6c2")));
        hpStatWidget.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#f5d6c2")));
        defStatWidget.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#f5d6c2")));
        atkStatWidget.padBottom(5);
        hpStatWidget.padBottom(5);
        defStatWidget.padBottom(5);
        atkStatWidget.setStat(MStat.ATK, 0, true, true);
        hpStatWidget.setStat(MStat.HP, 0, true, true);
        defStatWidget.setStat(MStat.DEF, 0, true, true);

        Table segment = new Table();
        segment.setFillParent(true);
        segment.top().padLeft(20f * 2f).padRight(20f * 2f).padTop(32.5f * 2f);
        segment.defaults().space(25.0f * 2f);
        segment.add(hpStatWidget).width(520f).colspan(2);
        segment.row();
        segment.add(atkStatWidget).width(455f).expandX().left();
        segment.add(defStatWidget).width(455f).expandX().right();

        return segment;
    }

    /**
     * Reset refreshes and opens ResetBuildDialog. This dialog reacts only when a
     * SpecializationBuildResetEvent reaches onSpecializationBuildReset. Help opens an InfoDialog
     * with the specialization help text.
     */
    private Table constructHeaderButtonsLayer() {
        JuicyTextButton resetButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_30_6, GameFont.STROKED_20, I18NKeys.RESET.getKey());
        resetButton.setOnClick(() -> {
            ResetBuildDialog dialog = DialogManager.get(ResetBuildDialog.class);
            dialog.reevaluate();
            dialog.show();
        });
        JuicyTextButton helpButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_30_6, GameFont.STROKED_20, I18NKeys.HELP.getKey());
        helpButton.setOnClick(() -> {
            InfoDialog.show(I18NKeys.HELP.getKey(), I18NKeys.SPECIALIZATION_HELP_TEXT.getKey(), I18NKeys.OKAY.getKey(), null, 10, Color.valueOf("#454545"));
        });

        Table segment = new Table();
        segment.setFillParent(true);
        segment.add(resetButton).minWidth(202f).height(50 * 2f).expand().left().top().padLeft(28 * 2f).padTop(23 * 2f);
        segment.add(helpButton).minWidth(202f).height(50 * 2f).expand().right().top().padRight(28 * 2f).padTop(23 * 2f);

        return segment;
    }

    /**
     * The dropped-stat wrapper is a transform with its origin at the bottom, so scaleY animations
     * grow it upward. Both the wrapper and the inner widget start invisible, and updateData
     * decides later whether to show them.
     */
    private Table constructBottomSegment() {
        currentDroppedStatWidget = new CurrentDroppedStatWidget();

        currentDroppedStatWidgetWrapper = new Table();
        currentDroppedStatWidgetWrapper.setBackground(Squircle.SQUIRCLE_90_TOP.getDrawable(Color.valueOf("#bdada2")));
        currentDroppedStatWidgetWrapper.setTransform(true);
        currentDroppedStatWidgetWrapper.setOrigin(Align.bottom);
        currentDroppedStatWidgetWrapper.add(currentDroppedStatWidget).grow().padLeft(15.0f * 2f).padRight(15.0f * 2f);

        Table offerButtonWrapper = constructPopupOfferButtonOverlay();

        Table increaseLevelSegmentLabel = constructProgressBar();

        // The container fills itself with whichever segment is set. All three segments are built
        // once here and reused, never rebuilt.
        buttonsSegmentContainer = new Container<>();
        buttonsSegmentContainer.fill();
        regularButtonsSegment = constructRegularButtonsSegment();
        simpleRollButtonsSegment = constructSimpleRollButtonsSegment();
        firstRollButtonSegment = constructFirstRollButtonSegment();

        Table pointsButtonsWrapper = new Table();
        pointsButtonsWrapper.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#bdada2")));
        pointsButtonsWrapper.pad(21.5f * 2f, 34.5f * 2f, 25f * 2f, 34.5f * 2f);
        pointsButtonsWrapper.add(increaseLevelSegmentLabel).growX();
        pointsButtonsWrapper.row();
        pointsButtonsWrapper.add(buttonsSegmentContainer).growX().expandY().spaceTop(23 * 2);

        Table segment = new Table();
        // The cell is kept so the visibility and reveal methods can skip their work if it was
        // never created.
        currentDroppedStatWidgetWrapperCell = segment.add(currentDroppedStatWidgetWrapper).width(425.0f * 2f).height(DROPPED_STAT_WIDGET_WRAPPER_HEIGHT);
        currentDroppedStatWidgetWrapper.setVisible(false);
        currentDroppedStatWidget.setVisible(false);
        segment.row();
        segment.add(pointsButtonsWrapper).growX();
        // Added as a free actor rather than a cell, so the offer button overlays the top-right
        // corner of the bottom segment without taking layout space.
        segment.addActor(offerButtonWrapper);

        return segment;
    }

    /**
     * The overlay table fills its parent and pins the offer button to the top-right.
     */
    private Table constructPopupOfferButtonOverlay() {
        offerButton = new OfferButton();

        Table segment = new Table();
        segment.setFillParent(true);
        segment.add(offerButton).expand().top().right();

        return segment;
    }

    /**
     * Builds a caption tab above a 1159-wide progress bar. The bar's current and maximum values
     * are set later by updateProgress from the save's roll points and the current cap.
     */
    private Table constructProgressBar() {
        ILabel increaseLevelLabelInfo = Labels.make(GameFont.BOLD_20, Color.valueOf("#e0d3cb"), I18NKeys.ROLL_POINTS.getKey());
        increaseLevelLabelInfo.setAlignment(Align.center);
        Table increaseLevelLabelWrapper = new Table();
        increaseLevelLabelWrapper.setBackground(Squircle.SQUIRCLE_20_TOP.getDrawable(Color.valueOf("#6b5c52")));
        increaseLevelLabelWrapper.add(increaseLevelLabelInfo).growX().padLeft(15f * 2f).padRight(15f * 2f);
        progressbar = new UniversalProgressBar.Builder(Squircle.SQUIRCLE_25.getRegionName(), Color.valueOf("#86d87d"))
                .background(Squircle.SQUIRCLE_25.getRegionName(), ColorLibrary.WHITE.getColor())
                .border(Squircle.SQUIRCLE_25_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
                .label(Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor()))
                .labelPad(0, 0, 10, 0)
                .shadow(Squircle.SQUIRCLE_25_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000026"))
                .shine(Squircle.SQUIRCLE_4.getRegionName(), Color.valueOf("#ffffff80"))
                .build();

        Table segment = new Table();
        segment.add(increaseLevelLabelWrapper).height(23.0f * 2f).minWidth(200.5f * 2f);
        segment.row();
        segment.add(progressbar).height(30.0f * 2f).width(579.5f * 2f);
        return segment;
    }

    /**
     * Builds the three-button row shown once a stat has been rolled and simple buttons are not
     * requested. Each button is wrapped with a caption that describes its effect.
     */
    private Table constructRegularButtonsSegment() {
        reRollButton = JuicyCostButton.makeAboveText(OffsetButton.Style.BLUE_JUICY_50_20, GameFont.STROKED_22, GameFont.STROKED_28, I18NKeys.RE_ROLL.getKey());
        reRollButton.setOnClick(reRollAllAction);

        reRollStatButton = JuicyCostButton.makeAboveText(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_22, GameFont.STROKED_28, I18NKeys.RE_ROLL_STAT.getKey());
        reRollStatButton.setOnClick(reRollStatAction);

        acceptAndRollButton = JuicyCostButton.makeAboveText(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_22, GameFont.STROKED_28, I18NKeys.ACCEPT_AND_NEXT.getKey());
        acceptAndRollButton.setOnClick(acceptAndRollAction);

        Table segment = new Table();
        segment.defaults().growX().space(35f * 2f).height(132.5f * 2f);
        segment.add(wrapButtonWithInfo(I18NKeys.RANDOM_STAT_AND_VALUE.getKey(), reRollButton));
        segment.add(wrapButtonWithInfo(I18NKeys.OTHER_STAT_SAME_VALUE.getKey(), reRollStatButton));
        segment.add(wrapButtonWithInfo(I18NKeys.ADDS_ROLL_POINT.getKey(), acceptAndRollButton));

        return segment;
    }

    /**
     * Single centred button shown while no stat has been rolled yet. Its click runs
     * firstRollAction.
     */
    private Table constructFirstRollButtonSegment() {
        firstRollButton = JuicyCostButton.makeAboveText(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_22, GameFont.STROKED_28, I18NKeys.ROLL.getKey());
        firstRollButton.setOnClick(firstRollAction);

        Table segment = new Table();
        segment.defaults().minWidth(210.0f * 2f).space(35f * 2f).height(132.5f * 2f);
        segment.add(wrapButtonWithInfo(I18NKeys.RANDOM_STAT_AND_VALUE.getKey(), firstRollButton));

        return segment;
    }

    /**
     * Holds only an accept-and-roll button, shown when
     * SpecializationManager.shouldUseSimpleRollButtons is true. It reuses acceptAndRollAction, so
     * it behaves like the regular accept button.
     */
    private Table constructSimpleRollButtonsSegment() {
        simpleAcceptAndRollButton = JuicyCostButton.makeAboveText(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_22, GameFont.STROKED_28, I18NKeys.ACCEPT_AND_NEXT.getKey());
        simpleAcceptAndRollButton.setOnClick(acceptAndRollAction);

        Table segment = new Table();
        segment.defaults().minWidth(210.0f * 2f).space(35f * 2f).height(132.5f * 2f);
        segment.add(wrapButtonWithInfo(I18NKeys.ADDS_ROLL_POINT.getKey(), simpleAcceptAndRollButton));

        return segment;
    }

    /**
     * The first-roll segment wins whenever no stat has been rolled, whatever
     * shouldUseSimpleRollButtons returns. Only after a roll does that flag choose between the
     * simple and regular segments.
     */
    private void updateButtonsSegment() {
        if (!SpecializationManager.hasAnyRolledStats()) {
            buttonsSegmentContainer.setActor(firstRollButtonSegment);
            return;
        }

        if (SpecializationManager.shouldUseSimpleRollButtons()) {
            buttonsSegmentContainer.setActor(simpleRollButtonsSegment);
        } else {
            buttonsSegmentContainer.setActor(regularButtonsSegment);
        }
    }



    /**
     * The background image fills the segment minus 100 units at the bottom. In a 265-tall cell,
     * the 198-tall button overlaps the background's lower 98 units, and the caption takes the
     * space above the button.
     */
    public Table wrapButtonWithInfo(String info, JuicyCostButton button) {
        ILabel infoLabel = Labels.make(GameFont.BOLD_16, ColorLibrary.WHITE.getColor(), info);
        infoLabel.setEllipsis(true);
        infoLabel.setAlignment(Align.center);
        Image backgroundImage = new Image(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#6b5c52")));
        Table bgWrapper = new Table();
        bgWrapper.setFillParent(true);
        bgWrapper.add(backgroundImage).grow().padBottom(50f * 2f).top();

        Table segment = new Table();
        segment.addActor(bgWrapper);
        segment.add(infoLabel).expandY().growX().padLeft(7.5f * 2f).padRight(7.5f * 2f);
        segment.row();
        segment.add(button).height(99 * 2f).growX();

        return segment;
    }

    /**
     * An inner class rather than a static one, because it places the enclosing dialog's titleLabel
     * under the header spine. The label is pulled 215 units below the spine's bottom edge.
     */
    public class HeaderBadgeWidget extends Table {
        private final SpineActor headerSpine = new SpineActor();

        public HeaderBadgeWidget() {
            headerSpine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
            headerSpine.setFromAssetRepository("player-specialization");
            headerSpine.playAnimation("idle-top");
            headerSpine.setSpineScale(1, 0, -171.5f * 2f);

            Table titleLabelWrapper = new Table();
            titleLabelWrapper.add(titleLabel).width(300 * 2f).expand().bottom().padBottom(-107.5f * 2f);

            add(headerSpine);
            addActor(titleLabelWrapper);
        }

        /**
         * Assumes a current specialization exists; show returns early when none has been chosen.
         */
        public void updateSpineSkin() {
            SpecializationData currentSpecData = SpecializationManager.getCurrentSpecData();
            headerSpine.getSkeleton().setSkin(currentSpecData.getSpineSkinName());
        }
    }


    /**
     * One of the three graph corner circles. Its spine skin is chosen by the base stat's id, and
     * its localized stat title is attached to the spine's text bone.
     */
    private static class StatCircleSpineActor extends SpineActor {

        public StatCircleSpineActor(MStat stat) {
            setFromAssetRepository("player-class");
            setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
            setSpineScale(1, 55 * 2f, 0);
            getSkeleton().setSkin(stat.getId());

            attachStatTitle(stat);
            // Whenever the level-up animation completes, the circle goes back to its looping idle
            // animation.
            setOnAnimationComplete("level-up", this::idle);
        }

        /**
         * The title label is dynamic and fits its text to a 40-unit height, so long translations
         * shrink rather than overflow the bone.
         */
        private void attachStatTitle(MStat stat) {
            ILabel statTitle = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), stat.getTitle());
            statTitle.setDynamic(true);
            statTitle.setFitMode(DynamicLabelController.FitMode.HEIGHT);
            statTitle.setHeight(20 * 2f);
            attachActorToBone("text", statTitle);
        }

        public void levelUp() {
        }

        public void idle() {
            playAnimation("idle", true);
        }
    }

    /**
     * Shows the current roll's quality title and stat. Its animate methods run a timed sequence: a
     * bounce of the whole widget, the stat header appearing, the value rolling and then the rarity
     * reveal. The reveal ends in finishAnimation, which runs the caller's callback once.
     */
    public static class CurrentDroppedStatWidget extends Table implements IAnimatable {
        private static final float STAT_ROLL_REVEAL_DELAY = 0.2f;
        private static final float REVEAL_HIGHLIGHT_TO_LABEL_DELAY = 0.4f;
        private static final float REVEAL_HIGHLIGHT_FADE_OUT_TIME = 0.38f;

        /**
         * Indexed by quality index. mapQualityToRarityStyle clamps indexes above 4 to the last
         * entry and maps negative ones to the first.
         */
        private static final RarityStyle[] QUALITY_REVEAL_STYLES = new RarityStyle[]{
                RarityStyle.NUCLEAR,
                RarityStyle.IMMORTAL,
                RarityStyle.ELITE,
                RarityStyle.EXOTIC,
                RarityStyle.ASCENDANT
        };

        private final ILabel qualityIndicatorLabel;
        private final SpecializationRollStatWidget statWidget;
        private final RarityRevealSpineFx revealFx;
        private final RarityRevealLabelFx revealLabelFx;
        private final Cell<RarityRevealSpineFx> revealFxCell;
        /**
         * Stored by setStat and read by playRarityReveal to get the quality index for the audio
         * event. Null while the widget is empty.
         */
        private SpecRollBuffer buffer;
        private Runnable onAnimationComplete;

        /**
         * -1 means empty. Together with a null currentQualityRarityStyle, it makes
         * shouldPlayRevealFx false.
         */
        private int currentQualityIndex = -1;
        private RarityStyle currentQualityRarityStyle;
        /**
         * Reused for every reveal to hold the label's target and start points in alert-layer
         * coordinates, avoiding a new Vector2 on each reveal.
         */
        private final Vector2 tmpLabelStart = new Vector2();
        private final Vector2 tmpLabelTarget = new Vector2();

        /**
         * revealFx is wrapped together with statWidget by UIUtils.wrap, and the returned cell is
         * later handed to the highlight system. If the resulting parent of revealFx is a Table,
         * that parent is made non-touchable so the effect layer does not take input.
         */
        public CurrentDroppedStatWidget() {
            setBackground(Resources.getDrawable("ui-ps-note-paper"));
            setTransform(true);
            setOrigin(Align.center);

            qualityIndicatorLabel = Labels.make(GameFont.STROKED_28);
            qualityIndicatorLabel.setAlignment(Align.center);

            statWidget = new SpecializationRollStatWidget(GameFont.STROKED_24, GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), Color.valueOf("#8dec2f"));
            revealFx = new RarityRevealSpineFx();
            revealLabelFx = new RarityRevealLabelFx();
            revealFx.setVisible(false);
            revealFxCell = UIUtils.wrap(revealFx, statWidget);
            Actor revealFxParent = revealFx.getParent();
            if (revealFxParent instanceof Table) {
                revealFxParent.setTouchable(Touchable.disabled);
            }

            padLeft(80 * 2f).padRight(80 * 2f);
            add(qualityIndicatorLabel);
            row();
            add(statWidget).growX();
        }

        /**
         * A null or empty buffer turns into setEmpty. Otherwise the label takes the quality's
         * title and colour, and the stat is shown with a colon and a sign. The quality index and
         * style are cached for the reveal.
         */
        public void setStat(SpecRollBuffer buffer) {
            this.buffer = buffer;

            if (buffer == null || buffer.isEmpty()) {
                setEmpty();
                return;
            }

            qualityIndicatorLabel.setText(buffer.getQuality().getTitle());
            qualityIndicatorLabel.setColor(buffer.getQuality().getColor());
            statWidget.setStat(buffer.getStat(), buffer.getValue(), true, true);
            currentQualityIndex = buffer.getQuality().getIndex();
            currentQualityRarityStyle = mapQualityToRarityStyle(currentQualityIndex);
        }

        /**
         * Also clears buffer, so a reveal scheduled later returns without doing anything.
         */
        public void setEmpty() {
            qualityIndicatorLabel.setText("");
            statWidget.setEmpty();
            currentQualityIndex = -1;
            currentQualityRarityStyle = null;
            buffer = null;
        }

        /**
         * Draws the paper background 35 units taller than the widget, extending past its top edge.
         * The widget colour's alpha is multiplied by the parent alpha.
         */
        @Override
        protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
            if (getBackground() != null) {
                Color color = getColor();
                batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
                getBackground().draw(batch, x, y, getWidth(), getHeight() + 35);
            }
        }

        @Override
        public void animate(float animationDelay) {
            animate(animationDelay, null);
        }

        /**
         * Starts immediately, with no delay.
         */
        public void animate(Runnable onAnimationComplete) {
            animate(0, onAnimationComplete);
        }

        /**
         * Hides the stat, the quality label and the header first, so nothing shows before the
         * timeline starts. The timeline is scheduled through postRunnable on a later frame.
         */
        public void animate(float animationDelay, Runnable onAnimationComplete) {
            this.onAnimationComplete = onAnimationComplete;
            statWidget.setVisible(false);
            qualityIndicatorLabel.setVisible(false);
            statWidget.getStatHeader().setVisible(false);

            Gdx.app.postRunnable(() -> {
                // With animationDelay 0, the stat shows at 0.2 s and the value rolls for 1.2 s, so
                // the rarity reveal starts at 1.4 s.
                final float statRollDelay = animationDelay + STAT_ROLL_REVEAL_DELAY;
                final float revealDelay = statRollDelay + statWidget.getRollDuration();

                // Bounces the whole widget at the base delay. The header then bounces at the
                // moment the stat widget becomes visible.
                jump(this, animationDelay);
                statWidget.clearActions();
                statWidget.addAction(Actions.sequence(
                        Actions.delay(statRollDelay),
                        Actions.run(() -> statWidget.setVisible(true))
                ));
                jump(statWidget.getStatHeader(), statRollDelay);
                statWidget.animate(statRollDelay);
                addAction(Actions.sequence(
                        Actions.delay(revealDelay),
                        Actions.run(this::playRarityReveal)
                ));
            });
        }

        /**
         * For example, index 2 gives ELITE, index 9 is clamped to ASCENDANT and -1 gives NUCLEAR.
         */
        private RarityStyle mapQualityToRarityStyle(int qualityIndex) {
            if (qualityIndex < 0) {
                return QUALITY_REVEAL_STYLES[0];
            }
            return QUALITY_REVEAL_STYLES[Math.min(qualityIndex, QUALITY_REVEAL_STYLES.length - 1)];
        }

        /**
         * Clears the actor's actions, then after the delay makes it visible and plays a
         * squash-and-stretch scale sequence of 0.12, 0.1 and 0.12 s. In parallel it moves up 30
         * units in 0.14 s and back down in 0.18 s, so the actor ends where it started.
         */
        private void jump(Actor actor, float delay) {
            actor.clearActions();
            actor.setOrigin(Align.bottom);
            float duration = 0.1f;
            actor.addAction(Actions.sequence(
                    Actions.delay(delay),
                    Actions.run(() -> actor.setVisible(true)),
                    Actions.parallel(
                            Actions.sequence(
                                    Actions.scaleTo(0.9f, 1.08f, duration + 0.02f, Interpolation.sineOut),
                                    Actions.scaleTo(1.02f, 0.92f, duration, Interpolation.sineIn),
                                    Actions.scaleTo(1f, 1f, duration + 0.02f, Interpolation.elasticOut)
                            ),
                            Actions.sequence(
                                    Actions.moveBy(0, 30, duration + 0.04f, Interpolation.sineOut),
                                    Actions.moveBy(0, -30, duration + 0.08f, Interpolation.bounceOut)
                            )
                    )
            ));
        }

        /**
         * With no buffer, it returns without running the completion callback. Off stage, with an
         * empty quality title or with no effects container, it shows the static label and finishes
         * at once, skipping the flying label.
         */
        private void playRarityReveal() {
            if (buffer == null) {
                return;
            }
            if (getStage() == null) {
                qualityIndicatorLabel.setVisible(true);
                finishAnimation();
                return;
            }

            final CharSequence alertText = qualityIndicatorLabel.getText();
            if (alertText == null || alertText.length() == 0) {
                qualityIndicatorLabel.setVisible(true);
                finishAnimation();
                return;
            }

            Table alertLayer = GameUI.get().getUiEffectsContainer();
            // getUiEffectsContainer is already typed as Table, so this check only rejects null.
            Table alertContainer = alertLayer;
            if (alertContainer == null) {
                qualityIndicatorLabel.setVisible(true);
                finishAnimation();
                return;
            }

            // The target must be computed first, because updateLabelStart derives the start point
            // from it.
            updateLabelTarget(alertLayer);
            updateLabelStart();
            // The completion callback shows the real quality label, detaches the flying copy and
            // then fires the widget's own completion callback.
            revealLabelFx.prepare(
                    alertText,
                    qualityIndicatorLabel.getColor(),
                    QUALITY_INDEX_TO_SFX_MAP.get(buffer.getQualityIndex()),
                    tmpLabelStart.x,
                    tmpLabelStart.y,
                    tmpLabelTarget.x,
                    tmpLabelTarget.y,
                    () -> {
                        qualityIndicatorLabel.setVisible(true);
                        revealLabelFx.remove();
                        finishAnimation();
                    });

            // Quality indexes 0 and 1 get only the flying label. From index 2 up, the spine effect
            // plays too: under the highlight system when that system exists and is idle, otherwise
            // on its own with the label starting 0.4 s later.
            if (!shouldPlayRevealFx()) {
                startRevealLabelFx(alertContainer);
                return;
            }

            if (canUseRevealHighlight()) {
                playRevealHighlight(alertContainer);
                return;
            }

            revealFx.playRarityRevealAnimation(currentQualityRarityStyle);
            addAction(Actions.sequence(
                    Actions.delay(REVEAL_HIGHLIGHT_TO_LABEL_DELAY),
                    Actions.run(() -> startRevealLabelFx(alertContainer))
            ));
        }

        /**
         * Calls validate first so the label has its laid-out size. The label's centre is converted
         * from its local coordinates to stage coordinates and then into the alert layer's space,
         * which is where the flying label is added.
         */
        private void updateLabelTarget(Actor alertLayer) {
            validate();
            tmpLabelTarget.set(qualityIndicatorLabel.getWidth() * 0.5f, qualityIndicatorLabel.getHeight() * 0.5f);
            qualityIndicatorLabel.localToStageCoordinates(tmpLabelTarget);
            alertLayer.stageToLocalCoordinates(tmpLabelTarget);
        }

        /**
         * The label starts 100 units above its target, so it drops onto the real label's position.
         */
        private void updateLabelStart() {
            tmpLabelStart.set(tmpLabelTarget.x, tmpLabelTarget.y + RarityRevealLabelFx.getDropStartYOffset());
        }

        /**
         * The highlight is used only when the system exists and is not already active, so this
         * reveal never takes over a highlight already in use.
         */
        private boolean canUseRevealHighlight() {
            HighlightSystem revealHighlightSystem = GameUI.getUIHighlightSystem();
            return revealHighlightSystem != null && !revealHighlightSystem.isActive();
        }

        /**
         * For example, a quality index of 1 returns false and the label plays without the spine
         * effect, while index 3 returns true as long as a style was mapped.
         */
        private boolean shouldPlayRevealFx() {
            return currentQualityIndex > 1 && currentQualityRarityStyle != null;
        }

        /**
         * Sets a 0.38 s fade-out and registers a callback, with REVEAL_HIGHLIGHT_TO_LABEL_DELAY,
         * that starts the flying label and turns the highlight off if it is still active. Then it
         * highlights revealFx through its cell and plays the spine effect.
         */
        private void playRevealHighlight(Table alertContainer) {
            HighlightSystem revealHighlightSystem = GameUI.getUIHighlightSystem();
            if (revealHighlightSystem == null) {
                startRevealLabelFx(alertContainer);
                return;
            }
            revealHighlightSystem.setFadeOutTime(REVEAL_HIGHLIGHT_FADE_OUT_TIME);
            revealHighlightSystem.setAfterEnableRunnable(() -> {
                startRevealLabelFx(alertContainer);
                if (revealHighlightSystem.isActive()) {
                    revealHighlightSystem.disableHighlight();
                }
            }, REVEAL_HIGHLIGHT_TO_LABEL_DELAY);
            revealHighlightSystem.highlight(revealFx, revealFxCell);
            revealFx.playRarityRevealAnimation(currentQualityRarityStyle);
        }

        /**
         * Brought to the front so the label draws above anything else already in the effects
         * container.
         */
        private void startRevealLabelFx(Table alertContainer) {
            alertContainer.addActor(revealLabelFx);
            revealLabelFx.toFront();
            revealLabelFx.play();
        }

        /**
         * The callback field is cleared before it runs, so the callback fires at most once per
         * animate call, even if finishAnimation is reached again.
         */
        private void finishAnimation() {
            Runnable callback = onAnimationComplete;
            if (callback == null) {
                return;
            }
            onAnimationComplete = null;
            callback.run();
        }
    }

    /**
     * A spine effect played behind the dropped stat. Track 0 loops the style's background
     * animation, track 1 plays the reveal animation once, and the effect hides itself 1.3 s later.
     */
    private static class RarityRevealSpineFx extends Table {
        private static final String REVEAL_ANIMATION_NAME = "reveal";
        private static final float AUTO_HIDE_DELAY = 1.3f;

        private final SpineActor revealSpine = new SpineActor();

        public RarityRevealSpineFx() {
            revealSpine.setFromAssetRepository("ui-reward-fx-front");
            revealSpine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
            revealSpine.setSpineScale(1f, 0, 80f * 2f);
            add(revealSpine);
        }

        /**
         * Hides the effect when there is no style or the style has no background animation.
         * Clearing actions first restarts the 1.3 s auto-hide timer when a reveal repeats.
         */
        private void playRarityRevealAnimation(RarityStyle style) {
            if (style == null) {
                setVisible(false);
                return;
            }
            String backgroundRewardAnim = style.getBackgroundRewardFXName();
            if (backgroundRewardAnim == null) {
                setVisible(false);
                return;
            }

            clearActions();
            setVisible(true);
            revealSpine.playAnimation(0, backgroundRewardAnim, true);
            revealSpine.playAnimation(1, REVEAL_ANIMATION_NAME, false);
            AudioManager.controller().postGlobalEvent(394412615L);
            addAction(Actions.sequence(
                    Actions.delay(AUTO_HIDE_DELAY),
                    Actions.run(() -> setVisible(false))
            ));
        }
    }

    /**
     * A copy of the quality label that drops onto the real one. It appears after 0.12 s at scale
     * 1.68 and grows to 1.932 in 0.1 s, then holds for 0.1 s. It then falls to the target in 0.06
     * s while shrinking to 0.5824, squashes to 0.4928 and settles at 0.56, about 0.47 s in all.
     */
    private static class RarityRevealLabelFx extends Table {
        private static final float START_SCALE = 1.68f;

        private static final float LABEL_APPEAR_DELAY = 0.12f;
        private static final float AIR_TIME_SCALE = 1.932f;
        private static final float AIR_TIME_DURATION = 0.10f;
        private static final float AIR_TIME_DELAY = 0.1f;
        private static final float DROP_DURATION = 0.06f;
        private static final float IMPACT_DURATION = 0.02f;
        private static final float SETTLE_DURATION = 0.07f;
        private static final float DROP_SCALE_TARGET = 0.5824f;
        private static final float IMPACT_SCALE_X = 0.4928f;
        private static final float IMPACT_SCALE_Y = 0.4928f;
        private static final float TARGET_SCALE = 0.56f;
        private static final float DROP_START_Y_OFFSET = 50f * 2f;

        private final ILabel label;

        /**
         * Set by prepare and posted as a second global audio event when the label lands.
         */
        private long voxId;
        private float startX;
        private float startY;
        private float targetX;
        private float targetY;
        private Runnable onComplete;

        public float getStartX() {
            return startX;
        }

        public float getStartY() {
            return startY;
        }

        /**
         * Calls pack before setOrigin so the centre origin matches the label's packed size. Touch
         * is disabled so the flying label never blocks clicks.
         */
        public RarityRevealLabelFx() {
            setTransform(true);
            setTouchable(Touchable.disabled);
            label = Labels.make(GameFont.STROKED_50);
            label.setAlignment(Align.center);
            add(label);
            pack();
            setOrigin(Align.center);
            setVisible(false);
        }

        /**
         * Must run before play, because play reads the target position and voxId stored here. It
         * repacks for the new text's width, centres the label on the start point at START_SCALE
         * and leaves it hidden until play shows it.
         */
        public void prepare(CharSequence text, Color color, long voxId, float startX, float startY, float targetX, float targetY, Runnable onComplete) {
            clearActions();
            label.setText(text);
            label.setColor(color);
            pack();
            setOrigin(Align.center);
            this.voxId = voxId;
            this.startX = startX;
            this.startY = startY;
            this.targetX = targetX;
            this.targetY = targetY;
            this.onComplete = onComplete;
            setPosition(startX, startY, Align.center);
            setScale(START_SCALE);
            setVisible(false);
        }

        /**
         * After the settle step it posts two audio events, then hides itself and runs onComplete.
         * The owner's onComplete also removes this actor from its container.
         */
        public void play() {
            clearActions();
            addAction(Actions.sequence(
                    Actions.delay(LABEL_APPEAR_DELAY),
                    Actions.run(() -> setVisible(true)),
                    Actions.scaleTo(AIR_TIME_SCALE,AIR_TIME_SCALE, AIR_TIME_DURATION, Interpolation.sine),
                    Actions.delay(AIR_TIME_DELAY),
                    Actions.parallel(
                            Actions.moveToAligned(targetX, targetY, Align.center, DROP_DURATION, Interpolation.sine),
                            Actions.scaleTo(DROP_SCALE_TARGET, DROP_SCALE_TARGET, DROP_DURATION, Interpolation.sine)
                    ),
                    Actions.scaleTo(IMPACT_SCALE_X,IMPACT_SCALE_Y, IMPACT_DURATION, Interpolation.sineOut),
                    Actions.scaleTo(TARGET_SCALE,TARGET_SCALE, SETTLE_DURATION, Interpolation.swingOut),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            AudioManager.controller().postGlobalEvent(3026303888L);
                            AudioManager.controller().postGlobalEvent(voxId);
                        }
                    }),
                    Actions.run(() -> {
                        setVisible(false);
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    })
            ));
        }

        /**
         * Used by CurrentDroppedStatWidget to place the start point above the target.
         */
        public static float getDropStartYOffset() {
            return DROP_START_Y_OFFSET;
        }
    }

    /**
     * Side-panel button with an animated spine. It is either unlocked, which opens the
     * ultra-training popup, or locked, which shows it greyed out and frozen with no click.
     */
    private static class OfferButton extends Table implements IAnimatable {
        private final SpineActor offerButtonSpine;
        private final BWTable spineBWWrapper;
        private final PressableTable spinePressableTable;
        private final Table buttonWrapper;

        public OfferButton() {
            offerButtonSpine = new SpineActor();
            offerButtonSpine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
            offerButtonSpine.setFromAssetRepository("ui-all-offers");
            offerButtonSpine.setSpineScale(1.2f, 0, -55f);
            offerButtonSpine.playAnimation("offer-dice", true);

            spineBWWrapper = new BWTable();
            spineBWWrapper.add(offerButtonSpine);

            spinePressableTable = new PressableTable();
            spinePressableTable.add(spineBWWrapper).grow();

            buttonWrapper = new Table();
            buttonWrapper.setBackground(Resources.getDrawable("player-specialization-side-panel"));
            buttonWrapper.add(spinePressableTable).size(81.5f * 2f, 88.5f * 2).padBottom(25f * 2f);

            add(buttonWrapper).size(106.5f * 2f, 89.5f * 2f);
        }

        /**
         * Removes the click and the press scaling, then on a later frame turns on black-and-white
         * mode. Unpausing, calling act(0) and pausing again applies the current pose once and
         * freezes it there.
         */
        public void setOfferLocked() {
            spinePressableTable.setPressedScale(1);
            spinePressableTable.setOnClick(null);
            Gdx.app.postRunnable(() -> {
                spineBWWrapper.setBwEnabled(true);
                offerButtonSpine.unpauseAnimation();
                offerButtonSpine.act(0);
                offerButtonSpine.pauseAnimation();
            });
        }

        /**
         * Turns off black-and-white mode, restores a 0.8 pressed scale and resumes the spine
         * animation.
         */
        public void setOfferUnlocked() {
            spineBWWrapper.setBwEnabled(false);
            spinePressableTable.setPressedScale(0.8f);
            spinePressableTable.setOnClick(() -> DialogManager.show(UltraTrainingPopupOfferDialog.class));
            offerButtonSpine.unpauseAnimation();
        }

        /**
         * Grows the panel horizontally from its right edge, with scaleX going from 0 to 1 with a
         * swing, then a small 1.06 overshoot. The spine wrapper is hidden first and then handed to
         * MiscUtils.boinkActor.
         */
        @Override
        public void animate(float delay) {
            spineBWWrapper.setVisible(false);
            buttonWrapper.setTransform(true);
            buttonWrapper.setOrigin(Align.right);
            buttonWrapper.setScale(0, 1);
            buttonWrapper.setVisible(true);
            buttonWrapper.clearActions();
            buttonWrapper.addAction(Actions.sequence(
                    Actions.delay(0),
                    Actions.scaleTo(1, 1, 0.28f, Interpolation.swingOut),
                    Actions.scaleTo(1.06f, 1.06f, 0.08f, Interpolation.sine),
                    Actions.scaleTo(1, 1, 0.06f, Interpolation.sine)
            ));
            MiscUtils.boinkActor(spineBWWrapper, 0.25f, 0.24499999f, 0.18f, true);
        }
    }

    /**
     * Stat row inside the dropped-stat widget: an icon and a localized title on the left, and a
     * rolling value on the right. The header is a separate transform table so it can be bounced on
     * its own.
     */
    private static class SpecializationRollStatWidget extends Table implements IAnimatable {
        private final Image statIcon = new Image();
        private final ILabel statLabel;
        private final CasinoRollValueWidget rollValueWidget;
        private final Table statHeader;
        private final Cell<?> iconCell;
        private final Cell<CasinoRollValueWidget> rollValueWidgetCell;

        public Table getStatHeader() {
            return statHeader;
        }

        public SpecializationRollStatWidget(GameFont labelFont, GameFont valueFont, Color labelColor, Color valueColor) {
            statIcon.setScaling(Scaling.fill);

            statLabel = Labels.make(labelFont, labelColor);
            statLabel.setEllipsis(true);
            statLabel.setAlignment(Align.left);

            rollValueWidget = new CasinoRollValueWidget(valueFont, valueColor);

            statHeader = new Table();
            statHeader.setTransform(true);
            statHeader.left();

            // The icon cell starts empty. setStat fills it, and setEmpty empties it again.
            iconCell = statHeader.add()
                    .padTop(10f)
                    .padRight(12f);

            statHeader.add(statLabel)
                    .left()
                    .growX()
                    .padRight(15f).maxWidth(130 * 2f);

            add(statHeader).left().growX();
            rollValueWidgetCell = add(rollValueWidget).right();
        }

        /**
         * Translates the stat title and adds a colon when hasColon is set. The value cell is
         * resized to the roll widget's preferred size, which is its viewport size, so the cell
         * fits the widest formatted value.
         */
        public void setStat(MStat stat, float value, boolean hasColon, boolean withSign) {
            Localization localization = API.get(Localization.class);
            CharSequence label = localization.getTranslatedKey(stat.getTitle());

            statLabel.setText(hasColon ? label + ":" : label.toString());

            statIcon.setDrawable(stat.getDrawable());
            iconCell.setActor(statIcon);

            rollValueWidget.setValue(MissionsManager.formatStatValue(stat, value, withSign));
            rollValueWidgetCell.width(rollValueWidget.getPrefWidth()).height(rollValueWidget.getPrefHeight());
        }

        /**
         * Blank state, used when the roll buffer is empty. The value cell shrinks to the 1 by 1
         * minimum viewport.
         */
        public void setEmpty() {
            iconCell.setActor(null);
            statLabel.setText("");
            rollValueWidget.setValue("");
            rollValueWidgetCell.width(rollValueWidget.getPrefWidth()).height(rollValueWidget.getPrefHeight());
        }

        @Override
        public void animate(float delay) {
            rollValueWidget.animate(delay);
        }

        public float getRollDuration() {
            return rollValueWidget.getRollDuration();
        }
    }

    /**
     * A slot-machine value display. A vertical stack of labels sits in a scroll pane with all user
     * scrolling disabled. animate scrolls from the first label, the old value, to the last, the
     * new value, so the digits appear to spin.
     */
    private static class CasinoRollValueWidget extends Table implements IAnimatable {
        private static final float ROLL_DURATION = 1.2f;
        private static final int EXTRA_ROLL_STEPS = 20;
        /**
         * 22 labels: the old value, 20 intermediate values and the new value.
         */
        private static final int LABEL_COUNT = EXTRA_ROLL_STEPS + 2;

        private final StringBuilder valueBuilder = new StringBuilder();
        private final ILabel[] rollLabels;
        private final Cell<ILabel>[] rollLabelCells;
        private final CustomScrollPane valueScrollPane;
        private final Cell<CustomScrollPane> valueScrollPaneCell;
        private float viewportWidth;
        private float viewportHeight;

        /**
         * setValue shifts currentValue into previousValue, so animate can tell whether anything
         * changed.
         */
        private String previousValue = "";
        private String currentValue = "";

        public CasinoRollValueWidget(GameFont font, Color color) {
            Table rollTable = new Table();
            rollTable.defaults().growX().right();
            rollLabels = new ILabel[LABEL_COUNT];
            rollLabelCells = new Cell[LABEL_COUNT];
            for (int i = 0; i < LABEL_COUNT; i++) {
                ILabel label = Labels.make(font, color);
                label.setAlignment(Align.right);
                rollLabels[i] = label;
                rollLabelCells[i] = rollTable.add(label).growX().right();
                rollTable.row();
            }

            valueScrollPane = new CustomScrollPane(rollTable);
            valueScrollPane.setScrollingDisabled(true, false);
            valueScrollPane.setOverscroll(false, false);
            valueScrollPane.setElasticOverscroll(false);
            valueScrollPane.setFlickScroll(false);
            valueScrollPane.setScrollBarTouch(false);
            valueScrollPane.setFadeScrollBars(false);
            valueScrollPane.setSmoothScrolling(false);

            valueScrollPaneCell = add(valueScrollPane).grow();
            showSingleValue("");
        }

        /**
         * A null value is treated as an empty string. The display shows the new value at once, and
         * the spin happens only if animate is called afterwards.
         */
        public void setValue(String value) {
            previousValue = currentValue;
            currentValue = value == null ? "" : value;
            showSingleValue(currentValue);
        }

        /**
         * Only the first label holds text. The viewport is re-measured and the scroll reset, so
         * the widget shows one static value.
         */
        private void showSingleValue(String value) {
            valueScrollPane.clearActions();
            rollLabels[0].setText(value);
            for (int i = 1; i < rollLabels.length; i++) {
                rollLabels[i].setText("");
            }
            updateViewportBounds();
            resetScrollToTop();
        }

        @Override
        public void animate(float delay) {
            // Does nothing when the new value is empty or equals the previous string, so a roll
            // that lands on an identical formatted value does not spin.
            if (currentValue.isEmpty() || currentValue.equals(previousValue)) {
                return;
            }

            populateRollValues();
            valueScrollPane.clearActions();
            valueScrollPane.addAction(Actions.sequence(
                    Actions.delay(delay),
                    Actions.run(this::resetScrollToTop),
                    new TemporalAction(ROLL_DURATION, Interpolation.exp10Out) {
                        @Override
                        protected void update(float percent) {
                            float maxY = valueScrollPane.getMaxY();
                            valueScrollPane.setScrollY(maxY * percent);
                            valueScrollPane.updateVisualScroll();
                        }
                    },
                    Actions.run(() -> {
                        showSingleValue(currentValue);
                        previousValue = currentValue;
                    })
            ));
        }

        /**
         * Validates first so the scroll pane's layout and maxY are current before scrolling is
         * reset.
         */
        private void resetScrollToTop() {
            valueScrollPane.validate();
            valueScrollPane.setScrollY(0);
            valueScrollPane.updateVisualScroll();
        }

        // first label shows the old value, the last one the new value, the ones between are rolled digits
        private void populateRollValues() {
            // When there is no previous value, the spin starts from the new value itself.
            if (previousValue.isEmpty()) {
                rollLabels[0].setText(currentValue);
            } else {
                rollLabels[0].setText(previousValue);
            }

            // Index 1 gets offset 20 and index 20 gets offset 1, so the rows just before the last
            // one differ from the final value by one step per digit.
            for (int offset = EXTRA_ROLL_STEPS; offset > 0; offset--) {
                setRolledLabel(rollLabels[LABEL_COUNT - 1 - offset], offset);
            }

            rollLabels[LABEL_COUNT - 1].setText(currentValue);
            updateViewportBounds();
            resetScrollToTop();
        }

        /**
         * Shifts every digit by offset modulo 10 and keeps other characters. For example, "+12.5%"
         * with offset 3 becomes "+45.8%" and with offset 9 becomes "+01.4%".
         */
        private void setRolledLabel(ILabel label, int offset) {
            if (currentValue.isEmpty()) {
                label.setText("");
                return;
            }
            valueBuilder.setLength(0);
            for (int i = 0; i < currentValue.length(); i++) {
                char ch = currentValue.charAt(i);
                if (Character.isDigit(ch)) {
                    int digit = ch - '0';
                    digit = (digit + offset) % 10;
                    valueBuilder.append(digit);
                } else {
                    valueBuilder.append(ch);
                }
            }
            label.setText(valueBuilder);
        }

        /**
         * The viewport is the largest preferred width and height among all labels, at least 1 by
         * 1. Every row is forced to that height, so with 22 rows of height h the content is 22h,
         * maxY is 21h and a full scroll lands exactly on the last label.
         */
        private void updateViewportBounds() {
            float maxWidth = 1f;
            float maxHeight = 1f;
            for (int i = 0; i < rollLabels.length; i++) {
                ILabel label = rollLabels[i];
                maxWidth = Math.max(maxWidth, label.getPrefWidth());
                maxHeight = Math.max(maxHeight, label.getPrefHeight());
            }

            viewportWidth = maxWidth;
            viewportHeight = maxHeight;
            for (int i = 0; i < rollLabelCells.length; i++) {
                rollLabelCells[i].height(viewportHeight);
            }
            valueScrollPaneCell.width(viewportWidth).height(viewportHeight);
            invalidateHierarchy();
        }

        /**
         * Reports the viewport size, so parents lay the widget out as one row of the widest value
         * rather than the full label stack.
         */
        @Override
        public float getPrefWidth() {
            return viewportWidth;
        }

        @Override
        public float getPrefHeight() {
            return viewportHeight;
        }

        public float getRollDuration() {
            return ROLL_DURATION;
        }
    }

    /**
     * Secondary-stat row, obtained from Pooling.WIDGET_POOL. The static block registers the pool's
     * factory when the class is first initialised.
     */
    public static class StatRowWidget extends Table {
        static {
            Pooling.WIDGET_POOL.addPool(StatRowWidget::new, StatRowWidget.class);
        }

        private final StatWidget statWidget = StatWidget.MAKE(GameFont.STROKED_24, GameFont.STROKED_24,
                ColorLibrary.WHITE.getColor(), ColorLibrary.WHITE.getColor());

        public StatWidget getStatWidget() {
            return statWidget;
        }

        public StatRowWidget() {
            // Limits the stat's text label to 700 units.
            statWidget.getTextLabelCell().maxWidth(350f * 2f);
            this.add(statWidget).growX();
        }

        public void setStat(MStat stat, float value, boolean hasColon, boolean withSign) {
            statWidget.setStat(stat, value, hasColon, withSign);
        }
    }

    @Override
    protected void initCurrencyArray() {
        // Adds the class dice currency to the top panel.
        topPanelCurrencyArray.add(CustomCurrency.CLASS_DICE);
    }

    @EventHandler
    public void onShopOfferPurchased(ShopOfferPurchased event) {
        updateOfferButtonState();
    }

    /**
     * The wrapper's hidden state is read before updateData. Passing it as forceHidden keeps the
     * wrapper hidden during updateData, so the reveal animation can then scale it in. Setting
     * rollingInProgress first means updateData's button pass disables every button.
     */
    @EventHandler
    public void onSpecializationAccept(SpecializationAcceptEvent event) {
        boolean animateReveal = isCurrentDroppedStatWidgetWrapperHidden();
        setRollingInProgress(true);
        updateData(animateReveal);
        animateStatChange(SpecializationManager.getSave().getRollBuffer(), animateReveal);
    }

    /**
     * Same flow as an accept: if the dropped-stat panel was hidden, it is revealed first, then the
     * new stat animates.
     */
    @EventHandler
    public void onSpecializationRerollAll(SpecializationRerollAllEvent event) {
        boolean animateReveal = isCurrentDroppedStatWidgetWrapperHidden();
        setRollingInProgress(true);
        updateData(animateReveal);
        animateStatChange(SpecializationManager.getSave().getRollBuffer(), animateReveal);
    }

    /**
     * Same flow as the other roll events; the buttons stay disabled until the dropped-stat
     * animation's callback runs.
     */
    @EventHandler
    public void onSpecializationRerollStat(SpecializationRerollStatEvent event) {
        boolean animateReveal = isCurrentDroppedStatWidgetWrapperHidden();
        setRollingInProgress(true);
        updateData(animateReveal);
        animateStatChange(SpecializationManager.getSave().getRollBuffer(), animateReveal);
    }

    /**
     * After a build reset, this dialog hides and the specialization choice dialog opens.
     */
    @EventHandler
    public void onSpecializationBuildReset(SpecializationBuildResetEvent event) {
        hide();
        DialogManager.show(ChooseSpecializationDialog.class);
    }

    @EventHandler
    public void onDisposeRequest(DisposeNowBecauseWeReloadingEvent event) {
        if (mochiGraph != null) {
            mochiGraph.dispose();
        }
    }

    /**
     * Refuses to open, and logs an error, when no specialization has been chosen, because
     * updateData reads the current specialization data. rollingInProgress is reset before showing,
     * so buttons are usable even if an earlier animation never called back.
     */
    @Override
    public void show() {
        if (!SpecializationManager.hasChosenSpecialization()) {
            log.error("Trying to show specialization dialog without current spec data");
            return;
        }

        setRollingInProgress(false);
        super.show();
        updateData();
        offerButton.animate();
        mochiGraph.animateFillFromZero(0.4f);
        // Called on every show. Whether the dice are granted only once is left to
        // SpecializationManager.
        API.get(SpecializationManager.class).grantTutorialClassDiceOnFirstDialogOpen();
    }

    public void updateData() {
        updateData(false);
    }

    /**
     * With forceHiddenDroppedStat set, the dropped-stat panel stays hidden even when the buffer
     * holds a stat, so a roll event can reveal it with an animation. The segment is set before the
     * button states, although all five buttons exist whichever segment is shown.
     */
    private void updateData(boolean forceHiddenDroppedStat) {
        reevaluateBaseStats();
        SpecRollBuffer buffer = SpecializationManager.getSave().getRollBuffer();
        currentDroppedStatWidget.setStat(buffer);
        updateCurrentDroppedStatWidgetWrapperVisibility(!buffer.isEmpty(), forceHiddenDroppedStat);
        updateButtonsSegment();
        updateSpecTitle();
        repopulateSecondaryStats();
        updateProgress();
        updateButtonCosts();
        updateButtonStates();
        headerBadgeWidget.updateSpineSkin();
        updateOfferButtonState();
    }

    private void updateOfferButtonState() {
        if (isUltraTrainingOfferAvailable()) {
            offerButton.setOfferUnlocked();
        } else {
            offerButton.setOfferLocked();
        }
    }

    /**
     * True only while the ultra-training campaign is activated in the offers campaign manager.
     */
    private boolean isUltraTrainingOfferAvailable() {
        return OffersManager.get().getCampaignManager().isActivated(ULTRA_TRAINING_CAMPAIGN_ID);
    }

    /**
     * Each missing piece, whether campaign data, presenter data or description data, makes it
     * return silently and leave the popup dialog unchanged. The casts require the presenter and
     * description to be of the ultra-training and simple offer types.
     */
    private void setUltraPackData() {
        if (!isUltraTrainingOfferAvailable()) {
            return;
        }

        OfferCampaignData offerCampaignData = OffersManager.getCampaignData(ULTRA_TRAINING_CAMPAIGN_ID);
        if (offerCampaignData == null) {
            return;
        }

        AOfferPresenterData presenterData = OffersManager.getPresenterData(offerCampaignData.getPresenterId());
        if (presenterData == null) {
            return;
        }

        AOfferDescriptionData offerDescriptionData = OffersManager.getDescriptionData(offerCampaignData.getOfferId());
        if (offerDescriptionData == null) {
            return;
        }

        UltraTrainingPopupOfferDialog dialog = DialogManager.get(UltraTrainingPopupOfferDialog.class);
        dialog.setPopupPresenterData((UltraTrainingPopupOfferPresenterData) presenterData);
        dialog.setPopupOfferData((SimpleOfferDescriptionData) offerDescriptionData);
    }

    /**
     * When the panel was hidden, the stat change waits for the panel's reveal animation to finish.
     */
    private void animateStatChange(SpecRollBuffer buffer, boolean revealWithAnimation) {
        if (revealWithAnimation) {
            animateCurrentDroppedStatWidgetWrapperReveal(() -> animateDroppedStatChange(buffer));
            return;
        }
        animateDroppedStatChange(buffer);
    }

    /**
     * Bounces the graph vertex of the rolled stat, where only one of the three flags is true, and
     * calls levelUp on the matching circle. The completion callback clears rollingInProgress,
     * which re-enables the buttons.
     */
    private void animateDroppedStatChange(SpecRollBuffer buffer) {
        currentDroppedStatWidget.setVisible(true);
        MStat stat = buffer.getStat();
        boolean isAtk = stat == MStat.ATK_MUL;
        boolean isHp = stat == MStat.HP_MUL;
        boolean isDef = stat == MStat.DEF_MUL;
        mochiGraph.boinkVertices(isAtk, isHp, isDef);

        StatCircleSpineActor circleToElevate = statCircleActors.get(stat);
        circleToElevate.levelUp();
        currentDroppedStatWidget.animate(() -> {
            setRollingInProgress(false);
        });
    }

    /**
     * Both branches clear actions and restore full scale, so an interrupted reveal does not leave
     * the panel squashed. Invalidating the wrapper and its parent table makes the layout pick up
     * the change.
     */
    private void updateCurrentDroppedStatWidgetWrapperVisibility(boolean visible, boolean forceHidden) {
        if (currentDroppedStatWidgetWrapper == null || currentDroppedStatWidgetWrapperCell == null) {
            return;
        }
        if (visible && !forceHidden) {
            currentDroppedStatWidgetWrapper.clearActions();
            currentDroppedStatWidgetWrapper.setScale(1f, 1f);
            currentDroppedStatWidgetWrapper.setVisible(true);
            currentDroppedStatWidget.setVisible(true);
        } else {
            currentDroppedStatWidgetWrapper.clearActions();
            currentDroppedStatWidgetWrapper.setScale(1f, 1f);
            currentDroppedStatWidgetWrapper.setVisible(false);
            currentDroppedStatWidget.setVisible(false);
        }
        currentDroppedStatWidgetWrapper.invalidateHierarchy();
        if (currentDroppedStatWidgetWrapper.getParent() instanceof Table) {
            ((Table) currentDroppedStatWidgetWrapper.getParent()).invalidateHierarchy();
        }
    }

    /**
     * Without the wrapper or its cell, it runs onComplete at once, so the stat animation and the
     * reset of rollingInProgress still happen. Otherwise the panel grows from 5% to full height,
     * and then the inner widget is shown and onComplete runs.
     */
    private void animateCurrentDroppedStatWidgetWrapperReveal(Runnable onComplete) {
        if (currentDroppedStatWidgetWrapper == null || currentDroppedStatWidgetWrapperCell == null) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }
        currentDroppedStatWidgetWrapper.clearActions();
        currentDroppedStatWidgetWrapper.setVisible(true);
        currentDroppedStatWidgetWrapper.setScale(1f, FIRST_ROLL_WRAPPER_START_SCALE_Y);
        currentDroppedStatWidget.setVisible(false);
        currentDroppedStatWidgetWrapper.invalidateHierarchy();
        if (currentDroppedStatWidgetWrapper.getParent() instanceof Table) {
            ((Table) currentDroppedStatWidgetWrapper.getParent()).invalidateHierarchy();
        }
        currentDroppedStatWidgetWrapper.addAction(Actions.sequence(
                Actions.scaleTo(1f, 1f, FIRST_ROLL_WRAPPER_REVEAL_DURATION, Interpolation.exp5Out),
                Actions.run(() -> {
                    currentDroppedStatWidgetWrapper.setScale(1f, 1f);
                    currentDroppedStatWidget.setVisible(true);
                    if (onComplete != null) {
                        onComplete.run();
                    }
                })
        ));
    }

    /**
     * A wrapper that was never built also counts as hidden.
     */
    private boolean isCurrentDroppedStatWidgetWrapperHidden() {
        return currentDroppedStatWidgetWrapper == null || !currentDroppedStatWidgetWrapper.isVisible();
    }

    private void updateSpecTitle() {
        SpecializationData data = SpecializationManager.getCurrentSpecData();
        titleLabel.setText(data.getTitle());
    }

    /**
     * For example, contributions of ATK 0.3, HP 0.6 and DEF 0.1 label as +30%, +60% and +10%.
     * Dividing by the sum 1.0 and then by the largest value 0.6 gives 0.5, 1.0 and about 0.167,
     * each multiplied by the graph scale. A zero sum or maximum is replaced by 1, which avoids
     * dividing by zero.
     */
    public void reevaluateBaseStats() {
        float atkContrib = SpecializationManager.getContribution().get(MStat.ATK_MUL, 0f);
        float hpContrib = SpecializationManager.getContribution().get(MStat.HP_MUL, 0f);
        float defContrib = SpecializationManager.getContribution().get(MStat.DEF_MUL, 0f);

        atkStatWidget.setValue(formatFlooredPercent(atkContrib, true));
        hpStatWidget.setValue(formatFlooredPercent(hpContrib, true));
        defStatWidget.setValue(formatFlooredPercent(defContrib, true));

        float sum = atkContrib + hpContrib + defContrib;
        if (sum == 0f) {
            sum = 1f;
        }
        float normolizedAtk = atkContrib / sum;
        float normolizedHp = hpContrib / sum;
        float normolizedDef = defContrib / sum;

        float graphScale = calculateGraphScale();
        float max = Math.max(normolizedAtk, Math.max(normolizedHp, normolizedDef));
        if (max == 0f) {
            max = 1f;
        }
        mochiGraph.setNormalizedProgress(
                (normolizedAtk / max) * graphScale,
                (normolizedHp / max) * graphScale,
                (normolizedDef / max) * graphScale,
                true
        );
    }

    /**
     * Floors before formatting, so 0.129 becomes "+12%" and -0.051 floors to -6. Zero still gets a
     * plus sign, and negative values get no added sign.
     */
    private String formatFlooredPercent(float value, boolean withSign) {
        int percentValue = (int) Math.floor(value * 100f);
        String sign = withSign && percentValue >= 0 ? "+" : "";
        return sign + MiscUtils.formatLocalizedNumberTrimTrailingZeros(percentValue) + "%";
    }

    /**
     * Returns the previous rows through freeChildren and adds one pooled row for each bonus of the
     * current specialization, each shown with a colon and a sign.
     */
    private void repopulateSecondaryStats() {
        SpecializationData currentData = SpecializationManager.getCurrentSpecData();
        secondaryStatsContainer.freeChildren();
        for (var entry : currentData.getStatBonuses()) {
            StatRowWidget statRowWidget = Pooling.WIDGET_POOL.obtain(StatRowWidget.class);
            statRowWidget.setStat(entry.key, entry.value, true, true);
            secondaryStatsContainer.add(statRowWidget);
        }
    }

    private void updateProgress() {
        progressbar.setCurrentProgress(SpecializationManager.getSave().getRollPoints());
        progressbar.setMaxProgress(SpecializationManager.getCurrentRollPointCap());
    }

    /**
     * A cap of 0 or less gives full scale 1. Otherwise the roll-point fraction is eased by
     * AnimationUtils.exp7Out and multiplied by 0.7; for example, 5 points of a cap of 10 gives 0.7
     * times exp7Out(0.5).
     */
    private float calculateGraphScale() {
        SpecializationSaveData save = SpecializationManager.getSave();
        int rollPointsCap = SpecializationManager.getCurrentRollPointCap();
        if (rollPointsCap <= 0) {
            return 1f;
        }
        float progress = (float) save.getRollPoints() / rollPointsCap;
        return AnimationUtils.exp7Out.apply(progress) * 0.7f;
    }

    /**
     * First roll, simple accept and accept all use the accept cost; reroll and reroll-stat each
     * have their own cost.
     */
    private void updateButtonCosts() {
        SpecializationManager specializationManager = API.get(SpecializationManager.class);
        if (firstRollButton != null) {
            firstRollButton.setCost(specializationManager.getAcceptCost());
        }
        if (simpleAcceptAndRollButton != null) {
            simpleAcceptAndRollButton.setCost(specializationManager.getAcceptCost());
        }
        if (reRollButton != null) {
            reRollButton.setCost(specializationManager.getReRollCost());
        }
        if (reRollStatButton != null) {
            reRollStatButton.setCost(specializationManager.getReRollStatCost());
        }
        if (acceptAndRollButton != null) {
            acceptAndRollButton.setCost(specializationManager.getAcceptCost());
        }
    }

    /**
     * Three outcomes. While rolling, every button is disabled. With no rolled stat, only the
     * first-roll button is enabled. Otherwise the first-roll button is disabled and the other four
     * are enabled. At or above the cap, every click action is swapped for the cap-reached toast.
     */
    private void updateButtonStates() {
        SpecializationSaveData save = SpecializationManager.getSave();
        boolean hasRolledStat = !save.getRollBuffer().isEmpty();
        boolean rollCapReached = save.getRollPoints() >= SpecializationManager.getCurrentRollPointCap();

        // The default actions are restored even while rolling, so the cap actions are only in
        // place when the cap check below applies them.
        if (rollingInProgress) {
            applyDefaultRollButtonActions();
            if (firstRollButton != null) {
                firstRollButton.disable();
            }
            if (reRollButton != null) {
                reRollButton.disable();
            }
            if (reRollStatButton != null) {
                reRollStatButton.disable();
            }
            if (simpleAcceptAndRollButton != null) {
                simpleAcceptAndRollButton.disable();
            }
            if (acceptAndRollButton != null) {
                acceptAndRollButton.disable();
            }
            return;
        }

        if (rollCapReached) {
            applyRollCapReachedActions();
        } else {
            applyDefaultRollButtonActions();
        }

        // No stat is in the buffer yet, so only the first-roll button may act.
        if (!hasRolledStat) {
            if (reRollButton != null) {
                reRollButton.disable();
            }
            if (reRollStatButton != null) {
                reRollStatButton.disable();
            }
            if (simpleAcceptAndRollButton != null) {
                simpleAcceptAndRollButton.disable();
            }
            if (acceptAndRollButton != null) {
                acceptAndRollButton.disable();
            }
            if (firstRollButton != null) {
                // At the cap, the button is enabled without reevaluate, so a click reaches the
                // cap-hint toast. Below the cap, reevaluate also runs.
                if (rollCapReached) {
                    firstRollButton.enable();
                } else {
                    firstRollButton.enable();
                    firstRollButton.reevaluate();
                }
            }
            return;
        }

        // Once a stat exists, the first roll no longer applies.
        if (firstRollButton != null) {
            firstRollButton.disable();
        }

        // below the roll cap the buttons are re-evaluated, at the cap they stay enabled to show the cap hint
        if (!rollCapReached) {
            if (simpleAcceptAndRollButton != null) {
                simpleAcceptAndRollButton.enable();
                simpleAcceptAndRollButton.reevaluate();
            }
            if (reRollButton != null) {
                reRollButton.enable();
                reRollButton.reevaluate();
            }
            if (reRollStatButton != null) {
                reRollStatButton.enable();
                reRollStatButton.reevaluate();
            }
            if (acceptAndRollButton != null) {
                acceptAndRollButton.enable();
                acceptAndRollButton.reevaluate();
            }
        } else {
            if (simpleAcceptAndRollButton != null) {
                simpleAcceptAndRollButton.enable();
            }
            if (reRollButton != null) {
                reRollButton.enable();
            }
            if (reRollStatButton != null) {
                reRollStatButton.enable();
            }
            if (acceptAndRollButton != null) {
                acceptAndRollButton.enable();
            }
        }
    }

    /**
     * Points every button back to its real roll request.
     */
    private void applyDefaultRollButtonActions() {
        if (firstRollButton != null) {
            firstRollButton.setOnClick(firstRollAction);
        }
        if (simpleAcceptAndRollButton != null) {
            simpleAcceptAndRollButton.setOnClick(acceptAndRollAction);
        }
        if (reRollButton != null) {
            reRollButton.setOnClick(reRollAllAction);
        }
        if (reRollStatButton != null) {
            reRollStatButton.setOnClick(reRollStatAction);
        }
        if (acceptAndRollButton != null) {
            acceptAndRollButton.setOnClick(acceptAndRollAction);
        }
    }

    /**
     * Points every button to a runnable that shows the cap hint anchored on that same button.
     */
    private void applyRollCapReachedActions() {
        if (firstRollButton != null) {
            firstRollButton.setOnClick(firstRollCapReachedAction);
        }
        if (simpleAcceptAndRollButton != null) {
            simpleAcceptAndRollButton.setOnClick(simpleAcceptAndRollCapReachedAction);
        }
        if (reRollButton != null) {
            reRollButton.setOnClick(reRollAllCapReachedAction);
        }
        if (reRollStatButton != null) {
            reRollStatButton.setOnClick(reRollStatCapReachedAction);
        }
        if (acceptAndRollButton != null) {
            acceptAndRollButton.setOnClick(acceptAndRollCapReachedAction);
        }
    }

    /**
     * A null anchor is ignored, for example when the matching button was never built.
     */
    private void showRollCapReachedToast(Actor anchor) {
        if (anchor == null) {
            return;
        }
        ToastSystem.getInstance().showToast(anchor, I18NKeys.SPECIALIZATION_ROLL_CAP_LEVEL_UP_HINT.getKey(), ROLL_CAP_TOAST_MAX_WIDTH, GameFont.BOLD_24);
    }

    /**
     * Ignored while a roll is animating. It posts a click sound and asks the manager to act; the
     * dialog updates only when a specialization event comes back.
     */
    private void tryToAcceptAndRoll() {
        if (rollingInProgress) {
            return;
        }
        AudioManager.controller().postGlobalEvent(1464619614L);
        API.get(SpecializationManager.class).tryToAcceptAndRoll();
    }

    /**
     * Same guard and sound as accept; rerolls the stat and its value.
     */
    private void tryToRollAll() {
        if (rollingInProgress) {
            return;
        }
        AudioManager.controller().postGlobalEvent(1464619614L);
        API.get(SpecializationManager.class).tryToRollAll();
    }

    /**
     * Same guard and sound; rerolls only which stat the current value applies to.
     */
    private void tryToRollStat() {
        if (rollingInProgress) {
            return;
        }
        AudioManager.controller().postGlobalEvent(1464619614L);
        API.get(SpecializationManager.class).tryToRollStat();
    }

    /**
     * Same guard and sound; used when the buffer has no rolled stat yet.
     */
    private void tryToRollFirstBuffer() {
        if (rollingInProgress) {
            return;
        }
        AudioManager.controller().postGlobalEvent(1464619614L);
        API.get(SpecializationManager.class).tryToRollFirstBuffer();
    }

    /**
     * The flag is always stored. Button states are refreshed only once the button container
     * exists, since updateButtonStates needs the bottom segment to be built.
     */
    private void setRollingInProgress(boolean rollingInProgress) {
        this.rollingInProgress = rollingInProgress;

        if (buttonsSegmentContainer == null) {
            return;
        }

        updateButtonStates();
    }
}
