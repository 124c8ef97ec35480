/*
 * Swing helpers that record at class load whether the system look and feel is Aqua, keep window
 * bounds visible on screen, and size table columns to their content. setFrameBounds replaces unset
 * coordinates with centred ones and passes the rectangle to adjustBounds2. adjustBounds2 keeps it
 * as is if some screen shows enough of it, and otherwise has adjustBounds clamp the position.
 */
package com.fenvetro.dxchartpro.swing.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIUtils {

    private static final Logger log = LoggerFactory.getLogger(UIUtils.class);

    static {
        String lafClassName = UIManager.getSystemLookAndFeelClassName();
        // The static block may assign the later-declared field, and since the field has no
        // initializer this value stays.
        isMac = "com.apple.laf.AquaLookAndFeel".equals(lafClassName);
    }
    public static boolean isMac;

    private UIUtils() {
    }

    public static Rectangle adjustBounds2(int x, int y, int width, int height) {
        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

        Rectangle frameBounds = new Rectangle(x, y, width, height);
        boolean ownsBound = false;
        for (GraphicsDevice device : devices) {
            Rectangle rect = device.getDefaultConfiguration().getBounds().intersection(
                    frameBounds);
            // A screen counts only if it shows over a tenth of the frame's area; for a 1000x500
            // frame the overlap must exceed 50000 pixels.
            if(!rect.isEmpty() && rect.width * rect.height > 0.1 * frameBounds.height * frameBounds.width) {
                ownsBound = true;
                break;
            }
        }
        if(!ownsBound) {
            frameBounds = adjustBounds(frameBounds.x, frameBounds.y, frameBounds.width, frameBounds.height);
        }
        return frameBounds;
    }

    public static void setFrameBounds(Component frameToSetBounds,
                                      Rectangle bounds,
                                      int defaultWidth,
                                      int defaultHeight) {
        Dimension screenRes = Toolkit.getDefaultToolkit().getScreenSize();
        int defaultX = screenRes.width / 2 - defaultWidth / 2;
        int defaultY = screenRes.height / 2 - defaultHeight / 2;

        // Integer.MIN_VALUE in x or y means unset and is replaced by the centred default, e.g. an
        // 800-wide default on a 1920-wide screen gives x 560; width and height are always taken
        // from bounds.
        Rectangle frameBounds = adjustBounds2(bounds.x == Integer.MIN_VALUE ? defaultX : bounds.x,
            bounds.y == Integer.MIN_VALUE ? defaultY : bounds.y, bounds.width, bounds.height);

        frameToSetBounds.setBounds(frameBounds);
        frameToSetBounds.validate();
    }

    public static void adjustColumnSizes(JTable table, boolean setMinSize, boolean setMaxSize, boolean setPreferredSize,
                                         int excludeColumn) {
        final TableColumnModel colModel = table.getColumnModel();

        // Each column's width is the widest renderer preferred width over all rows plus 10; with
        // no rows it is just 10.
        for (int i = 0; i < table.getColumnCount(); i++) {
            if (i != excludeColumn) {
                TableColumn col = colModel.getColumn(i);
                int width = 0;
                for (int r = 0; r < table.getRowCount(); r++) {
                    TableCellRenderer renderer = table.getCellRenderer(r, i);
                    Component comp = renderer.getTableCellRendererComponent(
                        table, table.getValueAt(r, i), false, false, r, i);

                    width = Math.max(width, comp.getPreferredSize().width);
                }
                if (setMaxSize)
            col.setMaxWidth(width+10);
                if (setMinSize)
                    col.setMinWidth(width + 10);
                if (setPreferredSize)
            col.setPreferredWidth(width+10);
            }
        }
    }

    private static int adjustPosition(int position, int size, int screenSize) {
        // A negative position becomes 0, and an overflowing one is pulled back, e.g. 1500 with
        // size 600 on 1920 gives 1320; a size wider than the screen gives 0.
        return position < 0 ? 0 : position + size <= screenSize ? position : Math.max(0, screenSize - size);
    }

    private static Rectangle adjustBounds(int x, int y, int width, int height) {
        log.debug("adjustBounds x:{}, y:{}, w:{}, h:{}", x, y, width, height);
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Only the width and height of the maximum window bounds are used, so positions are
        // clamped against a rectangle starting at 0.
        x = adjustPosition(x, width, ge.getMaximumWindowBounds().width);
        y = adjustPosition(y, height, ge.getMaximumWindowBounds().height);
        Rectangle result = new Rectangle(x, y, width, height);

        log.debug("adjustBounds {}", result);
        return result;
    }
}
