/*
 * Adapts one study descriptor to IndicatorCalculatorFactory. The indicator description is
 * converted once in the constructor. Each createCalculator call builds default params from that
 * description's inputs and overrides them with the caller's converted values. The params then go
 * to a new DxStudyIndicatorCalculator.
 */
package com.fenvetro.dxchartpro.indicator.dxstudies;

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculator;
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorFactory;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxst.descriptors.StudyDescriptor;

import java.util.Map;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DxStudyIndicatorCalculatorFactory implements IndicatorCalculatorFactory {
    private final StudyDescriptor studyDescriptor;
    private final IndicatorDescription indicatorDescription;

    /** Create dxStudies indicator calculator factory from dxStudies descriptor. */
    public DxStudyIndicatorCalculatorFactory(@NonNull StudyDescriptor studyDescriptor) {
        this.studyDescriptor = studyDescriptor;

        try {
            // A conversion failure is rethrown with the study id added to the message.
            this.indicatorDescription = StudyDescriptorUtils.toIndicatorDescription(studyDescriptor);
        } catch (RuntimeException ex) {
            throw new RuntimeException(String.format("Failed to load study: %s", studyDescriptor.getId()), ex);
        }
    }

    @Override
    @NotNull
    public IndicatorDescription getDescriptor() {
        return indicatorDescription;
    }

    @NotNull
    @Override
    public IndicatorCalculator createCalculator(@Nullable Map<String, ?> inputValues, @Nullable Object environment) {
        Map<String, Object> params = StudyDescriptorUtils.createParams(indicatorDescription.getInputs());

        if (inputValues != null) {
            // Caller values replace the defaults with the same id, and unknown ids are added as
            // new entries. A null map keeps the defaults.
            inputValues.forEach((inputId, inputValue) -> params.put(inputId, StudyDescriptorUtils.convertInputValue(inputValue)));
        }

        return new DxStudyIndicatorCalculator(studyDescriptor, params);
    }
}
