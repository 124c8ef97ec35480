/*
 * Builds the settings editor for one indicator plot group and picks its content by the group's
 * type. Both cloud types get a grid of label and editor rows for bearish colour, bullish colour
 * and transparency. OHLC gets an empty panel, and any other type throws. Each editor writes
 * straight into the passed CloudSettings through its listener, so a change reaches the shared
 * settings object as soon as the user makes it. Rows are placed by the static add helper, which
 * advances one GridBagConstraints object row by row.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings;

import com.fenvetro.dxchartpro.core.indicators.plot.group.CloudSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.PlotGroupSettings;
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

import javax.swing.JPanel;
import javax.swing.JSlider;

public class IndicatorPlotGroupPanel extends JPanel {

    /**
     * Style values are read once and shared by every instance; here they supply the gaps of the
     * outer FlowLayout.
     */
    private static final StylesParser styles = StylesParser.instantiate();

    public IndicatorPlotGroupPanel(IndicatorPlotGroupDescription description, PlotGroupSettings settings)
    {
        super(new FlowLayout(
            FlowLayout.LEFT,
            styles.INDICATORS_PLOT_GROUP_PANEL_LAYOUT_HORIZONTAL_GAP,
            styles.INDICATORS_PLOT_GROUP_PANEL_LAYOUT_VERTICAL_GAP
        ));
        // The assert only runs when assertions are enabled. Without it, a null settings for a
        // cloud type passes the cast and fails at the first getter call in createPanelForCloud.
        assert settings != null;
        add(createComponent(description, settings));
    }

    /**
     * The cast to CloudSettings assumes the settings object matches the description's type; a
     * mismatched pair throws ClassCastException.
     */
    private Component createComponent(IndicatorPlotGroupDescription description, PlotGroupSettings settings) {
        IndicatorPlotGroupType type = description.getType();
        switch (type) {
            case STUDY_CLOUD:
                // fall through (same representation)
            case SCRIPT_CLOUD:
                return createPanelForCloud((CloudSettings) settings);
            case OHLC:
                return createPanelForOhlc();
            default:
                throw new IllegalArgumentException("Unexpected type: " + type);
        }
    }

    private Component createPanelForCloud(CloudSettings settings) {
        Container panel = DxJPanelFactory.createJPanel();
        // A single constraints object is shared by all rows. It starts at cell (0,0) with a
        // 3-pixel top gap, and add moves it down one row per call.
        GridBagConstraints c = new GridBagConstraints();
        c.insets.top = 3;

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.LINE_START;
        panel.setLayout(new GridBagLayout());

        ColorPicker colorButton = new ColorButton(getFontMetrics(getFont()), settings.getBearishColor());
        colorButton.setColor(settings.getBearishColor());
        colorButton.addColorPickerListener(() -> settings.setBearishColor(colorButton.getColor()));

        // Each call fills one row and leaves the constraints on the next one, so bearish lands on
        // row 0, bullish on row 1 and transparency on row 2.
        add(panel, L10N.getMessage(IndicatorsMessageBundle.BEARISH_COLOR), createBearishButton(settings), c);
        add(panel, L10N.getMessage(IndicatorsMessageBundle.BULLISH_COLOR), createBullishButton(settings), c);
        add(panel, L10N.getMessage(IndicatorsMessageBundle.TRANSPARENCY), createAlphaSlider(settings), c);

        return panel;
    }

    /**
     * Seeds the button with the current bullish colour; each later pick is written back to the
     * settings at once.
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
     * The range 0 to 255 matches the alpha channel. For example, a stored alpha of 200 shows as
     * 55, and moving the slider to 100 stores an alpha of 155.
     */
    private static Component createAlphaSlider(CloudSettings settings) {
        JSlider alphaSlider = DxJSliderFactory.createJSlider(0, 255, 127);
        // The slider shows transparency, so its value is the inverted alpha
        alphaSlider.setValue(alphaSlider.getMaximum() - settings.getAlpha());
        alphaSlider.addChangeListener(e -> settings.setAlpha(alphaSlider.getMaximum() - alphaSlider.getValue()));
        alphaSlider.setMaximumSize(new Dimension(50, 50));
        return alphaSlider;
    }

    /**
     * OHLC groups have no settings in this panel, but an empty panel still gives the constructor a
     * component to add.
     */
    private static Component createPanelForOhlc() {
        return DxJPanelFactory.createJPanel();
    }

    /**
     * The label cell gets a 5-pixel right gap and no horizontal weight. The editor cell gets
     * weight 1, so it absorbs any extra width. The caller's constraints are changed in place and
     * left at column 0 of the next row.
     */
    private static void add(Container addTo, String text, Component component, GridBagConstraints gbc) {
        gbc.insets.right = 5;
        gbc.weightx = 0;

        String plotGroupText = LabelsUtil.buildLabelMessage(text);
        addTo.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildIndicatorPlotGroupPanelLabelId(plotGroupText)
            , plotGroupText), gbc);

        // The right gap is cleared so it applies only to the label, not to the editor that
        // follows.
        gbc.insets.right = 0;
        gbc.gridx++;
        gbc.weightx = 1;

        addTo.add(component, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
    }
}
