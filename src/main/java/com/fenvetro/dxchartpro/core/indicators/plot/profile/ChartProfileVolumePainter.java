/*
 * Paints volume profiles onto the chart canvas. paint walks the data by absolute index and skips
 * elements that are not volume profiles or that have a zero maxBarLength. For each remaining
 * profile it derives an anchor x from the time axis and alignment and sets opacity. It then draws
 * the value-area fill, the value-area border, the per-level volume bars and the point-of-control
 * area, in that order, so later layers cover earlier ones. Colors come from the profile value when
 * it sets one, and otherwise from ChartProfileSettings.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.profile;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.data.profile.VolumeChartProfileValue;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileData;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class ChartProfileVolumePainter extends ChartProfileBasePainter {

    @Override
    public void paint(ChartCanvas g,
                      ValueList<? extends ChartProfileData> plotValues,
                      TimeAxisConverter timeAxisConverter,
                      PriceAxisConverter priceAxisConverter,
                      ChartProfileSettings settings,
                      ReferencePriceProvider referencePriceProvider) {
        // paint only works when the list passed in is a ChartProfileBase; any other ValueList
        // fails here with ClassCastException.
        ChartProfileBase data = (ChartProfileBase) plotValues;
        final int to = data.getCount();
        double reference = referencePriceProvider.getReferencePrice();

        double xStep = timeAxisConverter.getStep();
        int x;
        // The visual count is converted to an absolute bound so elements can be read by absolute
        // index, and each is then converted back to a visual index for positioning.
        for (int i = 0; i < data.visualToAbsoluteIndex(to); i++) {
            ChartProfileData element = data.getElementAbsolute(i);
            if (element != null && element.getValue() instanceof VolumeChartProfileValue) {
                VolumeChartProfileValue profileValue = (VolumeChartProfileValue) element.getValue();
                if (profileValue.getMaxBarLength() == 0) {
                    continue;
                }

                int visualIndex = data.absoluteToVisualIndex(i);

                boolean isRightAligned = profileValue.getAlign() == ChartProfileAlign.RIGHT_ALIGN;
                // Left-aligned profiles anchor at the median of their own bar, while right-aligned
                // ones anchor maxBarLength bars further right. For example, visual index 10 with
                // maxBarLength 4 anchors at bar 14.
                double xDouble = timeAxisConverter
                    .convertBarMedianToPixels(visualIndex + (isRightAligned ? profileValue.getMaxBarLength() : 0));
                // calculate profile width
                int intWidth = Math.abs(calculateWidth(profileValue.getMaxBarLength(), profileValue.getAlign(), xStep));
                // Right-aligned profiles are shifted left by their width so the box ends at the
                // anchor. calculateWidth is negative for left alignment, hence the abs above:
                // xStep 8 and length 4 give -32 and a width of 32.
                x = isRightAligned ? ((int) xDouble - intWidth) : (int) xDouble;
                setOpacity(g, profileValue);

                drawValueArea(g, profileValue, priceAxisConverter, reference, settings, x, intWidth,
                    profileValue.getVaColor() != null ? profileValue.getVaColor() : settings.getVolumeVAColor());
                // Value-area indices supplied with the data take precedence when both are
                // non-negative; otherwise the border uses the profile's own high and low VA
                // indices.
                if (profileValue.getDataHighVaIndex() >= 0 && profileValue.getDataLowVaIndex() >= 0) {
                    drawValueAreaBorder(g, profileValue, priceAxisConverter, reference,
                        profileValue.getDataHighVaIndex(),
                        profileValue.getDataLowVaIndex(), x, intWidth,
                        profileValue.getDataVaColor() != null ? profileValue.getDataVaColor() : settings.getVaColor());
                } else {
                    drawValueAreaBorder(g, profileValue, priceAxisConverter, reference, profileValue.getHighVaIndex(),
                        profileValue.getLowVaIndex(), x, intWidth,
                        profileValue.getVaColor() != null ? profileValue.getVaColor() : settings.getVaColor());
                }

                // Receives the unshifted anchor because drawVolumeBars chooses the drawing
                // direction itself from the sign of each width.
                drawVolumeBars(g, profileValue, priceAxisConverter, reference, settings, (int) xDouble, xStep);
                drawPocArea(g, profileValue, priceAxisConverter, reference, settings, x, intWidth);
            }
        }

    }

    private static void drawVolumeBars(ChartCanvas g,
                                       VolumeChartProfileValue profileValue,
                                       PriceAxisConverter priceAxisConverter,
                                       double reference,
                                       ChartProfileSettings settings,
                                       int x,
                                       double xStep) {
        ChartColor color = profileValue.getColor() != null ? profileValue.getColor() : settings.getVolumeColor();
        g.setColor(color);
        for (int barIndex = 0; barIndex < profileValue.getProfileItemsCount(); barIndex++) {
            double startY = ChartProfileUtils.calculateTopY(priceAxisConverter, reference, profileValue, barIndex);
            double endY = ChartProfileUtils.calculateBottomY(priceAxisConverter, reference, profileValue, barIndex);
            double volume = profileValue.getValue(barIndex) * profileValue.getMaxBarLength();
            int width = calculateWidth(volume, profileValue.getAlign(), xStep);
            // Each level spans calculateTopY(i) to calculateBottomY(i), and its length is
            // getValue(i) times maxBarLength bars; for example, value 0.5, maxBarLength 4 and
            // xStep 8 give 16 px. Using min and abs makes negative widths extend right from x and
            // positive widths extend left.
            g.fillRect(Math.min(x, x - width), (int) startY, Math.abs(width), (int) (endY - startY));
        }
    }

    /**
     * The sign encodes direction: positive for RIGHT_ALIGN and negative for any other alignment,
     * with the product truncated to int.
     */
    private static int calculateWidth(double barLength, ChartProfileAlign align, double xStep) {
        return (int) (barLength * (align == ChartProfileAlign.RIGHT_ALIGN ? xStep : -xStep));
    }
}
