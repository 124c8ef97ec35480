/*
 * Lays out drawing parameters as label and editor cells in a GridLayout whose rows, columns, gaps
 * and empty border all come from StylesParser values. Each addSetting call appends exactly two
 * cells, so labels and editors alternate in the grid's left-to-right fill order.
 */
package com.fenvetro.dxchartpro.swing.drawing.settings;

import com.fenvetro.dxchartpro.drawing.settings.DrawingParametersPanel;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ParameterPanel extends JPanel implements DrawingParametersPanel<SettingComponent<JComponent>> {

    /**
     * Created once and shared by every instance.
     */
    private static final StylesParser styles = StylesParser.instantiate();

    public ParameterPanel() {
        super(new GridLayout(
                styles.PARAMETER_PANEL_GRID_LAYOUT_ROWS,
                styles.PARAMETER_PANEL_GRID_LAYOUT_COLS,
                styles.PARAMETER_PANEL_GRID_LAYOUT_HORIZONTAL_GAP,
                styles.PARAMETER_PANEL_GRID_LAYOUT_VERTICAL_GAP));
        setBorder(BorderFactory.createEmptyBorder(
                styles.PARAMETER_PANEL_EMPTY_BORDER_TOP,
                styles.PARAMETER_PANEL_EMPTY_BORDER_LEFT,
                styles.PARAMETER_PANEL_EMPTY_BORDER_BOTTOM,
                styles.PARAMETER_PANEL_EMPTY_BORDER_RIGHT
        ));
    }

    @Override
    public void addSetting(SettingComponent<JComponent> component, String label) {
        // Labels are right-aligned, which places them next to their editor in the following cell.
        add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildParameterPanelLabelId(label), label, SwingConstants.RIGHT));
        if (component != null) {
            // The editor is placed inside a line-axis BoxLayout panel, and that panel fills the
            // grid cell.
            JPanel panel = DxJPanelFactory.createJPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
            panel.add(component.getView());
            add(panel);
        } else {
            // With no component, glue fills the editor cell so the next label still lands in a
            // label position.
            add(Box.createHorizontalGlue());
        }
    }


}
