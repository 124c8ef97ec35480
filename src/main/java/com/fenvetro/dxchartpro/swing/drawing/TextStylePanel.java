/*
 * Lays out the style controls of a text note on a three-row GridBagLayout. The first row holds a
 * color button, a show-as-icon checkbox and a font size combo; the second holds a text area across
 * all three columns; the third holds the background and arrow marker settings. One
 * GridBagConstraints object is passed through the row methods in order, and each method adjusts
 * only some fields, so the values one row leaves behind carry into the next. Each editor writes
 * user input into the model at once and registers a listener that reloads its value when the model
 * reports CHANGED.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.TextModel;
import com.fenvetro.dxchartpro.drawing.TextNoteModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJScrollPaneFactory;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A default implementation for a {@link TextNoteModel} style.
 *
 */
public class TextStylePanel extends JPanel {

    // Style
    private static final StylesParser styles = StylesParser.instantiate();

    /**
     * Supplies the color button, background setting and arrow marker views; the constructor sets
     * it before createPanel runs.
     */
    private final DrawingsSettingsFactory<JComponent> settingsFactory;

    public TextStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory, TextNoteModel text) {
        super(new GridBagLayout());
        this.settingsFactory = settingsFactory;
        createPanel(text);
    }

    private void createPanel(TextNoteModel text) {
        // The row methods must run in this order, because the second and third rows advance gridy
        // from the value the previous row left.
        GridBagConstraints constraints = new GridBagConstraints();
        createFirstRow(text, constraints);
        createSecondRow(text, constraints);
        createThirdRow(text, constraints);
    }

    private void createFirstRow(TextNoteModel text, GridBagConstraints gridBagConstraints) {
        // create and add color choice
        gridBagConstraints.insets.right = 10;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        add((Component) settingsFactory.createColorButton(text), gridBagConstraints);

        // create and add 'showAsIcon' checkbox
        gridBagConstraints.insets.right = 0;
        // The checkbox is added through this.add with no constraints, so GridBagLayout places it
        // with default constraints rather than the shared object.
        createShowAsIconButton(text);

        // create and add size choice
        gridBagConstraints.gridx = 2;
        // The size combo is placed in column 2 of row 0, after the checkbox, and keeps the right
        // inset reset to 0.
        add(createSizeComponent(text.getText()), gridBagConstraints);
    }

    private void createSecondRow(TextNoteModel text, GridBagConstraints gridBagConstraints) {
        // create and add a scroll pane with text area
        gridBagConstraints.insets.top = 12;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy++;
        // The text area spans all three columns; the third row keeps this gridwidth of 3 because
        // the shared constraints are not reset.
        gridBagConstraints.gridwidth = 3;
        add(createTextInput(text.getText()), gridBagConstraints);
    }

    private void createThirdRow(TextNoteModel text, GridBagConstraints gridBagConstraints) {
        // create a panel with the background and arrow marker settings
        JPanel rowPanel = DxJPanelFactory.createJPanel(new GridLayout(1, 2, 0, 0));

        // The background setting works on the note's background object, while the arrow marker
        // setting receives the whole note.
        SettingComponent<JComponent> backgroundSettings = settingsFactory.createBackgroundSetting(text.getBackground());
        rowPanel.add((Component) backgroundSettings.getView());

        SettingComponent<JComponent> swingSettingComponent = settingsFactory.createArrowMarker(text);
        rowPanel.add((Component) swingSettingComponent.getView());

        // add the panel with the background and arrow marker settings
        gridBagConstraints.insets.top = 18;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy++;
        add(rowPanel, gridBagConstraints);
    }

    private void createShowAsIconButton(TextNoteModel text) {
        // The show-as-icon flag lives on the note's inner TextModel, but the refresh listener
        // below is registered on the note itself.
        JCheckBox jCheckbox = new JCheckBox(L10N.getMessage(SettingsPanelMessageBundle.SHOW_AS_ICON), text.getText().isShowAsIcon());
        // An ActionListener reacts to clicks, and setSelected does not fire action events, so the
        // model refresh below does not write back into the model.
        jCheckbox.addActionListener((ActionEvent event) -> {
            JCheckBox cb = (JCheckBox) event.getSource();
            text.getText().setShowAsIcon(cb.isSelected());
        });

        text.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> jCheckbox.setSelected(text.getText().isShowAsIcon())));
        this.add(jCheckbox);
    }

    private static Component createTextInput(TextModel text) {
        // A fixed 5 rows by 32 columns sets the preferred size, whereas TextInitPanel takes its
        // size from styles.
        JTextArea textArea = new JTextArea(5, 32);
        JComponent scrollPane = DxJScrollPaneFactory.createJScrollPane(textArea);
        // The initial text is set before the listener is attached, so it is not written back into
        // the model.
        textArea.setText(text.getText());
        textArea.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                text.setText(textArea.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                text.setText(textArea.getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                text.setText(textArea.getText());
            }
        });
        text.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> textArea.setText(text.getText())));
        return scrollPane;
    }

    private static Component createSizeComponent(TextModel text) {
        JComboBox<Integer> comboBox = new JComboBox<>(TextModel.AVAILABLE_SIZES);
        comboBox.setMaximumRowCount(styles.TEXT_STYLE_PANEL_FIRST_ROW_SIZE_COMPONENT_MAX_ROW_COUNT);
        comboBox.setSelectedItem(text.getSize());
        comboBox.addItemListener(e -> {
            // A selection change fires DESELECTED for the old item and SELECTED for the new one;
            // only SELECTED updates the size, so it is set once per change.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                int item = (int) e.getItem();
                text.setSize(item);
            }
        });
        // setSelectedItem boxes the int size; if that size is not in AVAILABLE_SIZES, the
        // non-editable combo keeps its current selection.
        text.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> comboBox.setSelectedItem(text.getSize())));
        return comboBox;
    }
}
