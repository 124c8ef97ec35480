/*
 * Builds the Swing controls for tuning a price axis: checkboxes, plus two labelled spinners for
 * the maximum and minimum, laid out by MigLayout using style constraints. Spinner step and text
 * format come from the converter's tick size and its configuration's price format. The formatters
 * are rebuilt when the configuration reports NEED_RECALCULATION or RESET. The panel wires no
 * behaviour of its own; callers reach each control through the getters and attach listeners to it.
 */
package com.fenvetro.dxchartpro.swing.subgraph;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.PriceAxisMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverterModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisEvent;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSpinnerFactory;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.utils.LabelsUtil;
import com.fenvetro.dxchartpro.utils.PriceFormatUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.text.NumberFormat;

import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import net.miginfocom.swing.MigLayout;

public class PriceAxisTuningPanel extends JPanel {

    private static final StylesParser styles = StylesParser.instantiate();

    /**
     * All checkboxes are created here with localized labels; which of them get added to the panel
     * is decided in the constructor.
     */
    private final JCheckBox logarithmicCheckBox = new JCheckBox(L10N.getMessage(PriceAxisMessageBundle.LOGARITHMIC_SCALE));
    private final JCheckBox percentCheckBox = new JCheckBox(L10N.getMessage(PriceAxisMessageBundle.PERCENTAGE_SCALE));
    private final JSpinner maxSpinner;
    private final JSpinner minSpinner;
    private final JCheckBox manualCheckBox = new JCheckBox(L10N.getMessage(PriceAxisMessageBundle.MANUAL_SCALE));
    private final JCheckBox fitDrawingsCheckBox = new JCheckBox(L10N.getMessage(PriceAxisMessageBundle.FIT_DRAWINGS));
    private final JCheckBox fitHighLowCheckBox = new JCheckBox(L10N.getMessage(PriceAxisMessageBundle.FIT_HIGH_LOW));
    private final JCheckBox fitOrdersPositionsCheckBox = new JCheckBox(L10N.getMessage(PriceAxisMessageBundle.FIT_ORDERS_POSITIONS));
    private final JCheckBox absolutePricesCheckBox = new JCheckBox(L10N.getMessage(PriceAxisMessageBundle.ABSOLUTE_PRICES));

    public PriceAxisTuningPanel(PriceAxisConverterModel model) {
        super(new MigLayout(styles.PRICE_AXIS_TUNING_PANEL_LAYOUT_CONSTRAINT));

        PriceAxisConfiguration configuration = model.getConfiguration();

        // The tick size becomes the spinner step, subject to the minimum applied in createSpinner.
        double tickSize = model.getTickSize();
        NumberFormat priceFormat = PriceFormatUtils.createPriceFormat(configuration);

        maxSpinner = createSpinner(configuration.getMaximum(), tickSize, priceFormat);
        maxSpinner.setToolTipText(L10N.getMessage(PriceAxisMessageBundle.MAX));
        minSpinner = createSpinner(configuration.getMinimum(), tickSize, priceFormat);
        minSpinner.setToolTipText(L10N.getMessage(PriceAxisMessageBundle.MIN));

        add(logarithmicCheckBox, styles.PRICE_AXIS_TUNING_PANEL_LOGARITHMIC_CHECKBOX_CONSTRAINT);
        add(percentCheckBox, styles.PRICE_AXIS_TUNING_PANEL_PERCENT_CHECKBOX_CONSTRAINT);
        add(manualCheckBox, styles.PRICE_AXIS_TUNING_PANEL_MANUAL_CHECKBOX_CONSTRAINT);
        add(createPanel(maxSpinner, L10N.getMessage(PriceAxisMessageBundle.MAX)));
        add(createPanel(minSpinner, L10N.getMessage(PriceAxisMessageBundle.MIN)));
        add(fitDrawingsCheckBox, styles.PRICE_AXIS_TUNING_PANEL_FIT_DRAWINGS_CHECKBOX_CONSTRAINT);

        // With chart settings (main subgraph) the panel gets the High/Low and Orders/Positions
        // boxes; otherwise it gets Absolute Prices. The boxes left out still exist as fields but
        // are never displayed.
        if (model.getChartSettings() != null) {
            add(fitHighLowCheckBox, styles.PRICE_AXIS_TUNING_PANEL_FIT_HIGH_LOW_CHECKBOX_CONSTRAINT);
            add(fitOrdersPositionsCheckBox, styles.PRICE_AXIS_TUNING_PANEL_FIT_ORDERS_POSITIONS_CHECKBOX_CONSTRAINT);
        } else {
            add(absolutePricesCheckBox, styles.PRICE_AXIS_TUNING_PANEL_ABSOLUTE_PRICES_CHECKBOX_CONSTRAINT);
        }

        // Only the text formatters are replaced, so the fraction digits follow the new
        // configuration; the spinner step chosen at construction stays unchanged.
        configuration.addModelListener(event -> {
            if (event == PriceAxisEvent.NEED_RECALCULATION || event == PriceAxisEvent.RESET) {
                NumberFormat recalculatedPriceFormat = PriceFormatUtils.createPriceFormat(configuration);
                ((JSpinner.DefaultEditor) maxSpinner.getEditor()).getTextField().setFormatterFactory(createFormatterFactory(recalculatedPriceFormat));
                ((JSpinner.DefaultEditor) minSpinner.getEditor()).getTextField().setFormatterFactory(createFormatterFactory(recalculatedPriceFormat));
            }
        });
    }

    /**
     * The step is at least one unit of the last displayed decimal. For example, tick 0.0001 with 2
     * fraction digits gives step 0.01, while tick 0.25 with 2 digits keeps 0.25. The range is
     * unbounded in both directions.
     */
    private static JSpinner createSpinner(double initial, double tickSize, NumberFormat priceFormat) {
        tickSize = Math.max(tickSize, Math.pow(10, -priceFormat.getMaximumFractionDigits()));
        JSpinner result = DxJSpinnerFactory.createJSpinner(new SpinnerNumberModel(initial, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, tickSize));
        JSpinner.DefaultEditor editor = new JSpinner.NumberEditor(result, "#,###.######");
        editor.getTextField().setColumns(styles.PRICES_AXIS_TUNING_PANEL_SPINNER_COLS);
        // Replaces the formatter that came from the NumberEditor pattern, so text is shown and
        // parsed with the price format instead.
        editor.getTextField().setFormatterFactory(createFormatterFactory(priceFormat));
        result.setEditor(editor);
        return result;
    }

    private static JFormattedTextField.AbstractFormatterFactory createFormatterFactory(NumberFormat fmt) {
        NumberFormatter formatter = new NumberFormatter(fmt);
        // Committed edits become Double values, which PriceAxisTunable's spinner listeners cast to
        // Double.
        formatter.setValueClass(Double.class);
        return new DefaultFormatterFactory(formatter);
    }

    /**
     * Puts a label and then the spinner on one left-aligned row. The label's id is built from the
     * same processed message it displays.
     */
    private static Component createPanel(Component spinner, String text) {
        Container result = DxJPanelFactory.createJPanel(new FlowLayout(
            FlowLayout.LEFT,
            styles.PRICE_AXIS_TUNING_PANEL_LAYOUT_HORIZONTAL_GAP,
            styles.PRICE_AXIS_TUNING_PANEL_LAYOUT_VERTICAL_GAP)
        );
        String message = LabelsUtil.buildLabelMessage(text);
        result.add(DxJLabelFactory.createJLabel(
            JLabelUpdateIdUtil.buildPriceAxisTuningPanelLabelId(message),
            message)
        );
        result.add(spinner);
        return result;
    }

    /**
     * The getters return the final fields, so a caller removing listeners always reaches the same
     * instances it added them to.
     */
    public JCheckBox getLogarithmicCheckBox() {
        return logarithmicCheckBox;
    }

    public JCheckBox getPercentCheckBox() {
        return percentCheckBox;
    }

    public JSpinner getMaxSpinner() {
        return maxSpinner;
    }

    public JSpinner getMinSpinner() {
        return minSpinner;
    }

    public JCheckBox getManualCheckBox() {
        return manualCheckBox;
    }

    public JCheckBox getFitDrawingsCheckBox() {
        return fitDrawingsCheckBox;
    }

    public JCheckBox getFitHighLowCheckBox() {
        return fitHighLowCheckBox;
    }

    public JCheckBox getFitOrdersPositionsCheckBox() {
        return fitOrdersPositionsCheckBox;
    }

    public JCheckBox getAbsolutePricesCheckBox() {
        return absolutePricesCheckBox;
    }
}
