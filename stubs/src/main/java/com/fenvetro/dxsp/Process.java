/*
 * Stand-in for the dxScript engine's process (outside code that can't be had here): one run of a
 * script, tick by tick.
 */
package com.fenvetro.dxsp;

import java.util.List;

public interface Process {
    ResultRecord getResult();

    ScriptMeta getMeta();

    /** How many ticks of history the script reads before its first value. */
    int getPrefetch();

    int getCurrentTick();

    /** Moves to the next tick. */
    void advance();

    /** Computes the current tick. */
    void compute();

    /** Goes back to before the first tick. */
    void reset();

    /** The data series of the named template that the script uses. */
    List<DomainSeries> getAllDomainSeries(String templateName);
}
