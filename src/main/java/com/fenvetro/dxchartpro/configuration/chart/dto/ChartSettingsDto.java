/*
 * Holds a chart's display settings as a mutable object. Lombok generates accessors, equals,
 * hashCode, toString and two constructors, and nested objects carry the right-margin and
 * corporate-event settings.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import com.fenvetro.dxchartpro.configuration.chart.util.Constant;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes fields in declaration order, so reordering fields silently
 * changes its parameter order.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ChartSettingsDto {
    private String currentThemeType;
    private boolean showSessionBreaks;
    private String sessionBreaksStyle;
    /**
     * These constant defaults, like showWicks below, survive only the no-args constructor; the
     * all-args constructor overwrites them with its arguments.
     */
    private int sessionBreaksOpacity = Constant.SESSION_BREAKS_OPACITY;
    private int extendedHoursOpacity = Constant.EXTENDED_HOURS_OPACITY;
    private RightMarginSettingsDto rightMarginSettingsDto;
    /**
     * Boxed Integer fields may be null to mean unset, unlike the primitive fields, which default
     * to zero or false.
     */
    private Integer tradingLabelsPanelPosition;
    private Integer tradingLabelsPanelWidth;
    private Collection<String> drawingsToAdjust;
    private Integer magnetSensitivity;
    private Integer topPadding;
    private Integer bottomPadding;
    private boolean hideAllDrawings;
    private boolean hideAllStudies;
    private boolean hideAllOrders;
    private boolean hideIndicatorsDescription;
    private boolean snapToCandle;
    private boolean fitDrawings;
    private boolean fitHighLow;
    private boolean fitOrdersPositions;
    private boolean showWicks = true;
    private boolean shouldGroupIndicators;
    private boolean shouldExpandGroupOfIndicators;
    private HistoricCorporateEventModelDto historicCorporateEventModelDto;
    private boolean keepDrawingToolActive;
}
