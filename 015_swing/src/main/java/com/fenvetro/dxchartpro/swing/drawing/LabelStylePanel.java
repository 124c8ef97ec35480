/*
 * Builds the settings form for a price-level label: a toggle, a position combo and a description
 * text area. Each appears as a label-plus-control row in a GridBagLayout and writes straight into
 * the PriceLevelModel. The toggle's selected state is the inverse of the model's
 * description-enabled flag, and it enables or disables the other two controls. The text area
 * writes back on every document change, and text longer than the style's maximum is cut down in
 * both the model and the field.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.PriceLevelModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.statemodel.PriceLineDescriptionPosition;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.utils.LabelsUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LabelStylePanel extends JPanel {

    private static final StylesParser styles = StylesParser.instantiate();
    private final DrawingsSettingsFactory<JComponent> settingsFactory;

    public LabelStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory, PriceLevelModel model) {
        super(new GridBagLayout());
        this.settingsFactory = settingsFactory;
        createPanel(model);
    }

    private void createPanel(PriceLevelModel model) {
        JComponent positionComboBox = createPositionComboBox(model);
        JComponent textArea = createTextArea(model);

        AbstractButton checkBox = settingsFactory.createToggleableButton();
        // Selected means the description is off; the model flag is stored inverted relative to the
        // toggle.
        checkBox.setSelected(!model.isDescriptionEnabled());

        // On each user toggle, this keeps the model flag and both dependent controls consistent
        // with the toggle.
        checkBox.addActionListener(e -> {
                model.setDescriptionEnabled(!checkBox.isSelected());
                positionComboBox.setEnabled(!checkBox.isSelected());
                textArea.setEnabled(!checkBox.isSelected());
        });
        // The initial enabled state is set here because the listener only runs on later clicks.
        positionComboBox.setEnabled(!checkBox.isSelected());
        textArea.setEnabled(!checkBox.isSelected());

        GridBagConstraints gbc = new GridBagConstraints();
        // One constraints object is shared by all rows; add() moves to the next row after each
        // call, so rows appear in the order of the calls below.
        gbc.insets.top = styles.DRAWINGS_SETTINGS_PANEL_TOP;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.gridx = styles.DRAWINGS_SETTINGS_PANEL_GRIDX;
        gbc.gridy = styles.DRAWINGS_SETTINGS_PANEL_GRIDY;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        add(L10N.getMessage(IndicatorsMessageBundle.LABEL_DESCRIPTION), checkBox, gbc);
        add(L10N.getMessage(IndicatorsMessageBundle.LABEL_POSITION), positionComboBox, gbc);
        add(L10N.getMessage(IndicatorsMessageBundle.LABEL_TEXT), textArea, gbc);
    }

    private void add(String text, JComponent component, GridBagConstraints gbc) {
        // The label cell takes no extra width and has a 5 px right gap. The gap is reset before
        // the control cell, which takes all extra width. Afterwards gridy moves to the next row
        // and gridx returns to 0.
        gbc.weightx = 0.0;
        gbc.insets.right = 5;
        final String message = LabelsUtil.buildLabelMessage(text);
        add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildBaseLineStylePanleLabelId(message), message), gbc);
        gbc.insets.right = 0;
        // The tooltip uses the raw localized text, not the label message built from it.
        component.setToolTipText(text);
        gbc.gridx++;
        gbc.weightx = 1.0;
        add(component, gbc);
        gbc.gridy++;
        gbc.gridx = 0;
    }

    private JTextArea createTextArea(PriceLevelModel model) {
        // The limit is read once and captured by all three listener callbacks.
        int maxDescriptionLength = StylesParser.instantiate().DRAWINGS_DESCRIPTION_MAX_LENGTH;
        JTextArea textArea = new JTextArea(styles.DRAWINGS_DESCRIPTION_ROWS, styles.DRAWINGS_DESCRIPTION_COLS);
        textArea.setText(model.getDescription());
        // All three document callbacks route to updateText, so insertions, removals and attribute
        // changes all resync the model.
        textArea.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateText(textArea, model, maxDescriptionLength);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateText(textArea, model, maxDescriptionLength);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateText(textArea, model, maxDescriptionLength);
            }
        });
        return textArea;
    }

    private JComboBox<PriceLineDescriptionPosition> createPositionComboBox(PriceLevelModel model) {
        // Every position except NO is offered in the combo.
        Set<PriceLineDescriptionPosition> styles = EnumSet.complementOf(EnumSet.of(PriceLineDescriptionPosition.NO));
        final JComboBox<PriceLineDescriptionPosition> positionComboBox =
                new JComboBox<>(styles.toArray(new PriceLineDescriptionPosition[styles.size()]));
        // The listener is added after the initial selection, so showing RIGHT for a null position
        // does not write RIGHT into the model.
        positionComboBox.setSelectedItem(model.getDescriptionPosition() == null ? PriceLineDescriptionPosition.RIGHT : model.getDescriptionPosition());
        positionComboBox.addActionListener(e -> model.setDescriptionPosition((PriceLineDescriptionPosition) positionComboBox.getSelectedItem()));
        return positionComboBox;
    }

    private void updateText(JTextArea textArea, PriceLevelModel model, int maxDescriptionLength) {
        // Example: with a maximum of 100, pasting to 105 characters stores the first 100 in the
        // model and defers the field update. That deferred setText raises fresh events, which then
        // see 100 characters and take the else branch with the same text.
        if (textArea.getText().length() > maxDescriptionLength) {
            String truncated = textArea.getText().substring(0, maxDescriptionLength);
            model.setDescription(truncated);
            // the document cannot be modified while its listeners are being notified
            SwingUtilities.invokeLater(() -> textArea.setText(truncated));
        } else {
            model.setDescription(textArea.getText());
        }
    }
}
