/*
 * Supplies mouse cursors for drawing modes, all built once when the class loads. Most are custom
 * toolkit cursors made from PNG images found next to SwingDrawing; the vertical-resize cursor is
 * the platform's predefined north-resize cursor. chooseCursor maps each mode to one of these
 * shared constants, so every instance hands out the same cursor objects. Several modes reuse one
 * image, such as the channel picture for channel, flat top/bottom and disjoint angle.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;

public class DrawingCursors implements Cursors {
    /**
     * Must stay declared above the cursor constants: static fields initialize in text order, and
     * loadCursor reads the hot-spot coordinates from this parser while those constants are being
     * built.
     */
    private static final StylesParser styles = StylesParser.instantiate();

    /**
     * Public and shared, so other code can use a cursor directly without going through
     * chooseCursor.
     */
    public static final Cursor
            VERTICAL_RESIZE = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR),
            PRICELEVEL = loadCursor(SwingDrawing.class.getResource("addPriceLevel.png")),
            TIMELEVEL = loadCursor(SwingDrawing.class.getResource("addTimeLevel.png")),
            TRENDLINE = loadCursor(SwingDrawing.class.getResource("addTrendLine.png")),
            CHANNEL = loadCursor(SwingDrawing.class.getResource("addChannel.png")),
            FLAT_TOP_BOTTOM = loadCursor(SwingDrawing.class.getResource("addChannel.png")),
            DISJOINT_ANGLE = loadCursor(SwingDrawing.class.getResource("addChannel.png")),
            OVAL = loadCursor(SwingDrawing.class.getResource("addOval.png")),
            INSCRIBED_OVAL = loadCursor(SwingDrawing.class.getResource("addOval.png")),
            TEXT_NOTE = loadCursor(SwingDrawing.class.getResource("addTextNote.png")),
            ORIGINAL_PITCHFORK = loadCursor(SwingDrawing.class.getResource("addPitchfork.png")),
            SCHIFF_PITCHFORK = loadCursor(SwingDrawing.class.getResource("addSchiffPitchfork.png")),
            MODIFIED_SCHIFF_PITCHFORK = loadCursor(SwingDrawing.class.getResource("addModSchiffPitchfork.png")),
            FIBONACCI_CIRCLES = loadCursor(SwingDrawing.class.getResource("addFibCircle.png")),
            RETRACEMENT = loadCursor(SwingDrawing.class.getResource("addRetracement.png")),
            FIBONACCI_RAYS = loadCursor(SwingDrawing.class.getResource("addRays.png")),
            EXTENDED_LINE = loadCursor(SwingDrawing.class.getResource("addTrendLine.png")),
            ARROW = loadCursor(SwingDrawing.class.getResource("addTrendLine.png")),
            RAY = loadCursor(SwingDrawing.class.getResource("addTrendLine.png")),
            HORIZONTAL_RAY = loadCursor(SwingDrawing.class.getResource("addPriceLevel.png"));

    @Override
    public Cursor chooseCursor(DrawingMode mode) {
        // Switching on a null mode throws NullPointerException. NO gives the platform default
        // cursor, and any mode without a case here throws IllegalArgumentException, so each new
        // DrawingMode needs its own case.
        switch (mode) {
            case PRICE_LEVEL:
                return PRICELEVEL;
            case TIME_LEVEL:
                return TIMELEVEL;
            case TREND_LINE:
                return TRENDLINE;
            case CHANNEL:
                return CHANNEL;
            case FLAT_TOP_BOTTOM:
                return FLAT_TOP_BOTTOM;
            case DISJOINT_ANGLE:
                return DISJOINT_ANGLE;
            case OVAL:
                return OVAL;
            case INSCRIBED_OVAL:
                return INSCRIBED_OVAL;
            case TEXT_NOTE:
                return TEXT_NOTE;
            case PITCHFORK:
                return ORIGINAL_PITCHFORK;
            case SCHIFF_PITCHFORK:
                return SCHIFF_PITCHFORK;
            case MODIFIED_SCHIFF_PITCHFORK:
                return MODIFIED_SCHIFF_PITCHFORK;
            case FIBONACCI_CIRCLES:
                return FIBONACCI_CIRCLES;
            case FIBONACCI_RETRACEMENT:
                return RETRACEMENT;
            case FIBONACCI_RAYS:
                return FIBONACCI_RAYS;
            case EXTENDED_LINE:
                return EXTENDED_LINE;
            case ARROW:
                return ARROW;
            case RAY:
                return RAY;
            case HORIZONTAL_RAY:
                return HORIZONTAL_RAY;
            case NO:
                return Cursor.getDefaultCursor();
            default:
                throw new IllegalArgumentException("Unexpected drawing mode: " + mode);
        }
    }

    @Override
    public Cursor getVerticalResize() {
        return VERTICAL_RESIZE;
    }

    /**
     * Builds a custom cursor from the image at the given URL. Every drawing cursor uses the same
     * hot spot from the style settings, and the URL's file part becomes the cursor's accessibility
     * name.
     */
    private static Cursor loadCursor(URL resource) {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Image image = toolkit.createImage(resource);
        Point hotSpot = new Point(styles.DRAWING_CURSOR_TOOLKIT_CUSTOM_CURSOR_HOT_SPOT_X,
           styles.DRAWING_CURSOR_TOOLKIT_CUSTOM_CURSOR_HOT_SPOT_Y);
        return toolkit.createCustomCursor(image, hotSpot, resource.getFile());
    }
}
