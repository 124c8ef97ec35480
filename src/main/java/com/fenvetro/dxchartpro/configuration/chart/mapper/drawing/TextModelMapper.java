/*
 * Copies a text note's fields one by one between the entity and its DTO in both directions, so
 * stored settings and the live model stay alike.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TextModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.drawing.ArrowMarker;
import com.fenvetro.dxchartpro.drawing.TextModel;

/**
 * Converts the text of a text note; the arrow marker is kept by its constant name.
 */
public class TextModelMapper implements ConfigurationMapper<TextModel, TextModelDto> {

    @Override
    public TextModel mapDtoToEntity(TextModelDto dto) {
        TextModel textModel = new TextModel();
        textModel.setSize(dto.getSize());
        textModel.setShowAsIcon(dto.isShowAsIcon());
        // valueOf throws IllegalArgumentException for a name that matches no constant and
        // NullPointerException for null, so a bad stored marker fails the whole mapping.
        textModel.setArrowMarker(ArrowMarker.valueOf(dto.getArrowMarker()));
        textModel.setWidth(dto.getWidth());
        textModel.setHeight(dto.getHeight());
        textModel.setInnerTextWidth(dto.getInnerTextWidth());
        textModel.setInnerTextHeight(dto.getInnerTextHeight());
        textModel.setText(dto.getText());
        return textModel;
    }

    @Override
    public TextModelDto mapEntityToDto(TextModel entity) {
        // Arguments go by position in the same order as the setters above; name() writes exactly
        // the string that valueOf reads back, so a round trip restores the same marker.
        return new TextModelDto(entity.getSize(), entity.isShowAsIcon(), entity.getArrowMarker().name(),
                entity.getWidth(), entity.getHeight(), entity.getInnerTextWidth(), entity.getInnerTextHeight(),
                entity.getText());
    }
}
