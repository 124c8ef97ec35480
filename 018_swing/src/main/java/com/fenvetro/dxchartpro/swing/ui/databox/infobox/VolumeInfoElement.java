/*
 * Shows the volume of the candle under the crosshair for a volume indicator. The constructor
 * builds the caption through the parent and lays out the caption, a localized "value" label and
 * the number label in a MigLayout. It then registers the element as a listener on the volume
 * model. Each crosshair move writes the formatted volume, or "N/A" when no candle exists at the
 * index. A REPAINT event from the model recolours the number with the model's infobox colour.
 * removeListeners detaches both the parent's global listener and this model listener.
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
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.dxfeed.event.candle.CandleType;

import java.text.NumberFormat;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class VolumeInfoElement extends TransferableInfoElement<VolumeModel> implements ModelListener<IndicatorEvent> {
    private static final StylesParser STYLES = StylesParser.instantiate();
    private final JLabel label;
    /**
     * The same object as the parent's indicatorModel, kept here with its concrete type.
     */
    private final VolumeModel model;
    private final JLabel valueLabel;


    public VolumeInfoElement(VolumeModel model, ChartController chartController, InfoboxSettings infoboxSettings,
                             boolean isHoverable)
    {
        super(model, chartController, infoboxSettings, isHoverable);
        this.model = model;
        // Holds the volume number, which is coloured from the model.
        label = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildVolumeInfoElementNoLabelId());
        // Must run before buildView, which adds indicatorCaption to the view.
        indicatorCaption = createStudyCaption(model.getName());
        String valueText = L10N.getMessage(ChartControlsMessageBundle.VALUE);
        valueLabel = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildVolumeInfoElementVolumeValueLabelId(valueText),
                                                  valueText);
        getView().setLayout(new MigLayout(STYLES.VOLUME_INFO_VIEW_LAYOUT_CONSTRAINT,
                                          STYLES.VOLUME_INFO_VIEW_LAYOUT_COL_CONSTRAINT));
        getView().setOpaque(false);
        buildView();
        // Registered after the view is built; removeListeners removes this listener again.
        model.addModelListener(this);
    }

    @Override
    public void onCrosshairPositionChange(ValueList<ChartCandle> candles, int index, AxisConvertersAndModels converters,
                                          NumberFormat format, Double previousClose, CandleType candleType) {
        // The parent recolours the caption label for the current theme.
        super.onCrosshairPositionChange(candles, index, converters, format, previousClose, candleType);
        ChartCandle element = candles.getElement(index);
        // A missing candle shows "N/A" here instead of keeping the old number, and the volume is
        // formatted with the NumberFormat passed in.
        label.setText(element != null ? format.format(element.getOhlc().getVolumeAsDouble()) : "N/A");
        valueLabel.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
    }

    /**
     * Removes the parent's global listener and this model listener.
     */
    @Override
    public void removeListeners() {
        super.removeListeners();
        model.removeModelListener(this);
    }

    @Override
    public void onModelChange(IndicatorEvent event) {
        // Only REPAINT reapplies the colour; every other event is ignored here.
        if (event == IndicatorEvent.REPAINT) {
            applyModel();
        }
    }

    private void buildView() {
        getView().add(indicatorCaption, STYLES.VOLUME_INFO_VIEW_VOLUME_LABEL_CONSTRAINT);
        valueLabel.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
        valueLabel.setFont(infoboxSettings.getWidgetFont());
        getView().add(valueLabel);
        label.setFont(infoboxSettings.getWidgetFont());
        getView().add(label);
        // Applies the model colour once at build time, so the number is coloured before any
        // REPAINT arrives.
        applyModel();
    }

    private void applyModel() {
        label.setForeground(model.getInfoboxColor().toColor());
    }

    @Override
    public TunableIndicatorModel getModel() {
        return model;
    }
}
