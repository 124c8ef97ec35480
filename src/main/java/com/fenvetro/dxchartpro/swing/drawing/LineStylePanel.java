/*
 * Lays out three label-and-control rows for a plain line: a style combo, a width spinner and a
 * colour button. Each control comes from the base panel's helpers and is bound to the given
 * LineStyle or Colorable model.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.Colorable;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;

public class LineStylePanel extends BaseLineStylePanel {

    public LineStylePanel(LineStyle style, Colorable drawingModel) {
        super(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets.top = 5;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        add(L10N.getMessage(IndicatorsMessageBundle.LINE), createLineStyleCombo(style), gbc);
        add(L10N.getMessage(IndicatorsMessageBundle.WIDTH), createWidthSpinner(style), gbc);
        // Fill is NONE for the colour row only, so the button is not stretched horizontally like
        // the two controls above it.
        gbc.fill = GridBagConstraints.NONE;
        add(L10N.getMessage(IndicatorsMessageBundle.COLOR), createColorButton(drawingModel), gbc);
    }
}
