package com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor;

import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pre-processor of dxscript code.
 *
 * Runs the source processors in order:
 * - definitions
 * - missed assignments
 * - variable reads
 * - variable writes
 *
 */
public final class DxPreprocessor {
    private static final Logger log = LoggerFactory.getLogger(DxPreprocessor.class);

    @VisibleForTesting
    static final String VARIABLE_SPECIFIER = "$";

    @VisibleForTesting
    static final String LINE_BREAK = "\n";

    /**
     * A plain static flag shared by all threads; while it is false every process call returns its
     * input untouched.
     */
    static boolean enabled = true;

    /**
     * Order matters: each processor receives the output of the one before it.
     */
    private static final Collection<Class<? extends SourceProcessor>> PROCESSORS = new ArrayList<>();

    static {
        PROCESSORS.add(DefinitionsProcessor.class);
        PROCESSORS.add(MissedAssignmentsProcessor.class);
        PROCESSORS.add(VarGetProcessor.class);
        PROCESSORS.add(VarPutProcessor.class);
    }

    /**
     * Processes the source code without generating detailed history
     * @param src original dxScript source code
     * @return preprocessed source code
     * @see #process(String, Map)
     */
    @VisibleForTesting
    static String process(String src) {
        return process(src, null);
    }

    /**
     * Preprocesses the source code
     *
     * @param src source code
     * @param historyMap output map with detailed history
     * @return prepared source code
     */
    public static String process(String src, Map<Integer, ChangeHistory> historyMap) {
        if (!enabled) {
            return src;
        }
        String result = src;
        UUID uuid = UUID.randomUUID();
        for (Class<? extends SourceProcessor> clz : PROCESSORS) {
            try {
                // A fresh instance per step is built through its Map constructor, so each
                // processor needs a public constructor taking the history map.
                SourceProcessor instance = clz.getDeclaredConstructor(Map.class).newInstance(historyMap);
                result = instance.process(uuid, result);
            } catch (ReflectiveOperationException e) {
                log.error("Error executing preprocessor step ({}): {}", clz.getSimpleName(), e.getMessage());
                // On a reflection failure the remaining steps are skipped and the text produced so
                // far is returned.
                break;
            }
        }
        return result;
    }

    private DxPreprocessor() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Enables or disables the processor
     * @param enabled enable/disable flag
     */
    public static void setEnabled(boolean enabled) {
        DxPreprocessor.enabled = enabled;
    }
}
