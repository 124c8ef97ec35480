package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.core.ChartCanvas;

/**
 * A model with kept text split by "\n" and String[] width and height of this text
 */
public class TextSplitModel {
    /**
     * Lines from the last split; set once at construction and returned as the same array by
     * getTextSplit, so changes by a caller reach this model.
     */
    private String[] textSplit;
    /**
     * Pixel sizes rounded from the canvas measure and taken once here; they do not follow later
     * changes to the canvas.
     */
    private int width;
    private int height;

    /**
     * Constructs TextSplitModel
     *
     * @param text         TextSplitModel text
     * @param chartCanvas  the chart canvas used to measure the text
     * @throws IllegalArgumentException if text is null
     */
    public TextSplitModel(String text, ChartCanvas chartCanvas) {
        if (text == null) {
            throw new IllegalArgumentException("Text is null");
        }
        // The split must come first, because both measurements read textSplit.
        setTextSplit(text);
        setWidth(textSplit, chartCanvas);
        setHeight(textSplit, chartCanvas);
    }

    /**
     * Constructs TextSplitModel
     *
     * @param textSplitModel TextSplitModel text
     * @param chartCanvas    the chart canvas used to measure the text
     * @throws IllegalArgumentException if textSplitModel is null
     */
    public TextSplitModel(TextSplitModel textSplitModel, ChartCanvas chartCanvas) {
        if (textSplitModel == null) {
            throw new IllegalArgumentException("Text model is null");
        }
        // Shares the source's array rather than copying it, and measures it again with the given
        // canvas, which may differ from the one the source used.
        this.textSplit = textSplitModel.getTextSplit();
        setWidth(textSplit, chartCanvas);
        setHeight(textSplit, chartCanvas);
    }

    /**
     * Sets width of TextSplitModel text in pixels
     *
     * @param textSplit text split by "\n"
     */
    private void setWidth(String[] textSplit, ChartCanvas chartCanvas) {
        this.width = (int) Math.round(chartCanvas.getStringsWidth(textSplit));
    }

    /**
     * Sets height of TextSplitModel text in pixels
     *
     * @param textSplit text split by "\n"
     */
    private void setHeight(String[] textSplit, ChartCanvas chartCanvas) {
        this.height = (int) Math.round(chartCanvas.getStringsHeight(textSplit));
    }

    /**
     * Set array of textSplitModel
     *
     * @param text text to split by "\n"
     */
    private void setTextSplit(String text) {
        // String.split drops trailing empty strings, so "a\n\n" gives ["a"] and trailing blank
        // lines add no height; "" still gives one empty line.
        this.textSplit = text.split("\n");
    }

    /**
     * @return array of string, split by "\n"
     */
    public String[] getTextSplit() {
        return this.textSplit;
    }

    /**
     * @return width of TextSplitModel
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * @return height of TextSplitModel
     */
    public int getHeight() {
        return this.height;
    }
}
