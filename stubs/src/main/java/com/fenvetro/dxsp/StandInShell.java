/*
 * Stand-in for the dxScript engine itself (outside code that can't be had here). The shell keeps
 * what the chart runtime registers (types, constants, sources, data series templates), but there is
 * no script compiler: a script created in it has no parameters and no outputs, and every compute of
 * its process throws the ScriptException of the compile error, which the project's calculator shows
 * as the study's script error state.
 */
package com.fenvetro.dxsp;

import com.fenvetro.dxsp.source.SourceCode;
import com.fenvetro.dxsp.source.SourceCodeRegion;
import com.fenvetro.dxsp.type.FunType;
import com.fenvetro.dxsp.type.PrimType;
import com.fenvetro.dxsp.type.ValueType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class StandInShell implements Shell {
    /** Enum and class types, constants, sources and templates by their script name. */
    private final Map<String, Object> definitions;
    private final Set<String> preludeModules;

    private StandInShell(Map<String, Object> definitions, Set<String> preludeModules) {
        this.definitions = Map.copyOf(definitions);
        this.preludeModules = Set.copyOf(preludeModules);
    }

    @Override
    public Report<Script> createScript(SourceCode sourceCode) {
        ScriptError error = ScriptError.of(SourceCodeRegion.ofUnknown(), "Cannot compile '"
            + sourceCode.getSourceCodeId() + "': the dxScript engine is not part of this build");
        return Report.of(new UncompiledScript(sourceCode, error));
    }

    @Override
    public ParamValueFactory getParamValueFactory() {
        return new ParamValueFactory() {
            @Override
            public ScriptParamValue createNum(double value) {
                return new ParamValue(ScriptParamValue.Kind.CONST, PrimType.NUM, value);
            }

            @Override
            public ScriptParamValue createEnum(Enum<?> value) {
                if (!definitions.containsValue(value.getDeclaringClass())) {
                    throw new IllegalArgumentException("Enum type " + value.getDeclaringClass().getName() + " is not added to the shell");
                }
                return new ParamValue(ScriptParamValue.Kind.CONST, OtherType.ENUM, value);
            }
        };
    }

    static final class ShellBuilder implements Shell.Builder {
        private final Map<String, Object> definitions = new LinkedHashMap<>();
        private final Set<String> preludeModules = new LinkedHashSet<>();

        @Override
        public void addEnumType(String name, Class<? extends Enum<?>> enumClass) {
            definitions.put(name, enumClass);
        }

        @Override
        public void addConstValue(String name, Object value) {
            definitions.put(name, value);
        }

        @Override
        public void addClassType(String name, Class<?> type) {
            definitions.put(name, type);
        }

        @Override
        public void addSources(SourceCode... sources) {
            addSources(Arrays.asList(sources));
        }

        @Override
        public void addSources(Collection<? extends SourceCode> sources) {
            sources.forEach(source -> definitions.put(source.getSourceCodeId(), source));
        }

        @Override
        public DomainSeriesTemplate.Builder createDomainSeriesTemplateBuilder() {
            return new TemplateBuilder();
        }

        @Override
        public void addDomainSeriesTemplate(DomainSeriesTemplate template) {
            definitions.put(template.getSimpleName(), template);
        }

        @Override
        public void addModuleToPrelude(String module) {
            preludeModules.add(module);
        }

        @Override
        public Report<Shell> build() {
            return Report.of(new StandInShell(definitions, preludeModules));
        }
    }

    /** A script with no compiled body; it is its own metadata. */
    private static final class UncompiledScript implements Script, ScriptMeta {
        private final SourceCode sourceCode;
        private final ScriptError compileError;

        UncompiledScript(SourceCode sourceCode, ScriptError compileError) {
            this.sourceCode = sourceCode;
            this.compileError = compileError;
        }

        @Override
        public ScriptParamValue getParamValue(String name) {
            return null;
        }

        @Override
        public Script.Builder forkBuilder() {
            List<ScriptError> errors = new ArrayList<>();
            return new Script.Builder() {
                @Override
                public void setParam(String name, String valueText) {
                    checkParam(name);
                }

                @Override
                public void setParam(String name, ScriptParamValue value) {
                    checkParam(name);
                }

                private void checkParam(String name) {
                    if (getParamValue(name) == null) {
                        errors.add(ScriptError.of(SourceCodeRegion.ofUnknown(),
                            "'" + sourceCode.getSourceCodeId() + "' has no parameter '" + name + "'"));
                    }
                }

                @Override
                public Report<Script> createScript() {
                    return errors.isEmpty() ? Report.of(UncompiledScript.this) : Report.failure(errors);
                }
            };
        }

        @Override
        public Report<Process> createProcess() {
            return createProcess(null);
        }

        @Override
        public Report<Process> createProcess(Object env) {
            return Report.of(new UncompiledProcess(this));
        }

        @Override
        public FunType getType() {
            return List::of;
        }

        @Override
        public ScriptParamValue getParamDefault(int index) {
            return null;
        }

        @Override
        public String getParamDocString(int index) {
            return null;
        }

        @Override
        public String getResultDocString() {
            return null;
        }

        @Override
        public String getResultDocString(String outputName) {
            return null;
        }

        @Override
        public String getSimpleName() {
            return sourceCode.getSimpleName();
        }
    }

    private static final class UncompiledProcess implements Process {
        private final UncompiledScript script;
        private int tick = -1;

        UncompiledProcess(UncompiledScript script) {
            this.script = script;
        }

        @Override
        public ResultRecord getResult() {
            return NoOutputs.INSTANCE;
        }

        @Override
        public ScriptMeta getMeta() {
            return script;
        }

        @Override
        public int getPrefetch() {
            return 0;
        }

        @Override
        public int getCurrentTick() {
            return tick;
        }

        @Override
        public void advance() {
            tick++;
        }

        @Override
        public void compute() {
            throw ScriptException.of(List.of(script.compileError));
        }

        @Override
        public void reset() {
            tick = -1;
        }

        @Override
        public List<DomainSeries> getAllDomainSeries(String templateName) {
            return List.of();
        }
    }

    /** The result of a script without outputs: a record with no fields. */
    private enum NoOutputs implements ResultRecord {
        INSTANCE;

        @Override
        public ValueType getType() {
            return OtherType.REC;
        }

        @Override
        public ResultRecord getField(String name) {
            return null;
        }

        @Override
        public List<ResultRecord> getFields() {
            return List.of();
        }

        @Override
        public String getGeneratedName() {
            return "";
        }

        @Override
        public ResultSeries getSeries() {
            return null;
        }

        @Override
        public boolean isConst() {
            return true;
        }

        @Override
        public boolean isValueAvailable() {
            return false;
        }

        @Override
        public int getPrefetch() {
            return 0;
        }
    }

    private enum OtherType implements ValueType {
        ENUM,
        REC;

        @Override
        public boolean isNum() {
            return false;
        }

        @Override
        public boolean isBool() {
            return false;
        }

        @Override
        public boolean isStr() {
            return false;
        }

        @Override
        public boolean isEnum() {
            return this == ENUM;
        }

        @Override
        public boolean isRec() {
            return this == REC;
        }
    }

    private static final class ParamValue implements ScriptParamValue {
        private final Kind kind;
        private final ValueType type;
        private final Object value;

        ParamValue(Kind kind, ValueType type, Object value) {
            this.kind = kind;
            this.type = type;
            this.value = value;
        }

        @Override
        public Kind getKind() {
            return kind;
        }

        @Override
        public ValueType getType() {
            return type;
        }

        @Override
        public String getValueAsString() {
            return (String) value;
        }

        @Override
        public boolean getValueAsBoolean() {
            return (Boolean) value;
        }

        @Override
        public double getValueAsDouble() {
            return ((Number) value).doubleValue();
        }

        @Override
        public Enum<?> getValueAsEnum() {
            return (Enum<?>) value;
        }

        @Override
        public DomainSeriesTemplate getValueAsDomainSeriesTemplate() {
            return (DomainSeriesTemplate) value;
        }
    }

    private static final class TemplateBuilder implements DomainSeriesTemplate.Builder {
        private String simpleName;
        private ValueType resultType;
        private final Map<String, ScriptParamValue> params = new LinkedHashMap<>();
        private DomainSeriesDelegate.Provider provider;

        @Override
        public DomainSeriesTemplate.Builder setSimpleName(String simpleName) {
            this.simpleName = simpleName;
            return this;
        }

        @Override
        public DomainSeriesTemplate.Builder setResultType(ValueType resultType) {
            this.resultType = resultType;
            return this;
        }

        @Override
        public DomainSeriesTemplate.Builder addOptionalParam(String name, ValueType type, String defaultText) {
            Object defaultValue = type.isNum() ? (Object) Double.parseDouble(defaultText) : defaultText;
            params.put(name, new ParamValue(ScriptParamValue.Kind.CONST, type, defaultValue));
            return this;
        }

        @Override
        public DomainSeriesTemplate.Builder setDelegateProvider(DomainSeriesDelegate.Provider provider) {
            this.provider = provider;
            return this;
        }

        @Override
        public DomainSeriesTemplate build() {
            return new Template(simpleName, resultType, Map.copyOf(params), provider);
        }
    }

    private static final class Template implements DomainSeriesTemplate {
        private final String simpleName;
        private final ValueType resultType;
        private final Map<String, ScriptParamValue> params;
        private final DomainSeriesDelegate.Provider provider;

        Template(String simpleName, ValueType resultType, Map<String, ScriptParamValue> params,
                 DomainSeriesDelegate.Provider provider) {
            this.simpleName = simpleName;
            this.resultType = resultType;
            this.params = params;
            this.provider = provider;
        }

        @Override
        public String getSimpleName() {
            return simpleName;
        }

        @Override
        public ScriptParamValue getParamValue(String name) {
            return params.get(name);
        }

        @Override
        public String toString() {
            return simpleName + params.keySet() + ": " + resultType + " by " + provider;
        }
    }
}
