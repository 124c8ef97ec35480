/*
 * Base for chart-type settings entries. It wraps a symbol settings model and reads the model's
 * current OHLC representation on every call to produce the text, icon, description and tooltip, so
 * these follow the model when its representation changes. Subclasses build their panel in
 * createComponent from the controls factory, configuration, controls container and chart data held
 * here. Panel setup fills the panel with a null argument, and showing the entry makes a
 * SymbolSettingsPanel refresh its controls.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.tunable;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SymbolTunableMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.Tooltipped;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.SymbolSettingsPanel;
import com.fenvetro.dxchartpro.swing.ui.CompressibleDropdownItem;
import com.fenvetro.dxchartpro.swing.ui.EntityTunable;
import com.fenvetro.dxchartpro.swing.ui.OhlcRepresentationInfo;
import com.fenvetro.dxchartpro.swing.ui.TunableView;
import com.fenvetro.dxchartpro.swing.ui.TuningButton;

import javax.swing.Icon;

public abstract class SymbolTunable<S extends SymbolSettingsModel>
        extends EntityTunable<S, TunableView<S>>
        implements CompressibleDropdownItem, Tooltipped {
    protected final TuningControlsFactory controlsFactory;
    protected final ChartConfiguration chartConfiguration;
    protected final ChartControlsContainer chartControlsContainer;
    /**
     * This field is not final, unlike the others, so it can be reassigned after construction.
     * Subclasses pass its current value to each panel they build.
     */
    protected ChartData<?> chartData;

    protected SymbolTunable(final S model, TuningControlsFactory controlsFactory, ChartConfiguration chartConfiguration,
                            ChartControlsContainer chartControlsContainer, final ChartData<?> chartData) {
        super(model, null);
        this.controlsFactory = controlsFactory;
        this.chartConfiguration = chartConfiguration;
        this.chartControlsContainer = chartControlsContainer;
        this.chartData = chartData;
    }

    @Override
    public Icon getRepresentationIcon() {
        OhlcRepresentation representation = model.getRepresentation();
        return OhlcRepresentationInfo.getIcon(representation);
    }

    @Override
    public String getText() {
        OhlcRepresentation representation = model.getRepresentation();
        return OhlcRepresentationInfo.getText(representation);
    }

    @Override
    public String getDescription() {
        return getText();
    }

    @Override
    public String getTooltip() {
        return getText();
    }

    /**
     * After the inherited show logic runs, a SymbolSettingsPanel re-reads its controls so they
     * match the model as it is now. Other panel types get no extra refresh.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (tuningPanel != null && tuningPanel instanceof SymbolSettingsPanel) {
            ((SymbolSettingsPanel) tuningPanel).updateControls();
        }
    }

    @Override
    protected void initPanel() {
        tuningPanel.fillPanel(null);
    }

    @Override
    public String getTunableToolTip() {
        return L10N.getMessage(SymbolTunableMessageBundle.CHART_SETTINGS);
    }

    /**
     * Returns the generic tuning button icon. getRepresentationIcon, by contrast, changes with the
     * model's representation.
     */
    @Override
    public Icon getIcon() {
        return TuningButton.ICON;
    }

}
