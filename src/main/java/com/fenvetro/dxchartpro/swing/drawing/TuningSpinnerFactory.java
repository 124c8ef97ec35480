/*
 * Builds the spinners and date choosers used on tuning panels, with price spinners that follow the
 * chart's current instrument. The constructor subscribes to the chart state. Time-frame changes
 * map the candle type to a Calendar field stored in dateSpinnerIncrement, and instrument changes
 * replace the price step and number format. createPriceSpinner reads those fields when it is
 * called, so each new price spinner gets the latest values while spinners already built keep
 * theirs. unsubscribe ends both subscriptions; the static factory methods use no instance state.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.common.Size;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.statemodel.ChartStateModel;
import com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys;
import com.fenvetro.dxchartpro.swing.base.datetime.model.ChartSpinnerTimeModel;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSpinnerFactory;
import com.fenvetro.dxchartpro.swing.drawing.settings.SwingDateComponent;
import com.fenvetro.dxchartpro.swing.tools.ChartSwingUtilities;
import com.fenvetro.dxchartpro.utils.PriceFormatUtils;
import com.dxfeed.event.candle.CandleType;
import com.dxfeed.glossary.PriceIncrements;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import rx.Subscription;

/**
 * A factory for building components for a tuning panel.
 */
public class TuningSpinnerFactory {

    /**
     * These defaults apply until the subscriptions deliver a value: SECOND, a 0.01 price step, and
     * a format with grouped thousands and up to six fraction digits.
     */
    private int dateSpinnerIncrement = Calendar.SECOND;
    private double priceIncrement = 0.01d;
    private NumberFormat priceFormat = new DecimalFormat("#,###.######");

    /**
     * Both subscriptions are kept so that unsubscribe can end them; they become null afterwards.
     */
    private Subscription candleTypeSubscription;
    private Subscription instrumentSubscription;

    /**
     * Constructs an instance from the given chart state model.
     *
     * @param model a chart model
     */
    public TuningSpinnerFactory(ChartStateModel model) {
        // distinctUntilChanged drops time frames that map to the field already stored; for
        // example, switching from DAY to WEEK gives MINUTE both times, so the field is not
        // rewritten.
        candleTypeSubscription = model.observeState(CoreChartStateKeys.TIME_FRAME_KEY)
            .map(timeFrame -> decode(timeFrame.getAggregation().getType()))
            .distinctUntilChanged()
            .subscribe(value -> dateSpinnerIncrement = value);

        instrumentSubscription = model.observeState(CoreChartStateKeys.INSTRUMENT_KEY)
            .subscribe(value -> {
                // A null instrument leaves the previous increment and format in place.
                if (value != null) {
                    PriceIncrements priceIncrements = value.getPriceIncrements();
                    priceIncrement = priceIncrements.getPriceIncrement();
                    priceFormat = PriceFormatUtils.createPriceFormat(priceIncrements);
                }
            });
    }

    /**
     * Calling this again does nothing, because each subscription is set to null once it has been
     * ended.
     */
    public void unsubscribe() {
        if (candleTypeSubscription != null && !candleTypeSubscription.isUnsubscribed()) {
            candleTypeSubscription.unsubscribe();
            candleTypeSubscription = null;
        }
        if (instrumentSubscription != null && !instrumentSubscription.isUnsubscribed()) {
            instrumentSubscription.unsubscribe();
            instrumentSubscription = null;
        }
    }

    /**
     * Converts the candle type to a date spinner increment.
     *
     * @param type the candle type
     * @return the date spinner increment
     */
    private int decode(CandleType type) {
        if (type == null) {
            // With no candle type the finest step, SECOND, is used.
            return Calendar.SECOND;
        }
        // Example: HOUR maps to Calendar.HOUR; MINUTE, DAY, WEEK and YEAR map to Calendar.MINUTE;
        // any other type maps to Calendar.SECOND.
        switch (type) {
            case MINUTE:
            case DAY:
            case WEEK:
            case YEAR:
                return Calendar.MINUTE;
            case HOUR:
                return Calendar.HOUR;
            default:
                return Calendar.SECOND;
        }
    }

    public JSpinner createPriceSpinner(double initValue) {
        // Infinite bounds leave the value unrestricted, and the step is the instrument price
        // increment current at this call.
        JSpinner spinner = DxJSpinnerFactory.createJSpinner(new SpinnerNumberModel(initValue, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, priceIncrement));
        // The cast relies on the editor being a NumberEditor, which JSpinner creates by default
        // for a SpinnerNumberModel.
        JSpinner.DefaultEditor editor = (JSpinner.NumberEditor) spinner.getEditor();
        NumberFormatter formatter = new NumberFormatter(priceFormat);
        // The Double value class makes parsed text produce Double values, matching the Double
        // values the model holds.
        formatter.setValueClass(Double.class);
        DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory(formatter);
        editor.getTextField().setFormatterFactory(formatterFactory);
        ChartSwingUtilities.applySizeTo(spinner, Size.M);
        // The value is set after the formatter is installed, so the initial value is shown in the
        // price format.
        editor.getTextField().setValue(initValue);
        return spinner;
    }

    public static SwingDateComponent createDateComponent(long initValue) {
        SwingDateComponent chooser = new SwingDateComponent(initValue);
        ChartSwingUtilities.applySizeTo(chooser.getView(), Size.M);
        return chooser;
    }

    public static JSpinner createTimeSpinner(long initValue) {
        // Calendar.MINUTE is passed to the time model as its field, and the hh:mm aa pattern shows
        // 12-hour time with an AM/PM marker.
        JSpinner spinner = DxJSpinnerFactory.createJSpinner(new ChartSpinnerTimeModel(new Date(initValue), Calendar.MINUTE));
        spinner.setToolTipText(L10N.getMessage(ChartControlsMessageBundle.TIME_TOOLTIP));
        spinner.setEditor(new JSpinner.DateEditor(spinner, "hh:mm aa"));
        ChartSwingUtilities.applySizeTo(spinner, Size.M);
        return spinner;
    }

    public static JSpinner createIntegerSpinner(int value, int minimum, int maximum) {
        // SpinnerNumberModel throws IllegalArgumentException unless minimum <= value <= maximum,
        // and each arrow click changes the value by 1.
        JSpinner spinner = DxJSpinnerFactory.createJSpinner(new SpinnerNumberModel(value, minimum, maximum, 1));
        ChartSwingUtilities.applySizeTo(spinner, Size.M);
        return spinner;
    }

    public static JSpinner createDoubleSpinner(double value, double minimum, double maximum, double stepSize) {
        // The same range rule applies as in createIntegerSpinner, but the caller chooses the step.
        JSpinner spinner = DxJSpinnerFactory.createJSpinner(new SpinnerNumberModel(value, minimum, maximum, stepSize));
        ChartSwingUtilities.applySizeTo(spinner, Size.M);
        return spinner;
    }

}
