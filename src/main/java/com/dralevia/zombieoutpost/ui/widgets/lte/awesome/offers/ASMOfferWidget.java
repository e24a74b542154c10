/*
 * Base for offer cards in the rush shop. MAKE picks a widget class for a reward payload, takes an
 * instance from a libGDX pool and fills it through setReward. Each widget builds its card in
 * constructContainer during construction and shows a stroked amount label. Two row tables show a
 * value either alone or as a before/after pair with an up arrow; the icon variant drives an inner
 * plain row.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome.offers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.ManagerCardPayload;
import com.dralevia.zombieoutpost.logic.shop.RenovateCardPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.logic.shop.UpgradeCurrencyPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public abstract class ASMOfferWidget<T extends ARewardPayload> extends Table {

	/**
	 * Keys are exact payload classes, because MAKE looks up reward.getClass(); a subclass of a
	 * mapped payload is not matched and falls back.
	 */
	protected static final ObjectMap<Class<? extends ARewardPayload>, Class<? extends ASMOfferWidget>> payloadToWidgetMap = new ObjectMap<>();

	static {
		payloadToWidgetMap.put(HCPayload.class, ASMOfferHCWidget.class);
		payloadToWidgetMap.put(ManagerCardPayload.class, ASMOfferManagerWidget.class);
		payloadToWidgetMap.put(UndecidedItemPayload.class, ASMOfferUndecidedItemWidget.class);
		payloadToWidgetMap.put(UpgradeCurrencyPayload.class, ASMOfferUpgradeCurrencyWidget.class);
		payloadToWidgetMap.put(RenovateCardPayload.class, ASMOfferRenovationWidget.class);
	}

	protected Image border;

	/**
	 * Field initializers run before the constructor body, so the label exists when subclasses lay
	 * it out in constructContainer or their constructors.
	 */
	protected ILabel amountLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor());
	protected Table container;

	public ASMOfferWidget () {
		container = new Table();
		this.top();
		// Calls the overridable builder from the constructor, so subclass overrides run before
		// their own constructors and field initializers.
		constructContainer(container);
	}

	protected void constructContainer (Table container) {
		container.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#d6dce2")));
		container.pad(6).top();
		border = new Image(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#443025")));
		border.setFillParent(true);
		// The border is added as a free child filling the container, not as a cell, so it overlays
		// the rows rather than taking layout space.
		container.addActor(border);
	}

	public static ASMOfferWidget<?> MAKE (ARewardPayload reward) {

		Class<? extends ASMOfferWidget> widgetClass = payloadToWidgetMap.get(reward.getClass());
		if (widgetClass == null) {
			// Payload classes with no entry get the generic item widget.
			ASMOfferWidget instance = Pools.obtain(ASMOfferItemWidget.class);
			return instance.setReward(reward);
		}else {
			try {
				// Pooled instances can come back from earlier use, so each setReward has to reset
				// everything it displays.
				ASMOfferWidget instance = Pools.obtain(widgetClass);
				return instance.setReward(reward);
			}catch (Exception e) {
				// Wrapping covers only the mapped branch; exceptions in the fallback branch
				// propagate unwrapped.
				throw new  RuntimeException("Failed to create instance of " + widgetClass.getName(), e);
			}
		}
	}

	protected void setAmount (int amount) {
		// e.g. 5 shows as "x5".
		this.amountLabel.setText("x" + amount);
	}

	public abstract ASMOfferWidget setReward (T reward);

	/**
	 * Shows one value, or an old value, an up arrow and a new value; each set overload chooses the
	 * view before writing text, so it can switch between modes on reuse.
	 */
	public static class ImproveArrowRow extends Table {
		private final ILabel prev;
		private final ILabel next;
		private final Table arrowNextContainer;
		/**
		 * The cell is kept so the arrow container can be removed and put back without rebuilding
		 * the row.
		 */
		private final Cell<Table> arrowNextCell;

		public ImproveArrowRow () {
			this.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#a09891")));
			Image arrowUp = new Image(Resources.getDrawable("ui-stat-up-arrow"), Scaling.fit);

			this.prev = Labels.make(GameFont.STROKED_24, Color.valueOf("#f4e7de"));
			this.next = Labels.make(GameFont.STROKED_28, Color.valueOf("#96f094"));
			this.arrowNextContainer = new Table();
			arrowNextContainer.add(arrowUp).size(51, 45).padTop(4);
			arrowNextContainer.add(next).spaceLeft(16).padBottom(7);
			this.add(prev).padBottom(7);
			arrowNextCell = this.add(arrowNextContainer).spaceLeft(16);
		}

		public void set (String prevValue, String nextValue) {
			setDoubleView();
			prev.setText(prevValue);
			next.setText(nextValue);
		}

		public void set (String prevValue) {
			setSingleView();
			prev.setText(prevValue);
		}

		public void set (int prevValue, int nextValue) {
			setDoubleView();
			prev.setText(prevValue);
			next.setText(nextValue);
		}

		public void set (int prevValue) {
			setSingleView();
			prev.setText(prevValue);
		}

		private void setSingleView () {
			// Single view empties the arrow cell and turns the lone value green, the same color
			// the new value uses in double view.
			arrowNextCell.setActor(null);
			prev.setColor(Color.valueOf("#96f094"));
		}

		private void setDoubleView () {
			prev.setColor(Color.valueOf("#f4e7de"));
			arrowNextCell.setActor(arrowNextContainer);
		}
	}

	/**
	 * Places an icon in front of an ImproveArrowRow and passes each set call through to it.
	 */
	public static class ImproveArrowRowWithIcon extends Table {

		private final Image icon;
		private final ImproveArrowRow arrowRow;

		public ImproveArrowRowWithIcon () {
			this.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#a09891")));

			icon = new Image();
			icon.setScaling(Scaling.fit);

			arrowRow = new ImproveArrowRow();
			// The inner row's background is cleared so that only this table's background shows
			// behind both the icon and the values.
			arrowRow.setBackground((Drawable) null);

			this.defaults().space(15);
			this.add(icon).size(50);
			this.add(arrowRow);
		}

		public ImproveArrowRowWithIcon (Drawable image) {
			this();
			setIcon(image);
		}

		public void setIcon (Drawable image) {
			icon.setDrawable(image);
		}


		public void set (String prevValue, String nextValue) {
			// Nested classes of one outer class can reach each other's private members, which is
			// how these calls get into the inner row's labels and view switches.
			arrowRow.setDoubleView();
			arrowRow.prev.setText(prevValue);
			arrowRow.next.setText(nextValue);
		}

		public void set (String prevValue) {
			arrowRow.setSingleView();
			arrowRow.prev.setText(prevValue);
		}

		public void set (int prevValue, int nextValue) {
			arrowRow.setDoubleView();
			arrowRow.prev.setText(prevValue);
			arrowRow.next.setText(nextValue);
		}

		public void set (int prevValue) {
			arrowRow.setSingleView();
			arrowRow.prev.setText(prevValue);
		}
	}
}
