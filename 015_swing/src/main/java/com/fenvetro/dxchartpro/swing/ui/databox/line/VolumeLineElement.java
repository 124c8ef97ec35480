/*
 * Shows the localized volume label inside a data box line, keeping its font and color in step with
 * the infobox settings and the current theme, and lets the label be dragged as an indicator. The
 * constructor styles the label, subscribes to the volume model so that REPAINT events restyle it,
 * and installs the drag handler on the view. removeListeners must be called to detach the element
 * from the model. Hover callbacks from the drag handler's mouse listener switch the label between
 * the theme's hover and link colors.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.line;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeModel;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorTunableMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.ui.databox.MouseHoverable;
import com.fenvetro.dxchartpro.swing.ui.datatransfer.IndicatorSourceTransferHandler;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Color;

import javax.swing.JComponent;

public class VolumeLineElement extends TransferableLineElement<VolumeModel> implements ModelListener<IndicatorEvent>, MouseHoverable {
    /**
     * Resolved once when the class loads, so every instance shares the same text, and the label's
     * update id is built from it.
     */
    private static final String TEXT = L10N.getMessage(IndicatorTunableMessageBundle.VOLUME);

    private final JComponent text = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildVolumeLineElement(TEXT), TEXT);
    private final InfoboxSettings infoboxSettings;

    public VolumeLineElement(VolumeModel model, ChartController chartController, InfoboxSettings infoboxSettings) {
        super(chartController, model);

        // Must be assigned before adjustTextLabel runs, because that method reads the widget font
        // from it.
        this.infoboxSettings = infoboxSettings;
        setOpaque(false);

        adjustTextLabel();

        model.addModelListener(this);
        add(text);
        IndicatorSourceTransferHandler.installFor(getView(), this);
        // Any bound property change on the element puts the label back to the theme link color,
        // and the color is written only when it differs.
        addPropertyChangeListener(evt -> {
            VolumeLineElement source = (VolumeLineElement) evt.getSource();
            Color foreground = source.text.getForeground();
            Color color = ThemeLoader.getCurrentTheme().getInfoboxLinkTextColor().toColor();
            if (!foreground.equals(color)) {
                text.setForeground(color);
            }
        });

    }

    @Override
    public void removeListeners() {
        indicatorModel.removeModelListener(this);
    }

    @Override
    public void onModelChange(IndicatorEvent event) {
        // Other event types leave the label untouched.
        if (event == IndicatorEvent.REPAINT) {
            adjustTextLabel();
        }
    }

    private void adjustTextLabel() {
        text.setForeground(ThemeLoader.getCurrentTheme().getInfoboxLinkTextColor().toColor());
        text.setFont(infoboxSettings.getWidgetFont());
    }

    @Override
    public void onMouseHover() {
        text.setForeground(ThemeLoader.getCurrentTheme().getInfoboxHoverTextColor().toColor());
    }

    @Override
    public void onMouseUnhover() {
        text.setForeground(ThemeLoader.getCurrentTheme().getInfoboxLinkTextColor().toColor());
    }
}
