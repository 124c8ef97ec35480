/*
 * Models a ray drawing: an extended two-point line built on the shared extended-line base with the
 * RAY line type, whose init also flags the second point as extended. It has its own drawing type
 * but adds no fields, so equality and hashing come straight from the base.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.impl.BaseExtendedLineType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

@Originator
public class RayModel extends BaseExtendedLineModel {

    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.RAY);

    public RayModel() {
        super(BaseExtendedLineType.RAY);
    }

    public RayModel(ChartSettings chartSettings) {
        super(chartSettings, BaseExtendedLineType.RAY);
    }

    @Override
    protected void init() {
        // The base initialisation runs first, and only then is the second point flagged as
        // extended; this method leaves the first point as the base set it.
        super.init();

        secondPoint.setExtended(true);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RayModel)) return false;
        RayModel other = (RayModel) o;
        if (!other.canEqual((Object) this)) return false;
        if (!super.equals(o)) return false;
        return true;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof RayModel;
    }

    @Override
    public int hashCode() {
        // With no fields of its own, the hash is the base hash unchanged, which keeps it
        // consistent with an equals that defers entirely to the base.
        int result = super.hashCode();
        return result;
    }
}
