/*
 * Builds the Swing panel for the layout settings tab from a LayoutTabSettings holder. Each control
 * goes into a MigLayout as a label followed by its component, then a named separator, then the
 * three fit toggles. initAndFillLayoutPanel stores the new panel in a static field that the
 * private helpers add to, so filling only works once that field is set. Each call replaces the
 * panel the previous call returned. Candle settings panels get extra chart-type controls at the
 * end.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.layout;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.PriceAxisMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.tools.settings.SymbolSettingsUtils;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.CandleSettingsPanel;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.SymbolSettingsPanel;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;

import java.awt.Container;

import javax.swing.JComponent;

import net.miginfocom.swing.MigLayout;

public class LayoutTabPanelFactory {
	private final static StylesParser styles = StylesParser.instantiate();
	/**
	 * Shared by every helper; it is null until the first initAndFillLayoutPanel call and
	 * afterwards always points at the most recent panel.
	 */
	private static Container layoutPanel;

	public static Container initAndFillLayoutPanel(LayoutTabSettings layoutTabSettings, SymbolSettingsPanel symbolSettingsPanel) {
		layoutPanel = DxJPanelFactory.createJPanel(
				new MigLayout(styles.SYMBOL_SETTINGS_LAYOUT_PANEL_CONSTRAINT));
		// Filling must come after the assignment above, since fillLayoutPanel and addOnLayoutPanel
		// add to the static field rather than to a parameter.
		fillLayoutPanel(layoutTabSettings, symbolSettingsPanel);
		return layoutPanel;
	}

	protected static void fillLayoutPanel(LayoutTabSettings layoutTabSettings,
										  SymbolSettingsPanel symbolSettingsPanel) {
		addOnLayoutPanel(L10N.getMessage(SettingsPanelMessageBundle.SNAP_TO_CANDLE),
				layoutTabSettings.getSnapToCandleComponent().getComponent());
		addOnLayoutPanel(L10N.getMessage(SettingsPanelMessageBundle.RIGHT_MARGIN),
				layoutTabSettings.getRightMargin().getComponent());
		addOnLayoutPanel(L10N.getMessage(SettingsPanelMessageBundle.PADDING_SETTINGS),
				layoutTabSettings.getPaddingSettingsComponent().getComponent());
		addOnLayoutPanel(L10N.getMessage(SettingsPanelMessageBundle.ADJUST_DRAWINGS),
				layoutTabSettings.getDisplayedDrawingsControl().getComponent());

		JComponent separator = SymbolSettingsUtils.createNamedSeparator(
				L10N.getMessage(SettingsPanelMessageBundle.FIT_SECTION));
		layoutPanel.add(separator, styles.SYMBOL_SETTINGS_SEPARATOR_LAYOUT_PANEL_CONSTRAINT);

		addOnLayoutPanel(L10N.getMessage(PriceAxisMessageBundle.FIT_DRAWINGS),
				layoutTabSettings.getFitDrawings());
		addOnLayoutPanel(L10N.getMessage(PriceAxisMessageBundle.FIT_HIGH_LOW),
				layoutTabSettings.getFitHighLowButton());
		addOnLayoutPanel(L10N.getMessage(PriceAxisMessageBundle.FIT_ORDERS_POSITIONS),
				layoutTabSettings.getFitOrdersPositions());

		// Only a CandleSettingsPanel appends its chart-type controls, after the fit toggles, so
		// other panels end with the fit section.
		if (isLayoutPanelForCandles(symbolSettingsPanel)) {
			symbolSettingsPanel.fillLayoutChartTypeRelatedControlsPanel(layoutPanel);
		}
	}

	private static void addOnLayoutPanel(String text, JComponent component) {
		// For the fit buttons this replaces the enable or disable tooltip that LayoutTabSettings
		// set, until the button's change listener fires and sets it again.
		component.setToolTipText(text);
		layoutPanel.add(DxJLabelFactory.createJLabel(
				JLabelUpdateIdUtil.buildLayoutTabPanelFactoryLabelId(text), text));
		layoutPanel.add(component, styles.SYMBOL_SETTINGS_ON_LAYOUT_PANEL_CONSTRAINT);
	}

	private static boolean isLayoutPanelForCandles(SymbolSettingsPanel symbolSettingsPanel) {
		return symbolSettingsPanel instanceof CandleSettingsPanel;
	}

	private LayoutTabPanelFactory() {
	}
}
