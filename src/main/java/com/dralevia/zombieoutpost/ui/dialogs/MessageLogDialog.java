/*
 * Shows the player's saved log entries as a vertically scrolling list of rounded text boxes, or a
 * centred placeholder when there are none. constructContent creates the scrollable table once.
 * Each show clears it and refills it from the save data, reusing entry widgets that stay cached
 * for the dialog's lifetime.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class MessageLogDialog extends ADialog {

	private Table contentTable;
	/**
	 * Maps each log key to its built entry widget. Entries are only ever added to this map, never
	 * removed.
	 */
	private final ObjectMap<String, LogItemWidget> logWidgetCache;

	public MessageLogDialog () {
		this.logWidgetCache = new ObjectMap<>();
	}

	@Override
	protected void constructContent (Table content) {
		this.contentTable = new Table();
		// Anchors entries to the top so a short list does not sit in the middle of the scroll
		// area.
		this.contentTable.top();
		ScrollPane scrollPane = new ScrollPane(this.contentTable);
		// Horizontal scrolling is off; entries taller than the 1200 by 1400 cell scroll vertically.
		scrollPane.setScrollingDisabled(true, false);

		content.add(scrollPane)
			   .height(1400)
			   .width(1200)
			   .pad(40, 30, 50, 30);
	}

	@Override
	public void show () {
		super.show();

		// Clearing first stops entries from piling up on repeated openings, and the cached widgets
		// survive removal so they can be added again below. This relies on constructContent having
		// already created contentTable.
		this.contentTable.clearChildren();

		final PlayerData data = API.get(SaveData.class).get();

		if (data.getLogs().size() == 0) {
			final Label label = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.DORADO.getColor(), I18NKeys.NO_LOGS_YET.getKey());
			label.setAlignment(Align.center);
			label.setWrap(true);
			this.contentTable.add(label)
							 .grow()
							 .pad(20);
		} else {
			for (final String logKey : data.getLogs()) {

				// widgets are reused across openings, keyed by log id
				if (this.logWidgetCache.containsKey(logKey) == false) {
					final LogItemWidget logItemWidget = new LogItemWidget(logKey);
					this.logWidgetCache.put(logKey, logItemWidget);
				}

				this.contentTable.add(this.logWidgetCache.get(logKey))
								 .pad(20)
								 .growX()
								 .row();
			}
		}

	}

	@Override
	protected String getDialogTitle () {
		return I18NKeys.STORY_LOG.getKey();
	}

	@Override
	protected GameFont getTitleFont () {
		return GameFont.BOLD_50;
	}

	class LogItemWidget extends Table {


		private final ILabel textLabel;

		/**
		 * The text is resolved once, when the widget is built, by appending the log key to a fixed
		 * prefix. For example, key 12 looks up LVL_ITEM_MSG_12.
		 */
		public LogItemWidget (String textKey) {
			setBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.TEA.getColor()));

			this.textLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.GRANITE_GRAY.getColor());
			this.textLabel.setAlignment(Align.left);
			this.textLabel.setWrap(true);
			this.add(textLabel).pad(25).growX();

			this.textLabel.setText(API.get(Localization.class).getTranslatedKey("LVL_ITEM_MSG_" + textKey));
		}
	}
}
