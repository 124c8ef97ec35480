/*
 * Drives the indicators popup. create builds and initializes the panel, places it in a ChartPopup,
 * configures a controller and binds Escape to hide the popup. The setters must run before
 * initialize, which asserts three of them. The table lists tunable indicators from every subgraph
 * of the configuration, sorted by their order. Selecting a row selects that indicator in the
 * panel. Table edits are forwarded to the indicators controller through an
 * IndicatorTableModelAdapter, which is replaced on every reload.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.dialog;

import com.fenvetro.dxchartpro.chart.IndicatorsController;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;
import com.fenvetro.dxchartpro.swing.chart.indicators.dialog.impl.DefaultIndicatorModelHolderTunable;
import com.fenvetro.dxchartpro.swing.table.EntityTableModel;
import com.fenvetro.dxchartpro.swing.ui.ChartPopup;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

public class IndicatorsPanelController implements ActionListener {
    private static final StylesParser STYLES = StylesParser.instantiate();

    /**
     * Kept so reloadTableModel can detach the previous adapter. Without that, each reload would
     * add another listener and every edit would be forwarded once per reload.
     */
    private IndicatorTableModelAdapter indicatorTableModelAdapter;
    private EntityTableModel<TunableIndicatorModelHolder<TunableIndicatorModel>> tableModel;
    private IndicatorsController indicatorsController;
    private ChartConfiguration configuration;
    private Indicators indicators;
    private IndicatorsPanel panel;
    private ChartPopup popup;

    public static IndicatorsPanelController create(
        Component parentButton,
        IndicatorsController indicatorsController,
        Indicators indicators,
        GuiChartSpecification<?> chartSpecification,
        Icon windowIcon) {
        // The panel gets its settings UI factory before initialize is called, and is initialized
        // before it becomes the popup content and before its minimum size is copied onto the
        // popup.
        IndicatorsPanel panel = new IndicatorsPanel(indicatorsController.getConfiguration(), indicators);
        panel.setUiFactory(chartSpecification.getIndicatorSettingsUIFactory(indicatorsController.getConfiguration()));
        panel.initialize();

        ChartPopup popup = chartSpecification.createPopup(
            parentButton,
            false,
            L10N.getMessage(IndicatorsMessageBundle.INDICATORS_POPUP_TITLE),
            STYLES.INDICATORS_PANEL_CHART_POPUP_PADDING,
            windowIcon);
        popup.setPopupContent(panel);
        popup.setMinimumSize(panel.getMinimumSize());

        IndicatorsPanelController controller = new IndicatorsPanelController();
        controller.setIndicatorsController(indicatorsController);
        controller.setIndicators(indicators);
        controller.setPanel(panel);
        controller.setPopup(popup);
        controller.initialize();

        // Registered only after the panel sits inside the popup, because getRootPane looks up the
        // enclosing root pane. The controller itself is the listener, so Escape anywhere in the
        // focused window reaches actionPerformed.
        panel.getRootPane().registerKeyboardAction(controller,
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        return controller;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Every registered action hides the popup, whatever the event.
        getPopup().setVisible(false);
    }

    public void setIndicatorsController(IndicatorsController indicatorsController) {
        this.indicatorsController = indicatorsController;
        // The configuration is taken from the controller, so reloads read the subgraphs of that
        // controller's configuration.
        this.configuration = indicatorsController.getConfiguration();
    }

    public void setIndicators(Indicators indicators) {
        this.indicators = indicators;
    }

    public void setPanel(IndicatorsPanel panel) {
        this.panel = panel;
    }

    public void setPopup(ChartPopup popup) {
        this.popup = popup;
    }

    public void initialize() {
        assert indicatorsController != null;
        assert indicators != null;
        assert panel != null;

        IndicatorsPanelDataStructureFactory.initIndicatorsDataStructure(panel, indicators);
        initIndicatorInstanceTable();
    }

    public void reload() {
        reloadTableModel();
    }

    public void selectModel(TunableIndicatorModel model) {
        // Rows are scanned in table-model order and matched with equals. The first match updates
        // the panel and the row selection, and no match leaves the selection as it was.
        for (int i = 0; i < tableModel.getEntities().size(); i++) {
            TunableIndicatorModelHolder<?> modelHolder = tableModel.getEntity(i);
            if (modelHolder != null && Objects.equals(model, modelHolder.getModel())) {
                panel.selectIndicator(model);
                JTable indTable = panel.getTable().getTable();
                indTable.getSelectionModel().setSelectionInterval(i, i);
                break;
            }
        }
    }

    private void initIndicatorInstanceTable() {
        final JTable indTable = this.panel.getTable().getTable();

        tableModel = this.panel.getTable().getModel();

        reloadTableModel();

        ListSelectionModel lsm = indTable.getSelectionModel();
        lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Single selection means at most one indicator is shown in the panel. A null entity clears
        // the panel's selected indicator.
        lsm.addListSelectionListener(e -> {
            int modelIndex = indTable.convertRowIndexToModel(indTable.getSelectedRow());
            TunableIndicatorModelHolder<TunableIndicatorModel> entity = tableModel.getEntity(modelIndex);
            if (entity == null) {
                panel.selectIndicator(null);
            } else {
                panel.selectIndicator(entity.getModel());
            }
        });


        // Empties the table model of all its rows.
        this.panel.getClearButton().addActionListener(e -> {
            tableModel.clear();
        });
    }

    private void reloadTableModel() {
        // The previous lead row is read before the entities are replaced, so its position can be
        // restored afterwards.
        ListSelectionModel lsm = panel.getTable().getTable().getSelectionModel();
        // If nothing is selected, select the first row
        int selectedIndex = lsm.isSelectionEmpty() ? 0 : lsm.getLeadSelectionIndex();

        if (indicatorTableModelAdapter != null)
            tableModel.removeTableModelListener(indicatorTableModelAdapter);

        // The new adapter is attached only after setEntities, so replacing the rows is not itself
        // forwarded as an edit.
        tableModel.setEntities(createInstanceItems(configuration.getSubgraphModels()));
        indicatorTableModelAdapter = new IndicatorTableModelAdapter(tableModel, indicatorsController);
        tableModel.addTableModelListener(indicatorTableModelAdapter);

        // Selection is restored only when rows exist; an index past the end of a shorter list is
        // limited to the last row.
        if (tableModel.getSize() > 0) {
            // With the lead at row 5 and 3 rows after reload, row min(5, 2) = 2 is selected. With
            // no previous selection, row 0 is selected. With no rows, nothing is selected.
            int index = Math.min(selectedIndex, tableModel.getSize() - 1);
            lsm.setSelectionInterval(index, index);
        }
    }

    /**
     * Subgraphs are walked in the given order and non-tunable indicators are skipped. Each kept
     * model is wrapped in a new holder.
     */
    private static Collection<TunableIndicatorModelHolder<TunableIndicatorModel>> createInstanceItems(SubgraphModel ...subgraphModels) {
        List<TunableIndicatorModelHolder<TunableIndicatorModel>> entities = new ArrayList<>();
        for (SubgraphModel subgraphModel : subgraphModels) {
            for (IndicatorModel indicator : subgraphModel.getIndicatorModels()) {
                if (indicator instanceof TunableIndicatorModel) {
                    entities.add(new DefaultIndicatorModelHolderTunable((TunableIndicatorModel)indicator));
                }
            }
        }
        // List.sort is stable, so models with equal order keep their subgraph order. For example,
        // orders 3, 1, 1 give the two order-1 models first, in their original sequence.
        entities.sort(Comparator.comparingInt(o -> o.getModel().getOrder()));

        return entities;
    }

    public IndicatorsPanel getPanel() {
        return panel;
    }

    public ChartPopup getPopup() {
        return popup;
    }
}
