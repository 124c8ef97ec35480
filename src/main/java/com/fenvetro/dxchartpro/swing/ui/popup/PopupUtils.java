/*
 * Computes where popups go and shows or prepares menus. getScreenLocation aligns a popup to a
 * rectangle in the invoker, keeps it inside the screen's usable area and flips it above or below.
 * getFixedLocation and getContextDependentLocation instead place a popup near a point, bounded by
 * the root window or the invoker. The remaining helpers show menus, select the first enabled item,
 * or force heavyweight popups down through submenus.
 */
package com.fenvetro.dxchartpro.swing.ui.popup;

import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public final class PopupUtils {

    private static final StylesParser styles = StylesParser.instantiate();

    private PopupUtils() {
        super();
    }

    public static void showBottomPopupMenu(MouseEvent me, JPopupMenu popup_menu) {
        // Without an event there is no invoker, so getFixedLocation returns (0,0) unchanged.
        if (me == null) {
            showBottomPopupMenu(null, 0, 0, popup_menu);
        } else {
            showBottomPopupMenu((Component) me.getSource(), me.getX(), me.getY(), popup_menu);
        }
    }

    public static void showBottomPopupMenu(Component invoker, int x, int y, JPopupMenu popup_menu) {
        // setLocation takes screen coordinates, which is why getFixedLocation adds the invoker's
        // screen origin to the invoker-relative x and y.
        popup_menu.setInvoker(invoker);
        popup_menu.setLocation(getFixedLocation(invoker, new Point(x, y), popup_menu.getPreferredSize()));
        popup_menu.setVisible(true);
        popup_menu.requestFocus();
    }

    public static Point getScreenLocation(Component invoker, Dimension popupSize) {
        return getScreenLocation(invoker, popupSize, SwingConstants.LEFT);
    }

    public static Point getScreenLocation(Component invoker, Dimension popupSize, int alignment) {
        return getScreenLocation(invoker, popupSize, alignment, Direction.DOWN);
    }

    public static Point getScreenLocation(Component invoker, Dimension popupSize, int alignment, Direction direction) {
        Rectangle invokerRect = new Rectangle(0, 0, invoker.getWidth(), invoker.getHeight());
        return getScreenLocation(invoker, invokerRect, popupSize, alignment, direction);
    }

    public static Point getScreenLocation(Component invoker, Rectangle adjustToRectangle, Dimension popupSize) {
        return getScreenLocation(invoker, adjustToRectangle, popupSize, SwingConstants.LEFT);
    }

    public static Point getScreenLocation(Component invoker, Rectangle adjustToRectangle, Dimension popupSize, int alignment) {
        return getScreenLocation(invoker, adjustToRectangle, popupSize, alignment, Direction.DOWN);
    }

    public static Point getScreenLocation(Component invoker, Rectangle adjustToRectangle, Dimension popupSize,
        int alignment, Direction direction)
    {
        Point point = invoker.getLocationOnScreen();
        // The alignment rectangle is moved into screen coordinates, and the usable area is widened
        // to contain it, so an invoker hanging off its screen still bounds the popup.
        Rectangle screenInvokerRect = new Rectangle(adjustToRectangle.x + point.x, adjustToRectangle.y + point.y,
                adjustToRectangle.width, adjustToRectangle.height);
        Rectangle screenBounds = MultipleScreenUtil.getScreenInternalBounds(invoker);
        screenBounds.add(screenInvokerRect);

        if (alignment == SwingConstants.RIGHT) {
            point.x += adjustToRectangle.x + adjustToRectangle.width - popupSize.width;
        } else if (alignment == SwingConstants.CENTER) {
            point.x += adjustToRectangle.x + (adjustToRectangle.width - popupSize.width) / 2;
        } else { // SwingConstants.LEFT or anything else
            point.x += adjustToRectangle.x;
        }

        // For example, with the usable area spanning x 0 to 1920, a 300-wide popup at x 1800
        // overflows by 180 and moves to 1620. The left clamp that follows wins when the popup is
        // wider than the area.
        int rightOutScreen = (point.x + popupSize.width) - (screenBounds.x + screenBounds.width);
        if (rightOutScreen > 0) {
            point.x -= rightOutScreen;
        }

        if (point.x < screenBounds.x) {
            point.x = screenBounds.x;
        }

        final int yForDirectionUp = point.y + adjustToRectangle.y - popupSize.height;
        final int yForDirectionDown = point.y + adjustToRectangle.y + adjustToRectangle.height;

        // The requested side is kept unless it overflows. The other side is used only when it
        // overflows strictly less, so ties stay with the requested side, and y is never clamped.
        if (direction == Direction.UP) {
            point.y = yForDirectionUp;
            final int topOutScreen = screenBounds.y - point.y;
            if (topOutScreen > 0) {
                point.y = yForDirectionDown;
                final int bottomOutScreen = computeBottomOutScreen(point, popupSize, screenBounds);
                if (bottomOutScreen >= topOutScreen) {
                    point.y = yForDirectionUp;
                }
            }
        } else {
            // For example, take a rectangle at screen y 1000 and height 20, a popup 200 high, and
            // a screen bottom at 1040. Below overflows by 180 while above at y 800 fits, so the
            // popup goes above.
            point.y = yForDirectionDown;
            final int bottomOutScreen = computeBottomOutScreen(point, popupSize, screenBounds);
            if (bottomOutScreen > 0) {
                point.y = yForDirectionUp;

                final int topOutScreen = screenBounds.y - point.y;
                if (topOutScreen >= bottomOutScreen) {
                    point.y = yForDirectionDown;
                }
            }
        }

        return point;
    }

    public static Point getFixedLocation(Component invoker, @NotNull Point target, Dimension popupSize) {
        return getFixedLocation(invoker, target, popupSize, 0.0);
    }

    /**
     * target is in invoker coordinates and the result is in screen coordinates, except that a null
     * invoker or a missing root returns target as is. yOffsetMultiplier lifts the popup by that
     * fraction of its height; the public overload passes zero.
     */
    private static Point getFixedLocation(Component invoker, @NotNull Point target, Dimension popupSize, double yOffsetMultiplier) {
        if (invoker == null) {
            return target;
        }

        Point p = invoker.isShowing() ? invoker.getLocationOnScreen() : new Point(0, 0);

        int x = target.x + p.x;
        int y = target.y + p.y - (int) (popupSize.getHeight() * yOffsetMultiplier);

        Container root = (Container)SwingUtilities.getRoot(invoker);
        if (root == null) {
            return target;
        }

        Insets insets = root.getInsets();

        int x_right = x + popupSize.width;
        int x_min = root.getX() + insets.left;
        int x_max = root.getX() + root.getWidth() - insets.right;

        // Either way x becomes x_max minus the popup width, floored at x_min. Merely touching
        // x_max already counts as overflow.
        if (x_right >= x_max || x < x_min) {
            x = Math.max(x - (x_right - x_max), root.getX() + insets.left);
        }

        int y_bottom = y + popupSize.height;
        int y_min = root.getY() + insets.top;
        int y_max = root.getY() + root.getHeight() - insets.bottom;

        // Overflow flips the popup above the point by its full height, floored at y_min. For
        // example, with the root spanning y 0 to 800, a 200-high popup at y 700 ends at 900, so y
        // becomes 500.
        if (y_bottom >= y_max || y < y_min) {
            y = Math.max(y - popupSize.height, root.getY() + insets.top);
        }

        return new Point(x, y);
    }

    public static void selectFirstEnabledMenuItem(JPopupMenu menu) {
        // element_index counts only MenuElement children, so it indexes getSubElements rather than
        // the component list. If none is enabled, the last MenuElement is selected; with no
        // MenuElement at all, the path holds only the menu.
        int element_index = -1;
        for (int i = 0; i < menu.getComponentCount(); i++) {
            Component component = menu.getComponent(i);
            if (component instanceof MenuElement) {
                element_index++;
                if (component.isEnabled()) {
                    break;
                }
            }
        }

        MenuElement[] me = new MenuElement[(element_index != -1 ?  2 : 1)];
            me[0] = menu;
        if (me.length > 1) {
            me[1] = menu.getSubElements()[element_index];
        }

        MenuSelectionManager.defaultManager().setSelectedPath(me);
    }

    public static void setLightWeightPopupDisabled(JPopupMenu popup) {
        // Each direct JMenu child's popup is recursed into; JMenus nested inside other child
        // containers are not reached.
        popup.setLightWeightPopupEnabled(false);

        int count = popup.getComponentCount();
        for (int i = 0; i < count; i++) {
            Component c = popup.getComponent(i);

            if (c instanceof JMenu) {
                JPopupMenu popup_menu = ((JMenu) c).getPopupMenu();

                if (popup_menu != null) {
                    setLightWeightPopupDisabled(popup_menu);
                }
            }
        }
    }

    public static void showPopupMenu(JComponent component, JPopupMenu popupMenu, MouseEvent mouseEvent) {
        // The component's own popup location is used first. When it is null, the mouse point is
        // converted into this component's coordinates, which JPopupMenu.show expects.
        Point p = component.getPopupLocation(mouseEvent);
        if (p == null) {
            p = mouseEvent.getPoint();
            p = SwingUtilities.convertPoint(mouseEvent.getComponent(), p, component);
        }
        popupMenu.show(component, p.x, p.y);
    }

    public static Point getContextDependentLocation(Component invoker, Point target, Dimension popupSize) {

        if (invoker == null) {
            return target;
        }

        Point parentTopLeft = invoker.isShowing() ? invoker.getLocationOnScreen() : new Point(0, 0);
        Rectangle parent = invoker.getBounds();

        Container root = (Container)SwingUtilities.getRoot(invoker);
        Insets insets = root.getInsets();

        int xMin = parent.x + insets.left;
        int xMax = parent.width - insets.right;
        int yMin = parent.y + insets.top;
        int yMax = parent.height - insets.bottom;

        int x;
        // The popup goes right of the point, then left of it, each with horizontal padding, and
        // otherwise it is centred across the invoker.
        if (target.x + styles.BASE_POPUP_PADDING_X + popupSize.width <= xMax) {
            x = target.x + styles.BASE_POPUP_PADDING_X;
        } else if (target.x - styles.BASE_POPUP_PADDING_X - popupSize.width > xMin) {
            x = target.x - styles.BASE_POPUP_PADDING_X - popupSize.width;
        } else {
            x = parent.width / 2 - popupSize.width / 2;
        }

        int y;
        int half = popupSize.height / 2;

        // The popup is centred on the point when it fits, pinned to the top or bottom padding when
        // only that fits, and otherwise centred in the invoker.
        if (target.y - half >= yMin && target.y + half <= yMax) {
            y = target.y - half;
        } else if (target.y - half < yMin && target.y + half + styles.BASE_POPUP_PADDING_Y <= yMax) {
            y = styles.BASE_POPUP_PADDING_Y;
        } else if (target.y + half > yMax && target.y - half - styles.BASE_POPUP_PADDING_Y >= yMin) {
            y = parent.height - styles.BASE_POPUP_PADDING_Y - popupSize.height;
        } else {
            y = parent.height / 2 - half;
        }

        return new Point(parentTopLeft.x + x, parentTopLeft.y + y);
    }

    private static int computeBottomOutScreen(Point point, Dimension popupSize, Rectangle screenBounds) {
        // A positive result is the number of pixels below the usable area. For example, y 900,
        // height 200 and bottom 1040 give 60.
        return (point.y + popupSize.height) - (screenBounds.y + screenBounds.height);
    }
}
