/*
 * Lays out a settings form for a drawing with segments. It shows one row per main line style with
 * colour, width and line-style controls, then a section header and one row per segment. Each
 * segment row has an on/off toggle, a value spinner bounded by the constructor's range, and
 * colour, width and style controls, all acting on the segment at that row's index. The constructor
 * stores the range and factory before calling createPanel, because building the segment rows reads
 * them. A model listener per row pulls the enabled flag and value back from the model when the
 * drawing changes.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ObservableModel;
import com.fenvetro.dxchartpro.drawing.Colorable;
import com.fenvetro.dxchartpro.drawing.DrawingWithSegments;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSpinnerFactory;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Panel for choosing the line style of drawings with segments. See {@link DrawingWithSegments}
 */
public class SegmentsStylePanel extends BaseLineStylePanel {

    private static final StylesParser STYLES = StylesParser.instantiate();
    /**
     * Amount one spinner arrow click adds to or subtracts from a segment value.
     */
    private static final double RANGE_STEP = 0.1;

    private final double minimum;
    private final double maximum;
    private final DrawingsSettingsFactory<JComponent> settingsFactory;

    /**
     * Creates panel for tuning settings for drawing with segments.
     *
     * @param mainStyles line styles for line of the drawing
     * @param rangeMin minimal value for segment properties
     * @param rangeMax maximal value for segment properties
     */
    public SegmentsStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory, List<LineDescription> mainStyles,
        DrawingWithSegments ownerModel, double rangeMin, double rangeMax)
    {
        super(new GridBagLayout());
        this.settingsFactory = Objects.requireNonNull(settingsFactory);
        // Checked only when the JVM runs with assertions enabled.
        assert rangeMin < rangeMax;
        this.minimum = rangeMin;
        this.maximum = rangeMax;
        createPanel(mainStyles, ownerModel);
    }

    /**
     * Creates the panel.
     */
    public void createPanel(List<LineDescription> mainStyles, DrawingWithSegments ownerModel) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets.top = 5;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        // Main style rows follow the order of mainStyles.
        for (LineDescription mainStyle : mainStyles)
            add(mainStyle.getCaption(), createMainStyleCombo(mainStyle.getLineStyle(), mainStyle.getColorable()), gbc);

        addSection(L10N.getMessage(ChartControlsMessageBundle.SEGMENTS_SETTINGS), gbc);
        // Rows are labelled from 1 while model indices start at 0. The number of rows is fixed by
        // the segment count at this moment.
        for (int i = 0; i < ownerModel.getSegments().size(); i++)
            add(String.valueOf(i + 1), createSegmentStyleCombo(ownerModel, i), gbc);
    }

    /**
     * Places the colour button, width spinner and line-style combo left to right, with fixed-size
     * gaps between them.
     */
    private JComponent createMainStyleCombo(LineStyle style, Colorable drawingModel) {
        JPanel segmentPane = DxJPanelFactory.createJPanel();
        segmentPane.setLayout(new BoxLayout(segmentPane, BoxLayout.X_AXIS));

        segmentPane.add(createColorButton(drawingModel));
        addRigitAreaToSegmentPane(segmentPane);
        segmentPane.add(createWidthSpinner(style));
        addRigitAreaToSegmentPane(segmentPane);
        segmentPane.add(createLineStyleCombo(style));

        return segmentPane;
    }

    private JComponent createSegmentStyleCombo(final DrawingWithSegments ownerModel, final int index) {
        // Checkbox for enable/disable current segment
        final AbstractButton enabledBox = settingsFactory.createToggleableButton();
        // Used only for the initial values. Each listener below looks the segment up again by
        // index, so it acts on whatever segment sits at that index when the event fires.
        SegmentModel currentSegment = ownerModel.getSegment(index);
        enabledBox.setSelected(currentSegment.isEnabled());
        // A check gives SELECTED and an uncheck gives DESELECTED, so the segment's flag follows
        // the button state.
        enabledBox.addItemListener(e -> ownerModel.getSegment(index).setEnabled(e.getStateChange() == ItemEvent.SELECTED));
        // Segment value spinner
        final SpinnerNumberModel valueModel = new SpinnerFloatModel(currentSegment.getValue(), minimum, maximum, RANGE_STEP);
        final JSpinner valueSpinner = DxJSpinnerFactory.createJSpinner(valueModel);
        valueSpinner.addChangeListener(e -> ownerModel.getSegment(index).setValue(valueModel.getNumber().floatValue()));
        JComponent editor = valueSpinner.getEditor();
        if (editor instanceof JSpinner.DefaultEditor)
            ((JSpinner.DefaultEditor)editor).getTextField().setColumns(5);
        // setSelected fires an ItemEvent when the state changes, and setValue fires a change event
        // when the value differs. These updates therefore pass through the listeners above, which
        // write the same values to the segment.
        ownerModel.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> {
            enabledBox.setSelected(ownerModel.getSegment(index).isEnabled());
            valueSpinner.setValue(ownerModel.getSegment(index).getValue());
        }));

        JPanel segmentPane = DxJPanelFactory.createJPanel();
        segmentPane.setLayout(new BoxLayout(segmentPane, BoxLayout.X_AXIS));

        // Add checkbox and spinner
        segmentPane.add(enabledBox);
        segmentPane.add(valueSpinner);

        addRigitAreaToSegmentPane(segmentPane);
        // The base helpers take an ObservableModel, hence the cast. The lambdas read the segment
        // by index again on each use.
        segmentPane.add(createColorButton((ObservableModel) ownerModel, () -> ownerModel.getSegment(index)));
        addRigitAreaToSegmentPane(segmentPane);
        segmentPane.add(createWidthSpinner((ObservableModel) ownerModel, () -> ownerModel.getSegment(index).getLineStyle()));
        addRigitAreaToSegmentPane(segmentPane);
        segmentPane.add(createLineStyleCombo((ObservableModel) ownerModel, () -> ownerModel.getSegment(index).getLineStyle()));
        // A zero-width area 27 pixels tall gives every segment row a height of at least 27 pixels.
        segmentPane.add(Box.createRigidArea(new Dimension(0, 27)));

        return segmentPane;
    }

    private static void addRigitAreaToSegmentPane(Container segmentPane) {
        segmentPane.add(Box
            .createRigidArea(new Dimension(STYLES.SEGMENT_STYLE_PANE_RIGIT_AREA_WIDTH, STYLES.SEGMENT_STYLE_PANE_RIGIT_AREA_HEIGHT)));
    }

    /**
     * Passes value, bounds and step as Float objects. SpinnerNumberModel compares the bounds with
     * the value through Comparable and builds each next value in the value's own type, so all four
     * must share one type.
     */
    private static class SpinnerFloatModel extends SpinnerNumberModel {

        public SpinnerFloatModel(float value, double minimum, double maximum, double stepSize) {
            super(Float.valueOf(value), Float.valueOf((float)minimum), Float.valueOf((float)maximum),
                Float.valueOf((float)stepSize));
        }
    }
}
