/*
 * Settings panel for a volume plot: a two-column grid of labelled controls, four color buttons and
 * one opacity slider, each writing directly into the given VolumeModel. A single
 * GridBagConstraints object is shared by every row. The private add helper puts the label in
 * column 0 and the control in column 1, then advances to the next row, so the rows appear in call
 * order. Color buttons start from the model's color and write the chosen color back whenever the
 * picker fires. The slider writes alpha and repaints the panel.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings;

import com.fenvetro.dxchartpro.core.indicators.volume.VolumeModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorButton;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSliderFactory;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JSlider;

public class IndicatorVolumePlotPanel extends JPanel {

    public IndicatorVolumePlotPanel(VolumeModel model) {
        super(new GridBagLayout());
        GridBagConstraints c = buildDefaultGridBagConstraints();
        // Order matters: each add call advances the shared constraints to the next row.
        add(L10N.getMessage(IndicatorsMessageBundle.VOLUME_UPTICK_COLOR), buildUptickColorButton(model), c);
        add(L10N.getMessage(IndicatorsMessageBundle.VOLUME_DOWNTICK_COLOR), buildDowntickColorButton(model), c);
        add(L10N.getMessage(IndicatorsMessageBundle.VOLUME_NEUTRAL_COLOR), buildNeutralColorButton(model), c);
        add(L10N.getMessage(IndicatorsMessageBundle.VOLUME_INFOBOX_COLOR), buildInfoBoxColorButton(model), c);
        add(L10N.getMessage(IndicatorsMessageBundle.VOLUME_OPACITY), buildOpacitySlider(model), c);
    }

    private ColorButton buildUptickColorButton(VolumeModel model) {
        ColorButton colorButton = new ColorButton(getFontMetrics(getFont()), model.getUptickColor());
        colorButton.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.VOLUME_UPTICK_COLOR_TOOLTIP));
        // The listener reads the button's color only when the picker fires, so the model changes
        // as soon as a color is chosen.
        colorButton.addColorPickerListener(() -> model.setUptickColor(colorButton.getColor()));
        colorButton.setColor(model.getUptickColor());
        return colorButton;
    }

    private ColorButton buildDowntickColorButton(VolumeModel model) {
        ColorButton colorButton = new ColorButton(getFontMetrics(getFont()), model.getDowntickColor());
        colorButton.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.VOLUME_DOWNTICK_COLOR_TOOLTIP));
        // The same pattern as the uptick button, bound to the downtick color.
        colorButton.addColorPickerListener(() -> model.setDowntickColor(colorButton.getColor()));
        colorButton.setColor(model.getDowntickColor());
        return colorButton;
    }

    private ColorButton buildNeutralColorButton(VolumeModel model) {
        ColorButton colorButton = new ColorButton(getFontMetrics(getFont()), model.getNeutralColor());
        colorButton.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.VOLUME_NEUTRAL_COLOR_TOOLTIP));
        // The same pattern, bound to the neutral color.
        colorButton.addColorPickerListener(() -> model.setNeutralColor(colorButton.getColor()));
        colorButton.setColor(model.getNeutralColor());
        return colorButton;
    }

    private ColorButton buildInfoBoxColorButton(VolumeModel model) {
        ColorButton colorButton = new ColorButton(getFontMetrics(getFont()), model.getInfoboxColor());
        colorButton.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.VOLUME_INFOBOX_COLOR_TOOLTIP));
        // The same pattern, bound to the info box color.
        colorButton.addColorPickerListener(() -> model.setInfoboxColor(colorButton.getColor()));
        colorButton.setColor(model.getInfoboxColor());
        return colorButton;
    }

    private JSlider buildOpacitySlider(VolumeModel model) {
        // The 0 and 255 limits match an 8-bit alpha channel, and the slider starts at the model's
        // current alpha.
        JSlider slider = DxJSliderFactory.createJSlider(0, 0, 255, model.getAlpha());
        // A JSlider change listener also fires while the knob is being dragged, so the model is
        // updated and the panel repainted continuously.
        slider.addChangeListener(l -> {
            model.setAlpha(slider.getValue());
            repaint();
        });
        return slider;
    }

    private GridBagConstraints buildDefaultGridBagConstraints() {
        GridBagConstraints c = new GridBagConstraints();
        // The top inset persists across rows because the constraints object is reused, which gives
        // every row 5 pixels of spacing above it.
        c.insets.top = 5;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.LINE_START;
        // NONE keeps each control at its preferred size; only the column weights set in add
        // distribute spare width.
        c.fill = GridBagConstraints.NONE;
        return c;
    }

    private void add(String text, Component component, GridBagConstraints c) {
        // Label cell: a 5-pixel gap before the control, and weight 0 so the label column does not
        // grow.
        c.insets.right = 5;
        c.weightx = 0;
        // A colon is appended, and the label's update id is built from this formatted text, so ids
        // depend on the localized message.
        String formattedText = text + ':';

        add(DxJLabelFactory.createJLabel(
            JLabelUpdateIdUtil.buildIndicatorVolumePlotPanelLabelId(formattedText), formattedText), c);

        // Control cell: no right inset and weight 1, so column 1 takes the spare width.
        c.insets.right = 0;
        c.gridx++;
        c.weightx = 1;
        add(component, c);

        // Moves to the start of the next row; after the first call, gridy is 1 and gridx is 0.
        c.gridy++;
        c.gridx = 0;
    }
}
