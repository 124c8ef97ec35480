package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * An interface for any adjustable drawing content. This drawing could be used with an adjusting panel.
 *
 * @param <M> a model type.
 *
 * @see SwingDrawing
 */
public interface TunableDrawing<M extends DrawingModel> extends ActivatableDrawing<M> {

    /**
     * Returns a tuning panel for the drawing.
     *
     * @param settingsFactory a settings factory
     * @return a tuning panel for the drawing
     */
    JComponent createTuningPanel(DrawingsSettingsFactory<JComponent> settingsFactory);

    /**
     * Returns an initialize panel for the drawing or the {@code null} value if the drawing does not contain
     * an initialize panel.
     *
     * @return an initialize panel.
     */
    default JComponent createInitializePanel() {
        // Drawings with no initialization step keep this default; callers must treat null as "no
        // panel".
        return null;
    }

    /**
     * Returns the drawing icon.
     *
     * @return the drawing icon, or {@code null} to show the icon registered for the drawing's mode
     */
    default Icon getIcon() {
        return null;
    }
}
