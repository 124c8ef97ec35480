/*
 * Mirrors changes in the indicator instance table onto the chart through IndicatorsController.
 * Inserted rows add indicators with updated settings, deleted rows remove them, and a whole-table
 * data change triggers a full rebuild. Updates to single rows are ignored.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.dialog;

import com.fenvetro.dxchartpro.chart.IndicatorsController;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.swing.table.EntityTableModel;

import java.util.Set;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class IndicatorTableModelAdapter implements TableModelListener {

    private final EntityTableModel<TunableIndicatorModelHolder<TunableIndicatorModel>> model;
    private final IndicatorsController controller;

    public IndicatorTableModelAdapter(EntityTableModel<TunableIndicatorModelHolder<TunableIndicatorModel>> model, IndicatorsController controller) {
        this.model = model;
        this.controller = controller;
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        if (e.getType() == TableModelEvent.UPDATE) {
            // First row 0 with last row Integer.MAX_VALUE is how Swing marks a change to the whole
            // table's data; narrower updates fall through with no action.
            if (e.getFirstRow() == 0 && e.getLastRow() == Integer.MAX_VALUE) {
                rebuild();
            }
        } else if (e.getType() == TableModelEvent.INSERT) {
            // The range is inclusive, and rows whose entity lookup yields null are skipped.
            for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
                TunableIndicatorModelHolder<TunableIndicatorModel> study = model.getEntity(i);
                if (study != null) {
                    controller.addIndicatorAndUpdateSettings(study.getModel());
                }
            }
        } else if (e.getType() == TableModelEvent.DELETE) {
            for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
                TunableIndicatorModelHolder<TunableIndicatorModel> study = model.getEntity(i);
                if (study != null) {
                    controller.removeIndicator(study.getModel());
                }
            }
        }
    }

    /**
     * Wipes the chart and re-adds every table entry. Entries already on the chart are added
     * without a settings update, and new ones with it. For example, if the chart holds A and B and
     * the table holds A and C, A is re-added plainly, C is added with settings, and B is gone.
     */
    private void rebuild() {
        // Collected before deleteAllIndicators, so it records which models were on the chart
        // before the wipe.
        Set<TunableIndicatorModel> indicators = controller.collectTunableIndicatorModels();
        controller.deleteAllIndicators();

        model.getEntities().forEach(study -> {
            if (indicators.contains(study.getModel())) {
                controller.addIndicator(study.getModel());
            } else {
                controller.addIndicatorAndUpdateSettings(study.getModel());
            }
        });
    }
}
