/*
 * Couples an aggregation dropdown and a period dropdown, laid out side by side in one component,
 * into an editor for a TimeFrame. When the user picks one, its listener steps the other dropdown's
 * index one position at a time until TimeFrame.validate no longer reports NO_BARS or
 * TOO_MANY_BARS. It then selects the result and forwards the original event to every registered
 * listener. getValue reads the pair as it stands after that adjustment, and setValue writes a
 * TimeFrame back into both dropdowns. Validation uses the host's system time provider, read once
 * at construction.
 */
package com.fenvetro.dxchartpro.swing.ui;

import com.fenvetro.dxchartpro.SystemTimeProvider;
import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.api.data.Aggregation;
import com.fenvetro.dxchartpro.data.TimeFrame;
import com.fenvetro.dxchartpro.data.TimePeriod;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.AggregationDropdownModel;
import com.fenvetro.dxchartpro.model.TimePeriodDropdownModel;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.dxfeed.event.candle.CandlePeriod;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.JComponent;

/**
 * Time frame control.
 */
public class TimeFrameControl implements EditableChartControl<TimeFrame> {
    /**
     * Built in the constructor because its model needs the chart specification; the period model
     * takes no input and is built inline.
     */
    private final DropdownControl<Aggregation> aggregationControl;
    private final DropdownControl<TimePeriod> periodControl =
        new DropdownControl<>(L10N.getMessage(ChartControlsMessageBundle.TIME_INTERVAL),
            new TimePeriodDropdownModel());
    /**
     * Receives the aggregation dropdown, a 4-pixel horizontal strut and the period dropdown, in
     * that order.
     */
    private final JComponent component = new MetaCompressible();
    private final Collection<ActionListener> listeners = new ArrayList<>();

    public TimeFrameControl(ChartSpecification chartSpecification) {
        aggregationControl =
            new DropdownControl<>(L10N.getMessage(ChartControlsMessageBundle.AGGREGATION),
                new AggregationDropdownModel(chartSpecification));
        aggregationControl.setEditable(false);
        component.add(aggregationControl.getComponent());
        component.add(Box.createHorizontalStrut(4));
        periodControl.setEditable(false);
        component.add(periodControl.getComponent());
        // Read once and captured by both listeners below, so every validation uses the same
        // provider.
        final SystemTimeProvider timeProvider = HostSpecificationReference.getSystemTimeProvider();

        // Adjust the period until it is valid for the selected aggregation, skipping TD periods
        aggregationControl.addActionListener(e -> {
            CandlePeriod aggregation = aggregationControl.getValue().getCandlePeriod();
            // The starting index is kept so the period is reselected only if the loop moved it.
            int origSelectedIndex = periodControl.getSelectedIndex();
            int selectedIndex = origSelectedIndex;
            while (true) {
                TimePeriod time = periodControl.getElementAt(selectedIndex);
                TimeFrame.ValidationResult validationResult = getValidationResult(timeProvider, aggregation, time);
                // NO_BARS moves the period one index up and TOO_MANY_BARS one index down, each
                // step repeating past entries whose isTDPeriod is true; the new entry is then
                // validated again. Example: starting at 3 with NO_BARS, if index 4 is a TD period
                // and 5 is not, index 5 is tried next.
                if (validationResult == TimeFrame.ValidationResult.NO_BARS) {
                    do {
                        selectedIndex++;
                    } while (periodControl.getElementAt(selectedIndex).isTDPeriod());
                } else if (validationResult == TimeFrame.ValidationResult.TOO_MANY_BARS) {
                    do {
                        selectedIndex--;
                    } while (periodControl.getElementAt(selectedIndex).isTDPeriod());
                } else {
                    break;
                }
            }
            if (selectedIndex != origSelectedIndex) {
                periodControl.setSelectedIndex(selectedIndex);
            }
            // Listeners run after the reselection, so a getValue call made from them sees the
            // adjusted pair.
            notifyListeners(e);
        });
        // Adjust the aggregation until it is valid for the selected period
        periodControl.addActionListener(e -> {
            // This walks the aggregation list in the opposite direction to the period walk above,
            // and skips no entries: NO_BARS moves one index down and TOO_MANY_BARS one index up.
            // Example: an aggregation at index 2 that gives TOO_MANY_BARS for the chosen period
            // moves to 3 and is validated again.
            int origSelectedIndex = aggregationControl.getSelectedIndex();
            int selectedIndex = origSelectedIndex;
            TimePeriod time = periodControl.getValue();
            while (true) {
                CandlePeriod aggregation = aggregationControl.getElementAt(selectedIndex).getCandlePeriod();
                TimeFrame.ValidationResult validationResult = getValidationResult(timeProvider, aggregation, time);
                if (validationResult == TimeFrame.ValidationResult.NO_BARS) {
                    selectedIndex--;
                } else if (validationResult == TimeFrame.ValidationResult.TOO_MANY_BARS) {
                    selectedIndex++;
                } else {
                    break;
                }
            }
            if (selectedIndex != origSelectedIndex) {
                aggregationControl.setSelectedIndex(selectedIndex);
            }
            notifyListeners(e);
        });
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    @Override
    public TimeFrame getValue() {
        // A new TimeFrame is built on each call from the current selections; nothing is cached.
        return new TimeFrame(aggregationControl.getValue().getCandlePeriod(), periodControl.getValue());
    }

    @Override
    public void setValue(TimeFrame timeFrame) {
        // The period is written before the aggregation. A dropdown whose current value is null, or
        // already equal to the target, is left as it is.
        if (periodControl.getValue() != null && !periodControl.getValue().equals(timeFrame.getTime())) {
            periodControl.setValue(timeFrame.getTime());
        }
        CandlePeriod aggregation = timeFrame.getAggregation();
        // Converts the TimeFrame's CandlePeriod into the dropdown's Aggregation type by value and
        // type, so that equals compares like with like.
        Aggregation newValue = Aggregation.valueOf(aggregation.getValue(), aggregation.getType());
        if (aggregationControl.getValue() != null && !aggregationControl.getValue().equals(newValue)) {
            aggregationControl.setValue(newValue);
        }
    }

    @Override
    public void addActionListener(ActionListener l) {
        // The list allows duplicates: a listener added twice is notified twice, and each remove
        // drops one occurrence.
        listeners.add(l);
    }

    @Override
    public void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    @Override
    public void setEditable(boolean b) {
        aggregationControl.setEditable(b);
        periodControl.setEditable(b);
    }

    @Override
    public void setVisibility(boolean visible) {
        // Shows or hides both dropdowns together; the two methods below each toggle one of them.
        aggregationControl.setVisible(visible);
        periodControl.setVisible(visible);
    }

    @Override
    public void setPeriodControlVisibility(boolean visible) {
        periodControl.setVisible(visible);
    }

    @Override
    public void setAggregationControlVisibility(boolean visible) {
        aggregationControl.setVisible(visible);
    }

    private TimeFrame.ValidationResult getValidationResult(SystemTimeProvider timeProvider,
        CandlePeriod aggregation, TimePeriod time)
    {
        // Delegates to TimeFrame.validate with the arguments reordered.
        return TimeFrame.validate(aggregation, time, timeProvider);
    }

    private void notifyListeners(ActionEvent e) {
        // Listeners are called in the order they were added.
        for (ActionListener l : listeners) {
            l.actionPerformed(e);
        }
    }

    /**
     * Gives callers the aggregation dropdown itself, not a copy.
     */
    public DropdownControl<Aggregation> getAggregationControl() {
        return aggregationControl;
    }
}
