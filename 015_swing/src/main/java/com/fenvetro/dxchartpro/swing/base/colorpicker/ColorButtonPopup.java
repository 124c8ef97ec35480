/*
 * Builds the undecorated popup that a ColorButton opens: a grid of swatches for every color in the
 * current theme palette, followed by an underlined custom-color label. Clicking a swatch pushes
 * its color into the owning ColorButton through setColorAndNotify and hides the popup. Clicking
 * the label opens a modal dialog whose ColorChooser starts from the button's current color. In
 * that dialog, OK pushes the chosen color the same way and Cancel only closes the dialog.
 */
package com.fenvetro.dxchartpro.swing.base.colorpicker;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ColorSettingsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.colorchooser.ColorChooser;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJButtonFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.ui.SmartPopup;
import com.fenvetro.dxchartpro.swing.util.IconUtils;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.ChartPalette;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColorButtonPopup extends SmartPopup {
    private static final Logger log = LoggerFactory.getLogger(ColorButtonPopup.class);
    private static final StylesParser styles = StylesParser.instantiate();

    /**
     * Shared icon, also used as the custom-color dialog's window image; it is loaded once from a
     * resource beside this class.
     */
    public static Icon ICON = new ImageIcon(ColorButtonPopup.class.getResource("color_picker_icon.png"));

    /**
     * Field initializers run after the super constructor returns, so this list exists before the
     * constructor body calls createPanel to fill it.
     */
    private List<ChartColor> chartColors = new ArrayList<>();

    private final ColorButton colorButton;

    public ColorButtonPopup(ColorButton colorButton, String title) {
        super(colorButton, title, null);
        this.colorButton = colorButton;
        setUndecorated(true);
        // The content is built once here, so the swatches reflect the theme palette that is
        // current when the popup is constructed.
        setPopupContent(createPanel());
    }

    /**
     * Returns the list itself, not a copy, holding the shown palette colors in the order the
     * swatches were laid out.
     */
    public List<ChartColor> getChartColors() {
        return chartColors;
    }

    private Container createPanel() {
        JPanel result = DxJPanelFactory.createJPanelWithBorder(new GridBagLayout());
        GridBagConstraints gbc = buildDefaultGridBagConstraints();
        ChartPalette palette = ThemeLoader.getCurrentTheme().getPalette();
        // Lays swatches left to right and starts a new row after each group. With a group size of
        // 8, index 7 gives (7+1) % 8 == 0, so gridy becomes 1 and gridx goes back to 0, and index
        // 8 lands at column 0 of the second row.
        for (int i = 0; i < palette.getPaletteSize(); i++) {
            ChartColor color = palette.getColor(i);
            result.add(createColorButton(color), gbc);
            chartColors.add(color);
            gbc.gridx++;

            if (i > 0 && (i + 1) % palette.getPaletteGroupSize() == 0) {
                gbc.gridy++;
                gbc.gridx = 0;
            }
        }

        // The label spans 9 columns and is left aligned. If the palette size is a multiple of the
        // group size, it starts a fresh row at column 0; otherwise it follows the last swatch on
        // that row.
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
        custom.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A fresh dialog and chooser are built on each click, so the chooser starts from
                // the button's current color.
                JDialog dialog = buildCustomColorPickerDialog();

                ColorChooser colorChooser = buildColorChooser();

                AbstractButton ok = buildOkButton(colorChooser, dialog);

                AbstractButton cancel = buildCancelButton(dialog);

                buildContentPane(dialog, colorChooser, ok, cancel);

                dialog.setResizable(false);
                dialog.pack();
                // The dialog is application modal, so setVisible(true) blocks here until the
                // dialog closes; only then is the popup hidden.
                dialog.setVisible(true);
                ColorButtonPopup.this.setVisible(false);
            }
        });
        return custom;
    }

    private AbstractButton buildOkButton(ColorChooser colorChooser, JDialog dialog) {
        AbstractButton ok = DxJButtonFactory.createJButton(L10N.getMessage(ChartControlsMessageBundle.OK_BUTTON));
        ok.addActionListener(e -> {
            // The chooser's AWT color is converted to a ChartColor and pushed to the owner, which
            // notifies its listeners; the dialog is then disposed.
            colorButton.setColorAndNotify(ChartColor.valueOf(colorChooser.getModel().getColor()));
            dialog.dispose();
        });
        return ok;
    }

    private AbstractButton buildCancelButton(JDialog dialog) {
        AbstractButton cancel = DxJButtonFactory.createJButton(L10N.getMessage(ChartControlsMessageBundle.CANCEL_BUTTON));
        // Cancel leaves the owner's color unchanged.
        cancel.addActionListener(e -> dialog.dispose());
        return cancel;
    }

    private Container buildButtonsPanel(AbstractButton ok, AbstractButton cancel) {
        Container buttonsPanel = DxJPanelFactory.createJPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(ok);
        buttonsPanel.add(cancel);
        return buttonsPanel;
    }

    private ColorChooser buildColorChooser() {
        ColorChooser colorChooser = new ColorChooser(colorButton.getColor().toColor());
        colorChooser.setBorder(BorderFactory.createEmptyBorder(
            styles.COLOR_BUTTON_POPUP_COLOR_CHOOSER_EMPTY_BORDER_TOP,
            styles.COLOR_BUTTON_POPUP_COLOR_CHOOSER_EMPTY_BORDER_LEFT,
            styles.COLOR_BUTTON_POPUP_COLOR_CHOOSER_EMPTY_BORDER_BOTTOM,
            styles.COLOR_BUTTON_POPUP_COLOR_CHOOSER_EMPTY_BORDER_RIGHT
            ));
        return colorChooser;
    }

    private JDialog buildCustomColorPickerDialog() {
        // The dialog is owned by this popup's window and blocks input to the application's other
        // windows while it is open.
        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(this), Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setMinimumSize(new Dimension(
            styles.CUSTOM_COLOR_PICKER_DIALOG_MINIMUM_SIZE_WIDTH,
            styles.CUSTOM_COLOR_PICKER_DIALOG_MINIMUM_SIZE_HEIGHT
            ));
        dialog.setPreferredSize(new Dimension(
            styles.CUSTOM_COLOR_PICKER_DIALOG_PREFERRED_SIZE_WIDTH,
            styles.CUSTOM_COLOR_PICKER_DIALOG_PREFERRED_SIZE_HEIGHT
            ));
        // getLocationOnScreen throws IllegalComponentStateException when the popup is not showing.
        // The fallback anchors the dialog under the color button instead: with the button at (100,
        // 200) and a preferred height of 20, y = 200 + OFFSET_Y + 20.
        try {
            Point p = getLocationOnScreen();
            dialog.setLocation(p.x + styles.CUSTOM_COLOR_PICKER_DIALOG_OFFSET_X,
                p.y + styles.CUSTOM_COLOR_PICKER_DIALOG_OFFSET_Y);
        } catch (IllegalComponentStateException icse) {
            Point p = colorButton.getLocationOnScreen();
            Dimension preferredSize = colorButton.getPreferredSize();
            dialog.setLocation(p.x + styles.CUSTOM_COLOR_PICKER_DIALOG_OFFSET_X,
                p.y + styles.CUSTOM_COLOR_PICKER_DIALOG_OFFSET_Y + preferredSize.height);
            log.debug("Color picker text not visible", icse);
        }
        dialog.setTitle(L10N.getMessage(ColorSettingsMessageBundle.COLOR_CUSTOMIZATION));
        dialog.setIconImage(IconUtils.iconToImage(ICON));
        return dialog;
    }

    private GridBagConstraints buildDefaultGridBagConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(
            styles.COLOR_PICKER_COLORS_GRID_SINGLE_ELEMENT_MARGIN_TOP,
            styles.COLOR_PICKER_COLORS_GRID_SINGLE_ELEMENT_MARGIN_LEFT,
            styles.COLOR_PICKER_COLORS_GRID_SINGLE_ELEMENT_MARGIN_BOTTOM,
            styles.COLOR_PICKER_COLORS_GRID_SINGLE_ELEMENT_MARGIN_RIGHT
            );
        gbc.gridx = 0;
        gbc.gridy = 0;
        // A non-zero weightx lets the columns share extra horizontal width rather than clustering
        // in the middle.
        gbc.weightx = 0.5;
        // Replaces the styled bottom margin with a fixed 5 after the Insets are built.
        gbc.insets.bottom = 5;
        return gbc;
    }

    private Component createColorButton(ChartColor color) {
        // Each swatch is a square whose side equals this popup's font line height.
        BaseColorButton result = new BaseColorButton(getFontMetrics(getFont()).getHeight());
        result.addActionListener(l -> {
            // The source is cast back to read the swatch color; the owner is updated and notifies
            // its listeners before the popup hides.
            colorButton.setColorAndNotify(((BaseColorButton) l.getSource()).getColor());
            setVisible(false);
        });
        result.setColor(color);
        return result;
    }

    private void buildContentPane(RootPaneContainer dialog, ColorChooser colorChooser,
                                  AbstractButton ok, AbstractButton cancel) {
        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout(
            styles.COLOR_BUTTON_POPUP_BORDER_LAYOUT_HORIZONTAL_GAP,
            styles.COLOR_BUTTON_POPUP_BORDER_LAYOUT_VERTICAL_GAP
            ));
        // The chooser fills the centre, with the OK/Cancel row right-aligned along the bottom.
        contentPane.add(colorChooser, BorderLayout.CENTER);
        contentPane.add(buildButtonsPanel(ok, cancel), BorderLayout.SOUTH);
    }

    /**
     * Adds underline to the font's own attribute map, so the derived font keeps its family, size
     * and style.
     */
    private Map<TextAttribute, Object> buildAttributes(Font font) {
        @SuppressWarnings("unchecked")
        Map<TextAttribute, Object> attributes = (Map<TextAttribute, Object>) font.getAttributes();
        attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        return attributes;
    }
}
