/*
 * Builds, once at class load, an insertion-ordered registry that maps each DrawingMode to a model
 * class, a cursor image and a toolbar icon, all read as PNG resources beside this class. The
 * static block registers modes one by one through addDrawing and only then calls updateIconsWidth,
 * which pads narrower icons so all icons share one width. After that the public getters only read
 * the map. Each returns null for a mode that has no entry, including a mode whose cursor image
 * failed to load.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.ArrowModel;
import com.fenvetro.dxchartpro.drawing.ChannelModel;
import com.fenvetro.dxchartpro.drawing.CycleBracketsModel;
import com.fenvetro.dxchartpro.drawing.DisjointAngleModel;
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
import com.fenvetro.dxchartpro.drawing.PriceLevelModel;
import com.fenvetro.dxchartpro.drawing.RayModel;
import com.fenvetro.dxchartpro.drawing.RectangleModel;
import com.fenvetro.dxchartpro.drawing.RegressionChannelModel;
import com.fenvetro.dxchartpro.drawing.TextNoteModel;
import com.fenvetro.dxchartpro.drawing.TimeLevelModel;
import com.fenvetro.dxchartpro.drawing.TrendLineModel;
import com.fenvetro.dxchartpro.drawing.TriangleModel;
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
 * Static class that contains information about all drawings. If you add your own drawing, you
 * have to add it to this static class.
 */
public final class DrawingsInfo {
    private static final Logger log = LoggerFactory.getLogger(DrawingsInfo.class);

    /**
     * LinkedHashMap keeps registration order, so iterating getDrawings lists the modes in the
     * order of the static block below.
     */
    private static final Map<DrawingMode, DrawingInfo> DRAWINGS = new LinkedHashMap<>();

    static {
        // NO is registered with a null model class, so getModelClass returns null for it just as
        // it does for an unregistered mode.
        addDrawing(DrawingMode.NO, null, "no", "no");
        addDrawing(DrawingMode.PRICE_LEVEL, PriceLevelModel.class, "addPriceLevel", "pricelevel");
        addDrawing(DrawingMode.TIME_LEVEL, TimeLevelModel.class, "addTimeLevel", "timelevel");
        addDrawing(DrawingMode.TREND_LINE, TrendLineModel.class, "addTrendLine", "trendline");
        // Several modes reuse one resource pair: extended line, arrow and ray share the trend line
        // cursor and icon, and horizontal ray shares the price level ones.
        addDrawing(DrawingMode.EXTENDED_LINE, ExtendedLineModel.class, "addTrendLine", "trendline");
        addDrawing(DrawingMode.ARROW, ArrowModel.class, "addTrendLine", "trendline");
        addDrawing(DrawingMode.GAIN_LOSS_LINE, GainLossLineModel.class, "addGainLossLine", "gainLoss");
        addDrawing(DrawingMode.RAY, RayModel.class, "addTrendLine", "trendline");
        addDrawing(DrawingMode.HORIZONTAL_RAY, HorizontalRayModel.class, "addPriceLevel", "pricelevel");
        addDrawing(DrawingMode.CHANNEL, ChannelModel.class, "addChannel", "channel");
        addDrawing(DrawingMode.REGRESSION_CHANNEL, RegressionChannelModel.class, "addRegressionChannel", "regressionChannel");
        addDrawing(DrawingMode.PARALLEL_LINES, ParallelLinesModel.class, "addParallelLines", "parallelLines");
        addDrawing(DrawingMode.FLAT_TOP_BOTTOM, FlatTopBottomModel.class, "addChannel", "channel");
        addDrawing(DrawingMode.DISJOINT_ANGLE, DisjointAngleModel.class, "addChannel", "channel");
        addDrawing(DrawingMode.OVAL, OvalModel.class, "addOval", "oval");
        addDrawing(DrawingMode.INSCRIBED_OVAL, InscribedOvalModel.class, "addOval", "oval");
        addDrawing(DrawingMode.TEXT_NOTE, TextNoteModel.class, "addTextNote", "textnote");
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
        // Must run after the last addDrawing call, since the target width is the largest among all
        // registered icons.
        updateIconsWidth();
    }

    /**
     * Returns information about supported drawings.
     *
     * @return information about supported drawings
     * @see DrawingInfo
     */
    public static Map<DrawingMode, DrawingInfo> getDrawings() {
        // The returned view rejects put and remove but holds the same DrawingInfo objects, so it
        // already shows the icons as resized during class loading.
        return Collections.unmodifiableMap(DRAWINGS);
    }

    /**
     * Returns with Drawing Model Class by drawing type.
     *
     * @param mode drawing type
     * @return class of drawing of a specified type
     */
    public static Class<? extends DrawingModel> getModelClass(DrawingMode mode) {
        DrawingInfo info = DRAWINGS.get(mode);
        // Null both when the mode was never registered and when it was registered with a null
        // class, as NO is.
        return info != null ? info.getModelClass() : null;
    }

    /**
     * Returns drawing cursor by drawing type.
     *
     * @param mode drawing type
     * @return drawing cursor
     */
    public static BufferedImage getCursor(DrawingMode mode) {
        DrawingInfo info = DRAWINGS.get(mode);
        return info != null ? info.getCursor() : null;
    }

    /**
     * Returns drawing icon by drawing type.
     *
     * @param mode drawing type
     * @return drawing icon
     */
    public static Icon getIcon(DrawingMode mode) {
        DrawingInfo info = DRAWINGS.get(mode);
        return info != null ? info.getIcon() : null;
    }

    /**
     * Widens every icon narrower than the widest one so that all icons end up the same width. The
     * modes are collected into a set first and updated afterwards, and only the values are
     * changed, so no key is added or removed while the map is streamed. With an empty map the
     * maximum is 0 and nothing is resized.
     */
    private static void updateIconsWidth() {
        int maxWidth = DRAWINGS.values().stream().
            map(di -> di.getIcon().getIconWidth()).
            max(Comparator.naturalOrder()).
            orElse(0);
        // Icons already at the maximum width are left untouched; only strictly narrower ones are
        // redrawn.
        Set<DrawingMode> iconsToResize = DRAWINGS.entrySet().stream().
            filter(e -> e.getValue().getIcon().getIconWidth() < maxWidth).
            map(Map.Entry::getKey).
            collect(Collectors.toSet());
        iconsToResize.forEach(mode -> {
            DrawingInfo di = DRAWINGS.get(mode);
            di.setIcon(resizeIcon(di.getIcon(), maxWidth));
        });
    }

    /**
     * Draws the icon centred horizontally on a new canvas of newWidth and the original height.
     * Example: a 16-pixel icon widened to 20 is drawn at x = (20 - 16) / 2 = 2. For a 15-pixel
     * icon the integer division also gives 2, so the odd padding pixel falls on the right.
     */
    private static ImageIcon resizeIcon(ImageIcon icon, int newWidth) {
        int height = icon.getIconHeight();
        int width = icon.getIconWidth();
        // A new BufferedImage starts with every pixel zero, which in premultiplied ARGB is fully
        // transparent, so the padding columns stay see-through.
        BufferedImage newImage = new BufferedImage(newWidth, height, BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D g2d = newImage.createGraphics();
        g2d.drawImage(icon.getImage(), (newWidth - width) / 2, 0, width, height, null);
        g2d.dispose();
        return new ImageIcon(newImage);
    }

    /**
     * Reads the cursor image first. If that throws IOException, the error is logged and the mode
     * is not registered at all, so later lookups for it return null. The icon is loaded afterwards
     * from the second name. Registering the same mode twice replaces the earlier entry but keeps
     * its original position in the map.
     */
    private static void addDrawing(DrawingMode mode, Class<? extends InternalDrawingModel> model, String imageName,
        String iconName)
    {
        BufferedImage image;
        try {
            image = ImageIO.read(getResourceURL(imageName));
        } catch (IOException e) {
            log.error("Error loading image from resource {}", imageName);
            return;
        }
        DRAWINGS.put(mode, new DrawingInfo(model, image, new ImageIcon(getResourceURL(iconName))));
    }

    @NotNull
    private static URL getResourceURL(String name) {
        // The name gets ".png" appended and is resolved relative to this class's package, so
        // "trendline" means trendline.png next to this class. A missing resource makes
        // requireNonNull throw NullPointerException, which inside the static block fails
        // initialization of the whole class instead of skipping just that mode.
        return Objects.requireNonNull(DrawingsInfo.class.getResource(name + ".png"));
    }

    private DrawingsInfo() {
        // Throwing here also blocks instances created through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
