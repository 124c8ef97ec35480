/*
 * Builds checkbox settings for the ends of a two-point drawing: whether each end draws a solid
 * arrow and whether the drawing extends past it. The points are ordered by time so the earlier one
 * fills the left column and the later the right, with arrow settings in the first row and
 * extension settings below. Each checkbox writes its point on click, and a model listener on the
 * point keeps the checkbox in step with it.
 */
package com.fenvetro.dxchartpro.swing.drawing.settings;

import com.fenvetro.dxchartpro.drawing.DrawingMarkerStyle;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.drawing.TunableDrawingHelper;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class DrawingPointSettingsPanel extends JPanel {

    private final DrawingsSettingsFactory<JComponent> settingsFactory;

    /**
     * Either point may be null, leaving its column empty; the two flags choose which of the two
     * setting rows are built.
     */
    public DrawingPointSettingsPanel(DrawingsSettingsFactory<JComponent> settingsFactory,
                                     DrawingPoint firstPoint, DrawingPoint secondPoint,
                                     boolean hasMarkerStyleSettings, boolean hasPointExtendedSettings) {
        super(new GridBagLayout());
        this.settingsFactory = Objects.requireNonNull(settingsFactory);

        addSettings(firstPoint, secondPoint, hasMarkerStyleSettings, hasPointExtendedSettings);
    }

    private void addSettings(DrawingPoint firstPoint, DrawingPoint secondPoint,
                             boolean hasMarkerStyleSettings, boolean hasPointExtendedSettings) {
        DrawingPoint leftPoint = null, rightPoint = null;

        // Example: first at time 200 and second at 100 puts the second on the left; on equal times
        // the comparison is false, so the second point also goes left.
        if (firstPoint != null && secondPoint != null) {
            boolean isFirstPointSmallerThanSecond = firstPoint.getTime() < secondPoint.getTime();
            leftPoint = isFirstPointSmallerThanSecond ? firstPoint : secondPoint;
            rightPoint = isFirstPointSmallerThanSecond ? secondPoint : firstPoint;
        } else if (firstPoint != null) {
            leftPoint = firstPoint;
        } else if (secondPoint != null) {
            rightPoint = secondPoint;
        }

        final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets.bottom = 0;
        // Both columns get weight 1, so spare width is split evenly between them.
        c.weightx = 1;

        c.gridx = 0;
        c.gridy = 0;
        if (hasMarkerStyleSettings) {
            c.insets.right = 10;
            if (leftPoint != null) {
                add(createPointMarkerStyleSetting(leftPoint, L10N.getMessage(ChartControlsMessageBundle.LEFT_END_ARROW)), c);
            }

            c.insets.right = 0;
            c.gridx = 1;
            if (rightPoint != null) {
                add(createPointMarkerStyleSetting(rightPoint, L10N.getMessage(ChartControlsMessageBundle.RIGHT_END_ARROW)), c);
            }

            // The gap above the extension row is set only when an arrow row precedes it.
            c.insets.top = 10;
        }
        if (hasPointExtendedSettings) {
            c.insets.right = 10;
            // Extension checkboxes go one row below the arrow row.
            c.gridy += 1;
            c.gridx = 0;
            if (leftPoint != null) {
                add(createPointExtendedSetting(leftPoint, L10N.getMessage(ChartControlsMessageBundle.EXTENDED_TO_LEFT)), c);
            }

            c.insets.right = 0;
            c.gridx = 1;
            if (rightPoint != null) {
                add(createPointExtendedSetting(rightPoint, L10N.getMessage(ChartControlsMessageBundle.EXTENDED_TO_RIGHT)), c);
            }
        }
    }

    private Component createPointExtendedSetting(DrawingPoint point, String label) {
        AbstractButton checkBox = settingsFactory.createToggleableButton();
        checkBox.setSelected(point.isExtended());
        // ActionListener fires on user clicks, not on setSelected, so the model listener below can
        // update the box without writing back into the point.
        checkBox.addActionListener(e -> point.setExtended(checkBox.isSelected()));

        Container panel = DxJPanelFactory.createJPanel(new FlowLayout(FlowLayout.LEFT, 0 , 0));
        panel.add(checkBox);
        panel.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildDrawingPointSettingsPanelPointExtendedLabelId(label), label));

        // Keeps the box in step when the extended flag changes elsewhere.
        point.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> checkBox.setSelected(point.isExtended())));

        return panel;
    }

    private Component createPointMarkerStyleSetting(DrawingPoint point, String label) {
        AbstractButton checkBox = settingsFactory.createToggleableButton();
        // Checked only for SOLID_ARROW; any other style shows unchecked.
        checkBox.setSelected(DrawingMarkerStyle.SOLID_ARROW == point.getMarkerStyle());
        // Clearing the box always sets NO, so a starting style other than SOLID_ARROW or NO is
        // lost once the box is checked and then cleared.
        checkBox.addActionListener(e -> point.setMarkerStyle(checkBox.isSelected() ? DrawingMarkerStyle.SOLID_ARROW : DrawingMarkerStyle.NO));

        Container panel = DxJPanelFactory.createJPanel(new FlowLayout(FlowLayout.LEFT, 0 , 0));
        panel.add(checkBox);
        panel.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildDrawingPointSettingsPanelPointMarkerLabelId(label), label));

        // Refreshes the box from the point's current marker style on each model event.
        point.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> checkBox.setSelected(DrawingMarkerStyle.SOLID_ARROW == point.getMarkerStyle())));

        return panel;
    }
}
