/*
 * Base for data-box entries that are tied to a tunable indicator model, can be dragged, and act as
 * their own view. The constructor installs drag-and-drop on this panel with itself as the source.
 * That source hands out the model and chart controller through getModel and getChartController.
 * Hover paints a half-transparent theme background, but only for elements built as hoverable.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.infobox;

import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxElementController;
import com.fenvetro.dxchartpro.swing.ui.databox.MouseHoverable;
import com.fenvetro.dxchartpro.swing.ui.datatransfer.DragAndDropUtils;
import com.fenvetro.dxchartpro.swing.ui.datatransfer.IndicatorTransferableSource;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class TransferableInfoElement<M extends TunableIndicatorModel> extends JPanel implements DataBoxElementController, IndicatorTransferableSource, MouseHoverable {

    /**
     * An alpha of 128 out of 255 gives a background that is about half transparent.
     */
    private static final int SELECTED_BACKGROUND_ALPHA = 128;

    protected final M indicatorModel;
    private final ChartController chartController;
    private final boolean isHoverable;

    protected TransferableInfoElement(M indicatorModel, ChartController chartController, boolean isHoverable) {
        this.indicatorModel = indicatorModel;
        this.chartController = chartController;
        this.isHoverable = isHoverable;
        // This runs before the subclass constructor body. It works because getView returns this
        // panel and reads no subclass state.
        DragAndDropUtils.installForTransferable(getView(), this);
    }

    @Override
    public JComponent getView() {
        return this;
    }

    @Override
    public void onMouseHover() {
        if (isHoverable) {
            getView().setOpaque(true);
            Color color = ThemeLoader.getCurrentTheme().getInfoboxHoverBackgroundColor().toColor();
            // The theme color keeps its RGB, but its alpha is replaced. For example,
            // (40,40,40,255) becomes (40,40,40,128).
            getView().setBackground(new Color(color.getRed(), color.getGreen(), color.getBlue(), SELECTED_BACKGROUND_ALPHA));
        }
    }

    @Override
    public void onMouseUnhover() {
        // Unhover only clears opacity. The background color stays set but is not painted while the
        // panel is non-opaque.
        if (isHoverable) getView().setOpaque(false);
    }

    @Override
    public TunableIndicatorModel getModel() {
        return indicatorModel;
    }

    @Override
    public ChartController getChartController() {
        return chartController;
    }
}
