/*
 * Square button that paints its whole area in one ChartColor, framed by the current theme's border
 * color. The size passed to the constructor is used for the minimum, preferred and maximum sizes,
 * so layouts keep it square. setColor repaints only when the color actually changes.
 */
package com.fenvetro.dxchartpro.swing.base.colorpicker;

import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

public class BaseColorButton extends JButton implements ColorPicker {

    private ChartColor color;

    public BaseColorButton(int d) {
        // The icon reports the button's own width and height, so the fill covers the whole button
        // at the size it is laid out.
        setIcon(new ColoredIcon());
        Dimension size = new Dimension(d, d);
        setMinimumSize(size);
        setPreferredSize(size);
        setMaximumSize(size);
        setBorder(BorderFactory.createLineBorder(ThemeLoader.getCurrentTheme().getAppBorderColor().toColor()));
    }

    @Override
    public ChartColor getColor() {
        return color;
    }

    @Override
    public void setColor(ChartColor color) {
        // Objects.equals also treats two nulls as equal, so setting the same color again skips the
        // repaint.
        if (Objects.equals(this.color, color)) return;
        this.color = color;
        repaint();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void addColorPickerListener(ColorPickerListener listener) {
    }

    private class ColoredIcon implements Icon {
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(getColor().toColor());
            g.fillRect(x, y, getIconWidth(), getIconHeight());
        }

        @Override
        public int getIconWidth() {
            return BaseColorButton.this.getWidth();
        }

        @Override
        public int getIconHeight() {
            return BaseColorButton.this.getHeight();
        }
    }
}
