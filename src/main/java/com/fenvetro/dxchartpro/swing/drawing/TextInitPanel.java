/*
 * Shows a labelled, scrollable text area bound both ways to a TextModel's text. Typing writes the
 * whole area text into the model on every document change, and a CHANGED event from the model
 * writes the model text back into the area. The private add method places a label and a component
 * side by side on one GridBagLayout row, then moves the shared constraints to the next row.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.TextModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJScrollPaneFactory;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.utils.LabelsUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A panel that allows to initialize the text of a drawing.
 *
 */
public class TextInitPanel extends JPanel {

    // Style
    private static final StylesParser styles = StylesParser.instantiate();

    public TextInitPanel(TextModel text) {
        super(new GridBagLayout());

        // Style
        setBorder(BorderFactory.createEmptyBorder(
            styles.TEXT_NOTE_INIT_PANEL_EMPTY_BORDER_TOP,
            styles.TEXT_NOTE_INIT_PANEL_EMPTY_BORDER_LEFT,
            styles.TEXT_NOTE_INIT_PANEL_EMPTY_BORDER_BOTTOM,
            styles.TEXT_NOTE_INIT_PANEL_EMPTY_BORDER_RIGHT));

        add(L10N.getMessage(IndicatorsMessageBundle.TEXT), createTextInput(text), buildDefaultGridBagConstraints());
    }

    /**
     * @deprecated As the parameter is not used, the constructor with the based signature should be used.
     */
    @Deprecated
    public TextInitPanel(TextModel text, DrawingModel drawingModel) {
        // The drawing model argument is ignored, so both constructors build the same panel.
        this(text);
    }

    private static JComponent createTextInput(TextModel text) {
        JTextArea textArea = buildJTextArea(text);

        // The scroll pane, not the text area itself, is what gets placed in the grid.
        return DxJScrollPaneFactory.createJScrollPane(textArea);
    }

    private static JTextArea buildJTextArea(TextModel text) {
        // Rows and columns only set the area's preferred size; the scroll pane handles text that
        // does not fit.
        JTextArea textArea = new JTextArea(styles.TEXT_NOTE_INIT_PANEL_TEXT_AREA_ROWS,
            styles.TEXT_NOTE_INIT_PANEL_TEXT_AREA_COLS);
        // The text is set before the document listener is attached, so loading the initial value
        // does not write it back into the model.
        textArea.setText(text.getText());
        textArea.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                // Each edit copies the full area text, not just the part that was inserted or
                // removed.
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
        // Keeps the area in step when the model changes from elsewhere; only a
        // DrawingEvent.CHANGED event triggers the refresh.
        text.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> textArea.setText(text.getText())));
        return textArea;
    }

    /**
     * Puts the label at the current gridx with weight 0 and a 5-pixel right gap. The component
     * goes in the next column with weight 1, so it takes the extra width. The constraints then
     * move to column 0 of the next row. They are changed in place, so one object carries the row
     * position across calls.
     */
    private void add(String name, JComponent component, GridBagConstraints gridBagConstraints) {
        // label
        gridBagConstraints.weightx = 0;
        gridBagConstraints.insets.right = 5;

        String message = LabelsUtil.buildLabelMessage(name);
        add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildTextInitPanelLabelId(message), message), gridBagConstraints);

        // component
        gridBagConstraints.insets.right = 0;
        // The tooltip gets the unformatted name, while the label shows the text returned by
        // LabelsUtil.
        component.setToolTipText(name);
        gridBagConstraints.gridx++;
        gridBagConstraints.weightx = 1;
        add(component, gridBagConstraints);
        gridBagConstraints.gridy++;
        gridBagConstraints.gridx = 0;
    }

    /**
     * Factory method for generation of default gridbag constraints.
     *
     * @return constrains with default settings
     */
    private GridBagConstraints buildDefaultGridBagConstraints() {
        // The 5-pixel top inset separates rows, LINE_START aligns cells to the leading edge, and
        // HORIZONTAL fill lets the text area stretch with its column.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets.top = 5;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        return gridBagConstraints;
    }
}
