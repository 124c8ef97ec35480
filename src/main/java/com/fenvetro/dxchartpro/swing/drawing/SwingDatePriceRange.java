/*
 * Swing side of a range drawing that spans both dates and prices, built on SwingBaseRange. Active
 * painting asks the painter for a highlight and then a body, choosing colors by whether the
 * settings dialog is open. The style panel stacks a label, the main line style, a border toggle,
 * the border line style and the background settings. A model listener writes the border flag back
 * into the toggle whenever the model changes.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DatePriceRangeModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.DatePriceRangePainter;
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

/**
 * Swing date price range drawing.
 */
public class SwingDatePriceRange extends SwingBaseRange<DatePriceRangeModel, DatePriceRangePainter> {

    /**
     * Constructor.
     *
     * @param model  drawing model
     * @param marker drawing marker painter
     */
    public SwingDatePriceRange(DatePriceRangeModel model, DrawingMarkerPainter marker) {
        // The painter owns the model and the marker painter, and getModel() returns that model.
        super(new DatePriceRangePainter(model, marker));
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
        delegate.paintHighlight(g, data, drawingInfo);
        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        DatePriceRangeModel model = getModel();

        // While settings are open, the body uses the model's own fill and border colors. At other
        // times both are replaced by the theme's active color.
        if (drawingInfo.isSettingsOpened()) { // show range in model colors
            delegate.paint(g, drawingInfo, model.getColor(), model.getBorderColor());
        } else { // show all range in active color
            delegate.paint(g, drawingInfo, activeColor, activeColor);
        }

        // The color must be set before the inherited drawActivePoints call so that the handles use
        // the active color.
        g.setColor(activeColor);
        drawActivePoints(g, drawingInfo);
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        DatePriceRangeModel model = getModel();
        // Rows are stacked in column 0 by incrementing gridy after each add.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1.0;
        c.gridx = 0;
        c.gridy = 0;

        panel.add(settingsFactory.createLabel(L10N.getMessage(ChartControlsMessageBundle.ARROWS)), c);
        c.gridy++;

        panel.add(settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model), c);
        c.gridy++;
        // This top inset applies to the border toggle row. It is reset to 0 afterwards so the
        // border style row sits directly under the toggle.
        c.insets.top = 20; // extra separation

        AbstractButton enableBorderCheckBox = settingsFactory.createToggleableButton();
        enableBorderCheckBox.setSelected(model.isBorderEnabled());
        enableBorderCheckBox.setText(L10N.getMessage(ChartControlsMessageBundle.BORDER));
        // Each click writes the toggle's state straight into the model.
        enableBorderCheckBox.addActionListener(e -> model.setBorderEnabled(enableBorderCheckBox.isSelected()));

        panel.add(enableBorderCheckBox, c);
        c.gridy++;
        c.insets.top = 0;

        // ColorableModel redirects the generic line-style panel's color to the border color getter
        // and setter, so this panel edits the border color and not the main color.
        JComponent topLinePanel = settingsFactory.createLineStyleSettingsPanel(
            model.getBorderStyle(), new ColorableModel((SimpleModel) model, model::getBorderColor, model::setBorderColor));
        panel.add(topLinePanel, c);
        c.gridy++;
        c.insets.top = 20; // extra separation

        // The background row spans the remaining columns and stretches horizontally, unlike the
        // rows above it.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        SettingComponent<JComponent> backgroundSettings = settingsFactory.createBackgroundSetting(model.getBackground());
        panel.add(backgroundSettings.getView(), c);

        // This keeps the toggle in step when the border flag is changed outside this panel.
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> {
            // update controls in case model is changed
            enableBorderCheckBox.setSelected(model.isBorderEnabled());
        }));
        return panel;
    }

}
