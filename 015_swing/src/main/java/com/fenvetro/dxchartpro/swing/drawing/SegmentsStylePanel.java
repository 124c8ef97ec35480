/*
 * Builds a line-style form with one row for the main line and one numbered row per segment, using
 * the base panel's add in a GridBagLayout. The main row holds a colour button, width spinner and
 * line-style combo bound to the drawing model and the main style. Each segment row adds an enable
 * toggle and a float value spinner limited to the panel's range in 0.1 steps, followed by its own
 * colour, width and style controls. Segment controls write to the SegmentModel on change, and a
 * model listener pushes model changes back into the toggle and spinner.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.Colorable;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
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
 * Line style panel with segments description.
 */
public class SegmentsStylePanel extends BaseLineStylePanel {

    private static final StylesParser styles = StylesParser.instantiate();
    /**
     * Increment used by every segment value spinner.
     */
    private static final double RANGE_STEP = 0.1;

    /**
     * Range for every segment value spinner, fixed at construction.
     */
    private final double minimum;
    private final double maximum;
    private final DrawingsSettingsFactory<JComponent> settingsFactory;

    @Deprecated
    public SegmentsStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory, String mainStyleLabel, LineStyle mainStyle, List<SegmentModel> segments, Colorable drawingModel, double rangeMin, double rangeMax) {
        // mainStyleLabel is not passed on; the main row always uses the localized LINE label.
        this(settingsFactory, mainStyle, segments, drawingModel, rangeMin, rangeMax);
    }

    public SegmentsStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory, LineStyle mainStyle, List<SegmentModel> segments, Colorable drawingModel, double rangeMin, double rangeMax) {
        super(new GridBagLayout());
        this.settingsFactory = Objects.requireNonNull(settingsFactory);
        // The assert is checked only when assertions are enabled.
        assert rangeMin < rangeMax;
        minimum = rangeMin;
        maximum = rangeMax;

        createPanel(mainStyle, segments, drawingModel);
    }

    public void createPanel(LineStyle mainStyle, List<SegmentModel> segments, Colorable drawingModel) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets.top = 5;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        add(L10N.getMessage(IndicatorsMessageBundle.LINE), createMainStyleCombo(mainStyle, drawingModel), gbc);

        for (int i = 0; i < segments.size(); i++) {
            // Segment rows are labelled from 1 by list position; an empty list yields only the
            // main row.
            add(String.valueOf(i + 1), createSegmentStyleCombo(segments.get(i)), gbc);
        }
    }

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

    private JComponent createSegmentStyleCombo(SegmentModel segment) {
        AbstractButton enabledBox = settingsFactory.createToggleableButton();
        enabledBox.setSelected(segment.isEnabled());
        // When the model listener calls setSelected, this fires only if the state actually
        // changes, and it writes back the value the model already holds.
        enabledBox.addItemListener(e -> segment.setEnabled(e.getStateChange() == ItemEvent.SELECTED));

        // SpinnerNumberModel rejects a value outside [minimum, maximum], so each segment value
        // must already lie within the panel's range.
        SpinnerNumberModel valueModel = new SpinnerFloatModel(segment.getValue(), minimum, maximum, RANGE_STEP);
        JSpinner valueSpinner = DxJSpinnerFactory.createJSpinner(valueModel);
        // The spinner holds Float values, so floatValue() loses nothing when stored into the
        // segment.
        valueSpinner.addChangeListener(e -> segment.setValue(valueModel.getNumber().floatValue()));
        JComponent editor = valueSpinner.getEditor();
        if (editor instanceof JSpinner.DefaultEditor) {
            ((JSpinner.DefaultEditor) editor).getTextField().setColumns(5);
        }

        // Keeps this row in step when the segment changes elsewhere, for example through restore
        // or reset.
        segment.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> {
            enabledBox.setSelected(segment.isEnabled());
            valueSpinner.setValue(segment.getValue());
        }));

        JPanel segmentPane = DxJPanelFactory.createJPanel();
        segmentPane.setLayout(new BoxLayout(segmentPane, BoxLayout.X_AXIS));
        segmentPane.add(enabledBox);
        segmentPane.add(valueSpinner);
        addRigitAreaToSegmentPane(segmentPane);
        segmentPane.add(createColorButton(segment));
        addRigitAreaToSegmentPane(segmentPane);
        segmentPane.add(createWidthSpinner(segment.getLineStyle()));
        addRigitAreaToSegmentPane(segmentPane);
        segmentPane.add(createLineStyleCombo(segment.getLineStyle()));
        // A zero-width rigid area gives each segment row a height of at least 27.
        segmentPane.add(Box.createRigidArea(new Dimension(0, 27)));
        return segmentPane;
    }

    private void addRigitAreaToSegmentPane(Container segmentPane) {
        segmentPane.add(Box.createRigidArea(
            new Dimension(styles.SEGMENT_STYLE_PANE_RIGIT_AREA_WIDTH, styles.SEGMENT_STYLE_PANE_RIGIT_AREA_HEIGHT)));
    }

    /**
     * All four arguments are boxed as Float, so stepping happens in float arithmetic and getNumber
     * returns a Float; the double bounds and step are narrowed to float.
     */
    private static class SpinnerFloatModel extends SpinnerNumberModel {

        public SpinnerFloatModel(float value, double minimum, double maximum, double stepSize) {
            super(Float.valueOf(value), Float.valueOf((float) minimum), Float.valueOf((float) maximum),
                Float.valueOf((float) stepSize));
        }
    }
}
