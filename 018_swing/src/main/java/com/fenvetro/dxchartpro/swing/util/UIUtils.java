/*
 * Static helpers that keep Swing windows, table columns and labels fitting the local screens.
 * Window bounds pass through adjustBounds2 or setFrameBounds, which pick the screen device with
 * the largest overlap and subtract its insets. The rectangle is then shifted inside that area
 * (adjustBounds) or trimmed to it (fitScreen). Class loading sets isMac from the system look and
 * feel and registers a paint-event listener that keeps screenResolution current for the
 * Windows-only label widening.
 */
package com.fenvetro.dxchartpro.swing.util;

import com.fenvetro.dxchartpro.swing.ui.ChartPopup;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIUtils {

    private static final Logger log = LoggerFactory.getLogger(UIUtils.class);

    private static final boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("win");

    /**
     * Indicates whether look and feel is based on Cocoa (mac like) or not
     */
    public static boolean isMac;

    /**
     * Declared before the static block, since static initializers run in textual order and that
     * block's listener uses this field.
     */
    private static final Toolkit TOOLKIT = Toolkit.getDefaultToolkit();

    static {
        // get System look and feel class name
        String lafClassName = UIManager.getSystemLookAndFeelClassName();
        isMac = "com.apple.laf.AquaLookAndFeel".equals(lafClassName);

        installScreenResizeListener();
    }

    /**
     * Keeps the rectangle when some screen shows over a tenth of its area, else moves it via
     * adjustBounds. Example: a 1000x800 frame needs more than 80000 square pixels on one screen,
     * so a 200x300 visible part (60000) triggers the move.
     */
    public static Rectangle adjustBounds2(int x, int y, int width, int height) {
        // adjust frame position if it is mostly outside available screen space
        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        Rectangle frameBounds = new Rectangle(x, y, width, height);

        boolean ownsBound = false;
        for (GraphicsDevice device : devices) {
            Rectangle rect = device.getDefaultConfiguration().getBounds().intersection(frameBounds);
            if (!rect.isEmpty() && rect.width * rect.height > .1 * frameBounds.height * frameBounds.width) {
                ownsBound = true;
                break;
            }
        }

        /* fix location if no screen shows more than a tenth of the frame */
        return !ownsBound ? adjustBounds(frameBounds) : frameBounds;
    }

    /**
     * Integer.MIN_VALUE in bounds.x or bounds.y centres that axis on the screen size. Width and
     * height always come from bounds, so the defaults only drive centring. Example: a 1920x1080
     * screen with 800x600 defaults gives x 560, y 240.
     */
    public static void setFrameBounds(Component frameToSetBounds, Rectangle bounds, int defaultWidth, int defaultHeight) {
        Dimension screenRes = TOOLKIT.getScreenSize();
        int defaultX = screenRes.width / 2 - defaultWidth / 2;
        int defaultY = screenRes.height / 2 - defaultHeight / 2;

        Rectangle frameBounds =
                UIUtils.adjustBounds2(bounds.x == Integer.MIN_VALUE ? defaultX : bounds.x,
                        bounds.y == Integer.MIN_VALUE ? defaultY : bounds.y, bounds.width, bounds.height);

        frameToSetBounds.setBounds(frameBounds);
        frameToSetBounds.validate();
    }

    private static final int DEFAULT_SCREEN_RESOLUTION = 96;
    private static final int LABEL_CUT_OFF_FROM_THE_RIGHT_FIX = 6;
    private static int screenResolution = TOOLKIT.getScreenResolution();

    /**
     * Sizes each column to its widest rendered cell plus 10 pixels, measuring every row through
     * its renderer as unselected and unfocused; headers are not measured. An excludeColumn outside
     * the range, such as -1, skips nothing, and with no rows the limits become 10.
     */
    public static void adjustColumnSizes(JTable table, boolean setMinSize, boolean setMaxSize, boolean setPreferredSize, int excludeColumn) {
        TableColumn col;
        Component comp;
        int width;
        TableColumnModel colModel = table.getColumnModel();

        for (int i = 0; i < table.getColumnCount(); i++) {
            if (i == excludeColumn)
                continue;
            col = colModel.getColumn(i);
            width = 0;
            for (int r = 0; r < table.getRowCount(); r++) {
                TableCellRenderer renderer = table.getCellRenderer(r, i);
                comp = renderer.getTableCellRendererComponent(table, table.getValueAt(r, i), false, false, r, i);
                width = Math.max(width, comp.getPreferredSize().width);
            }
            if (setMaxSize)
                col.setMaxWidth(width + 10);
            if (setMinSize)
                col.setMinWidth(width + 10);
            if (setPreferredSize)
                col.setPreferredWidth(width + 10);
        }
    }

    /**
     * Works on one axis. A start before the screen snaps to the screen start and a span ending
     * inside stays put. Otherwise it is pulled back to end at the screen end, but not before the
     * screen start. Example: screen 0..1920, size 800 at 1500 moves to 1120.
     */
    private static int adjustPosition(int position, int size, int screenStart, int screenSize) {
        return position < screenStart ? screenStart : // adjust to start of screen
                position + size <= screenStart + screenSize ? position : // it fits
                        screenStart + Math.max(0, screenSize - size); // adjust to fit to screen end
    }

    /**
     * Acts only on Windows above 96 dpi. It widens the preferred and current size to the width of
     * textToDisplay in the label's font, plus the scale fix and the horizontal insets.
     */
    public static void fixJlabelRighthandsideCutOff(final JLabel jLabel, final String textToDisplay) {
        if (IS_WINDOWS) {
            final int windowsScaleFix = getWindowsScaleFix();
            if (windowsScaleFix > 0) {
                // Read before the new size is set; once a preferred size has been set, this
                // returns that stored height rather than a computed one.
                final int precedentHeight = jLabel.getPreferredSize().height;
                final int width = jLabel.getFontMetrics(jLabel.getFont())
                        .stringWidth(textToDisplay) + windowsScaleFix;
                final Insets insets = jLabel.getInsets();
                final Dimension preferredSize = new Dimension(width + insets.left + insets.right, precedentHeight);
                jLabel.setPreferredSize(preferredSize);
                jLabel.setSize(preferredSize);
            }
        }
    }

    /**
     * Window.getWindows also lists hidden windows, so isShowing limits the match to popups
     * currently on screen.
     */
    public static boolean isChartPopupOpened() {
        return Arrays
                .stream(Window.getWindows())
                .anyMatch(wnd -> wnd instanceof ChartPopup && wnd.isShowing());
    }

    private UIUtils() {}

    @NotNull
    private static GraphicsDevice getOwnerDevice(Rectangle bounds) {
        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        int bestSquare = 0;
        // Starts from the first device so that bounds touching no screen still get one; strict
        // comparison keeps the earlier device on ties.
        GraphicsDevice bestDevice = devices[0];
        for (GraphicsDevice device : devices) {
            Rectangle rect = device.getDefaultConfiguration().getBounds().intersection(bounds);
            int currentSquare = rect.isEmpty() ? 0 : rect.width * rect.height;
            if (currentSquare > bestSquare) {
                bestDevice = device;
                bestSquare = currentSquare;
            }
        }
        return bestDevice;
    }

    /**
     * Shifts the rectangle into the usable area of its best screen via adjustPosition. Size is
     * kept, so an oversized rectangle is pinned to the usable start.
     */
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
     * Keeps the origin and trims width and height so the edges stop at the usable area's end; it
     * never enlarges. Example: usable width 1920 from 0 with x 1500 and width 800 gives 420.
     */
    public static Rectangle fitScreen(Rectangle bounds) {
        log.debug("fitScreen {}", bounds);

        Rectangle maximumWindowBounds = getUsableBounds(getOwnerDevice(bounds));

        int adjustedWidth = Math.min(bounds.width, maximumWindowBounds.x + maximumWindowBounds.width - bounds.x);
        int adjustedHeight = Math.min(bounds.height, maximumWindowBounds.y + maximumWindowBounds.height - bounds.y);

        Rectangle result = new Rectangle(bounds.x, bounds.y, adjustedWidth, adjustedHeight);

        log.debug("fitScreen {}", result);

        return result;
    }

    private static Rectangle getUsableBounds(GraphicsDevice gd) {
        GraphicsConfiguration gc = gd.getDefaultConfiguration();
        Insets insets = TOOLKIT.getScreenInsets(gc);
        Rectangle usableBounds = gc.getBounds();
        usableBounds.x += insets.left;
        usableBounds.y += insets.top;
        usableBounds.width -= (insets.left + insets.right);
        usableBounds.height -= (insets.top + insets.bottom);
        return usableBounds;
    }

    private static int getWindowsScaleFix() {
        // Integer division steps the fix: 144 dpi gives 1 times 6 = 6 pixels, 192 dpi gives 12,
        // and 96 dpi or less gives 0, so the label is left alone.
        return screenResolution > DEFAULT_SCREEN_RESOLUTION ?
               (screenResolution / DEFAULT_SCREEN_RESOLUTION) * LABEL_CUT_OFF_FROM_THE_RIGHT_FIX :
               0;
    }

    /**
     * Re-reads the resolution on every paint event so that a change while running reaches
     * getWindowsScaleFix; the shutdown hook unregisters the listener at exit.
     */
    private static void installScreenResizeListener() {
        AWTEventListener listener =
                event -> screenResolution = TOOLKIT.getScreenResolution();

        TOOLKIT.addAWTEventListener(listener, AWTEvent.PAINT_EVENT_MASK);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> TOOLKIT.removeAWTEventListener(listener)));
    }

}
