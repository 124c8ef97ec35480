package com.fenvetro.dxchartpro.configuration.api;

/**
 * Common base of the configuration APIs.
 */
public abstract class BaseConfigurationApi {
}
