/*
 * Holds a note's text and how it is shown: font size, an icon mode, an arrow marker and measured
 * dimensions. The text, size, icon flag and arrow marker are originator state, and their setters
 * fire REPAINT. The four measured dimensions carry no annotation and their setters fire nothing.
 * getOuterText chooses between the stored text and a theme icon value.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.theme.styles.BaseStylesParser;

@Originator
public class TextModel extends SimpleModel<DrawingEvent> {

    /**
     * One parser shared by all instances supplies the default size and the icon text.
     */
    private static final BaseStylesParser styles = BaseStylesParser.instantiate();

    /**
     * Sizes offered as choices; setSize does not check against this array, so any int is stored.
     */
    public static final Integer[] AVAILABLE_SIZES = {10, 11, 12, 14, 16, 18, 20, 24, 26, 28, 36, 48, 72};

    @OriginatorState(group = "STYLE")
    private int size = styles.TEXT_MODEL_DEFAULT_TEXT_SIZE;
    @OriginatorState(group = "STYLE")
    private boolean showAsIcon;
    @OriginatorState(group = "STYLE")
    private ArrowMarker arrowMarker = ArrowMarker.NONE;

    private long width;
    private long height;

    @OriginatorState(group = "TEXT")
    private String text;
    private long innerTextWidth;
    private long innerTextHeight;

    public void setText(String innerText) {
        this.text = innerText;

        fireModelChanged(DrawingEvent.REPAINT);
    }

    public String getOuterText() {
        // Returns the styles icon value whenever showAsIcon is true, while the stored text stays
        // in place.
        return isShowAsIcon() ? styles.TEXT_MODEL_DEFAULT_ICON_VALUE : text;
    }

    public void setSize(int size) {
        this.size = size;

        fireModelChanged(DrawingEvent.REPAINT);
    }

    public int getAdjustedSize(int baseSize) {
        // Offset from a base size: with size 14 and base 12 it returns 2, and with size 10 it
        // returns -2.
        return getSize() - baseSize;
    }

    public void setArrowMarker(ArrowMarker arrowMarker) {
        this.arrowMarker = arrowMarker;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public boolean isShowAsIcon() {
        return showAsIcon;
    }

    public void setShowAsIcon(boolean showAsIcon) {
        this.showAsIcon = showAsIcon;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public void fireModelChanged() {
        // The no-argument form sends CHANGED, while the setters in this class send REPAINT.
        fireModelChanged(DrawingEvent.CHANGED);
    }

    @Override
    public TextModel clone() throws CloneNotSupportedException {
        return (TextModel)super.clone();
    }

    public int getSize() {
        return size;
    }

    public ArrowMarker getArrowMarker() {
        return arrowMarker;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    public String getText() {
        return text;
    }

    public long getInnerTextWidth() {
        return innerTextWidth;
    }

    public long getInnerTextHeight() {
        return innerTextHeight;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public void setInnerTextWidth(long innerTextWidth) {
        this.innerTextWidth = innerTextWidth;
    }

    public void setInnerTextHeight(long innerTextHeight) {
        this.innerTextHeight = innerTextHeight;
    }
}
