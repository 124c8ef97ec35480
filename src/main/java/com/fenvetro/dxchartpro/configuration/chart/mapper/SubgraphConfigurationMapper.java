/*
 * Maps a subgraph configuration to and from its DTO, carrying only the subgraph height; the DTO
 * direction substitutes a default height when the entity has none.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.SubgraphConfigurationDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.util.Constant;
import com.fenvetro.dxchartpro.subgraph.SubgraphConfiguration;

public class SubgraphConfigurationMapper
        implements ConfigurationMapper<SubgraphConfiguration, SubgraphConfigurationDto> {
    @Override
    public SubgraphConfiguration mapDtoToEntity(SubgraphConfigurationDto dto) {
        SubgraphConfiguration entity = new SubgraphConfiguration();
        entity.setSubgraphHeight(dto.getSubgraphHeight());
        return entity;
    }

    @Override
    public SubgraphConfigurationDto mapEntityToDto(SubgraphConfiguration entity) {
        // A null height on the entity becomes Constant.DEFAULT_SUBGRAPH_HEIGHT, so the DTO always
        // receives an int.
        int height = entity.getSubgraphHeight() != null ? entity.getSubgraphHeight() : Constant.DEFAULT_SUBGRAPH_HEIGHT;
        return new SubgraphConfigurationDto(height);
    }
}
