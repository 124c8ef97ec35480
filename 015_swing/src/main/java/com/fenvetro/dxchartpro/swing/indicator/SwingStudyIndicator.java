/*
 * Swing view of a study indicator that keeps the chart controller's indicator subscriptions in
 * step with the model. Each init() compares the model's current subscription with the previous
 * one. On change it removes the old one, adds the new one, and pushes it into a subject. An Rx
 * chain registers the latest subscription with the controller for alerts, except for the
 * comparison indicator. removeListeners undoes the listener, the subscription and the Rx chain.
 * The anonymous SwingIndicatorData picks data-box elements per mode.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.IndicatorPainters;
import com.fenvetro.dxchartpro.core.indicators.StudyIndicator;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.comparison_indicator.ComparisonIndicatorCalculatorFactory;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxControllerUtils;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxElementController;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxMode;
import com.fenvetro.dxchartpro.swing.ui.databox.infobox.StudyInfoElement;
import com.fenvetro.dxchartpro.swing.ui.databox.infobox.StudyInfoElementLineInfoBox;
import com.fenvetro.dxchartpro.swing.ui.databox.line.MultiPlotStudyElement;
import com.fenvetro.dxchartpro.swing.ui.databox.line.SinglePlotStudyElement;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;

/** swing view for study subscription */
public class SwingStudyIndicator extends StudyIndicator<ActivatableDrawing<?>, SwingDrawings> implements SwingIndicator {
    private final SwingIndicatorData<?> swingData;
    private final ChartController chartController;

    /**
     * Holds no values for late subscribers, so the chain below must be subscribed before the first
     * onNext. The constructor builds the chain before calling init() for that reason.
     */
    private final Subject<Optional<ChartlessIndicatorSubscription>> indicatorSubscriptionSubject =
        PublishSubject.create();

    /**
     * The subscription last handed to the controller; used to detect changes and to know what to
     * remove.
     */
    private ChartlessIndicatorSubscription previousSubscription;
    /**
     * Stays null for the comparison indicator, because no chain is built then.
     */
    private Disposable alertSubscription;

    public SwingStudyIndicator(StudyModel model, ChartController controller,
        SwingDrawings drawings, IndicatorPainters<ActivatableDrawing<?>> painters)
    {
        super(model, controller.getModel().getData(), drawings, painters,
            controller.getModel().getConfiguration().getChartSettings());
        swingData = new SwingIndicatorData<SwingStudyIndicator>(this) {
            @Override
            public Collection<DataBoxElementController> createDataBoxElement(DataBoxMode mode,
                ChartController controller, InfoboxSettings settings, ChartData<?> chartData)
            {
                // In LINE mode the number of plots decides the elements. The infobox modes always
                // get one StudyInfoElement, and any other mode throws.
                switch (mode) {
                    case LINE:
                        Collection<DataBoxElementController> ret = new ArrayList<>();
                        IndicatorDescription description =
                            SwingStudyIndicator.this.model.getIndicatorSubscription().getIndicator();
                        // Single-plot form needs both exactly one non-constant plot and an empty
                        // label list; otherwise a multi-plot element and its info box are returned
                        // together.
                        if (DataBoxControllerUtils.isOnlyOneNonConstantPlot(description) &&
                            SwingStudyIndicator.this.model.getIndicatorSubscription().getIndicator().getLabels().isEmpty())
                        {
                            // if there is only one real painted plot and there are no labels in indicator descriptor
                            // then we are using SinglePlotStudyElement
                            ret.add(new SinglePlotStudyElement(controller, SwingStudyIndicator.this.model, settings));
                        } else {
                            ret.add(new MultiPlotStudyElement(controller, SwingStudyIndicator.this.model, settings));
                            // StudyInfoElementLineInfoBox is shown next to MultiPlotStudyElement
                            ret.add(new StudyInfoElementLineInfoBox(SwingStudyIndicator.this.model, controller,
                                settings, chartData));
                        }
                        return ret;
                    case INFOBOX:
                    case FIXED_INFOBOX:
                        return Collections.singleton(
                            new StudyInfoElement(SwingStudyIndicator.this.model, controller, settings));
                    default:
                        throw new IllegalArgumentException("unsupported mode: " + mode);
                }
            }
        };
        chartController = controller;
        // Removed again in removeListeners.
        model.addModelListener(listener);
        // for ComparisonIndicator we don't use alert subscription
        if (!model.getIndicatorSubscription().getIndicator().equals(ComparisonIndicatorCalculatorFactory.
            INDICATOR_DESCRIPTOR))
        {
            // distinctUntilChanged drops a repeated equal Optional. switchMap unsubscribes from
            // the previous registration's Completable when a new value arrives. An empty Optional
            // maps to never(), so after a null subscription nothing is registered.
            alertSubscription = indicatorSubscriptionSubject
                .distinctUntilChanged()
                .switchMap(subscriptionOptional -> subscriptionOptional
                    .map(chartController::registerIndicator)
                    .map(Completable::toObservable)
                    .orElse(Observable.never()))
                .subscribe();
        }
        // Called here, after chartController and the Rx chain exist, so the first subscription is
        // added and emitted.
        init();
    }

    @Override
    protected void init() {
        // Any init() reaching this override before chartController is assigned in the constructor
        // is skipped; the explicit call at the end of the constructor does the work.
        if (chartController == null) {
            return; // Not initialized yet
        }
        super.init();
        ChartlessIndicatorSubscription subscription = model.getIndicatorSubscription();
        // Objects.equals treats two nulls as equal. For example, if the model switches from A to
        // B, A is removed without disconnect, B is added, and Optional.of(B) is emitted. A second
        // init() with B still set does nothing.
        if (!Objects.equals(subscription, previousSubscription)) {
            removeIndicatorSubscription(false);
            previousSubscription = subscription;
            if (subscription != null) {
                chartController.addIndicatorSubscription(subscription);
            }
            indicatorSubscriptionSubject.onNext(Optional.ofNullable(subscription));
        }
    }

    /**
     * disconnect is false when replacing a subscription during init and true on teardown in
     * removeListeners.
     */
    private void removeIndicatorSubscription(boolean disconnect) {
        if (previousSubscription != null) {
            chartController.removeIndicatorSubscription(previousSubscription, disconnect);
        }
    }

    @Override
    public void removeListeners() {
        super.removeListeners();
        model.removeModelListener(listener);
        removeIndicatorSubscription(true);
        // Nulled after disposal so a repeated removeListeners call does not dispose again.
        if (alertSubscription != null) {
            alertSubscription.dispose();
            alertSubscription = null;
        }
    }

    @Override
    public SwingIndicatorData<?> getSwingData() {
        return swingData;
    }

    @Override
    public ChartSettings getChartSettings() {
        // Read from the controller on each call, not cached.
        return chartController.getChartConfiguration().getChartSettings();
    }
}
