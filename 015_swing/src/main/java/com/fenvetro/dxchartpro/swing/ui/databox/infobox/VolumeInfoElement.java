/*
 * Shows one volume row in the infobox, made of three labels: the model's name, a localized
 * caption, and the volume of the candle under the crosshair. The constructor creates the labels
 * and sets a MigLayout on the element, which is its own view. It then calls buildView to style and
 * add the labels in order and registers for model events. Crosshair moves refill the volume text,
 * and REPAINT events recolor it from the model. removeListeners detaches the listener registered
 * here.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.infobox;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeModel;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.dxfeed.event.candle.CandleType;

import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class VolumeInfoElement extends TransferableInfoElement<VolumeModel> implements ModelListener<IndicatorEvent> {

    private static final StylesParser styles = StylesParser.instantiate();
    /**
     * Holds the formatted volume, not a caption. It has no text until the first crosshair update,
     * and its color comes from the model rather than the theme.
     */
    private final JLabel label;

    private final VolumeModel model;

    private final InfoboxSettings infoboxSettings;

    private JLabel volumeLabel;
    /**
     * Despite its name, this label shows the fixed localized caption, not the number.
     */
    private JLabel valueLabel;

    public VolumeInfoElement(VolumeModel model, ChartController chartController, InfoboxSettings infoboxSettings,
        boolean isHoverable) {
        super(model, chartController, isHoverable);
        this.model = model;
        this.infoboxSettings = infoboxSettings;
        this.label = DxJLabelFactory
                .createJLabel(JLabelUpdateIdUtil.buildVolumeInfoElementNoLabelId());

        String volumeName = model.getName();
        volumeLabel = DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildVolumeInfoElementVolumeLabelId(volumeName),
                volumeName);

        String valueText = L10N.getMessage(ChartControlsMessageBundle.VALUE);
        valueLabel = DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildVolumeInfoElementVolumeValueLabelId(valueText),
                valueText);

        // The layout has to be in place before buildView adds children with MigLayout constraint
        // strings.
        getView().setLayout(new MigLayout(styles.VOLUME_INFO_VIEW_LAYOUT_CONSTRAINT,
                styles.VOLUME_INFO_VIEW_LAYOUT_COL_CONSTRAINT));
        getView().setOpaque(false);
        buildView();
        // Registered last, so no REPAINT event can reach applyModel before the labels exist.
        model.addModelListener(this);
    }

    /**
     * Shows the volume of the candle at index in input, formatted with the given format; the other
     * arguments are not read here. The index must point at an existing element of input. Both
     * captions are recolored from the current theme on every call, so a theme change appears on
     * the next crosshair move.
     */
    @Override
    public void onCrosshairPositionChange(ValueList<ChartCandle> input, int index, AxisConvertersAndModels conv,
                                          NumberFormat format, Double prevClose, CandleType type) {
        ChartCandle candle = input.getElement(index);
        label.setText(
                format.format(candle.getOhlc().getVolumeAsDouble()));
        volumeLabel.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
        valueLabel.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
    }

    @Override
    public JComponent getView() {
        return this;
    }

    /**
     * Removes the model listener added in the constructor.
     */
    @Override
    public void removeListeners() {
        model.removeModelListener(this);
    }

    @Override
    public void onModelChange(IndicatorEvent event) {
        // Only REPAINT triggers recoloring; every other event is ignored.
        if (event == IndicatorEvent.REPAINT) {
            applyModel();
        }
    }

    private void buildView() {
        volumeLabel.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
        volumeLabel.setFont(infoboxSettings.getWidgetFont());
        getView().add(volumeLabel, styles.VOLUME_INFO_VIEW_VOLUME_LABEL_CONSTRAINT);

        valueLabel.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
        valueLabel.setFont(infoboxSettings.getWidgetFont());
        getView().add(valueLabel);

        label.setFont(infoboxSettings.getWidgetFont());
        getView().add(label);

        // Applies the model color once at build time, before any model event has arrived.
        applyModel();
    }

    private void applyModel() {
        label.setForeground(model.getInfoboxColor().toColor());
    }
}
