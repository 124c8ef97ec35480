/*
 * Paints a gain/loss line and, at its pixel midpoint, a rounded info box whose text lines report
 * price change, percent change, bar count, time span, pixel length, angle and summed volume, as
 * each model flag allows. drawInfoBox caches the box bounds in infoboxRect on each successful
 * paint. isPointOver, getTopBorder and getBottomBorder then read that cached rectangle, so they
 * only account for the box after a paint has happened. The settings panel adds a fractional-digits
 * spinner and one toggle per metric. Each is kept in step with the model both ways through model
 * listeners, and updateCheckboxesState stops the last shown metric from being switched off.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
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

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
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
import javax.swing.event.ChangeEvent;

import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle.GAINLOSSLINE_BARS;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle.GAINLOSSLINE_BARS_AND_TIME;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle.GAINLOSSLINE_DISTANCE_ANGLE;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle.GAINLOSSLINE_DISTANCE_PXLS;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle.GAINLOSSLINE_DISTANCE_PXLS_AND_ANGLE;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle.GAINLOSSLINE_ONE_VALUE_INFO;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle.GAINLOSSLINE_PRICE_WITH_PCT;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle.GAINLOSSLINE_VOLUME_INFO;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle.NOT_AVAILABLE;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.SHOW_ANGLE;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.SHOW_BARS_NUMBER;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.SHOW_DATE_TIME_DIFFERENCE;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.SHOW_PIXELS_DISTANCE;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.SHOW_PRICE_DIFFERENCE;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.SHOW_PRICE_DIFFERENCE_PCT;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.SHOW_VOLUME;
import static com.fenvetro.dxchartpro.utils.LabelsUtil.buildLabelMessage;

public class SwingGainLossLine extends BaseSwingExtendedLinePainter<GainLossLineModel, GainLossLinePainter> {
	/**
	 * Adds 5 pixels of padding on every side of the text; the label's preferred size, and so the
	 * box, includes this padding.
	 */
	private static final Border EMPTY_BORDER = new EmptyBorder(new Insets(5, 5, 5, 5));
	/**
	 * Alpha is zero, so the label paints no background of its own and only the rounded fill from
	 * getBkColor shows behind the text.
	 */
	private static final Color TRANSPARENT_COLOR = new Color(0, 0, 0, 0);
	/**
	 * Fraction of full alpha for the box background; 255 * 0.8 becomes 204 after the int cast in
	 * getBkColor.
	 */
	private static final double TRANSPARENCY_COEFF = .8;
	private static final NumberFormat NUMBER_FORMAT = NumberFormat.getInstance();

	/**
	 * Pixel bounds of the box from the latest drawInfoBox call that got past its early returns. It
	 * is null until then and is not reset when a later paint returns early.
	 */
	private Rectangle infoboxRect;
	/**
	 * Holds every toggle made by createCheckbox so their enabled state can be recomputed together;
	 * each createStylePanel call adds a new set.
	 */
	private final Collection<AbstractButton> checkboxes = new HashSet<>();

	public SwingGainLossLine(GainLossLineModel model, DrawingMarkerPainter markerPainter) {
		super(new GainLossLinePainter(model, markerPainter));
	}

	@Override
	protected boolean hasPointExtendedSettings() {
		return false;
	}

	@Override
	public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
		super.paint(g, data, drawingInfo);
		drawInfoBox(g, data, drawingInfo, false);
	}

	@Override
	public void paintActive(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
		// The int passed is the opposite of getBoxPosition: 1 when the box sits above the line
		// middle, 0 when below.
		paintActive(g, data, drawingInfo, getBoxPosition() == 0 ? 1 : 0);
		drawInfoBox(g, data, drawingInfo, true);
	}

	private void drawInfoBox(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo, boolean active) {
		// Nothing to show while the model has no valid prices
		if (Double.isNaN(getModel().getFirstPoint().getPrice()) || Double.isNaN(getModel().getSecondPoint().getPrice())) {
			return;
		}

		PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
		TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
		// Converts the model points to pixel coordinates and normalizes the line; the midpoint,
		// length and angle below are all taken from this line.
		ChartLine line = delegate.getLine(getModel(), timeAxisConverter, priceAxisConverter,
			drawingInfo.getReferencePriceProvider())
			.normalize();
		if (!line.isValid()) {
			return;
		}

		// The theme's active color is used only while the drawing is active and the settings panel
		// is closed; otherwise the model color is used.
		ChartColor color = active && !drawingInfo.isSettingsOpened()
			? ThemeLoader.getCurrentTheme().getActiveDrawingColor()
			: getModel().getColor();
		PrimitiveTextSettings text = PrimitiveTextSettings.builder()
				.hAlign(PrimitiveTextConstants.ALIGN_LEFT.getValue())
				.color(color).build();
		Collection<String> textLines = getInfoLines(line, timeAxisConverter, data);

		// Joins the lines with a <br> separator into one label text; if no metric is enabled, the
		// text is empty.
		JLabel textLabel = PrimitiveUtils.getLabelWithText(String.join("<br>", textLines),
				-1, -1, text, TRANSPARENT_COLOR);

		if (textLabel != null) {
			textLabel.setBorder(EMPTY_BORDER);
			// The label must have a real size before it is painted off-screen, and BufferedImage
			// rejects zero width or height. Because the border insets are part of the preferred
			// size, the size here is at least 10 by 10.
			textLabel.setSize(textLabel.getPreferredSize());
			textLabel.setOpaque(true);

			double middleX = (line.getX1() + line.getX2()) / 2;
			double middleY = (line.getY1() + line.getY2()) / 2;

			if (getBoxPosition() == 0) {
				// Example: with a midpoint y of 200 and a label height of 60, the box top becomes
				// 140, so the box's bottom edge meets the midpoint.
				middleY -= textLabel.getHeight(); // should be outside of line
			}

			// Renders the label into an off-screen premultiplied ARGB image, which is then copied
			// onto the chart canvas.
			BufferedImage holder = new BufferedImage(textLabel.getWidth(), textLabel.getHeight(),
					BufferedImage.TYPE_INT_ARGB_PRE);
			textLabel.paint(holder.getGraphics());

			// The background is filled before the image is drawn so the text ends up on top of the
			// semi-transparent box; the 5 is the corner rounding.
			g.setColor(getBkColor());
			// Saved for hit testing and for the top and bottom border extents; its top-left corner
			// is the same point where the image is drawn.
			infoboxRect = new Rectangle((int) middleX, (int) middleY, textLabel.getWidth(), textLabel.getHeight());
			g.fillRoundRect(infoboxRect.x, infoboxRect.y, infoboxRect.width, infoboxRect.height, 5);

			g.drawImage(holder, (int) middleX, (int) middleY);
		}
	}

	private int getBoxPosition() {
		// Uses the raw model values. Example: time +60000 and price +2 have the same sign, giving
		// 1 (below). A rising time with a falling or unchanged price gives 0, because signum(0) is
		// 0 and never equals ±1. A vertical line gives 0 for a falling or flat price and 1 for a
		// rising one.
		long timeDiff = (getModel().getSecondPoint().getTime() - getModel().getFirstPoint().getTime());
		double priceDiff = (getModel().getSecondPoint().getPrice() - getModel().getFirstPoint().getPrice());
		// 0 puts the info box above the line middle, 1 below it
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
	public boolean isPointOver(int x, int y,
		TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
		ReferencePriceProvider priceProvider)
	{
		if (super.isPointOver(x, y, timeConverter, priceConverter, priceProvider)) {
			return true;
		}

		// The info box counts as part of the drawing, so clicks on the box area from the last
		// paint also hit it.
		return infoboxRect != null && infoboxRect.contains(x, y);
	}

	@Override
	public double getBottomBorder(TimeAxisConverter timeConverter,
		PriceAxisConverter priceConverter,
		ReferencePriceProvider referencePriceProvider)
	{
		double parentBottom = super.getBottomBorder(timeConverter, priceConverter, referencePriceProvider);
		// Only a box placed below the midpoint extends the bottom extent. The line is not
		// normalized here, but the midpoint does not depend on point order. Example: a midpoint y
		// of 300 with a box height of 60 gives 360.
		if (infoboxRect != null && getBoxPosition() == 1) {
			// Use the same extra space as defined for text line.
			ChartLine line = delegate.getLine(getModel(), timeConverter, priceConverter, referencePriceProvider);
			if (line.isValid()) {
				parentBottom = Math.max(parentBottom, (line.getY1() + line.getY2()) / 2 + infoboxRect.height);
			}
		}
		return parentBottom;
	}

	@Override
	public double getTopBorder(TimeAxisConverter timeConverter,
		PriceAxisConverter priceConverter,
		ReferencePriceProvider referencePriceProvider)
	{
		double parentTop = super.getTopBorder(timeConverter, priceConverter, referencePriceProvider);
		// Mirrors getBottomBorder for a box above the midpoint. Example: a midpoint y of 300 with
		// a box height of 60 gives a top of 240.
		if (infoboxRect != null && getBoxPosition() == 0) {
			// Use the same extra space as defined for text line.
			ChartLine line = delegate.getLine(getModel(), timeConverter, priceConverter, referencePriceProvider);
			if (line.isValid()) {
				parentTop = Math.min(parentTop, (line.getY1() + line.getY2()) / 2 - infoboxRect.height);
			}
		}
		return parentTop;
	}

	private static double atan2ToDegrees(double atanRadians, double signumX) {
		// Converts radians to degrees with the sign flipped. When the time difference is negative,
		// the result is shifted by 180 toward the other side. Example: -0.5236 rad gives 30, and
		// with signumX -1 this becomes -150. A zero signumX applies no shift.
		double res = -atanRadians * 180 / Math.PI;

		if (signumX < 0) {
			if (res < 0) {
				res += 180;
			} else {
				res -= 180;
			}
		}
		return res;
	}

	private static String timeDiffToString(long timeDiff) {
		// Milliseconds are cut to whole seconds, and any leftover under a minute is dropped.
		// Example: 93,780,000 ms is 93,780 s, which gives "1d 2h 3m". Spans under a minute yield
		// an empty string. Negative spans give negative parts, because integer division truncates
		// toward zero (-90,000 ms gives "-1m").
		int secondsDiff = (int) (timeDiff / 1000);
		int minutes = secondsDiff / 60 % 60;
		int hours = secondsDiff / 3600 % 24;
		int days = secondsDiff / (3600 * 24);

		Collection<String> info = new ArrayList<String>();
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
		// The theme's control shadow color with alpha 204.
		return ChartColor.valueOf(ThemeLoader.getCurrentTheme().getAppControlShadow().toColor(),
			(int) (255 * TRANSPARENCY_COEFF));
	}

	private static String formatDoubleDiff(double firstPrice, double secondPrice, int digitsToShow) {
		// A percentage of a zero base is undefined, so the not-available message is returned; the
		// caller still appends "%". Example: 50 to 55 gives 10.0, which is formatted as "10".
		if (firstPrice == 0.0) {
			return L10N.getMessage(NOT_AVAILABLE);
		}
		double diff = 100.0 * (secondPrice - firstPrice) / firstPrice;
		return formatDouble(diff, digitsToShow);
	}

	private static String formatDouble(double value, int digitsToShow) {
		// Rounds HALF_UP at the chosen scale, and whole results print without decimals. Example:
		// 2.999 at 2 digits gives "3", while 1.2049 gives "1.20". BigDecimal.valueOf rejects NaN
		// and infinity; NaN prices are filtered out earlier in drawInfoBox.
		double valueRounded = BigDecimal.valueOf(value).setScale(digitsToShow, RoundingMode.HALF_UP).doubleValue();
		if (valueRounded == (long) valueRounded) {
			return String.format("%d", (long) valueRounded);
		} else {
			return String.format(String.format("%%.%df", digitsToShow), valueRounded);
		}
	}

	private Collection<String> getInfoLines(ChartLine line, TimeAxisConverter timeConverter, ChartData<?> data) {
		Collection<String> textLines = new ArrayList<String>();

		DrawingPoint firstPoint = getModel().getFirstPoint();
		DrawingPoint secondPoint = getModel().getSecondPoint();
		double firstPrice = firstPoint.getPrice();
		double secondPrice = secondPoint.getPrice();

		// price diff info
		int digitsToShow = getModel().getDigitsToShow();
		String priceDiff = formatDouble(secondPrice - firstPrice, digitsToShow);
		String pricePctDiff = formatDoubleDiff(firstPrice, secondPrice, digitsToShow) + "%";
		addPairOfStringsConditional(textLines, GAINLOSSLINE_PRICE_WITH_PCT,
			getModel().isShowPriceDiff(), GAINLOSSLINE_ONE_VALUE_INFO, priceDiff,
			getModel().isShowPriceDiffPct(), GAINLOSSLINE_ONE_VALUE_INFO, pricePctDiff);

		// time diff info
		int barIndex1 = timeConverter.convertPixelToBarIndex(
			timeConverter.convertTimeToPixels(firstPoint.getTime()));
		int barIndex2 = timeConverter.convertPixelToBarIndex(
			timeConverter.convertTimeToPixels(secondPoint.getTime()));
		int bars = barIndex2 - barIndex1;
		long timeDiff = secondPoint.getTime() - firstPoint.getTime();
		String timeDiffStr = timeDiffToString(timeDiff);
		addPairOfStringsConditional(textLines, GAINLOSSLINE_BARS_AND_TIME,
			getModel().isShowBarsNumber(), GAINLOSSLINE_BARS, bars,
			getModel().isShowDateTimeDiff(), GAINLOSSLINE_ONE_VALUE_INFO, timeDiffStr);

		// distance in pixels and angle info
		int distance = (int) StrictMath.hypot(line.getX1() - line.getX2(), line.getY1() - line.getY2());
		// The sign of the time difference tells atan2ToDegrees which way the line runs, so the
		// angle keeps its direction after normalization.
		double angle = atan2ToDegrees(CommonPainterUtils.calculateAngle(line), Math.signum(timeDiff));
		addPairOfStringsConditional(textLines, GAINLOSSLINE_DISTANCE_PXLS_AND_ANGLE,
			getModel().isShowPixelDistance(), GAINLOSSLINE_DISTANCE_PXLS, distance,
			getModel().isShowAngle(), GAINLOSSLINE_DISTANCE_ANGLE, (int) angle);

		// volume info
		if (getModel().isShowVolume()) {
			// Sums the volume over both bar indexes and every bar between them, then formats the
			// total with the locale-default number format.
			String volumeStr = NUMBER_FORMAT.format(calcVolumeBetweenBars(data, barIndex1, barIndex2));
			textLines.add(L10N.getMessage(GAINLOSSLINE_VOLUME_INFO, volumeStr));
		}

		return textLines;
	}

	private static double calcVolumeBetweenBars(ChartData<?> data, int barIndex1, int barIndex2) {
		double volume = 0;
		int startIndex = data.getStartIndex();
		ValueList<ChartCandle> allCandles = data.getAllCandles();
		// The range is inclusive at both ends and does not depend on order; bars 3 and 1 sum bars
		// 1, 2 and 3. Indexes are offset by the data's start index, and null candles are skipped.
		for (int barIndex = Math.min(barIndex1, barIndex2); barIndex <= Math.max(barIndex1, barIndex2); barIndex++) {
			ChartCandle element = allCandles.getElement(startIndex + barIndex);
			if (element != null) {
				volume += element.getOhlc().getVolumeAsDouble();
			}
		}
		return volume;
	}

	private static void addPairOfStringsConditional(
		Collection<String> lines,
		Enum<?> template,  boolean isValue1On,  Enum<?> template1,  Object value1,
		boolean isValue2On,  Enum<?> template2,  Object value2)
	{
		// Uses the combined template only when both values are on; otherwise it uses the single
		// template for the one that is on. When neither is on, no line is added, so that pair
		// takes no row in the box.
		if (isValue1On && isValue2On) {
			lines.add(L10N.getMessage(template, value1, value2));
		} else if (isValue1On) {
			lines.add(L10N.getMessage(template1, value1));
		} else if (isValue2On) {
			lines.add(L10N.getMessage(template2, value2));
		}
	}

	@Override
	protected Component createStylePanel(DrawingsSettingsFactory<JComponent> factory) {
		// Assumes the base panel is a Container so extra rows can be appended to it.
		Container stylePanel = (Container) super.createStylePanel(factory);
		Component separator = Box.createVerticalStrut(25);
		stylePanel.add(separator);
		Box additionalOptionsBox = Box.createHorizontalBox();
		// The spinner allows 0 to 5 fractional digits and starts from the model value.
		JSpinner digitsSpinner = factory.createIntegerSpinner(getModel().getDigitsToShow(), 0, 5);
		digitsSpinner.addChangeListener(
			(ChangeEvent ignore) -> getModel().setDigitsToShow((Integer) digitsSpinner.getValue()));
		// Pushes model changes made elsewhere back into the spinner, which keeps the two in step.
		getModel().addModelListener(
			TunableDrawingHelper.createDrawingModelChangeListener(() -> digitsSpinner.setValue(getModel().getDigitsToShow())));
		JComponent label = factory.createLabel(
			buildLabelMessage(L10N.getMessage(SettingsPanelMessageBundle.FRACTIONAL_DIGITS)));
		ChartSwingUtilities.applySizeTo(label, Size.M);
		additionalOptionsBox.add(label);
		additionalOptionsBox.add(digitsSpinner);
		stylePanel.add(additionalOptionsBox);

		createCheckbox(factory, stylePanel, SHOW_PRICE_DIFFERENCE,
			getModel()::isShowPriceDiff, getModel()::setShowPriceDiff);
		createCheckbox(factory, stylePanel, SHOW_PRICE_DIFFERENCE_PCT,
			getModel()::isShowPriceDiffPct, getModel()::setShowPriceDiffPct);
		createCheckbox(factory, stylePanel, SHOW_BARS_NUMBER,
			getModel()::isShowBarsNumber, getModel()::setShowBarsNumber);
		createCheckbox(factory, stylePanel, SHOW_DATE_TIME_DIFFERENCE,
			getModel()::isShowDateTimeDiff, getModel()::setShowDateTimeDiff);
		createCheckbox(factory, stylePanel, SHOW_PIXELS_DISTANCE,
			getModel()::isShowPixelDistance, getModel()::setShowPixelDistance);
		createCheckbox(factory, stylePanel, SHOW_ANGLE,
			getModel()::isShowAngle, getModel()::setShowAngle);
		createCheckbox(factory, stylePanel, SHOW_VOLUME,
			getModel()::isShowVolume, getModel()::setShowVolume);

		// Runs once every toggle exists, so the disabled state is correct when the panel first
		// appears.
		updateCheckboxesState();

		return stylePanel;
	}

	private void createCheckbox(DrawingsSettingsFactory<JComponent> factory, Container container,
		Enum<SettingsPanelMessageBundle> label,
		Supplier<Boolean> modelIsMetricVisible, Consumer<Boolean> setMetricVisible)
	{
		AbstractButton checkBox = factory.createToggleableButton();
		checkBox.setSelected(modelIsMetricVisible.get());
		// A click writes the flag into the model first, so that updateCheckboxesState reads the
		// new shown-metrics value.
		checkBox.addActionListener((ActionEvent ignore) -> {
			setMetricVisible.accept(checkBox.isSelected());
			updateCheckboxesState();
		});
		// Re-syncs this toggle and the enablement of all toggles whenever the model changes from
		// any source.
		getModel().addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(
			() -> {
				checkBox.setSelected(modelIsMetricVisible.get());
				updateCheckboxesState();
			})
		);
		checkboxes.add(checkBox);
		Container panel = DxJPanelFactory.createJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(checkBox);
		panel.add(factory.createLabel(L10N.getMessage(label)));
		// A 5-pixel gap goes before each toggle row.
		container.add(Box.createVerticalStrut(5));
		container.add(panel);
	}

	private void updateCheckboxesState() {
		int onFlags = getModel().getShownMetrics();
		for (AbstractButton checkBox : checkboxes) {
			// Example: when getShownMetrics returns 1, selected toggles are disabled and
			// unselected ones stay enabled, so the last shown metric cannot be cleared. At 2 or
			// more, every toggle is enabled.
			checkBox.setEnabled(onFlags > 1 || !checkBox.isSelected());
		}
	}
}
