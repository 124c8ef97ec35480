/*
 * Runs a study indicator inside a Swing chart. It registers the model's indicator subscription
 * with the chart controller and keeps an Rx pipeline that calls registerIndicator for the current
 * subscription. It also builds the data-box elements for each display mode. init is the hub: on a
 * forced call, or when the model's subscription changes, it swaps the registration on the
 * controller, rebuilds the pipeline and then emits the new subscription into the subject that
 * feeds it. removeListeners undoes the model listener, the registration and the pipeline.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.IndicatorPainters;
import com.fenvetro.dxchartpro.core.indicators.StudyIndicator;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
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

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwingStudyIndicator extends StudyIndicator<ActivatableDrawing<?>, SwingDrawings> implements SwingIndicator {

    private static final Logger log = LoggerFactory.getLogger(SwingStudyIndicator.class);

    private final SwingIndicatorData<?> swingData;
    private final ChartSettings chartSettings;

    private final ChartController chartController;
    /**
     * A non-replaying stream of the current subscription, where an empty Optional means there is
     * none. Only a pipeline subscribed before an emission receives it.
     */
    private final Subject<Optional<ChartlessIndicatorSubscription>> indicatorSubscriptionSubject = PublishSubject.create();
    private ChartlessIndicatorSubscription previousSubscription;
    private Disposable alertSubscription;

    public SwingStudyIndicator(StudyModel studyModel, ChartController chartController, SwingDrawings drawings, IndicatorPainters<ActivatableDrawing<?>> painters) {
        super(studyModel, chartController.getModel().getData(), drawings, painters, chartController.getModel().getConfiguration().getChartSettings());

        // Inside createDataBoxElement, chartController is the method's own parameter, not the
        // constructor argument, and model is this indicator's study model.
        this.swingData = new SwingIndicatorData<SwingStudyIndicator>(this) {
            @Override
            public Collection<DataBoxElementController> createDataBoxElement(DataBoxMode mode,
                ChartController chartController, InfoboxSettings infoboxSettings, ChartData<?> chartData)
            {
                switch (mode) {
                    case LINE:
                        Collection<DataBoxElementController> elements = new ArrayList<>();

                        IndicatorDescription description = model.getIndicatorSubscription().getIndicator();
                        // A single plot with no labels gets one single-plot row. Anything else
                        // gets a multi-plot row followed by a line info box, so LINE mode yields
                        // one or two elements.
                        if (!DataBoxControllerUtils.isMultiplePlots(description) &&
                            model.getIndicatorSubscription().getIndicator().getLabels().isEmpty())
                        {
                            elements.add(new SinglePlotStudyElement(chartController, model, infoboxSettings).addControls());
                        } else {
                            elements.add(new MultiPlotStudyElement(chartController, model, infoboxSettings).addControls());
                            elements.add(new StudyInfoElementLineInfoBox(model, chartController, infoboxSettings, chartData));
                        }
                        return elements;
                    case INFOBOX:
                    case FIXED_INFOBOX:
                        // Both infobox modes share one element type; its flag is true only for
                        // FIXED_INFOBOX.
                        return Collections.singleton(new StudyInfoElement(model, chartController, infoboxSettings, mode == DataBoxMode.FIXED_INFOBOX));
                    default:
                        throw new IllegalArgumentException("unsupported mode: " + mode);
                }
            }
        };
        this.chartController = chartController;
        this.chartSettings = chartController.getChartConfiguration().getChartSettings();
        studyModel.addModelListener(listener);

        createAlertSubscription(chartController);
        // Forced, so that registration and emission happen even when the model's subscription
        // equals the initial null previousSubscription. It also disposes the pipeline created just
        // above and rebuilds it only for a non-null subscription.
        init(true);
    }

    @Override
    protected void init(boolean forced) {
        // chartController is final and is dereferenced in the super call, so it can only be null
        // while the superclass constructor is still running. A call from there is skipped, and the
        // constructor's own init(true) does the work instead.
        if (chartController == null) {
            return;
        }
        super.init(forced);
        ChartlessIndicatorSubscription indicatorSubscription = model.getIndicatorSubscription();
        // Objects.equals treats null against null as unchanged, so an absent subscription is only
        // re-processed when the call is forced.
        if (!Objects.equals(indicatorSubscription, previousSubscription) || forced) {
            removeIndicatorSubscription();
            removeAlertSubscription();
            previousSubscription = indicatorSubscription;
            if (indicatorSubscription != null) {
                chartController.addIndicatorSubscription(indicatorSubscription);
                // The pipeline is rebuilt before onNext because the PublishSubject does not
                // replay; only a subscriber that is already attached sees the new value.
                createAlertSubscription(chartController);
            }
            indicatorSubscriptionSubject.onNext(Optional.ofNullable(indicatorSubscription));
        }
    }

    private void removeIndicatorSubscription() {
        if (previousSubscription != null) {
            chartController.removeIndicatorSubscription(previousSubscription);
        }
    }

    private void createAlertSubscription(ChartController chartController) {
        // distinctUntilChanged drops repeated Optionals within one pipeline. switchMap disposes
        // the previous inner stream on each new value. A present subscription maps to the
        // Completable from registerIndicator, and an empty one maps to a stream that never ends.
        // Errors are logged at trace level.
        alertSubscription = indicatorSubscriptionSubject.distinctUntilChanged()
            .switchMap(subscription ->
                subscription
                    .map(chartController::registerIndicator)
                    .map(Completable::toObservable).orElse(Observable.never())
            )
            .doOnError(throwable -> log.trace("Failed to subscribe to SwingStudyIndicator", throwable))
            .subscribe();
    }

    private void removeAlertSubscription() {
        if (alertSubscription != null) {
            alertSubscription.dispose();
            alertSubscription = null;
        }
    }

    @Override
    public void removeListeners() {
        super.removeListeners();
        model.removeModelListener(listener);
        removeIndicatorSubscription();
        removeAlertSubscription();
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
