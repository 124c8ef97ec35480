/*
 * Builds the settings editor for one indicator plot group, choosing its content from the group's
 * type in the description. Cloud groups get a grid of labelled rows: bearish color, bullish color
 * and transparency. Each row's control writes straight into the shared CloudSettings through its
 * listener, so edits take effect without a separate apply step. OHLC groups get an empty panel.
 * Rows are laid out by a static helper that reuses and advances one GridBagConstraints object.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings;

import com.fenvetro.dxchartpro.core.indicators.plot.group.CloudSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.PlotGroupSettings;
import com.fenvetro.dxchartpro.indicator.api.IndicatorCloudStyle;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.colorpicker.BaseColorButton;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorButton;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorPicker;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSliderFactory;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.utils.LabelsUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import org.jetbrains.annotations.NotNull;

/**
 * The single child component is chosen once, in the constructor, and is not rebuilt afterwards.
 */
public class IndicatorPlotGroupPanel extends JPanel {

    /**
     * Supplies the horizontal and vertical gaps for the left-aligned FlowLayout that holds the
     * single child component.
     */
    private static final StylesParser STYLES = StylesParser.instantiate();
    /**
     * Kept so that createPanelForCloud can read the cloud style, which decides which color rows
     * are editable.
     */
    private final IndicatorPlotGroupDescription description;

    public IndicatorPlotGroupPanel(final IndicatorPlotGroupDescription description, final PlotGroupSettings settings) {
        super(new FlowLayout(FlowLayout.LEFT, STYLES.INDICATORS_PLOT_GROUP_PANEL_LAYOUT_HORIZONTAL_GAP,
                STYLES.INDICATORS_PLOT_GROUP_PANEL_LAYOUT_VERTICAL_GAP));
        this.description = description;
        // Checked only when assertions are enabled. Otherwise a null settings object fails later,
        // in the cloud branch, when its colors are read.
        assert settings != null;
        add(createComponent(description, settings));
    }


    /**
     * Both cloud types cast settings to CloudSettings, so a caller must pass that subtype for them
     * or a ClassCastException follows. Any type without a case falls out of the switch and is
     * rejected.
     */
    private Component createComponent(IndicatorPlotGroupDescription description, PlotGroupSettings settings) {
        IndicatorPlotGroupType type = description.getType();
        switch (type) {
            case STUDY_CLOUD:
            case SCRIPT_CLOUD:
                return createPanelForCloud((CloudSettings) settings);
            case OHLC:
                return createPanelForOhlc();
        }

        throw new IllegalArgumentException("Unexpected type: " + type);
    }

    private Component createPanelForCloud(final CloudSettings settings) {
        Container panel = DxJPanelFactory.createJPanel();
        GridBagConstraints c = new GridBagConstraints();
        c.insets.top = 3;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.LINE_START;
        panel.setLayout(new GridBagLayout());
        ColorPicker colorButton = new ColorButton(getFontMetrics(getFont()), settings.getBearishColor());
        colorButton.setColor(settings.getBearishColor());
        colorButton.addColorPickerListener(() -> settings.setBearishColor(colorButton.getColor()));
        // When the style is not an IndicatorCloudStyle, no rows are added and the returned panel
        // is empty.
        if (description.getStyle() instanceof IndicatorCloudStyle) {
            IndicatorCloudStyle style = (IndicatorCloudStyle) description.getStyle();
            // If at least one side is customizable, there are two rows. A customizable side gets a
            // color button; the other side shows the "set dynamically" text in place of a picker.
            if (style.isBearishColorCustomizable() || style.isBullishColorCustomizable()) {
                String message = L10N.getMessage(IndicatorsMessageBundle.SETTING_COLOR_DYNAMICALLY_MESSAGE);
                add(panel, L10N.getMessage(IndicatorsMessageBundle.BEARISH_COLOR),
                        style.isBearishColorCustomizable() ?
                                createBearishButton(settings) : createThemedLabel(message),
                        c);

                add(panel, L10N.getMessage(IndicatorsMessageBundle.BULLISH_COLOR),
                        style.isBullishColorCustomizable() ?
                                createBullishButton(settings) : createThemedLabel(message),
                        c);
            } else {
                // Neither color can be changed, so one label with an empty caption is added. The
                // helper then lets it span the full row width.
                String msg = L10N.getMessage(IndicatorsMessageBundle.SETTING_COLORS_DYNAMICALLY_MESSAGE);
                JLabel label = DxJLabelFactory.createJLabel(
                        JLabelUpdateIdUtil.buildIndicatorPlotPanelLabelId(msg), msg);
                add(panel, "", label, c);
            }
            // Added in both branches, so transparency stays editable even when neither color can
            // be changed.
            add(panel, L10N.getMessage(IndicatorsMessageBundle.TRANSPARENCY), createAlphaSlider(settings), c);
        }
        return panel;
    }

    /**
     * Builds a picker seeded with the current bullish color. Every pick is written back to
     * settings immediately.
     */
    private Component createBullishButton(CloudSettings settings) {
        BaseColorButton bullishColorButton = new ColorButton(getFontMetrics(getFont()), settings.getBullishColor());
        bullishColorButton.setColor(settings.getBullishColor());
        bullishColorButton.addColorPickerListener(() -> settings.setBullishColor(bullishColorButton.getColor()));
        return bullishColorButton;
    }

    private Component createBearishButton(CloudSettings settings) {
        BaseColorButton bearishColorButton = new ColorButton(getFontMetrics(getFont()), settings.getBearishColor());
        bearishColorButton.setColor(settings.getBearishColor());
        bearishColorButton.addColorPickerListener(() -> settings.setBearishColor(bearishColorButton.getColor()));
        return bearishColorButton;
    }

    /**
     * The slider shows transparency rather than opacity: its position is 255 minus alpha. For
     * example, alpha 200 shows as 55, and dragging to 255 stores alpha 0. The initial midpoint,
     * 127, is replaced at once by the value derived from settings.
     */
    private static Component createAlphaSlider(final CloudSettings settings) {
        final JSlider alphaSlider = DxJSliderFactory.createJSlider(0, 255, (255 / 2));
        alphaSlider.setValue(alphaSlider.getMaximum() - settings.getAlpha());
        alphaSlider.addChangeListener(e -> settings.setAlpha(alphaSlider.getMaximum() - alphaSlider.getValue()));

        // Caps the slider size so it does not stretch across the row in the grid.
        alphaSlider.setMaximumSize(new Dimension(50, 50));
        return alphaSlider;
    }

    private static Component createPanelForOhlc() {
        return DxJPanelFactory.createJPanel();
    }

    /**
     * Writes one row at gbc.gridy and then moves gbc to the start of the next row, so calls must
     * be made in display order with the same constraints object. An empty or null caption makes
     * the component span the rest of the row with no label. Otherwise the label takes column 0
     * with no extra width, and the component takes column 1 with weight 1.
     */
    private static void add(Container addTo, String text, Component component, GridBagConstraints gbc) {
        gbc.insets.right = 5;
        if (null == text || text.isEmpty()) {
            gbc.gridwidth = GridBagConstraints.REMAINDER;
        } else {
            gbc.weightx = 0;
            addTo.add(createThemedLabel(LabelsUtil.buildLabelMessage(text)), gbc);
            gbc.insets.right = 0;
            gbc.gridx++;
        }
        gbc.weightx = 1;
        addTo.add(component, gbc);
        gbc.gridy++;
        gbc.gridx = 0;
        // Resets the span so that a full-width row does not carry over into the next call.
        gbc.gridwidth = 1;
    }


    /**
     * The label's update id is derived from its own text, so two labels with the same message get
     * the same id.
     */
    @NotNull
    private static JLabel createThemedLabel(String message) {
        return DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildIndicatorPlotGroupPanelLabelId(message), message);
    }

}
