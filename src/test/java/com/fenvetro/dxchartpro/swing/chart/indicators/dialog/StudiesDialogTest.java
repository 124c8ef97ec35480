/*
 * Builds a test chart and its indicators panel on the Swing event thread, then drives the panel as
 * a user would: typing into the search field, selecting list rows, clicking Add and clearing the
 * table. Studies are counted as StudyModel instances across all subgraphs of the chart
 * configuration. Filtering is throttled, so type() waits three throttle timeouts and then flushes
 * the event queue before the list is read. The last test checks the indicators tree's row count
 * after its items are replaced.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.dialog;

import com.fenvetro.dxchartpro.chart.IndicatorsController;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.indicator.api.IndicatorAttribute;
import com.fenvetro.dxchartpro.indicator.api.IndicatorBuilder;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageDescription;
import com.fenvetro.dxchartpro.swing.TestHostSpecification;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.indicators.dialog.impl.DefaultSearchField;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.IndicatorItem;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.StudyItem;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.list.FilteredList;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.tree.IndicatorsTree;
import com.fenvetro.dxchartpro.swing.tools.TestCharts;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StudiesDialogTest {
    @Test
    void listsFiltersAddsAndRemovesStudies() throws Exception {
        ChartController chart = TestCharts.create();
        // A one-element array lets the lambda run on the event thread hand the created controller
        // back.
        IndicatorsPanelController[] controller = new IndicatorsPanelController[1];
        SwingUtilities.invokeAndWait(() -> controller[0] = IndicatorsPanelController.create(chart.getView(),
            new IndicatorsController(chart.getChartConfiguration()), chart.getIndicators(), chart.getChartSpecification(), null));
        IndicatorsPanel panel = controller[0].getPanel();
        FilteredList<IndicatorItem> list = panel.getIndicatorList();
        // Sums the studies in every package; the list may hold more, and more than one study is
        // required so filtering can narrow it.
        int studies = chart.getIndicators().getPackages().stream().mapToInt(p -> p.getIndicators().size()).sum();
        int all = list.getModel().getSize();
        // the built-in volume entries come on top of the storages' studies
        assertTrue(all >= studies && studies > 1, all + " of " + studies);

        // Filters by the last entry's own text, so at least that entry matches, and fewer than all
        // must remain.
        String name = list.getModel().getElementAt(all - 1).getTextForFiltering();
        type(panel, name);
        int found = list.getModel().getSize();
        assertTrue(found > 0 && found < all, found + " of " + all);
        // the tree shows the same studies as the list
        assertEquals(found, leaves(panel.getIndicatorTree().getModel(), panel.getIndicatorTree().getModel().getRoot()));
        assertTrue(IntStream.range(0, found).allMatch(i ->
            list.getModel().getElementAt(i).getTextForFiltering().toLowerCase().contains(name.toLowerCase())));

        SwingUtilities.invokeAndWait(() -> {
            // Selects the first filtered study and clicks Add, which must put exactly one study on
            // the chart.
            list.setSelectedIndex(0);
            panel.getAddButton().doClick();
        });
        assertEquals(1, studyCount(chart));
        // Clearing the panel's table must remove that study from the chart as well.
        SwingUtilities.invokeAndWait(() -> panel.getTable().getModel().clear());
        assertEquals(0, studyCount(chart));

        // An empty filter must restore the full list and tree.
        type(panel, "");
        assertEquals(all, list.getModel().getSize());
        assertEquals(all, leaves(panel.getIndicatorTree().getModel(), panel.getIndicatorTree().getModel().getRoot()));
    }

    @Test
    void addingFromTheListStopsAtTheLimit() throws Exception {
        ChartController chart = TestCharts.create();
        IndicatorsPanelController[] controller = new IndicatorsPanelController[1];
        SwingUtilities.invokeAndWait(() -> controller[0] = IndicatorsPanelController.create(chart.getView(),
            new IndicatorsController(chart.getChartConfiguration()), chart.getIndicators(), chart.getChartSpecification(), null));
        IndicatorsPanel panel = controller[0].getPanel();
        FilteredList<IndicatorItem> list = panel.getIndicatorList();
        // Picks the first study that is not built in and not LOWER; the cast assumes every list
        // item is a StudyItem, and getAsInt throws if none qualifies.
        int item = IntStream.range(0, list.getModel().getSize()).filter(i -> {
            StudyItem study = (StudyItem) list.getModel().getElementAt(i);
            return !study.isBuiltin() && study.getIndicatorAttribute() != IndicatorAttribute.LOWER;
        }).findFirst().getAsInt();
        SwingUtilities.invokeAndWait(() -> {
            list.setSelectedIndex(item);
            // Ten clicks add the same study; the assertion only requires that adding stops before
            // ten.
            for (int i = 0; i < 10; i++) {
                panel.getAddButton().doClick();
            }
        });
        assertTrue(studyCount(chart) < 10, studyCount(chart) + " studies");
    }

    @Test
    void replacingTheItemsOfAShownTreeShowsTheNewRows() throws Exception {
        // Installed before the tree is built on the event thread.
        TestHostSpecification.install();
        SwingUtilities.invokeAndWait(() -> {
            IndicatorsTree tree = new IndicatorsTree();
            tree.replaceItems(List.of(item("first", "SMA")));
            // One item gives three rows: the root, the group "first" and SMA.
            assertEquals(3, tree.getRowCount());
            // root, two groups and their three studies
            tree.replaceItems(List.of(item("first", "SMA"), item("first", "EMA"), item("second", "RSI")));
            assertEquals(6, tree.getRowCount());
        });
    }

    private static IndicatorItem item(String pack, String study) {
        // Each item gets its own package description, so two items named "first" are separate
        // objects that the expected six rows still show as one group.
        IndicatorDescription description = new IndicatorBuilder(study, study, "", "", "").toIndicator();
        return new StudyItem(new IndicatorPackageDescription(pack, pack, "", "", "", List.of(description)), description);
    }

    private static void type(IndicatorsPanel panel, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> ((DefaultSearchField) panel.getSearchField()).getSearchField().setText(text));
        // Three throttle timeouts let the throttled filter fire; the empty invokeAndWait then
        // waits until the events queued by it have run.
        Thread.sleep(3 * DefaultSearchField.THROTTLE_TIMEOUT);
        SwingUtilities.invokeAndWait(() -> {});
    }

    private static int leaves(TreeModel model, Object node) {
        // Counts each leaf once, summing over children, so group nodes add nothing themselves.
        return model.isLeaf(node) ? 1 : IntStream.range(0, model.getChildCount(node)).map(i -> leaves(model, model.getChild(node, i))).sum();
    }

    private static long studyCount(ChartController chart) {
        return Arrays.stream(chart.getChartConfiguration().getSubgraphModels())
            .flatMap(s -> Arrays.stream(s.getIndicatorModels())).filter(m -> m instanceof StudyModel).count();
    }
}
