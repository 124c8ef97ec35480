/*
 * Stand-in for the study library's study catalogue (outside code that can't be had here): the
 * descriptors of the studies it has, and the studies made from them.
 */
package com.fenvetro.dxst.descriptors;

import com.fenvetro.dxst.api.AverageTypeEnum;
import com.fenvetro.dxst.api.PriceFieldEnum;
import com.fenvetro.dxst.api.Study;
import com.fenvetro.dxst.api.StudyBuilder;
import com.fenvetro.dxst.api.TradeDataHolder;
import com.fenvetro.dxst.studies.MovingAverages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StudyDescriptorsHolder {
    private static final Map<String, StudyDescriptor> DESCRIPTORS = new ConcurrentHashMap<>();

    private StudyDescriptorsHolder() {
    }

    public static void loadDefaultDescriptors() {
        add(movingAverage("SMA", "Simple Moving Average", "SMA", "blueColor", MovingAverages.Simple.class, null));
        add(movingAverage("EMA", "Exponential Moving Average", "EMA", "redColor", MovingAverages.Exponential.class, null));
        add(movingAverage("MovingAverage", "Moving Average", "MA", "yellowColor", MovingAverages.Simple.class,
            new AverageType(MovingAverages.AVERAGE_TYPE, "Average Type", AverageTypeEnum.SIMPLE)));
    }

    /** The loaded descriptors by study id. */
    public static Map<String, StudyDescriptor> getDescriptors() {
        return Collections.unmodifiableMap(DESCRIPTORS);
    }

    /** A study of the given id over the data, built with the parameter values by parameter id. */
    public static Study createStudy(String id, TradeDataHolder data, Map<String, Object> params) {
        StudyDescriptor descriptor = DESCRIPTORS.get(id);
        if (descriptor == null) {
            throw new IllegalArgumentException("Unknown study " + id);
        }
        StudyBuilder builder;
        try {
            builder = (StudyBuilder) Class.forName(descriptor.getBuilderClass()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make the builder of study " + id, e);
        }
        return new Study(data, builder.buildStudy(data, params));
    }

    private static void add(StudyDescriptor descriptor) {
        DESCRIPTORS.put(descriptor.getId(), descriptor);
    }

    private static StudyDescriptor movingAverage(String id, String title, String lineTitle, String color,
                                                 Class<? extends StudyBuilder> builder, AbstractParameterType averageType) {
        List<AbstractParameterType> parameters = new ArrayList<>(List.of(
            new IntRangeType(MovingAverages.LENGTH, "Length", 9, 1, 500),
            new PriceType(MovingAverages.PRICE, "Price", PriceFieldEnum.CLOSE)));
        if (averageType != null) {
            parameters.add(averageType);
        }
        return new StudyDescriptor(id, title, true, parameters,
            List.of(new StudyLine(lineTitle, List.of(color), 1, "LINEAR_TYPE")), List.of(), builder.getName());
    }
}
