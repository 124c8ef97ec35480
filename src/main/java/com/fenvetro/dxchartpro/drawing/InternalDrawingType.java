/*
 * Drawing type whose display name is the localized plural message for a DrawingMode. Every
 * instance reports itself as removable.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingModePluralsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

/**
 * Drawing type of built-in chart drawings, named after its {@link DrawingMode}.
 */

public class InternalDrawingType extends DrawingType {

	private DrawingMode mode;

	public InternalDrawingType(DrawingMode mode) {
		// The bundle entry is looked up by the mode's enum name, so each mode needs an entry of
		// the same name.
		super(L10N.getMessage(DrawingModePluralsMessageBundle.valueOf(mode.name())));
		this.mode = mode;
	}

	@Override
	public boolean removable() {
		return true;
	}

	public DrawingMode getMode() {
		return mode;
	}

	/**
	 * Leaves mode null, so getMode returns null for instances made this way.
	 */
	public InternalDrawingType() {
	}

}
