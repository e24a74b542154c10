/*
 * Shows a label with an icon overlaid on the same area, with every setting taken from a Builder.
 * The label sits in the widget's single cell with its own padding and alignment. The icon lives in
 * a separate table that fills the widget and is added as a plain child, so it is drawn over the
 * label and placed at the left without pushing the label aside.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;

public class ImageLabelWidget extends Table {

	private final ILabel label;
	private final Image icon;

	protected ImageLabelWidget (Builder builder) {
		this.label = Labels.make(builder.font, builder.labelColor, builder.text);
		this.label.setAlignment(Align.center);

		Table iconTable = new Table();
		icon = new Image(Resources.getDrawable(builder.iconPath), Scaling.fit);
		// The size is set on both the actor and its cell so the two agree before layout.
		icon.setSize(builder.iconSize, builder.iconSize);

		// Filling the parent lets expandX().left() pin the icon to the widget's left edge, offset
		// only by the icon padding.
		iconTable.setFillParent(true);
		iconTable.add(icon).size(builder.iconSize)
				.pad(builder.iconPadTop, builder.iconPadLeft, builder.iconPadBottom, builder.iconPadRight)
				.expandX().left();

		this.add(label)
				.pad(builder.labelPadTop, builder.labelPadLeft, builder.labelPadBottom, builder.labelPadRight)
				.align(builder.labelAlignment)
				.expandX();

		// Added as a child rather than as a cell, so it takes no room in the table layout.
		this.addActor(iconTable);
	}

	public void setText (String text) {
		label.setText(text);
	}

	public static class Builder {
		/**
		 * Defaults: bold 22 white empty text, a 64 icon from "default-icon", no padding and a
		 * centred label.
		 */
		private GameFont font = GameFont.BOLD_22;
		private Color labelColor = Color.WHITE;
		private String text = "";

		private String iconPath = "default-icon";
		private int iconSize = 64;

		private int iconPadTop = 0;
		private int iconPadLeft = 0;
		private int iconPadBottom = 0;
		private int iconPadRight = 0;

		private int labelPadTop = 0;
		private int labelPadLeft = 0;
		private int labelPadBottom = 0;
		private int labelPadRight = 0;

		private int labelAlignment = Align.center;

		public Builder font(GameFont font) {
			this.font = font;
			return this;
		}

		public Builder labelColor(Color color) {
			this.labelColor = color;
			return this;
		}

		public Builder text(String text) {
			this.text = text;
			return this;
		}

		public Builder iconPath(String path) {
			this.iconPath = path;
			return this;
		}

		public Builder iconSize(int size) {
			this.iconSize = size;
			return this;
		}

		/**
		 * Arguments follow the cell padding order top, left, bottom, right, not a clockwise order.
		 */
		public Builder iconPad(int top, int left, int bottom, int right) {
			this.iconPadTop = top;
			this.iconPadLeft = left;
			this.iconPadBottom = bottom;
			this.iconPadRight = right;
			return this;
		}

		public Builder labelPad(int top, int left, int bottom, int right) {
			this.labelPadTop = top;
			this.labelPadLeft = left;
			this.labelPadBottom = bottom;
			this.labelPadRight = right;
			return this;
		}

		public Builder labelAlignment(int alignment) {
			this.labelAlignment = alignment;
			return this;
		}

		/**
		 * Each call builds a new widget, so one builder can make several identical ones.
		 */
		public ImageLabelWidget build() {
			return new ImageLabelWidget(this);
		}
	}
}
