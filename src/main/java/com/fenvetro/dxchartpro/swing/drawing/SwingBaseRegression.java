/*
 * Adds regression-channel behaviour to the channel drawing: before each active paint the model's
 * calculator is refreshed from the current chart data, and only the two anchor points act as
 * handles. Its style panel stacks the line style, the background, the point settings and mode and
 * price dropdowns vertically. Its coordinates panel edits only the times of the two anchors.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingPriceType;
import com.fenvetro.dxchartpro.drawing.DrawingRegressionMode;
import com.fenvetro.dxchartpro.drawing.RegressionChannelModel;
import com.fenvetro.dxchartpro.drawing.TimeLevelModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.BaseRegressionPainter;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SwingBaseRegression<M extends RegressionChannelModel, P extends BaseRegressionPainter<M, P>>
    extends SwingBaseChannel<M, P> {

    public SwingBaseRegression(P delegate) {
        super(delegate);
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo info) {
        // The calculator is refreshed with the current data before painting, so the channel drawn
        // by the parent reflects the latest bars.
        getModel().updateCalculator(data);

        super.paintActive(g, data, info);
    }

    @Override
    public ChartPoint[] getActivePoints(RegressionChannelModel model, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        // Exactly two handles are returned, first point then second, so any index-based handling
        // treats index 0 as the first anchor and 1 as the second.
        return new ChartPoint[]{SwingCommonPainterUtils.toChartPoint(model.getFirstPoint(), timeConverter, priceConverter, priceProvider),
                                SwingCommonPainterUtils.toChartPoint(model.getSecondPoint(), timeConverter, priceConverter, priceProvider)};
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        M model = getModel();

        JPanel stylePanel = new JPanel();
        stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));

        Box lineStyleBox = Box.createHorizontalBox();
        lineStyleBox.add(settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model));
        // Horizontal glue after each row's content pushes the content to the left edge of the
        // vertical stack.
        lineStyleBox.add(Box.createHorizontalGlue());
        stylePanel.add(lineStyleBox);
        stylePanel.add(Box.createVerticalStrut(15));

        SettingComponent<JComponent> backgroundSettings =
            settingsFactory.createBackgroundSetting(model.getBackground());
        stylePanel.add(backgroundSettings.getView());
        stylePanel.add(Box.createVerticalStrut(17));

        Box pointsBox = Box.createHorizontalBox();
        pointsBox.add(
            settingsFactory.createDrawingPointSettingsPanel(model.getFirstPoint(), model.getSecondPoint(), false, true));
        pointsBox.add(Box.createHorizontalGlue());
        stylePanel.add(pointsBox);
        stylePanel.add(Box.createVerticalStrut(10));

        Box additionalOptionsBox = Box.createHorizontalBox();

        stylePanel.add(Box.createVerticalStrut(5));
        // The filter accepts every value, so the dropdown offers all regression modes.
        JComboBox<DrawingRegressionMode> modeComboBox = SwingCommonSettingsUtils.createDropdownSetting(model, model.getMode(), mode -> true);
        JComponent modePanel = SwingCommonSettingsUtils.createSettingPanel(modeComboBox, JLabelUpdateIdUtil::buildSwingRegressionChannelLabelId, L10N.getMessage(SettingsPanelMessageBundle.MODE), true);
        additionalOptionsBox.add(modePanel);
        stylePanel.add(additionalOptionsBox);

        // A fresh horizontal box is created for the price row so it sits on its own line beneath
        // the mode row.
        additionalOptionsBox = Box.createHorizontalBox();
        stylePanel.add(Box.createVerticalStrut(5));
        // As with the mode, the price filter accepts every value, so every price type is offered.
        JComboBox<DrawingPriceType> priceComboBox = SwingCommonSettingsUtils.createDropdownSetting(model, model.getPrice(), price -> true);
        JComponent pricePanel = SwingCommonSettingsUtils.createSettingPanel(priceComboBox,
                                                    JLabelUpdateIdUtil::buildSwingRegressionChannelLabelId, L10N.getMessage(SettingsPanelMessageBundle.PRICE), true);
        additionalOptionsBox.add(pricePanel);
        stylePanel.add(additionalOptionsBox);

        return stylePanel;
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        M model = getModel();
        // Only times are editable here, with the first anchor labelled 1 and the second 2; this
        // panel has no price fields.
        return settingsFactory.createDrawingCoordinatesPanel()
            .time(TimeLevelModel.createFromPoint(model.getFirstPoint()), 1)
            .time(TimeLevelModel.createFromPoint(model.getSecondPoint()), 2)
            .view();
    }
}
