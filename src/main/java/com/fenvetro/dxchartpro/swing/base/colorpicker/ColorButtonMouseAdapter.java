/*
 * Opens a modal custom-color dialog when the popup's "custom color" label is clicked. mouseClicked
 * builds the parts in order: a dialog placed near the popup, a ColorChooser seeded with the
 * ColorButton's current color, OK and Cancel buttons that both dispose the dialog, and a content
 * pane that holds them. Because the dialog is application-modal, setVisible(true) blocks until the
 * dialog is closed, and only then is the popup hidden. OK writes the chooser's color back through
 * setColorAndNotify, while Cancel leaves the button's color unchanged.
 */
package com.fenvetro.dxchartpro.swing.base.colorpicker;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ColorSettingsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.colorchooser.ColorChooser;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJButtonFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.util.IconUtils;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ColorButtonMouseAdapter extends MouseAdapter {

    private static final Logger log = LoggerFactory.getLogger(ColorButtonMouseAdapter.class);

    private static final StylesParser STYLES = StylesParser.instantiate();

    private final ColorButtonPopup colorButtonPopup;
    /**
     * Its window ancestor becomes the dialog's parent; ColorButtonPopup passes itself as both
     * arguments.
     */
    private final ColorButtonPopup owner;

    public ColorButtonMouseAdapter(ColorButtonPopup colorButtonPopup, ColorButtonPopup owner) {
        this.colorButtonPopup = colorButtonPopup;
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // The dialog is created first because the OK and Cancel listeners capture it in order to
        // dispose it.
        JDialog dialog = buildCustomColorPickerDialog();
        ColorChooser colorChooser = buildColorChooser();
        AbstractButton ok = buildOkButton(colorChooser, dialog);
        AbstractButton cancel = buildCancelButton(dialog);
        buildContentPane(dialog, colorChooser, ok, cancel);
        dialog.setResizable(false);
        // Resizing is turned off before pack, which then sizes the dialog from the preferred size
        // set in buildCustomColorPickerDialog.
        dialog.pack();
        // On a modal dialog this call does not return until the dialog is disposed or hidden.
        dialog.setVisible(true);
        colorButtonPopup.setVisible(false);
    }

    private static Container buildButtonsPanel(AbstractButton ok, AbstractButton cancel) {
        Container buttonsPanel = DxJPanelFactory.createJPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(ok);
        buttonsPanel.add(cancel);
        return buttonsPanel;
    }

    private static AbstractButton buildCancelButton(Window window) {
        AbstractButton cancel = DxJButtonFactory.createJButton(L10N.getMessage(ChartControlsMessageBundle.CANCEL_BUTTON));
        // Cancel only disposes the window, so any color picked in the chooser is dropped.
        cancel.addActionListener(event -> window.dispose());
        return cancel;
    }

    private ColorChooser buildColorChooser() {
        // The button's ChartColor is converted to an AWT Color, so the chooser opens on the color
        // currently shown.
        ColorChooser colorChooser = new ColorChooser((colorButtonPopup.getColorButton().getColor()).toColor());
        // internal margin for color chooser
        colorChooser.setBorder(BorderFactory.createEmptyBorder(STYLES.COLOR_BUTTON_POPUP_COLOR_CHOOSER_EMPTY_BORDER_TOP,
                STYLES.COLOR_BUTTON_POPUP_COLOR_CHOOSER_EMPTY_BORDER_LEFT, STYLES.COLOR_BUTTON_POPUP_COLOR_CHOOSER_EMPTY_BORDER_BOTTOM,
                STYLES.COLOR_BUTTON_POPUP_COLOR_CHOOSER_EMPTY_BORDER_RIGHT));
        return colorChooser;
    }

    private JDialog buildCustomColorPickerDialog() {
        // APPLICATION_MODAL blocks input to the application's other windows while the dialog is
        // open.
        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(owner), Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setMinimumSize(new Dimension(STYLES.CUSTOM_COLOR_PICKER_DIALOG_MINIMUM_SIZE_WIDTH, STYLES.CUSTOM_COLOR_PICKER_DIALOG_MINIMUM_SIZE_HEIGHT));
        dialog.setPreferredSize(new Dimension(STYLES.CUSTOM_COLOR_PICKER_DIALOG_PREFERRED_SIZE_WIDTH, STYLES.CUSTOM_COLOR_PICKER_DIALOG_PREFERRED_SIZE_HEIGHT));
        // the popup may not be showing on screen; fall back to the color button location
        try {
            // getLocationOnScreen throws IllegalComponentStateException when the component is not
            // showing, which leads to the catch branch.
            Point p = colorButtonPopup.getLocationOnScreen();
            dialog.setLocation(p.x + STYLES.CUSTOM_COLOR_PICKER_DIALOG_OFFSET_X, p.y + STYLES.CUSTOM_COLOR_PICKER_DIALOG_OFFSET_Y);
        } catch (IllegalComponentStateException icse) {
            ColorButton colorButton = colorButtonPopup.getColorButton();
            Point p = colorButton.getLocationOnScreen();
            Dimension preferredSize = colorButton.getPreferredSize();
            // Adding the button height puts the dialog below the button; with the button at (100,
            // 200) and a height of 24, the dialog goes to (100 + OFFSET_X, 224 + OFFSET_Y).
            dialog.setLocation(p.x + STYLES.CUSTOM_COLOR_PICKER_DIALOG_OFFSET_X, p.y + STYLES.CUSTOM_COLOR_PICKER_DIALOG_OFFSET_Y + preferredSize.height);
            log.debug("Color picker text not visible", icse);
        }
        dialog.setTitle(L10N.getMessage(ColorSettingsMessageBundle.COLOR_CUSTOMIZATION));
        dialog.setIconImage(IconUtils.iconToImage(ColorButtonPopup.ICON));
        return dialog;
    }

    private static void buildContentPane(RootPaneContainer dialog, Component colorChooser,
                                   AbstractButton ok, AbstractButton cancel) {
        Container contentPane = dialog.getContentPane();
        // The chooser takes the center of the pane, and the right-aligned button row sits at the
        // bottom.
        contentPane.setLayout(new BorderLayout(STYLES.COLOR_BUTTON_POPUP_BORDER_LAYOUT_HORIZONTAL_GAP,
                STYLES.COLOR_BUTTON_POPUP_BORDER_LAYOUT_VERTICAL_GAP));
        contentPane.add(colorChooser, BorderLayout.CENTER);
        contentPane.add(buildButtonsPanel(ok, cancel), BorderLayout.SOUTH);
    }

    private AbstractButton buildOkButton(ColorChooser colorChooser, Window window) {
        AbstractButton ok = DxJButtonFactory.createJButton(L10N.getMessage(ChartControlsMessageBundle.OK_BUTTON));
        ok.addActionListener(event -> {
            // The chooser's AWT Color is converted back to a ChartColor before it is stored, and
            // listeners on the button are notified.
            colorButtonPopup.getColorButton().setColorAndNotify(ChartColor.valueOf(colorChooser.getModel().getColor()));
            window.dispose();
        });
        return ok;
    }

}
