/*
 * Adds active painting and a style panel to range drawings that have two optional border lines
 * alongside the main line. Painting draws the highlight, then the figure, then the handles. The
 * style panel is a grid whose rows are a label, the main line style, two enable toggles, two
 * border-line style editors and a full-width background setting. A model listener keeps the
 * toggles in step when the model changes elsewhere.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.base.BaseRangeModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.BaseRangeWithTwoLinesPainter;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.drawing.settings.ColorableModel;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class SwingBaseRangeWithTwoLines<M extends BaseRangeModel,
    P extends BaseRangeWithTwoLinesPainter<M, P>> extends SwingBaseRange<M, P> {

    public SwingBaseRangeWithTwoLines(P painter) {
        super(painter);
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo info) {
        // The highlight is painted first so the figure and handles drawn afterwards sit on top of
        // it.
        delegate.paintHighlight(g, data, info);
        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        M model = getModel();
        // With settings open, the figure is shown in the model's own colours so edits are visible
        // live; otherwise all three parts use the theme's active colour.
        if (info.isSettingsOpened()) {
            delegate.paint(g, info, model.getColor(), model.getFirstLineColor(), model.getSecondLineColor());
        } else {
            delegate.paint(g, info, activeColor, activeColor, activeColor);
        }
        g.setColor(activeColor);
        drawActivePoints(g, info);
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        M model = getModel();
        JPanel stylePanel = new JPanel(new GridBagLayout());

        // The same constraints object is reused for every add; GridBagLayout copies the
        // constraints when a component is added, so later edits to c do not affect components
        // already placed.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1.0;

        c.gridx = 0;
        c.gridy = 0;
        stylePanel.add(settingsFactory.createLabel(L10N.getMessage(ChartControlsMessageBundle.ARROW)), c);

        c.gridy++;
        stylePanel.add(settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model), c);

        c.gridy++;
        // The top inset of 20 separates the toggle row from the main line style and is reset to 0
        // on the next row, so each border editor sits directly under its toggle.
        c.insets.top = 20;
        AbstractButton enableSecondLineCheckBox = settingsFactory.createToggleableButton();
        enableSecondLineCheckBox.setSelected(model.isSecondLineEnabled());
        enableSecondLineCheckBox.setText(getSecondBorderName());
        enableSecondLineCheckBox.addActionListener(e ->
            model.setSecondLineEnabled(enableSecondLineCheckBox.isSelected()));
        stylePanel.add(enableSecondLineCheckBox, c);

        // The second border goes in column 0 and the first in column 1, and the editors on the
        // next row use the same column order.
        c.gridx = 1;
        AbstractButton enableFirstLineCheckBox = settingsFactory.createToggleableButton();
        enableFirstLineCheckBox.setSelected(model.isFirstLineEnabled());
        enableFirstLineCheckBox.setText(getFirstBorderName());
        enableFirstLineCheckBox.addActionListener(e ->
            model.setFirstLineEnabled(enableFirstLineCheckBox.isSelected()));
        stylePanel.add(enableFirstLineCheckBox, c);

        c.gridy++;
        c.gridx = 0;
        c.insets.top = 0;
        // ColorableModel redirects the shared line-style editor's colour to the second line's
        // getter and setter, so the editor changes that line's colour instead of the main colour.
        JComponent secondLinePanel = settingsFactory.createLineStyleSettingsPanel(
            model.getSecondLineStyle(),
            new ColorableModel(model, model::getSecondLineColor, model::setSecondLineColor));
        stylePanel.add(secondLinePanel, c);

        c.gridx = 1;
        JComponent firstLinePanel = settingsFactory.createLineStyleSettingsPanel(
            model.getFirstLineStyle(),
            new ColorableModel(model, model::getFirstLineColor, model::setFirstLineColor));
        stylePanel.add(firstLinePanel, c);

        c.gridy++;
        c.gridx = 0;
        c.insets.top = 20;
        // REMAINDER with horizontal fill lets the background setting span both columns across the
        // panel width.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        SettingComponent<JComponent> backgroundSettings =
            settingsFactory.createBackgroundSetting(model.getBackground());
        stylePanel.add(backgroundSettings.getView(), c);

        // Refreshing both toggles whenever the model changes keeps them correct when line
        // visibility is changed outside this panel.
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> {
            enableFirstLineCheckBox.setSelected(model.isFirstLineEnabled());
            enableSecondLineCheckBox.setSelected(model.isSecondLineEnabled());
        }));

        return stylePanel;
    }

    protected abstract String getFirstBorderName();

    protected abstract String getSecondBorderName();
}
