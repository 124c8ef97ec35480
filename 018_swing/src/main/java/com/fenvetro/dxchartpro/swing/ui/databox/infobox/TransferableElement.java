/*
 * Base panel for data-box entries bound to a tunable indicator model; it is both a drag source for
 * the indicator and its own view. getControlsPanel builds a small panel holding the chart's
 * configure and remove indicator buttons. It also registers a toolkit-wide AWT listener that turns
 * a mouse press on either button into a CONFIGURE or REMOVE model event. Only one such listener is
 * kept at a time: building a new panel or calling removeListeners unregisters the previous one.
 * Because the listener is toolkit-wide, removeListeners has to be called when the element is
 * discarded, or the listener stays registered.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.infobox;

import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxElementController;
import com.fenvetro.dxchartpro.swing.ui.datatransfer.IndicatorTransferableSource;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import org.jetbrains.annotations.NotNull;

public abstract class TransferableElement<M extends TunableIndicatorModel> extends JPanel
    implements IndicatorTransferableSource, DataBoxElementController
{
    protected final M indicatorModel;
    private final ChartController chartController;
    /**
     * Toolkit-wide listener installed by getControlsPanel; it is null when none is registered.
     */
    private AWTEventListener globalAWTListener;

    protected TransferableElement(ChartController chartController, M indicatorModel) {
        this.indicatorModel = indicatorModel;
        this.chartController = chartController;
    }

    @Override
    public TunableIndicatorModel getModel() {
        return indicatorModel;
    }

    @Override
    public void removeListeners() {
        removeGlobalAWTListener();
    }

    @Override
    public JComponent getView() {
        return this;
    }

    /**
     * Appends the controls panel to this element and returns this for chaining.
     */
    public TransferableElement<M> addControls() {
        add(getControlsPanel());
        return this;
    }

    @NotNull
    protected JPanel getControlsPanel() {
        // Drops the listener from any earlier call, so only the listener for the buttons added
        // below stays registered.
        removeGlobalAWTListener();
        JPanel panel = DxJPanelFactory.createJPanelWithBorder(new FlowLayout(FlowLayout.LEFT, 1, 0));
        panel.setName("ControlsContainer");
        // A LineBorder is swapped for a copy with rounded corners that keeps the same colour and
        // thickness; other border types are left as they are.
        if (panel.getBorder() instanceof LineBorder) {
            LineBorder oldBorder = (LineBorder) panel.getBorder();
            panel.setBorder(new LineBorder(oldBorder.getLineColor(), oldBorder.getThickness(), true));
        }

        Component configureButton = getChartController().getControls().getConfigureIndicatorButton();
        panel.add(configureButton);

        Component removeButton = getChartController().getControls().getRemoveIndicatorButton();
        panel.add(removeButton);
        // Mouse events from every component in the application reach this listener. Only a press
        // whose source is one of these two exact button instances fires a model event.
        globalAWTListener = event -> {
            if (event.getID() == MouseEvent.MOUSE_PRESSED) {
                if (Objects.equals(event.getSource(), configureButton)) {
                    getModel().fireModelChanged(IndicatorEvent.CONFIGURE);
                } else if(Objects.equals(event.getSource(), removeButton)) {
                    getModel().fireModelChanged(IndicatorEvent.REMOVE);
                }
            }
        };
        // Motion events are included in the mask, but the listener acts only on MOUSE_PRESSED.
        Toolkit.getDefaultToolkit().addAWTEventListener(globalAWTListener,
                AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        return panel;
    }

    private void removeGlobalAWTListener() {
        if (globalAWTListener != null) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(globalAWTListener);
            globalAWTListener = null;
        }
    }

    @Override
    public ChartController getChartController() {
        return chartController;
    }
}
