/*
 * Builds the searchable indicator tree and list on an indicators panel from the packages an
 * Indicators source holds, plus two fixed volume entries, and wires how a picked entry becomes a
 * row in the panel's table. initIndicatorsDataStructure sets up the tree first and then the list.
 * Each view gets its items from createLibraryItems, a search filter run on the Swing event thread,
 * add-button and double-click handlers, and a package listener that rebuilds its items. An add
 * passes isAddIndicatorAllowed, builds a volume or study model, gets an order one above the
 * table's current maximum, is appended and becomes the selected row.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.dialog;

import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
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
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.IndicatorId;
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

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Class responsible for logic behind "Indicators" tab:
 * - init search list
 * - init search tree
 */
public class IndicatorsPanelDataStructureFactory {
    /**
     * Passed as the last argument of the volume plot description built in buildVolumeIndicator.
     */
    private static final double OFFSET = 0;
    /**
     * Resolved once when the class loads, then used as the package id and name and as several plot
     * description fields of both volume entries.
     */
    public static String DX_BUILTINS_INDICATORS_GROUP_NAME =
        L10N.getMessage(IndicatorsMessageBundle.BUILTIN_INDICATORS_GROUP_NAME);
    /**
     * Default URL for builtin indicator package.
     */
    public static final String DX_BUILTINS_DEFAULT_URL = "https://builtins.example";

    /**
     * These run during static initialisation and read DX_BUILTINS_INDICATORS_GROUP_NAME and
     * DX_BUILTINS_DEFAULT_URL, so those fields must stay declared above them. Both add paths
     * compare getTextForFiltering against these two shared instances to recognise a volume pick.
     */
    public static final StudyItem MAIN_GRAPH_VOLUME = buildVolumeItem(IndicatorAttribute.ON_VOLUME);
    public static final StudyItem SUBGRAPH_VOLUME = buildVolumeItem(IndicatorAttribute.LOWER);

    private IndicatorsPanelDataStructureFactory() {}

    /**
     * Both calls subscribe to the same search field and register on the same add button, so one
     * search change updates both views and one button press runs both add paths.
     */
    public static void initIndicatorsDataStructure(IndicatorsPanel indicatorsPanel, Indicators indicators) {
        initIndicatorsTree(indicatorsPanel, indicators);
        initIndicatorsList(indicatorsPanel, indicators);
    }

    private static void initIndicatorsList(final IndicatorsPanel panel, Indicators indicators) {
        final FilteredList<IndicatorItem> list = panel.getIndicatorList();
        list.replaceItems(createLibraryItems(indicators));

        // observeOn with a scheduler over SwingUtilities.invokeLater moves each emitted search
        // string onto the event thread before the list model is touched. Each string yields a new
        // PatternFilter whose pattern is also handed to the renderer; the cast fails if the list
        // uses any other renderer type.
        panel.getSearchField().getObservableSearchString()
            .observeOn(Schedulers.from(SwingUtilities::invokeLater))
            .subscribe((Action1<? super String>) text -> {
            PatternFilter filter = new PatternFilter(text);
            list.getModel().setFilter(filter);
            ((FilteredCellRenderer) list.getCellRenderer()).setPattern(filter.getPattern());
        });
        // The modifier test makes useDefaults true unless Shift was held during the press.
        panel.getAddButton().addActionListener(e -> addSelectedIndicatorInList(panel,
            (e.getModifiers() & ActionEvent.SHIFT_MASK) == 0));
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // Only double clicks add; a Shift double click adds without saved defaults.
                if (e.getClickCount() == 2) {
                    addSelectedIndicatorInList(panel, !e.isShiftDown());
                }
            }
        });
        // Every package change rebuilds the whole item set from indicators.getPackages(); the
        // changed packages passed in are ignored.
        indicators.addIndicatorPackageListener(new IndicatorPackageListener() {
            @Override
            public void packagesAdded(Collection<IndicatorPackageDescription> packages) {
                list.replaceItems(createLibraryItems(indicators));
            }

            @Override
            public void packagesRemoved(Collection<IndicatorPackageDescription> packages) {
                list.replaceItems(createLibraryItems(indicators));
            }
        });
    }

    private static void initIndicatorsTree(final IndicatorsPanel panel, Indicators indicators) {
        final IndicatorsTree tree = panel.getIndicatorTree();
        tree.replaceItems(createLibraryItems(indicators));
        panel.getSearchField().getObservableSearchString()
            .observeOn(Schedulers.from(SwingUtilities::invokeLater))
            .subscribe((Action1<? super String>) text ->
                    tree.getModel().filterTree(tree, text)
            );
        panel.getAddButton().addActionListener(e ->
                addSelectedIndicatorInTree(panel, (e.getModifiers() & ActionEvent.SHIFT_MASK) == 0)
        );
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                if (e.getClickCount() == 2) {
                    addSelectedIndicatorInTree(panel, !e.isShiftDown());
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

    /**
     * The list path chooses the model type with isBuiltin, while the tree path compares filtering
     * text against the two volume entries.
     */
    private static void addSelectedIndicatorInList(IndicatorsPanel panel, boolean useDefaults) {
        EntityTableModel<TunableIndicatorModelHolder<TunableIndicatorModel>> tableModel = panel.getTable().getModel();
        IndicatorItem item = panel.getIndicatorList().getSelectedValue();
        if (item == null) {
            return;
        }
        // The cast holds for items from createLibraryItems, which only creates StudyItem
        // instances.
        StudyItem studyItem = (StudyItem) item;
        if (!isAddIndicatorAllowed(panel, studyItem, studyItem.getTextForFiltering())) {
            return;
        }
        TunableIndicatorModel model =
            buildTunableIndicatorModel(panel.getChartConfiguration(), studyItem, useDefaults);
        updateOrder(tableModel, model);
        tableModel.addEntity(new DefaultIndicatorModelHolderTunable<>(model));
        // addEntity appends, so the new row is the last one; with three rows after the add, index
        // 2 is selected.
        int index = tableModel.getSize() - 1;
        panel.getTable().getTable().getSelectionModel().setSelectionInterval(index, index);
    }

    private static void addSelectedIndicatorInTree(IndicatorsPanel panel, boolean useDefaults) {
        EntityTableModel<TunableIndicatorModelHolder<TunableIndicatorModel>> tableModel = panel.getTable().getModel();
        DefaultMutableTreeNode item =
            (DefaultMutableTreeNode)panel.getIndicatorTree().getLastSelectedPathComponent();
        // Tree nodes whose user object is not a StudyItem, such as grouping nodes, are ignored, as
        // is an empty selection.
        if (item == null || !(item.getUserObject() instanceof StudyItem)) {
            return;
        }
        StudyItem studyItem = (StudyItem)item.getUserObject();
        String textForFiltering = studyItem.getTextForFiltering();
        // Like the list path, the tree path checks the indicator count limit before adding.
        if (isAddIndicatorAllowed(panel, studyItem, textForFiltering)) {
            TunableIndicatorModel model;
            ChartConfiguration chartConfiguration = panel.getChartConfiguration();
            // Either volume entry's filtering text routes to buildVolumeModel; everything else
            // becomes a study model.
            if (MAIN_GRAPH_VOLUME.getTextForFiltering().equals(textForFiltering)
                || SUBGRAPH_VOLUME.getTextForFiltering().equals(textForFiltering)) {
                model = buildVolumeModel(chartConfiguration, studyItem, useDefaults);
            } else {
                model = IndicatorsUtils.createStudyModel(chartConfiguration, studyItem, useDefaults);
            }
            updateOrder(tableModel, model);
            tableModel.addEntity(new DefaultIndicatorModelHolderTunable<>(model));
            int index = tableModel.getSize() - 1;
            panel.getTable().getTable().getSelectionModel().setSelectionInterval(index, index);
        }
    }

    /**
     * Index 0 of the subgraph array is read as the main graph, so the array must not be empty. The
     * limit is the larger constant only when frame height is strictly above MIN_HEIGHT. The
     * comparisons use <=, so with a limit of 5 and 5 indicators already on the main graph, a
     * non-lower item is still allowed. Lower items are checked against the full array length,
     * index 0 included; a lower item over the limit is refused unless its text matches the
     * main-graph volume entry.
     */
    private static boolean isAddIndicatorAllowed(IndicatorsPanel panel, StudyItem studyItem, String textForFiltering) {
        SubgraphModel[] subgraphModels = panel.getChartConfiguration().getSubgraphModels();
        int subGraphsModelLength = subgraphModels.length;
        int mainGraphModelLength = subgraphModels[0].getIndicatorModels().length;
        IndicatorAttribute indicatorAttribute = studyItem.getIndicatorAttribute();
        int maxAmountOfIndicators =
            panel.getChartConfiguration().getFrameHeight() > ApplicationConstants.MIN_HEIGHT
                ? ApplicationConstants.MAX_INDICATORS_AMOUNT_ABOVE_MIN_HEIGHT
                : ApplicationConstants.MAX_INDICATORS_AMOUNT_BELOW_MIN_HEIGHT;
        boolean canAddIndicator;
        if (indicatorAttribute == IndicatorAttribute.LOWER
                && subGraphsModelLength <= maxAmountOfIndicators) {
            canAddIndicator = true;
        } else if (MAIN_GRAPH_VOLUME.getTextForFiltering().equals(textForFiltering)
                && mainGraphModelLength <= maxAmountOfIndicators) {
            canAddIndicator = true;
        } else if (SUBGRAPH_VOLUME.getTextForFiltering().equals(textForFiltering)
                && subGraphsModelLength <= maxAmountOfIndicators) {
            canAddIndicator = true;
        } else if (indicatorAttribute != IndicatorAttribute.LOWER
                && mainGraphModelLength <= maxAmountOfIndicators) {
            canAddIndicator = true;
        } else {
            canAddIndicator = false;
        }
        return canAddIndicator;
    }

    /**
     * The two volume entries are the same shared instances on every rebuild. Sorting by toString
     * with case-insensitive order places them by display text among the package indicators, not at
     * the top.
     */
    private static Collection<IndicatorItem> createLibraryItems(Indicators indicators) {
        List<IndicatorItem> items = new ArrayList<>();
        items.add(MAIN_GRAPH_VOLUME);
        items.add(SUBGRAPH_VOLUME);
        for (IndicatorPackageDescription pack : indicators.getPackages()) {
            for (IndicatorDescription indicator : pack.getIndicators()) {
                items.add(new StudyItem(pack, indicator));
            }
        }
        items.sort(Comparator.comparing(IndicatorItem::toString, String.CASE_INSENSITIVE_ORDER));
        return items;
    }

    /**
     * Items built with the builtin flag, the two volume entries, become VolumeModel instances; all
     * others go through IndicatorsUtils.createStudyModel.
     */
    private static TunableIndicatorModel buildTunableIndicatorModel(ChartConfiguration chartConfiguration,
                                                                    StudyItem studyItem, boolean useDefaults) {
        if (studyItem.isBuiltin()) {
            return buildVolumeModel(chartConfiguration, studyItem, useDefaults);
        } else {
            return IndicatorsUtils.createStudyModel(chartConfiguration, studyItem, useDefaults);
        }
    }

    /**
     * Fresh volume model under the localized built-in group name, with the volume name derived
     * from the attribute and an empty third argument.
     */
    public static VolumeModel buildFactoryVolumeModel(IndicatorAttribute indicatorAttribute) {
        return new VolumeModel(
                L10N.getMessage(IndicatorsMessageBundle.BUILTIN_INDICATORS_GROUP_NAME),
                VolumeConstants.buildVolumeName(indicatorAttribute),
                "",
                indicatorAttribute);
    }

    /**
     * Starts from factory values. With useDefaults, looks up saved defaults under an IndicatorId
     * of group name and volume name and copies them in with assignFrom only if the stored entry is
     * a VolumeModel; a missing entry or one of another type leaves the factory values.
     */
    private static VolumeModel buildVolumeModel(ChartConfiguration chartConfiguration, StudyItem studyItem,
                                                boolean useDefaults) {
        VolumeModel result = buildFactoryVolumeModel(studyItem.getIndicatorAttribute());
        if (useDefaults) {
            IndicatorId indicatorId = new IndicatorId(L10N.getMessage(
                IndicatorsMessageBundle.BUILTIN_INDICATORS_GROUP_NAME),
                VolumeConstants.buildVolumeName(studyItem.getIndicatorAttribute()));
            StudyModel defaultsModel = chartConfiguration.getDefaultsForIndicatorModels().get(indicatorId);
            if (defaultsModel instanceof VolumeModel) {
                result.assignFrom(defaultsModel);
            }
        }
        return result;
    }

    /**
     * The derived volume name serves as both id and name, and the indicator is wrapped in a
     * one-element package using the group name and default URL. The three-argument StudyItem
     * constructor receives true, which is what isBuiltin reports for these entries.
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
                List.of(volumeOnVolumeIndicatorDescription));
        return new StudyItem(volumeMainGraphIndicatorPackageDescription, volumeOnVolumeIndicatorDescription, true);
    }

    /**
     * Describes the volume indicator: a plot style from the VolumeModel default colours passed
     * through ChartColor.copyOf, a histogram marker and no line style, one plot description, and
     * the given attribute.
     */
    private static IndicatorDescription buildVolumeIndicator(final String id,
                                                      final String name,
                                                      final String description,
                                                      final IndicatorAttribute attribute,
                                                      final String relateTo,
                                                      final String searchableTitles) {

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

        IndicatorBuilder indicatorBuilder =
            new IndicatorBuilder(
                id,
                name,
                description,
                relateTo,
                searchableTitles)
                .addAttributes(attribute)
                .addPlots(indicatorPlotDescription)
                .addAttributes(attribute);
        return indicatorBuilder.toIndicator();
    }

    /**
     * New models get one more than the largest order in the table; an empty table gives -1, so the
     * first model gets 0, and existing orders 0, 2 and 5 give 6. Gaps are kept, never refilled.
     */
    private static void updateOrder(EntityTableModel<TunableIndicatorModelHolder<TunableIndicatorModel>> tableModel,
                                    IndicatorModel model) {
        int maxOrder = tableModel.getEntities()
            .stream()
            .map(entity -> entity.getModel().getOrder())
            .max(Comparator.naturalOrder())
            .orElse(-1);

        model.setOrder(maxOrder + 1);
    }
}
