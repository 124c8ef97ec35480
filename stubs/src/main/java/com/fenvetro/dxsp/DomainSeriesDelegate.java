/*
 * Stand-in for the dxScript engine's domain series delegate (outside code that can't be had here):
 * serves the values of a data series.
 */
package com.fenvetro.dxsp;

import com.fenvetro.dxsp.ji.FunContext;

public interface DomainSeriesDelegate {
    void ensureSize(int size);

    double getValueAsDouble(FunContext ctx, int offset);

    /** Makes the delegate of each series made from a template. */
    interface Provider {
        DomainSeriesDelegate invoke(FunContext context, DomainSeriesTemplate template);
    }
}
