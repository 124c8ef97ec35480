/*
 * Mutable holder for a chart's display options, with Lombok generating both constructors,
 * accessors, equality and toString over every field. Nested margin and corporate-event settings
 * are held as their own DTO objects.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Setter
@Getter
@EqualsAndHashCode
@ToString
public class ChartSettingsDto {

    private String currentThemeType;
    private boolean showSessionBreaks;
    private String sessionBreaksStyle;
    /**
     * The 30 defaults here, and true for showWicks, take effect only through the no-argument
     * constructor; the all-arguments constructor sets every field from its arguments.
     */
    private int sessionBreaksOpacity = 30;
    private int extendedHoursOpacity = 30;
    private RightMarginSettingsDto rightMarginSettingsDto;

    /**
     * Boxed Integer fields, unlike the int opacities, can stay null, so an unset value differs
     * from zero.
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

}
