package com.fenvetro.dxchartpro.drawing;

/**
 * A highlight that can be switched on and off and has an opacity.
 */
public interface HighlightModel extends ToggleableModel {
    /**
     * This is the opacity that goes with the on or off state inherited from ToggleableModel.
     */
    int getAlpha();

    void setAlpha(int alpha);
}
