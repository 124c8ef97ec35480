/*
 * Builds a static registry that maps each drawing mode to its model class, a cursor image and a
 * toolbar icon, all loaded from PNG resources beside this class. The static initializer registers
 * the modes through addDrawing and then calls updateIconsWidth, which pads narrower icons so that
 * all registered icons end up as wide as the widest one. Lookups by mode return null for any mode
 * absent from the map, and getDrawings exposes the whole map read-only, iterating in registration
 * order. A PNG missing from the classpath makes class initialization fail, while an IOException
 * while reading a cursor image only logs an error and leaves that mode out.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.ArcModel;
import com.fenvetro.dxchartpro.drawing.ArrowModel;
import com.fenvetro.dxchartpro.drawing.ChannelModel;
import com.fenvetro.dxchartpro.drawing.CurveModel;
import com.fenvetro.dxchartpro.drawing.CycleBracketsModel;
import com.fenvetro.dxchartpro.drawing.DatePriceRangeModel;
import com.fenvetro.dxchartpro.drawing.DateRangeModel;
import com.fenvetro.dxchartpro.drawing.DisjointAngleModel;
import com.fenvetro.dxchartpro.drawing.DownArrowModel;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.ExtendedLineModel;
import com.fenvetro.dxchartpro.drawing.FibExtensionsModel;
import com.fenvetro.dxchartpro.drawing.FibRaysModel;
import com.fenvetro.dxchartpro.drawing.FibRetracementModel;
import com.fenvetro.dxchartpro.drawing.FibTimeExtensionsModel;
import com.fenvetro.dxchartpro.drawing.FibTimeRatiosModel;
import com.fenvetro.dxchartpro.drawing.FibTimeSeriesModel;
import com.fenvetro.dxchartpro.drawing.FibonacciCirclesModel;
import com.fenvetro.dxchartpro.drawing.FibonacciSpiralModel;
import com.fenvetro.dxchartpro.drawing.FlatTopBottomModel;
import com.fenvetro.dxchartpro.drawing.GainLossLineModel;
import com.fenvetro.dxchartpro.drawing.HorizontalRayModel;
import com.fenvetro.dxchartpro.drawing.InscribedOvalModel;
import com.fenvetro.dxchartpro.drawing.InternalDrawingModel;
import com.fenvetro.dxchartpro.drawing.OvalModel;
import com.fenvetro.dxchartpro.drawing.ParallelLinesModel;
import com.fenvetro.dxchartpro.drawing.PitchforkModel;
import com.fenvetro.dxchartpro.drawing.PriceLabelModel;
import com.fenvetro.dxchartpro.drawing.PriceLevelModel;
import com.fenvetro.dxchartpro.drawing.PriceRangeModel;
import com.fenvetro.dxchartpro.drawing.RangeVolumeProfileModel;
import com.fenvetro.dxchartpro.drawing.RayModel;
import com.fenvetro.dxchartpro.drawing.RectangleModel;
import com.fenvetro.dxchartpro.drawing.RegressionChannelModel;
import com.fenvetro.dxchartpro.drawing.RegressionTrendModel;
import com.fenvetro.dxchartpro.drawing.TextNoteModel;
import com.fenvetro.dxchartpro.drawing.TimeLevelModel;
import com.fenvetro.dxchartpro.drawing.TrendLineModel;
import com.fenvetro.dxchartpro.drawing.TriangleModel;
import com.fenvetro.dxchartpro.drawing.UpArrowModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Associates {@link DrawingMode}s with their model classes,
 * mouse cursor images and toolbar icons.
 */
public final class DrawingsInfo {
    /**
     * Used only by addDrawing, to report a cursor image that could not be read.
     */
    private static final Logger log = LoggerFactory.getLogger(DrawingsInfo.class);
    /**
     * A LinkedHashMap keeps insertion order, so anyone iterating getDrawings sees the modes in the
     * order they are registered below.
     */
    private static final Map<DrawingMode, DrawingInfo> DRAWINGS = new LinkedHashMap<>();
    static {
        // NO is registered with a null model class, so getModelClass(NO) returns null just as for
        // an unregistered mode, yet NO still gets a cursor and an icon that take part in width
        // padding.
        addDrawing(DrawingMode.NO, null, "no", "no");
        addDrawing(DrawingMode.PRICE_LEVEL, PriceLevelModel.class, "addPriceLevel", "pricelevel");
        addDrawing(DrawingMode.TIME_LEVEL, TimeLevelModel.class, "addTimeLevel", "timelevel");
        addDrawing(DrawingMode.TREND_LINE, TrendLineModel.class, "addTrendLine", "trendline");
        // Several modes share resource names (extended line, arrow and ray reuse the trend-line
        // images, horizontal ray reuses price level, flat top/bottom and disjoint angle reuse
        // channel, inscribed oval reuses oval). Each mode still gets its own DrawingInfo and its
        // own loaded image.
        addDrawing(DrawingMode.EXTENDED_LINE, ExtendedLineModel.class, "addTrendLine", "trendline");
        addDrawing(DrawingMode.ARROW, ArrowModel.class, "addTrendLine", "trendline");
        addDrawing(DrawingMode.GAIN_LOSS_LINE, GainLossLineModel.class, "addGainLossLine", "gainLoss");
        addDrawing(DrawingMode.RAY, RayModel.class, "addTrendLine", "trendline");
        addDrawing(DrawingMode.HORIZONTAL_RAY, HorizontalRayModel.class, "addPriceLevel", "pricelevel");
        addDrawing(DrawingMode.CHANNEL, ChannelModel.class, "addChannel", "channel");
        addDrawing(DrawingMode.REGRESSION_CHANNEL, RegressionChannelModel.class, "addRegressionChannel", "regressionChannel");
        addDrawing(DrawingMode.REGRESSION_TREND, RegressionTrendModel.class, "addRegressionTrend", "regressionTrend");
        addDrawing(DrawingMode.PARALLEL_LINES, ParallelLinesModel.class, "addParallelLines", "parallelLines");
        addDrawing(DrawingMode.FLAT_TOP_BOTTOM, FlatTopBottomModel.class, "addChannel", "channel");
        addDrawing(DrawingMode.DISJOINT_ANGLE, DisjointAngleModel.class, "addChannel", "channel");
        addDrawing(DrawingMode.OVAL, OvalModel.class, "addOval", "oval");
        addDrawing(DrawingMode.INSCRIBED_OVAL, InscribedOvalModel.class, "addOval", "oval");
        addDrawing(DrawingMode.TEXT_NOTE, TextNoteModel.class, "addTextNote", "textnote");
        // The three pitchfork modes map to different nested classes of PitchforkModel, each with
        // its own resource names.
        addDrawing(DrawingMode.PITCHFORK, PitchforkModel.PitchforkOriginalModel.class, "addPitchfork", "pitchfork");
        addDrawing(DrawingMode.SCHIFF_PITCHFORK, PitchforkModel.PitchforkSchiffModel.class, "addSchiffPitchfork", "schiffpitchfork");
        addDrawing(DrawingMode.MODIFIED_SCHIFF_PITCHFORK, PitchforkModel.PitchforkModifiedSchiffModel.class, "addModSchiffPitchfork", "modschiffpitchfork");
        addDrawing(DrawingMode.FIBONACCI_CIRCLES, FibonacciCirclesModel.class, "addFibCircle", "fibCircle");
        addDrawing(DrawingMode.FIBONACCI_EXTENSIONS, FibExtensionsModel.class, "addFibExtensions", "fibExtensions");
        addDrawing(DrawingMode.FIBONACCI_RETRACEMENT, FibRetracementModel.class, "addRetracement", "retracement");
        addDrawing(DrawingMode.FIBONACCI_RAYS, FibRaysModel.class, "addRays", "rays");
        addDrawing(DrawingMode.FIBONACCI_SPIRAL, FibonacciSpiralModel.class, "addFibSpiral", "fibSpiral");
        addDrawing(DrawingMode.FIBONACCI_TIME_RATIOS, FibTimeRatiosModel.class, "addFibTimeRatios", "fibTimeRatios");
        addDrawing(DrawingMode.FIBONACCI_TIME_EXTENSIONS, FibTimeExtensionsModel.class, "addFibTimeExtensions", "fibTimeExtensions");
        addDrawing(DrawingMode.FIBONACCI_TIME_SERIES, FibTimeSeriesModel.class, "addFibTimeSeries", "fibTimeSeries");
        addDrawing(DrawingMode.CYCLE_BRACKETS, CycleBracketsModel.class, "addCycleBrackets", "cyclebrackets");
        addDrawing(DrawingMode.RECTANGLE, RectangleModel.class, "addRectangle", "rectangle");
        addDrawing(DrawingMode.TRIANGLE, TriangleModel.class, "addTriangle", "triangle");
        addDrawing(DrawingMode.ARC, ArcModel.class, "addArc", "arc");
        addDrawing(DrawingMode.CURVE, CurveModel.class, "addCurve", "curve");
        addDrawing(DrawingMode.PRICE_RANGE, PriceRangeModel.class, "addPriceRange", "priceRange");
        addDrawing(DrawingMode.DATE_RANGE, DateRangeModel.class, "addDateRange", "dateRange");
        addDrawing(DrawingMode.DATE_PRICE_RANGE, DatePriceRangeModel.class, "addDatePriceRange", "datePriceRange");
        addDrawing(DrawingMode.PRICE_LABEL, PriceLabelModel.class, "addPriceLabel", "priceLabel");
        addDrawing(DrawingMode.RANGE_VOLUME_BY_PRICE, RangeVolumeProfileModel.class, "addRangeVolume", "rangeVolume");
        addDrawing(DrawingMode.UP_ARROW, UpArrowModel.class, "addUpArrow", "upArrow");
        addDrawing(DrawingMode.DOWN_ARROW, DownArrowModel.class, "addDownArrow", "downArrow");
        // Must stay after every addDrawing call, because it measures the widest icon among the
        // entries present at that moment; a mode added later would not be padded.
        updateIconsWidth();
    }

    /**
     * Returns an unmodifiable view rather than a copy: callers cannot add or remove modes, but
     * they get the same DrawingInfo instances held here.
     */
    public static Map<DrawingMode, DrawingInfo> getDrawings() {
        return Collections.unmodifiableMap(DRAWINGS);
    }

    /**
     * Returns null both for NO, which is registered with a null class, and for a mode that is
     * missing because its cursor failed to load.
     */
    public static Class<? extends DrawingModel> getModelClass(DrawingMode mode) {
        DrawingInfo info = DRAWINGS.get(mode);
        return info != null ? info.getModelClass() : null;
    }

    /**
     * Null when the mode has no entry, for example after its cursor image failed to load.
     */
    public static BufferedImage getCursor(DrawingMode mode) {
        DrawingInfo info = DRAWINGS.get(mode);
        return info != null ? info.getCursor() : null;
    }

    /**
     * After static initialization this is the padded icon, so all icons returned here share one
     * width.
     */
    public static Icon getIcon(DrawingMode mode) {
        DrawingInfo info = DRAWINGS.get(mode);
        return info != null ? info.getIcon() : null;
    }

    // pads narrower icons so that all icons have the width of the widest one
    private static void updateIconsWidth() {
        // The orElse(0) applies only to an empty map, and then the filter below selects nothing.
        int maxWidth = DRAWINGS.values().stream().map(di -> di.getIcon().getIconWidth()).max(Comparator.naturalOrder()).orElse(0);
        // Keys are collected first and icons replaced in a second pass. Example: widths 16, 20 and
        // 24 give maxWidth 24; the 16- and 20-wide icons are replaced and the 24-wide one is kept
        // as is.
        Set<DrawingMode> iconsToResize = DRAWINGS.entrySet().stream()
            .filter((e) -> e.getValue().getIcon().getIconWidth() < maxWidth)
            .map(Map.Entry::getKey)
            .collect(Collectors.toSet());
        iconsToResize.forEach((mode) -> {
                DrawingInfo di = DRAWINGS.get(mode);
                // setIcon only swaps the icon inside the existing DrawingInfo, so the map's keys
                // and order are unchanged.
                di.setIcon(resizeIcon(di.getIcon(), maxWidth));
            }
        );
    }

    /**
     * Draws the icon onto a new transparent canvas that is newWidth wide and keeps the original
     * height. It relies on newWidth being at least the icon's width, which the filter in
     * updateIconsWidth guarantees.
     */
    private static ImageIcon resizeIcon(ImageIcon icon, int newWidth) {
        int height = icon.getIconHeight();
        int width = icon.getIconWidth();
        // A new BufferedImage starts fully transparent, so the added side padding stays invisible.
        BufferedImage newImage = new BufferedImage(newWidth, height, BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D g2d = newImage.createGraphics();
        // adjust (horizontal) position of the old image
        g2d.drawImage(icon.getImage(), (newWidth - width) / 2, 0, width, height, null);
        // Releases the graphics context once drawing is done; the pixels already written stay in
        // newImage.
        g2d.dispose();
        return new ImageIcon(newImage);
    }

    /**
     * imageName names the cursor image and iconName the toolbar icon; both are looked up as name
     * plus ".png".
     */
    private static void addDrawing(DrawingMode mode, Class<? extends InternalDrawingModel> model,
                                   String imageName, String iconName) {
        BufferedImage image;
        try {
            // If the resource is missing, getResourceURL throws before any read is attempted, and
            // that exception escapes the static initializer.
            image = ImageIO.read(getResourceURL(imageName));
        } catch (IOException e) {
            log.error("Error loading image from resource {}", imageName);
            // The whole mode is skipped, so every lookup for it later returns null.
            return;
        }
        // The icon is loaded only after the cursor succeeded; a missing icon resource also throws
        // from getResourceURL.
        DRAWINGS.put(mode, new DrawingInfo(model, image, new ImageIcon(getResourceURL(iconName))));
    }

    @NotNull
    private static URL getResourceURL(String name) {
        // Class.getResource resolves a relative name against this class's package and returns null
        // when nothing is found; requireNonNull turns that into a NullPointerException, so a
        // missing PNG fails at once.
        return Objects.requireNonNull(DrawingsInfo.class.getResource(name + ".png"));
    }

    private DrawingsInfo() {
        // Throwing, rather than only keeping the constructor private, also blocks instantiation
        // through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
