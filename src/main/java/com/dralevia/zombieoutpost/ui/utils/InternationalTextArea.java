/*
 * A non-interactive text area that translates "@" keys, strips colour markup and, by default, asks
 * for one or two rows. It can also end overflowing text with "...". initialize reads TextArea's
 * private line-break array by reflection, and calculateOffsets and drawText both index it as
 * start/end pairs per wrapped line. calculateOffsets builds the truncated last visible line, which
 * drawText then draws in place of that line.
 */
package com.dralevia.zombieoutpost.ui.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.IntArray;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternationalTextArea extends TextArea {
	private static final Logger log = LoggerFactory.getLogger(InternationalTextArea.class);
	/**
	 * Matches "[]", "[#rrggbb]", "[#rrggbbaa]" and any bracketed run of letters such as "[RED]".
	 * For example, "[#ff0000]Hi[]" becomes "Hi", and a word like "[NOTE]" is removed as well.
	 */
	private static final Pattern COLOR_TAG = Pattern.compile("\\[(?:#[0-9a-fA-F]{6}(?:[0-9a-fA-F]{2})?|[A-Za-z]+)?]");
	private final BitmapFont fontStyle;
	private final CharArray lastLineToDraw = new CharArray();
	private final GlyphLayout layout = new GlyphLayout();
	private String ellipsis;
	/**
	 * Holds the superclass's own array: index 2n is where wrapped line n starts in displayText and
	 * 2n+1 is where it ends.
	 */
	private IntArray linesBreak;
	/**
	 * Zero means the row count is chosen automatically in layout.
	 */
	private int initialRows = 0;

	public BitmapFont getFontStyle() {
		return fontStyle;
	}

	public InternationalTextArea(BitmapFont font, Color fontColor) {
		// The style carries only the font and colour, with no cursor, selection or background
		// drawables.
		super("", new TextField.TextFieldStyle(font, fontColor, null, null, null));
		fontStyle = font;
	}

	public void setInitialRows(int initialRows) {
		this.initialRows = initialRows;
	}

	public static InternationalTextArea make(GameFont type, Color color) {
		BitmapFont asset = API.get(Resources.class).getTextFieldStyle(type).font;
		return new InternationalTextArea(asset, color);
	}

	@Override
	protected void initialize() {
		super.initialize();
		try {
			// Runs after super.initialize, so the superclass's array already exists and this class
			// reads the same line boundaries it computes.
			Field linesBreakField = TextArea.class.getDeclaredField("linesBreak");
			linesBreakField.setAccessible(true);
			linesBreak = (IntArray) linesBreakField.get(this);
		} catch (Exception e) {
			log.error("No such field!");
		}
	}

	@Override
	public void setText(String text) {
		// Null is ignored and the previous text stays.
		if (text == null) {
			return;
		}
		// A key starting with "@" is replaced by its translation. When there is none, the raw key
		// is kept.
		if (text.startsWith("@")) {
			CharSequence keyword = API.get(Localization.class).getTranslatedKey(text);
			if (keyword != null) {
				text = keyword.toString();
			}
		}
		Matcher matcher = COLOR_TAG.matcher(text);
		text = matcher.replaceAll("");
		super.setText(text);
	}

	/**
	 * touchDown returns false, so touches pass through without focusing the area or placing a
	 * cursor.
	 */
	@Override
	protected InputListener createInputListener() {
		// We need to override this method to disable click input.
		TextAreaListener listener = new TextAreaListener() {
			protected void setCursorPosition(float x, float y) {
				// No cursor when clicked
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Disables the event handling for this listener
				return false;
			}
		};
		return listener;
	}

	@Override
	protected void calculateOffsets () {
		super.calculateOffsets();
		// Runs only when an ellipsis is set and the text has more wrapped lines than fit.
		if (ellipsis != null && getLinesShowing() < getLines()) {
			lastLineToDraw.setLength(0);
			if (getLinesShowing() == 0) {
				// Recomputes the visible line count from the current height.
				sizeChanged();
			}
			// This is the array index of the last visible line's start. For example, with 3 lines
			// showing it is 4: the line runs from items[4] to items[5]. max reaches the end of the
			// next line (items[7]) when one exists, so the truncated line can pull characters from
			// it.
			int lineIndex = (getLinesShowing() - 1) * 2;
			int lineStart = linesBreak.items[lineIndex];
			int max = Math.max(linesBreak.items[lineIndex + 1], lineIndex + 3 < linesBreak.size ? linesBreak.items[lineIndex + 3] : linesBreak.items[lineIndex + 1]);
			// Characters are appended one by one while the text so far plus "..." is narrower than
			// the area. A literal "..." is measured and appended; the ellipsis string only
			// switches this on.
			while (lineStart < max) {
				layout.setText(fontStyle, lastLineToDraw.toString() + "...");
				if (layout.width >= getWidth()) {
					break;
				}
				char ch = displayText.charAt(lineStart);
				lastLineToDraw.append(ch);
				lineStart++;
			}
			lastLineToDraw.append("...");
		}
	}

	public void setEllipsis(String ellipsis) {
		this.ellipsis = ellipsis;
	}

	public void setEllipsis (boolean ellipsis) {
		// true keeps an existing ellipsis string or sets "...", and false clears it.
		this.ellipsis = ellipsis ? (this.ellipsis != null ? this.ellipsis : "...") : null;
	}

	@Override
	public void layout() {
		super.layout();
		int lines = getLines();
		// With initialRows at 0, text shorter than 2 lines asks for 1 row and longer text for 2.
		// invalidateHierarchy makes parents query the new preferred height.
		int rows = initialRows == 0 ? (lines < 2 ? 1 : 2) : initialRows;
		setPrefRows(rows);
		invalidateHierarchy();
	}

	@Override
	protected void drawText(Batch batch, BitmapFont font, float x, float y) {
		int alignment = getAlignment();
		int valign = Align.isTop(alignment) ? Align.top
				: Align.isBottom(alignment) ? Align.bottom
				: Align.center;
		int halign = Align.isLeft(alignment) ? Align.left
				: Align.isRight(alignment) ? Align.right
				: Align.center;

		// The end index is clamped to the array size, so a shorter text does not read past its
		// last line.
		int start = getFirstLineShowing() * 2;
		int end = Math.min((getFirstLineShowing() + getLinesShowing()) * 2, linesBreak.size);
		// (end - start) / 2 is the number of lines drawn. For example, 3 lines at line height 20
		// give 60; centred in a height of 100, the block shifts down by 20.
		float height = (end - start) / 2 * font.getLineHeight();
		float bidiY = 0;
		switch (valign) {
			case Align.top:
				bidiY = 0;
				break;
			case Align.center:
				bidiY = (getHeight() - height) * 0.5f;
				break;
			case Align.bottom:
				bidiY = getHeight() - height;
				break;
		}
		// y points up, so subtracting bidiY moves the block down.
		y += -bidiY;
		for (int i = start; i < end; i += 2) {
			// The last visible line is drawn from the truncated text built in calculateOffsets
			// instead of from displayText.
			if (ellipsis != null && getLinesShowing() < getLines() && i == (getLinesShowing() - 1) * 2) {
				CharArray lastLine = this.lastLineToDraw;
				font.draw(batch, lastLine, x, y, 0, lastLine.length(), getWidth(), halign, false);
			} else {
				font.draw(batch, displayText, x, y, linesBreak.items[i], linesBreak.items[i + 1], getWidth(), halign, false);
			}
			y += -font.getLineHeight();
		}
	}
}
