/*
 * Lists the three theme kinds. Each holds the localization key for its display label, returned by
 * getMessageKey.
 */
package com.fenvetro.dxchartpro.theme;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ThemesMessageBundle;

/**
 * Theme types
 *
 */

public enum ThemeType {
	DARK (ThemesMessageBundle.DARK_THEME_LABEL),
	LIGHT (ThemesMessageBundle.LIGHT_THEME_LABEL),
	CUSTOM (ThemesMessageBundle.CUSTOM_THEME_LABEL);
	
	private final Enum<?> messageKey;
	
	private ThemeType(Enum<?> messageKey) {
		this.messageKey = messageKey;
	}
	
	public Enum<?> getMessageKey() {
		return messageKey;
	}
}
