/*
 * Connects a PriceAxisTuningPanel to two models: the inherited model, which the converter's
 * configuration is passed in to build, and the PriceAxisConverterModel. Listeners on the panel's
 * controls write user edits into the inherited model or the chart settings. A model listener on
 * both models calls applyChangesToPanel, which redraws every control and detaches the control
 * listeners while it sets their values. Whether chart settings exist decides if this is the main
 * subgraph, and that choice routes several flags. onClose must undo what createComponent
 * registered.
 */
package com.fenvetro.dxchartpro.swing.subgraph;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.PriceAxisMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverterLogic;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverterModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisEvent;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisValueTransformer;
import com.fenvetro.dxchartpro.swing.ui.Tunable;
import com.fenvetro.dxchartpro.swing.ui.TuningButton;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriceAxisTunable extends Tunable<PriceAxisConfiguration, PriceAxisTuningPanel> {
    private static final Logger log = LoggerFactory.getLogger(PriceAxisTunable.class);

    private final PriceAxisConverterModel converterModel;
    private boolean manyIndicators;

    /**
     * Checkbox ChangeListeners also fire on rollover and press, not just on selection, so the
     * logic is written only when the mapped value differs from the stored one.
     */
    private final ChangeListener axisModeListener = e -> {
        PriceAxisConverterLogic logic = PriceAxisConverterLogic.NORMAL;
        if (tuningPanel.getLogarithmicCheckBox().isSelected()) {
            logic = PriceAxisConverterLogic.LOGARITHMIC;
        }
        if (logic != model.getLogic()) {
            model.setLogic(logic);
        }
    };

    /**
     * Assigned in the constructor. It delegates to valueTransformerChangeListener.
     */
    private final ChangeListener valueModeListener;

    /**
     * The cast holds because the panel's spinners are built on a SpinnerNumberModel with double
     * values and a formatter whose value class is Double.
     */
    private final ChangeListener maxListener = e -> {
        Double value = (Double)tuningPanel.getMaxSpinner().getValue();
        if (model.getMaximum() != value) {
            model.setMaximum(value);
        }
    };

    private final ChangeListener minListener = e -> {
        Double value = (Double)tuningPanel.getMinSpinner().getValue();
        if (model.getMinimum() != value) {
            model.setMinimum(value);
        }
    };

    /**
     * Checking Manual copies the converter's currently visible range into the model, so the axis
     * keeps the range it is showing. For example, a visible 95..105 stores min 95 and max 105.
     * Unchecking stores min +∞ and max −∞. Either pair is written only when it differs from the
     * stored extremes.
     */
    private final ItemListener manualListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
            double max = Double.NEGATIVE_INFINITY;
            double min = Double.POSITIVE_INFINITY;
            if (tuningPanel.getManualCheckBox().isSelected()) {
                max = converterModel.getVisibleMaximum();
                min = converterModel.getVisibleMinimum();
            }
            if (max != model.getMaximum() || min != model.getMinimum()) {
                model.setExtremes(min, max);
            }
        }
    };

    /**
     * On the main subgraph the flag lives in the chart settings; otherwise it lives in the
     * inherited model.
     */
    private final ItemListener fitDrawingsListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
            boolean isSelected = tuningPanel.getFitDrawingsCheckBox().isSelected();

            if (isMainSubgraph()) {
                converterModel.getChartSettings().setFitDrawings(isSelected);
            } else {
                model.setFitDrawings(isSelected);
            }
        }
    };

    /**
     * Only non-main subgraphs store this flag; the panel adds this checkbox only when chart
     * settings are absent.
     */
    private final ItemListener absolutePricesListener = e -> {
        if (!isMainSubgraph()) {
            boolean isSelected = tuningPanel.getAbsolutePricesCheckBox().isSelected();
            model.setAbsolutePrices(isSelected);
        }
    };

    /**
     * Has effect only on the main subgraph, the only case in which the panel adds this checkbox.
     */
    private final ItemListener fitHighLowListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (isMainSubgraph()) {
                converterModel.getChartSettings().setFitHighLow(tuningPanel.getFitHighLowCheckBox().isSelected());
            }
        }
    };

    private final ItemListener fitOrdersPositionsListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (isMainSubgraph()) {
                converterModel.getChartSettings().setFitOrdersPositions(tuningPanel.getFitOrdersPositionsCheckBox().isSelected());
            }
        }
    };

    /**
     * Stays null until createComponent runs; onClose relies on that to know whether anything was
     * registered.
     */
    private ModelListener<PriceAxisEvent> modelListener;

    protected PriceAxisTunable(PriceAxisConverterModel converterModel, boolean manyIndicators) {
        super(converterModel.getConfiguration(), null);
        this.converterModel = converterModel;
        this.manyIndicators = manyIndicators;

        this.valueModeListener = e -> valueTransformerChangeListener();
    }

    /**
     * Order matters: the control listeners go on first, then the model listener is registered on
     * both models, then the panel is synced once. The model listener captures this exact panel
     * instance.
     */
    @Override
    protected PriceAxisTuningPanel createComponent() {
        PriceAxisTuningPanel result = new PriceAxisTuningPanel(converterModel);
        addListeners(result);
        modelListener = event -> applyChangesToPanel(result);
        converterModel.addModelListener(modelListener);
        model.addModelListener(modelListener);
        applyChangesToPanel(result);
        return result;
    }

    /**
     * Maps the Percent checkbox to DIRECT when unchecked, and otherwise to RELATIVE_MAIN on the
     * main subgraph or RELATIVE elsewhere. On a real change it first turns the converter's manual
     * mode off, then stores the transformer, then fires RECALCULATED on the converter model.
     */
    private void valueTransformerChangeListener() {
        PriceAxisValueTransformer valueTransformer = PriceAxisValueTransformer.DIRECT;
        if (tuningPanel.getPercentCheckBox().isSelected()) {
            if (isMainSubgraph()) {
                valueTransformer = PriceAxisValueTransformer.RELATIVE_MAIN;
            } else {
                valueTransformer = PriceAxisValueTransformer.RELATIVE;
            }
        }
        if (valueTransformer != model.getValueTransformer()) {
            converterModel.setManualMode(false);
            model.setValueTransformer(valueTransformer);
            converterModel.fireModelChanged(PriceAxisEvent.RECALCULATED);
        }
    }

    /**
     * Must stay the exact mirror of removeListeners. A listener missing from removeListeners would
     * fire during applyChangesToPanel and write the values being displayed back into the models.
     */
    private void addListeners(PriceAxisTuningPanel panel) {
        panel.getLogarithmicCheckBox().addChangeListener(axisModeListener);
        panel.getPercentCheckBox().addChangeListener(valueModeListener);
        panel.getMaxSpinner().addChangeListener(maxListener);
        panel.getMinSpinner().addChangeListener(minListener);
        panel.getManualCheckBox().addItemListener(manualListener);
        panel.getFitDrawingsCheckBox().addItemListener(fitDrawingsListener);
        panel.getAbsolutePricesCheckBox().addItemListener(absolutePricesListener);
        panel.getFitHighLowCheckBox().addItemListener(fitHighLowListener);
        panel.getFitOrdersPositionsCheckBox().addItemListener(fitOrdersPositionsListener);
    }

    private void removeListeners(PriceAxisTuningPanel panel) {
        panel.getLogarithmicCheckBox().removeChangeListener(axisModeListener);
        panel.getPercentCheckBox().removeChangeListener(valueModeListener);
        panel.getMaxSpinner().removeChangeListener(maxListener);
        panel.getMinSpinner().removeChangeListener(minListener);
        panel.getManualCheckBox().removeItemListener(manualListener);
        panel.getFitDrawingsCheckBox().removeItemListener(fitDrawingsListener);
        panel.getAbsolutePricesCheckBox().removeItemListener(absolutePricesListener);
        panel.getFitHighLowCheckBox().removeItemListener(fitHighLowListener);
        panel.getFitOrdersPositionsCheckBox().removeItemListener(fitOrdersPositionsListener);
    }

    /**
     * Called on every event from either model. absolutePricesMode is true unless mixed mode is
     * allowed and the model is not absolute. Manual scale counts only inside that mode. Example: a
     * non-main subgraph with many indicators and absolute prices off gives false and false, so
     * Manual, both spinners and Fit Drawings are disabled.
     */
    public void applyChangesToPanel(PriceAxisTuningPanel panel) {
        removeListeners(panel);

        updateLogarithmicScaleCheckBox(panel);
        updatePercentageScaleCheckBox(panel);

        boolean absolutePricesMode = !isMixedModeAllowed() || model.isAbsolutePrices();
        boolean manualScale = absolutePricesMode && converterModel.isManualScale();

        updateManualScaleControls(panel, absolutePricesMode, manualScale);
        updateFitDrawingsCheckBox(panel, absolutePricesMode, manualScale);
        updateAbsolutePricesCheckBox(panel);

        updateFlagsOfMainSubgraph(panel, manualScale);

        addListeners(panel);
    }

    /**
     * Hidden in mixed mode. It is enabled only when the converter reports that a logarithmic scale
     * is possible, but it still shows the stored logic.
     */
    private void updateLogarithmicScaleCheckBox(PriceAxisTuningPanel panel) {
        JCheckBox logarithmicCheckBox = panel.getLogarithmicCheckBox();
        logarithmicCheckBox.setVisible(!isMixedModeAllowed());
        logarithmicCheckBox.setEnabled(converterModel.canBeLogarithmic());
        logarithmicCheckBox.setSelected(model.getLogic() == PriceAxisConverterLogic.LOGARITHMIC);
        logarithmicCheckBox.setToolTipText(logarithmicCheckBox.isSelected() ?
            L10N.getMessage(PriceAxisMessageBundle.DISABLE_LOGARITHMIC_SCALE) :
            L10N.getMessage(PriceAxisMessageBundle.ENABLE_LOGARITHMIC_SCALE));
    }

    private void updatePercentageScaleCheckBox(PriceAxisTuningPanel panel) {
        JCheckBox percentCheckBox = panel.getPercentCheckBox();
        percentCheckBox.setVisible(!isMixedModeAllowed());
        // Any relative transformer checks the box, so both RELATIVE and RELATIVE_MAIN show as
        // Percent.
        percentCheckBox.setSelected(model.getValueTransformer().isRelative());
        percentCheckBox.setToolTipText(percentCheckBox.isSelected() ?
            L10N.getMessage(PriceAxisMessageBundle.DISABLE_PERCENTAGE_SCALE) :
            L10N.getMessage(PriceAxisMessageBundle.ENABLE_PERCENTAGE_SCALE));
    }

    /**
     * Manual can be toggled only in absolute-prices mode, and the spinners accept input only while
     * manual scale is on. Their values are refreshed from the model even when disabled.
     */
    private void updateManualScaleControls(PriceAxisTuningPanel panel, boolean absolutePricesMode, boolean manualScale) {
        JCheckBox manual = panel.getManualCheckBox();
        manual.setEnabled(absolutePricesMode);
        manual.setSelected(manualScale);
        manual.setToolTipText(manual.isSelected() ? L10N.getMessage(PriceAxisMessageBundle.DISABLE_MANUAL_SCALE) : L10N.getMessage(PriceAxisMessageBundle.ENABLE_MANUAL_SCALE));

        JSpinner maxSpinner = panel.getMaxSpinner();
        JSpinner minSpinner = panel.getMinSpinner();
        maxSpinner.setEnabled(manualScale);
        minSpinner.setEnabled(manualScale);

        maxSpinner.setValue(model.getMaximum());
        minSpinner.setValue(model.getMinimum());
    }

    private void updateFitDrawingsCheckBox(PriceAxisTuningPanel panel, boolean absolutePricesMode, boolean manualScale) {
        // Drawings can be fitted only when the scale is automatic and prices are absolute.
        boolean fitDrawingsEnabled = !manualScale && absolutePricesMode;

        JCheckBox fitDrawingsCheckBox = panel.getFitDrawingsCheckBox();
        fitDrawingsCheckBox.setEnabled(fitDrawingsEnabled);
        // A disabled box is shown unchecked whatever flag is stored. Because the listeners are
        // detached here, this does not clear the stored flag.
        fitDrawingsCheckBox.setSelected(
            fitDrawingsEnabled &&
                (isMainSubgraph() ?
                    converterModel.getChartSettings().isFitDrawings() :
                    model.isFitDrawings())
        );

        fitDrawingsCheckBox.setToolTipText(fitDrawingsCheckBox.isSelected() ?
            L10N.getMessage(PriceAxisMessageBundle.DISABLE_FIT_DRAWINGS) :
            L10N.getMessage(PriceAxisMessageBundle.ENABLE_FIT_DRAWINGS));
    }

    private void updateAbsolutePricesCheckBox(PriceAxisTuningPanel panel) {
        JCheckBox absolutePricesCheckBox = panel.getAbsolutePricesCheckBox();
        // Visible only in mixed mode, the reverse of the Logarithmic and Percent boxes.
        absolutePricesCheckBox.setVisible(isMixedModeAllowed());
        absolutePricesCheckBox.setSelected(model.isAbsolutePrices());
        absolutePricesCheckBox.setToolTipText(absolutePricesCheckBox.isSelected() ?
            L10N.getMessage(PriceAxisMessageBundle.DISABLE_ABSOLUTE_PRICES) :
            L10N.getMessage(PriceAxisMessageBundle.ENABLE_ABSOLUTE_PRICES));
    }

    private void updateFlagsOfMainSubgraph(PriceAxisTuningPanel panel, boolean manualScale) {
        JCheckBox fitHighLowCheckBox = panel.getFitHighLowCheckBox();
        JCheckBox fitOrdersPositionsCheckBox = panel.getFitOrdersPositionsCheckBox();

        // On non-main subgraphs, enable and selection are left as they are. The tooltips below are
        // still set, although the panel does not add these boxes there.
        if (isMainSubgraph()) {
            fitHighLowCheckBox.setEnabled(!manualScale);
            fitHighLowCheckBox.setSelected(converterModel.getChartSettings().isFitHighLow());

            fitOrdersPositionsCheckBox.setEnabled(!manualScale);
            fitOrdersPositionsCheckBox.setSelected(converterModel.getChartSettings().isFitOrdersPositions());
        }

        fitHighLowCheckBox.setToolTipText(fitHighLowCheckBox.isSelected() ?
            L10N.getMessage(PriceAxisMessageBundle.DISABLE_FIT_HIGH_LOW) :
            L10N.getMessage(PriceAxisMessageBundle.ENABLE_FIT_HIGH_LOW));

        fitOrdersPositionsCheckBox.setToolTipText(fitOrdersPositionsCheckBox.isSelected() ?
            L10N.getMessage(PriceAxisMessageBundle.DISABLE_FIT_ORDERS_POSITIONS) :
            L10N.getMessage(PriceAxisMessageBundle.ENABLE_FIT_ORDERS_POSITIONS));
    }

    @Override
    public String getDescription() {
        return L10N.getMessage(PriceAxisMessageBundle.PRICE_AXIS_DESCRIPTION);
    }

    @Override
    public Icon getIcon() {
        return TuningButton.ICON;
    }

    @Override
    public void onClose() {
        // modelListener is null if the component was never created, so there is nothing to detach
        // then. The panel's listeners are detached before super drops the panel they read.
        if (modelListener != null) {
            removeListeners(tuningPanel);
            converterModel.removeModelListener(modelListener);
            model.removeModelListener(modelListener);
        }
        super.onClose();
    }

    /**
     * A converter with chart settings is treated as the main subgraph; a null return means any
     * other subgraph.
     */
    private boolean isMainSubgraph() {
        return !(converterModel.getChartSettings() == null);
    }

    /**
     * Mixed mode requires a non-main subgraph that holds many indicators.
     */
    private boolean isMixedModeAllowed() {
        return !isMainSubgraph() && manyIndicators;
    }

    /**
     * Does not redraw the panel; the new value takes effect at the next applyChangesToPanel.
     */
    public void setManyIndicators(boolean manyIndicators) {
        this.manyIndicators = manyIndicators;
    }
}
