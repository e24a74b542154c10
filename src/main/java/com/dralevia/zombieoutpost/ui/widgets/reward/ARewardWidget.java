/*
 * Renders shop and reward payloads as pooled tiles. A static map ties registered payload classes
 * to widget subclasses whose pools are set up when the class loads, and obtain looks up that
 * mapping, takes a widget from the pool, resets it and hands it the payload. The base tile stacks
 * a rarity background, a padded icon and a bottom count label, and setData drives the overridable
 * setIcon, setCount and click hooks in that order. Subclasses restyle those parts, replace them
 * with their own containers or progress bars, or bypass the base setData altogether. Because
 * widgets are reused, state left by one payload has to be undone in resetToDefaults or at the
 * start of setData.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DefaultPool;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.FrameData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.MissionStatPerkData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.TitleData;
import com.dralevia.zombieoutpost.data.books.BookItemData;
import com.dralevia.zombieoutpost.data.drones.DronePartData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.BlueprintData;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.events.SmartPayloadEligibleRewardIndexUpdatedEvent;
import com.dralevia.zombieoutpost.farm.data.HerbItemData;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.DiamondBilling;
import com.dralevia.zombieoutpost.logic.ScalableCurrencyPayload;
import com.dralevia.zombieoutpost.logic.gear.BlueprintPayload;
import com.dralevia.zombieoutpost.logic.gear.RandomBlueprintPayload;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.lte.awesome.stations.ASMStation;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.logic.shop.AdTicketPayload;
import com.dralevia.zombieoutpost.logic.shop.AvatarPayload;
import com.dralevia.zombieoutpost.logic.shop.BookPayload;
import com.dralevia.zombieoutpost.logic.shop.CapPayload;
import com.dralevia.zombieoutpost.logic.shop.CharacterPayload;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.DronePartPayload;
import com.dralevia.zombieoutpost.logic.shop.FramePayload;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.HerbPayload;
import com.dralevia.zombieoutpost.logic.shop.LevelPerkPayload;
import com.dralevia.zombieoutpost.logic.shop.ManagerCardPayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearPayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearRandomSkinPayload;
import com.dralevia.zombieoutpost.logic.shop.PermanentPerkPayload;
import com.dralevia.zombieoutpost.logic.shop.PetPayload;
import com.dralevia.zombieoutpost.logic.shop.RenovateCardPayload;
import com.dralevia.zombieoutpost.logic.shop.SCPayload;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;
import com.dralevia.zombieoutpost.logic.shop.SmartPayload;
import com.dralevia.zombieoutpost.logic.shop.TacticalPayload;
import com.dralevia.zombieoutpost.logic.shop.TimedBoostPayload;
import com.dralevia.zombieoutpost.logic.shop.TitlePayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;
import com.dralevia.zombieoutpost.logic.shop.UpgradeCurrencyPayload;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.pets.ui.widgets.PetContainer;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearSkinTier;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.utils.RarityUtils;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.AvatarFrameWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.AvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.FrameWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.TitleWidget;
import com.dralevia.zombieoutpost.ui.widgets.containers.BlueprintContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.BookContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.DronePartContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.HerbContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.TacticalContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.LevelBadgeComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.RarityBackgroundComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.BackgroundScaleProvider;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMCardProgressbar;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMDescriptorIcon;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMManagerProgressbar;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.renovation.ASMRenovateProgressbar;

import java.util.Locale;

/**
 * Base reward tile. The generic T ties a widget subclass to the payload type that its setData,
 * setIcon and setCount receive. HasRarityStyle is met through getRarityStyle, which reads the
 * rarity background component unless a subclass overrides it.
 */
public abstract class ARewardWidget<T extends ARewardPayload> extends PressableTable implements HasRarityStyle {

    /**
     * Multiplier applied to the special border image around its center. resetToDefaults restores
     * it because setSpecialBackgroundScale can change it on a pooled widget.
     */
    private static final float DEFAULT_SPECIAL_BACKGROUND_SCALE = 1.75F;
    /**
     * Vertical shift of the special border, multiplied by the current scale; at the default 1.75
     * the border moves up by 26.25 units.
     */
    private static final float SPECIAL_BACKGROUND_OFFSET_Y = 15f;
    /**
     * Keyed by exact payload class, so obtain finds a widget only for classes registered here; a
     * subclass of a registered payload has no entry of its own. It is declared above the static
     * block because static initializers run in source order, and registration needs the map to
     * exist already.
     */
    protected static final ObjectMap<Class<? extends ARewardPayload>, Class<? extends ARewardWidget>> payloadToWidgetMap = new ObjectMap<>();

    static {
        // Each registration pairs a payload class with its widget class and a constructor for the
        // widget pool. These calls run when ARewardWidget is initialized, which happens before
        // obtain can run.
        registerPayload(CharacterPayload.class, CharacterRewardWidget.class, CharacterRewardWidget::new);

        registerPayload(AvatarPayload.class, AvatarRewardWidget.class, AvatarRewardWidget::new);

        registerPayload(ChestPayload.class, ChestRewardWidget.class, ChestRewardWidget::new);

        registerPayload(UndecidedItemPayload.class, UndecidedItemRewardWidget.class, UndecidedItemRewardWidget::new);

        registerPayload(MilitaryGearPayload.class, MilitaryGearPayloadWidget.class, MilitaryGearPayloadWidget::new);
        registerPayload(MilitaryGearRandomSkinPayload.class, MilitaryGearRandomSkinPayloadWidget.class, MilitaryGearRandomSkinPayloadWidget::new);
        registerPayload(MilitaryGearItemSkinPayload.class, MilitaryGearItemSkinPayloadWidget.class, MilitaryGearItemSkinPayloadWidget::new);

        // Currency tiles get a pool size of 400; the three-argument overload passes 100 for the
        // others.
        registerPayload(CurrencyPayload.class, CurrencyPayloadWidget.class, CurrencyPayloadWidget::new, 400);
        registerPayload(CapPayload.class, CapPayloadWidget.class, CapPayloadWidget::new);
        registerPayload(UpgradeCurrencyPayload.class, UpgradeCurrencyRewardWidget.class, UpgradeCurrencyRewardWidget::new);
        registerPayload(ScalableCurrencyPayload.class, ScalableMissionCurrencyPayloadWidget.class, ScalableMissionCurrencyPayloadWidget::new);

        registerPayload(AdTicketPayload.class, AdTicketPayloadWidget.class, AdTicketPayloadWidget::new);
        registerPayload(PermanentPerkPayload.class, PermanentPerkPayloadWidget.class, PermanentPerkPayloadWidget::new);
        registerPayload(PetPayload.class, PetPayloadWidget.class, PetPayloadWidget::new);

        registerPayload(HCPayload.class, HCPayloadWidget.class, HCPayloadWidget::new);
        registerPayload(ScalableSCPayload.class, ScalableSCPayloadWidget.class, ScalableSCPayloadWidget::new);
        registerPayload(SCPayload.class, SCPayloadWidget.class, SCPayloadWidget::new);

        registerPayload(TimedBoostPayload.class, TimedBoostPayloadWidget.class, TimedBoostPayloadWidget::new);
        registerPayload(LevelPerkPayload.class, LevelPerkPayloadWidget.class, LevelPerkPayloadWidget::new);

        registerPayload(RandomBlueprintPayload.class, RandomBlueprintPayloadWidget.class, RandomBlueprintPayloadWidget::new);
        registerPayload(BlueprintPayload.class, BlueprintPayloadWidget.class, BlueprintPayloadWidget::new);

        registerPayload(UnlockFeaturePayload.class, UnlockFeaturePayloadWidget.class, UnlockFeaturePayloadWidget::new);

        registerPayload(ManagerCardPayload.class, ManagerCardPayloadWidget.class, ManagerCardPayloadWidget::new);
        registerPayload(RenovateCardPayload.class, RenovateCardPayloadWidget.class, RenovateCardPayloadWidget::new);

        registerPayload(SmartPayload.class, SmartPayloadWidget.class, SmartPayloadWidget::new);

        registerPayload(TitlePayload.class, TitlePayloadWidget.class, TitlePayloadWidget::new);

        registerPayload(FramePayload.class, FramePayloadWidget.class, FramePayloadWidget::new);

        registerPayload(DronePartPayload.class, DronePartPayloadWidget.class, DronePartPayloadWidget::new);

        registerPayload(BookPayload.class, BookPayloadWidget.class, BookPayloadWidget::new);

        registerPayload(HerbPayload.class, HerbPayloadWidget.class, HerbPayloadWidget::new);

        registerPayload(TacticalPayload.class, TacticalPayloadWidget.class, TacticalPayloadWidget::new);
    }

    /**
     * Font for new count labels. Its font type also selects the family of sizes that
     * adjustLabelFontSize chooses from.
     */
    private static final GameFont defaultCountLabelFont = GameFont.STROKED_40;

    /**
     * Fraction of the icon table's width and height used as a fixed icon size by the
     * currency-style subclasses; a 200 by 200 tile gives a 130 by 130 icon.
     */
    private static final float ICON_SCALING_DOWN_X = 0.65F;
    private static final float ICON_SCALING_DOWN_Y = 0.65F;

    /**
     * Subclasses resize, pad or hide the icon and count through these cells instead of rebuilding
     * the layout.
     */
    protected final Image icon;
    protected final Cell<Image> iconCell;
    protected final ILabel countLabel;
    protected final Cell<ILabel> countLabelCell;

    /**
     * Current payload. It is null on a fresh widget until a setData runs, which is why draw checks
     * it before calling isSpecial.
     */
    protected T payload;
    /**
     * Numeric value from the last setCount(float). Subclasses that write label text directly leave
     * it unchanged.
     */
    protected float count;
    /**
     * Created lazily on the first special draw, then reused across pool cycles.
     */
    private Image specialBackground;
    private boolean drawSpecial = true;
    private float specialBackgroundScale = DEFAULT_SPECIAL_BACKGROUND_SCALE;

    private final RarityBackgroundComponent rarityBackgroundComponent = new RarityBackgroundComponent();
    private final ScaleProvider scaleProvider;

    /**
     * Static scratch layout that every widget reuses to measure count text, so no layout is
     * allocated per resize.
     */
    private static final GlyphLayout glyphLayout = new GlyphLayout();

    /**
     * Attached by makeTouchdownConsumable and detached by resetToDefaults, so a pooled widget
     * drops it before its next use.
     */
    private ClickListener touchdownConsumeListener = UIUtils.getTouchdownConsumeListener();

    /**
     * Uses the default pool size of 100.
     */
    static <U extends ARewardPayload, V extends ARewardWidget<U>> void registerPayload(Class<U> payloadClass, Class<V> widgetClass, DefaultPool.PoolSupplier<V> constructor) {
        registerPayload(payloadClass, widgetClass, constructor, 100);
    }

    /**
     * ObjectMap.put replaces an existing entry, so registering the same payload class twice keeps
     * the later widget class. The pool for the widget class receives the given size.
     */
    static <U extends ARewardPayload, V extends ARewardWidget<U>> void registerPayload(Class<U> payloadClass, Class<V> widgetClass, DefaultPool.PoolSupplier<V> constructor, int poolSize) {
        payloadToWidgetMap.put(payloadClass, widgetClass);
        // noinspection unchecked
        Pooling.WIDGET_POOL.addPool(constructor, widgetClass, poolSize);
    }

    /**
     * Children are added in drawing order: rarity background first, then the icon table, then the
     * count table, so the count paints over the icon and both paint over the background.
     */
    public ARewardWidget() {
        addActor(rarityBackgroundComponent);

        // Wraps the rarity background component. Subclasses that remove that component can supply
        // another provider, as the drone part tile does.
        scaleProvider = new BackgroundScaleProvider(rarityBackgroundComponent);

        icon = new Image();
        icon.setScaling(Scaling.fit);

        // The icon table fills the widget and keeps the icon 20 units from each edge; subclasses
        // change this through iconCell.
        Table iconTable = new Table();
        iconTable.setFillParent(true);
        iconCell = iconTable.add(icon).pad(20f);

        countLabel = Labels.make(defaultCountLabelFont, ColorLibrary.WHITE.getColor());
        Table countLabelTable = new Table();
        countLabelTable.setFillParent(true);
        // expand plus bottom pins the label to the lower edge of a full-size table, 2 units above
        // it.
        countLabelCell = countLabelTable.add(countLabel).expand().bottom().padBottom(2f);

        addActor(iconTable);
        addActor(countLabelTable);

        // Calls the overridable setBackgroundFromRarity during construction, before any subclass
        // field is assigned. The item-container subclasses guard against a null container for this
        // reason.
        setBackgroundFromRarity(PeacefulRarity.COMMON.getStyle());
    }

    public Image getIcon() {
        return icon;
    }

    public ILabel getCountLabel() {
        return countLabel;
    }

    public float getCount() {
        return count;
    }

    public T getPayload() {
        return payload;
    }

    public void setDrawSpecial(boolean drawSpecial) {
        this.drawSpecial = drawSpecial;
    }

    public RarityBackgroundComponent getRarityBackgroundComponent() {
        return rarityBackgroundComponent;
    }

    public ScaleProvider getScaleProvider() {
        return scaleProvider;
    }

    /**
     * Order matters: the payload is stored first so overrides of setIcon and setCount can read it,
     * then the click runnable is built for the same payload. Several subclasses skip this method
     * and assign payload themselves, which also skips this default click handler.
     */
    public void setData(T payload) {
        this.payload = payload;
        setIcon(payload);
        setCount(payload);

        setOnClick(UIUtils.getOnRewardClickRunnable(this, payload, false));
    }

    public void setBackgroundFromRarity(RarityStyle rarityStyle) {
        rarityBackgroundComponent.setBackground(rarityStyle);
    }

    public void setWideBackgroundFromRarity(RarityStyle rarityStyle) {
        rarityBackgroundComponent.setWideBackground(rarityStyle);
    }

    public RarityStyle getRarityStyle() {
        return rarityBackgroundComponent.getStyle();
    }

    /**
     * Split into two steps so a subclass can change how the drawable is taken from the payload, or
     * suppress drawing entirely by overriding the Drawable overload.
     */
    public void setIcon(T payload) {
        Drawable icon = payload.getIcon();
        setIcon(icon);
    }

    public void setIcon(Drawable icon) {
        this.icon.setDrawable(icon);
    }

    public void setCount(T payload) {
        setCount(payload.getCount());
    }

    /**
     * Stores the value and writes an x-prefixed label, for example x followed by the formatted 5
     * for a count of 5. The font is refitted only on the next size or position change, not here.
     */
    public void setCount(float count) {
        this.count = count;

        countLabel.setText(MiscUtils.append("x", MiscUtils.floatToString(count)));
    }

    /**
     * Refits the count font when the widget is resized, so the label stays within the measured
     * bounds.
     */
    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        adjustLabelFontSize();
    }

    /**
     * Also refits when the widget moves, which scene2d reports separately from resizes.
     */
    @Override
    protected void positionChanged() {
        super.positionChanged();

        adjustLabelFontSize();
    }

    /**
     * Measures the current label text in each font of the count label's font type, then applies
     * the chosen font's label style to the count label.
     */
    private void adjustLabelFontSize() {
        float width = getWidth();
        float height = getHeight();

        Resources resources = API.get(Resources.class);
        Array<GameFont> gameFonts = GameFont.typeMap.get(defaultCountLabelFont.getFontType());

        // picks the largest font of the same type whose text still fits the widget
        GameFont selectedFont = GameFont.STROKED_18;
        // STROKED_18 stays selected if the first font already fails or the list is empty. The loop
        // breaks at the first font that fails, so fonts after it are never measured.
        for (GameFont gameFont : gameFonts) {
            BitmapFont bitmapFont = resources.getLabelStyle(gameFont.getFontName()).font;

            glyphLayout.setText(bitmapFont, countLabel.getText());

            // A font fits when its text is narrower than 85% of the width and shorter than 20% of
            // the height; on a 200 by 200 tile that means under 170 wide and under 40 tall.
            if (glyphLayout.width < .85f * width && glyphLayout.height < .2f * height) {
                selectedFont = gameFont;
            } else {
                break;
            }
        }

        countLabel.setStyle(resources.getLabelStyle(selectedFont.getFontName()));
    }

    /**
     * obtain calls this on every widget it takes from the pool, before setData. It stops running
     * actions, restores the special-border flag and scale and the common rarity background, and
     * detaches the touch-down listener.
     */
    public void resetToDefaults() {
        clearActions();

        drawSpecial = true;
        specialBackgroundScale = DEFAULT_SPECIAL_BACKGROUND_SCALE;

        setBackgroundFromRarity(PeacefulRarity.COMMON.getStyle());

        if (touchdownConsumeListener != null) {
            removeListener(touchdownConsumeListener);
        }
    }

    /**
     * Recreates the listener if it is null, then attaches it; resetToDefaults detaches it again.
     */
    public void makeTouchdownConsumable() {
        if (touchdownConsumeListener == null) {
            touchdownConsumeListener = UIUtils.getTouchdownConsumeListener();
        }
        addListener(touchdownConsumeListener);
    }

    /**
     * The special border is drawn before the table itself so it sits behind the background and
     * children. drawSpecial lets callers turn it off even for special payloads.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (drawSpecial && payload != null && payload.isSpecial()) {
            drawSpecialBorder(batch, parentAlpha);
        }

        super.draw(batch, parentAlpha);
    }

    /**
     * The image is sized to the widget, then scaled about its center, so the border extends past
     * the tile on every side; at scale 1.75 a 200-wide tile gets a 350-wide border, raised by
     * 26.25 units.
     */
    private void drawSpecialBorder(Batch batch, float parentAlpha) {
        if (specialBackground == null) {
            initSpecialBackground();
        }

        float scale = specialBackgroundScale;

        specialBackground.setSize(getWidth(), getHeight());
        specialBackground.setOrigin(Align.center);
        specialBackground.setScale(scale);
        specialBackground.setPosition(getX(), getY() + scale * SPECIAL_BACKGROUND_OFFSET_Y);

        specialBackground.draw(batch, parentAlpha);
    }

    /**
     * Fit scaling keeps the border's aspect ratio inside the widget bounds before the scale is
     * applied.
     */
    private void initSpecialBackground() {
        specialBackground = new Image(Resources.getDrawable("ui-reward-rarity-special"), Scaling.fit);
    }

    /**
     * Zero and negative values are ignored and the previous scale is kept.
     */
    public void setSpecialBackgroundScale(float specialBackgroundScale) {
        if (specialBackgroundScale <= 0F) return;

        this.specialBackgroundScale = specialBackgroundScale;
    }

    /**
     * Data is set before the flag. Because obtain's reset turned drawSpecial back on, the argument
     * decides the final value.
     */
    public static ARewardWidget<?> obtain(ARewardPayload payload, boolean drawSpecial) {
        ARewardWidget widget = obtain(payload.getClass());
        widget.setData(payload);
        widget.setDrawSpecial(drawSpecial);
        return widget;
    }

    /**
     * Leaves drawSpecial at the reset default of true.
     */
    public static ARewardWidget<?> obtain(ARewardPayload payload) {
        ARewardWidget widget = obtain(payload.getClass());
        widget.setData(payload);
        return widget;
    }

    /**
     * Looks up the exact class. An unregistered class fails at once with IllegalArgumentException,
     * thrown outside the try; failures from the pool or from the reset are wrapped in
     * IllegalStateException with the cause kept.
     */
    public static ARewardWidget<?> obtain(Class<? extends ARewardPayload> payloadClass) {
        // noinspection unchecked
        Class<? extends ARewardWidget> widgetClass = payloadToWidgetMap.get(payloadClass);

        if (widgetClass == null) {
            throw new IllegalArgumentException("No widget mapping found for payload class: " + payloadClass.getName());
        }

        try {
            ARewardWidget<?> instance = Pooling.WIDGET_POOL.obtain(widgetClass);
            // The reset runs before returning, so the caller gets a widget without leftover
            // actions, listeners or special-border settings from an earlier use.
            instance.resetToDefaults();
            return instance;
        } catch (Exception e) {
            throw new IllegalStateException("Failed to create instance of " + widgetClass.getName(), e);
        }
    }

    /**
     * Skin tile: the tier icon of the skin sits in the lower-right corner, the background follows
     * the tier's rarity, and no count is shown.
     */
    public static class MilitaryGearItemSkinPayloadWidget extends ARewardWidget<MilitaryGearItemSkinPayload> {
        private final Image skinTierIcon = new Image();

        private MilitaryGearItemSkinPayloadWidget() {
            skinTierIcon.setScaling(Scaling.fillY);
            skinTierIcon.setAlign(Align.right);

            Table skinTierTable = new Table();
            skinTierTable.setFillParent(true);
            // The tier icon is 25% of the tile height, inset 4% of the width from the right and 8%
            // of the height from the bottom; on a 200 by 200 tile that is 50 tall, 8 from the
            // right and 16 from the bottom.
            skinTierTable.add(skinTierIcon).expand().right().bottom().height(Value.percentHeight(.25f, skinTierTable)).padRight(Value.percentWidth(.04f, skinTierTable)).padBottom(Value.percentHeight(.08f, skinTierTable));


            addActor(skinTierTable);

            countLabel.setVisible(false);
            // size(0) drops any fixed size, so grow lets the icon fill the tile minus 5 units of
            // padding.
            iconCell.size(0f).grow().pad(5f);
        }

        /**
         * Hides the count label again, because the base reset does not touch label visibility on a
         * pooled widget.
         */
        @Override
        public void resetToDefaults() {
            super.resetToDefaults();

            countLabel.setVisible(false);
        }

        @Override
        public void setData(MilitaryGearItemSkinPayload payload) {
            super.setData(payload);

            setOnClick(UIUtils.getOnRewardClickRunnable(this, payload, false));

            // The tier drives both the corner icon and the background rarity.
            MilitaryGearSkinData skinData = payload.getSkinData();
            skinTierIcon.setDrawable(skinData.getTier().getIcon());

            setBackgroundFromRarity(skinData.getTier().getRarity().getStyle());
        }
    }

    /**
     * Random-skin tile: the tier icon sits top-left and a fixed random-skin drawable becomes the
     * table background instead of a rarity background.
     */
    public static class MilitaryGearRandomSkinPayloadWidget extends ARewardWidget<MilitaryGearRandomSkinPayload> {
        private final Image skinTierIcon = new Image();
        private final Drawable randomSkinIcon;


        private MilitaryGearRandomSkinPayloadWidget() {
            skinTierIcon.setScaling(Scaling.fit);

            // Obtained once per widget instance and reused by every setData.
            randomSkinIcon = API.get(Resources.class).obtainDrawable("ui-random-skin-icon");


            Table skinTierTable = new Table();
            skinTierTable.setFillParent(true);
            // Fixed 40-unit height, 15 units in from the top-left corner.
            skinTierTable.add(skinTierIcon).expand().left().top().pad(15f).height(40f);

            countLabel.setVisible(true);

            addActor(skinTierTable);
        }

        @Override
        public void setData(MilitaryGearRandomSkinPayload payload) {
            super.setData(payload);

            MilitaryGearSkinTier skinTier = payload.getSkinTier();
            skinTierIcon.setDrawable(skinTier.getIcon());
            // The base setData put nothing into the icon because setIcon is a no-op here; the
            // random-skin art comes from the table background instead.
            setBackground(randomSkinIcon);

            setBackgroundFromRarity(null);

            setOnClick(UIUtils.getOnRewardClickRunnable(this, payload, false));
        }

        /**
         * Suppresses the base icon so the payload's own icon is not drawn over the random-skin
         * background.
         */
        @Override
        public void setIcon(Drawable icon) {
            // do nothing
        }
    }

    public static class CharacterRewardWidget extends ARewardWidget<CharacterPayload> {

        public CharacterRewardWidget() {
            // Icon padding is 8% of the widget width, which is 16 units on each side of a 200-wide
            // tile.
            iconCell.pad(Value.percentWidth(.08f, this)).grow();
            countLabel.setVisible(false);
        }

        /**
         * Looks up the character by payload name and uses the result without a null check, so the
         * name has to exist in the character map.
         */
        @Override
        public void setData(CharacterPayload payload) {
            super.setData(payload);

            GameData gameData = GameData.get();
            CharacterData characterData = gameData.getCharacterMap().get(payload.getName());
            setBackgroundFromRarity(characterData.getRarity().getStyle());
        }
    }

    /**
     * Avatar tile: an AvatarWidget fills the table body, and a click opens a toast showing the
     * translated avatar title.
     */
    public static class AvatarRewardWidget extends ARewardWidget<AvatarPayload> {

        private final ILabel avatarNameLabel = Labels.make(GameFont.BOLD_24, Color.WHITE, I18NKeys.N_AVATAR.getKey());
        private final Table toastContent;
        private final AvatarWidget avatarWidget;

        /**
         * The toast content is built once here and reused; setData changes only the label text.
         */
        public AvatarRewardWidget() {
            avatarNameLabel.setAlignment(Align.center);
            avatarNameLabel.setWrap(true);

            toastContent = new Table();
            toastContent.add(avatarNameLabel).width(500f);
            toastContent.pad(15f);

            countLabel.setVisible(false);

            avatarWidget = new AvatarWidget();
            avatarWidget.setPressedScale(1f);
            pad(0f);
            // Added as a table cell, so it fills the widget's own layout rather than the overlay
            // tables that hold the icon and count.
            add(avatarWidget).grow();

            // Runs the reset during construction as well, clearing the table background and rarity
            // style before first use.
            resetToDefaults();
        }

        @Override
        public void resetToDefaults() {
            super.resetToDefaults();

            setBackground((Drawable) null);
            setBackgroundFromRarity(null);
        }

        /**
         * Skips the base setData, so the icon, count and default reward click are not set here;
         * the payload is stored directly and the click opens the toast.
         */
        @Override
        public void setData(AvatarPayload payload) {
            this.payload = payload;

            Localization localization = API.get(Localization.class);
            CharSequence avatarEscaped = localization.getTranslatedKey(payload.getTitle());
            avatarNameLabel.format(avatarEscaped);
            avatarWidget.setAvatar(payload.getName());

            setOnClick(() -> ToastSystem.getInstance().showToast(this, toastContent));
        }
    }

    public static class ChestRewardWidget extends ARewardWidget<ChestPayload> {

        public ChestRewardWidget() {
            // The icon takes 70% of the widget in each direction with no padding; a 200 by 200
            // tile gives a 140 by 140 icon.
            iconCell.pad(0f).width(Value.percentWidth(.7f, this)).height(Value.percentHeight(.7f, this));
        }

        @Override
        public void setData(ChestPayload payload) {
            super.setData(payload);

            // Any failure in the lookup, such as a chest name missing from the map, falls back to
            // the common background.
            try {
                ChestData chestData = API.get(GameData.class).getChestMap().get(payload.getName());
                setBackgroundFromRarity(chestData.getRarity().getStyle());
            } catch (Exception e) {
                setBackgroundFromRarity(PeacefulRarity.COMMON.getStyle());
            }
        }
    }

    /**
     * Tile for a reward not yet fixed. It either previews the first reward of a consume payload or
     * shows a gear item, or a question mark, filtered by rarity.
     */
    public static class UndecidedItemRewardWidget extends ARewardWidget<UndecidedItemPayload> {

        @Override
        public void setData(UndecidedItemPayload payload) {
            super.setData(payload);

            // Restores full opacity, because the question-mark branch leaves the icon at 55% and
            // the widget may be reused from the pool.
            icon.getColor().a = 1f;

            if (payload.getConsumePayload() == null) {
                setDataForGear(payload);
            } else {
                setConsumePayload(payload);
            }
        }

        private void setConsumePayload(UndecidedItemPayload payload) {
            RewardPayload consumePayload = payload.getConsumePayload();
            Array<ARewardPayload> rewards = consumePayload.getRewards();
            // With no rewards, the tile keeps what the base setData applied.
            if (rewards.isEmpty()) return;

            ARewardPayload rewardPayload = rewards.first();
            setIcon(rewardPayload.getIcon());
            // Label text comes from the fixed item count while visibility follows getCount; a
            // fixed count of 3 with a getCount of 0 stays hidden.
            setCount(payload.getFixedItemCount());
            countLabel.setVisible(payload.getCount() != 0);

            // A click describes the previewed reward rather than the undecided wrapper.
            setOnClick(UIUtils.getOnRewardClickRunnable(this, rewardPayload, false));
        }

        private void setDataForGear(UndecidedItemPayload payload) {
            PeacefulRarity rarityFilter = payload.getRarityFilter();
            // Without a rarity filter the tile keeps the base icon, count and background.
            if (rarityFilter == null) return;

            setBackgroundFromRarity(rarityFilter.getStyle());
            setCount(payload.getFixedItemCount());
            countLabel.setVisible(payload.getCount() != 0);

            String itemBaseId = payload.getExactItemFilter();
            // With no exact item, a question mark is shown at 55% opacity; otherwise the item's
            // drawable is shown if the id exists in the item map.
            if (itemBaseId == null) {
                setIcon(Resources.getDrawable("ui-zombie-hunt-reward-question"));
                icon.getColor().a = 0.55f;
            } else {
                GameData gameData = GameData.get();
                PeacefulGearItemData gearItemData = gameData.getItemMap().get(itemBaseId);
                // An unknown id returns after the background and count are set, leaving the base
                // icon in place.
                if (gearItemData == null) return;

                icon.setDrawable(gearItemData.getDrawable());
            }
        }
    }

    public static class MilitaryGearPayloadWidget extends ARewardWidget<MilitaryGearPayload> {

        /**
         * Taken from the widget pool once per tile and kept for the tile's lifetime.
         */
        private final LevelBadgeComponent levelBadgeComponent = Pooling.WIDGET_POOL.obtain(LevelBadgeComponent.class);

        public MilitaryGearPayloadWidget() {
            countLabel.setVisible(false);
        }

        @Override
        public void setData(MilitaryGearPayload payload) {
            // Bypasses the base setData; a null payload leaves the previous icon, background and
            // badge untouched.
            this.payload = payload;

            if (payload != null) {
                MilitaryGear item = payload.getItem();
                setBackgroundFromRarity(item.getRarity().getStyle());
                setIcon(item.getIcon());
                // The count is fixed at one, and the label stays hidden anyway.
                setCount(1f);
                setOnClick(UIUtils.getOnRewardClickRunnable(this, payload, false));

                // The badge takes its scale from this tile's scale provider and its colour from
                // the item's rarity.
                levelBadgeComponent.setData(getScaleProvider(), item.getLevel(), item.getRarity().getStyle());
                // Adding the badge again on each setData does not give the tile two badges.
                addActor(levelBadgeComponent);
            }
        }

        @Override
        public void resetToDefaults() {
            super.resetToDefaults();

            countLabel.setVisible(false);
        }
    }

    /**
     * Currency tile: the icon is a fixed 65% of the icon table in each direction, the count uses
     * BigNumber's friendly form, and the background follows the currency type.
     */
    public static class CurrencyPayloadWidget extends ARewardWidget<CurrencyPayload> {
        public CurrencyPayloadWidget() {
            // getIcon().getParent() is the icon table from the base constructor, so the size
            // tracks that table, which fills the tile.
            iconCell.pad(0f).size(Value.percentWidth(ICON_SCALING_DOWN_X, getIcon().getParent()),
                    Value.percentHeight(ICON_SCALING_DOWN_Y, getIcon().getParent()));
        }

        @Override
        public void setCount(CurrencyPayload payload) {
            super.setCount(payload);

            // Overwrites the text the base method just wrote, while the stored count keeps the
            // numeric value.
            countLabel.setText(MiscUtils.append("x", BigNumber.getFriendlyString(payload.getCount())));
        }

        @Override
        public void setData(CurrencyPayload payload) {
            super.setData(payload);
            setBackgroundFromRarity(RarityUtils.getRarityForCurrency(payload.getType()).getStyle());

            // Diamonds show a converted amount through setCount(float). That overload is not
            // overridden, so this label uses plain float formatting rather than the friendly form.
            if (payload.getType().equals(CustomCurrency.DIAMOND)) {
                setCount(DiamondBilling.getDisplayedDiamondsCount(payload.getCount()));
            }
        }
    }

    public static class CapPayloadWidget extends ARewardWidget<CapPayload> {
        public CapPayloadWidget() {
            iconCell.pad(0f).size(Value.percentWidth(ICON_SCALING_DOWN_X, getIcon().getParent()),
                    Value.percentHeight(ICON_SCALING_DOWN_Y, getIcon().getParent()));
        }

        @Override
        public void setData(CapPayload payload) {
            super.setData(payload);
            // The background is fixed at common whatever the payload holds.
            setBackgroundFromRarity(PeacefulRarity.COMMON.getStyle());
        }
    }

    public static class UpgradeCurrencyRewardWidget extends ARewardWidget<UpgradeCurrencyPayload> {
        public UpgradeCurrencyRewardWidget() {
            iconCell.pad(0f).size(Value.percentWidth(ICON_SCALING_DOWN_X, getIcon().getParent()),
                    Value.percentHeight(ICON_SCALING_DOWN_Y, getIcon().getParent()));
        }

        @Override
        public void setData(UpgradeCurrencyPayload payload) {
            super.setData(payload);
            // Replaces the count taken from getCount with getRealCount, rewriting both the stored
            // value and the label.
            setCount(payload.getRealCount());
            setBackgroundFromRarity(GameData.getRarityStyle(Currency.UC));
        }
    }

    public static class ScalableMissionCurrencyPayloadWidget extends ARewardWidget<ScalableCurrencyPayload> {
        public ScalableMissionCurrencyPayloadWidget() {
            iconCell.pad(0f).size(Value.percentWidth(ICON_SCALING_DOWN_X, getIcon().getParent()),
                    Value.percentHeight(ICON_SCALING_DOWN_Y, getIcon().getParent()));
        }

        @Override
        public void setData(ScalableCurrencyPayload payload) {
            super.setData(payload);
            setBackgroundFromRarity(RarityUtils.getRarityForCurrency(payload.getType()).getStyle());
        }
    }

    public static class AdTicketPayloadWidget extends ARewardWidget<AdTicketPayload> {
        public AdTicketPayloadWidget() {
            iconCell.pad(0f).size(Value.percentWidth(ICON_SCALING_DOWN_X, getIcon().getParent()),
                    Value.percentHeight(ICON_SCALING_DOWN_Y, getIcon().getParent()));
        }

        @Override
        public void setData(AdTicketPayload payload) {
            super.setData(payload);
            setBackgroundFromRarity(GameData.getRarityStyle(Currency.RW));
        }
    }

    public static class PermanentPerkPayloadWidget extends ARewardWidget<PermanentPerkPayload> {
        public PermanentPerkPayloadWidget() {
            iconCell.pad(0f).size(Value.percentWidth(ICON_SCALING_DOWN_X, getIcon().getParent()),
                    Value.percentHeight(ICON_SCALING_DOWN_Y, getIcon().getParent()));

            // The count is hidden; perk tiles show only the icon on a legendary background.
            countLabel.setVisible(false);
        }

        @Override
        public void setData(PermanentPerkPayload payload) {
            super.setData(payload);

            setBackgroundFromRarity(RarityStyle.LEGENDARY);
        }
    }

    /**
     * Pet tile: a PetContainer replaces the rarity background component and the icon, and rarity
     * calls are forwarded to that container.
     */
    public static class PetPayloadWidget extends ARewardWidget<PetPayload> {

        private RarityStyle rarityStyle;

        private final PetContainer itemContainer;

        public PetPayloadWidget() {
            // Removes the base background so that only the container's background is drawn.
            removeActor(getRarityBackgroundComponent());

            icon.setVisible(false);

            itemContainer = new PetContainer();
            add(itemContainer).grow();

            // Sends the container behind the icon and count overlay tables, so the count label
            // stays on top.
            itemContainer.toBack();
        }

        @Override
        public void setData(PetPayload payload) {
            super.setData(payload);
            // The count shows only for more than one pet; a count of 1 hides it.
            countLabel.setVisible(payload.getCount() > 1);
            // Clearing the cached style and emptying the container first means an unknown pet name
            // leaves a blank tile rather than the previous pet.
            rarityStyle = null;

            itemContainer.setEmpty();

            setBackgroundFromRarity(null);

            PetItemData gameData = PetsManager.getItemData(payload.getName());
            if (gameData == null) {
                return;
            }

            itemContainer.setGameData(gameData);

            rarityStyle = gameData.getRarity().getStyle();
        }

        /**
         * Falls back to the base component's style until a pet with known data has been set.
         */
        @Override
        public RarityStyle getRarityStyle() {
            if (rarityStyle == null) {
                return super.getRarityStyle();
            }
            return rarityStyle;
        }

        @Override
        public void setBackgroundFromRarity(RarityStyle rarityStyle) {
            // This null check is needed because the base constructor calls setBackgroundFromRarity
            // before itemContainer is assigned; without it, construction would throw.
            if (itemContainer == null) {
                return;
            }
            itemContainer.setBackgroundFromRarity(rarityStyle);
        }

        @Override
        public void setWideBackgroundFromRarity(RarityStyle rarityStyle) {
            if (itemContainer == null) {
                return;
            }
            itemContainer.setWideBackgroundFromRarity(rarityStyle);
        }

        /**
         * The icon is hidden, and ignoring drawables keeps the base setData from assigning one.
         */
        @Override
        public void setIcon(Drawable icon) {
            // do nothing
        }
    }

    public static class HCPayloadWidget extends ARewardWidget<HCPayload> {
        public HCPayloadWidget() {
            iconCell.pad(0f).size(Value.percentWidth(ICON_SCALING_DOWN_X, getIcon().getParent()),
                    Value.percentHeight(ICON_SCALING_DOWN_Y, getIcon().getParent()));
        }

        @Override
        public void setData(HCPayload payload) {
            super.setData(payload);
            setBackgroundFromRarity(GameData.getRarityStyle(Currency.HC));
        }
    }

    public static class ScalableSCPayloadWidget extends ARewardWidget<ScalableSCPayload> {
        public ScalableSCPayloadWidget() {
            iconCell.pad(0f).size(Value.percentWidth(ICON_SCALING_DOWN_X, getIcon().getParent()),
                    Value.percentHeight(ICON_SCALING_DOWN_Y, getIcon().getParent()));
        }

        /**
         * Skips the base setData: the label shows the payload's own count text instead of an
         * x-prefixed count, and neither the stored count nor the click handler is updated.
         */
        @Override
        public void setData(ScalableSCPayload payload) {
            this.payload = payload;
            setIcon(payload.getIcon());
            countLabel.setText(payload.getCountText());
            setBackgroundFromRarity(GameData.getRarityStyle(Currency.SC));
        }
    }

    public static class SCPayloadWidget extends ARewardWidget<SCPayload> {
        public SCPayloadWidget() {
            iconCell.pad(0f).size(Value.percentWidth(ICON_SCALING_DOWN_X, getIcon().getParent()),
                    Value.percentHeight(ICON_SCALING_DOWN_Y, getIcon().getParent()));
        }

        /**
         * Same as the scalable variant: formatted count text comes from the payload, with no base
         * count or click update.
         */
        @Override
        public void setData(SCPayload payload) {
            this.payload = payload;
            setIcon(payload.getIcon());
            countLabel.setText(payload.getCountText());
            setBackgroundFromRarity(GameData.getRarityStyle(Currency.SC));
        }
    }

    public static class TimedBoostPayloadWidget extends ARewardWidget<TimedBoostPayload> {
        @Override
        public void setData(TimedBoostPayload payload) {
            super.setData(payload);

            String perkId = payload.getPerkId();
            TimedPerkData timedPerk = GameData.get().getTimedPerk(perkId);
            // Only mission stat perks carry a rarity here. Any other perk, or a missing one, gets
            // the legendary style, because instanceof is false for null.
            if (timedPerk instanceof MissionStatPerkData) {
                setBackgroundFromRarity(((MissionStatPerkData) timedPerk).getRarity().getStyle());
            } else {
                setBackgroundFromRarity(PeacefulRarity.LEGENDARY.getStyle());
            }
        }
    }

    public static class LevelPerkPayloadWidget extends ARewardWidget<LevelPerkPayload> {
        @Override
        public void setData(LevelPerkPayload payload) {
            super.setData(payload);

            // Padding and grow are reapplied on each setData, and the count label is hidden.
            iconCell.pad(20f).grow();
            countLabel.setVisible(false);
        }
    }

    public static class RandomBlueprintPayloadWidget extends ARewardWidget<RandomBlueprintPayload> {

        private final Image rollIcon;

        public RandomBlueprintPayloadWidget() {
            // Padding is top 45, left 60, bottom 45 and right 45, which leaves extra room on the
            // left where the roll icon sits.
            iconCell.pad(45f, 60f, 45f, 45f).grow();

            rollIcon = new Image(Resources.getDrawable("ui-gear-blueprint-roll"));
            Table rollIconContainer = new Table();
            rollIconContainer.setFillParent(true);
            // The roll icon is 76 wide, pulled 10 left and 8 up past the edge, and stretched to
            // the tile height.
            rollIconContainer.add(rollIcon).width(76f).padLeft(-10f).padTop(-8f).growY().expand().left();

            addActor(rollIconContainer);
        }

        @Override
        public void setData(RandomBlueprintPayload payload) {
            // Resets alpha, table background and roll icon first, so a reused widget with no
            // rarity filter shows the default roll art.
            super.setData(payload);
            icon.getColor().a = 1f;
            setBackground((Drawable) null);
            rollIcon.setDrawable(Resources.getDrawable("ui-gear-blueprint-roll"));

            PeacefulRarity rarityFilter = payload.getRarityFilter();
            if (rarityFilter == null) return;

            icon.setDrawable(Resources.getDrawable("ui-zombie-hunt-reward-question"));
            icon.getColor().a = 0.8f;

            int minCount = payload.getMinCount();
            setCount(minCount);
            countLabel.setVisible(minCount != 0);

            // Drawable names are built from the lowercase rarity name; for LEGENDARY the
            // background is ui-gear-legendary-blueprint-background. Locale.US keeps the
            // lowercasing independent of the device locale.
            String rarityLowercaseName = rarityFilter.name().toLowerCase(Locale.US);
            // The rarity background is dropped so the blueprint background set on the table shows
            // instead.
            setBackgroundFromRarity(null);
            setBackground(Resources.getDrawable("ui-gear-" + rarityLowercaseName + "-blueprint-background"));

            rollIcon.setDrawable(Resources.getDrawable("ui-gear-" + rarityLowercaseName + "-blueprint-roll"));
        }
    }

    public static class BlueprintPayloadWidget extends ARewardWidget<BlueprintPayload> {

        private final BlueprintContainer container;

        public BlueprintPayloadWidget() {
            // The container fills the tile and is added after the base overlays, so it covers the
            // icon.
            container = new BlueprintContainer();
            container.setFillParent(true);
            container.setPressedScale(1f);
            addActor(container);

            // Brings the count table back in front of the newly added container so the count stays
            // visible.
            countLabel.getParent().toFront();
        }

        @Override
        public void setData(BlueprintPayload payload) {
            super.setData(payload);

            // Clears the rarity style, table background and base icon, because the container draws
            // the blueprint's item.
            setBackgroundFromRarity(null);
            setBackground((Drawable) null);
            icon.setDrawable(null);

            BlueprintData blueprintData = payload.getBlueprintData();
            // Without blueprint data the tile stays blank apart from the count written by the base
            // setData.
            if (blueprintData == null) return;

            PeacefulGearItemData itemToCreate = blueprintData.getItemToCreate();
            container.setGameData(itemToCreate);

            setCount(payload.getCount());
        }
    }

    public static class UnlockFeaturePayloadWidget extends ARewardWidget<UnlockFeaturePayload> {

        private final ILabel featureNameLabel;

        /**
         * Feature tile: a fixed unlock background without a rarity component, the icon padded by
         * 35, and the payload's short text at the bottom in place of the count.
         */
        public UnlockFeaturePayloadWidget() {
            getCountLabel().setVisible(false);

            featureNameLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());

            Table featureNameLabelContainer = new Table();
            featureNameLabelContainer.setFillParent(true);
            featureNameLabelContainer.add(featureNameLabel).expand().bottom();
            featureNameLabelContainer.toFront();

            iconCell.pad(35f);
            removeActor(getRarityBackgroundComponent());
            // Set once here; the base reset does not clear the table background, so it survives
            // pool reuse.
            setBackground(Resources.getDrawable("ui-trade-sweep-unlock-bg"));

            addActor(featureNameLabelContainer);
        }

        @Override
        public void setData(UnlockFeaturePayload payload) {
            super.setData(payload);

            featureNameLabel.setText(payload.getMiniText());
        }
    }

    /**
     * Manager card: the payload result holds manager ids. The first id picks the icon, descriptor,
     * progress and rarity, and the number of ids is the displayed count.
     */
    public static class ManagerCardPayloadWidget extends ASMCardPayloadWidget<ManagerCardPayload> {

        public ManagerCardPayloadWidget() {
            // Negative padding of 89 on top and 58 on each side lets the manager art extend past
            // the tile, anchored by bottom alignment.
            iconCell.pad(-89f, -58f, 0, -58f).grow();

            icon.setAlign(Align.bottom);

            countLabelCell.padBottom(-10);
        }

        @Override
        protected ASMCardProgressbar<?> constructProgressBar() {
            return new ASMManagerProgressbar();
        }

        @Override
        public void setData(ManagerCardPayload payload) {
            // The chain of super calls runs the icon and count overrides below, then
            // setDescriptor; the background from the manager's rarity is applied last.
            super.setData(payload);

            // The result has to contain at least one id, since the first entry is read without a
            // size check.
            String managerId = payload.getResult().first();
            ASMRushController instance = ASMRushController.get();
            setBackgroundFromRarity(instance.getSaveState().getState().getManager(managerId).getRarity().getStyle());
        }

        @Override
        public void setCount(ManagerCardPayload payload) {
            // The count equals the number of ids in the result, so three ids show a count of 3.
            setCount(payload.getResult().size);
        }

        @Override
        public void setIcon(ManagerCardPayload payload) {
            String managerId = payload.getResult().first();
            ASMRushController instance = ASMRushController.get();
            setIcon(instance.getSaveState().getState().getManager(managerId).getData().getIconDrawable());
        }

        /**
         * The descriptor icon receives the whole manager, and the label gets the manager data's
         * type name.
         */
        @Override
        protected void setDescriptor(ManagerCardPayload payload) {
            String managerId = payload.getResult().first();
            ASMRushController instance = ASMRushController.get();
            Manager<ManagerData> manager = instance.getSaveState().getState().getManager(managerId);
            ManagerData data = manager.getData();
            descriptorIcon.setManager(manager);
            descriptorLabel.setText(data.getTypeName());
        }

        /**
         * The cast matches constructProgressBar, which creates an ASMManagerProgressbar for this
         * class.
         */
        @Override
        protected void setProgress(ManagerCardPayload payload) {
            String managerId = payload.getResult().first();
            ASMRushController instance = ASMRushController.get();
            Manager<ManagerData> manager = instance.getSaveState().getState().getManager(managerId);
            ((ASMManagerProgressbar) progressBar).setData(manager);
        }
    }

    /**
     * Renovation card: the result holds station indices, and the first one selects the station
     * whose producing icon, type name and progress are shown; a wrench image is added to the table
     * body.
     */
    public static class RenovateCardPayloadWidget extends ASMCardPayloadWidget<RenovateCardPayload> {

        public RenovateCardPayloadWidget() {
            // The icon is fixed at 135 units with no padding.
            iconCell.size(135f).pad(0f);

            countLabelCell.padBottom(-10);

            Image wrenchIcon = new Image(Resources.getDrawable("ui-asm-renovation-wrench"));
            wrenchIcon.setScaling(Scaling.fit);
            // The wrench is a table cell spanning the width minus 30 on each side, 15 below the
            // top.
            add(wrenchIcon).growX().padLeft(30f).padRight(30f).padTop(15f);
            wrenchIcon.setZIndex(iconCell.getActor().getZIndex());
        }

        @Override
        protected ASMCardProgressbar<?> constructProgressBar() {
            return new ASMRenovateProgressbar();
        }

        @Override
        public void setIcon(RenovateCardPayload payload) {
            // Used as an index into the save state's station list.
            int stationLevelIndex = payload.getResult().first();
            ASMRushController instance = ASMRushController.get();
            ASMStation<?> station = instance.getSaveState().getState().getStations().get(stationLevelIndex);
            setIcon(station.getProducingIcon());
        }

        @Override
        public void setCount(RenovateCardPayload payload) {
            setCount(payload.getResult().size);
        }

        @Override
        protected void setDescriptor(RenovateCardPayload payload) {
            int stationLevelIndex = payload.getResult().first();
            ASMRushController instance = ASMRushController.get();
            ASMStation<?> station = instance.getSaveState().getState().getStations().get(stationLevelIndex);

            // Renovation cards show a fixed house-gear drawable rather than a station-specific
            // descriptor icon.
            descriptorIcon.setIconsOverride(Resources.getDrawable("ui-asm-renovation-house-gear-icon"), null);
            descriptorLabel.setText(station.getTypeName());
        }

        @Override
        protected void setProgress(RenovateCardPayload payload) {
            int stationLevelIndex = payload.getResult().first();
            ASMRushController instance = ASMRushController.get();
            ASMStation<?> station = instance.getSaveState().getState().getStations().get(stationLevelIndex);
            ((ASMRenovateProgressbar) progressBar).setData(station);
        }
    }

    /**
     * Shared layout for the two card tiles: a descriptor icon at the top-left, a descriptor label
     * along the top, and a progress bar hanging below that stays hidden until showProgress reveals
     * it after a delay.
     */
    public static abstract class ASMCardPayloadWidget<T extends ARewardPayload> extends ARewardWidget<T> {

        /**
         * Pops the bar in from its bottom edge: it starts at 30% width and zero height and swings
         * to full size over 0.25 s. Transform is on only during the animation, because a group
         * ignores scale without it, and the final action turns it off again.
         */
        protected final Timer.Task progressbarAnimationTask = new Timer.Task() {
            @Override
            public void run() {
                progressBar.setVisible(true);
                progressBar.setOrigin(Align.bottom);
                progressBar.clearActions();
                progressBar.setTransform(true);
                progressBar.setScale(.3f, 0f);
                progressBar.addAction(Actions.sequence(
                        Actions.scaleTo(1f, 1f, .25f, Interpolation.swingOut),
                        Actions.run(() -> progressBar.setTransform(false))));
            }
        };
        protected final ASMDescriptorIcon descriptorIcon;
        protected final ILabel descriptorLabel;
        protected final ASMCardProgressbar<?> progressBar;

        public ASMCardPayloadWidget() {
            countLabelCell.padBottom(-10);

            descriptorIcon = new ASMDescriptorIcon();
            descriptorLabel = Labels.make(GameFont.STROKED_18, ColorLibrary.WHITE.getColor());
            descriptorLabel.setAlignment(Align.center);

            Table descriptorIconTable = new Table();
            descriptorIconTable.setFillParent(true);
            // The descriptor icon is 85 units, shifted 16 up and 12 left so it overlaps the
            // top-left corner.
            descriptorIconTable.add(descriptorIcon).size(85f).expand().top().left().padTop(-16f).padLeft(-12f);

            Table descriptorLabelTable = new Table();
            descriptorLabelTable.setFillParent(true);
            descriptorLabelTable.top();
            // The icon table is added as a free actor inside the label table, so it overlays the
            // label row instead of taking a cell.
            descriptorLabelTable.addActor(descriptorIconTable);
            descriptorLabelTable.add(descriptorLabel).padTop(5f).growX();

            // Called from this constructor before the subclass constructor body runs, so
            // implementations must not depend on subclass fields; the two shown only create a new
            // bar.
            progressBar = constructProgressBar();
            progressBar.setVisible(false);
            Table progressBarTable = new Table();
            progressBarTable.setFillParent(true);
            // A bottom padding of -80 places the bar below the tile's lower edge.
            progressBarTable.add(progressBar).expand().growX().bottom().padRight(-2f).padBottom(-80f);

            addActor(descriptorLabelTable);
            addActor(progressBarTable);
        }

        @Override
        public void setData(T payload) {
            // The descriptor is filled after the base icon, count and click.
            super.setData(payload);

            setDescriptor(payload);
        }

        @Override
        public void resetToDefaults() {
            // Cancels a pending reveal and hides the bar, so a pooled card starts without the
            // progress bar from its previous use.
            super.resetToDefaults();

            progressbarAnimationTask.cancel();
            progressBar.clearActions();
            progressBar.setVisible(false);
        }

        /**
         * Returns the bar type that setProgress casts to.
         */
        protected abstract ASMCardProgressbar<?> constructProgressBar();

        /**
         * Progress data is applied at once, but the bar appears one second later. Cancelling first
         * makes a second call restart that delay instead of scheduling the same task twice.
         */
        public void showProgress() {
            setProgress(payload);
            progressbarAnimationTask.cancel();
            Timer.schedule(progressbarAnimationTask, 1f);
        }

        protected abstract void setDescriptor(T payload);

        protected abstract void setProgress(T payload);
    }

    /**
     * Tile that shows whichever reward its smart payload currently picks. It nests a pooled widget
     * for that reward and replaces it when the eligible index changes.
     */
    public static class SmartPayloadWidget extends ARewardWidget<SmartPayload> implements EventListener {

        private final Container<ARewardWidget> rewardContainer;

        public SmartPayloadWidget() {
            // Registers once at construction, and the registration stays across pool reuse;
            // incoming events are filtered by payload in the handler.
            API.get(EventModule.class).registerEventListener(this);

            rewardContainer = new Container<>();
            rewardContainer.fill();
            rewardContainer.setFillParent(true);
            resetToDefaults();

            addActor(rewardContainer);
        }

        @EventHandler
        public void onSmartPayloadEligibleIndexUpdatedEvent(SmartPayloadEligibleRewardIndexUpdatedEvent event) {
            // Ignores events that arrive before a payload is set and events for other smart
            // payloads; a match rebuilds the nested widget.
            if (this.payload == null) return;

            if (this.payload.equals(event.getSmartPayload())) {
                setData(this.payload);
            }
        }

        @Override
        public void setData(SmartPayload payload) {
            this.payload = payload;
            // The reward is chosen now, and a later update event calls setData again to choose
            // anew.
            ARewardPayload chosenPayload = payload.chooseEligible();
            if (rewardContainer.getActor() != null) {
                // Frees the previous nested widget to its pool before setActor replaces it with a
                // newly obtained one.
                Pools.free(rewardContainer.getActor());
            }
            rewardContainer.setActor(ARewardWidget.obtain(chosenPayload));
        }

        /**
         * Clicks behave as the nested reward's click, falling back to this tile's own handler
         * while nothing is nested.
         */
        @Override
        public Runnable getOnClick() {
            if (rewardContainer.getActor() == null) return super.getOnClick();
            else return rewardContainer.getActor().getOnClick();
        }

        /**
         * Does not call the base reset: it stops actions and clears the rarity and table
         * backgrounds, leaving the listener and special-border settings as they are.
         */
        @Override
        public void resetToDefaults() {
            clearActions();

            setBackgroundFromRarity(null);
            setBackground((Drawable) null);
        }
    }

    /**
     * Title tile: the title's icon fills a table cell, and a click opens a toast with a heading
     * label and a TitleWidget.
     */
    public static class TitlePayloadWidget extends ARewardWidget<TitlePayload> {

        private final Image titleIcon = new Image();
        private final TitleWidget titleWidget;

        private final Table toastContent;

        public TitlePayloadWidget() {
            titleIcon.setScaling(Scaling.fit);
            // Padding is 2% of the tile width, which is 4 units on a 200-wide tile.
            add(titleIcon).grow().pad(Value.percentWidth(.02f, this));

            ILabel titleLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#707070"), I18NKeys.TITLE.getKey());

            titleWidget = new TitleWidget();

            toastContent = new Table();
            toastContent.pad(50);
            toastContent.add(titleLabel);
            toastContent.row();
            toastContent.add(titleWidget).spaceTop(40);

        }

        @Override
        public void setData(TitlePayload payload) {
            super.setData(payload);
            countLabel.setVisible(false);

            // The TitleWidget is updated before the lookup, so the toast shows the name even when
            // no title data exists.
            titleWidget.setData(payload.getName());

            String titleName = payload.getName();
            TitleData titleData = GameData.get().getTitleMap().get(titleName);
            // Missing title data returns with the base reward click still set and the title icon
            // unchanged.
            if (titleData == null) return;

            setBackgroundFromRarity(titleData.getRarity().getStyle());
            titleIcon.setDrawable(titleData.getIcon());
            setOnClick(() -> ToastSystem.getInstance().showToast(this, toastContent));

        }
    }

    /**
     * Frame tile: a FrameWidget fills the body, and a click shows a toast with the player's avatar
     * inside this frame.
     */
    public static class FramePayloadWidget extends ARewardWidget<FramePayload> {

        private final FrameWidget frameWidget = new FrameWidget();
        private final AvatarFrameWidget characterAvatarWidget = new AvatarFrameWidget();
        private final ILabel frameLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#707070"), I18NKeys.N_FRAME.getKey());
        private final Table toastContent;

        public FramePayloadWidget() {
            frameLabel.setAlignment(Align.center);

            toastContent = new Table();
            toastContent.pad(30, 30, 70, 30);
            toastContent.add(frameLabel).growX().minWidth(400);
            toastContent.row();
            toastContent.add(characterAvatarWidget).size(155).spaceTop(40);
            // The frame is a table cell padded by 20 on every side.
            add(frameWidget).grow().pad(20f);
        }

        @Override
        public void setData(FramePayload payload) {
            super.setData(payload);
            countLabel.setVisible(false);

            String frameName = payload.getName();

            frameWidget.setData(frameName);

            FrameData frameData = GameData.get().getFrameMap().get(frameName);
            if (frameData == null) return;

            setBackgroundFromRarity(frameData.getRarity().getStyle());

            // The toast is filled at click time, so it shows the player's avatar as saved at that
            // moment, framed with this payload's frame and titled with its translated title.
            setOnClick(() -> {
                characterAvatarWidget.setAvatar(API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getAvatar());
                CharSequence avatarEscaped = API.get(Localization.class).getTranslatedKey(payload.getTitle());
                frameLabel.format(avatarEscaped);
                characterAvatarWidget.setFrame(payload.getName());
                ToastSystem.getInstance().showToast(this, toastContent);
            });
        }
    }

    /**
     * Drone part tile, built like the pet tile, but the count is hidden and scaling comes from the
     * container.
     */
    public static class DronePartPayloadWidget extends ARewardWidget<DronePartPayload> {

        private RarityStyle rarityStyle;

        private final DronePartContainer itemContainer;

        public DronePartPayloadWidget() {
            removeActor(getRarityBackgroundComponent());

            icon.setVisible(false);

            itemContainer = new DronePartContainer();
            add(itemContainer).grow();

            itemContainer.toBack();
        }

        @Override
        public void setData(DronePartPayload payload) {
            super.setData(payload);
            // The count is hidden for drone parts whatever the amount.
            countLabel.setVisible(false);
            rarityStyle = null;

            itemContainer.setEmpty();

            setBackgroundFromRarity(null);

            DronePartData gameData = DronesManager.getDroneGameData(payload.getId());
            if (gameData == null) {
                return;
            }

            itemContainer.setGameData(gameData);

            rarityStyle = DronesManager.getRarity(gameData).getStyle();
        }

        @Override
        public RarityStyle getRarityStyle() {
            if (rarityStyle == null) {
                return super.getRarityStyle();
            }
            return rarityStyle;
        }

        /**
         * Scale comes from the container, since the base rarity component was removed from this
         * tile.
         */
        @Override
        public ScaleProvider getScaleProvider() {
            return itemContainer.getScaleProvider();
        }

        @Override
        public void setBackgroundFromRarity(RarityStyle rarityStyle) {
            // The same constructor-order guard as the pet tile: the base constructor reaches this
            // before itemContainer is assigned.
            if (itemContainer == null) {
                return;
            }
            itemContainer.setBackgroundFromRarity(rarityStyle);
        }

        @Override
        public void setWideBackgroundFromRarity(RarityStyle rarityStyle) {
            if (itemContainer == null) {
                return;
            }
            itemContainer.setWideBackgroundFromRarity(rarityStyle);
        }
    }

    /**
     * Book tile, built like the pet tile: a BookContainer replaces the rarity background and icon,
     * and the count shows only above one.
     */
    public static class BookPayloadWidget extends ARewardWidget<BookPayload> {

        private RarityStyle rarityStyle;

        private final BookContainer itemContainer;

        public BookPayloadWidget() {
            removeActor(getRarityBackgroundComponent());

            icon.setVisible(false);

            itemContainer = new BookContainer();
            add(itemContainer).grow();

            itemContainer.toBack();
        }

        @Override
        public void setData(BookPayload payload) {
            super.setData(payload);
            countLabel.setVisible(payload.getCount() > 1);
            // Clearing the style and the container first keeps an unknown book name from showing
            // the previous book.
            rarityStyle = null;

            itemContainer.setEmpty();

            setBackgroundFromRarity(null);

            BookItemData gameData = BooksManager.getItemData(payload.getName());
            if (gameData == null) {
                return;
            }

            itemContainer.setGameData(gameData);

            rarityStyle = gameData.getRarity().getStyle();
        }

        @Override
        public RarityStyle getRarityStyle() {
            if (rarityStyle == null) {
                return super.getRarityStyle();
            }
            return rarityStyle;
        }

        @Override
        public void setBackgroundFromRarity(RarityStyle rarityStyle) {
            // Guards the base constructor's call, which runs before itemContainer is assigned.
            if (itemContainer == null) {
                return;
            }
            itemContainer.setBackgroundFromRarity(rarityStyle);
        }

        @Override
        public void setWideBackgroundFromRarity(RarityStyle rarityStyle) {
            if (itemContainer == null) {
                return;
            }
            itemContainer.setWideBackgroundFromRarity(rarityStyle);
        }
    }

    /**
     * Herb tile, built like the pet tile, with the item data looked up through FarmManager.
     */
    public static class HerbPayloadWidget extends ARewardWidget<HerbPayload> {

        private RarityStyle rarityStyle;

        private final HerbContainer itemContainer;

        public HerbPayloadWidget() {
            removeActor(getRarityBackgroundComponent());

            icon.setVisible(false);

            itemContainer = new HerbContainer();
            add(itemContainer).grow();

            itemContainer.toBack();
        }

        @Override
        public void setData(HerbPayload payload) {
            super.setData(payload);
            countLabel.setVisible(payload.getCount() > 1);
            // Clearing the style and the container first keeps an unknown herb name from showing
            // the previous herb.
            rarityStyle = null;

            itemContainer.setEmpty();

            setBackgroundFromRarity(null);

            HerbItemData gameData = FarmManager.getItemData(payload.getName());
            if (gameData == null) {
                return;
            }

            itemContainer.setGameData(gameData);

            rarityStyle = gameData.getRarity().getStyle();
        }

        @Override
        public RarityStyle getRarityStyle() {
            if (rarityStyle == null) {
                return super.getRarityStyle();
            }
            return rarityStyle;
        }

        @Override
        public void setBackgroundFromRarity(RarityStyle rarityStyle) {
            // Guards the base constructor's call, which runs before itemContainer is assigned.
            if (itemContainer == null) {
                return;
            }
            itemContainer.setBackgroundFromRarity(rarityStyle);
        }

        @Override
        public void setWideBackgroundFromRarity(RarityStyle rarityStyle) {
            if (itemContainer == null) {
                return;
            }
            itemContainer.setWideBackgroundFromRarity(rarityStyle);
        }
    }

    /**
     * Tactical item tile, built like the pet tile, with the item data looked up through
     * TacticalsManager.
     */
    public static class TacticalPayloadWidget extends ARewardWidget<TacticalPayload> {

        private RarityStyle rarityStyle;

        private final TacticalContainer itemContainer;

        public TacticalPayloadWidget() {
            removeActor(getRarityBackgroundComponent());

            icon.setVisible(false);

            itemContainer = new TacticalContainer();
            add(itemContainer).grow();

            itemContainer.toBack();
        }

        @Override
        public void setData(TacticalPayload payload) {
            super.setData(payload);
            countLabel.setVisible(payload.getCount() > 1);
            // Clearing the style and the container first keeps an unknown item name from showing
            // the previous one.
            rarityStyle = null;

            itemContainer.setEmpty();

            setBackgroundFromRarity(null);

            TacticalItemData gameData = TacticalsManager.getItemData(payload.getName());
            if (gameData == null) {
                return;
            }

            itemContainer.setGameData(gameData);

            rarityStyle = gameData.getRarity().getStyle();
        }

        @Override
        public RarityStyle getRarityStyle() {
            if (rarityStyle == null) {
                return super.getRarityStyle();
            }
            return rarityStyle;
        }

        @Override
        public void setBackgroundFromRarity(RarityStyle rarityStyle) {
            // Guards the base constructor's call, which runs before itemContainer is assigned.
            if (itemContainer == null) {
                return;
            }
            itemContainer.setBackgroundFromRarity(rarityStyle);
        }

        @Override
        public void setWideBackgroundFromRarity(RarityStyle rarityStyle) {
            if (itemContainer == null) {
                return;
            }
            itemContainer.setWideBackgroundFromRarity(rarityStyle);
        }

        /**
         * Ignores icon drawables, as the pet tile does; the icon is hidden anyway.
         */
        @Override
        public void setIcon(Drawable icon) {
            // do nothing
        }
    }

    /**
     * Pooled pressable tile with a fixed icon on a squircle background, plus an overlay that marks
     * it claimed.
     */
    public static class RewardWidgetDots extends PressableTable {

        private final Table claimedLayer;

        static {
            // Registers its pool when this nested class is first initialized, which happens
            // separately from ARewardWidget's registrations.
            Pooling.WIDGET_POOL.addPool(RewardWidgetDots::new, RewardWidgetDots.class);
        }

        public RewardWidgetDots() {
            setPressedScale(0.975f);

            // The icon is fixed at 70 by 70.
            int size = 70;
            Image icon = new Image(Resources.getDrawable("ui-inbox-new-present-more-icon"), Scaling.fit);
            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000030")));
            add(icon).size(size);

            // The overlay fills the tile with a second squircle; it is created once and attached
            // only while claimed.
            claimedLayer = new Table();
            claimedLayer.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000055")));
            claimedLayer.setFillParent(true);
        }

        /**
         * Adding an already attached overlay does not duplicate it, and removing an unattached one
         * does nothing, so repeating a value has no effect.
         */
        public void setClaimed(boolean claimed) {
            if (claimed) {
                addActor(claimedLayer);
            } else {
                claimedLayer.remove();
            }
        }
    }
}
