/*
 * Builds the Swing settings and vertical bounds for a Fibonacci time ratios drawing whose painter
 * is created from the model. The style tab stacks a main line style panel, a background setting
 * and a grid of extra options, each control built from the model or one of its settings. The extra
 * grid has three rows laid out through one shared GridBagConstraints whose gridy is advanced
 * between them: extension toggles, label positions, then calculation type beside the ratio start
 * choice. The top and bottom borders both come from getPointsY in the base class and differ only
 * in its final flag.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.FibTimeRatiosModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.FibTimeRatiosPainter;
import com.fenvetro.dxchartpro.drawing.settings.CalculationType;
import com.fenvetro.dxchartpro.drawing.settings.LabelPosition;
import com.fenvetro.dxchartpro.drawing.settings.RatioStart;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SwingFibTimeRatios extends SwingBaseFibExtensions<FibTimeRatiosModel, FibTimeRatiosPainter> {

    public SwingFibTimeRatios(FibTimeRatiosModel model) {
        super(new FibTimeRatiosPainter(model));
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        FibTimeRatiosModel model = getModel();
        Container stylePanel = new JPanel();
        stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));
        Box lineStyleBox = Box.createHorizontalBox();
        // Only the main line gets a style row here, built directly by the settings factory; the
        // model fills two of its parameter slots, and value inputs are bounded by -1000 and 1000.
        lineStyleBox.add(
            settingsFactory.createSegmentsLineStyleSettingsPanel(
                L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_MAIN_LINE),
                model.getLineStyle(),
                model, model,
                -1_000.0, // fixed value range
                1_000.0
            )
        );
        lineStyleBox.add(Box.createHorizontalGlue());
        stylePanel.add(lineStyleBox);
        // Vertical struts of 10 and then 7 pixels separate the line row, the background setting
        // and the extra grid.
        stylePanel.add(Box.createVerticalStrut(10));
        SettingComponent<JComponent> backgroundSettings = settingsFactory.createBackgroundSetting(model.getBackground());
        stylePanel.add(backgroundSettings.getView());
        stylePanel.add(Box.createVerticalStrut(7));
        stylePanel.add(createExtraSettings(settingsFactory));
        return stylePanel;
    }

    private Component createExtraSettings(DrawingsSettingsFactory<JComponent> settingsFactory) {
        FibTimeRatiosModel model = getModel();
        // The start extension toggle is captioned as the downward extension and the end extension
        // toggle as the upward one.
        JComponent downwardExtensionSetting = SwingCommonSettingsUtils.createToggleSetting(model, settingsFactory, model.getStartExtension());
        JComponent downwardExtensionPanel = SwingCommonSettingsUtils.createSettingPanel(
            downwardExtensionSetting,
            JLabelUpdateIdUtil::buildSwingFibExtensionsLabelId,
            L10N.getMessage(DrawingMessageBundle.DOWNWARD_EXTENSION)
        );
        JComponent upwardExtensionSetting = SwingCommonSettingsUtils.createToggleSetting(model, settingsFactory, model.getEndExtension());
        JComponent upwardExtensionPanel = SwingCommonSettingsUtils.createSettingPanel(
            upwardExtensionSetting,
            JLabelUpdateIdUtil::buildSwingFibExtensionsLabelId,
            L10N.getMessage(DrawingMessageBundle.UPWARD_EXTENSION)
        );
        Container settingsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // These constraints are reused for every row: the 10-pixel top inset and line-start anchor
        // apply to all three rows, and only gridy changes between calls to addExtraSettingsRow.
        gbc.insets.top = 10;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.gridy = 0;
        SwingCommonSettingsUtils.addExtraSettingsRow(settingsPanel, downwardExtensionPanel, upwardExtensionPanel, gbc);

        // Both label dropdowns offer only the positions LabelPosition allows for the model's
        // segment orientation, read once while the panel is built.
        Set<LabelPosition> availablePositions = LabelPosition.getPositions(model.getSegmentsOrientation());

        // The percent label dropdown, captioned as showing coefficients, and the date label
        // dropdown share the second row and the same filter.
        JComboBox<LabelPosition> percentLabelPosition = SwingCommonSettingsUtils.createDropdownSetting(model,
            model.getPercentLabel(), availablePositions::contains);
        JComponent percentLabelPanel = SwingCommonSettingsUtils.createSettingPanel(
            percentLabelPosition,
            JLabelUpdateIdUtil::buildSwingFibExtensionsLabelId,
            L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_EXTENSIONS_SHOW_COEFFICIENTS),
            true);

        JComboBox<LabelPosition> dataLabelPosition = SwingCommonSettingsUtils.createDropdownSetting(model,
            model.getDataLabel(), availablePositions::contains);
        JComponent dataLabelPanel = SwingCommonSettingsUtils.createSettingPanel(
            dataLabelPosition,
            JLabelUpdateIdUtil::buildSwingFibExtensionsLabelId,
            L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_TIME_SHOW_DATE),
            true);
        gbc.gridy++;
        SwingCommonSettingsUtils.addExtraSettingsRow(settingsPanel, percentLabelPanel, dataLabelPanel, gbc);

        // The calculation type and ratio start dropdowns accept every value of their types and are
        // placed together in the third row.
        JComboBox<CalculationType> calculationType = SwingCommonSettingsUtils.createDropdownSetting(model,
            model.getCalculationType(), e -> true);
        JComponent calculationTypePanel = SwingCommonSettingsUtils.createSettingPanel(
            calculationType,
            JLabelUpdateIdUtil::buildSwingFibExtensionsLabelId,
            L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_TIME_CALCULATION_TYPE),
            true);

        // The ratio start choice is read from and bound to the model's own RatioStart setting,
        // captioned as the start ratio.
        JComboBox<RatioStart> ratioStart = SwingCommonSettingsUtils.createDropdownSetting(model,
            model.getRatioStart(), e -> true);
        JComponent ratioStartPanel = SwingCommonSettingsUtils.createSettingPanel(
            ratioStart,
            JLabelUpdateIdUtil::buildSwingFibExtensionsLabelId,
            L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_TIME_RATIOS_START_RATIO),
            true);

        gbc.gridy++;
        SwingCommonSettingsUtils.addExtraSettingsRow(settingsPanel, calculationTypePanel, ratioStartPanel, gbc);

        return settingsPanel;
    }

    @Override
    public double getTopBorder(TimeAxisConverter timeConverter,
                               PriceAxisConverter priceConverter,
                               ReferencePriceProvider priceProvider)
    {
        // Top and bottom borders share getPointsY; false here and true in getBottomBorder pick
        // which bound it returns.
        return getPointsY(timeConverter, priceConverter, priceProvider, false);
    }

    @Override
    public double getBottomBorder(TimeAxisConverter timeConverter,
                                  PriceAxisConverter priceConverter,
                                  ReferencePriceProvider priceProvider)
    {
        return getPointsY(timeConverter, priceConverter, priceProvider, true);
    }
}
