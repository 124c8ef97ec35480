/*
 * Builds a color picker panel with a swatch button and an "r.g.b" text field on top, and a
 * hue/saturation wheel beside a vertical brightness slider below. All parts are bound to one
 * shared ColorChooserModel. Each view writes user input into the model and registers a model
 * listener that refreshes itself, so an edit in one view reaches the others through the model's
 * events. The initial color is set only after both panels, and so all their model listeners,
 * exist.
 */
package com.fenvetro.dxchartpro.swing.base.colorchooser;

import com.fenvetro.dxchartpro.swing.base.colorpicker.BaseColorButton;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSliderFactory;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.text.ParseException;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSlider;

public class ColorChooser extends JPanel {
    private final ColorChooserModel model = new ColorChooserModel();

    public ColorChooser(Color color) {
        super(new BorderLayout());

        add(createNorthPanel(), BorderLayout.NORTH);
        add(createCenterPanel(), BorderLayout.CENTER);

        model.setColor(color);
    }

    public ColorChooserModel getModel() {
        return model;
    }

    private Component createCenterPanel() {
        Container result = DxJPanelFactory.createJPanel(new BorderLayout());
        result.add(new ColorWheel(model), BorderLayout.CENTER);

        // The slider spans 0 to Integer.MAX_VALUE for fine resolution. Brightness is the value
        // divided by the maximum, so a value of MAX_VALUE/2 gives about 0.5.
        JSlider slider = DxJSliderFactory.createJSlider(JSlider.VERTICAL, 0, Integer.MAX_VALUE, 0);

        slider.addChangeListener(e -> model.setBrightness((float) slider.getValue() / slider.getMaximum()));

        // Converts brightness back to a slider position by multiplying by the maximum. The repaint
        // makes the track gradient follow new hue and saturation values even when the position is
        // unchanged.
        model.addModelListener(event -> {
            slider.setValue((int) (model.getBrightness() * slider.getMaximum()));
            slider.repaint();
        });

        // The custom UI reads hue and saturation from the same model to paint the track.
        slider.setUI(new BrightnessSliderUI(slider, model));

        result.add(slider, BorderLayout.WEST);
        return result;
    }

    private Component createNorthPanel() {
        Container result = DxJPanelFactory.createJPanel(new FlowLayout(FlowLayout.LEFT));
        // The swatch is sized from the panel font's line height.
        BaseColorButton colorButton = new BaseColorButton(getFontMetrics(getFont()).getHeight());

        result.add(colorButton);

        // Converts between a Color and decimal "r.g.b" text, for example "255.128.0" and
        // Color(255, 128, 0).
        JFormattedTextField textField = new JFormattedTextField(new JFormattedTextField.AbstractFormatter() {
            private final Pattern DOT = Pattern.compile("[.]");

            @Override
            public Object stringToValue(String text) throws ParseException {
                // Splits on a literal dot. Any count of parts other than three is rejected, so
                // "1.2" fails.
                String[] split = DOT.split(text);

                if (split.length != 3)
                    throw new ParseException("Should be 3 integers separated by dots", text.length());
                // offset tracks where each component starts in the text, so a ParseException
                // points at the failing part. For "12.300.4" the second component starts at 3 and
                // is rejected as above 255.
                int offset = 0;
                int r = parseColorComponent(split[0], offset);
                offset += split[0].length() + 1;
                int g = parseColorComponent(split[1], offset);
                offset += split[1].length() + 1;
                int b = parseColorComponent(split[2], offset);

                return new Color(r, g, b);
            }

            // Accepts only integers from 0 to 255. Out-of-range numbers and non-numeric text both
            // become a ParseException at the given offset.
            public int parseColorComponent(String text, int offset) throws ParseException {
                try {
                    int result = Integer.parseInt(text);
                    if (result < 0 || result > 255)
                        throw new ParseException("cannot parse color component", offset);
                    return result;
                } catch (NumberFormatException e) {
                    throw new ParseException("cannot parse color component", offset);
                }
            }

            @Override
            public String valueToString(Object value) throws ParseException {
                // Anything that is not a Color, including null, is rejected.
                if (value instanceof Color) {
                    Color color = (Color) value;
                    return color.getRed() + "." + color.getGreen() + "." + color.getBlue();
                } else
                    throw new ParseException("invalid color", 0);
            }
        });

        setCorrectPreferredSize(textField);

        result.add(textField);

        // A committed value is pushed into the model. The cast relies on the formatter only
        // producing Color values.
        textField.addPropertyChangeListener("value", evt -> {
            model.setColor((Color) textField.getValue());
        });

        // Every model event refreshes the swatch and the field from the model's color. Setting the
        // field fires its "value" listener only when the Color differs, since property changes
        // with equal old and new values are not reported, so the round trip stops once they agree.
        model.addModelListener(event -> {
            Color color = model.getColor();
            colorButton.setColor(ChartColor.valueOf(color.getRed(), color.getGreen(), color.getBlue()));
            textField.setValue(color);
        });

        return result;
    }

    // Widens the field so that the widest "r.g.b" text fits
    private static void setCorrectPreferredSize(JComponent textField) {
        Dimension size = textField.getPreferredSize();

        int width = textField.getFontMetrics(textField.getFont())
                .stringWidth("888.888.888") + 6;

        Insets insets = textField.getInsets();

        // Only the width changes; the height keeps its preferred value. Insets are added so the
        // text area itself gets the measured width.
        textField.setPreferredSize(new Dimension(width + insets.left + insets.right, size.height));
    }
}
