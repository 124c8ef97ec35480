package com.fenvetro.dxchartpro.theme;

/**
 * Callers register through ThemeLoader; a reset of the custom theme arrives with CUSTOM as both
 * old and new type.
 */
public interface ThemeChangeSubscriber {
	
	/**
	 * Called on change theme.<br>
	 * If newType is {@link ThemeType#CUSTOM} && oldType is {@link ThemeType#CUSTOM} <br>
	 * then it means that custom theme was reset.
	 * @param oldType the previous type of the theme 
	 * @param newType the new type of the theme (not necessarily different from old type)
	 */
	public void onThemeChanged(ThemeType oldType,ThemeType newType);
	
	/**
	 * Called on update of custom theme.
	 * The old and new theme types are given in {@link ThemeChangeSubscriber#onThemeChanged(ThemeType, ThemeType)}<br>
	 * 
	 */
	default public void onCustomThemeUpdated(){
		
	};
}
