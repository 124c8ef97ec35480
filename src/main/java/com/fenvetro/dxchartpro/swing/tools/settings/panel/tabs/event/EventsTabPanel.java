/*
 * Builds the Events settings panel, with an earnings section and a dividends section, each present
 * only when its feature flag is set, and a separator between them only when both are. Each section
 * has a show checkbox, a lines checkbox, a line-width spinner and a line-style combo box. Their
 * initial values come from the chart configuration's historic corporate event model, and their
 * listeners write user changes back to it. Listeners also chain the controls' enabled states: the
 * show checkbox enables the lines label and checkbox, and width and style are editable only while
 * both checkboxes are selected.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.event;

import com.fenvetro.dxchartpro.dxfeed.events.EventType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.CorporateEvent;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSpinnerFactory;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.utils.LabelsUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

import static com.fenvetro.dxchartpro.dxfeed.events.EventType.DIVIDENDS;
import static com.fenvetro.dxchartpro.dxfeed.events.EventType.EARNINGS;
import static com.fenvetro.dxchartpro.dxfeed.events.HistoricCorporateEventConstants.HISTORIC_CORPORATE_EVENTS_DIVIDENDS_FEATURE_ENABLE_FLAG;
import static com.fenvetro.dxchartpro.dxfeed.events.HistoricCorporateEventConstants.HISTORIC_CORPORATE_EVENTS_EARNINGS_FEATURE_ENABLE_FLAG;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.DISABLE_DIVIDENDS_LINES;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.DISABLE_EARNINGS_LINES;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.DISABLE_SHOW_DIVIDENDS;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.DISABLE_SHOW_EARNINGS;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.DIVIDENDS_LINES;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.EARNINGS_LINES;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.ENABLE_DIVIDENDS_LINES;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.ENABLE_EARNINGS_LINES;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.ENABLE_SHOW_DIVIDENDS;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.ENABLE_SHOW_EARNINGS;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.SELECT_LINE_STYLE;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.SELECT_LINE_WIDTH;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.SHOW_DIVIDENDS;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.SHOW_EARNINGS;

/**
 * Implements construction of the Events settings panel
 */
public class EventsTabPanel {

    // -----  Styles -----
    private static final StylesParser styles = StylesParser.instantiate();

    /**
     * Constructs Events panel from {@link ChartConfiguration}
     *
     * @return {@link Container} with panel
     */
    public static Container initAndFillEventsTabPanel(final ChartConfiguration chartConfiguration) {
        // The settings container is wrapped in an outer panel whose layout constraint places it
        // within the settings popup.
        final Container panel = DxJPanelFactory.createJPanel(new MigLayout(styles.SYMBOL_SETTINGS_EVENT_PANEL_CONSTRAINT));
        panel.add(buildEventSettingsContainer(chartConfiguration), styles.SYMBOL_SETTINGS_ON_EVENT_PANEL_CONSTRAINT);
        return panel;
    }

    @NotNull
    private static JPanel buildEventSettingsContainer(final ChartConfiguration chartConfiguration) {
        final JPanel eventsContainer = DxJPanelFactory.createJPanel(new MigLayout(styles.SETTINGS_POPUP_EVENTS_TAB_PANEL_MAIN_CONSTRAINT));
        if (HISTORIC_CORPORATE_EVENTS_EARNINGS_FEATURE_ENABLE_FLAG) {
            addEarningSettings(eventsContainer, chartConfiguration);
        }
        // The separator is added only when both sections exist, so a single section never shows a
        // stray divider.
        if (HISTORIC_CORPORATE_EVENTS_EARNINGS_FEATURE_ENABLE_FLAG
                && HISTORIC_CORPORATE_EVENTS_DIVIDENDS_FEATURE_ENABLE_FLAG) {
            eventsContainer.add(buildJSeparator(), styles.SETTINGS_POPUP_EVENTS_TAB_PANEL_JSEPARATOR_CONSTRAINT);
        }
        if (HISTORIC_CORPORATE_EVENTS_DIVIDENDS_FEATURE_ENABLE_FLAG) {
            addDividendSettings(eventsContainer, chartConfiguration);
        }
        return eventsContainer;
    }

    /**
     * Components are created out of layout order because later ones need earlier ones (the lines
     * checkbox needs the show checkbox). They are added in a fixed sequence because MigLayout
     * places each one by the order of add and its constraint.
     */
    private static void addEarningSettings(final JPanel container, final ChartConfiguration chartConfiguration) {
        // earnings event show/hide visibility settings
        final String buildShowEarningsText = LabelsUtil.buildLabelMessage(L10N.getMessage(SHOW_EARNINGS));
        final JLabel earningShowText = DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildEventsTabPanelEarningsActivationLabelId(buildShowEarningsText),
                buildShowEarningsText);
        container.add(earningShowText, styles.SETTINGS_POPUP_EVENTS_TAB_PANEL_TEXT_SHOW_EVENT_CONSTRAINT);

        final JCheckBox earningsCheckBox = buildShowEventCheckBox(chartConfiguration, EARNINGS);
        // The tooltip describes what clicking will do, so a selected box offers "disable"; it is
        // set here once and then kept current by the listener below.
        earningsCheckBox.setToolTipText(earningsCheckBox.isSelected() ?
                L10N.getMessage(DISABLE_SHOW_EARNINGS) :
                L10N.getMessage(ENABLE_SHOW_EARNINGS));
        // A ChangeListener runs on any button model change, including rollover, press and enable,
        // so the tooltip is recomputed often; it gives the same text until the selection flips.
        earningsCheckBox.addChangeListener((e) -> earningsCheckBox.setToolTipText(earningsCheckBox.isSelected() ?
                L10N.getMessage(DISABLE_SHOW_EARNINGS) :
                L10N.getMessage(ENABLE_SHOW_EARNINGS)));

        // earnings breaks show/hide visibility settings
        final String buildEarningsBreaksMessage = LabelsUtil.buildLabelMessage(L10N.getMessage(EARNINGS_LINES));
        final JLabel earningsBreaksTextLabel = DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildEventsTabPanelEarningsBreaksLabelId(buildEarningsBreaksMessage),
                buildEarningsBreaksMessage);
        // The label starts disabled when earnings are hidden; later toggles are handled in
        // addCheckBoxesListeners.
        earningsBreaksTextLabel.setEnabled(earningsCheckBox.isSelected());
        final JCheckBox earningsBreaksCheckBox = buildEventBreaksCheckBox(chartConfiguration, earningsCheckBox, EARNINGS);
        earningsBreaksCheckBox.setToolTipText(earningsBreaksCheckBox.isSelected() ?
                L10N.getMessage(DISABLE_EARNINGS_LINES) :
                L10N.getMessage(ENABLE_EARNINGS_LINES));
        earningsBreaksCheckBox.addChangeListener((e) -> earningsBreaksCheckBox.setToolTipText(earningsBreaksCheckBox.isSelected() ?
                L10N.getMessage(DISABLE_EARNINGS_LINES) :
                L10N.getMessage(ENABLE_EARNINGS_LINES)));

        // isElementActive gives the enabled state at build time only; afterwards the breaks
        // checkbox listener in addCheckBoxesListeners keeps the spinner and combo in step.
        final JSpinner earningsLineWidthSpinner = buildEventLineWidthSpinner(chartConfiguration, isElementActive(earningsCheckBox, earningsBreaksCheckBox), EARNINGS);
        earningsLineWidthSpinner.setToolTipText(L10N.getMessage(SELECT_LINE_WIDTH));
        final JComboBox<IndicatorPlotLineStyle> earningsLineStyleComboBox = buildLineStyleComboBox(chartConfiguration, isElementActive(earningsCheckBox, earningsBreaksCheckBox), EARNINGS);
        earningsLineStyleComboBox.setToolTipText(L10N.getMessage(SELECT_LINE_STYLE));
        // Must run after all four controls exist, since the listeners capture them.
        addCheckBoxesListeners(earningsCheckBox, earningsBreaksTextLabel, earningsBreaksCheckBox, earningsLineWidthSpinner, earningsLineStyleComboBox);

        // The show label was added earlier, so this checkbox lands right after it, followed by the
        // lines label, lines checkbox, width spinner and style combo.
        container.add(earningsCheckBox, styles.SETTINGS_POPUP_EVENTS_TAB_PANEL_TEXT_SHOW_CHECKBOX_CONSTRAINT);
        container.add(earningsBreaksTextLabel, styles.SETTINGS_POPUP_EVENTS_TAB_PANEL_EVENT_BREAKS_TEXT_CONSTRAINT);
        container.add(earningsBreaksCheckBox, styles.SETTINGS_POPUP_EVENTS_TAB_PANEL_EVENT_BREAKS_CHECKBOX_CONSTRAINT);
        container.add(earningsLineWidthSpinner, styles.SETTINGS_POPUP_EVENTS_TAB_PANEL_EARNINGS_LINE_SPINNER_CONSTRAINT);
        container.add(earningsLineStyleComboBox, styles.SETTINGS_POPUP_EVENTS_TAB_PANEL_EVENT_LINE_STYLE_CONSTRAINT);
    }

    /**
     * Mirrors addEarningSettings step for step for the dividends event, with dividends message
     * keys and label ids; only the spinner's constraint is chosen differently.
     */
    private static void addDividendSettings(final JPanel container, final ChartConfiguration chartConfiguration) {

        // dividends event show/hide visibility settings
        final String buildShowEarningsText = LabelsUtil.buildLabelMessage(L10N.getMessage(SHOW_DIVIDENDS));
        final JLabel dividendsShowText = DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildEventsTabPanelDividendsActivationLabelId(buildShowEarningsText),
                buildShowEarningsText);
        container.add(dividendsShowText, styles.SETTINGS_POPUP_EVENTS_TAB_PANEL_TEXT_SHOW_EVENT_CONSTRAINT);

        final JCheckBox dividendsCheckbox = buildShowEventCheckBox(chartConfiguration, DIVIDENDS);
        dividendsCheckbox.setToolTipText(dividendsCheckbox.isSelected() ?
                L10N.getMessage(DISABLE_SHOW_DIVIDENDS) :
                L10N.getMessage(ENABLE_SHOW_DIVIDENDS));
        dividendsCheckbox.addChangeListener((e) -> dividendsCheckbox.setToolTipText(dividendsCheckbox.isSelected() ?
                L10N.getMessage(DISABLE_SHOW_DIVIDENDS) :
                L10N.getMessage(ENABLE_SHOW_DIVIDENDS)));

        // dividends breaks show/hide visibility settings
        final String buildDividendsBreaksMessage = LabelsUtil.buildLabelMessage(L10N.getMessage(DIVIDENDS_LINES));
        final JLabel dividendsBreaksTextLabel = DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildEventsTabPanelDividendsBreaksLabelId(buildDividendsBreaksMessage),
                buildDividendsBreaksMessage);
        dividendsBreaksTextLabel.setEnabled(dividendsCheckbox.isSelected());
        final JCheckBox dividendsBreaksCheckBox = buildEventBreaksCheckBox(chartConfiguration, dividendsCheckbox, DIVIDENDS);
        dividendsBreaksCheckBox.setToolTipText(dividendsBreaksCheckBox.isSelected() ?
                L10N.getMessage(DISABLE_DIVIDENDS_LINES) :
                L10N.getMessage(ENABLE_DIVIDENDS_LINES));
        dividendsBreaksCheckBox.addChangeListener((e) -> dividendsBreaksCheckBox.setToolTipText(dividendsBreaksCheckBox.isSelected() ?
                L10N.getMessage(DISABLE_DIVIDENDS_LINES) :
                L10N.getMessage(ENABLE_DIVIDENDS_LINES)));

        final JSpinner dividendsLineWidthSpinner = buildEventLineWidthSpinner(chartConfiguration, isElementActive(dividendsCheckbox, dividendsBreaksCheckBox), DIVIDENDS);
        dividendsLineWidthSpinner.setToolTipText(L10N.getMessage(SELECT_LINE_WIDTH));
        final JComboBox<IndicatorPlotLineStyle> dividendsLineStyleComboBox = buildLineStyleComboBox(chartConfiguration, isElementActive(dividendsCheckbox, dividendsBreaksCheckBox), DIVIDENDS);
        dividendsLineStyleComboBox.setToolTipText(L10N.getMessage(SELECT_LINE_STYLE));
        addCheckBoxesListeners(dividendsCheckbox, dividendsBreaksTextLabel, dividendsBreaksCheckBox, dividendsLineWidthSpinner, dividendsLineStyleComboBox);

        container.add(dividendsCheckbox, styles.SETTINGS_POPUP_EVENTS_TAB_PANEL_TEXT_SHOW_CHECKBOX_CONSTRAINT);
        container.add(dividendsBreaksTextLabel, styles.SETTINGS_POPUP_EVENTS_TAB_PANEL_EVENT_BREAKS_TEXT_CONSTRAINT);
        container.add(dividendsBreaksCheckBox, styles.SETTINGS_POPUP_EVENTS_TAB_PANEL_EVENT_BREAKS_CHECKBOX_CONSTRAINT);
        // The spinner constraint depends on whether the earnings section is present; see
        // getDividendsSpinnerStyle.
        container.add(dividendsLineWidthSpinner, getDividendsSpinnerStyle());
        container.add(dividendsLineStyleComboBox, styles.SETTINGS_POPUP_EVENTS_TAB_PANEL_EVENT_LINE_STYLE_CONSTRAINT);
    }

    /**
     * With dividends enabled and earnings disabled, the dividends spinner reuses the constraint
     * the earnings spinner would have had; in every other case it gets its own dividends
     * constraint.
     */
    private static String getDividendsSpinnerStyle() {
       return HISTORIC_CORPORATE_EVENTS_DIVIDENDS_FEATURE_ENABLE_FLAG
               && !HISTORIC_CORPORATE_EVENTS_EARNINGS_FEATURE_ENABLE_FLAG ?
               styles.SETTINGS_POPUP_EVENTS_TAB_PANEL_EARNINGS_LINE_SPINNER_CONSTRAINT :
               styles.SETTINGS_POPUP_EVENTS_TAB_PANEL_DIVIDENDS_LINE_SPINNER_CONSTRAINT;
    }

    /**
     * Any event type other than DIVIDENDS is treated as earnings, both when reading the initial
     * state and when writing changes.
     */
    private static JCheckBox buildShowEventCheckBox(final ChartConfiguration chartConfiguration,
                                                    final EventType eventType) {
        final JCheckBox showEventCheckbox = new JCheckBox();
        final boolean showEvent = eventType == DIVIDENDS ?
                getDividendsCorporateEvent(chartConfiguration).isShowEvent() :
                getEarningsCorporateEvent(chartConfiguration).isShowEvent();
        showEventCheckbox.setSelected(showEvent);
        // The change is written through the configuration's setShow...WithSubscription methods
        // rather than straight onto the CorporateEvent, unlike the other controls on this tab.
        showEventCheckbox.addItemListener((e) -> {
            final JCheckBox checkBox = (JCheckBox)e.getSource();
            if (eventType == DIVIDENDS) {
                chartConfiguration.setShowDividendWithSubscription(checkBox.isSelected());
            } else {
                chartConfiguration.setShowEarningWithSubscription(checkBox.isSelected());
            }
        });
        return showEventCheckbox;
    }

    /**
     * The lines checkbox shows the stored show-lines state but is enabled only while the show
     * checkbox is selected; a hidden event keeps its lines setting while that setting cannot be
     * edited.
     */
    private static JCheckBox buildEventBreaksCheckBox(final ChartConfiguration chartConfiguration,
                                                      final AbstractButton eventCheckBox,
                                                      final EventType eventType) {
        final JCheckBox eventBreaksCheckbox = new JCheckBox();
        final boolean showEventBreaks = eventType == DIVIDENDS ?
                getDividendsCorporateEvent(chartConfiguration).isShowEventLines() :
                getEarningsCorporateEvent(chartConfiguration).isShowEventLines();
        eventBreaksCheckbox.setSelected(showEventBreaks);
        eventBreaksCheckbox.setEnabled(eventCheckBox.isSelected());
        // ItemListener fires only on selection changes, so each click writes the new value to the
        // CorporateEvent once.
        eventBreaksCheckbox.addItemListener((e) -> {
            final JCheckBox checkBox = (JCheckBox)e.getSource();
            if (eventType == DIVIDENDS) {
                getDividendsCorporateEvent(chartConfiguration).setShowEventLines(checkBox.isSelected());
            } else {
                getEarningsCorporateEvent(chartConfiguration).setShowEventLines(checkBox.isSelected());
            }
        });
        return eventBreaksCheckbox;
    }

    @NotNull
    private static JSpinner buildEventLineWidthSpinner(final ChartConfiguration chartConfiguration,
                                                       final boolean isElementActive,
                                                       final EventType eventType) {
        final int eventBreakLineWidth = eventType == DIVIDENDS ?
                getDividendsCorporateEvent(chartConfiguration).getEventLineStyle().getWidth() :
                getEarningsCorporateEvent(chartConfiguration).getEventLineStyle().getWidth();
        // The spinner accepts widths 0 to 20 in steps of 1; SpinnerNumberModel throws
        // IllegalArgumentException when the stored width falls outside that range, so the model
        // must hold a value within it. Because the model is built from ints, getValue returns an
        // Integer, which makes the casts below valid.
        final JSpinner jSpinner = DxJSpinnerFactory.createJSpinner(new SpinnerNumberModel(eventBreakLineWidth, 0, 20, 1));
        jSpinner.setEnabled(isElementActive);
        // Every spinner change, typed or stepped, is written straight into the event's line style,
        // so the model always holds the value on screen.
        jSpinner.addChangeListener((e) -> {
            if (eventType == DIVIDENDS) {
                getDividendsCorporateEvent(chartConfiguration).getEventLineStyle().setWidth((Integer)jSpinner.getValue());
            } else {
                getEarningsCorporateEvent(chartConfiguration).getEventLineStyle().setWidth((Integer)jSpinner.getValue());
            }
        });
        return jSpinner;
    }

    private static JComboBox<IndicatorPlotLineStyle> buildLineStyleComboBox(final ChartConfiguration chartConfiguration,
                                                                            final boolean isElementActive,
                                                                            final EventType eventType) {
        // The NO style is filtered out of the choices, so the user cannot pick it from this combo.
        final JComboBox<IndicatorPlotLineStyle> eventLineStyleComboBox =
                new JComboBox<>(Arrays.stream(IndicatorPlotLineStyle.values())
                        .filter(s -> s != IndicatorPlotLineStyle.NO)
                        .toArray(IndicatorPlotLineStyle[]::new));
        final IndicatorPlotLineStyle lineStyle = eventType == DIVIDENDS ?
                getDividendsCorporateEvent(chartConfiguration).getEventLineStyle().getLineStyle() :
                getEarningsCorporateEvent(chartConfiguration).getEventLineStyle().getLineStyle();
        // The listener is attached after the initial selection, so setting the stored style here
        // writes nothing back.
        eventLineStyleComboBox.setSelectedItem(lineStyle);
        eventLineStyleComboBox.setEnabled(isElementActive);
        // A selection change fires two item events, a deselect and a select; both write the
        // current selection, so the model ends up with the new style.
        eventLineStyleComboBox.addItemListener((e) -> {
            if (eventType == DIVIDENDS) {
                getDividendsCorporateEvent(chartConfiguration).getEventLineStyle().setLineStyle((IndicatorPlotLineStyle)eventLineStyleComboBox.getSelectedItem());
            } else {
                getEarningsCorporateEvent(chartConfiguration).getEventLineStyle().setLineStyle((IndicatorPlotLineStyle)eventLineStyleComboBox.getSelectedItem());
            }
        });
        return eventLineStyleComboBox;
    }

    /**
     * Connects the enabled states of the show and lines controls. Disabling the lines checkbox
     * changes its button model, which fires that checkbox's change listener; the listener then
     * sees the show box unselected and disables width and style too. So unchecking show greys out
     * the whole row.
     */
    private static void addCheckBoxesListeners(final AbstractButton eventCheckbox,
                                               final Component eventBreaksTextLabel,
                                               final AbstractButton eventBreaksCheckbox,
                                               final Component eventBreaksLineWidthSpinner,
                                               final Component eventLineStrokeComboBox) {
        eventBreaksCheckbox.addChangeListener((e) -> {
            // Width and style are editable only while both boxes are selected; for example, show
            // on and lines off disables both.
            final boolean activateElement = eventBreaksCheckbox.isSelected() && eventCheckbox.isSelected();
            eventBreaksLineWidthSpinner.setEnabled(activateElement);
            eventLineStrokeComboBox.setEnabled(activateElement);
        });
        eventCheckbox.addChangeListener((e) -> {
            final boolean isCheckboxSelected = eventCheckbox.isSelected();
            // Only the label and lines checkbox are toggled directly; the spinner and combo follow
            // through the lines checkbox's change listener above.
            eventBreaksTextLabel.setEnabled(isCheckboxSelected);
            eventBreaksCheckbox.setEnabled(isCheckboxSelected);
        });
    }

    /**
     * Gives the initial enabled state for the width spinner and style combo, using the same rule
     * as the listener in addCheckBoxesListeners.
     */
    private static boolean isElementActive(final AbstractButton eventShowCheckBox, final AbstractButton eventShowBreaksCheckBox) {
        return eventShowCheckBox.isSelected() && eventShowBreaksCheckBox.isSelected();
    }

    private static JSeparator buildJSeparator() {
        final JSeparator jSeparator = new JSeparator();
        // keeps the separator colored like the current theme's app background
        jSeparator.addPropertyChangeListener((evt) -> {
            final JSeparator separator = (JSeparator)evt.getSource();
            final Color appBackgroundColor = ThemeLoader.getCurrentTheme().getAppBackgroundColor().toColor();
            // setBackground and setForeground fire property changes that re-enter this listener;
            // the equality check stops it from repeating once the colors match.
            if (!separator.getForeground().equals(appBackgroundColor)) {
                separator.setBackground(appBackgroundColor);
                separator.setForeground(appBackgroundColor);
            }
        });
        return jSeparator;
    }

    /**
     * Looked up fresh on each call, so listeners act on whatever dividends event the chart
     * settings hold when the user makes a change, not one captured at build time.
     */
    private static CorporateEvent getDividendsCorporateEvent(final ChartConfiguration chartConfiguration) {
        return chartConfiguration.getChartSettings().getHistoricCorporateEventModel().getDividendsEvent();
    }

    /**
     * Same fresh lookup for the earnings event; every earnings control reads and writes through
     * it.
     */
    private static CorporateEvent getEarningsCorporateEvent(final ChartConfiguration chartConfiguration) {
        return chartConfiguration.getChartSettings().getHistoricCorporateEventModel().getEarningsEvent();
    }
}
