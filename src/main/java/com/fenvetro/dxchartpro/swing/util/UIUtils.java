package com.fenvetro.dxchartpro.swing.util;

import com.fenvetro.dxchartpro.swing.ui.ChartPopup;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.util.DoubleUtils;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ColorUIResource;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for UI manipulations
 */
public final class UIUtils {
    private static final Logger log = LoggerFactory.getLogger(UIUtils.class);
    private static final int DEFAULT_SCREEN_RESOLUTION = 96;
    private static final int LABEL_CUT_OFF_FROM_THE_RIGHT_FIX = 6;
    /**
     * Any OS name containing "win" counts as Windows.
     */
    private static final boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("win");
    private static final double PROBLEMATIC_SCALE_FACTOR = 1.5;
    private static Border default_option_border;
    private static final String OPTION_PANE_BORDER = "OptionPane.border";
    private static final boolean IS_HEADLESS = GraphicsEnvironment.isHeadless();
    private static final Toolkit TOOLKIT = Toolkit.getDefaultToolkit();
    private static final Set<Integer> MOUSE_CLICK_EVENTS = Set.of(MouseEvent.MOUSE_CLICKED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED);
    private static final Collection<Function<MouseEvent, MouseEvent>> MOUSE_EVENTS_ADAPTATIONS = new ArrayList<>();
    private static final Map<Rectangle, Double> SCREEN_SCALES = new HashMap<>();

    public static boolean isMac = "com.apple.laf.AquaLookAndFeel".equals(UIManager.getSystemLookAndFeelClassName());

    public static boolean isJavaFx;

    static {
        installScreenResizeListener();
        isJavaFx = System.getProperty("javafx.version") != null;
        MOUSE_EVENTS_ADAPTATIONS.add(UIUtils::macosCtrlLeftClickToRightClickAdaptation);
    }

    /**
     * Adjusts window bounds and position to fit best usable screen bounds.
     *
     * @param x      window x
     * @param y      window y
     * @param width  window width
     * @param height window height
     * @return best adjusted window bounds
     * @see UIUtils#adjustBounds(Rectangle)
     */
    @SuppressWarnings("javadoc")
    public static Rectangle adjustBounds2(int x, int y, int width, int height) {
        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        Rectangle frameBounds = new Rectangle(x, y, width, height);
        boolean ownsBound = false;
        for (GraphicsDevice device : devices) {
            Rectangle rect = device.getDefaultConfiguration().getBounds().intersection(frameBounds);
            // A screen "owns" the frame when it covers more than 10% of the frame's area; for an
            // 800x600 frame that is anything over 48000 square pixels. If no screen reaches that,
            // the frame is moved onto the screen it overlaps most.
            if (!rect.isEmpty() && rect.width * rect.height > 0.1 * frameBounds.height * frameBounds.width) {
                ownsBound = true;
                break;
            }
        }
        return !ownsBound ? adjustBounds(frameBounds) : frameBounds;
    }

    /**
     * Sets adjusted bounds of {@code frameToSetBounds}, using
     * {@code adjustBounds2}; an unset x or y ({@code Integer.MIN_VALUE})
     * is replaced by a position centering the given default width and height.
     *
     * @param frameToSetBounds    frame to set bounds in
     * @param bounds      intended bounds of frame
     * @param defaultWidth  width used to center the frame when x is unset
     * @param defaultHeight height used to center the frame when y is unset
     * @see UIUtils#adjustBounds2
     */
    public static void setFrameBounds(Component frameToSetBounds, Rectangle bounds, int defaultWidth, int defaultHeight) {
        Dimension screenRes = TOOLKIT.getScreenSize();
        // Centers the default size on the primary screen only; the result is used only for a
        // coordinate left unset as Integer.MIN_VALUE.
        int defaultX = screenRes.width / 2 - defaultWidth / 2;
        int defaultY = screenRes.height / 2 - defaultHeight / 2;

        Rectangle frameBounds = UIUtils.adjustBounds2((bounds.x == Integer.MIN_VALUE) ? defaultX : bounds.x,
                (bounds.y == Integer.MIN_VALUE) ? defaultY : bounds.y, bounds.width, bounds.height);

        frameToSetBounds.setBounds(frameBounds);
        frameToSetBounds.validate();
    }

    /**
     * Column widths come from the widest rendered cell plus 10 pixels of padding; header width is
     * not considered, and an empty table sets the width to 10.
     */
    public static void adjustColumnSizes(JTable table, boolean setMinSize, boolean setMaxSize, boolean setPreferredSize,
        int excludeColumn) {
        TableColumnModel colModel = table.getColumnModel();

        for (int i = 0; i < table.getColumnCount(); i++) {
            if (i == excludeColumn) {
                continue;
            }

            TableColumn col = colModel.getColumn(i);
            int width = 0;

            for (int r = 0; r < table.getRowCount(); r++) {
                TableCellRenderer renderer = table.getCellRenderer(r, i);
                Component comp = renderer.getTableCellRendererComponent(table, table.getValueAt(r, i), false, false, r, i);

                width = Math.max(width, comp.getPreferredSize().width);
            }

            if (setMaxSize) {
                col.setMaxWidth(width + 10);
            }

            if (setMinSize) {
                col.setMinWidth(width + 10);
            }

            if (setPreferredSize) {
                col.setPreferredWidth(width + 10);
            }
        }
    }

    /**
     * Adjusts position of a span of size {@code size} along one screen axis
     * so that it lies within the screen:
     * <ul>
     *   <li>If {@code position} is before the screen start, the screen start is used.</li>
     *   <li>If the span fits within the screen, {@code position} remains the same.</li>
     *   <li>Otherwise the span is aligned to the screen end, but never before the screen start.</li>
     * </ul>
     *
     * @param position    initial coordinate
     * @param size        size amount along axe
     * @param screenStart starting point along axe
     * @param screenSize  size along axe
     * @return best adjusted position
     */
    private static int adjustPosition(int position, int size, int screenStart, int screenSize) {
        // Example: position 1900, size 300, screen starting at 0 and 1920 wide gives 1620. A span
        // wider than the screen is pinned to the screen start, so its far end spills over rather
        // than its start.
        return position < screenStart ? screenStart :
                (position + size <= screenStart + screenSize ? position : screenStart + Math.max(0, screenSize - size));
    }

    /**
     * Widens the label on scaled Windows displays so that the last letter
     * of the text is not cut off
     *
     * @param jLabel component to fix
     */
    public static void fixJlabelRighthandsideCutOff(JComponent jLabel, String textToDisplay) {
        if (IS_WINDOWS) {
            int windowsScaleFix = getWindowsScaleFix(jLabel);
            if (windowsScaleFix > 0) {
                int precedentHeight = jLabel.getPreferredSize().height;
                // Width is the text width plus the scale fix; the current height is kept, so only
                // the width changes.
                int width = jLabel.getFontMetrics(jLabel.getFont()).stringWidth(textToDisplay) + windowsScaleFix;
                Insets insets = jLabel.getInsets();
                Dimension preferredSize = new Dimension(width + insets.left + insets.right, precedentHeight);
                jLabel.setPreferredSize(preferredSize);
                jLabel.setSize(preferredSize);
            }
        }
    }

    public static boolean isChartPopupOpened() {
        return Arrays.stream(Window.getWindows()).anyMatch(wnd -> wnd instanceof ChartPopup && wnd.isShowing());
    }

    public static MouseEvent adaptMouseEventToPlatform(@NotNull MouseEvent event) {
        // Adaptations run in registration order and each one receives the result of the previous
        // one, so a later adaptation sees the already rewritten event.
        for (Function<MouseEvent, MouseEvent> adaptation : MOUSE_EVENTS_ADAPTATIONS) {
            event = adaptation.apply(event);
        }
        return event;
    }

    private static MouseEvent macosCtrlLeftClickToRightClickAdaptation(MouseEvent src) {
        // Only macOS press, release and click events are rewritten; drags, moves and wheel events
        // pass through unchanged.
        if (!isMac || !MOUSE_CLICK_EVENTS.contains(src.getID())) {
            return src;
        }
        boolean isCtrlDown = src.isControlDown();
        if (isCtrlDown && SwingUtilities.isLeftMouseButton(src)) {
            // clear the ctrl-down flag
            int newModifiers = src.getModifiersEx() ^ InputEvent.CTRL_DOWN_MASK;
            // BUTTON1_DOWN_MASK is only present on pressed events and drags, so released and
            // clicked events skip this step and keep their other modifier bits.
            if ((newModifiers & InputEvent.BUTTON1_DOWN_MASK) != 0) {
                // unset BUTTON1_DOWN_MASK and toggle BUTTON2_DOWN_MASK
                newModifiers ^= (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK);
            }

            // The rebuilt event reports itself as a single right click (BUTTON3) and as a popup
            // trigger, so Control plus left click on macOS opens context menus the way a right
            // click does elsewhere.
            return new MouseEvent(src.getComponent(),
                src.getID(),
                src.getWhen(),
                newModifiers,
                src.getX(),
                src.getY(),
                //clickCount
                1,
                true,
                MouseEvent.BUTTON3
                );
        } else {
            return src;
        }
    }

    public static boolean isCtrlSwitcher(@NotNull InputEvent e) {
        // The platform "control" modifier is Command (Meta) on macOS and Ctrl elsewhere.
        return !isMac && e.isControlDown() || isMac && e.isMetaDown();
    }

    public static boolean anySwitcher(InputEvent e) {
        return e.isShiftDown() || isCtrlSwitcher(e) || e.isAltDown();
    }

    @NotNull
    private static GraphicsDevice getOwnerDevice(Rectangle bounds) {
        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        int bestSquare = 0;
        // Falls back to the first device when the bounds overlap no screen; this assumes at least
        // one screen device exists.
        GraphicsDevice bestDevice = devices[0];
        for (GraphicsDevice device : devices) {
            Rectangle rect = device.getDefaultConfiguration().getBounds().intersection(bounds);
            // The intersection of disjoint rectangles has non-positive width or height, and a
            // product of two negatives is positive, so it counts as no overlap.
            int currentSquare = rect.isEmpty() ? 0 : rect.width * rect.height;
            if (currentSquare > bestSquare) {
                bestDevice = device;
                bestSquare = currentSquare;
            }
        }
        return bestDevice;
    }

    /**
     * <p> Adjust bounds of rectangle {@code bounds} to fit best usable screen
     * bounds.</p>
     *
     * The principles of the adjust:
     * <ol>
     *     <li> Preserves width and height of {@code bounds}.</li>
     *     <li> Moves {@code bounds} inside the usable bounds of the screen it overlaps most.</li>
     *  </ol>
     *
     * @param bounds window bounds
     * @return best adjusted revised bounds
     */
    @SuppressWarnings("JavadocReference")
    public static Rectangle adjustBounds(Rectangle bounds) {
        log.debug("adjustBounds {}", bounds);
        Rectangle maximumWindowBounds = getUsableBounds(getOwnerDevice(bounds));

        int adjustedX = adjustPosition(bounds.x, bounds.width, maximumWindowBounds.x, maximumWindowBounds.width);
        int adjustedY = adjustPosition(bounds.y, bounds.height, maximumWindowBounds.y, maximumWindowBounds.height);
        Rectangle result = new Rectangle(adjustedX, adjustedY, bounds.width, bounds.height);
        log.debug("adjustBounds {}", result);
        return result;
    }

    /**
     * Fits rectangle {@code bounds} to fit best usable screen bounds.
     * Affects only size (not position) of the rectangle. Thus it may lead to shrinking size.
     *
     * @param bounds window bounds
     * @return best adjusted size of the rectangle
     */
    public static Rectangle fitScreen(Rectangle bounds) {
        log.debug("fitScreen {}", bounds);
        Rectangle maximumWindowBounds = getUsableBounds(getOwnerDevice(bounds));

        // The offset from the usable area's origin is clamped at zero, so a frame starting left of
        // or above the usable area is measured as if it started at the usable origin.
        int xPosOnDisplay = Math.max(bounds.x - maximumWindowBounds.x, 0);
        int yPosOnDisplay = Math.max(bounds.y - maximumWindowBounds.y, 0);

        // Only shrinks: width and height never grow beyond the requested size, and the position is
        // kept even if the frame still starts off screen.
        int adjustedWidth = Math.min(bounds.width, maximumWindowBounds.width - xPosOnDisplay);
        int adjustedHeight = Math.min(bounds.height, maximumWindowBounds.height - yPosOnDisplay);

        Rectangle result = new Rectangle(bounds.x, bounds.y, adjustedWidth, adjustedHeight);
        log.debug("fitScreen {}", result);
        return result;
    }

    /**
     * Returns usable bounds of given GraphicsDevice with insets excluded.
     *
     * @param gd graphics device
     * @return usable bounds of device
     */
    private static Rectangle getUsableBounds(GraphicsDevice gd) {
        GraphicsConfiguration gc = gd.getDefaultConfiguration();
        Insets insets = TOOLKIT.getScreenInsets(gc);
        // The bounds are modified in place, which assumes getBounds() hands back a fresh rectangle
        // on each call.
        Rectangle usableBounds = gc.getBounds();
        usableBounds.x += insets.left;
        usableBounds.y += insets.top;
        usableBounds.width -= (insets.left + insets.right);
        usableBounds.height -= (insets.top + insets.bottom);
        return usableBounds;
    }

    private static int getWindowsScaleFix(Component comp) {
        if (!comp.isShowing()) {
            // Before the component is showing its screen is unknown, so the overall screen DPI is
            // used; integer division gives 0 below 192 DPI, e.g. 144 / 96 = 1.
            return TOOLKIT.getScreenResolution() / DEFAULT_SCREEN_RESOLUTION;
        }
        double textScale = getWindowsTextScale(comp.getLocationOnScreen());
        // Example: a text scale of 1.5 gives (int) (1.5 * 6) = 9 extra pixels; at scale 1 or less
        // no fix is applied.
        return textScale > 1 ? (int) (textScale * LABEL_CUT_OFF_FROM_THE_RIGHT_FIX) : 0;
    }

    private static double getWindowsTextScale(final Point locationOnScreen) {
        if (IS_HEADLESS) {
            return 1;
        }
        double bestDistance = Double.MAX_VALUE;
        double bestScale = 1;
        // A screen that contains the point wins at once; otherwise the scale of the screen with
        // the nearest corner is used. With an empty map, because no paint has happened yet, the
        // scale is 1.
        for (Map.Entry<Rectangle, Double> entry : SCREEN_SCALES.entrySet()) {
            if (entry.getKey().contains(locationOnScreen)) {
                return entry.getValue();
            }
            final double distance = findDistance(locationOnScreen, entry.getKey());
            if (distance < bestDistance) {
                bestDistance = distance;
                bestScale = entry.getValue();
            }
        }
        return bestScale;
    }

    private static double findDistance(Point2D point, Rectangle rect) {
        return Math.min(Math.min(point.distance(rect.x, rect.y), point.distance(rect.x + rect.width, rect.y)),
                Math.min(point.distance(rect.x, rect.y + rect.height), point.distance(rect.x + rect.width, rect.y + rect.height)));
    }

    private static void installScreenResizeListener() {
        final AWTEventListener listener = event -> {
            // The map is rebuilt on every paint event, so scale changes and added or removed
            // screens are picked up the next time anything repaints.
            SCREEN_SCALES.clear();
            final GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
            for (GraphicsDevice device : devices) {
                SCREEN_SCALES.put(device.getDefaultConfiguration().getBounds(), getGraphicDeviceInfo(device).getScaleFactor());
            }
        };
        // Listening to paint events means the map is filled only after the first repaint; until
        // then lookups fall back to scale 1.
        TOOLKIT.addAWTEventListener(listener, AWTEvent.PAINT_EVENT_MASK);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> TOOLKIT.removeAWTEventListener(listener)));
    }

    public static void updateOptionPaneInsets(Component owner) {
        // On macOS and for an owner that is not showing, the current OptionPane border is left
        // unchanged.
        if (!isMac && owner.isShowing()) {
            double scale = getWindowsTextScale(owner.getLocationOnScreen());
            Theme currentTheme = ThemeLoader.getCurrentTheme();
            Color appBorderColor = currentTheme.getAppBorderColor().toColor();
            UIManager.put(
                    OPTION_PANE_BORDER,
                    BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new ColorUIResource(appBorderColor)), getBorder(scale))
            );
        }
    }

    private static Border getBorder(double scale) {
        // The look-and-feel border is captured only once, before the first put below replaces the
        // UIManager entry; reading it afterwards would return this class's own compound border.
        if (default_option_border == null) {
            default_option_border = (Border) UIManager.get(OPTION_PANE_BORDER);
        }
        // At scales up to 1.5 the default border is used as it stands. Above that, the default
        // border must be a CompoundBorder whose inside border is an EmptyBorder, or the casts
        // below fail.
        if (scale <= PROBLEMATIC_SCALE_FACTOR) {
            return default_option_border;
        }
        final Border insideBorder = ((CompoundBorder) default_option_border).getInsideBorder();
        Insets insets = ((EmptyBorder) insideBorder).getBorderInsets();
        // Example: at scale 2 the bottom inset grows by 10 pixels.
        return new EmptyBorder(insets.top, insets.left, (int) (insets.bottom + 5 * scale), insets.right);
    }

    public static GraphicDeviceInfo getGraphicDeviceInfo(GraphicsDevice device) {
        final GraphicDeviceInfo info = new GraphicDeviceInfo();
        final DisplayMode displayMode = device.getDisplayMode();
        info.setPhysicalWidth(displayMode.getWidth());
        info.setPhysicalHeight(displayMode.getHeight());
        final Rectangle screenBounds = device.getDefaultConfiguration().getBounds();
        info.setLogicalWidth(screenBounds.width);
        info.setLogicalHeight(screenBounds.height);
        info.setBitDepth(displayMode.getBitDepth());
        info.setRefreshRate(displayMode.getRefreshRate());
        return info;
    }

    public static String formatWithPrecision(double value, NumberFormat nf) {
        // Zero is special-cased so that it prints as a plain "0" instead of being padded to the
        // scale precision.
        if (value == 0D) {
            return "0";
        }

        // Large values, and formats asking for more fraction digits than the scale precision, keep
        // the NumberFormat output. Small values are rounded half-even to the scale precision and
        // printed without exponent notation.
        if ((Math.abs(value) >= DoubleUtils.getMinAltFormatValue()) ||
                nf.getMaximumFractionDigits() > DoubleUtils.getScalePrecision()) {

            return nf.format(value);
        }

        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(DoubleUtils.getScalePrecision(), RoundingMode.HALF_EVEN);
        String result = bd.toPlainString();

        // Assumes nf is a DecimalFormat; the locale's decimal separator replaces the '.' from
        // BigDecimal, but no grouping separators are added.
        char separator = ((DecimalFormat) nf).getDecimalFormatSymbols().getDecimalSeparator();

        if (separator != '.') {
            result = result.replace('.', separator);
        }

        return result;
    }

    /**
     * One coordinate of the quadratic Bezier curve from p0 to p2 with control point p1 at
     * parameter t (0 gives p0, 1 gives p2).
     */
    public static double quadraticBezier(double p0, double p1, double p2, double t) {
        double u = 1 - t;
        return u * u * p0 + 2 * u * t * p1 + t * t * p2;
    }

    private UIUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
