/*
 * Shows the volume of the candle under the crosshair in the infobox as a caption, a localized
 * value caption, and the formatted number. The constructor builds the caption and labels, sets a
 * MigLayout, adds them in order and then registers with the model. removeListeners undoes that
 * registration. Crosshair moves format the candle's volume or show "N/A", and model REPAINT events
 * recolour the number from the model's infobox colour.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.infobox;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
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
import com.fenvetro.dxchartpro.swing.util.UIUtils;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.dxfeed.event.candle.CandleType;

import java.text.NumberFormat;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class VolumeInfoElement extends TransferableInfoElement<VolumeModel> implements ModelListener<IndicatorEvent> {
    private static final StylesParser STYLES = StylesParser.instantiate();
    /**
     * Holds the formatted volume number; it is the only label coloured from the model rather than
     * the theme.
     */
    private final JLabel label;
    private final VolumeModel model;
    /**
     * Carries the localized VALUE message as its text, which is also used to build its id.
     */
    private final JLabel valueLabel;

    public VolumeInfoElement(VolumeModel model, ChartController chartController, InfoboxSettings infoboxSettings,
                             boolean isHoverable) {
        super(model, chartController, infoboxSettings, isHoverable);
        this.model = model;
        label = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildVolumeInfoElementNoLabelId());
        // Needs infoboxSettings from the super constructor for the font, and assigns
        // indicatorCaption before buildView adds it.
        indicatorCaption = createStudyCaption(model.getName());
        String valueText = L10N.getMessage(ChartControlsMessageBundle.VALUE);
        valueLabel = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildVolumeInfoElementVolumeValueLabelId(valueText), valueText);

        getView().setLayout(new MigLayout(STYLES.VOLUME_INFO_VIEW_LAYOUT_CONSTRAINT, STYLES.VOLUME_INFO_VIEW_LAYOUT_COL_CONSTRAINT));
        getView().setOpaque(false);

        // Runs after the layout is set and all labels exist, since it adds them and calls
        // applyModel.
        buildView();
        // Registered only once the view is complete, so a REPAINT event always finds the labels
        // built.
        model.addModelListener(this);
    }

    @Override
    public void onCrosshairPositionChange(ValueList<ChartCandle> candles, int candleIndex, AxisConvertersAndModels rates,
                                          NumberFormat formatter, Double prevClose, CandleType candleType) {
        super.onCrosshairPositionChange(candles, candleIndex, rates, formatter, prevClose, candleType);
        ChartCandle chartCandle = candles.getElement(candleIndex);
        valueLabel.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
        // A null candle at the index is shown as "N/A"; otherwise the caller's formatter renders
        // the volume as a double.
        String valueString = chartCandle != null ?
                formatter.format(chartCandle.getOhlc().getVolumeAsDouble()) :
                "N/A";
        // Called with the new string before setText, so it can adjust the label for that text.
        UIUtils.fixJlabelRighthandsideCutOff(label, valueString);
        label.setText(valueString);
    }

    @Override
    public void removeListeners() {
        super.removeListeners();
        model.removeModelListener(this);
    }

    @Override
    public void onModelChange(IndicatorEvent change) {
        // Only REPAINT events recolour the number; every other event is ignored.
        if (change == IndicatorEvent.REPAINT) {
            applyModel();
        }
    }

    private void buildView() {
        // Add order sets the MigLayout cell order: caption first, then the value caption, then the
        // number.
        getView().add(indicatorCaption, STYLES.VOLUME_INFO_VIEW_VOLUME_LABEL_CONSTRAINT);
        valueLabel.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
        valueLabel.setFont(infoboxSettings.getWidgetFont());
        getView().add(valueLabel);
        label.setFont(infoboxSettings.getWidgetFont());
        getView().add(label);
        applyModel();
    }

    private void applyModel() {
        label.setForeground(model.getInfoboxColor().toColor());
    }

    @Override
    public TunableIndicatorModel getModel() {
        // Returns the same VolumeModel the element was built with, typed as the general model.
        return model;
    }
}
