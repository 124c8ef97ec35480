/*
 * Handles input while a historic corporate event popup is open. showPopup stores the event data
 * and both controllers and activates the popup; finish clears the data, passivates the popup on
 * the stored subgraph and returns the input listener to its normal delegate. A single click closes
 * the popup and probes for an icon at the click point, a double click opens symbol settings on the
 * events tab, and Escape or loss of focus closes the popup.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventImageIconData;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventModel;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;
import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.SymbolSettingsPanel;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.SymbolSettingsPanelActiveTabIndex;
import com.fenvetro.dxchartpro.swing.ui.TuningController;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Event popup mouse listener
 */
public class HistoricCorporateEventImageIconMouseListener extends CrosshairMouseListener {

    /**
     * Non-null only between showPopup and finish; finish uses it as the popup-open flag.
     */
    private HistoricCorporateEventImageIconData eventPopupInfo;
    /**
     * Kept from showPopup so finish can passivate the popup through the same controllers.
     */
    private SwingDrawingsController drawingsController;
    private SwingSubgraphController<?> subgraphController;
    private final ChartModel<ChartData<Component>, Component> chartModel;

    public HistoricCorporateEventImageIconMouseListener(IndicatorsComponentInputListener indicatorsComponentInputListener,
                                                        ChartModel<ChartData<Component>, Component> chartModel) {
        super(indicatorsComponentInputListener, chartModel.getData());
        this.chartModel = chartModel;
    }

    public void showPopup(HistoricCorporateEventImageIconData eventPopupData,
                          SwingSubgraphController<?> subgraphController, SwingDrawingsController drawingsController) {
        final SwingDrawings swingDrawings = drawingsController.getDrawings();
        eventPopupInfo = eventPopupData;
        this.drawingsController = drawingsController;
        this.subgraphController = subgraphController;
        swingDrawings.activateHistoricEventPopup(eventPopupInfo, subgraphController);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Pressing only checks that a popup was shown; nothing else happens until the click.
        assert (eventPopupInfo != null);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() < 2) {
            super.mouseClicked(e);
            // This listener is the current delegate, so this finishes it and closes the popup
            // before the subgraph is asked for an icon at the click point.
            indicatorsComponentInputListener.setCorrectMouseListener();
            SwingSubgraphController<?> subgraphController =
                    indicatorsComponentInputListener.findSubgraphControllerBy((IndicatorsComponent) e.getSource());
            if (isHistoricCorporateEventIconsVisible(subgraphController)) {
                subgraphController.activateHistoricEventIconBy(e, indicatorsComponentInputListener);
            }
        } else {
            ChartController chartController = indicatorsComponentInputListener.chartController;
            TuningController tuningController = chartController.getControls().getTuningController();
            // ACTIVE_TAB is static; it is set to EVENTS only around onTuningClick and then put
            // back to LAYOUT, so other openings of the settings panel start on the layout tab.
            SymbolSettingsPanel.ACTIVE_TAB = SymbolSettingsPanelActiveTabIndex.EVENTS;
            tuningController.onTuningClick();
            SymbolSettingsPanel.ACTIVE_TAB = SymbolSettingsPanelActiveTabIndex.LAYOUT;
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Closes the popup indirectly, because setCorrectMouseListener finishes the current
        // delegate, which is this listener.
        indicatorsComponentInputListener.setCorrectMouseListener();
    }

    @Override
    public void finish() {
        super.finish();
        // The data is cleared before setCorrectMouseListener, which calls finish on this delegate
        // again; the null check makes that nested call do nothing.
        if (eventPopupInfo != null) {
            eventPopupInfo = null;
            drawingsController.getDrawings().passivateHistoricEventPopup(subgraphController);
            indicatorsComponentInputListener.setCorrectMouseListener();
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        super.keyPressed(e);
        // Escape closes the popup after the crosshair's own key handling has run.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            finish();
        }
    }

    /**
     * Whether dividend or earnings event icons should be visible.
     *
     * @param subgraphController SubgraphController
     * @return boolean
     */
    private boolean isHistoricCorporateEventIconsVisible(SwingSubgraphController<?> subgraphController) {
        final HistoricCorporateEventModel historicCorporateEventModel =
            subgraphController.getChartSettings().getHistoricCorporateEventModel();
        return historicCorporateEventModel.getDividendsEvent().isShowEvent()
            || historicCorporateEventModel.getEarningsEvent().isShowEvent();
    }
}
