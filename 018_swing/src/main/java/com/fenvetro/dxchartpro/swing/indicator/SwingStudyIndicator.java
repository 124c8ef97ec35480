/*
 * Connects a study's model to a ChartController for the Swing chart. It supplies data-box elements
 * for each display mode and keeps the controller's indicator subscriptions in step with the
 * model's current subscription. Except for the comparison indicator, it also registers that
 * subscription with the controller through an Rx pipeline fed by a subject. init can run before
 * chartController is assigned, so it does nothing until the constructor sets up the controller and
 * pipeline and calls it again. removeListeners undoes the model listener, the controller
 * subscription and the pipeline.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwingStudyIndicator
    extends StudyIndicator<ActivatableDrawing<?>, SwingDrawings>
    implements SwingIndicator
{
    private final static Logger log = LoggerFactory.getLogger(SwingStudyIndicator.class);
    private final SwingIndicatorData<?> swingData;
    private final ChartSettings chartSettings;
    private final ChartController chartController;
    /**
     * A PublishSubject drops values emitted before it has a subscriber, so the pipeline below must
     * be built before the constructor's init call emits the first subscription.
     */
    private final Subject<Optional<ChartlessIndicatorSubscription>> indicatorSubscriptionSubject = PublishSubject.create();
    /**
     * The subscription last handed to the controller. init compares the model's subscription
     * against it to decide whether to swap, and uses it to remove the old one.
     */
    private ChartlessIndicatorSubscription previousSubscription;
    /**
     * Stays null for the comparison indicator, whose pipeline is never created.
     */
    private Disposable alertSubscription;

    public SwingStudyIndicator(StudyModel studyModel, ChartController chartController, SwingDrawings drawings,
                               IndicatorPainters<ActivatableDrawing<?>> painters) {
        super(studyModel, chartController.getModel().getData(), drawings, painters,
                chartController.getModel().getConfiguration().getChartSettings());
        // For LINE mode, a single-plot element is used only when the indicator has exactly one
        // non-constant plot and no labels. Otherwise a multi-plot element and a line info box are
        // both returned. INFOBOX and FIXED_INFOBOX each give one StudyInfoElement, marked fixed
        // only for FIXED_INFOBOX. Any other mode throws.
        this.swingData = new SwingIndicatorData<SwingStudyIndicator>(this) {
            @Override
            public Collection<DataBoxElementController> createDataBoxElement(DataBoxMode mode,
                                                                             ChartController chartController,
                                                                             InfoboxSettings infoboxSettings,
                                                                             ChartData<?> chartData) {
                switch (mode) {
                    case LINE:
                        Collection<DataBoxElementController> rv = new ArrayList<>();
                        IndicatorDescription indicator = model.getIndicatorSubscription().getIndicator();
                        if (DataBoxControllerUtils.isOnlyOneNonConstantPlot(indicator) &&
                                model.getIndicatorSubscription().getIndicator().getLabels().isEmpty()) {
                            rv.add(new SinglePlotStudyElement(chartController, model, infoboxSettings).addControls());
                        } else {
                            rv.add(new MultiPlotStudyElement(chartController, model, infoboxSettings).addControls());
                            rv.add(new StudyInfoElementLineInfoBox(model, chartController, infoboxSettings, chartData));
                        }
                        return rv;
                    case INFOBOX:
                    case FIXED_INFOBOX:
                        return Collections.singleton(
                            new StudyInfoElement(model, chartController, infoboxSettings,
                                    mode == DataBoxMode.FIXED_INFOBOX)
                        );
                    default:
                        throw new IllegalArgumentException("unsupported mode: " + mode);
                }
            }
        };
        this.chartController = chartController;
        chartSettings = chartController.getChartConfiguration().getChartSettings();
        studyModel.addModelListener(listener);

        // register alert only if this indicator isn't the comparison indicator
        if (!studyModel.getIndicatorSubscription().getIndicator().equals(ComparisonIndicatorCalculatorFactory.INDICATOR_DESCRIPTOR))
        {
            // distinctUntilChanged skips repeat values. switchMap disposes the previous
            // registration when a new value arrives, so at most the latest subscription stays
            // registered. An empty Optional maps to an observable that never emits, which keeps
            // nothing registered.
            alertSubscription = indicatorSubscriptionSubject
                .distinctUntilChanged()
                .switchMap(
                    it -> it
                        .map(chartController::registerIndicator)
                        .map(Completable::toObservable)
                        .orElse(Observable.never())
                )
                .doOnError(ex -> log.trace("Failed to subscribe to SwingStudyIndicator", ex))
                .subscribe();
        }

        // Runs after chartController and the pipeline exist, so this call adds the initial
        // subscription and registers it.
        init();
    }

    @Override
    protected void init() {
        if (chartController == null)
            return; // too early initialization phase before chartController is set

        super.init();

        ChartlessIndicatorSubscription indicatorSubscription = model.getIndicatorSubscription();
        // Objects.equals treats two nulls as equal. An unchanged subscription, null included,
        // causes no remove, add or emission.
        if (!Objects.equals(indicatorSubscription, previousSubscription)) {
            removeIndicatorSubscription();

            previousSubscription = indicatorSubscription;

            // register subscription to the indicator only if the indicator in use
            if (indicatorSubscription != null) {
                chartController.addIndicatorSubscription(indicatorSubscription);
            }

            // Emits even when the new subscription is null. The empty Optional then makes
            // switchMap drop the earlier registration.
            indicatorSubscriptionSubject.onNext(Optional.ofNullable(indicatorSubscription));
        }
    }

    /**
     * Leaves previousSubscription set. init overwrites it right after calling this method.
     */
    private void removeIndicatorSubscription() {
        if (previousSubscription != null) {
            chartController.removeIndicatorSubscription(previousSubscription);
        }
    }

    @Override
    public void removeListeners() {
        super.removeListeners();
        model.removeModelListener(listener);
        removeIndicatorSubscription();

        // Nulling the field keeps a second call from disposing again.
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
        return chartSettings;
    }
}
