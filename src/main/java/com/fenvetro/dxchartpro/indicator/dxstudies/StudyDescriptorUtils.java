/*
 * Converts a study descriptor into the chart's indicator description, and maps the chart's input
 * enum values back to the study engine's enums. toIndicatorDescription first turns the
 * descriptor's parameters into typed inputs. It then instantiates the study's builder class by
 * reflection and runs it with those inputs' defaults. Next it turns each study line into a plot
 * and each cloud into a group that refers back to two of those plots. Colors are resolved against
 * whatever theme ThemeLoader reports as current at conversion time, so the result depends on when
 * it is called.
 */
package com.fenvetro.dxchartpro.indicator.dxstudies;

import com.fenvetro.dxchartpro.indicator.api.AggregationInputType;
import com.fenvetro.dxchartpro.indicator.api.AverageInputType;
import com.fenvetro.dxchartpro.indicator.api.BooleanIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.EnumIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.FractionalIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorAttribute;
import com.fenvetro.dxchartpro.indicator.api.IndicatorBuilder;
import com.fenvetro.dxchartpro.indicator.api.IndicatorCloudStyle;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupType;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotStyle;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPriceInputType;
import com.fenvetro.dxchartpro.indicator.api.IntegerIndicatorInputDescription;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxst.api.AggregationTypeEnum;
import com.fenvetro.dxst.api.AverageTypeEnum;
import com.fenvetro.dxst.api.IFunction;
import com.fenvetro.dxst.api.PriceFieldEnum;
import com.fenvetro.dxst.api.StudyBuilder;
import com.fenvetro.dxst.descriptors.AbstractParameterType;
import com.fenvetro.dxst.descriptors.AggregationType;
import com.fenvetro.dxst.descriptors.AverageType;
import com.fenvetro.dxst.descriptors.BooleanType;
import com.fenvetro.dxst.descriptors.Cloud;
import com.fenvetro.dxst.descriptors.DoubleRangeType;
import com.fenvetro.dxst.descriptors.IntRangeType;
import com.fenvetro.dxst.descriptors.PriceType;
import com.fenvetro.dxst.descriptors.StudyDescriptor;
import com.fenvetro.dxst.descriptors.StudyLine;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class StudyDescriptorUtils {

    /**
     * Collects each input's id and its converted default into a map sized to the input count. If
     * two inputs share an id, the later one overwrites the earlier.
     */
    public static Map<String, Object> createParams(Collection<IndicatorInputDescription<?>> inputs) {
        Map<String, Object> params = new HashMap<>(inputs.size());
        for (IndicatorInputDescription<?> input : inputs) {
            params.put(input.getId(), convertInputValue(input.getDefaultValue()));
        }
        return params;
    }

    /**
     * Maps chart-side enum values to the study engine's enums by explicit case, reversing the
     * name-based mapping in buildInput. A value of any other type, including null, falls through
     * and is returned unchanged, as is an enum constant not listed in its switch.
     */
    public static Object convertInputValue(Object defaultValue) {
        if (defaultValue instanceof AverageInputType) {
            switch ((AverageInputType) defaultValue) {
                case SIMPLE:
                    return AverageTypeEnum.SIMPLE;
                case WILDERS:
                    return AverageTypeEnum.WILDERS;
                case WEIGHTED:
                    return AverageTypeEnum.WEIGHTED;
                case EXPONENTIAL:
                    return AverageTypeEnum.EXPONENTIAL;
            }
        } else if (defaultValue instanceof AggregationInputType) {
            switch ((AggregationInputType) defaultValue) {
                case DAY:
                    return AggregationTypeEnum.DAY;
                case WEEK:
                    return AggregationTypeEnum.WEEK;
                case MONTH:
                    return AggregationTypeEnum.MONTH;
            }
        } else if (defaultValue instanceof IndicatorPriceInputType) {
            switch ((IndicatorPriceInputType) defaultValue) {
                case HIGH:
                    return PriceFieldEnum.HIGH;
                case LOW:
                    return PriceFieldEnum.LOW;
                case OPEN:
                    return PriceFieldEnum.OPEN;
                case VOLUME:
                    return PriceFieldEnum.VOLUME;
                case CLOSE:
                    return PriceFieldEnum.CLOSE;
            }
        }
        return defaultValue;
    }

    @NotNull
    static IndicatorDescription toIndicatorDescription(@NotNull StudyDescriptor study) {
        String studyTitle = study.getTitle();
        // Non-overlaying studies get the LOWER attribute, and overlaying ones get no attributes at
        // all.
        Set<IndicatorAttribute> attributes = study.isOverlaying()
                ? Collections.emptySet() : EnumSet.of(IndicatorAttribute.LOWER);
        // Inputs must be built first, because buildFunctions reads their defaults. Plots must
        // exist before groups, because each cloud is resolved against the plot list.
        List<IndicatorInputDescription<?>> inputs = collectInputs(study.getParameters());
        List<IndicatorPlotDescription> plots = collectPlots(study.getLines(), buildFunctions(study, inputs));
        List<IndicatorPlotGroupDescription> groupPlots = collectGroupPlots(study, plots);

        // The study title is used as both the name and the title, and the two trailing descriptive
        // strings are left empty.
        return new IndicatorBuilder(study.getId(), studyTitle, studyTitle, "", "")
                .addAttributes(attributes)
                .addInputs(inputs)
                .addPlots(plots)
                .addPlotGroups(groupPlots)
                .toIndicator();
    }

    /**
     * Builds one STUDY_CLOUD group per cloud, using the cloud id for both of the first two fields.
     * A null or empty cloud list yields an empty, mutable list rather than an error.
     */
    private static List<IndicatorPlotGroupDescription> collectGroupPlots(StudyDescriptor study, List<IndicatorPlotDescription> plots) {
        List<Cloud> clouds = study.getClouds();
        List<IndicatorPlotGroupDescription> result = new ArrayList<>();
        if (clouds == null || clouds.isEmpty()) {
            return result;
        }
        for (Cloud cloud : clouds) {
            List<IndicatorPlotDescription> cloudPlots = collectCloudPlots(cloud, plots);
            // Either color lookup can throw for an unknown color name, and that aborts the whole
            // conversion.
            ChartColor bearishColor = pickColor(cloud.getBearishColor());
            ChartColor bullishColor = pickColor(cloud.getBullishColor());

            IndicatorPlotGroupDescription groupDescription = new IndicatorPlotGroupDescription(
                    cloud.getId(),
                    cloud.getId(),
                    cloud.getTitle(),
                    null,
                    "",
                    IndicatorPlotGroupType.STUDY_CLOUD,
                    new IndicatorCloudStyle(bullishColor, bearishColor),
                    cloudPlots
            );
            result.add(groupDescription);
        }
        return result;
    }

    /**
     * Finds the plots whose ids match the cloud's top and bottom line names. Plot ids are line
     * titles (see collectPlots), so clouds must name lines by title.
     */
    private static List<IndicatorPlotDescription> collectCloudPlots(Cloud cloud, List<IndicatorPlotDescription> plots) {
        IndicatorPlotDescription topLine = null;
        IndicatorPlotDescription bottomLine = null;

        for (IndicatorPlotDescription plot : plots) {
            // Stops scanning as soon as both lines are found; the first matching plot wins for
            // each.
            if (topLine != null && bottomLine != null) {
                break;
            }
            String plotId = plot.getId();
            // The top match is checked first, so if top and bottom name the same line only topLine
            // is set and the bottom check below throws.
            if (plotId.equals(cloud.getTopLine())) {
                topLine = plot;
            } else if (plotId.equals(cloud.getBottomLine())) {
                bottomLine = plot;
            }
        }
        if (topLine == null) {
            throw new IllegalArgumentException("top line: " + cloud.getTopLine() + " not found in :" + plots);
        }
        if (bottomLine == null) {
            throw new IllegalArgumentException("bottom line: " + cloud.getBottomLine() + " not found in :" + plots);
        }
        // Always returns exactly two elements, top first then bottom; the list is fixed-size.
        return Arrays.asList(topLine, bottomLine);
    }

    /**
     * Keeps parameter order, so inputs appear in the same order as the descriptor's parameters.
     */
    private static List<IndicatorInputDescription<?>> collectInputs(List<AbstractParameterType> parameters) {
        List<IndicatorInputDescription<?>> inputs = new ArrayList<>(parameters.size());
        for (AbstractParameterType parameter : parameters) {
            IndicatorInputDescription<?> input = buildInput(parameter);
            inputs.add(input);
        }
        return inputs;
    }

    /**
     * Dispatches on the parameter's concrete type in a fixed order. Any type not listed causes an
     * IllegalStateException.
     */
    private static IndicatorInputDescription<?> buildInput(AbstractParameterType parameter) {
        IndicatorInputDescription<?> input;
        String id = parameter.getId();
        String name = parameter.getName();
        if (parameter instanceof BooleanType) {
            boolean value = ((BooleanType) parameter).getValue();
            input = new BooleanIndicatorInputDescription(id, name, name, null, "", value);
        } else if (parameter instanceof IntRangeType) {
            int value = ((IntRangeType) parameter).getValue();
            Integer min = ((IntRangeType) parameter).getMin();
            Integer max = ((IntRangeType) parameter).getMax();
            // The constructor receives max before min, following its parameter order.
            input = new IntegerIndicatorInputDescription(id, name, name, null, "", value, max, min);
        } else if (parameter instanceof DoubleRangeType) {
            double value = ((DoubleRangeType) parameter).getValue();
            Double min = ((DoubleRangeType) parameter).getMin();
            Double max = ((DoubleRangeType) parameter).getMax();
            input = new FractionalIndicatorInputDescription(id, name, name, null, "", value, max, min);
        } else if (parameter instanceof PriceType) {
            PriceFieldEnum value = ((PriceType) parameter).getValue();
            input = new EnumIndicatorInputDescription(
                    id, name, name, null, "",
                    IndicatorPriceInputType.class,
                    IndicatorPriceInputType.valueOf(value.name()),
                    IndicatorPriceInputType.values()
            );
        } else if (parameter instanceof AverageType) {
            AverageTypeEnum value = ((AverageType) parameter).getAverageTypeValue();
            input = new EnumIndicatorInputDescription(
                    id, name, name, null, "",
                    AverageInputType.class,
                    AverageInputType.valueOf(value.name()),
                    AverageInputType.values()
            );
        } else if (parameter instanceof AggregationType) {
            AggregationTypeEnum value = ((AggregationType) parameter).getAggregationTypeValue();
            input = new EnumIndicatorInputDescription(
                    id, name, name, null, "",
                    AggregationInputType.class,
                    AggregationInputType.valueOf(value.name()),
                    AggregationInputType.values()
            );
        } else {
            throw new IllegalStateException("Unsupported type of parameter " + parameter);
        }
        return input;
    }

    /**
     * Loads the builder class named by the descriptor and needs a no-argument constructor
     * reachable from here. It runs buildStudy with a null first argument and the inputs' converted
     * defaults.
     */
    private static List<IFunction> buildFunctions(StudyDescriptor study, Collection<IndicatorInputDescription<?>> inputs) {
        try {
            StudyBuilder studyBuilder = (StudyBuilder) Class.forName(study.getBuilderClass()).getDeclaredConstructor().newInstance();
            return studyBuilder.buildStudy(null, createParams(inputs));
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException | NoSuchMethodException |
                 InvocationTargetException e) {
            // Checked reflection failures are rethrown unchecked. A class that is not a
            // StudyBuilder fails the cast instead, with a ClassCastException that escapes
            // unwrapped.
            throw  new RuntimeException(e);
        }


    }

    /**
     * Produces one plot per line, in line order. The line title becomes the plot's id, name and
     * title, its value type is Double and its default value is 0.
     */
    private static List<IndicatorPlotDescription> collectPlots(List<StudyLine> lines, List<IFunction> functions) {
        List<IndicatorPlotDescription> plots = new ArrayList<>(lines.size());
        for (StudyLine line :lines) {
            String lineTitle = line.getTitle();
            // Only the first listed color is used; a line with an empty color list throws
            // IndexOutOfBoundsException.
            ChartColor chartColor = pickColor(line.getColors().get(0));
            IndicatorPlotStyle plotStyle = createPlotStyle(chartColor, line.getThickness(), line.getPaintTool());
            plots.add(new IndicatorPlotDescription(lineTitle, lineTitle, lineTitle, null, "", null, Double.class, plotStyle, 0d));
        }
        return plots;
    }

    /**
     * Maps a color name to a fixed palette slot of the current theme. For example, an 8-character
     * string starting with red becomes red and returns palette 7.
     */
    private static ChartColor pickColor(String colorString) {
        // the color name is followed by a five-character suffix
        String color = colorString.substring(0, colorString.length() - 5);
        Theme currentTheme = ThemeLoader.getCurrentTheme();
        switch (color) {
            case "fuchsia":
                return currentTheme.getPalette0Color();
            case "red":
                return currentTheme.getPalette7Color();
            case "aqua":
                return currentTheme.getPalette1Color();
            case "yellow":
                return currentTheme.getPalette6Color();
            case "green":
                return currentTheme.getPalette8Color();
            case "blue":
                return currentTheme.getPalette3Color();
            case "white":
                return currentTheme.getPalette4Color();
        }
        // Reached only when no case matched, because every case returns.
        throw new IllegalStateException("Unsupported color " + colorString);
    }

    /**
     * Translates the line's paint-tool string into a marker and line style pair. The width is
     * passed through unchanged.
     */
    private static IndicatorPlotStyle createPlotStyle(ChartColor chartColor, int width, String lineType) {
        IndicatorPlotMarkerStyle markerStyle;
        IndicatorPlotLineStyle lineStyle;
        // Switching on a null string throws NullPointerException before any case is tested.
        switch (lineType) {
            case "LINEAR_TYPE":
                markerStyle = IndicatorPlotMarkerStyle.NO;
                lineStyle = IndicatorPlotLineStyle.SOLID;
                break;
            case "HISTOGRAM_TYPE":
            // Both histogram variants produce the same style, so their difference is lost here.
            case "TREND_HISTOGRAM_TYPE":
                markerStyle = IndicatorPlotMarkerStyle.HISTOGRAM;
                lineStyle = IndicatorPlotLineStyle.NO;
                break;
            case "POINTS_TYPE":
                markerStyle = IndicatorPlotMarkerStyle.DOT;
                lineStyle = IndicatorPlotLineStyle.NO;
                break;
            case "ARROW_UP_TYPE":
                markerStyle = IndicatorPlotMarkerStyle.ARROW_UP;
                lineStyle = IndicatorPlotLineStyle.NO;
                break;
            case "ARROW_DOWN_TYPE":
                markerStyle = IndicatorPlotMarkerStyle.ARROW_DOWN;
                lineStyle = IndicatorPlotLineStyle.NO;
                break;
            // Piecewise lines carry a plot label marker, while the variant below draws the same
            // line with no marker.
            case "PIECEWISE_TYPE":
                markerStyle = IndicatorPlotMarkerStyle.PLOT_LABEL;
                lineStyle = IndicatorPlotLineStyle.PIECEWISE;
                break;
            case "PIECEWISE_NO_MARKER_TYPE":
                markerStyle = IndicatorPlotMarkerStyle.NO;
                lineStyle = IndicatorPlotLineStyle.PIECEWISE;
                break;
            default:
                // Any unlisted paint tool aborts conversion of the whole study.
                throw new IllegalStateException("Unsupported type " + lineType);
        }
        return new IndicatorPlotStyle(chartColor, width, markerStyle, lineStyle);
    }

    /**
     * Throws even when invoked by reflection, so no instance can exist.
     */
    private StudyDescriptorUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
