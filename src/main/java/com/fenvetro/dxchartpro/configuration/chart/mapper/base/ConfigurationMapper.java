/*
 * Contract for two-way conversion between an entity of type E and its DTO of type D, where either
 * direction may throw MissingMappingException.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.base;

import com.fenvetro.dxchartpro.configuration.chart.exception.MissingMappingException;

public interface ConfigurationMapper<E, D> {

    E mapDtoToEntity(D dto) throws MissingMappingException;

    D mapEntityToDto(E entity) throws MissingMappingException;
}
