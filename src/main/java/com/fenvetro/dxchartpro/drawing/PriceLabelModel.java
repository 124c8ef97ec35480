/*
 * Models a price label: one coordinate point, a text size and a background highlighter, with
 * visibility and price reporting driven by that single point. The background and size defaults are
 * read from the current theme and a shared styles parser when each instance is created. The point,
 * size and background setters each fire a REPAINT event after storing the value.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.styles.BaseStylesParser;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Originator
@EqualsAndHashCode(callSuper = true)
@Getter
public class PriceLabelModel extends InternalDrawingModel implements DrawingWithBackground {
    /**
     * Created once per class and shared by all instances; here it only supplies the default text
     * size.
     */
    private static final BaseStylesParser STYLES = BaseStylesParser.instantiate();
    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.PRICE_LABEL);

    @OriginatorState(group = "STYLE")
    private HighlighterModel background = new HighlighterModel(true, 50, ThemeLoader.getCurrentTheme().getNeutralColor());

    @OriginatorState(group = "COORDINATES")
    private DrawingPoint point = new DrawingPoint();

    @OriginatorState(group = "STYLE")
    private int size = STYLES.TEXT_MODEL_DEFAULT_TEXT_SIZE;

    /**
     * The base no-argument constructor runs implicitly, so no ChartSettings are attached.
     */
    public PriceLabelModel() {
    }

    public PriceLabelModel(final ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    public void setPoint(DrawingPoint priceLabelPoint) {
        this.point = priceLabelPoint;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setSize(int size) {
        this.size = size;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public void setBackground(HighlighterModel background) {
        this.background = background;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * The base reset runs first, then the anchor point is replaced by a fresh one without firing a
     * repaint.
     */
    @Override
    public void cleanupDefaults() {
        super.cleanupDefaults();
        point = new DrawingPoint();
    }

    /**
     * A label is visible only when its single point's time lies in the requested interval, as
     * decided by DrawingUtils.timePointInInterval.
     */
    @Override
    public boolean isVisibleForTimeInterval(long timeStart, long timeEnd) {
        return DrawingUtils.timePointInInterval(timeStart, timeEnd, point.getTime());
    }

    /**
     * Returns a one-element immutable list holding the anchor price.
     */
    @Override
    public List<Double> getPrices() {
        return List.of(point.getPrice());
    }
}
