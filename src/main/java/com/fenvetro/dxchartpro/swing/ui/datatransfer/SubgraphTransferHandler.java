/*
 * Accepts indicators dropped onto a subgraph, decoding the JSON carried by the indicator flavors
 * into models and adding them to the subgraph's model. Which flavors are accepted depends on what
 * the target subgraph already holds, and decoding tries them in that order until one yields
 * models. After a drop it uses the chart panel's internal-transfer flag to tell the source whether
 * to remove the originals, which turns the source's copy into a move.
 */
package com.fenvetro.dxchartpro.swing.ui.datatransfer;

import com.fenvetro.dxchartpro.chart.IndicatorsController;
import com.fenvetro.dxchartpro.configuration.chart.dto.IndicatorModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.StudyModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.VolumeModelDto;
import com.fenvetro.dxchartpro.configuration.chart.exception.MissingMappingException;
import com.fenvetro.dxchartpro.configuration.chart.mapper.StudyModelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.VolumeModelMapper;
import com.fenvetro.dxchartpro.configuration.utils.GsonBuilderFactory;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.indicator.api.IndicatorAttribute;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;
import com.fenvetro.dxchartpro.swing.chart.ChartPanel;
import com.fenvetro.dxchartpro.swing.chart.IndicatorSubscriptionTransferable;
import com.fenvetro.dxchartpro.swing.subgraph.Subgraph;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubgraphTransferHandler extends TransferHandler {
    private static final Logger log = LoggerFactory.getLogger(SubgraphTransferHandler.class);

    private final Indicators indicators;
    private final ChartConfiguration configuration;
    private final Subgraph subgraph;
    private final Gson gson = GsonBuilderFactory.getGsonBuilder().create();

    public SubgraphTransferHandler(Indicators indicators, ChartConfiguration configuration, Subgraph subgraph) {
        this.indicators = indicators;
        this.configuration = configuration;
        this.subgraph = subgraph;
    }

    /**
     * An empty subgraph, or one whose first model is not a StudyModel, also takes the VOLUME
     * flavor. A subgraph that starts with a StudyModel accepts only general indicators and
     * subscriptions, so a volume drag that offers only VOLUME is refused there.
     */
    private static DataFlavor[] getSupportedFlavors(IndicatorModel... indicatorModels) {
        if (indicatorModels.length == 0 || !(indicatorModels[0] instanceof StudyModel)) {
            return new DataFlavor[] {
                IndicatorDataFlavors.VOLUME, IndicatorDataFlavors.INDICATORS,
                IndicatorSubscriptionTransferable.INDICATOR_SUBSCRIPTION_FLAVOR };
        }
        return new DataFlavor[] {
            IndicatorDataFlavors.INDICATORS,
            IndicatorSubscriptionTransferable.INDICATOR_SUBSCRIPTION_FLAVOR};
    }

    @Override
    public boolean canImport(TransferSupport support) {
        DataFlavor[] supportedFlavors = getSupportedFlavors(subgraph.getModel().getIndicatorModels());
        // The drop is accepted if the transfer offers any one of the listed flavors.
        return Arrays.stream(supportedFlavors).anyMatch(support::isDataFlavorSupported);
    }

    @Override
    public boolean importData(TransferSupport support) {
        // importData can be reached without a prior canImport call, for example on paste, so the
        // check is repeated.
        if (!canImport(support)) {
            return false;
        }

        Transferable transferable = support.getTransferable();
        Component component = support.getComponent();
        if (component instanceof Subgraph) {
            Subgraph subgraph = (Subgraph) component;
            ChartPanel<?> chartPanel = (ChartPanel<?>) SwingUtilities.getAncestorOfClass(ChartPanel.class, subgraph);
            decodeAndAddIndicators(transferable, chartPanel, subgraph);
        }
        // Reports success whenever the flavors matched, even when the component is not a Subgraph
        // or nothing could be decoded.
        return true;
    }

    /**
     * Returns null both when the flavor is missing and when decoding fails, so the caller moves on
     * to the next flavor.
     */
    private IndicatorModel[] getModels(Transferable data, DataFlavor flavor) {
        if (!data.isDataFlavorSupported(flavor)) {
            return null;
        }

        try {
            String encoded = (String) data.getTransferData(flavor);

            // Subscription data is not decoded here: the exception is logged and null is returned.
            if (IndicatorSubscriptionTransferable.INDICATOR_SUBSCRIPTION_FLAVOR.equals(flavor)) {
                throw new UnsupportedFlavorException(IndicatorSubscriptionTransferable.INDICATOR_SUBSCRIPTION_FLAVOR);
            }

            // The type token makes Gson produce a list typed by the DTO base class; the instanceof
            // checks in buildIndicatorModels depend on the concrete DTO classes it yields.
            Type type = new TypeToken<List<IndicatorModelDto>>() {}.getType();

            List<IndicatorModelDto> indicatorModelList = gson.fromJson(encoded, type);
            IndicatorModelDto[] indicatorModelsDto = indicatorModelList.toArray(IndicatorModelDto[]::new);

            return buildIndicatorModels(indicatorModelsDto);
        } catch (UnsupportedFlavorException | IOException e) {
            log.warn("Cannot decode transfered data", e);
        }

        return null;
    }

    /**
     * Only StudyModelDto entries are turned into models; others are dropped.
     */
    private IndicatorModel[] buildIndicatorModels(IndicatorModelDto[] indicatorModelsDto) {
        List<IndicatorModel> indicatorModels = new ArrayList<>();
        for (IndicatorModelDto indicatorModelDto : indicatorModelsDto) {
            if (indicatorModelDto instanceof StudyModelDto) {
                addStudyModel(indicatorModels, indicatorModelDto);
            }
        }
        return indicatorModels.toArray(IndicatorModel[]::new);
    }

    /**
     * VolumeModelDto is checked first, so volume DTOs go to the volume mapper. Only the study
     * mapper's MissingMappingException is caught, and such a DTO is logged and skipped.
     */
    private void addStudyModel(List<IndicatorModel> indicatorModels, IndicatorModelDto indicatorModelDto) {
        StudyModelMapper studyModelMapper = new StudyModelMapper(indicators, configuration.getChartSettings());
        VolumeModelMapper volumeModelMapper = new VolumeModelMapper(indicators, configuration.getChartSettings());
        if (indicatorModelDto instanceof VolumeModelDto) {
            indicatorModels.add(volumeModelMapper.mapDtoToEntity((VolumeModelDto) indicatorModelDto));
        } else {
            try {
                indicatorModels.add(studyModelMapper.mapDtoToEntity((StudyModelDto) indicatorModelDto));
            } catch (MissingMappingException exception) {
                log.warn(exception.getMessage(), exception.getCause());
            }
        }
    }

    private IndicatorModel[] getModels(Transferable data, Subgraph subgraph) {
        // Flavor order matters here: with an empty or non-study subgraph, VOLUME is tried before
        // INDICATORS.
        for (DataFlavor flavor : getSupportedFlavors(subgraph.getModel().getIndicatorModels())) {
            IndicatorModel[] models = getModels(data, flavor);
            if (models != null) {
                return models;
            }
        }
        return null;
    }

    private boolean decodeAndAddIndicators(Transferable decodedIndicators, ChartPanel<?> chartPanel, Subgraph subgraph) {
        IndicatorModel[] indicators = getModels(decodedIndicators, subgraph);
        if (indicators == null) {
            return false;
        }
        Subgraph transferSource = chartPanel.getTransferSource();
        // Clearing the flag here makes the source's exportDone skip removal, so the dragged
        // indicators stay where they were.
        if (transferSource != null && transferSource.equals(subgraph)) {
            //Если тяним подграф на свой подграф, то ничего не делаем
            chartPanel.setInternalTransfer(false);
            return false;
        }
        SubgraphModel subgraphModel = subgraph.getModel();

        // The special case applies only to a drag that was not recorded on this chart panel and
        // carries exactly one model.
        if (chartPanel.getTransferSource() == null && indicators.length == 1) {
            IndicatorModel indicator = indicators[0];
            if (indicator instanceof StudyModel) {
                TunableIndicatorModel study = (StudyModel) indicator;
                Set<IndicatorAttribute> attributes = study.getIndicatorSubscription().getIndicator().getAttributes();
                if (attributes.contains(IndicatorAttribute.LOWER)) {
                    // Finds, through the configuration, the subgraph that holds a SymbolModel and
                    // compares it with the drop target by equals.
                    SubgraphModel symbolSubgraph = IndicatorsController.findSubgraphByClass(configuration, SymbolModel.class);
                    if (subgraphModel.equals(symbolSubgraph)) {
                        //Если бросаем LOWER индикатор на подграф Symbol, то создаем для него LOWER подграф
                        IndicatorsController.addLowerSubgraph(configuration, study);
                        chartPanel.setInternalTransfer(true);
                        return true;
                    }
                }
            }
        }

        // This is the normal path: the models join the target subgraph, and setting the flag tells
        // the source's exportDone to remove the originals. For example, dragging from subgraph A
        // to B leaves the indicator only in B.
        IndicatorsController.addIndicators(subgraphModel, configuration, indicators);
        chartPanel.setInternalTransfer(true);
        return true;
    }
}
