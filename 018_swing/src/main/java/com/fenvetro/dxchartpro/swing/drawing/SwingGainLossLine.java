/*
 * Paints a gain/loss measuring line and, over it, a rounded info box of metrics between the two
 * model points: price change, percent change, bar count, elapsed time, on-screen length and angle,
 * and summed volume. The base painter draws the line first. The visible metrics are then turned
 * into text lines, rendered through a JLabel into an offscreen image and drawn on a
 * semi-transparent background. The box rectangle is kept so hit-testing covers it as well as the
 * line. The style panel adds a fractional-digits spinner and one checkbox per metric, each kept in
 * sync with the model.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveTextConstants;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveTextSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveUtils;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.GainLossLineModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.common.Size;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.drawing.impl.GainLossLinePainter;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.tools.ChartSwingUtilities;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.LabelsUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class SwingGainLossLine extends BaseSwingExtendedLinePainter<GainLossLineModel, GainLossLinePainter> {

    private static final Border EMPTY_BORDER = new EmptyBorder(new Insets(5, 5, 5, 5));
    private static final Color TRANSPARENT_COLOR = new Color(0, 0, 0 ,0);
    /**
     * Alpha factor for the info box background: 255 * 0.8 truncates to 204.
     */
    private static final double TRANSPARENCY_COEFF = 0.8;
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getInstance();
    /**
     * Screen rectangle of the last drawn info box, used by isPointOver; it stays null until a
     * paint gets past every early return in drawInfoBox, and is not cleared when a later paint
     * returns early.
     */
    private Rectangle infoboxRect;

    /**
     * Every metric toggle built by createCheckbox, so updateCheckboxesState can apply the lock
     * rule to all of them together.
     */
    private final Collection<AbstractButton> checkboxes = new HashSet<>();

    public SwingGainLossLine(GainLossLineModel model, DrawingMarkerPainter imagePainter) {
        super(new GainLossLinePainter(model, imagePainter));
    }

    @Override
    protected boolean hasPointExtendedSettings() {
        return false;
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
        super.paint(g, data, drawingInfo);
        drawInfoBox(g, data, drawingInfo, false);
    }
    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo info) {
        // The extra argument is 1 when the box sits above the midpoint (position 0) and 0
        // otherwise, so it is always the opposite of getBoxPosition.
        paintActive(g, data, info, getBoxPosition() == 0 ? 1 : 0);
        drawInfoBox(g, data, info, true);
    }

    private void drawInfoBox(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo, boolean active) {
        // A NaN price would also make formatDouble throw inside BigDecimal.valueOf, so no box is
        // drawn in that case.
        if (Double.isNaN(getModel().getFirstPoint().getPrice()) || Double.isNaN(getModel().getSecondPoint().getPrice())) {
            return;
        }

        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        ChartLine line = delegate.getLine(getModel(), timeAxisConverter, priceAxisConverter, drawingInfo.getReferencePriceProvider()).normalize();
        if (!line.isValid()) {
            return;
        }

        // The theme's active colour is used only while the drawing is active and its settings
        // panel is closed; otherwise the model colour is used.
        ChartColor color = active && !drawingInfo.isSettingsOpened() ? ThemeLoader.getCurrentTheme().getActiveDrawingColor() : getModel().getColor();

        PrimitiveTextSettings textSettings = PrimitiveTextSettings.builder()
            .hAlign(PrimitiveTextConstants.ALIGN_LEFT.getValue())
            .color(color).build();
        Collection<String> textLines = getInfoLines(line, timeAxisConverter, data);
        // The lines are joined with HTML breaks into one label; if the helper returns null,
        // nothing is drawn.
        JLabel textLabel = PrimitiveUtils.getLabelWithText(String.join("<br>", textLines), -1, -1, textSettings, TRANSPARENT_COLOR);
        if (textLabel == null) {
            return;
        }

        textLabel.setBorder(EMPTY_BORDER);
        // A new JLabel has zero size, and a BufferedImage of zero width or height throws, so the
        // label must take its preferred size first.
        textLabel.setSize(textLabel.getPreferredSize());
        textLabel.setOpaque(true);

        // The box's top-left corner is the line's midpoint, e.g. endpoints (100,200) and (300,100)
        // give (200,150); at position 0 a 40 px tall box moves up to y=110 so it sits above the
        // midpoint.
        double middleX = (line.getX1() + line.getX2()) / 2.0;
        double middleY = (line.getY1() + line.getY2()) / 2.0;
        if (getBoxPosition() == 0) {
            middleY -= textLabel.getHeight();
        }

        // The label is not in any visible container, so it is painted into an ARGB image; its
        // transparent background leaves the rounded fill below showing through around the text.
        Image holder = new BufferedImage(textLabel.getWidth(), textLabel.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
        textLabel.paint(holder.getGraphics());

        g.setColor(getBkColor());
        infoboxRect = new Rectangle((int)middleX, (int)middleY, textLabel.getWidth(), textLabel.getHeight());
        g.fillRoundRect(infoboxRect.x, infoboxRect.y, infoboxRect.width, infoboxRect.height, 5);
        g.drawImage(holder, (int) middleX, (int) middleY);
    }

    /**
     * Returns 0 when time and price move in opposite directions, or when the time difference is
     * zero and the price does not rise; otherwise 1. For example, +60000 ms and -5 in price give
     * signums 1 and -1, so 0; a flat price with time moving forward gives 0 versus 1, also 0.
     */
    private int getBoxPosition() {
        long timeDiff = getModel().getSecondPoint().getTime() - getModel().getFirstPoint().getTime();
        double priceDiff = getModel().getSecondPoint().getPrice() - getModel().getFirstPoint().getPrice();
        if (timeDiff == 0) {
            return priceDiff <= 0 ? 0 : 1;
        } else {
            return Math.signum(timeDiff) != Math.signum(priceDiff) ? 0 : 1;
        }
    }

    public boolean isOverlapping() {
        return true;
    }

    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        if (super.isPointOver(x, y, timeAxisConverter, priceAxisConverter, referencePriceProvider)) {
            return true;
        }

        // Clicks inside the last drawn info box also count as hitting the drawing.
        return infoboxRect != null && infoboxRect.contains(x, y);
    }

    /**
     * Converts radians to degrees with the sign flipped, then for a negative dX shifts the result
     * by 180 degrees toward zero. For example, atan2 -π/4 with dX 1 gives 45, and atan2 π/4 with
     * dX -1 gives -45 + 180 = 135; a dX of 0 leaves the value unshifted.
     */
    private static double atan2ToDegrees(double atan2, double dX) {
        double res = -atan2 * 180.0 / Math.PI;
        if (dX < 0) {
            if (res < 0)
                res += 180.0;
            else
                res -= 180.0;
        }
        return res;
    }

    /**
     * Splits a millisecond span into days, hours and minutes and leaves out zero parts: 93,780,000
     * ms is 93780 s, giving "1d 2h 3m". A span under one minute yields an empty string, and a
     * negative span gives negative parts.
     */
    private static String timeDiffToString(long timeDiff) {
        int secondsDiff = (int)(timeDiff / 1000);
        int minutes = (secondsDiff / 60) % 60;
        int hours = (secondsDiff / 3600) % 24;
        int days = secondsDiff / (3600 * 24);

        Collection<String> info = new ArrayList<>();
        if (days != 0) {
            info.add(String.format("%dd", days));
        }
        if (hours != 0) {
            info.add(String.format("%dh", hours));
        }
        if (minutes != 0) {
            info.add(String.format("%dm", minutes));
        }
        return String.join(" ", info);
    }

    private static ChartColor getBkColor() {
        return ChartColor.valueOf(ThemeLoader.getCurrentTheme().getAppControlShadow().toColor(), (int) (255 * TRANSPARENCY_COEFF));
    }

    /**
     * Relative change times coeff, e.g. 50 to 55 with coeff 100 gives 10; a zero base returns the
     * localized not-available text instead of dividing by zero, and the caller still appends "%".
     */
    private static String formatDoubleDiff(double valueFrom, double valueTo, double coeff, int digitsToShow) {
        if (valueFrom == 0) {
            return L10N.getMessage(DrawingPaintersMessageBundle.NOT_AVAILABLE);
        }
        double diff = coeff * (valueTo - valueFrom) / valueFrom;
        return formatDouble(diff, digitsToShow);
    }

    /**
     * Rounds half-up to digitsToShow places; whole results print with no decimals, so 3.0001 at 2
     * digits gives "3" while 2.499 gives "2.50". The decimal form uses the default locale's
     * separator.
     */
    private static String formatDouble(double value, int digitsToShow) {
        double valueRounded = BigDecimal.valueOf(value).setScale(digitsToShow, RoundingMode.HALF_UP).doubleValue();
        if (valueRounded == (long)valueRounded) {
            return String.format("%d", (long)valueRounded);
        } else {
            return String.format(String.format("%%.%df", digitsToShow), valueRounded);
        }
    }

    private Collection<String> getInfoLines(ChartLine line, TimeAxisConverter timeConverter, ChartData<?> data) {
        Collection<String> textLines = new ArrayList<>();

        DrawingPoint firstPoint = getModel().getFirstPoint();
        DrawingPoint secondPoint = getModel().getSecondPoint();
        double firstPrice = firstPoint.getPrice();
        double secondPrice = secondPoint.getPrice();
        int digitsToShow = getModel().getDigitsToShow();

        // Signed difference, so a falling price shows as negative.
        String priceDiff = formatDouble(secondPrice - firstPrice, digitsToShow);
        String pricePctDiff = formatDoubleDiff(firstPrice, secondPrice, 100.0, digitsToShow) + "%";

        addPairOfStringsConditional(textLines, "%s (%s)",
            getModel().isShowPriceDiff(), "%s", priceDiff,
            getModel().isShowPriceDiffPct(), "%s", pricePctDiff);

        // Times are mapped to pixels and back to bar indices, so bars counts bar slots rather than
        // elapsed time and is negative when the second point comes first.
        int barIndex1 = timeConverter.convertPixelToBarIndex(timeConverter.convertTimeToPixels(firstPoint.getTime()));
        int barIndex2 = timeConverter.convertPixelToBarIndex(timeConverter.convertTimeToPixels(secondPoint.getTime()));
        int bars = barIndex2 - barIndex1;

        long timeDiff = secondPoint.getTime() - firstPoint.getTime();
        String timeDiffStr = timeDiffToString(timeDiff);
        addPairOfStringsConditional(textLines, "%d bars (%s)",
            getModel().isShowBarsNumber(), "%d bars", bars,
            getModel().isShowDateTimeDiff(), "%s", timeDiffStr);

        // Length of the on-screen line in pixels, truncated to an int, so it depends on the
        // current zoom.
        int distance = (int) StrictMath.hypot((line.getX1() - line.getX2()), (line.getY1() - line.getY2()));
        // Only the sign of the time difference is passed, which decides whether atan2ToDegrees
        // shifts the angle by 180.
        double angle = atan2ToDegrees(CommonPainterUtils.calculateAngle(line), Math.signum(timeDiff));
        addPairOfStringsConditional(textLines, "distance: %d px, angle: %d\u00ba",
            getModel().isShowPixelDistance(), "distance: %d px", distance,
            getModel().isShowAngle(), "angle: %d\u00ba", (int)angle);

        // Volume adds every bar between the two indices, counting both ends.
        if (getModel().isShowVolume()) {
            String volumeStr = NUMBER_FORMAT.format(calcVolumeBetweenBars(data, barIndex1, barIndex2));
            textLines.add(String.format("volume: %s", volumeStr));
        }

        return textLines;
    }

    /**
     * Sums candle volumes over the inclusive range in either order, offset by the data start
     * index; e.g. bars 5 and 3 cover three candles, and null candles are skipped.
     */
    private static long calcVolumeBetweenBars(ChartData<?> data, int barIndex1, int barIndex2) {
        long volume = 0;
        int startIndex = data.getStartIndex();
        ValueList<ChartCandle> allCandles = data.getAllCandles();
        for (int barIndex = Math.min(barIndex1, barIndex2); barIndex <= Math.max(barIndex1, barIndex2); ++barIndex) {
            ChartCandle element = allCandles.getElement(startIndex + barIndex);
            if (element != null) {
                volume += element.getOhlc().getVolume();
            }
        }
        return volume;
    }


    /**
     * Adds one line: the combined template when both values are on, the matching single template
     * when only one is, and nothing when neither is.
     */
    private static void addPairOfStringsConditional(Collection<String> lines, String template, boolean isValue1On, String template1, Object value1, boolean isValue2On, String template2, Object value2) {
        if (isValue1On && isValue2On) {
            lines.add(String.format(template, value1, value2));
        } else if (isValue1On) {
            lines.add(String.format(template1, value1));
        } else if (isValue2On) {
            lines.add(String.format(template2, value2));
        }
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        Container stylePanel = (Container) super.createStylePanel(settingsFactory);

        Component separator = Box.createVerticalStrut(25);
        stylePanel.add(separator);

        Box additionalOptionsBox = Box.createHorizontalBox();
        // The spinner allows 0 to 5 fractional digits.
        JSpinner digitsSpinner = settingsFactory.createIntegerSpinner(getModel().getDigitsToShow(), 0, 5);
        digitsSpinner.addChangeListener(e -> getModel().setDigitsToShow((Integer) digitsSpinner.getValue()));
        // Model changes made elsewhere, such as an undo or another panel, are pushed back into the
        // spinner.
        getModel().addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> digitsSpinner.setValue(getModel().getDigitsToShow())));
        JComponent label = (JComponent) settingsFactory.createLabel(LabelsUtil.buildLabelMessage(L10N.getMessage(SettingsPanelMessageBundle.FRACTIONAL_DIGITS)));
        ChartSwingUtilities.applySizeTo(label, Size.M);
        additionalOptionsBox.add(label);
        additionalOptionsBox.add(digitsSpinner);
        stylePanel.add(additionalOptionsBox);

        createCheckbox(settingsFactory, stylePanel, SettingsPanelMessageBundle.SHOW_PRICE_DIFFERENCE,
            getModel()::isShowPriceDiff, getModel()::setShowPriceDiff);

        createCheckbox(settingsFactory, stylePanel, SettingsPanelMessageBundle.SHOW_PRICE_DIFFERENCE_PCT,
            getModel()::isShowPriceDiffPct, getModel()::setShowPriceDiffPct);

        createCheckbox(settingsFactory, stylePanel, SettingsPanelMessageBundle.SHOW_BARS_NUMBER,
            getModel()::isShowBarsNumber, getModel()::setShowBarsNumber);

        createCheckbox(settingsFactory, stylePanel, SettingsPanelMessageBundle.SHOW_DATE_TIME_DIFFERENCE,
            getModel()::isShowDateTimeDiff, getModel()::setShowDateTimeDiff);

        createCheckbox(settingsFactory, stylePanel, SettingsPanelMessageBundle.SHOW_PIXELS_DISTANCE,
            getModel()::isShowPixelDistance, getModel()::setShowPixelDistance);

        createCheckbox(settingsFactory, stylePanel, SettingsPanelMessageBundle.SHOW_ANGLE,
            getModel()::isShowAngle, getModel()::setShowAngle);

        createCheckbox(settingsFactory, stylePanel, SettingsPanelMessageBundle.SHOW_VOLUME,
            getModel()::isShowVolume, getModel()::setShowVolume);

        // The action and model listeners only run on later changes, so the lock state is set once
        // here, after all checkboxes are registered.
        updateCheckboxesState();
        return stylePanel;
    }

    private void createCheckbox(DrawingsSettingsFactory<JComponent> settingsFactory, Container container, Enum<SettingsPanelMessageBundle> label, Supplier<Boolean> getter, Consumer<Boolean> setter) {
        AbstractButton checkBox = settingsFactory.createToggleableButton();
        checkBox.setSelected(getter.get());
        // Each user toggle writes to the model and then re-checks the lock, so switching off the
        // second-to-last metric disables the last one.
        checkBox.addActionListener(e -> {
            setter.accept(checkBox.isSelected());
            updateCheckboxesState();
        });
        // Keeps the checkbox in step with model changes made outside this panel, then re-applies
        // the lock rule.
        getModel().addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> {
            checkBox.setSelected(getter.get());
            updateCheckboxesState();
        }));
        checkboxes.add(checkBox);
        // Alignment 0 is FlowLayout.LEFT, with no gaps, so each checkbox sits flush against its
        // label.
        Container panel = DxJPanelFactory.createJPanel(new FlowLayout(0, 0, 0));
        panel.add(checkBox);
        panel.add((Component) settingsFactory.createLabel(L10N.getMessage(label)));
        container.add(Box.createVerticalStrut(5));
        container.add(panel);
    }

    // The last selected checkbox stays locked so at least one metric remains shown
    private void updateCheckboxesState() {
        int onFlags = getModel().getShownMetrics();
        for (AbstractButton ch: checkboxes) {
            // With one metric on, only its selected box is disabled and unselected boxes stay
            // clickable; with two or more on, every box is enabled.
            ch.setEnabled(onFlags > 1 || !ch.isSelected());
        }
    }
}
