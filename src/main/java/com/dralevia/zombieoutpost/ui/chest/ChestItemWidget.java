/*
 * A scene2d table that draws one reward tile: a rounded white background, with an icon layer and
 * an overlay stacked on it. The overlay holds a count badge at the top left and a label strip
 * along the bottom. The constructor builds these pieces once and keeps references to their labels,
 * tables and cells so later setters can restyle them. The item, tactical and currency setters
 * recolour the badge, strip and border. setPet instead clears the whole layout and fills it with
 * an animated Spine game object, a name label and an effect.
 */
package com.dralevia.zombieoutpost.ui.chest;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.GameObjectActor;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.PetItemData;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.utils.ColorUtils;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.components.DataComponent;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

public class ChestItemWidget extends Table {

	/**
	 * Cell holding the bottom strip inside the overlay; it is exposed so callers can change its
	 * height or padding after construction.
	 */
	private Cell<Table> rarityTableCell;
	private Table overlay;
	/**
	 * Stays empty until setItem or setSpecialEquip places the icon in it, so getIcon returns an
	 * Image that may not be shown yet.
	 */
	private Cell<Actor> iconCell;

	public Cell<Table> getRarityTableCell () {
		return rarityTableCell;
	}

	public Cell<Actor> getIconCell () {
		return iconCell;
	}

	public Image getIcon() {
		return icon;
	}
	public Rarity getRarity () {
		return rarity;
	}

	/**
	 * Shared by every Squircle drawable so the background, badge, strip and border all have the
	 * same corner size.
	 */
	private int radius;
	private FontSize fontSize;

	private Image icon;
	private Label countLabel;
	private Label rarityLabel;

	private Table countTable;
	private Table rarityTable;

	/**
	 * Null until setRarity runs, and the coin, gem, shovel and voucher views leave it unchanged.
	 */
	private Rarity rarity;

	public ChestItemWidget (int radius, FontSize fontSize) {
		this.radius = radius;
		this.fontSize = fontSize;
		Drawable bg = Squircle.getSquircle(radius, ColorLibrary.WHITE.getColor());
		this.setBackground(bg);


		Table iconTable = constructIconTable();

		overlay = constructOverlay();

		// Stack children draw in order, so the overlay's badge, strip and border appear over the
		// icon.
		stack(iconTable, overlay).grow();
	}

	/**
	 * Set only by setPet and never reset.
	 */
	private boolean isPet = false;

	public boolean isPet () {
		return isPet;
	}

	public SpineRendererComponent getSpineComponent () {
		return spineComponent;
	}

	private SpineRendererComponent spineComponent;


	private Table constructOverlay () {
		countTable = constructCountTable();

		rarityTable = constructRarityTable();

		Table overlay = new Table();

		overlay.add(countTable).top().left().expand();
		overlay.row();
		// The height of 82 matches the icon cell's bottom padding, which keeps the icon above the
		// strip instead of under it.
		rarityTableCell = overlay.add(rarityTable).height(82).growX().bottom().expand();

		return overlay;
	}

	private Table constructIconTable () {
		icon = new Image();
		icon.setScaling(Scaling.fit);

		Table table = new Table();
		iconCell = table.add();
		// With the 82 padding, a 300-high tile gives the icon 218 units of height above the strip.
		iconCell.grow().padBottom(82);

		return table;
	}

	private Table constructCountTable () {
		countLabel = Labels.make(fontSize, FontType.BOLD, ColorLibrary.WHITE.getColor());
		countLabel.setAlignment(Align.center);

		Table table = new Table();

		table.add(countLabel).padBottom(10).padLeft(5).padRight(8);

		return table;
	}

	private Table constructRarityTable () {
		rarityLabel = Labels.make(fontSize, FontType.BOLD, ColorLibrary.WHITE.getColor());

		Table table = new Table();

		table.add(rarityLabel).padBottom(20);

		return table;
	}

	/**
	 * Each rarity style uses the same colour in three shapes: a leaf behind the count, a
	 * bottom-rounded squircle behind the label, and a border over the whole overlay.
	 */
	public void setRarity (Rarity rarity) {
		this.rarity = rarity;

		Color rarityColor = ColorUtils.getColorForRarity(rarity);

		MRarity mRarity = MRarity.from(rarity);

		rarityLabel.setText(mRarity.getTitle());
		Drawable countTableBg = Squircle.getLeaf(radius, rarityColor);
		countTable.setBackground(countTableBg);

		Drawable rarityBg = Squircle.getSquircleBtm(radius, rarityColor);
		rarityTable.setBackground(rarityBg);

		Drawable overlayBg = Squircle.getBorder(radius, rarityColor);
		overlay.setBackground(overlayBg);
	}

	/**
	 * Only the strip text is reset, taken from the stored rarity; the count, icon and colours stay
	 * as they were.
	 */
	public void setEmpty () {
		rarityLabel.setText(MRarity.getTitle(rarity));
	}

	public void setItem (String itemID) {
		// The id must map to a PeacefulGearItemData. Any other item type throws
		// ClassCastException, and a missing id fails at getRarity.
		PeacefulGearItemData data = (PeacefulGearItemData) GameData.get().getItemMap().get(itemID);

		setRarity(data.getRarity());

		icon.setDrawable(data.getDrawable());
		iconCell.setActor(icon);
	}

	public void setSpecialEquip (String id) {
		TacticalItemData data = GameData.get().getMissionGameData().getTacticalItemData(id);

		// Converts the tactical item's rarity category number into the engine Rarity, so the tile
		// uses the same colours as gear items.
		setRarity(Rarity.fromIndex(data.getRarity().getRarityCategoryNumber()));

		icon.setDrawable(data.getIcon());
		iconCell.setActor(icon);
	}

	public void setPet (String itemID) {
		// clear removes the icon and overlay stack as well. The following setRarity call then
		// restyles tables that are no longer shown.
		this.clear();
		this.setBackground((Drawable) null);
		isPet = true;

		PetItemData data = GameData.get().getMissionGameData().getPetItemData(itemID);

		setRarity(data.instantiate().getRarity().getRarity());

		// The prefab is loaded synchronously if it is not already available, so this call can
		// block the frame.
		Prefab prefab = (Prefab) API.get(Resources.class).getAssetOrLoadSync(data.getPrefab(), GameAssetType.PREFAB).getResource();
		GameObject gameObject = MiscUtils.copyPrefab(prefab);

		spineComponent = gameObject.getComponent(SpineRendererComponent.class);

		spineComponent.setAndUpdateSkin(data.getSkin());
		// Plays idle on track 0 once, without looping.
		spineComponent.animationState.setAnimation(0, "idle", false);

		DataComponent dataComponent = gameObject.getComponent(DataComponent.class);

		Float uiScaling = null;
		if (dataComponent != null) {
			uiScaling = dataComponent.getFloatOrNull("uiScaling");
		}

		// For example, uiScaling 0.8 gives a scale of 228. A missing DataComponent or uiScaling
		// value falls back to 285.
		if (uiScaling != null) {
			spineComponent.scale = uiScaling * 285;
		} else {
			spineComponent.scale = 285;
		}

		GameObjectActor gameObjectActor = new GameObjectActor(gameObject);
		gameObjectActor.setGameObjectRenderer(GameUI.get().getGameObjectRenderer());


		// effect
		SpineActor effectActor = new SpineActor();
		effectActor.setFromAssetRepository("chest-pet-fx");
		effectActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
		effectActor.setSpineScale(1.2f, 0f, 0f);
		effectActor.playAnimation("animation");

		tmpPetNameLabel.setText(data.getTitle());

		// The large bottom padding lifts the name label well above the pet actor, which is added
		// on the next row.
		add(tmpPetNameLabel).padBottom(550);
		row();

		add(gameObjectActor);
		// The effect is added with addActor, outside the table layout. setZIndex(0) moves it
		// behind the label and the pet so it draws first.
		addActor(effectActor);

		effectActor.setZIndex(0);
	}

	/**
	 * Created once per widget and reused; setPet clears the table before adding the label again,
	 * so it is never added twice.
	 */
	private final ILabel tmpPetNameLabel = Labels.make(GameFont.BOLD_50);

	public void setCount (int count) {
		countLabel.setText(count);
	}

	/**
	 * setItem must run first because it sets the rarity styling and the icon; setCount then
	 * changes only the badge text.
	 */
	public void setData (String itemId, int count) {
		setItem(itemId);
		setCount(count);
	}

	public void setFromSpecialEquip (String itemId, int count) {
		setSpecialEquip(itemId);
		setCount(count);
	}

	public void setCountAsText (CharSequence text) {
		countLabel.setText(text);
	}

	/**
	 * The currency views set the strip text to a localization key and recolour the three shapes in
	 * a fixed colour. They change neither the rarity field nor the icon.
	 */
	public void setCoinView () {
		rarityLabel.setText(I18NKeys.COINS.getKey());
		Drawable countTableBg = Squircle.getLeaf(radius, Color.ORANGE);
		countTable.setBackground(countTableBg);

		Drawable rarityBg = Squircle.getSquircleBtm(radius, Color.ORANGE);
		rarityTable.setBackground(rarityBg);

		Drawable overlayBg = Squircle.getBorder(radius, Color.ORANGE);
		overlay.setBackground(overlayBg);
	}

	public void setGemView () {
		rarityLabel.setText(I18NKeys.GEMS.getKey());
		Drawable countTableBg = Squircle.getLeaf(radius, ColorLibrary.DARK_ELECTRIC_BLUE.getColor());
		countTable.setBackground(countTableBg);

		Drawable rarityBg = Squircle.getSquircleBtm(radius, ColorLibrary.DARK_ELECTRIC_BLUE.getColor());
		rarityTable.setBackground(rarityBg);

		Drawable overlayBg = Squircle.getBorder(radius, ColorLibrary.DARK_ELECTRIC_BLUE.getColor());
		overlay.setBackground(overlayBg);
	}

	public void setShovelView () {
		rarityLabel.setText(I18NKeys.SHOVELS.getKey());
		// The hex colour is parsed again for each of the three shapes on every call.
		Drawable countTableBg = Squircle.getLeaf(radius, Color.valueOf("#b79882"));
		countTable.setBackground(countTableBg);

		Drawable rarityBg = Squircle.getSquircleBtm(radius, Color.valueOf("#b79882"));
		rarityTable.setBackground(rarityBg);

		Drawable overlayBg = Squircle.getBorder(radius, Color.valueOf("#b79882"));
		overlay.setBackground(overlayBg);
	}

	public void setVoucherView () {
		rarityLabel.setText(I18NKeys.VOUCHER.getKey());
		Drawable countTableBg = Squircle.getLeaf(radius, Color.valueOf("#576755"));
		countTable.setBackground(countTableBg);

		Drawable rarityBg = Squircle.getSquircleBtm(radius, Color.valueOf("#576755"));
		rarityTable.setBackground(rarityBg);

		Drawable overlayBg = Squircle.getBorder(radius, Color.valueOf("#576755"));
		overlay.setBackground(overlayBg);
	}
}
