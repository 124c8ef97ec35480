/*
 * A dialog that shows one content container inside a bordered panel and hides itself when it loses
 * activation or focus. The hiding is done by a SmartPopupWindowListener that the four-argument
 * Window constructor installs. The other constructors resolve the owner window from a component,
 * supply the default empty border, or both, and then delegate to it. setPopupContent swaps the
 * content and packs the dialog, so the width is known before setLocation clamps the left edge into
 * the union of all screen work areas. Hiding disposes owned windows first, and subclasses can
 * override isCloseRequested to change how far the listener's close reaches when focus leaves the
 * application.
 */
package com.fenvetro.dxchartpro.swing.ui;

import com.fenvetro.dxchartpro.SystemTimeProvider;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.util.IconUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Class allows to set popup content as simple as setting panel and behaviour will be same
 * close by mouse-out or by ALT-TAB
 */
public class SmartPopup extends JDialog implements ChartPopup {

    /**
     * Holds at most one child, placed at CENTER by setPopupContent; getContent reads index 0.
     */
    private final JComponent contentPanel = DxJPanelFactory.createJPanel(new BorderLayout());

    protected SmartPopup(Component parentComponent, String title, Border border, Icon icon) {
        // If the component is not inside a window, getWindowAncestor gives null and the dialog is
        // created without an owner.
        this(SwingUtilities.getWindowAncestor(parentComponent), title, border, icon);
    }

    public SmartPopup(Component parentComponent, String title, Icon icon) {
        this(SwingUtilities.getWindowAncestor(parentComponent), title, icon);
    }

    public SmartPopup(Window owner, String title, Icon icon) {
        this(owner, title, createBorder(), icon);
    }

    public SmartPopup(Window owner, String title, Border border, Icon icon) {
        super(owner);

        // Keeps the native frame so that the title and icon set next are shown. Decoration can
        // only be changed before the dialog becomes displayable, which it is not yet inside the
        // constructor.
        setUndecorated(false);
        setTitle(title);
        if (icon != null) {
            setIconImage(IconUtils.iconToImage(icon));
        }

        contentPanel.setBorder(border);
        getContentPane().add(contentPanel);

        // Set one listener for both windowLostFocus and windowDeactivated
        WindowAdapter listener = new SmartPopupWindowListener(this, SystemTimeProvider.DEFAULT);
        // Both registrations are needed: focus events arrive only through the focus listener,
        // activation events only through the window listener, and the listener times each kind
        // separately.
        addWindowFocusListener(listener);
        addWindowListener(listener);
    }

    /**
     * Throws ArrayIndexOutOfBoundsException if setPopupContent has not been called yet.
     */
    public Component getContent() {
        return contentPanel.getComponent(0);
    }

    public void setPadding(int padding) {
        BorderLayout layout = (BorderLayout) contentPanel.getLayout();
        layout.setHgap(padding);
        layout.setVgap(padding);
    }

    @Override
    public void setPopupContent(Container container) {
        // removeAll keeps the panel to a single child. An empty container hides the panel, and
        // pack then resizes the dialog to the new content's preferred size.
        contentPanel.removeAll();
        contentPanel.add(container, BorderLayout.CENTER);
        contentPanel.setVisible(isContentPanelVisible(container));
        pack();
    }

    /**
     * {@inheritDoc}
     * Opens or closes the popup.
     */
    @Override
    public void setVisible(boolean visibility) {
        if (!visibility) {
            // Owned windows are disposed before this one hides, so none of them stays on screen
            // after it.
            closeOwnedWindows();
        }
        super.setVisible(visibility);
    }

    /**
     * Sets the location of the popup, shifting the X-coordinate so that the popup
     * stays horizontally within the bounds of all screens.
     *
     * @param x Left location of popup
     * @param y Top location of popup
     */
    @Override
    public void setLocation(int x, int y) {
        // Only x is adjusted; y passes through unchanged. Example: with screens spanning 0 to 3840
        // and a popup 300 wide, x 3700 becomes 3840 - 300 = 3540, while x -20 becomes 0. The width
        // used is the current one, so content should be set and packed before this call.
        Rectangle allDevicesBounds = getAllDevicesBounds();
        int minX = (int) allDevicesBounds.getMinX();
        int maxX = (int) allDevicesBounds.getMaxX();
        int width = getWidth();
        if (x < minX) {
            x = minX;
        } else if (x + width > maxX) {
            x = maxX - width;
        }
        super.setLocation(x, y);
    }

    protected static Border createBorder() {
        return BorderFactory.createEmptyBorder();
    }

    protected void close() {
        // Deferred with invokeLater so the hide runs on the event dispatch thread after the window
        // event that triggered it has been handled.
        SwingUtilities.invokeLater(() -> setVisible(false));
    }

    /**
     * @return true if user asked to close popup (move cursor outside its place, for example)
     */
    protected boolean isCloseRequested() {
        // Defaults to false. When focus leaves the application, true makes the listener close this
        // popup only up to its parent instead of the whole chain.
        return false;
    }

    private void closeOwnedWindows() {
        for (Window child : getOwnedWindows()) {
            child.dispose();
        }
    }

    /**
     * The content panel is shown only when the container has components.
     */
    private static boolean isContentPanelVisible(Container container) {
        return container.getComponentCount() != 0;
    }

    private static Rectangle getAllDevicesBounds() {
        GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Starting from the default screen's work area gives the union a valid seed; the loop then
        // widens it with every configuration of every device. Example: two 1920-wide screens side
        // by side give x from 0 to 3840.
        Rectangle aggregateBounds = getConfigBounds(localGraphicsEnvironment.getDefaultScreenDevice().getDefaultConfiguration());

        int minX = aggregateBounds.x;
        int minY = aggregateBounds.y;
        int maxX = (int) aggregateBounds.getMaxX();
        int maxY = (int) aggregateBounds.getMaxY();
        for (GraphicsDevice gd : localGraphicsEnvironment.getScreenDevices()) {
            for (GraphicsConfiguration gc : gd.getConfigurations()) {
                Rectangle bounds = getConfigBounds(gc);
                if (bounds.x < minX) {
                    minX = bounds.x;
                }
                if (bounds.y < minY) {
                    minY = bounds.y;
                }
                if (bounds.getMaxX() > maxX) {
                    maxX = (int) bounds.getMaxX();
                }
                if (bounds.getMaxY() > maxY) {
                    maxY = (int) bounds.getMaxY();
                }
            }
        }
        aggregateBounds.setBounds(minX, minY, maxX - minX, maxY - minY);
        return aggregateBounds;
    }

    private static Rectangle getConfigBounds(GraphicsConfiguration configuration) {
        Rectangle bounds = configuration.getBounds();
        // Screen insets are cut from each side, so the union covers only the area the toolkit
        // reports as usable.
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(configuration);
        return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
            bounds.width - insets.left - insets.right,
            bounds.height - insets.top - insets.bottom);
    }
}
