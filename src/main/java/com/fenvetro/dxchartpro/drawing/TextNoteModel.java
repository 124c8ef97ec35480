/*
 * A text note anchored at one chart point, holding its background highlight, line style and text
 * styling as separate sub-models. Listener registration is forwarded to every sub-model, so edits
 * made inside them reach the same listeners as edits to the note itself. Each setter swaps in a
 * whole sub-model and fires a repaint. Cloning deep-copies all four sub-models, and equality and
 * hashing compare them after the superclass state.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Originator
public class TextNoteModel extends InternalDrawingModel implements DrawingWithBackground {

    /**
     * One shared type instance, returned by getType for every note.
     */
    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.TEXT_NOTE);

    /**
     * The theme's neutral color is read when each note is constructed, so the default background
     * depends on the theme that is current at that moment.
     */
    @OriginatorState(group = "STYLE") private HighlighterModel background =
            new HighlighterModel(false, 50, ThemeLoader.getCurrentTheme().getNeutralColor());
    @OriginatorState(group = "STYLE") private LineStyle lineStyle = new LineStyle();
    /**
     * The anchor point is the only field in the COORDINATES group; the other three are grouped as
     * STYLE.
     */
    @OriginatorState(group = "COORDINATES") private DrawingPoint point = new DrawingPoint();
    @OriginatorState(group = "STYLE") private TextModel text = new TextModel();

    public TextNoteModel() {

    }

    public TextNoteModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    @Override
    public void addModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        // Sub-models fire their own change events, so the listener is attached to each of them as
        // well as to this model. The two removal methods below repeat the same list and must
        // change with it.
        super.addModelListener(listener);
        lineStyle.addModelListener(listener);
        point.addModelListener(listener);
        text.addModelListener(listener);
        background.addModelListener(listener);
    }

    @Override
    public void removeModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.removeModelListener(listener);
        lineStyle.removeModelListener(listener);
        point.removeModelListener(listener);
        text.removeModelListener(listener);
        background.removeModelListener(listener);
    }

    @Override
    public void removeModelListenerByType(@NotNull Class<?> listenerClass) {
        // Removes listeners of the given class from this model and from all four sub-models.
        super.removeModelListenerByType(listenerClass);
        lineStyle.removeModelListenerByType(listenerClass);
        point.removeModelListenerByType(listenerClass);
        text.removeModelListenerByType(listenerClass);
        background.removeModelListenerByType(listenerClass);
    }

    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
        // The repaint event is fired from this model, not from the replaced sub-model.
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setPoint(DrawingPoint point) {
        this.point = point;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setText(TextModel text) {
        this.text = text;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public List<Double> getPrices() {
        // A note has a single anchor, so the list holds exactly one price: the point's price.
        return Collections.singletonList(point.getPrice());
    }

    @Override
    public TextNoteModel clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the copy starts out sharing the four sub-models
        // with this note; each one is then replaced with its own clone.
        TextNoteModel result = (TextNoteModel) super.clone();
        result.setLineStyle(lineStyle.clone());
        result.setPoint(getPoint().clone());
        result.setText(getText().clone());
        result.setBackground(background.clone());
        return result;
    }

    @Override
    public void setBackground(HighlighterModel background) {
        this.background = background;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public void cleanupDefaults() {
        super.cleanupDefaults();
        // Only the anchor is reset to a fresh point; the background, line style and text keep
        // their values.
        point = new DrawingPoint();
    }

    @Override
    public HighlighterModel getBackground() {
        return this.background;
    }

    public LineStyle getLineStyle() {
        return this.lineStyle;
    }

    public DrawingPoint getPoint() {
        return this.point;
    }

    public TextModel getText() {
        return this.text;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TextNoteModel)) return false;
        TextNoteModel other = (TextNoteModel) o;
        // canEqual lets a subclass that overrides it refuse equality with a plain note, which
        // keeps equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        if (!super.equals(o)) return false;
        Object this$background = this.getBackground();
        Object other$background = other.getBackground();
        if (this$background == null ? other$background != null : !this$background.equals(other$background))
            return false;
        Object this$lineStyle = this.getLineStyle();
        Object other$lineStyle = other.getLineStyle();
        if (this$lineStyle == null ? other$lineStyle != null : !this$lineStyle.equals(other$lineStyle)) return false;
        Object this$point = this.getPoint();
        Object other$point = other.getPoint();
        if (this$point == null ? other$point != null : !this$point.equals(other$point)) return false;
        Object this$text = this.getText();
        Object other$text = other.getText();
        if (this$text == null ? other$text != null : !this$text.equals(other$text)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof TextNoteModel;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        // Starting from the superclass hash keeps the result consistent with equals, which also
        // checks super.equals.
        int result = super.hashCode();
        Object $background = this.getBackground();
        // Each field folds in as result * 59 + hash, with 43 for null. For example, a base hash of
        // 1 and a null background give 1 * 59 + 43 = 102.
        result = result * PRIME + ($background == null ? 43 : $background.hashCode());
        Object $lineStyle = this.getLineStyle();
        result = result * PRIME + ($lineStyle == null ? 43 : $lineStyle.hashCode());
        Object $point = this.getPoint();
        result = result * PRIME + ($point == null ? 43 : $point.hashCode());
        Object $text = this.getText();
        result = result * PRIME + ($text == null ? 43 : $text.hashCode());
        return result;
    }
}
