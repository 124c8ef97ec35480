/*
 * Shows the current theme's palette as a grid of color swatches, followed by an underlined "custom
 * color" label that opens the custom dialog through ColorButtonMouseAdapter. The grid is built
 * once, in the constructor, so a theme change made later does not reach an existing popup.
 * Clicking a swatch pushes its color into the owning ColorButton, sets colorSelected and closes
 * the popup. isCloseRequested reports that flag to SmartPopup. chartColors keeps the palette
 * colors in the order the swatches were laid out.
 */
package com.fenvetro.dxchartpro.swing.base.colorpicker;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ColorSettingsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.ui.SmartPopup;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.ChartPalette;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class ColorButtonPopup extends SmartPopup {

    private static final StylesParser STYLES = StylesParser.instantiate();

    public static Icon ICON = new ImageIcon(ColorButtonPopup.class.getResource("color_picker_icon.png"));

    private final List<ChartColor> chartColors = new ArrayList<>();
    private final ColorButton colorButton;
    /**
     * Set to true when a swatch is picked and never reset in this class.
     */
    private boolean colorSelected;

    public ColorButtonPopup(ColorButton colorButton, String title) {
        super(colorButton, title, null);
        this.colorButton = colorButton;
        setUndecorated(true);
        setPopupContent(createPanel());
    }

    @Override
    protected boolean isCloseRequested() {
        return colorSelected;
    }

    private Container createPanel() {
        JPanel result = DxJPanelFactory.createJPanelWithBorder(new GridBagLayout());

        GridBagConstraints gbc = buildDefaultGridBagConstraints();
        ChartPalette palette = ThemeLoader.getCurrentTheme().getPalette();
        // One constraints object is reused: gridx moves right after each swatch, and the object is
        // copied by the layout when add is called.
        for (int i = 0; i < palette.getPaletteSize(); i++) {
            ChartColor color = palette.getColor(i);
            result.add(createColorButton(color), gbc);
            chartColors.add(color);
            gbc.gridx++;

            // Wraps after each full group; with a group size of 8, after i = 7 (7 + 1) % 8 == 0,
            // so swatch 8 starts row 1 at column 0.
            if (i > 0 && (i + 1) % palette.getPaletteGroupSize() == 0) {
                gbc.gridy++;
                gbc.gridx = 0;
            }
        }
        // The label goes in the cell the loop left: a new row at column 0 if the last group was
        // full, otherwise just after the last swatch. It spans 9 columns and keeps the earlier
        // insets and weight.
        gbc.gridwidth = 9;
        gbc.anchor = GridBagConstraints.WEST;
        result.add(createCustomColorButton(), gbc);
        return result;
    }

    private Component createCustomColorButton() {
        String message = L10N.getMessage(ColorSettingsMessageBundle.CUSTOM_COLOR);
        Component custom = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildColorButtonPopupLabelId(message), message);
        custom.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        Font font = custom.getFont();
        custom.setFont(font.deriveFont(buildAttributes(font)));
        custom.addMouseListener(new ColorButtonMouseAdapter(this, this));
        return custom;
    }

    private static GridBagConstraints buildDefaultGridBagConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(STYLES.COLOR_PICKER_COLORS_GRID_SINGLE_ELEMENT_MARGIN_TOP,
                STYLES.COLOR_PICKER_COLORS_GRID_SINGLE_ELEMENT_MARGIN_LEFT,
                STYLES.COLOR_PICKER_COLORS_GRID_SINGLE_ELEMENT_MARGIN_BOTTOM,
                STYLES.COLOR_PICKER_COLORS_GRID_SINGLE_ELEMENT_MARGIN_RIGHT);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.5;
        gbc.insets.bottom = 5;
        return gbc;
    }

    private Component createColorButton(ChartColor color) {
        // The swatch size is taken from the height of this popup's font.
        BaseColorButton result = new BaseColorButton(getFontMetrics(getFont()).getHeight());
        result.addActionListener(event -> {
            // The color is read back from the event source cast to ColorPicker, not captured from
            // the loop.
            colorButton.setColorAndNotify(((ColorPicker) event.getSource()).getColor());
            // The flag is set before close(), so isCloseRequested already returns true while the
            // popup closes.
            colorSelected = true;
            close();
        });
        result.setColor(color);
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Map<TextAttribute, Object> buildAttributes(Font font) {
        // Underlining is added on top of the font's existing attributes, and deriveFont then
        // builds the underlined font from the whole map.
        Map<TextAttribute, Object> attributes = (Map<TextAttribute, Object>) font.getAttributes();
        attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        return attributes;
    }

    /**
     * Returns the list itself, so changes made by callers show up here.
     */
    public List<ChartColor> getChartColors() {
        return chartColors;
    }

    public ColorButton getColorButton() {
        return colorButton;
    }

    public boolean isColorSelected() {
        return colorSelected;
    }
}
