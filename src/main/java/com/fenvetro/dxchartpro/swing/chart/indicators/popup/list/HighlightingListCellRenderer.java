/*
 * A single panel paints every indicator list cell. For each cell, getListCellRendererComponent
 * stores the item, sets colors, font and border from the list and selection state, and sets a
 * preferred size. paintComponent then draws the item's icon and its filter text. Parts of the text
 * matched by the current pattern are drawn in the theme's search color. The pattern passed to
 * setPattern applies to every cell painted after it.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.popup.list;

import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.IndicatorItem;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Renderer that fill cell with {@link IndicatorItem#getIcon()} and {@link IndicatorItem#getTextForFiltering()}.
 * In case when passed {@link #pattern} not {@code null} in {@link IndicatorItem#getTextForFiltering()} will be painted
 * substrings into this pattern with custom color
 */
public class HighlightingListCellRenderer extends JPanel implements FilteredCellRenderer<IndicatorItem> {
    private final static StylesParser styles = StylesParser.instantiate();
    /**
     * With "$" the only match is the empty one at the end of the text, so the loop in
     * paintComponent draws the whole text in the foreground color and highlights nothing.
     */
    private final static Pattern DEFAULT_PATTERN = Pattern.compile("$");   // nothing will be matched and highlighted
    private Pattern pattern = DEFAULT_PATTERN;
    /**
     * Set on each getListCellRendererComponent call and read by paintComponent and calcDimension,
     * so that call must come before painting.
     */
    private IndicatorItem item;

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Icon icon = item.getIcon();
        // Reserves the offset on both sides of the icon. With offset 4 and a 16px icon, the icon
        // is drawn at x=4 and the text starts at 8+16=24, leaving a 4px gap.
        int x = 2 * styles.INDICATORS_LIST_HIGHLIGHTING_CELL_RENDERER_OFFSET;
        if (icon != null) {
            icon.paintIcon(this, g, styles.INDICATORS_LIST_HIGHLIGHTING_CELL_RENDERER_OFFSET, 0);
            x += icon.getIconWidth();
        }
        String text = item.getTextForFiltering();
        Matcher m = pattern.matcher(text);
        int start = 0;
        FontMetrics fontMetrics = getFontMetrics(g.getFont());
        // Baseline of the single text line, measured from the top of the panel.
        int y = fontMetrics.getAscent() + fontMetrics.getLeading();
        Color highlighted = ThemeLoader.getCurrentTheme().getSearchMatchingTextColor().toColor();
        // Each match is drawn as two segments: first the unmatched text since the previous match,
        // then the match. x advances by each segment's width so the pieces join seamlessly. For
        // "Moving Average" with pattern "av", "Moving " is drawn in the foreground, "Av" is
        // highlighted, and start becomes 9.
        while (m.find()) {
            int matchStart = m.start();
            g.setColor(getForeground());
            String nonMatchedText = text.substring(start, matchStart); // Draw non-matched substring in foreground
            g.drawString(nonMatchedText, x, y);
            x += fontMetrics.stringWidth(nonMatchedText);
            g.setColor(highlighted);
            int matchEnd = m.end();
            String matchedText = text.substring(matchStart, matchEnd);
            g.drawString(matchedText, x, y);    // Draw matched substring in highlighted color
            x += fontMetrics.stringWidth(matchedText);
            start = matchEnd;
        }
        // Draws the tail after the last match; in the example above this is "erage".
        if (start < text.length()) {
            g.setColor(getForeground());
            String nonMatchedText = text.substring(start); // Draw other non-matched substring in foreground
            g.drawString(nonMatchedText, x, y);
        }
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends IndicatorItem> list, IndicatorItem value, int index,
        boolean isSelected, boolean cellHasFocus)
    {
        setColors(isSelected, list);
        setEnabled(list.isEnabled());
        setFont(list.getFont());
        setBorder(buildBorder(isSelected, cellHasFocus));
        // Stored before calcDimension, which measures this item.
        this.item = value;
        // The list uses this size for the cell, so it must be recomputed for each item.
        setPreferredSize(calcDimension());
        return this;
    }

    @Override
    public void setPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    private Dimension calcDimension() {
        // Width is both offsets plus the icon width plus the text width, and height is the larger
        // of the icon and font heights. With offset 4, a 16x16 icon, 80px of text and a 15px font
        // height, the result is 104x16.
        int width = 2 * styles.INDICATORS_LIST_HIGHLIGHTING_CELL_RENDERER_OFFSET;
        int height = 0;
        Icon icon = item.getIcon();
        if (icon != null) {
            width += icon.getIconWidth();
            height = Math.max(height, icon.getIconHeight());
        }
        FontMetrics fontMetrics = getFontMetrics(getFont());
        width += fontMetrics.stringWidth(item.getTextForFiltering());
        height = Math.max(height, fontMetrics.getHeight());
        return new Dimension(width, height);
    }

    /**
     * Selected cells take the list's selection colors; all others take the list's normal colors.
     */
    private void setColors(boolean isSelected, JList<? extends IndicatorItem> list) {
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
    }

    private Border buildBorder(boolean isSelected, boolean cellHasFocus) {
        Border border = null;
        // A focused, selected cell gets a matte border in the selection background color. A
        // focused cell that is not selected falls back to the look and feel's focus border.
        if (cellHasFocus) {
            if (isSelected) {
                border = BorderFactory.createMatteBorder(
                    styles.INDICATORS_LIST_HIGHLIGHTING_CELL_RENDERER_NO_FOCUS_BORDER_TOP,
                    styles.INDICATORS_LIST_HIGHLIGHTING_CELL_RENDERER_NO_FOCUS_BORDER_RIGHT,
                    styles.INDICATORS_LIST_HIGHLIGHTING_CELL_RENDERER_NO_FOCUS_BORDER_BOTTOM,
                    styles.INDICATORS_LIST_HIGHLIGHTING_CELL_RENDERER_NO_FOCUS_BORDER_LEFT,
                    UIManager.getColor("List.selectionBackground"));
            }
            // The border is still null only when the cell has focus but is not selected.
            if (border == null) {
                border = UIManager.getBorder("List.focusCellHighlightBorder");
            }
        } else {
            // Uses the same widths as the matte border, so unfocused cells take up the same
            // insets.
            border = new EmptyBorder(styles.INDICATORS_LIST_HIGHLIGHTING_CELL_RENDERER_NO_FOCUS_BORDER_TOP,
                styles.INDICATORS_LIST_HIGHLIGHTING_CELL_RENDERER_NO_FOCUS_BORDER_RIGHT,
                styles.INDICATORS_LIST_HIGHLIGHTING_CELL_RENDERER_NO_FOCUS_BORDER_BOTTOM,
                styles.INDICATORS_LIST_HIGHLIGHTING_CELL_RENDERER_NO_FOCUS_BORDER_LEFT);
        }
        return border;
    }
}
