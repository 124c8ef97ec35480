/*
 * Fills the panel's library tree and list with the same items: the two volume items plus one
 * StudyItem for each indicator of every package, sorted case-insensitively. Both views filter on
 * strings from the search field, handled on the Swing event thread. Both rebuild their items when
 * packages are added or removed. Both add their selection to the instance table on an Add click or
 * a double-click, then select the new last row. Every addition first passes a count limit that
 * depends on the frame height. Volume picks become VolumeModel rows, and the others become
 * StudyModel rows.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.dialog;

import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeConstants;
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeModel;
import com.fenvetro.dxchartpro.indicator.api.IndicatorAttribute;
import com.fenvetro.dxchartpro.indicator.api.IndicatorBuilder;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageListener;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotStyle;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;
import com.fenvetro.dxchartpro.swing.chart.indicators.dialog.impl.DefaultIndicatorModelHolderTunable;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.IndicatorItem;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.PatternFilter;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.StudyItem;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.list.FilteredCellRenderer;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.list.FilteredList;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.tree.IndicatorsTree;
import com.fenvetro.dxchartpro.swing.table.EntityTableModel;
import com.fenvetro.dxchartpro.swing.util.ApplicationConstants;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import rx.schedulers.Schedulers;

/**
 * Class that initialize indicators tree and list of indicators
 */
public class IndicatorsPanelDataStructureFactory {

	private static final double OFFSET = 0d;


	/**
	 * The localized group name serves as package id and name and as plot names for the volume
	 * items; it must stay declared above the two volume fields, because static fields initialize
	 * in order.
	 */
	public static String DX_BUILTINS_INDICATORS_GROUP_NAME = L10N.getMessage(IndicatorsMessageBundle.BUILTIN_INDICATORS_GROUP_NAME);

	public static final String DX_BUILTINS_DEFAULT_URL = "https://chart-vendor.example";

	/**
	 * The two volume items, one on the main graph and one on a lower subgraph. Their filtering
	 * text is compared elsewhere to recognize a volume pick.
	 */
	public static final StudyItem MAIN_GRAPH_VOLUME = buildVolumeItem(IndicatorAttribute.ON_VOLUME);
	public static final StudyItem SUBGRAPH_VOLUME = buildVolumeItem(IndicatorAttribute.LOWER);

	private IndicatorsPanelDataStructureFactory() {
	}

	/**
	 * Initialize indicator available tree and list
	 */
	public static void initIndicatorsDataStructure(IndicatorsPanel panel, Indicators indicators) {
		// The tree is set up before the list; each one adds its own listener to the shared Add
		// button, so one click tries the tree selection and then the list selection.
		initIndicatorsTree(panel, indicators);
		initIndicatorsList(panel, indicators);
	}

	private static void initIndicatorsList(IndicatorsPanel panel, Indicators indicators) {
		FilteredList<IndicatorItem> list = panel.getIndicatorList();
		list.replaceItems(createLibraryItems(indicators));

		// Search strings are moved to the event thread with invokeLater, because the filter
		// changes Swing models.
		panel.getSearchField().getObservableSearchString()
				.observeOn(Schedulers.from(SwingUtilities::invokeLater))
				.subscribe(searchString -> {
					PatternFilter filter = new PatternFilter(searchString);
					list.getModel().setFilter(filter);
					((FilteredCellRenderer)list.getCellRenderer()).setPattern(filter.getPattern());
				});

		panel.getAddButton().addActionListener(e -> addSelectedIndicatorInList(panel));

		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				// Only a double-click adds; a single click just selects.
				if (e.getClickCount() == 2) {
					addSelectedIndicatorInList(panel);
				}
			}
		});

		indicators.addIndicatorPackageListener(new IndicatorPackageListener() {
			@Override
			public void packagesAdded(Collection<IndicatorPackageDescription> packages) {
				// The whole item list is rebuilt from indicators, whatever packages changed.
				list.replaceItems(createLibraryItems(indicators));
			}

			@Override
			public void packagesRemoved(Collection<IndicatorPackageDescription> packages) {
				list.replaceItems(createLibraryItems(indicators));
			}
		});
	}

	private static void initIndicatorsTree(IndicatorsPanel panel, Indicators indicators) {
		IndicatorsTree tree = panel.getIndicatorTree();
		tree.replaceItems(createLibraryItems(indicators));
		panel.getSearchField().getObservableSearchString()
				.observeOn(Schedulers.from(SwingUtilities::invokeLater))
				.subscribe(searchString -> tree.getModel().filterTree(tree, searchString));

		panel.getAddButton().addActionListener(e -> addSelectedIndicatorInTree(panel));

		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				if (e.getClickCount() == 2) {
					addSelectedIndicatorInTree(panel);
				}
			}
		});

		indicators.addIndicatorPackageListener(new IndicatorPackageListener() {
			@Override
			public void packagesAdded(Collection<IndicatorPackageDescription> packages) {
				tree.replaceItems(createLibraryItems(indicators));
			}

			@Override
			public void packagesRemoved(Collection<IndicatorPackageDescription> packages) {
				tree.replaceItems(createLibraryItems(indicators));
			}
		});
	}

	private static void addSelectedIndicatorInList(IndicatorsPanel panel) {
		EntityTableModel tableModel = panel.getTable().getModel();
		// Each item built by createLibraryItems is a StudyItem, so the cast below holds for them.
		IndicatorItem item = (IndicatorItem) panel.getIndicatorList().getSelectedValue();
		if (item == null) {
			return;
		}
		StudyItem studyItem = (StudyItem) item;
		if (!isAddIndicatorAllowed(panel, studyItem, studyItem.getTextForFiltering())) {
			return;
		}
		// Items marked builtin, the volume items, become VolumeModel; the rest become StudyModel.
		TunableIndicatorModel model = buildTunableIndicatorModel(studyItem);
		tableModel.addEntity(new DefaultIndicatorModelHolderTunable<>(model));
		// The new entity is taken as the last row; selecting it fires the controller's selection
		// listener, which shows its settings.
		int index = tableModel.getSize() - 1;
		panel.getTable().getTable().getSelectionModel().setSelectionInterval(index, index);
	}

	private static void addSelectedIndicatorInTree(IndicatorsPanel panel) {
		EntityTableModel tableModel = panel.getTable().getModel();
		DefaultMutableTreeNode item = (DefaultMutableTreeNode) panel.getIndicatorTree().getLastSelectedPathComponent();
		// Clicks on group nodes, whose user object is no StudyItem, add nothing.
		if (item == null || !(item.getUserObject() instanceof StudyItem)) {
			return;
		}
		StudyItem studyItem = (StudyItem) item.getUserObject();
		String textForFiltering = studyItem.getTextForFiltering();
		if (isAddIndicatorAllowed(panel, studyItem, textForFiltering)) {
			TunableIndicatorModel model;
			// Here a volume pick is recognized by its filtering text rather than by isBuiltin as
			// in the list path.
			if (MAIN_GRAPH_VOLUME.getTextForFiltering().equals(textForFiltering) ||
				SUBGRAPH_VOLUME.getTextForFiltering().equals(textForFiltering)) {
				model = buildVolumeModel(studyItem);
			} else {
				model = IndicatorsUtils.createStudyModel((StudyItem) item.getUserObject());
			}
			tableModel.addEntity(new DefaultIndicatorModelHolderTunable<>(model));
			int index = tableModel.getSize() - 1;
			panel.getTable().getTable().getSelectionModel().setSelectionInterval(index, index);
		}
	}

	private static boolean isAddIndicatorAllowed(IndicatorsPanel panel, StudyItem studyItem, String textForFiltering) {
		SubgraphModel[] subgraphModels = panel.getChartConfiguration().getSubgraphModels();
		int subGraphsModelLength = subgraphModels.length;
		// Index 0 is treated as the main graph, so the configuration must hold at least one
		// subgraph.
		int mainGraphModelLength = subgraphModels[0].getIndicatorModels().length;
		IndicatorAttribute indicatorAttribute = studyItem.getIndicatorAttribute();

		boolean canAddIndicator;
		// The limit is larger or smaller depending on whether the frame is taller than MIN_HEIGHT.
		int maxAmountOfIndicators = panel.getChartConfiguration().getFrameHeight() > ApplicationConstants.MIN_HEIGHT ?
			ApplicationConstants.MAX_INDICATORS_AMOUNT_ABOVE_MIN_HEIGHT : ApplicationConstants.MAX_INDICATORS_AMOUNT_BELOW_MIN_HEIGHT;

		// Lower indicators are limited by the number of subgraphs, others by the indicator count
		// on the main graph. Counts pass while at most the limit; with a limit of 3, three
		// subgraphs still allow a lower indicator and four do not.
		if (indicatorAttribute == IndicatorAttribute.LOWER && subGraphsModelLength <= maxAmountOfIndicators) {
			canAddIndicator = true;
		} else if (MAIN_GRAPH_VOLUME.getTextForFiltering().equals(textForFiltering) && mainGraphModelLength <= maxAmountOfIndicators) {
			canAddIndicator = true;
		} else if (SUBGRAPH_VOLUME.getTextForFiltering().equals(textForFiltering) && subGraphsModelLength <= maxAmountOfIndicators) {
			canAddIndicator = true;
		} else if (indicatorAttribute != IndicatorAttribute.LOWER && mainGraphModelLength <= maxAmountOfIndicators) {
			canAddIndicator = true;
		} else {
			canAddIndicator = false;
		}
		return canAddIndicator;
	}

	private static Collection<IndicatorItem> createLibraryItems(Indicators indicators) {
		List<IndicatorItem> items = new ArrayList<>();
		// The volume items come first here but take their place in the sort; the same instances
		// are reused on every rebuild.
		items.add(MAIN_GRAPH_VOLUME);
		items.add(SUBGRAPH_VOLUME);
		for (IndicatorPackageDescription pack : indicators.getPackages()) {
			for (IndicatorDescription indicator : pack.getIndicators()) {
				items.add(new StudyItem(pack, indicator));
			}
		}
		// Items are ordered by their display text, ignoring case.
		items.sort(Comparator.comparing(IndicatorItem::toString, String.CASE_INSENSITIVE_ORDER));
		return items;
	}

	private static TunableIndicatorModel buildTunableIndicatorModel(StudyItem studyItem) {
		// buildVolumeItem creates its items with the builtin flag set.
		if (studyItem.isBuiltin()) {
			return buildVolumeModel(studyItem);
		} else {
			return IndicatorsUtils.createStudyModel(studyItem);
		}
	}

	private static VolumeModel buildVolumeModel(StudyItem studyItem) {
		// The model gets the localized group name, the volume name for the item's attribute, an
		// empty string and that attribute.
		return new VolumeModel(L10N.getMessage(IndicatorsMessageBundle.BUILTIN_INDICATORS_GROUP_NAME),
			VolumeConstants.buildVolumeName(studyItem.getIndicatorAttribute()), "", studyItem.getIndicatorAttribute());
	}

	/**
	 * Wraps one volume indicator in a one-indicator package under the built-in group; id and name
	 * are both the volume name.
	 */
	private static StudyItem buildVolumeItem(IndicatorAttribute indicatorAttribute) {
		String name = VolumeConstants.buildVolumeName(indicatorAttribute);
		IndicatorDescription volumeOnVolumeIndicatorDescription = buildVolumeIndicator(
			name,
			name,
			"",
			indicatorAttribute,
			"",
			"");

		IndicatorPackageDescription volumeMainGraphIndicatorPackageDescription = new IndicatorPackageDescription(
			DX_BUILTINS_INDICATORS_GROUP_NAME,
			DX_BUILTINS_INDICATORS_GROUP_NAME,
			"",
			DX_BUILTINS_DEFAULT_URL,
			"",
			Arrays.asList(volumeOnVolumeIndicatorDescription)
		);
		return new StudyItem(volumeMainGraphIndicatorPackageDescription, volumeOnVolumeIndicatorDescription, true);
	}

	private static IndicatorDescription buildVolumeIndicator(String id,
		String name,
		String description,
		IndicatorAttribute attribute,
		String relateTo,
		String searchableTitles) {
		// The plot uses the default volume colors, histogram markers and no line style.
		IndicatorPlotStyle indicatorPlotStyle = new IndicatorPlotStyle(
			ChartColor.copyOf(VolumeModel.DEFAULT_VOLUME_UPTICK_COLOR),
			ChartColor.copyOf(VolumeModel.DEFAULT_VOLUME_DOWNTICK_COLOR),
			ChartColor.copyOf(VolumeModel.DEFAULT_VOLUME_NEUTRAL_COLOR),
			ChartColor.copyOf(VolumeModel.DEFAULT_VOLUME_INFOBOX_TEXT_COLOR),
			1,
			IndicatorPlotMarkerStyle.HISTOGRAM,
			IndicatorPlotLineStyle.NO);

		IndicatorPlotDescription indicatorPlotDescription = new IndicatorPlotDescription(
			DX_BUILTINS_INDICATORS_GROUP_NAME,
			DX_BUILTINS_INDICATORS_GROUP_NAME,
			DX_BUILTINS_INDICATORS_GROUP_NAME,
			DX_BUILTINS_DEFAULT_URL,
			"",
			null,
			ChartColor.class,
			indicatorPlotStyle,
			OFFSET);

		IndicatorBuilder indicatorBuilder = new IndicatorBuilder(id, name, description, relateTo, searchableTitles)
			.addAttributes(attribute)
			.addPlots(indicatorPlotDescription)
			.addAttributes(attribute);
		return indicatorBuilder.toIndicator();
	}
}
