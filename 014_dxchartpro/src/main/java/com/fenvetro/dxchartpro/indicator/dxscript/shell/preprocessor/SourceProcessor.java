package com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor;

import java.util.Map;

abstract class SourceProcessor {
    /**
     * This map may be null, in which case no change history is recorded.
     */
    protected final Map<Integer, ChangeHistory> historyMap;

    public SourceProcessor(Map<Integer, ChangeHistory> historyMap) {
        this.historyMap = historyMap;
    }

    /**
     * Process source string
     * @param inputString source string
     * @return preprocessed string
     */
    public abstract String process(String inputString);
}
