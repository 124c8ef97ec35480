/*
 * Abstract base panel for an indicator's element in the data box, holding its tunable model and
 * the chart controller. addControls appends a rounded-border panel with the chart controls'
 * configure and remove buttons. Instead of button listeners it installs one application-wide AWT
 * listener that turns a mouse press on either button into a CONFIGURE or REMOVE event on the
 * model. That listener is replaced each time the controls panel is built and is unregistered by
 * removeListeners, which owners must call when discarding the element, or the toolkit keeps it
 * registered.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.infobox;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.model.ChartData;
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
    implements IndicatorTransferableSource, DataBoxElementController, ModelListener<IndicatorEvent>
{

    protected final M indicatorModel;

    private final ChartController chartController;

    /**
     * The one global listener currently registered with the toolkit, or null when none is.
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
     * Returns this so it can be chained right after construction.
     */
    public TransferableElement<M> addControls() {
        add(getControlsPanel());

        return this;
    }

    @NotNull
    protected JPanel getControlsPanel() {
        // Drops any listener from an earlier call first, so repeated calls leave only one
        // registered.
        removeGlobalAWTListener();

        JPanel panel = DxJPanelFactory.createJPanelWithBorder(new FlowLayout(FlowLayout.LEFT, 1, 0));
        panel.setName("ControlsContainer");

        // A line border from the factory is replaced by a rounded one with the same color and
        // thickness.
        if (panel.getBorder() instanceof LineBorder) {
            LineBorder oldBorder = (LineBorder)panel.getBorder();
            panel.setBorder(new LineBorder(oldBorder.getLineColor(), oldBorder.getThickness(), true));
        }

        Component configureButton = getChartController().getControls().getConfigureIndicatorButton();
        panel.add(configureButton);

        Component removeButton = getChartController().getControls().getRemoveIndicatorButton();
        panel.add(removeButton);

        // Events are matched by source identity against the two buttons just added; only presses
        // count, although motion events also reach the listener.
        globalAWTListener = event -> {
            if (event.getID() == MouseEvent.MOUSE_PRESSED) {
                if (Objects.equals(event.getSource(), configureButton)) {
                    getModel().fireModelChanged(IndicatorEvent.CONFIGURE);
                } else if (Objects.equals(event.getSource(), removeButton)) {
                    getModel().fireModelChanged(IndicatorEvent.REMOVE);
                }
            }
        };

        // The toolkit sees mouse events from every component, which is why matching on the source
        // is needed above.
        Toolkit.getDefaultToolkit().addAWTEventListener(globalAWTListener, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

        return panel;
    }

    protected ChartData<Component> getChartData() {
        return getChartController().getModel().getData();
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
