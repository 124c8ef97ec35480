/*
 * Model for a drawing backed by external data of type D. Subclasses define its id, price and time,
 * and its default colour is the current theme's external drawing colour. update copies data and
 * colour from another model only when the two types match, and ignores null.
 */
package com.fenvetro.dxchartpro.drawing.externaldrawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.ColorableDrawingModel;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public abstract class ExternalDrawingModel<D> extends ColorableDrawingModel {
    protected D data;

    public ExternalDrawingModel(D data, ChartSettings chartSettings) {
        super(chartSettings);
        this.data = data;
    }

    public void update(ExternalDrawingModel<?> update) {
        if (update == null || !getType().equals(update.getType())) {
            return;
        }
        // update all external data which can be updated
        this.data = (D) update.data;
        this.color = update.color;
    }

    @Override
    protected ChartColor getSettingsColor() {
        return ThemeLoader.getCurrentTheme().getDefaultExternalDrawingsColor();
    }

    public abstract Object getId();

    public abstract double getPrice();

    public abstract long getTime();

    public boolean expandChart() {
        return true;
    }
}
