package com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor;

import com.fenvetro.dxchartpro.indicator.dxscript.CandlePeriodScriptUtilsKt;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums.AggregationPeriod;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums.Color;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles.PricePerRow;
import com.fathzer.soft.javaluator.StaticVariableSet;
import com.google.common.annotations.VisibleForTesting;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kotlin.Pair;

import lombok.EqualsAndHashCode;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Preprocessor for DxScript macros.
 * Currently supported special symbols:
 * # ( ) [ ] { }
 * Currently supported commands:
 * #define - define new macros
 * #include - add macros from external resource (dxh file)
 * #undef - undef macros
 */
public class DefinitionsProcessor extends SourceProcessor {
    private static final Logger log = LoggerFactory.getLogger(DefinitionsProcessor.class);
    /**
     * Matches runs of word characters; each match start is a candidate token position, and digits
     * are included so that numbers are skipped as whole runs rather than split.
     */
    private static final Pattern DELIMITERS_PATTERN = Pattern.compile("[a-zA-Z0-9_]+");
    /**
     * Shared sentinel meaning "no parameters parsed, nothing consumed"; callers must not modify
     * its array.
     */
    private static final Pair<String[], Integer> EMPTY_PARAMETERS = new Pair<>(new String[0], 0);
    private static final String OPENING_BRACES = "([{";
    private static final String CLOSING_BRACES = ")]}";
    private static final String ONE_LINE_COMMENT = "//";
    @VisibleForTesting
    static final String COMMAND_SPECIFIER = "#";
    @VisibleForTesting
    static final String DEFAULT_EXTENSION = ".dxh";
    @VisibleForTesting
    static final String COMMAND_DEFINE = "define";
    @VisibleForTesting
    static final String COMMAND_INCLUDE = "include";
    @VisibleForTesting
    static final String COMMAND_UNDEF = "undef";
    private static final Map<String, FreeConsumer<String, String, List<DefinitionDescription>>> CMD_HANDLERS =
        new HashMap<>();
    /**
     * The "#" pattern prints integers without a fraction; with at most ten fraction digits, 2.5
     * evaluates to "2.5" instead of "2" or "3".
     */
    private static final NumberFormat EVALUATION_DECIMAL_FORMAT =
        new DecimalFormat("#", DecimalFormatSymbols.getInstance(Locale.ROOT));
    private static final StaticVariableSet<Double> CONSTANTS = new StaticVariableSet<>();

    static {
        // Constants are registered as "EnumSimpleName.CONSTANT", for example "Color.RED", so
        // arithmetic in macro bodies can refer to them.
        addEnumConstants(PricePerRow.class, PricePerRow::getId);
        addEnumConstants(Color.class, Color::getScriptColor);
        addEnumConstants(AggregationPeriod.class, item -> CandlePeriodScriptUtilsKt.toScriptValue(item.getPeriod()));
        EVALUATION_DECIMAL_FORMAT.setMaximumFractionDigits(10);
        // Setup handlers for preprocessor directives
        CMD_HANDLERS.put(COMMAND_DEFINE, DefinitionsProcessor::processDefinition);
        CMD_HANDLERS.put(COMMAND_INCLUDE, DefinitionsProcessor::processInclude);
        CMD_HANDLERS.put(COMMAND_UNDEF, DefinitionsProcessor::processUndef);
    }

    public DefinitionsProcessor(Map<Integer, ChangeHistory> historyMap) {
        super(historyMap);
    }

    @Override
    public String process(String inputString) {
        return process(inputString, new ArrayList<>(), historyMap);
    }

    private static <T extends Enum<T>> void addEnumConstants(Class<T> aEnum, Function<T, Double> getter) {
        addEnumConstants(aEnum, aEnum.getSimpleName(), getter);
    }

    private static <T extends Enum<T>> void addEnumConstants(Class<T> aEnum, String namePrefix, Function<T, Double> getter) {
        boolean emptyPrefix = namePrefix == null || namePrefix.isEmpty();
        for (T value : aEnum.getEnumConstants()) {
            CONSTANTS.set(emptyPrefix ?  value.name() : namePrefix + "." + value.name(), getter.apply(value));
        }
    }

    @VisibleForTesting
    static String process(String src, List<DefinitionDescription> definitions,
        Map<Integer, ChangeHistory> historyMap)
    {
        // Line indexes used as historyMap keys are zero-based positions in this split array, so
        // the output must keep the same line count; a handled command becomes an empty line rather
        // than being removed.
        String[] lines = src.split("\n");
        for (int i = 0; i < lines.length; i++) {
            ChangeHistory history = historyMap != null ? new ChangeHistory() : null;
            String wasLine = lines[i];
            String strippedLine = wasLine.strip();
            // Any lines are allowed to be commented out.
            // Commented out lines are inserted into historyMap as is, but not checked for commands and substitutions.
            if (strippedLine.startsWith(ONE_LINE_COMMENT) && historyMap != null) {
                historyMap.put(i, history);
            } else {
                lines[i] = strippedLine.startsWith(COMMAND_SPECIFIER)
                    ? processCommands(lines[i], definitions, history)
                    : makeSubstitutions(lines[i], definitions, history);
                if (historyMap != null) {
                    historyMap.put(i, history);
                }
            }
        }
        return String.join("\n", lines);
    }

    /**
     * Process substitutions for a single line
     * @return new line with substitutions
     */
    @VisibleForTesting
    static String makeSubstitutions(String line, List<DefinitionDescription> definitions, Collection<ChangeHistoryItem> history) {
        return makeSubstitutions(line, definitions, history, null);
    }

    @VisibleForTesting
    static String makeSubstitutions(String line, List<DefinitionDescription> definitions, Collection<ChangeHistoryItem> history,
        DefinitionDescription barrierDefinition)
    {
        if (definitions.isEmpty()) { // nothing to do
            return line;
        }
        StringBuilder outLine = new StringBuilder();
        int processedPosition = 0;
        // Integer.MAX_VALUE means no barrier, so every definition is searchable.
        int barrierDefinitionIndex = barrierDefinition != null
            ? definitions.indexOf(barrierDefinition)
            : Integer.MAX_VALUE;
        int lengthDelta = 0;
        Matcher matcher = DELIMITERS_PATTERN.matcher(line);
        // a line may contain several tokens to be substituted
        while (matcher.find()) {
            int startPos = matcher.start();
            // Skips matcher hits that lie inside text already consumed, for example inside a
            // replaced call's parameter list.
            if (startPos < processedPosition) {
                continue;
            }
            // The token starts at the match position; it can be empty when the run begins with a
            // digit, and then no definition matches.
            String token = extractToken(line.substring(startPos), true);
            List<DefinitionDescription> descriptions = getDefinitions(definitions, token, barrierDefinitionIndex);
            if (descriptions.isEmpty()) { // no definitions for this token
                continue;
            }
            String restString = line.substring(startPos + token.length());
            // Overloads with the same name are tried in definition order; the first one whose
            // parameter count matches the parsed argument list wins.
            for (DefinitionDescription description : descriptions) {
                Pair<String[], Integer> parameters = extractParameters(restString, description);
                String[] parametersValues = parameters.getFirst();
                // A macro with parameters is not expanded when written without a matching
                // parenthesized argument list.
                if (parametersValues.length != description.getParamsCount()) {
                    continue;
                }
                // Process substitutions in the found parameters
                for (int i = 0; i < parametersValues.length; i++) {
                    parametersValues[i] = makeSubstitutions(parametersValues[i], definitions, null, barrierDefinition);
                }
                // Definition which has index lower than the barrier definition will be
                // used as a new barrier definition for all nested substitutions.
                // This will guarantee that substitutions will not enter into infinite loops.
                DefinitionDescription barrier = definitions.indexOf(description) < barrierDefinitionIndex
                    ? description
                    : barrierDefinition;
                String substitution = makeSubstitutions(createSubstitution(description, parametersValues),
                    definitions, null, barrier);
                outLine.append(line, processedPosition, startPos).append(substitution);
                // Advances past the token and its "(...)" argument list; parameters.getSecond()
                // already counts the closing parenthesis.
                processedPosition = startPos + token.length() + parameters.getSecond();
                if (history != null) {
                    history.add(new ChangeHistoryItem(
                        startPos + lengthDelta,
                        token.length() + parameters.getSecond(), substitution.length()));
                }
                lengthDelta += substitution.length() - token.length() - parameters.getSecond();
                break;
            }
        }
        outLine.append(line.substring(processedPosition));
        return outLine.toString();
    }

    /**
     * Find all acceptable definitions for token
     *
     * @param definitions definitions to search
     * @param name target name to search
     * @param barrierIndex search barrier
     * @return definitions with the given name placed before the barrier
     */
    private static List<DefinitionDescription> getDefinitions(List<DefinitionDescription> definitions, String name, int barrierIndex) {
        List<DefinitionDescription> result = new ArrayList<>();
        for (int i = 0; i < Math.min(barrierIndex, definitions.size()); i++) {
            DefinitionDescription definition = definitions.get(i);
            if (definition.name.equals(name)) {
                result.add(definition);
            }
        }
        return result;
    }

    /**
     * Extract parameters from the source line.
     * Process only case when parameters are directly placed in braces, like this: (expression1, expression2)
     *
     * @param string the input string to be processed
     * @param description definition description
     *
     * @return Pair of substrings which represents parameters and the number of symbols processed
     */
    @VisibleForTesting
    @NotNull
    static Pair<String[], Integer> extractParameters(String string, DefinitionDescription description) {
        // Parameterless definitions never consume following parentheses, so "NAME(x)" keeps "(x)"
        // after the expansion.
        if (description != null && description.getParamsCount() == 0 || string.isEmpty()) {
            return EMPTY_PARAMETERS;
        }
        int i = 0;
        if (string.charAt(i++) != '(') {
            return EMPTY_PARAMETERS;
        }
        Collection<String> values = new ArrayList<>();
        // With a null description, as in parsing a "#define" header, any number of parameters is
        // accepted.
        for (int paramIndex = 0; (description == null || paramIndex < description.getParamsCount()) && i < string.length(); ) {
            String value = extractSentence(string, i);
            // Fails when the argument is unbalanced or the closing ")" is missing before the end
            // of the string.
            if (value == null || (i += value.length()) == string.length()) {
                return EMPTY_PARAMETERS;
            }
            value = value.trim();
            char nextChar = string.charAt(i);
            if (nextChar == ',') {
                i++;
                values.add(value);
                paramIndex++;
            } else if (nextChar == ')') {
                values.add(value);
                break;
            } else {
                return EMPTY_PARAMETERS;
            }
        }
        // Example: for "(a, b) + c", the result is ["a","b"] with 6 characters consumed.
        return i < string.length() && string.charAt(i) == ')'
            ? new Pair<>(values.toArray(new String[0]), i + 1)
            : EMPTY_PARAMETERS;
    }

    /**
     * Extract sub-sentence from input sentence.
     * Substring should be ended (bounded) by comma, close brace, (or end of the input string).
     * Braces should be balanced as well as quotes
     *
     * @param string input string
     * @param initialPosition initial position for processing
     * @return sub sentence substring or null if operation failed
     */
    @VisibleForTesting
    static String extractSentence(String string, int initialPosition) {
        boolean quoted = false;
        // The stack holds indexes into OPENING_BRACES, so a closing brace must have the same index
        // as the most recent opening one.
        Stack<Integer> braces = new Stack<>();
        int position = initialPosition;
        while (position < string.length()) {
            char curChar = string.charAt(position);
            // Quotes toggle; braces and commas inside quotes are ignored. Escaped quotes are not
            // recognized.
            if (curChar == '"') {
                quoted = !quoted;
                position++;
            } else if (quoted) {
                position++;
            } else if ((curChar == ',' || curChar == ')') && braces.empty()) {
                return string.substring(initialPosition, position);
            } else {
                int index;
                if ((index = OPENING_BRACES.indexOf(curChar)) >= 0) {
                    braces.add(index);
                }
                if ((index = CLOSING_BRACES.indexOf(curChar)) >= 0) {
                    if (braces.empty() || braces.peek() != index) {
                        return null;
                    }
                    braces.pop();
                }
                position++;
            }
        }
        // Reaching the end without a terminator is accepted only when quotes and braces are
        // balanced.
        return !quoted && braces.empty() && position == string.length()
            ? string.substring(initialPosition)
            : null;
    }

    /**
     * Create substitution for a given definition and parameters
     *
     * @param description definition description
     * @param parameters set of parameters to be substituted into definition
     * @return substitution string
     */
    @VisibleForTesting
    static String createSubstitution(@NotNull DefinitionDescription description, String... parameters) {
        String value = description.definition;
        int searchStartPos = 0;
        boolean isUpdated;
        do {
            // new symbol->alias substitution string can be retrieved after previous step
            Matcher matcher = DELIMITERS_PATTERN.matcher(value);
            isUpdated = false;
            // Only one replacement happens per pass, and the matcher is then rebuilt because the
            // string has changed.
            while (!isUpdated && matcher.find()) {
                int startPos = matcher.start();
                int endPos = matcher.end();
                if (startPos < searchStartPos) { // skip already substituted text
                    continue;
                }
                String token = value.substring(startPos, endPos);
                for (int i = 0; i < description.getParamsCount() && !isUpdated; i++) {
                    if (token.equals(description.paramNames[i])) {
                        // Text just inserted from an argument is not rescanned, so an argument
                        // that looks like a parameter name is not replaced again.
                        searchStartPos = startPos + parameters[i].length();
                        value = value.substring(0, startPos) + parameters[i] + value.substring(endPos);
                        isUpdated = true;
                    }
                }
            }
        } while (isUpdated);
        // A body that turns into a pure numeric expression is folded to its value, for example
        // "2*3" becomes "6".
        return tryEvaluate(value);
    }

    /**
     * Calculate simple value
     * @param expression string representation
     * @return if expression could be evaluated put evaluated value into string
     */
    @VisibleForTesting
    static String tryEvaluate(String expression) {
        LocalizedEvaluator evaluator = new LocalizedEvaluator();
        try {
            return EVALUATION_DECIMAL_FORMAT.format(evaluator.evaluate(expression, CONSTANTS));
        } catch (Exception e) {
            return expression;
        }
    }

    /**
     * Extract sub-string which is continuously looks like a token:
     * either a symbol-alias or an alias like "parameter" etc., which may require substitution.<br/>
     * Alias can't start with a number.
     *
     * @param string input string
     * @param allowQuotes is quotes string as non-separatable token allowed
     * @return extracted substring
     */
    @VisibleForTesting
    @NotNull
    static String extractToken(@NotNull String string, boolean allowQuotes) {
        if (allowQuotes && string.startsWith("\"")) {
            // An unterminated quote makes the rest of the string one token.
            int endPos = string.indexOf('"', 1);
            return endPos == -1 ? string : string.substring(0, endPos + 1);
        }
        int i = 0;
        while (i < string.length() && (Character.isAlphabetic(string.charAt(i)) ||
            Character.isDigit(string.charAt(i)) || string.charAt(i) == '_'))
        {
            i++;
        }
        // Identifiers cannot start with a digit; an empty result marks the run as not
        // substitutable.
        if (i > 0 && Character.isDigit(string.charAt(0))) {
            return "";
        } else {
            return string.substring(0, i);
        }
    }

    /**
     * Process commands written at a user DX-script
     * @param string input string
     * @param definitions global definitions storage
     * @param history log of changes
     * @return modified line or empty line if command is successful
     */
    @VisibleForTesting
    static String processCommands(String string, List<DefinitionDescription> definitions, Collection<ChangeHistoryItem> history) {
        String workLine = string.strip();
        int position = skipSpaces(workLine, COMMAND_SPECIFIER.length()); // skip command stuff
        String command = extractToken(workLine.substring(position).trim(), false);
        position += command.length();
        position = skipSpaces(workLine, position);
        String argument = extractToken(workLine.substring(position), true);
        position += argument.length();
        FreeConsumer<String, String, List<DefinitionDescription>> handler = CMD_HANDLERS.get(command);
        // An unknown command or a handler that returns false leaves the line unchanged in the
        // output.
        if (handler != null && handler.accept(argument, workLine.substring(position), definitions)) {
            if (history != null) {
                // The whole original line is recorded as replaced by zero characters.
                history.add(new ChangeHistoryItem(0, string.length(), 0));
            }
            return "";
        } else {
            return string;
        }
    }

    private static int skipSpaces(CharSequence string, int position) {
        while (position < string.length() && Character.isWhitespace(string.charAt(position))) {
            position++;
        }
        return position;
    }

    private static boolean processDefinition(String parameter, String tailString, List<DefinitionDescription> definitions) {
        Pair<String[], Integer> parameters = extractParameters(tailString, null);
        int position = parameters.getSecond();
        // If no parameter list is found, the position is 0 and the whole tail becomes the body.
        DefinitionDescription newDefinition = new DefinitionDescription(parameter, parameters.getFirst(), tailString.substring(position).trim());
        Collection<DefinitionDescription> existing = getDefinitions(definitions, parameter, Integer.MAX_VALUE);
        for (DefinitionDescription definition : existing) {
            // Replaces only an overload with the same parameter count, so overloads that differ
            // only in arity can coexist.
            if (definition.name.equals(parameter) && definition.getParamsCount() == newDefinition.getParamsCount()) {
                log.warn("Definition override found for '{}'", parameter);
                definitions.remove(definition);
                break;
            }
        }
        // Appending keeps definition order, and that order determines the barrier for nested
        // expansion.
        definitions.add(newDefinition);
        return true;
    }

    /**
     * Handle include-command
     *
     * @param parameter name of a dx-script file (internal .dxh)
     * @param tailString should exist. For now it must not contain anything
     * @param definitions already registered condition
     * @return true if command execution has no errors, false otherwise
     */
    private static boolean processInclude(String parameter, String tailString, List<DefinitionDescription> definitions) {
        if (!tailString.isEmpty()) {
            log.warn("Wrong include directive format.");
            return false;
        }
        if (parameter.startsWith("\"")) {
            if (!parameter.endsWith("\"")) {
                log.warn("Invalid include resource name '{}'", parameter);
                return false;
            } else {
                parameter = parameter.substring(1, parameter.length() - 1);
            }
        }
        // A name without a dot gets ".dxh", so "#include foo" loads "foo.dxh".
        if (parameter.indexOf('.') < 0) { // extension hasn't been found
            parameter += DEFAULT_EXTENSION;
        }
        // The resource is resolved relative to the DxPreprocessor class's package unless the name
        // starts with "/".
        URL url = DxPreprocessor.class.getResource(parameter);
        if (url == null) {
            log.warn("Invalid include resource name '{}'", parameter);
            return false;
        }else {
            try (InputStream is = url.openStream()) {
                String content = new BufferedReader(new InputStreamReader(is)).lines().collect(Collectors.joining("\n"));
                // Definitions from the included file are added to the shared list; the included
                // text itself is discarded.
                process(content, definitions, new HashMap<>());
            }catch (Exception e){
                log.warn("Error including resource with name '{}'", parameter);
                return false;
            }
        }
        return true;
    }

    private static boolean processUndef(String parameter, String tailString, List<DefinitionDescription> definitions) {
        // Removes every overload of the name, whatever its parameter count.
        definitions.removeAll(getDefinitions(definitions, parameter, Integer.MAX_VALUE));
        return true;
    }

    /**
     * Definition representation for symbol-alias substitutions.
     * Substitution can contain parameters, like:
     * <code>#define <symbol>[(<parameter>)] [mappedExpr]</code><br/>
     * For instance: <code>#define matLong(period) mat(period, AggregationPeriod.MONTH)</code>
     */
    @VisibleForTesting
    @EqualsAndHashCode
    static class DefinitionDescription {
        private String name;
        private String[] paramNames;
        private String definition;

        public int getParamsCount() {
            return paramNames == null ? 0 : paramNames.length;
        }

        public DefinitionDescription(String name, String[] paramNames, String definition) {
            this.name = name;
            this.paramNames = paramNames;
            this.definition = definition;
        }
    }

    @FunctionalInterface
    private interface FreeConsumer<P, Q, R> {

        boolean accept(P p, Q q, R r);

    }
}
