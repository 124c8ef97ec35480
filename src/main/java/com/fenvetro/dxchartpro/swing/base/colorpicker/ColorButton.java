/*
 * Color button that, on each click, opens a ColorButtonPopup just below itself. Any color chosen
 * in that popup comes back through setColorAndNotify, which updates the button and then calls
 * every registered ColorPickerListener.
 */
package com.fenvetro.dxchartpro.swing.base.colorpicker;

import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.FontMetrics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;

public class ColorButton extends BaseColorButton {

    private static final StylesParser styles = StylesParser.instantiate();

    private final Collection<ColorPickerListener> listeners = new ArrayList<>(1);

    private ColorButtonPopup popup;

    public ColorButton(FontMetrics fontMetrics, ChartColor color) {
        // The side is the font line height plus a style offset; for example, a height of 15 with
        // an offset of 4 gives a 19-pixel square.
        super(calculateColorButtonSize(fontMetrics));
        setColor(color);
        addActionListener(l -> {
            // A new popup is built on every click, so its swatches follow the theme that is
            // current at that moment.
            popup = new ColorButtonPopup(ColorButton.this, "");
            updatePopupLocation();
            popup.setVisible(true);
        });
    }

    private static int calculateColorButtonSize(FontMetrics fontMetrics) {
        return fontMetrics.getHeight() + styles.COLOR_BUTTON_SIZE_OFFSET;
    }

    /**
     * Listeners receive no argument and must read getColor. They are called even when setColor
     * skipped an equal color.
     */
    public void setColorAndNotify(ChartColor color) {
        setColor(color);
        listeners.forEach(ColorPickerListener::onColorChanged);
    }

    @Override
    public void addColorPickerListener(ColorPickerListener listener) {
        listeners.add(listener);
    }

    public void removeColorButtonListener(ColorPickerListener listener) {
        listeners.remove(listener);
    }

    private void updatePopupLocation() {
        Point locationOnScreen = getLocationOnScreen();
        int x = locationOnScreen.x + styles.COLORS_BUTTON_POPUP_OFFSET_X;
        // Adding the button height places the popup under the button: at screen (100, 200) with
        // height 20, y = 200 + OFFSET_Y + 20.
        int y = locationOnScreen.y + styles.COLORS_BUTTON_POPUP_OFFSET_Y + getHeight();
        popup.setLocation(x, y);
    }
}
