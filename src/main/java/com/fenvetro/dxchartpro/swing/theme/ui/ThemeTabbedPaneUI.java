/*
 * Reshapes the basic Swing tabbed pane look. Tabs are widened, and on TOP and BOTTOM placements
 * made taller, by style values. Borders are drawn as open three-sided outlines, and the focus
 * rectangle and the enlargement of the selected tab are switched off. After the standard layout
 * has placed the tabs, the tabs in each run are pushed apart. Swing obtains this UI through the
 * static createUI factory.
 */
package com.fenvetro.dxchartpro.swing.theme.ui;

import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabbed pane UI which doesn't pad selected tab and paint focus indicator.
 */
public class ThemeTabbedPaneUI extends BasicTabbedPaneUI {
    private final static StylesParser STYLES = StylesParser.instantiate();
    private static final int ADDITIONAL_TAB_WIDTH = 20;

    public static ComponentUI createUI(JComponent c) {
        return new ThemeTabbedPaneUI();
    }

    @Override
    protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
        // Every tab grows by the fixed 20 pixels plus the style's tab offset, whatever the
        // placement.
        return ADDITIONAL_TAB_WIDTH + STYLES.THEME_TABBEDPANE_TAB_OFFSET + super.calculateTabWidth(tabPlacement, tabIndex, metrics);
    }

    @Override
    protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
        // The tab offset is added to the height only for TOP and BOTTOM placements; LEFT and RIGHT
        // tabs keep the basic height.
        return (tabPlacement == LEFT || tabPlacement == RIGHT)
                ? super.calculateTabHeight(tabPlacement, tabIndex, fontHeight)
                : STYLES.THEME_TABBEDPANE_TAB_OFFSET + super.calculateTabHeight(tabPlacement, tabIndex, fontHeight);
    }

    @Override
    protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
        // Draws only the left, top and right sides, leaving the side toward the content open. The
        // vertical sides run 2 pixels past h, and the right side sits 2 pixels inside w.
        if (isSelected) {
            g.setColor(UIManager.getColor("TabbedPane.highlight"));
        } else {
            g.setColor(UIManager.getColor("TabbedPane.shadow"));
        }
        g.drawLine(x, y, x, y + h + 2);
        g.drawLine(x, y, x + w - 2, y);
        g.drawLine(x + w - 2, y, x + w - 2, y + h + 2);
    }

    @Override
    protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect, Rectangle textRect, boolean isSelected) {
        //disable dotted rect
    }

    @Override
    protected LayoutManager createLayoutManager() {
        return new BasicTabbedPaneUI.TabbedPaneLayout() {
            @Override
            protected void padSelectedTab(int tabPlacement, int selectedIndex) {
                //disable selected tab resizing
            }

            @Override
            protected void calculateTabRects(int tabPlacement, int tabCount) {
                super.calculateTabRects(tabPlacement, tabCount);
                // The standard layout gives rectangles in one run the same y for TOP and BOTTOM
                // placements and the same x for LEFT and RIGHT. Grouping by that coordinate
                // therefore yields one list per run, kept in rects order.
                Map<Integer, List<Rectangle>> rectsMap = new HashMap<>();
                for (Rectangle rect : rects) {
                    //separate rects to different lines. Each line must have individual separation shift
                    int splitValue = tabPlacement == LEFT || tabPlacement == RIGHT ? rect.x : rect.y;
                    rectsMap.computeIfAbsent(splitValue, unused -> new ArrayList<>()).add(rect);
                }
                for (Map.Entry<Integer, List<Rectangle>> entry : rectsMap.entrySet()) {
                    List<Rectangle> list = entry.getValue();
                    for (int i = 0; i < list.size(); i++) {
                        // Tab i in a run moves by i * spacer + indent along the run, so with
                        // spacer 4 and indent 6 the first three tabs shift by 6, 10 and 14,
                        // opening gaps between neighbours. Runs are shifted independently, so the
                        // map's iteration order does not matter.
                        int space = i * STYLES.THEME_TABBEDPANE_TAB_SPACER + STYLES.THEME_TABBEDPANE_TAB_INDENT;
                        if (tabPlacement == LEFT || tabPlacement == RIGHT) {
                            list.get(i).y += space;
                        } else {
                            list.get(i).x += space;
                        }
                    }
                }
            }
        };
    }
}
