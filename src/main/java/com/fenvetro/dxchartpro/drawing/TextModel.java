/*
 * Style and content of a text annotation: size, icon flag, arrow marker and text form the saved
 * state. The measured width, height and inner text sizes are plain settable fields that notify no
 * one. Every state setter fires REPAINT even when the value is unchanged, while the no-argument
 * fireModelChanged sends CHANGED. getOuterText shows the style-defined icon text instead of the
 * stored text when showAsIcon is set.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.theme.styles.BaseStylesParser;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Originator
@EqualsAndHashCode
public class TextModel extends SimpleModel<DrawingEvent> {

    /**
     * A single parser instance shared by all text models; it supplies the default size and the
     * icon text.
     */
    private static final BaseStylesParser STYLES = BaseStylesParser.instantiate();

    /**
     * setSize accepts any int, not only these values.
     */
    public static final Integer[] AVAILABLE_SIZES = new Integer[] {
            10, 11, 12, 14, 16, 18, 20, 24, 26, 28, 36, 48, 72
    };

    @OriginatorState(group = "STYLE")
    @Getter
    private int size = STYLES.TEXT_MODEL_DEFAULT_TEXT_SIZE;

    @OriginatorState(group = "STYLE")
    @Getter
    private boolean showAsIcon;

    @OriginatorState(group = "STYLE")
    @Getter
    private ArrowMarker arrowMarker = ArrowMarker.NONE;

    // measured sizes are not part of the originator state
    @Getter
    @Setter
    private long width;
    @Getter
    @Setter
    private long height;
    @Getter
    @OriginatorState(group = "TEXT")
    private String text;
    @Getter
    @Setter
    private long innerTextWidth;
    @Getter
    @Setter
    private long innerTextHeight;

    public TextModel() {
    }

    public void setText(String innerText) {
        this.text = innerText;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public String getOuterText() {
        // When showAsIcon is set, the real text stays stored but is not the text returned here.
        return isShowAsIcon() ? STYLES.TEXT_MODEL_DEFAULT_ICON_VALUE : text;
    }

    public void setSize(int size) {
        this.size = size;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public int getAdjustedSize(int baseSize) {
        // Example: size 16 with base 12 gives 4; a size below the base gives a negative offset.
        return getSize() - baseSize;
    }

    public void setArrowMarker(ArrowMarker arrowMarker) {
        this.arrowMarker = arrowMarker;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setShowAsIcon(boolean showAsIcon) {
        this.showAsIcon = showAsIcon;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public void fireModelChanged() {
        fireModelChanged(DrawingEvent.CHANGED);
    }

    @Override
    public TextModel clone() throws CloneNotSupportedException {
        return (TextModel) super.clone();
    }
}
