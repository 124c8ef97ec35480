package com.fenvetro.dxchartpro.core.affine;

/**
 * Affine transformation of a chart shape.
 */
public interface Transformation {
    /**
     * ROTATE is the only type, and RotateTransformation reports it.
     */
    enum TransformationType {
        ROTATE
    }

    TransformationType getTransformationType();
}
