/*
 * Scroll bar delegate that colors the track, thumb and arrow buttons from the theme ThemeLoader
 * returns at each call. BasicScrollBarUI installs defaults, which calls configureScrollBarColors,
 * before it creates the arrow buttons. As a result thumbDarkShadowColor is already set when
 * buildButton uses it for arrows and borders. The thumb is painted as a flat fill with a one-pixel
 * outline. Each arrow button changes its background on mouse enter and exit.
 */
package com.fenvetro.dxchartpro.swing.theme.ui;

import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicScrollBarUI;

import org.jetbrains.annotations.NotNull;

public class ThemeScrollBarUI extends BasicScrollBarUI {

    private final static StylesParser styles = StylesParser.instantiate();

    public static ComponentUI createUI(JComponent b) {
        return new ThemeScrollBarUI();
    }

    @Override
    public void update(Graphics g, JComponent c) {
        super.update(g, c);
    }

    @Override
    protected void configureScrollBarColors() {
        // Colors are read once, when the UI is installed, so a later theme change reaches only
        // scroll bars that get a new delegate.
        Theme currentTheme = ThemeLoader.getCurrentTheme();
        this.trackColor = currentTheme.getScrollBarTrack().toColor();
        this.thumbColor = currentTheme.getScrollBarThumb().toColor();
        this.thumbDarkShadowColor = currentTheme.getScrollBarThumbDarkShadow().toColor();
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // The thickness is two pixels less than scrollBarWidth (for example 16 gives 14), and the
        // length is the fixed THEME_SCROLLBAR_SIZE.
        int size = scrollBarWidth - 2;

        return scrollbar.getOrientation() == JScrollBar.VERTICAL ?
                new Dimension(size, styles.THEME_SCROLLBAR_SIZE) :
                new Dimension(styles.THEME_SCROLLBAR_SIZE, size);
    }

    @Override
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        // The caller's color is saved and restored so that painting the thumb leaves the Graphics
        // state as it found it.
        Color origColor = g.getColor();

        g.setColor(thumbColor);
        Graphics2D g2d = (Graphics2D) g;
        g2d.fillRect(thumbBounds.x, thumbBounds.y,
                thumbBounds.width, thumbBounds.height);

        g2d.setPaint(thumbDarkShadowColor);
        // Width and height are reduced by one because drawRect covers width+1 pixels; for a
        // 10-pixel thumb at x the outline spans x to x+9.
        g2d.drawRect(thumbBounds.x, thumbBounds.y,
                thumbBounds.width - 1, thumbBounds.height - 1);

        g.setColor(origColor);
    }

    @Override
    protected JButton createDecreaseButton(int orientation) {
        return buildButton(orientation);
    }

    @Override
    protected JButton createIncreaseButton(int orientation) {
        return buildButton(orientation);
    }

    @NotNull
    private JButton buildButton(int orientation) {
        // The background comes from the theme, and the shadow, dark shadow and highlight of the
        // arrow all use the thumb's dark shadow color.
        BasicArrowButton button = new BasicArrowButton(orientation, ThemeLoader.getCurrentTheme().getScrollBarBackground().toColor(),
                thumbDarkShadowColor, thumbDarkShadowColor, thumbDarkShadowColor);
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                super.mouseEntered(e);
                // The theme is read again on each event, so hover and exit colors follow the
                // current theme rather than the one at creation.
                button.setBackground(ThemeLoader.getCurrentTheme().getScrollBarHover().toColor());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                super.mouseExited(e);
                button.setBackground(ThemeLoader.getCurrentTheme().getScrollBarBackground().toColor());
            }
        });
        // Opaque is required for the background set by the hover listener to be filled at all.
        button.setOpaque(true);
        button.setFocusable(true);
        button.setFocusPainted(true);
        button.setBorderPainted(true);
        button.setBorder(BorderFactory.createLineBorder(thumbDarkShadowColor));
        return button;
    }


    @Override
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
        super.paintTrack(g, c, trackBounds);
    }
}
