/*
 * Stand-in for the dxScript engine's shell (outside code that can't be had here): the runtime that
 * scripts are created in. See StandInShell for what this stand-in does and does not do.
 */
package com.fenvetro.dxsp;

import com.fenvetro.dxsp.source.SourceCode;

import java.util.Collection;

public interface Shell {
    /** A builder that starts from the engine's default runtime. */
    static Builder forkDefaultShell() {
        return new StandInShell.ShellBuilder();
    }

    Report<Script> createScript(SourceCode sourceCode);

    ParamValueFactory getParamValueFactory();

    interface Builder {
        void addEnumType(String name, Class<? extends Enum<?>> enumClass);

        void addConstValue(String name, Object value);

        void addClassType(String name, Class<?> type);

        void addSources(SourceCode... sources);

        void addSources(Collection<? extends SourceCode> sources);

        DomainSeriesTemplate.Builder createDomainSeriesTemplateBuilder();

        void addDomainSeriesTemplate(DomainSeriesTemplate template);

        /** Functions of this module can be called by simple name. */
        void addModuleToPrelude(String module);

        Report<Shell> build();
    }

    interface ParamValueFactory {
        ScriptParamValue createNum(double value);

        /** The enum's class must have been added to the shell with addEnumType. */
        ScriptParamValue createEnum(Enum<?> value);
    }
}
