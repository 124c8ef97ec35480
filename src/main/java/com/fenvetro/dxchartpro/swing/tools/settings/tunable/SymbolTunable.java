/*
 * Supplies the shared behaviour of the chart-type settings tunables, which differ only in the
 * panel class and model they pass in. It stores the model and the chart collaborators, and
 * createComponent builds the settings panel by reflection from them. Its text, description,
 * tooltip and toString are derived on each call from the model's current OHLC representation. When
 * shown, it asks an existing SymbolSettingsPanel to refresh its controls.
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
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.SymbolSettingsPanel;
import com.fenvetro.dxchartpro.swing.ui.CompressibleDropdownItem;
import com.fenvetro.dxchartpro.swing.ui.EntityTunable;
import com.fenvetro.dxchartpro.swing.ui.OhlcRepresentationInfo;
import com.fenvetro.dxchartpro.swing.ui.TunableView;
import com.fenvetro.dxchartpro.swing.ui.TuningButton;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Icon;

public abstract class SymbolTunable<S extends SymbolSettingsModel, T extends SymbolSettingsPanel<S>>
    extends EntityTunable<S, TunableView<S>>
    implements CompressibleDropdownItem, Tooltipped
{
    /**
     * These five collaborators are kept so they can be forwarded, in declaration order, to the
     * panel constructor in createComponent.
     */
    protected final TuningControlsFactory controlsFactory;
    protected final ChartConfiguration chartConfiguration;
    protected final ChartControlsContainer chartControlsContainer;
    protected final ChartData<?> chartData;
    protected final ShortcutsManager shortcutsManager;
    /**
     * The concrete panel class to instantiate, fixed by each subclass constructor.
     */
    private final Class<T> clz;

    protected SymbolTunable(Class<T> clz, S model, TuningControlsFactory controlsFactory,
        ChartConfiguration chartConfiguration, ChartControlsContainer chartControlsContainer,
        ChartData<?> chartData, ShortcutsManager shortcutsManager)
    {
        // The model goes to EntityTunable with null as the second argument; the settings panel
        // itself is produced by createComponent.
        super(model, null);
        this.clz = clz;
        this.controlsFactory = controlsFactory;
        this.chartConfiguration = chartConfiguration;
        this.chartControlsContainer = chartControlsContainer;
        this.chartData = chartData;
        this.shortcutsManager = shortcutsManager;
    }

    @Override
    protected SymbolSettingsPanel<S> createComponent() {
        try {
            // getConstructor finds only public constructors with exactly these parameter types.
            // The first type is the model's runtime class, so a model subclass or a panel
            // constructor declared with a supertype fails the lookup.
            Constructor<T> constructor = clz.getConstructor(model.getClass(),
                TuningControlsFactory.class,
                ChartConfiguration.class,
                ChartControlsContainer.class,
                ChartData.class,
                ShortcutsManager.class);
            return constructor
                .newInstance(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        } catch (NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Can't create symbol settings panel of type " + clz.getSimpleName(), e);
        }
    }

    @Override
    public Icon getRepresentationIcon() {
        // The icon and text are looked up from the representation on every call rather than
        // cached, so they follow representation changes.
        OhlcRepresentation representation = getModel().getRepresentation();
        return OhlcRepresentationInfo.getIcon(representation);
    }

    @Override
    public String getText() {
        OhlcRepresentation representation = getModel().getRepresentation();
        return OhlcRepresentationInfo.getText(representation);
    }

    @Override
    public String getDescription() {
        // The description, tooltip and toString all reuse getText, so each shows the same
        // representation label.
        return getText();
    }

    @Override
    public String getTooltip() {
        return getText();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Only a panel that already exists and is a SymbolSettingsPanel is refreshed, which
        // re-syncs its controls with the model each time the tunable is shown.
        if (tuningPanel != null && tuningPanel instanceof SymbolSettingsPanel) {
            ((SymbolSettingsPanel) tuningPanel).updateControls();
        }
    }

    @Override
    protected void initPanel() {
        // tuningPanel is dereferenced without a check, so it must already be set when this runs.
        tuningPanel.fillPanel(null);
    }

    @Override
    public String getTunableToolTip() {
        // Unlike getTooltip, this tooltip is a fixed localized message that does not depend on the
        // representation.
        return L10N.getMessage(SymbolTunableMessageBundle.CHART_SETTINGS);
    }

    @Override
    public Icon getIcon() {
        return TuningButton.ICON;
    }

    @Override
    public String toString() {
        return getText();
    }
}
