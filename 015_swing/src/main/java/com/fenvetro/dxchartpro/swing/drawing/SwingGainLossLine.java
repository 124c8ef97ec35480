/*
 * Paints a two-point line with a label that gives the percentage price change between its points,
 * and adds a fractional-digits setting to the inherited style panel. paint lets the base class
 * draw the line first. It then computes the label from the model's prices, centres it along the
 * line's pixel segment and draws it with CommonPainterUtils.paintText. The digits count chosen in
 * the panel decides how the percentage is rounded.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.GainLossLineModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.common.Size;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.drawing.impl.GainLossLinePainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.tools.ChartSwingUtilities;
import com.fenvetro.dxchartpro.utils.LabelsUtil;

import java.awt.Component;
import java.awt.Container;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JSpinner;

public class SwingGainLossLine extends BaseSwingExtendedLinePainter<GainLossLineModel, GainLossLinePainter> {
    public SwingGainLossLine(GainLossLineModel model, DrawingMarkerPainter painter) {
        super(new GainLossLinePainter(model, painter));
    }

    @Override
    protected boolean hasPointExtendedSettings() {
        return false;
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> chartData, DrawingInfo drawingInfo) {
        super.paint(g, chartData, drawingInfo);

        double firstPrice = getModel().getFirstPoint().getPrice();
        double secondPrice = getModel().getSecondPoint().getPrice();
        // A missing price on either point leaves the line drawn by the base class without a label.
        if (Double.isNaN(firstPrice) || Double.isNaN(secondPrice)) {
            return;
        }

        // Measure the change from the earlier point to the later one
        if (getModel().getFirstPoint().getTime() > getModel().getSecondPoint().getTime()) {
            // Only the prices are swapped, not the points, so firstPrice is always the price at
            // the earlier time and a rise from the earlier to the later point prints as a positive
            // percentage, whichever order the points were placed in.
            double temp = firstPrice;
            firstPrice = secondPrice;
            secondPrice = temp;    
        }

        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();

        ChartLine line = delegate.getLine(
            getModel(),
            timeAxisConverter,
            priceAxisConverter,
            drawingInfo.getReferencePriceProvider()).normalize();

        // No label is placed when the normalized pixel line is not valid.
        if (!line.isValid()) {
            return;
        }

        String label = formatPercentage(firstPrice, secondPrice, getModel().getDigitsToShow());
        int labelLength = (int)g.getStringsWidth(new String[]{label});
        double l = StrictMath.hypot(line.getX1() - line.getX2(), line.getY1() - line.getY2());
        // center the label along the line
        double offset = (l - labelLength) / 2.0;
        if (offset > 0) {
            double angle = CommonPainterUtils.calculateAngle(line);
            line = new ChartLine(
                    line.getX1() + Math.cos(angle) * offset,
                    line.getY1() + Math.sin(angle) * offset,
                    line.getX2(),
                    line.getY2()
            );
        }
        LineStyle style = getModel().getLineStyle();
        int width = style.getWidth();
        CommonPainterUtils.paintText(g, line, label, width);
    }

    /**
     * Returns the change from source to target as a percentage, rounded half-up to the given
     * number of decimals; a zero source returns the localised not-available text instead of
     * dividing by zero. Example: source 50, target 56.789 and digits 2 give 13.578, rounded to
     * 13.58 and printed 13.58%; target 55 gives 10.0, printed as 10% with no decimals.
     */
    private static String formatPercentage(double source, double target, int digits) {
        if (source == 0) {
            return L10N.getMessage(DrawingPaintersMessageBundle.NOT_AVAILABLE);
        }
        double percentage = 100.0 * (target - source) / source;
        double rounded = BigDecimal.valueOf(percentage).setScale(digits, RoundingMode.HALF_UP).doubleValue();
        if (rounded == (long) rounded) {
            return String.format("%d%%", (long) rounded);
        } else {
            // The inner format builds the pattern, so digits 2 yields %.2f%%. String.format uses
            // the default locale, so the decimal separator can differ between systems.
            return String.format(String.format("%%.%df%%%%", digits), rounded);
        }
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> fdf) {
        Container stylePanel = (Container)super.createStylePanel(fdf);

        stylePanel.add(Box.createVerticalStrut(25));

        Box additionalOptionsBox = Box.createHorizontalBox();
        // The range 0 to 5 sets the scale that formatPercentage passes to setScale.
        JSpinner digits = fdf.createIntegerSpinner(getModel().getDigitsToShow(), 0, 5);
        digits.addChangeListener(
            e -> getModel().setDigitsToShow((int)digits.getValue())
        );
        JComponent digitsLbl = fdf.createLabel(LabelsUtil.buildLabelMessage(L10N.getMessage(SettingsPanelMessageBundle.FRACTIONAL_DIGITS)));
        ChartSwingUtilities.applySizeTo(digitsLbl, Size.M);
        additionalOptionsBox.add(digitsLbl);
        additionalOptionsBox.add(digits);
        stylePanel.add(additionalOptionsBox);

        return stylePanel;
    }
}
