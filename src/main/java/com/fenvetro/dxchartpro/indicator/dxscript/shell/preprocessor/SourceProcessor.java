package com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor;

import java.util.Map;
import java.util.UUID;

/**
 * Source processor applies transformation logic for the given src.
 */
abstract class SourceProcessor {

    protected final Map<Integer, ChangeHistory> historyMap;

    /**
     * historyMap may be null, and in that case no change history is recorded.
     */
    public SourceProcessor(Map<Integer, ChangeHistory> historyMap) {
        this.historyMap = historyMap;
    }

    /**
     * Transforms source.
     *
     * @param uuid random UUID that can be used for caching
     * @param inputString original source code.
     * @return transformed version of the original code.
     */
    public abstract String process(UUID uuid, String inputString);
}
