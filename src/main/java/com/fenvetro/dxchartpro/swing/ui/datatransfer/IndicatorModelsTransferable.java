/*
 * Packs indicator models for drag and drop, converting them once at construction into a JSON array
 * of DTOs and a comma-separated text form. getTransferDataFlavors picks the volume or the general
 * indicator flavor list, depending on whether any model is a VolumeModel. getTransferData hands
 * out one of the two precomputed strings by flavor. The original model array stays available
 * through getModels, so the drag source can remove the same instances after a move.
 */
package com.fenvetro.dxchartpro.swing.ui.datatransfer;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.IndicatorModelDto;
import com.fenvetro.dxchartpro.configuration.chart.exception.MissingMappingException;
import com.fenvetro.dxchartpro.configuration.chart.mapper.StudyModelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.VolumeModelMapper;
import com.fenvetro.dxchartpro.configuration.utils.GsonBuilderFactory;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeModel;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.google.gson.Gson;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Indicator models as {@link Transferable}.
 * This {@code Transferable} supports two data flavors:
 *
 * <ul>
 *     <li>{@code DataFlavor.stringFlavor}, which returns the string representation of indicators
 *     separated by {@literal ", "};</li>
 *     <li>and {@code IndicatorDataFlavors.INDICATORS} (or {@code IndicatorDataFlavors.VOLUME} when a volume
 *     model is present), which returns the indicators encoded as JSON.</li>
 * </ul>
 *
 * @see DataFlavor
 * @see IndicatorDataFlavors
 */
public class IndicatorModelsTransferable implements Transferable {
    private static final Logger log = LoggerFactory.getLogger(IndicatorModelsTransferable.class);
    /**
     * The custom flavor comes ahead of plain text, and each list carries just one indicator
     * flavor.
     */
    private static final DataFlavor[] INDICATOR_FLAVORS = new DataFlavor[] {
        IndicatorDataFlavors.INDICATORS, DataFlavor.stringFlavor
    };

    private static final DataFlavor[] VOLUME_FLAVORS = new DataFlavor[] {
        IndicatorDataFlavors.VOLUME, DataFlavor.stringFlavor
    };

    private final IndicatorModel[] models;
    private final Gson gson = GsonBuilderFactory.getGsonBuilder().create();

    private final String encodedModels;
    private final String stringRepresentation;
    private final boolean hasVolumeModel;

    /**
     * Both strings are snapshots: later edits to the models do not change what a drop receives.
     */
    public IndicatorModelsTransferable(ChartController chartController, IndicatorModel... models) {
        this.models = models;

        IndicatorModelDto[] indicatorModelDtos = buildIndicatorModelDtos(chartController, models);

        // An empty model array, or one with no StudyModel, yields the JSON text of an empty array.
        encodedModels = gson.toJson(indicatorModelDtos);

        StringBuilder string = new StringBuilder();
        boolean hasVolume = false;
        for (IndicatorModel model : models) {
            if (model instanceof VolumeModel) {
                hasVolume = true;
            }
            string.append(model.toString());
            string.append(", ");
        }

        this.hasVolumeModel = hasVolume;
        // Removes the trailing separator. For example, models A and B give "A, B, ", which is cut
        // back by two characters to "A, B"; with no models the builder is empty and nothing is
        // cut.
        int length = string.length();
        if (length > 0) {
            string.delete(length - ", ".length(), length);
        }
        this.stringRepresentation = string.toString();
    }

    /**
     * Only StudyModel instances are mapped, so any other model is left out of the JSON even though
     * it still appears in the text form and in getModels.
     */
    private IndicatorModelDto[] buildIndicatorModelDtos(ChartController chartController, IndicatorModel[] indicatorModels) {
        List<IndicatorModelDto> indicatorModelDtos = new ArrayList<>();
        for (IndicatorModel indicatorModel : indicatorModels) {
            if (indicatorModel instanceof StudyModel) {
                addStudyModelDto(chartController, indicatorModelDtos, indicatorModel);
            }
        }
        return indicatorModelDtos.toArray(IndicatorModelDto[]::new);
    }

    /**
     * Mappers are created per model from the controller's current indicators and chart settings; a
     * VolumeModel goes to the volume mapper and everything else to the study mapper.
     */
    private void addStudyModelDto(ChartController chartController, List<IndicatorModelDto> indicatorModelDtos, IndicatorModel indicatorModel) {
        ChartSettings chartSettings = chartController.getChartConfiguration().getChartSettings();
        Indicators indicators = chartController.getIndicators();
        StudyModelMapper studyModelMapper = new StudyModelMapper(indicators, chartSettings);
        VolumeModelMapper volumeModelMapper = new VolumeModelMapper(indicators, chartSettings);

        try {
            indicatorModelDtos.add(indicatorModel instanceof VolumeModel
                ? volumeModelMapper.mapEntityToDto((VolumeModel) indicatorModel)
                : studyModelMapper.mapEntityToDto((StudyModel) indicatorModel));
        } catch (MissingMappingException exception) {
            // A model the mapper cannot handle is logged and skipped, so the JSON may hold fewer
            // entries than there are models.
            log.warn(exception.getMessage(), exception.getCause());
        }
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // When any model is a VolumeModel only the VOLUME flavor is offered, so a target that
        // accepts just INDICATORS will refuse this transfer.
        return hasVolumeModel ? VOLUME_FLAVORS : INDICATOR_FLAVORS;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Default is to use equals(), which is fine for our data flavors.
        return Arrays.asList(getTransferDataFlavors()).contains(flavor);
    }

    @NotNull
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (isDataFlavorSupported(flavor)) {
            // Both custom flavors return the same JSON string rather than model objects, and
            // decoding is left to the receiver.
            return DataFlavor.stringFlavor.equals(flavor) ? stringRepresentation : encodedModels;
        }
        throw new UnsupportedFlavorException(flavor);
    }

    /**
     * Returns the transferred models.
     *
     * @return transferred models
     */
    public IndicatorModel[] getModels() {
        // Returns the array passed to the constructor itself, without copying.
        return models;
    }
}
