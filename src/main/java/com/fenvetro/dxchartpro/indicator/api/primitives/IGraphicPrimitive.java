package com.fenvetro.dxchartpro.indicator.api.primitives;

public interface IGraphicPrimitive extends Cloneable{
    /**
     * Returns type of primitive
     */
    GraphPrimitiveType getType();

    /**
     * Returns index of start bar that holds this primitive.
     */
    int getStartBar();

    /**
     * Returns index of end bar that holds this primitive.
     * For primitives with anchors by time this method will return index of bar
     * corresponds to anchor or index of last bar if anchor is outside of current visible candles limit.
     */
    int getEndBar();

    /**
     * Returns internal time stamp that is updated every time when primitive modified.
     */
    long getTimestamp();

    /**
     * Must be called after each modification so getTimestamp() reflects the change.
     */
    void updateTimestamp();

    /**
     * Narrows Object.clone() to return the primitive type and make it public.
     */
    IGraphicPrimitive clone();


}
