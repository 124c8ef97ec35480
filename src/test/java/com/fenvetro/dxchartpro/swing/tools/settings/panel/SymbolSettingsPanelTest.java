/*
 * Drives a chart's symbol settings panel on the Swing event thread and checks that its controls
 * reach the chart. It covers grid, session, shortcut and theme changes, shortcut table rendering,
 * reloading layout settings, and fetching corporate events through a host events API, including an
 * out-of-order pair of fetches. settingsPanel finds the panel through the chart type combo box.
 * find walks the component tree, and button and shortcutsTable locate controls by tooltip and by
 * column count. Some steps poll with sleeps and empty invokeAndWait calls until asynchronous work
 * has finished. The events tab test changes static state and restores it in a finally block.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.dxfeed.event.candle.CandleSession;
import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.data.TimeFrame;
import com.fenvetro.dxchartpro.drawing.TrendLineModel;
import com.fenvetro.dxchartpro.dxfeed.events.model.DividendEvent;
import com.fenvetro.dxchartpro.dxfeed.events.model.HistoricCorporateEvent;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventImageIconData;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.DefaultChartControls;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutDefinition;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.shortcuts.ShortcutsTableColumn;
import com.fenvetro.dxchartpro.swing.tools.TestCharts;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.SymbolTunable;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.ThemeType;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.util.BooleanUtils;
import com.fenvetro.dxchartpro.utils.HistoricCorporateEventsUtil;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SymbolSettingsPanelTest {
    /**
     * This colour differs from the custom theme's colour, so the assertions at the end of the
     * first test can tell that the picker's value was applied.
     */
    static final ChartColor MAGENTA = ChartColor.valueOf(Color.MAGENTA);

    @Test
    void layoutSessionsShortcutsAndThemeTabsReachTheChart() throws Exception {
        ChartController chart = TestCharts.create();
        ChartSettings settings = chart.getChartConfiguration().getChartSettings();
        SwingUtilities.invokeAndWait(() -> {
            SymbolSettingsPanel<?> panel = settingsPanel(chart);

            // Each toggle button's tooltip names the action a click would perform, so the tooltip
            // to look up is chosen from the current setting. For example, when the grid is shown,
            // the button is found under the "don't show" text.
            boolean grid = settings.isShowHorizontalGrid();
            button(panel, L10N.getMessage(grid ? SettingsPanelMessageBundle.DONT_SHOW_HORIZONTAL_GRID
                : SettingsPanelMessageBundle.SHOW_HORIZONTAL_GRID)).doClick();
            assertNotEquals(grid, settings.isShowHorizontalGrid());

            CandleSession session = chart.getChartConfiguration().getCandleSessionType();
            // A session of ANY means extended hours are on, so the button to find is the one that
            // disables them. Any other session selects the enable button.
            button(panel, L10N.getMessage(session == CandleSession.ANY ? SettingsPanelMessageBundle.DISABLE_EXTENDED_HOURS
                : SettingsPanelMessageBundle.ENABLE_EXTENDED_HOURS)).doClick();
            assertNotEquals(session, chart.getChartConfiguration().getCandleSessionType());

            JTable shortcuts = shortcutsTable(panel);
            int row = 0;
            // The loop skips group header rows and commands whose chart action is disabled. It
            // stops at the first row whose shortcut can actually be executed.
            ShortcutDefinition definition = (ShortcutDefinition) shortcuts.getValueAt(row, ShortcutsTableColumn.SHORTCUT_COLUMN);
            while (definition.isGroupHeader() || !chart.getAction(definition.getCommand()).isEnabled()) {
                definition = (ShortcutDefinition) shortcuts.getValueAt(++row, ShortcutsTableColumn.SHORTCUT_COLUMN);
            }
            // Builds a Ctrl+Shift+F12 key press. It serves both as the shortcut text typed into
            // the cell and as the key later sent to the chart.
            KeyEvent key = new KeyEvent(shortcuts, KeyEvent.KEY_PRESSED, 0,
                KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_F12, KeyEvent.CHAR_UNDEFINED);
            // Editing the cell, setting the editor text and then calling stopCellEditing commits
            // the new shortcut through the table's editor. The chart must then resolve that
            // shortcut back to the row's command.
            shortcuts.editCellAt(row, ShortcutsTableColumn.SHORTCUT_COLUMN);
            ((JTextField) shortcuts.getEditorComponent()).setText(chart.keyEventToShortcut(key));
            shortcuts.getCellEditor().stopCellEditing();
            assertEquals(definition.getCommand(), chart.getActionByShortcut(chart.keyEventToShortcut(key)).getCommand());
            // Returns true only if the key event is matched to an action and executed. This shows
            // the rebinding took effect for live key handling, not just for lookup.
            assertTrue(chart.checkKeyAndExecuteAction(key));

            // Each theme radio button is matched by an action command equal to the enum name. The
            // list ends with CUSTOM, so the custom theme is current when the colour step below
            // runs.
            for (ThemeType type : List.of(ThemeType.LIGHT, ThemeType.DARK, ThemeType.CUSTOM)) {
                find(panel, JRadioButton.class).stream().filter(b -> b.getActionCommand().equals(type.name()))
                    .findFirst().orElseThrow().doClick();
                assertEquals(type, settings.getChartTheme().getCurrentThemeType());
                assertEquals(type, ThemeLoader.getCurrentTheme().getThemeType());
            }
            // chart type colours of the custom theme
            SymbolSettings3ColorsPanel<?> bars = (SymbolSettings3ColorsPanel<?>) panel;
            bars.uptickColorPicker.setColor(MAGENTA);
            // stateChanged is called directly with a null event to copy the picker colour into the
            // panel model and into the custom theme.
            bars.stateChanged(null);
            assertEquals(MAGENTA, bars.getModel().getUptickColor());
            assertEquals(MAGENTA, ThemeLoader.getThemeByType(ThemeType.CUSTOM).getUpTickColor());
        });
        // This runs after invokeAndWait has returned, so all the theme changes above are complete.
        // The persisted custom theme text must contain "CUSTOM".
        StringWriter saved = new StringWriter();
        ThemeLoader.persistCustomTheme(saved);
        assertTrue(saved.toString().contains("CUSTOM"), saved.toString());
    }

    @Test
    void shortcutRowsRenderedAfterAGroupHeaderHaveTheTableColours() throws Exception {
        ChartController chart = TestCharts.create();
        SwingUtilities.invokeAndWait(() -> {
            JTable shortcuts = shortcutsTable(settingsPanel(chart));
            int title = ShortcutsTableColumn.ACTION_TITLE_COLUMN;
            // Row 0 must be a group header. This sets up the case where a header is rendered just
            // before an ordinary action row.
            assertTrue(((ShortcutDefinition) shortcuts.getValueAt(0, title)).isGroupHeader());
            // The header row is rendered first and its component is discarded. This checks that
            // header styling left on a shared renderer does not carry over to the next row.
            shortcuts.prepareRenderer(shortcuts.getCellRenderer(0, title), 0, title);
            Component action = shortcuts.prepareRenderer(shortcuts.getCellRenderer(2, title), 2, title);
            assertEquals(shortcuts.getBackground(), action.getBackground());
            assertEquals(shortcuts.getForeground(), action.getForeground());
        });
    }

    @Test
    void layoutSettingsReloadedIntoTheControlsSurviveTheReloadAndTheNextLayoutChange() throws Exception {
        ChartController chart = TestCharts.create();
        ChartSettings settings = chart.getChartConfiguration().getChartSettings();
        SwingUtilities.invokeAndWait(() -> {
            SymbolSettingsPanel<?> panel = settingsPanel(chart);
            // as a scroll past the last candle and the price axis settings set them
            boolean fit = settings.isFitDrawings();
            // Adding 5 to the current margin guarantees a value the controls could not already
            // hold. For example, a margin of 10 becomes 15, and 15 must survive updateControls.
            int margin = settings.getRightMarginSettings().getRightMarginValue() + 5;
            settings.setRightMarginValue(margin);
            settings.setFitDrawings(!fit);
            settings.setDrawingsToAdjust(List.of(TrendLineModel.DRAWING_TYPE));
            // updateControls reloads the controls from the settings. The assertions check that
            // reloading does not write the controls' older values back over the new settings.
            panel.updateControls();
            assertEquals(margin, settings.getRightMarginSettings().getRightMarginValue());
            assertEquals(!fit, settings.isFitDrawings());
            // Toggling snap to candle is the next layout change after the reload. The drawings set
            // up just before it must still be listed afterwards.
            button(panel, L10N.getMessage(settings.getSnapToCandle() ? SettingsPanelMessageBundle.DISABLE_SNAP_TO_CANDLE
                : SettingsPanelMessageBundle.ENABLE_SNAP_TO_CANDLE)).doClick();
            // List.copyOf turns the setting into a List, so the comparison works whatever
            // collection type getDrawingsToAdjust returns.
            assertEquals(List.of(TrendLineModel.DRAWING_TYPE), List.copyOf(settings.getDrawingsToAdjust()));
        });
    }

    @Test
    void dividendsTurnedOnInTheEventsTabAreFetchedFromTheHostEventsApi() throws Exception {
        ChartController chart = TestCharts.create();
        HistoricCorporateEvent dividend = new DividendEvent(new BigDecimal("0.5"), ZonedDateTime.now().minusHours(1), "0.5");
        List<String> requests = new ArrayList<>();
        // as a configuration loaded by the host has it: a fresh one has no symbol, on which the events fetch fails
        chart.getChartConfiguration().setSymbol("IBM");
        HistoricCorporateEventModel events = chart.getChartConfiguration().getChartSettings().getHistoricCorporateEventModel();
        // The fake API records each request as the symbol plus the dividends flag, for example
        // "IBM true". It answers at once with a single dividend.
        events.setHistoricCorporateEventApi((symbol, start, end, dividends, earnings) -> {
            requests.add(symbol + " " + dividends);
            return CompletableFuture.completedFuture(List.of(dividend));
        });
        SwingUtilities.invokeAndWait(() -> {
            SymbolSettingsPanel<?> panel = settingsPanel(chart);
            button(panel, L10N.getMessage(SettingsPanelMessageBundle.ENABLE_SHOW_DIVIDENDS)).doClick();
        });
        // Publishing candles for the symbol starts the events fetch. The candle symbol carries the
        // 5 minute period and the regular session.
        TestCharts.publishCandles("IBM{=5m,session=regular}");
        // Polls for up to 50 rounds of 100 ms, about 5 seconds, until events arrive. The empty
        // invokeAndWait in each round lets queued event thread tasks run before the next check.
        for (int i = 0; i < 50 && events.getHistoricCorporateEventsData().isEmpty(); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {});
        }
        assertEquals("IBM true", requests.get(0));
        assertEquals(List.of(dividend), events.getHistoricCorporateEventsData());

        // painted on the chart with its value
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.add(chart.getView());
            frame.setSize(900, 600);
            frame.setVisible(true);
        });
        Map<Long, HistoricCorporateEventImageIconData> icons = events.getDividendsEvent().getHistoricEventImageIconDataMap();
        // Polls the icon map for up to about 5 seconds. The map is filled by painting, not by the
        // fetch itself.
        for (int i = 0; i < 50 && icons.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(new BigDecimal("0.5"), icons.values().iterator().next().getValue());
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    void eventsTabOpensWhenShortcutSettingsAreHidden() throws Exception {
        // Both values are static and shared with other tests, so the finally block restores
        // shortcut settings to shown and the active tab to LAYOUT even when the assertion fails.
        BooleanUtils.setShowShortcutSettings(false);
        SymbolSettingsPanel.ACTIVE_TAB = SymbolSettingsPanelActiveTabIndex.EVENTS;
        try {
            ChartController chart = TestCharts.create();
            SwingUtilities.invokeAndWait(() -> {
                JTabbedPane tabs = find(settingsPanel(chart), JTabbedPane.class).get(0);
                // With the shortcuts tab hidden, the tab indices shift. The test checks the
                // selected tab by its title rather than by index, so the title must be the events
                // title.
                assertEquals(L10N.getMessage(SettingsPanelMessageBundle.EVENTS), tabs.getTitleAt(tabs.getSelectedIndex()));
            });
        } finally {
            BooleanUtils.setShowShortcutSettings(true);
            SymbolSettingsPanel.ACTIVE_TAB = SymbolSettingsPanelActiveTabIndex.LAYOUT;
        }
    }

    @Test
    void eventsOfTheEarlierSymbolFetchedLastAreNotKept() throws Exception {
        ChartData<?> data = new ChartData<>(ChartSpecification.DEFAULT, new ChartConfiguration());
        HistoricCorporateEventModel events = data.getChartConfiguration().getChartSettings().getHistoricCorporateEventModel();
        Map<String, CompletableFuture<List<HistoricCorporateEvent>>> fetches = new HashMap<>();
        // computeIfAbsent keeps one uncompleted future per symbol. The test can then finish each
        // fetch by hand and choose the order in which they complete.
        events.setHistoricCorporateEventApi((symbol, start, end, dividends, earnings) -> fetches.computeIfAbsent(symbol, s -> new CompletableFuture<>()));
        HistoricCorporateEvent ibm = new DividendEvent(new BigDecimal("0.5"), ZonedDateTime.now().minusDays(2), "0.5");
        HistoricCorporateEvent aapl = new DividendEvent(new BigDecimal("0.2"), ZonedDateTime.now().minusDays(1), "0.2");
        SwingUtilities.invokeAndWait(() -> {
            TimeFrame timeFrame = data.getChartConfiguration().getTimeFrame();
            // The IBM fetch is started before the AAPL fetch. AAPL is therefore the newer request
            // whose results must be kept.
            HistoricCorporateEventsUtil.updateHistoricCorporateEventsData(data, timeFrame, true, false, "IBM");
            HistoricCorporateEventsUtil.updateHistoricCorporateEventsData(data, timeFrame, true, false, "AAPL");
            fetches.get("AAPL").complete(List.of(aapl));
            fetches.get("IBM").complete(List.of(ibm)); // the earlier symbol's fetch ends last
        });
        // The empty invokeAndWait lets any event thread work queued by the future completions run
        // before the model is read.
        SwingUtilities.invokeAndWait(() -> {});
        // Only AAPL's dividend may remain. The IBM result arrived last but belongs to the older
        // request.
        assertEquals(List.of(aapl), events.getHistoricCorporateEventsData());
    }

    static SymbolSettingsPanel<?> settingsPanel(ChartController chart) {
        // The settings panel is reached through the first combo box inside the chart type control.
        // Its selected item is a SymbolTunable, which owns the tuning panel.
        JComboBox<?> types = find(((DefaultChartControls) chart.getControls()).getChartTypeControl(), JComboBox.class).get(0);
        return (SymbolSettingsPanel<?>) ((SymbolTunable<?, ?>) types.getSelectedItem()).getTuningPanel();
    }

    static JTable shortcutsTable(Container panel) {
        // The shortcuts table is identified as the table whose column count equals the number of
        // ShortcutsTableColumn values. The first such table found is used.
        return find(panel, JTable.class).stream()
            .filter(t -> t.getColumnCount() == ShortcutsTableColumn.values().length).findFirst().orElseThrow();
    }

    static AbstractButton button(Container container, String tooltip) {
        // Buttons are matched by exact tooltip text. The AssertionError names the missing tooltip
        // so a failure shows which localized text was expected.
        return find(container, AbstractButton.class).stream().filter(b -> tooltip.equals(b.getToolTipText()))
            .findFirst().orElseThrow(() -> new AssertionError("no button " + tooltip));
    }

    /**
     * Searches depth first in component order. Each match is added before the matches inside it,
     * and containers that match are still searched, so nested matches are included too.
     */
    static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }
}
