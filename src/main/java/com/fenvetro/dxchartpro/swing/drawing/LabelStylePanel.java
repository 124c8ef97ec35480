/*
 * Builds a form, row by row, for a price level's description label: a toggle button, a position
 * list and a text area, each writing straight into the PriceLevelModel when the user edits it. The
 * toggle works inverted: selected means the description is off, and updateState then disables the
 * other two controls. A model listener copies the model's current values back into all three
 * controls whenever the drawing changes elsewhere.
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
import javax.swing.text.JTextComponent;

/**
 * Panel for configuring the description label of price level drawings.
 */
public class LabelStylePanel extends JPanel {

    private static final StylesParser STYLES = StylesParser.instantiate();
    private final DrawingsSettingsFactory<JComponent> settingsFactory;

    private JComboBox<PriceLineDescriptionPosition> positionComboBox;
    private JTextArea textArea;
    private AbstractButton checkBox;

    /**
     * Creates panel for configuring the description label of the specified drawing.
     *
     * @param model drawing for which to configure the description label
     */
    public LabelStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory, PriceLevelModel model) {
        super(new GridBagLayout());

        this.settingsFactory = settingsFactory;
        createPanel(model);
    }

    /**
     * Creates the panel.
     */
    private void createPanel(PriceLevelModel model) {
        positionComboBox = createPositionComboBox(model);
        textArea = createTextArea(model);
        checkBox = settingsFactory.createToggleableButton();
        // Inverted mapping: selecting the button turns the description off, so the button state is
        // the negation of isDescriptionEnabled.
        checkBox.setSelected(!model.isDescriptionEnabled());
        checkBox.addActionListener(e -> {
            model.setDescriptionEnabled(!checkBox.isSelected());
            updateState();
        });
        // Called once here so that the position list and text area start enabled or disabled to
        // match the model, before any click.
        updateState();

        // One constraints object is reused for every row; add advances gridy and resets gridx
        // after each row.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets.top = STYLES.DRAWINGS_SETTINGS_PANEL_TOP;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.gridx = STYLES.DRAWINGS_SETTINGS_PANEL_GRIDX;
        gbc.gridy = STYLES.DRAWINGS_SETTINGS_PANEL_GRIDY;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        add(L10N.getMessage(IndicatorsMessageBundle.LABEL_DESCRIPTION), checkBox, gbc);
        add(L10N.getMessage(IndicatorsMessageBundle.LABEL_POSITION), positionComboBox, gbc);
        add(L10N.getMessage(IndicatorsMessageBundle.LABEL_TEXT), textArea, gbc);

        // Keeps the controls in step with changes made outside this panel. setSelected on a button
        // fires no action event, so the toggle's listener does not run again here. Setting the
        // combo selection and the text does fire their own listeners, which pass those values back
        // to the model.
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> {
            checkBox.setSelected(!model.isDescriptionEnabled());
            PriceLineDescriptionPosition position = model.getDescriptionPosition();
            // A null position is shown as RIGHT, the same default createPositionComboBox uses.
            positionComboBox.setSelectedItem(position == null ? PriceLineDescriptionPosition.RIGHT : position);
            textArea.setText(model.getDescription());
            updateState();
        }));
    }
    private void updateState() {
        // enabled holds the toggle's selection, which means the description is off; when it is
        // true both dependent controls are greyed out.
        boolean enabled = checkBox.isSelected();
        positionComboBox.setEnabled(!enabled);
        textArea.setEnabled(!enabled);
    }

    /**
     * Adds a labeled line with the specified component to this panel.
     *
     * @param text line text
     * @param component component for configuring
     * @param gbc descriptor for lines of this panel
     */
    private void add(String text, JComponent component, GridBagConstraints gbc) {
        // Lays out one row: the label goes in the current column with weight 0 and a 5-pixel gap
        // on its right, then the component goes in the next column with weight 1 so that it takes
        // the spare width, then the next row starts. Rows after the first therefore start at
        // column 0, whatever column the first row used.
        gbc.weightx = 0;
        gbc.insets.right = 5;
        String message = LabelsUtil.buildLabelMessage(text);
        add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildBaseLineStylePanleLabelId(message), message), gbc);
        gbc.insets.right = 0;
        // The tooltip shows the raw text, while the label shows the text formatted by
        // buildLabelMessage.
        component.setToolTipText(text);
        gbc.gridx++;
        gbc.weightx = 1;
        add(component, gbc);
        gbc.gridy++;
        gbc.gridx = 0;
    }

    private static JTextArea createTextArea(PriceLevelModel model) {
        final int maxDescriptionLength = StylesParser.instantiate().DRAWINGS_DESCRIPTION_MAX_LENGTH;
        JTextArea textArea = new JTextArea(STYLES.DRAWINGS_DESCRIPTION_ROWS, STYLES.DRAWINGS_DESCRIPTION_COLS);
        textArea.setText(model.getDescription());
        textArea.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) { updateText(textArea, model, maxDescriptionLength); }
            @Override
            public void removeUpdate(DocumentEvent e) { updateText(textArea, model, maxDescriptionLength); }
            @Override
            public void changedUpdate(DocumentEvent e) { updateText(textArea, model, maxDescriptionLength); }

            private void updateText(final JTextComponent textArea, final PriceLevelModel model,
                final int maxDescriptionLength)
            {
                // Example: with a limit of 100 and a paste that makes the text 120 characters
                // long, the model gets the first 100 at once, and the area is set to those 100 on
                // a later event-queue pass. That setText raises fresh document events, which take
                // the else branch because the text is now within the limit.
                if (textArea.getText().length() > maxDescriptionLength) {
                    model.setDescription(textArea.getText().substring(0, maxDescriptionLength));
                    // the document can't be changed from its own listener, so the text is cut later
                    String text = textArea.getText().substring(0, maxDescriptionLength);
                    SwingUtilities.invokeLater(() -> textArea.setText(text));
                } else
                    model.setDescription(textArea.getText());
            }
        });
        return textArea;
    }

    private static JComboBox<PriceLineDescriptionPosition> createPositionComboBox(final PriceLevelModel model) {
        // Offers every position except NO, in enum declaration order, because EnumSet iterates in
        // that order.
        Set<PriceLineDescriptionPosition> styles = EnumSet.complementOf(EnumSet.of(PriceLineDescriptionPosition.NO));
        JComboBox<PriceLineDescriptionPosition> comboBox = new JComboBox<>(styles.
            toArray(new PriceLineDescriptionPosition[0]));
        PriceLineDescriptionPosition position = model.getDescriptionPosition();
        // Selected before the listener is attached, so showing RIGHT for a null position does not
        // write RIGHT into the model.
        comboBox.setSelectedItem(position == null ? PriceLineDescriptionPosition.RIGHT : position);
        comboBox.addActionListener(e -> model.setDescriptionPosition((PriceLineDescriptionPosition)comboBox.getSelectedItem()));
        return comboBox;
    }

}
