/*
 * Builds the indicators popup and keeps its table of indicator instances in step with the chart
 * configuration. create assembles the panel and popup, wires a new controller through its setters,
 * calls initialize and binds Escape to hide the popup. initialize needs the indicators controller,
 * indicators and panel set first. It fills the library views through
 * IndicatorsPanelDataStructureFactory, then loads the table with every tunable indicator of every
 * subgraph. Each reload registers a fresh IndicatorTableModelAdapter on the table model and
 * restores the row selection. Selecting a row shows that indicator's settings in the panel.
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

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

/**
 * Mediates between {@link IndicatorsPanel} and {@link IndicatorsController}.
 */
public class IndicatorsPanelController implements ActionListener {

	/**
	 * Shared parser that supplies the popup padding used in create.
	 */
	private static final StylesParser styles = StylesParser.instantiate();

	private IndicatorTableModelAdapter indicatorTableModelAdapter;

	private EntityTableModel<TunableIndicatorModelHolder<TunableIndicatorModel>> tableModel;

	private IndicatorsController indicatorsController;
	private ChartConfiguration configuration;
	private Indicators indicators;
	private IndicatorsPanel panel;
	private ChartPopup popup;

	public static IndicatorsPanelController create(Component parentButton,
		IndicatorsController indicatorsController,
		Indicators indicators,
		GuiChartSpecification<?> specification,
		Icon infoIcon) {

		IndicatorsPanel panel = new IndicatorsPanel(indicatorsController.getConfiguration());
		panel.setUiFactory(specification.getIndicatorSettingsUIFactory(indicatorsController.getConfiguration()));
		panel.initialize();

		ChartPopup popup = specification.createPopup(parentButton, false,
			L10N.getMessage(IndicatorsMessageBundle.INDICATORS_POPUP_TITLE),
			styles.INDICATORS_PANEL_CHART_POPUP_PADDING,
			infoIcon);

		popup.setPopupContent(panel);

		IndicatorsPanelController controller = new IndicatorsPanelController();
		controller.setIndicatorsController(indicatorsController);
		controller.setIndicators(indicators);
		controller.setPanel(panel);
		controller.setPopup(popup);
		// initialize asserts the controller, indicators and panel, so all three setters must run
		// before it; the popup is not asserted, but the row selection listener uses it.
		controller.initialize();

		// Escape pressed anywhere in the panel's window reaches actionPerformed, which hides the
		// popup.
		panel.getRootPane().registerKeyboardAction(controller,
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			JComponent.WHEN_IN_FOCUSED_WINDOW);

		return controller;
	}

	// ----- ActionListener -----

	@Override
	public void actionPerformed(ActionEvent e) {
		// Any action delivered here hides the popup; create registers the controller only for
		// Escape.
		getPopup().setVisible(false);
	}

	// ----- initialization -----

	public void setIndicatorsController(IndicatorsController indicatorsController) {
		this.indicatorsController = indicatorsController;
		// The configuration is taken from the indicators controller here, and reloadTableModel
		// reads the subgraph models from it.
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

	public void initialize(){
		assert indicatorsController != null;
		assert indicators != null;
		assert panel != null;
		IndicatorsPanelDataStructureFactory.initIndicatorsDataStructure(panel, indicators);
		initIndicatorInstanceTable();
	}

	/**
	 * Rebuilds the rows from the configuration's current subgraphs and keeps the selected row
	 * where it can.
	 */
	public void reload() {
		reloadTableModel();
	}

	// ----- getters -----

	public IndicatorsPanel getPanel() {
		return panel;
	}

	public ChartPopup getPopup() {
		return popup;
	}

	// ----- private -----

	private void initIndicatorInstanceTable() {
		JTable table = panel.getTable().getTable();
		tableModel = panel.getTable().getModel();
		// Rows are loaded before the selection listener is added, so the selection first restored
		// in reloadTableModel does not reach that listener.
		reloadTableModel();
		ListSelectionModel selectionModel = table.getSelectionModel();
		selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		selectionModel.addListSelectionListener(e -> {
			// The selected view row is mapped to its model row, so the entity stays correct when
			// the view is sorted or filtered.
			int index = table.convertRowIndexToModel(table.getSelectedRow());
			TunableIndicatorModelHolder<TunableIndicatorModel> entity = tableModel.getEntity(index);
			if (entity == null) {
				panel.selectIndicator(null);
			} else {
				panel.selectIndicator(entity.getModel());
			}
			// Repacking lets the popup's size follow the panel after each selection change.
			popup.pack();
		});

		panel.getClearButton().addActionListener(e -> tableModel.clear());
	}

	private void reloadTableModel() {
		ListSelectionModel selectionModel = panel.getTable().getTable().getSelectionModel();
		// The lead row is read before the rows are replaced; with nothing selected, row 0 is
		// restored instead.
		final int selectedIndex = !selectionModel.isSelectionEmpty() ? selectionModel.getLeadSelectionIndex() : 0;
		if (indicatorTableModelAdapter != null) {
			// The old adapter is removed before the rows are replaced, so it does not receive the
			// bulk replacement and only one adapter stays registered.
			tableModel.removeTableModelListener(indicatorTableModelAdapter);
		}
		tableModel.setEntities(createInstanceItems(configuration.getSubgraphModels()));
		indicatorTableModelAdapter = new IndicatorTableModelAdapter(tableModel, indicatorsController);
		// The new adapter is added after setEntities, so it does not see the reload itself.
		tableModel.addTableModelListener(indicatorTableModelAdapter);

		// The old index is limited to the last row, so a shorter table still gets a valid selection.
		if (tableModel.getSize() > 0) {// restore row selection
			// For example, with row 4 selected and a reload that leaves 3 rows, min(4, 2) selects
			// row 2.
			int index = Math.min(selectedIndex, tableModel.getSize() - 1);
			selectionModel.setSelectionInterval(index, index);
		}
	}

	/**
	 * Walks the subgraphs in order and each one's indicators in order, and wraps only
	 * TunableIndicatorModel instances. Other models get no row, and no subgraphs gives an empty
	 * collection.
	 */
	private static Collection<TunableIndicatorModelHolder<TunableIndicatorModel>> createInstanceItems(SubgraphModel...  subgraphModels) {
		Collection<TunableIndicatorModelHolder<TunableIndicatorModel>> entities = new ArrayList<TunableIndicatorModelHolder<TunableIndicatorModel>>() ;
		for(SubgraphModel subgraph : subgraphModels) {
			for(IndicatorModel indicator: subgraph.getIndicatorModels()) {
				if(indicator instanceof TunableIndicatorModel)
					entities.add(new DefaultIndicatorModelHolderTunable<>((TunableIndicatorModel) indicator));
			}
		}
		return entities;
	}

}
