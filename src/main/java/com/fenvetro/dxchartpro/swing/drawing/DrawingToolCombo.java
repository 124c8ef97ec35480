/*
 * Dropdown that lists every DrawingMode value, labeled with its menu title and shown with its icon
 * from DrawingsInfo.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.swing.ui.CompressibleDropdown;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;

public class DrawingToolCombo extends CompressibleDropdown<DrawingMode> {

	public DrawingToolCombo() {
		super(new DefaultComboBoxModel<>(DrawingMode.values()));
	}

	@Override
	protected String getText(DrawingMode value) {
		return value.getMenuTitle();
	}

	@Override
	protected Icon getIcon(DrawingMode mode) {
		return getRegisteredIcon(mode);
	}

	/**
	 * Also used by DrawingTunable as the icon fallback. It throws IllegalArgumentException for any
	 * mode with no registered icon.
	 */
	public static Icon getRegisteredIcon(DrawingMode mode) {
		Icon icon = DrawingsInfo.getIcon(mode);
		if (icon == null) {
			throw new IllegalArgumentException("Unexpected drawing mode: " + mode);
		}
		return icon;
	}

}
