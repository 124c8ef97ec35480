/*
 * Names the four kinds of chart profile, two of them named with volume.
 */
package com.fenvetro.dxchartpro.indicator.api.profiles;

public enum  ChartProfileType {

    MONKEY_PROFILE,

    MONKEY_PROFILE_WITH_VOLUME,

    REGULAR,

    VOLUME,

}
