/*
 * Runs a script source through a fixed chain of source processors, each one taking the text
 * produced by the step before it. Every step is built through reflection with the same history
 * map, so all of them see one shared change log. Definitions are expanded first, then missed
 * assignments are filled in, and then the VarGet and VarPut steps run. If a step cannot be built,
 * the error is logged and the text produced so far is returned.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor;

import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Preprocessor for DxScript: runs the source through a chain of source processors.
 * <p/>
 * Supports commands #define, #include, #undef
 */
public final class DxPreprocessor {
    private static final Logger log = LoggerFactory.getLogger(DxPreprocessor.class);
    @VisibleForTesting
    static final String VARIABLE_SPECIFIER = "$";
    @VisibleForTesting
    static final String LINE_BREAK = "\n";

    /**
     * The order in which classes are added here is the order in which they run, and the ArrayList
     * keeps that order.
     */
    private static final Collection<Class<? extends SourceProcessor>> PROCESSORS = new ArrayList<>();

    static {
        PROCESSORS.add(DefinitionsProcessor.class);
        PROCESSORS.add(MissedAssignmentsProcessor.class);
        PROCESSORS.add(VarGetProcessor.class);
        PROCESSORS.add(VarPutProcessor.class);
    }

    @VisibleForTesting
    static String process(String src) {
        // With a null history map, DefinitionsProcessor records no changes.
        return process(src, null);
    }

    public static String process(String src, Map<Integer, ChangeHistory> historyMap) {
        String result = src;
        for (Class<? extends SourceProcessor> clz : PROCESSORS) {
            try {
                // Each processor class needs a constructor that takes a single Map, or this step
                // fails.
                SourceProcessor instance = clz.getDeclaredConstructor(Map.class).newInstance(historyMap);
                result = instance.process(result);
            } catch (ReflectiveOperationException e) {
                log.error("Error executing preprocessor step ({}): {}", clz.getSimpleName(), e.getMessage());
                // Stops the rest of the chain, so the result keeps the output of the last step
                // that succeeded.
                break;
            }
        }
        return result;
    }

    private DxPreprocessor() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
