/*
 * Builds a two-column form of labels and editors for a list of indicator inputs and forwards the
 * editors' events to its own listeners. The editors list is filled in the same order as the inputs
 * list, so index i in one always matches index i in the other. Both getInputValues and
 * setInputValues rely on this pairing. While setInputValues pushes values into the editors, the
 * skipEvents flag stops their callbacks from reaching outside listeners. Date and time editors
 * hand back Date values, which are converted through the system default zone to LocalDate or
 * LocalTime.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings;

import com.fenvetro.dxchartpro.indicator.api.BooleanIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.ColorIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.DateIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.EnumIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputEditor;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputEditorListener;
import com.fenvetro.dxchartpro.indicator.api.NumericIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.StringIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.TimeIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.UserEnumIndicatorInputDescription;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.indicator.BooleanInputEditor;
import com.fenvetro.dxchartpro.swing.indicator.ColorInputEditor;
import com.fenvetro.dxchartpro.swing.indicator.DateInputEditor;
import com.fenvetro.dxchartpro.swing.indicator.EnumInputEditor;
import com.fenvetro.dxchartpro.swing.indicator.NumericInputEditor;
import com.fenvetro.dxchartpro.swing.indicator.StringInputEditor;
import com.fenvetro.dxchartpro.swing.indicator.TimeInputEditor;
import com.fenvetro.dxchartpro.swing.indicator.UserEnumInputEditor;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.utils.LabelsUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class IndicatorInputsPanel extends JPanel implements IndicatorInputEditorListener {
    /**
     * True only while setInputValues runs, so changes made by code are not reported as user edits.
     */
    private boolean skipEvents;
    /**
     * Held as passed and never changed here. Its order defines the row order and the editor index
     * for each input.
     */
    private final List<IndicatorInputDescription<?>> inputs;
    private final List<IndicatorInputEditor<?, ? extends JComponent>> editors = new ArrayList<>();
    private final Collection<IndicatorInputEditorListener> listeners = new ArrayList<>();

    public IndicatorInputsPanel(List<IndicatorInputDescription<?>> inputs) {
        // A null indicator package is passed on to every EnumInputEditor this panel creates.
        this(inputs, null);
    }

    public IndicatorInputsPanel(List<IndicatorInputDescription<?>> inputs, String indicatorPackage) {
        super(new GridBagLayout());
        this.inputs = inputs;

        // One constraints object is reused for every row. After the loop it still carries the last
        // row index and, when there were inputs, the 5-pixel top gap when it places the inner
        // panel.
        GridBagConstraints c = new GridBagConstraints();

        // Build editor panel (label <input>)
        /// First label
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.gridx = 0;
        c.gridy = 0;

        JPanel jPanel = new JPanel(new GridBagLayout());

        // Each input produces one row, with the label in column 0 and its editor in column 1.
        for (IndicatorInputDescription<?> input : inputs) {
            /// Label
            c.insets.right = 5;
            String labelText = LabelsUtil.buildLabelMessage(input.getName());
            jPanel.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildIndicatorInputsPanelLabelId(labelText), labelText), c);
            c.insets.right = 0;

            /// Label editor
            c.gridx++;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;

            IndicatorInputEditor<?, ? extends JComponent> editor = createInputEditor(input, indicatorPackage);
            // The panel registers itself with every editor, so all edit events pass through
            // editingStopped and editingCanceled below.
            editor.addEditorListener(this);
            // Colour editors keep their preferred width, while other editors stretch across column
            // 1.
            if (editor instanceof ColorInputEditor) {
                c.fill = GridBagConstraints.NONE;
            }
            editors.add(editor);
            jPanel.add((Component) editor.getComponent(), c);

            /// Go to a new row
            c.insets.top = 5;
            c.gridy++;
            c.gridx = 0;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
        }

        // Let the editor panel take the remaining space
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.weighty = 1.0;

        add(jPanel, c);
    }

    /**
     * The first matching description type wins. An input of any other type throws, which makes the
     * constructor fail for the whole list.
     */
    private IndicatorInputEditor<?, ? extends JComponent> createInputEditor(IndicatorInputDescription<?> input, String indicatorPackage) {
        if (input instanceof EnumIndicatorInputDescription) {
            return new EnumInputEditor<>((EnumIndicatorInputDescription) input, indicatorPackage);
        } else if (input instanceof UserEnumIndicatorInputDescription) {
            return new UserEnumInputEditor((UserEnumIndicatorInputDescription) input);
        } else if (input instanceof NumericIndicatorInputDescription) {
            return new NumericInputEditor<>((NumericIndicatorInputDescription) input);
        } else if (input instanceof BooleanIndicatorInputDescription){
            return new BooleanInputEditor((BooleanIndicatorInputDescription) input);
        } else if (input instanceof StringIndicatorInputDescription) {
            return new StringInputEditor((StringIndicatorInputDescription) input);
        } else if (input instanceof ColorIndicatorInputDescription) {
            return new ColorInputEditor((ColorIndicatorInputDescription) input, getFontMetrics(getFont()));
        } else if (input instanceof DateIndicatorInputDescription) {
            return new DateInputEditor((DateIndicatorInputDescription) input);
        } else if (input instanceof TimeIndicatorInputDescription) {
            return new TimeInputEditor((TimeIndicatorInputDescription) input);
        }
        throw new IllegalArgumentException("Unexpected type of input: " + input);
    }

    /**
     * The result is keyed by description, so two equal descriptions in inputs leave only the later
     * value. An empty inputs list gives an empty map.
     */
    public Map<IndicatorInputDescription<?>, Object> getInputValues() {
        Map<IndicatorInputDescription<?>, Object> inputValues = new HashMap<>();
        for (int i = 0; i < inputs.size(); i++) {
            IndicatorInputEditor<?, ? extends JComponent> indicatorInputEditor = editors.get(i);
            IndicatorInputDescription<?> indicatorInputDescription = inputs.get(i);

            Object value;
            // Both checks must agree before converting. For example, a date editor holding an
            // instant whose local date in the system zone is March 5 yields LocalDate 2020-03-05
            // for that year, with the time of day dropped.
            if (indicatorInputEditor instanceof DateInputEditor && indicatorInputDescription instanceof DateIndicatorInputDescription) {
                value = getDateTypeAsZonedDateTime(indicatorInputEditor).toLocalDate();
            } else if (indicatorInputEditor instanceof TimeInputEditor && indicatorInputDescription instanceof TimeIndicatorInputDescription) {
                value = getDateTypeAsZonedDateTime(indicatorInputEditor).toLocalTime();
            } else {
                value = indicatorInputEditor.getEditorValue();
            }
            inputValues.put(indicatorInputDescription, value);
        }
        return inputValues;
    }

    /**
     * Keys that are not among the inputs are ignored. indexOf returns the first match, so with
     * duplicate descriptions only the first editor is updated.
     */
    public void setInputValues(Map<IndicatorInputDescription<?>, ?> inputValues) {
        skipEvents = true;

        for (Map.Entry<IndicatorInputDescription<?>, ?> input : inputValues.entrySet()) {
            if (inputs.contains(input.getKey())) {
                editors.get(inputs.indexOf(input.getKey())).setEditorValue(input.getValue());
            }
        }

        skipEvents = false;
    }

    public void addListener(IndicatorInputEditorListener l) {
        listeners.add(l);
    }

    public void removeListener(IndicatorInputEditorListener l) {
        listeners.remove(l);
    }

    /**
     * Forwards the event to every registered listener in the order they were added, unless values
     * are being set by code.
     */
    @Override
    public void editingStopped() {
        if (skipEvents) {
            return;
        }
        listeners.forEach(IndicatorInputEditorListener::editingStopped);
    }

    @Override
    public void editingCanceled() {
        if (skipEvents) {
            return;
        }
        listeners.forEach(IndicatorInputEditorListener::editingCanceled);
    }

    /**
     * Assumes the editor's value is a java.util.Date; the zone comes from the JVM default, so
     * results follow that setting.
     */
    private ZonedDateTime getDateTypeAsZonedDateTime(IndicatorInputEditor<?, ? extends JComponent> indicatorInputEditor) {
        return ((Date) indicatorInputEditor.getEditorValue()).toInstant().atZone(ZoneId.systemDefault());
    }
}
