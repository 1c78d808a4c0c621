package com.zenvibex.minuum;

/** The view ids of one setup step: its background, number image, text and step image. */
class StepViews {
	private final int backgroundId;
	private final int iconId;
	private final int textId;
	private final int secondaryIconId;

	StepViews(int backgroundId, int iconId, int textId, int secondaryIconId) {
		this.backgroundId = backgroundId;
		this.iconId = iconId;
		this.textId = textId;
		this.secondaryIconId = secondaryIconId;
	}

	int getBackgroundId() {
		return backgroundId;
	}

	int getIconId() {
		return iconId;
	}

	int getTextId() {
		return textId;
	}

	int getSecondaryIconId() {
		return secondaryIconId;
	}
}
