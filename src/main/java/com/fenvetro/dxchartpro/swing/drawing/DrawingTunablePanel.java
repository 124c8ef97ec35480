/*
 * A tunable view whose centre is the drawing's own tuning panel, built with the settings factory.
 * When this view receives the TUNING_POPUP_CREATED_PROP property change, it re-fires that change
 * on the centre panel, so the inner component learns of it too.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.swing.ui.TunableView;

import java.awt.Component;

import javax.swing.JComponent;

public class DrawingTunablePanel<M extends DrawingModel> extends TunableView<M> {

    private final TunableDrawing<M> drawing;
    private final DrawingsSettingsFactory<JComponent> settingsFactory;

    public DrawingTunablePanel(TunableDrawing<M> drawing, DrawingsSettingsFactory<JComponent> settingsFactory) {
        super(drawing.getModel());
        this.drawing = drawing;
        this.settingsFactory = settingsFactory;
    }

    public TunableDrawing<M> getDrawing() {
        return drawing;
    }

    @Override
    protected Component createCenterPanel() {
        Component result = drawing.createTuningPanel(settingsFactory);
        addPropertyChangeListener(evt -> {
            if ("TUNING_POPUP_CREATED_PROP".equals(evt.getPropertyName())) {
                // The old and new values differ because firePropertyChange drops an event whose
                // old and new values are equal.
                result.firePropertyChange(
                    "TUNING_POPUP_CREATED_PROP",
                    0L, 1L);
            }
        });
        return result;
    }
}
