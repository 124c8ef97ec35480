/*
 * Stand-in for the dxScript engine's domain series (outside code that can't be had here): a data
 * series a script reads, made from a template and served by a delegate.
 */
package com.fenvetro.dxsp;

public interface DomainSeries {
    DomainSeriesTemplate getTemplate();

    DomainSeriesDelegate getDelegate();
}
