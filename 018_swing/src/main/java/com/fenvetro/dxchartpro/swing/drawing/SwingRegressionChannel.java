/*
 * Swing drawing for a two-point regression channel that refreshes the model's calculator with the
 * chart data before each active paint and then leaves painting to the base channel. The active
 * points are the model's two points converted to pixels. The style panel stacks line style,
 * background and point settings above mode and price dropdowns, while the coordinates panel shows
 * only each point's time.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingPriceType;
import com.fenvetro.dxchartpro.drawing.DrawingRegressionMode;
import com.fenvetro.dxchartpro.drawing.RegressionChannelModel;
import com.fenvetro.dxchartpro.drawing.TimeLevelModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.RegressionChannelPainter;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Swing version of demonstrative regression channel implementation.
 */
public class SwingRegressionChannel extends SwingBaseChannel<RegressionChannelModel, RegressionChannelPainter> {

    public SwingRegressionChannel(RegressionChannelModel model, DrawingMarkerPainter markerPainter) {
        // The painter built here from the model and marker painter is passed to the base channel.
        super(new RegressionChannelPainter(model, markerPainter));
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
        // make sure the calculator is initialized with the current data before painting
        getModel().updateCalculator(data);
        // The calculator must be updated before the base painting runs, or the channel would be
        // painted from the previous data.
        super.paintActive(g, data, drawingInfo);
    }

    @Override
    public List<Point> getActivePoints(RegressionChannelModel model, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider priceProvider) {
        // Points are built from the model argument rather than getModel(), so a caller can pass
        // another state; the list holds first then second point.
        List<Point> retVal = new ArrayList<Point>();
        retVal.add(SwingCommonPainterUtils.toPoint(model.getFirstPoint(), timeAxisConverter, priceAxisConverter, priceProvider));
        retVal.add(SwingCommonPainterUtils.toPoint(model.getSecondPoint(), timeAxisConverter, priceAxisConverter, priceProvider));
        return retVal;
    }

    // as a style component we have an extra 'Mode'
    // and 'Price' combobox
    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        RegressionChannelModel model = getModel();
        Container mainPanel = new JPanel();
        // Each row is a horizontal box ending in glue so its content stays left-aligned in the
        // vertical column; struts of 15, 17 and 10 pixels set the gaps.
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        Box lineStyleBox = Box.createHorizontalBox();
        lineStyleBox.add(settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model));
        lineStyleBox.add(Box.createHorizontalGlue());
        mainPanel.add(lineStyleBox);
        mainPanel.add(Box.createVerticalStrut(15));
        SettingComponent<JComponent> backgroundComponent = settingsFactory.createBackgroundSetting(model.getHighlight());
        mainPanel.add(backgroundComponent.getView());
        mainPanel.add(Box.createVerticalStrut(17));
        Box pointsBox = Box.createHorizontalBox();
        pointsBox.add(settingsFactory.createDrawingPointSettingsPanel(model.getFirstPoint(),
                model.getSecondPoint(), false, true));
        pointsBox.add(Box.createHorizontalGlue());
        mainPanel.add(pointsBox);
        mainPanel.add(Box.createVerticalStrut(10));

        // 'mode'
        Box modeBox = Box.createHorizontalBox();
        // This strut is added before the mode row, so that row sits 10 plus 5 pixels below the
        // points row.
        mainPanel.add(Box.createVerticalStrut(5));
        // The filter c -> true keeps every mode value in the dropdown.
        JComboBox<DrawingRegressionMode> modeCombo = SwingCommonSettingsUtils.createDropdownSetting(model, model.getMode(), c -> true);
        JComponent modePanel = SwingCommonSettingsUtils.createSettingPanel(modeCombo, JLabelUpdateIdUtil::buildSwingRegressionChannelLabelId, L10N.getMessage(SettingsPanelMessageBundle.MODE), true);
        modeBox.add(modePanel);
        mainPanel.add(modeBox);

        // 'price' type
        Box priceBox = Box.createHorizontalBox();
        mainPanel.add(Box.createVerticalStrut(5));
        // Like the mode dropdown, the price dropdown offers every price type and uses the same
        // label id builder.
        JComboBox<DrawingPriceType> priceCombo = SwingCommonSettingsUtils.createDropdownSetting(model, model.getPrice(), c -> true);
        JComponent pricePanel = SwingCommonSettingsUtils.createSettingPanel(priceCombo, JLabelUpdateIdUtil::buildSwingRegressionChannelLabelId, L10N.getMessage(SettingsPanelMessageBundle.PRICE), true);
        priceBox.add(pricePanel);
        mainPanel.add(priceBox);
        return mainPanel;
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        RegressionChannelModel model = getModel();
        // Each point is wrapped in a TimeLevelModel, so only the two times, numbered 1 and 2,
        // appear here.
        return settingsFactory.createDrawingCoordinatesPanel()
                .time(TimeLevelModel.createFromPoint(model.getFirstPoint()), 1)
                .time(TimeLevelModel.createFromPoint(model.getSecondPoint()), 2)
                .view();
    }
}
