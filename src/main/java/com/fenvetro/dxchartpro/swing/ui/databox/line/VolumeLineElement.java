/*
 * Shows the volume indicator as a line element: a single localized label inside the transferable
 * line layout, with drag and drop installed on the view. The label uses the theme's link color
 * normally and its hover color while hovered. A REPAINT event from the model re-applies the link
 * color and the widget font. `removeListeners` detaches this element from the model after the
 * superclass cleanup.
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
import com.fenvetro.dxchartpro.swing.ui.datatransfer.DragAndDropUtils;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Color;

import javax.swing.JComponent;

public class VolumeLineElement extends TransferableLineElement<VolumeModel> implements ModelListener<IndicatorEvent>, MouseHoverable {
    /**
     * Resolved once per class, so the text follows the language active when the class loads.
     */
    private static final String TEXT = L10N.getMessage(IndicatorTunableMessageBundle.VOLUME);

    private final JComponent text;
    private final InfoboxSettings infoboxSettings;

    public VolumeLineElement(VolumeModel model, ChartController chartController, InfoboxSettings infoboxSettings) {
        super(chartController, model);
        this.text = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildVolumeLineElement(TEXT), TEXT);
        this.infoboxSettings = infoboxSettings;
        setOpaque(false);

        // Applies color and font before first display; REPAINT events repeat this.
        adjustTextLabel();

        model.addModelListener(this);

        add(text);
        DragAndDropUtils.installForTransferable(getView(), this);
        // Any property change on this element resets the label to the link color, and only writes
        // the color when it differs.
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
        super.removeListeners();
        indicatorModel.removeModelListener(this);
    }

    @Override
    public void onModelChange(IndicatorEvent event) {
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
        // Hover and unhover only swap the foreground between the theme's hover and link colors.
        text.setForeground(ThemeLoader.getCurrentTheme().getInfoboxHoverTextColor().toColor());
    }

    @Override
    public void onMouseUnhover() {
        text.setForeground(ThemeLoader.getCurrentTheme().getInfoboxLinkTextColor().toColor());
    }

}
