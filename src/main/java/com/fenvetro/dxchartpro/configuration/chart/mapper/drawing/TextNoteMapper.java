/*
 * Converts text note drawings between TextNoteModel and TextNoteModelDto. A note has one anchor
 * point, a text model, a background, a line style and a color. Each field is handed to its own
 * mapper: the text, background and point mappers are created here, and the line style and color
 * mappers are inherited from BaseDrawingMapper. Only the DTO-to-model direction attaches the
 * shared ChartSettings, which the DTO does not carry.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TextNoteModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.TextNoteModel;

public class TextNoteMapper extends BaseDrawingMapper implements ConfigurationMapper<TextNoteModel, TextNoteModelDto> {

    /**
     * Only the constructor assigns these three fields, so every call on an instance uses the same
     * helper mappers.
     */
    private TextModelMapper textModelMapper;
    private HighlighterMapper highlighterMapper;
    private DrawingPointMapper drawingPointMapper;

    public TextNoteMapper(ChartSettings chartSettings) {
        super(chartSettings);
        this.textModelMapper = new TextModelMapper();
        this.highlighterMapper = new HighlighterMapper();
        this.drawingPointMapper = new DrawingPointMapper();
    }

    @Override
    public TextNoteModel mapDtoToEntity(TextNoteModelDto source) {
        TextNoteModel textNoteModel = new TextNoteModel();
        textNoteModel.setChartSettings(chartSettings);
        textNoteModel.setText(textModelMapper.mapDtoToEntity(source.getTextModel()));
        textNoteModel.setLineStyle(lineStyleMapper.mapDtoToEntity(source.getLineStyle()));
        // The background is a highlighter structure, so HighlighterMapper converts it in both
        // directions.
        textNoteModel.setBackground(highlighterMapper.mapDtoToEntity(source.getBackground()));
        textNoteModel.setPoint(drawingPointMapper.mapDtoToEntity(source.getPoint()));
        textNoteModel.setColor(chartColorMapper.mapDtoToEntity(source.getColor()));

        return textNoteModel;
    }

    @Override
    public TextNoteModelDto mapEntityToDto(TextNoteModel source) {
        TextNoteModelDto textNoteModelDto = new TextNoteModelDto();

        textNoteModelDto.setTextModel(textModelMapper.mapEntityToDto(source.getText()));
        // The color is read through getPureColor and written back on the model side with setColor.
        textNoteModelDto.setColor(chartColorMapper.mapEntityToDto(source.getPureColor()));
        textNoteModelDto.setPoint(drawingPointMapper.mapEntityToDto(source.getPoint()));
        textNoteModelDto.setBackground(highlighterMapper.mapEntityToDto(source.getBackground()));
        textNoteModelDto.setLineStyle(lineStyleMapper.mapEntityToDto(source.getLineStyle()));

        return textNoteModelDto;
    }
}
