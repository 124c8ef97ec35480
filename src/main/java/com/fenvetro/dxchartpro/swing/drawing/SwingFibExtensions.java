/*
 * Swing Fibonacci extensions drawing that builds its style panel and reports its vertical pixel
 * extent. The style panel holds the main and extra line styles with the level segments, the
 * background setting, and a grid of extra settings: extension toggle, coefficient and price label
 * positions, and log-scale toggle. The top and bottom borders combine the pixel positions of the
 * outermost level lines, found through the painter, with the anchor points' positions from
 * getPointsY.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.FibExtensionsModel;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.BaseFibExtensionsPainter;
import com.fenvetro.dxchartpro.drawing.impl.FibExtensionsPainter;
import com.fenvetro.dxchartpro.drawing.settings.LabelPosition;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Default implementation of Fibonacci Extensions drawing for Swing.
 */
public class SwingFibExtensions extends SwingBaseFibExtensions<FibExtensionsModel, FibExtensionsPainter> {

    /**
     * Wraps the model in a new FibExtensionsPainter and hands that painter to the superclass.
     */
    public SwingFibExtensions(FibExtensionsModel model) {
        super(new FibExtensionsPainter(model));
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        FibExtensionsModel model = getModel();

        Container stylePanel = new JPanel();
        stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));

        Box lineStyleBox = Box.createHorizontalBox();
        // The main line uses the model itself as its colour model, while the extra line uses the
        // separate extension line colour model and style.
        List<LineDescription> mainStyles = new ArrayList<>();
        mainStyles.add(new LineDescription(L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_MAIN_LINE),
            model, model.getLineStyle()));
        mainStyles.add(new LineDescription(L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_EXTRA_LINE),
            model.getExtensionLineColorModel(), model.getExtensionLineStyle()));

        lineStyleBox.add(new SegmentsStylePanel(settingsFactory, mainStyles, model, -1000.0, 1000.0));
        lineStyleBox.add(Box.createHorizontalGlue());
        stylePanel.add(lineStyleBox);

        stylePanel.add(Box.createVerticalStrut(10));

        SettingComponent<JComponent> backgroundSettings = settingsFactory.createBackgroundSetting(model.getBackground());
        stylePanel.add(backgroundSettings.getView());

        stylePanel.add(Box.createVerticalStrut(7));

        stylePanel.add(createExtraSettings(settingsFactory));
        return stylePanel;
    }

    /**
     * Lays out three grid rows with one reused GridBagConstraints, each with a 10-pixel top inset
     * and aligned to the line start. Row 0 holds the extension toggle, row 1 the coefficient and
     * price label dropdowns side by side, and row 2 the log-scale toggle.
     */
    private Component createExtraSettings(DrawingsSettingsFactory<JComponent> settingsFactory) {
        FibExtensionsModel model = getModel();
        // extension toggle row
        JComponent extensionSetting = SwingCommonSettingsUtils.createToggleSetting(model, settingsFactory,
            model.getStartExtension());
        JComponent extensionPanel = SwingCommonSettingsUtils.createSettingPanel(extensionSetting,
            JLabelUpdateIdUtil::buildSwingFibExtensionsLabelId, L10N.getMessage(DrawingMessageBundle.EXTENSION));

        Container settingsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets.top = 10;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.gridy = 0;

        SwingCommonSettingsUtils.addExtraSettingsRow(settingsPanel, extensionPanel, null, gbc);

        // Label positions are filtered once, by the segment orientation the model has when the
        // panel is built, and both dropdowns accept only positions in this set.
        Set<LabelPosition> availablePositions = LabelPosition.getPositions(model.getSegmentsOrientation());
        // show coefficient label
        JComboBox<LabelPosition> percentLabelPosition =
            SwingCommonSettingsUtils.createDropdownSetting(model, model.getPercentLabel(), availablePositions::contains);
        JComponent percentLabelPanel = SwingCommonSettingsUtils.createSettingPanel(percentLabelPosition,
            JLabelUpdateIdUtil::buildSwingFibExtensionsLabelId, L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_EXTENSIONS_SHOW_COEFFICIENTS),
            true);
        // show price or time value label
        JComboBox<LabelPosition> dataLabelPosition = SwingCommonSettingsUtils.createDropdownSetting(model, model.getDataLabel(),
            availablePositions::contains);
        JComponent dataLabelPanel = SwingCommonSettingsUtils.createSettingPanel(dataLabelPosition,
            JLabelUpdateIdUtil::buildSwingFibExtensionsLabelId, L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_EXTENSIONS_SHOW_PRICE),
            true);

        JComponent logScaledSetting = createLogScaledSetting(settingsFactory);
        JComponent logScaledPanel = SwingCommonSettingsUtils.createSettingPanel(logScaledSetting,
            JLabelUpdateIdUtil::buildSwingFibExtensionsLabelId, L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_BASED_LOG_SCALE));

        // gridy is advanced before each new row so that rows do not overlap in the grid.
        gbc.gridy++;
        SwingCommonSettingsUtils.addExtraSettingsRow(settingsPanel, percentLabelPanel, dataLabelPanel, gbc);
        gbc.gridy++;
        SwingCommonSettingsUtils.addExtraSettingsRow(settingsPanel, logScaledPanel, null, gbc);

        return settingsPanel;
    }

    /**
     * Binds a toggle button to the log-scaled flag both ways. A click writes the button state to
     * the model, and any model change sets the button back from the model.
     */
    private JComponent createLogScaledSetting(DrawingsSettingsFactory<JComponent> settingsFactory) {
        FibExtensionsModel model = getModel();
        AbstractButton result = settingsFactory.createToggleableButton();
        result.setSelected(model.getLogScaled().isEnabled());

        result.addActionListener(e -> model.getLogScaled().setEnabled(result.isSelected()));
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() ->
                result.setSelected(model.getLogScaled().isEnabled())));

        return result;
    }

    /**
     * Minimum of the segment top and the points top.
     */
    @Override
    public double getTopBorder(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
        ReferencePriceProvider priceProvider) {

        // Passing false makes getSegmentY return the smaller of the two outer level values, and
        // the overall top is the smaller of that and the anchors' value.
        double topSegmentY = getSegmentY(timeConverter, priceConverter, false, priceProvider);
        double topPointsY = getPointsY(timeConverter, priceConverter, priceProvider, false);

        return Math.min(topSegmentY, topPointsY);
    }

    /**
     * Maximum of the segment bottom and the points bottom.
     */
    @Override
    public double getBottomBorder(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
        ReferencePriceProvider priceProvider) {

        // Passing true makes getSegmentY return the larger outer level value, and the overall
        // bottom is the larger of that and the anchors' value.
        double bottomSegmentY = getSegmentY(timeConverter, priceConverter, true, priceProvider);
        double bottomPointsY = getPointsY(timeConverter, priceConverter, priceProvider, true);

        return Math.max(bottomSegmentY, bottomPointsY);
    }

    /**
     * @param minimum calculate for minimum or maximum
     * @return maximum or minimum point Y coordinate on Fibonacci level segment
     */
    private double getSegmentY(
            TimeAxisConverter timeConverter,
            PriceAxisConverter priceConverter,
            boolean minimum,
            ReferencePriceProvider priceProvider
    ) {
        // Only the first and last entries of the segment list are converted to levels, so the
        // result assumes the extreme levels sit at the ends of the list. An empty list makes
        // get(0) throw IndexOutOfBoundsException.
        BaseFibExtensionsPainter.LineParameters lineParams = delegate.getLinesParameters(
                Integer.MAX_VALUE, Integer.MAX_VALUE, timeConverter, priceConverter, priceProvider);
        List<SegmentModel> segments = getModel().getSegments();
        double level1 = delegate.getLevelForLine(lineParams, segments.get(0).getValue(), timeConverter, priceConverter, priceProvider);
        double level2 = delegate.getLevelForLine(lineParams, segments.get(segments.size() - 1).getValue(), timeConverter, priceConverter, priceProvider);

        // A true flag returns the larger level and false the smaller one. Example: outer levels at
        // 120 and 340 give 340 for true, used as the bottom, and 120 for false, used as the top.
        return minimum ? Math.max(level1, level2) : Math.min(level1, level2);
    }
}
