/*
 * Builds and drives the indicators popup, whose table lists the tunable indicators on the chart's
 * subgraphs and lets the user select, remove or clear them. The static factory wires the settings
 * panel, popup, Escape key and controller together, and the controller's setters must all run
 * before initialize. The table's entities are rebuilt from the configuration's subgraph models on
 * every reload. Around each rebuild, a listener built from the table model and the indicators
 * controller is detached and then re-registered. Picking a row in the table passes that row's
 * indicator to the panel for display.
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

  private IndicatorTableModelAdapter indicatorTableModelAdapter;
  private EntityTableModel<TunableIndicatorModelHolder<TunableIndicatorModel>> tableModel;
  private IndicatorsController indicatorsController;
  private ChartConfiguration configuration;
  private Indicators indicators;
  private IndicatorsPanel panel;
  private ChartPopup popup;

  /**
   * Order matters here: the panel gets its settings UI factory before initialize, and the popup's
   * minimum size is read from the initialized panel. The controller's setters run before
   * controller.initialize, which asserts they were called. The Escape binding comes last, after
   * the panel is inside the popup, because getRootPane returns null for a component outside any
   * root pane.
   */
  public static IndicatorsPanelController create(Component parentButton, IndicatorsController indicatorsController,
      Indicators indicators, GuiChartSpecification<?> specification, Icon icon) {
    IndicatorsPanel panel = new IndicatorsPanel(indicatorsController.getConfiguration(), indicators);
    panel.setUiFactory(specification.getIndicatorSettingsUIFactory(indicatorsController.getConfiguration()));
    panel.initialize();

    ChartPopup popup = specification.createPopup(parentButton, false,
        L10N.getMessage(IndicatorsMessageBundle.INDICATORS_POPUP_TITLE),
        STYLES.INDICATORS_PANEL_CHART_POPUP_PADDING, icon);
    popup.setPopupContent(panel);
    popup.setMinimumSize(panel.getMinimumSize());
    IndicatorsPanelController controller = new IndicatorsPanelController();

    controller.setIndicatorsController(indicatorsController);
    controller.setIndicators(indicators);
    controller.setPanel(panel);
    controller.setPopup(popup);
    controller.initialize();
    panel.getRootPane().registerKeyboardAction(controller,
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
    return controller;
  }

  /**
   * Invoked by the Escape binding registered in create; it only hides the popup, leaving table and
   * panel state intact for the next time it is shown.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    getPopup().setVisible(false);
  }

  /**
   * The configuration is captured here, once; every later reload reads subgraph models from this
   * cached object, not from the controller again.
   */
  public void setIndicatorsController(IndicatorsController indicatorsController) {
    this.indicatorsController = indicatorsController;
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

  /**
   * The asserts only fire when assertions are enabled, and the popup is not checked. The data
   * structure is filled before the table so the panel can show whatever the first selected row
   * holds.
   */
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

  /**
   * This is a linear search for the first holder whose model equals the argument; if none matches,
   * neither the panel nor the table selection changes. The found position is a model index and is
   * passed straight to the selection model.
   */
  public void selectModel(TunableIndicatorModel model) {
    for (int index = 0; index < tableModel.getEntities().size(); index++) {
      TunableIndicatorModelHolder<?> modelHolder = tableModel.getEntity(index);
      if (modelHolder != null && Objects.equals(model, modelHolder.getModel())) {
        panel.selectIndicator(model);
        JTable table = panel.getTable().getTable();
        table.getSelectionModel().setSelectionInterval(index, index);
        break;
      }
    }
  }

  /**
   * tableModel must be assigned before reloadTableModel, which reads it. Single selection makes
   * the lead index used on reload the same as the selected row.
   */
  private void initIndicatorInstanceTable() {
    final JTable table = panel.getTable().getTable();
    this.tableModel = panel.getTable().getModel();
    reloadTableModel();
    final ListSelectionModel selectionModel = table.getSelectionModel();
    selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    selectionModel.addListSelectionListener(e -> {
      int index = table.convertRowIndexToModel(table.getSelectedRow());
      TunableIndicatorModelHolder<TunableIndicatorModel> entity = tableModel.getEntity(index);
      // A null entity clears the panel's indicator instead of leaving a stale one on show.
      if (entity == null) {
        panel.selectIndicator(null);
      } else {
        panel.selectIndicator(entity.getModel());
      }
    });

    // Clearing empties the table model itself, so every row disappears at once.
    panel.getClearButton().addActionListener(e -> tableModel.clear());
  }

  private void reloadTableModel() {
    final ListSelectionModel selectionModel = panel.getTable().getTable().getSelectionModel();
    // With nothing selected the first row is chosen after the reload; otherwise the lead row is
    // remembered.
    int selectedIndex = selectionModel.isSelectionEmpty() ? 0 : selectionModel.getLeadSelectionIndex();
    // The field is null only on the first reload. Detaching first keeps setEntities below from
    // reaching the listener built for the old entities.
    if (indicatorTableModelAdapter != null) {
      tableModel.removeTableModelListener(indicatorTableModelAdapter);
    }

    tableModel.setEntities(createInstanceItems(configuration.getSubgraphModels()));

    indicatorTableModelAdapter = new IndicatorTableModelAdapter(tableModel, indicatorsController);
    tableModel.addTableModelListener(indicatorTableModelAdapter);
    // The saved index is limited to the last row, so a shorter list still gets a valid selection.
    if (tableModel.getSize() > 0) {
      // For example, a saved index of 5 with 3 new rows selects row 2; with no rows the selection
      // is not touched.
      int index = Math.min(selectedIndex, tableModel.getSize() - 1);
      selectionModel.setSelectionInterval(index, index);
    }
  }

  /**
   * Only TunableIndicatorModel instances are kept, each wrapped in a fresh holder. No subgraphs,
   * or subgraphs without tunable indicators, give an empty list. The sort is by subscription
   * order, ascending. List.sort is stable, so indicators with equal order keep their
   * subgraph-by-subgraph sequence.
   */
  private static Collection<TunableIndicatorModelHolder<TunableIndicatorModel>> createInstanceItems(
      SubgraphModel... subgraphModels) {
    List<TunableIndicatorModelHolder<TunableIndicatorModel>> entities = new ArrayList<>();

    for (SubgraphModel subgraph : subgraphModels) {
      for (IndicatorModel indicator : subgraph.getIndicatorModels()) {
        if (indicator instanceof TunableIndicatorModel) {
          entities.add(new DefaultIndicatorModelHolderTunable((TunableIndicatorModel) indicator));
        }
      }
    }

    entities.sort(Comparator.comparingInt(o -> o.getModel().getIndicatorSubscription().getOrder()));

    return entities;
  }

  public IndicatorsPanel getPanel() {
    return panel;
  }

  public ChartPopup getPopup() {
    return popup;
  }
}
