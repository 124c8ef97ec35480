/*
 * Creates labels and registers each one with the theme as APP_TEXT under an id the caller gives,
 * through addComponentForLabel. Every overload goes through registerToThemeLookAndFeel. The
 * bordered variant first formats its message with LabelsUtil and then reuses the text overload, so
 * it is registered only once.
 */
package com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory;

import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;
import com.fenvetro.dxchartpro.utils.LabelsUtil;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.border.Border;

public class DxJLabelFactory {

    public static JLabel createJLabel(String id) {
        final JLabel jLabel = new JLabel();
        registerToThemeLookAndFeel(id, jLabel);
        return jLabel;
    }

    public static JLabel createJLabel(String id, String buttonText) {
        final JLabel jLabel = new JLabel(buttonText);
        registerToThemeLookAndFeel(id, jLabel);
        return jLabel;
    }

    public static JLabel createJLabel(String id, Icon image) {
        final JLabel jLabel = new JLabel(image);
        registerToThemeLookAndFeel(id, jLabel);
        return jLabel;
    }

    public static JLabel createJLabel(String id, String buttonText, int alignment) {
        // alignment is JLabel's horizontal alignment constant, for example SwingConstants.CENTER.
        final JLabel jLabel = new JLabel(buttonText, alignment);
        registerToThemeLookAndFeel(id, jLabel);
        return jLabel;
    }

    public static JLabel createJLabel(String id, int alignment) {
        // Text starts empty; the alignment still applies to any text set later.
        final JLabel jLabel = new JLabel("", alignment);
        registerToThemeLookAndFeel(id, jLabel);
        return jLabel;
    }

    public static JLabel createJLabel(String id, String message, Border border) {
        final JLabel label = createJLabel(id, LabelsUtil.buildLabelMessage(message));
        // The border is applied exactly as passed in; the theme registration covers only text
        // color.
        label.setBorder(border);
        return label;
    }

    private static void registerToThemeLookAndFeel(String id, JLabel jLabel) {
        // The id is passed to the theme together with the label; what it is used for is decided
        // there.
        ThemeLookAndFeel.addComponentForLabel(
                ThemeLookAndFeelComponentType.APP_TEXT,
                id,
                jLabel
        );
    }

    private DxJLabelFactory() {
    }
}
