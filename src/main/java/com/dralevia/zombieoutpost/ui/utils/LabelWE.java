/*
 * A table wrapping a single centred label that word-wraps its text by hand and ends it with "..."
 * when more lines would exceed the table's height. setText stores the full text and reflows it,
 * and sizeChanged reflows it again at the new size. The table's own invalidate is skipped while
 * the reflowed text is pushed into the label.
 */
package com.dralevia.zombieoutpost.ui.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.fonts.Font;
import com.dralevia.engine.fonts.Labels;

public class LabelWE extends Table {

	private final Label label;
	private final String ellipsis = "...";

	private final float spaceWidth;
	private final float ellipsisWidth;
	private final float lineHeight;

	private boolean layoutUpdateEnabled = true;
	private String currentText = "";

	public LabelWE (Font font, Color color) {
		label = Labels.make(font, color);
		label.setAlignment(Align.center);

		BitmapFont bitmapFont = label.getStyle().font;
		GlyphLayout layout = Pools.obtain(GlyphLayout.class);
		layout.setText(bitmapFont, ellipsis); // Measure the ellipsis

		ellipsisWidth = layout.width;
		Pools.free(layout);

		spaceWidth = bitmapFont.getSpaceXadvance();
		// spaceWidth advances the running width after each word, and lineHeight counts rows
		// against the height. Both are read once here.
		lineHeight = bitmapFont.getData().lineHeight;

		this.add(label).grow();
	}

	public String getCurrentText() {
		return currentText;
	}

	public void setText (String text) {
		currentText = text;
		// The label briefly gets the raw text and is then overwritten with the reflowed text.
		label.setText(text);
		updateTextLayout();
	}

	@Override
	protected void sizeChanged () {
		super.sizeChanged();
		updateTextLayout();
	}

	public void updateTextLayout () {
		GlyphLayout layout = Pools.obtain(GlyphLayout.class);
		CharArray newDisplayText = Pools.obtain(CharArray.class);
		newDisplayText.setLength(0);

		BitmapFont bitmapFont = label.getStyle().font;
		float width = getWidth();
		float height = getHeight();
		// Starts at one line height because the first line is already counted as used.
		float currentY = lineHeight;
		float currentWidth = 0;

		// Split text by spaces
		String[] words = currentText.split(" ");
		for (String word : words) {
			layout.setText(bitmapFont, word);
			float wordWidth = layout.width;

			// Handle word that fits within the current line
			if (currentWidth + wordWidth <= width) {
				newDisplayText.append(word).append(" ");
				currentWidth += wordWidth + spaceWidth;
			} else {
				// Start a new line if it doesn't fit
				if (currentY + lineHeight > height) {
					// Add ellipsis for text that doesn't fit in available height
					if (newDisplayText.length() > 0) {
						newDisplayText.append("...");
					}
					break;
				}
				newDisplayText.append("\n").append(word).append(" ");
				currentY += lineHeight;
				currentWidth = wordWidth + spaceWidth;
			}
		}

		setTextWithoutLayoutUpdate(newDisplayText.toString());
		newDisplayText.setLength(0);

		Pools.free(newDisplayText);
		Pools.free(layout);
	}

	public void setTextWithoutLayoutUpdate(String text) {
		// Clearing the flag makes invalidate below skip, so pushing the reflowed text does not
		// invalidate this table; parents are still notified.
		layoutUpdateEnabled = false;
		label.setText(text);
		layoutUpdateEnabled = true;
	}

	@Override
	public void invalidate () {
		if (!layoutUpdateEnabled) {
			return;
		} else {
			super.invalidate();
		}
	}
}
