/*
 * Static helpers that build the Swing controls of drawing settings panels. Toggle and dropdown
 * helpers bind both ways: a user action writes to the setting model, and a listener on the drawing
 * model pushes later model changes back into the control. createSettingPanel lays out a labelled
 * control in one row, and addExtraSettingsRow places two settings plus stretching glue in a
 * GridBag row.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ObservableModel;
import com.fenvetro.dxchartpro.drawing.EnumModel;
import com.fenvetro.dxchartpro.drawing.ToggleableModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.utils.LabelsUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SwingCommonSettingsUtils {

    /**
     * Shared style values that supply the gaps used by every settings row.
     */
    private static final StylesParser STYLES = StylesParser.instantiate();

    private SwingCommonSettingsUtils() {
    }

    /**
     * The component comes first and the label follows it.
     */
    public static JComponent createSettingPanel(final Component component, Function<String, String> labelGetter,
            String label) {

        return createSettingPanel(component, labelGetter, label, false);
    }

    public static JComponent createSettingPanel(final Component component, Function<String, String> labelGetter,
            String label, boolean labelAtFirst) {
        JComponent panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, STYLES.DRAWINGS_ELEMENT_LAYOUT_HORIZONTAL_GAP,
                STYLES.DRAWINGS_ELEMENT_LAYOUT_VERTICAL_GAP));
        panel.setBorder(BorderFactory.createEmptyBorder());

        if (!labelAtFirst) {
            panel.add(component);
        }

        // A label placed first is reformatted by LabelsUtil.buildLabelMessage; a trailing label is
        // used as given.
        String labelText = labelAtFirst ? LabelsUtil.buildLabelMessage(label) : label;
        JLabel cmp = DxJLabelFactory.createJLabel(labelGetter.apply(label), labelText);

        // For buttons, clicking the label clicks the button too, so the text works as part of the
        // control.
        if (component instanceof AbstractButton) {
            cmp.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    ((AbstractButton) component).doClick();
                }
            });
        }
        panel.add(cmp);

        if (labelAtFirst) {
            // A fixed strut separates a leading label from its component.
            panel.add(Box.createHorizontalStrut(STYLES.DRAWINGS_ELEMENT_LAYOUT_INTERNAL_HORIZONTAL_GAP));
            panel.add(component);
        }

        return panel;
    }

    /**
     * Returns a button whose selected state mirrors toggleable. Clicking it writes the new state,
     * and drawing model change events resync the button from toggleable.
     */
    public static AbstractButton createToggleSetting(ObservableModel<DrawingEvent> model,
        DrawingsSettingsFactory<JComponent> settingsFactory, ToggleableModel toggleable)
    {
        final AbstractButton result = settingsFactory.createToggleableButton();
        result.setSelected(toggleable.isEnabled());
        result.addActionListener(e -> toggleable.setEnabled(result.isSelected()));
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(
            () -> result.setSelected(toggleable.isEnabled())));
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <E extends Enum<E>> JComboBox<E> createDropdownSetting(
        ObservableModel<DrawingEvent> model, EnumModel<E> enumModel, Predicate<E> filter)
    {
        // Only enum values accepted by filter are offered, and the current value is selected at
        // creation.
        JComboBox<E> result = new JComboBox<>(enumModel.getValues(filter));
        result.setSelectedItem(enumModel.getValue());
        result.addActionListener(e -> enumModel.setValue((E) result.getSelectedItem()));
        // Keeps the combo box in step when the value changes elsewhere.
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(
            () -> result.setSelectedItem(enumModel.getValue())));
        return result;
    }

    /**
     * Mutates the caller's gbc but never touches gridy, so the caller must set the row before each
     * call.
     */
    public static void addExtraSettingsRow(Container settingsPanel, Component firstSetting, Component secondSetting,
        GridBagConstraints gbc)
    {
        gbc.gridx = 0;
        gbc.insets.right = 15;
        // A null setting becomes a 1 px strut, so the other setting keeps its column.
        settingsPanel.add(firstSetting == null ? Box.createHorizontalStrut(1) : firstSetting, gbc);
        gbc.gridx = 1;
        gbc.insets.right = 0;
        settingsPanel.add(secondSetting == null ? Box.createHorizontalStrut(1) : secondSetting, gbc);
        gbc.gridx = 2;
        gbc.insets.right = 0;
        // Glue in column 2 takes all the extra width, keeping both settings packed to the left.
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        settingsPanel.add(Box.createHorizontalGlue(), gbc);
        // weightx and gridwidth are reset for later rows; gridx stays at 2 and insets.right at 0.
        gbc.weightx = 0.0;
        gbc.gridwidth = 1;
    }

}
