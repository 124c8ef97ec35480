/*
 * Runs a line-by-line macro preprocessor over script source. process splits the text on newlines.
 * Lines whose stripped form starts with "#" go to processCommands, which dispatches define,
 * include and undef through CMD_HANDLERS; every other line goes to makeSubstitutions, which
 * replaces defined names and their bracket-aware argument lists, expanding recursively. A single
 * mutable definitions list is threaded through every call and grows in source order, and an
 * include feeds a resource file's directives into that same list. Each expanded body is offered to
 * an arithmetic evaluator that knows enum constants, and per-line change records go into
 * historyMap keyed by line index.
 */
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
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kotlin.Pair;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Definitions processor performs substitution of value definitions in dxScript code.
 * The following macros can be used:
 * #include filename  - load and process definitions from the file with specified name.
 * #define name(parameter names ...) new name.
 * #undef name
 * Definitions can have parameters (names).
 */
public class DefinitionsProcessor extends SourceProcessor {

    private static final Logger log = LoggerFactory.getLogger(DefinitionsProcessor.class);
    /**
     * Matches runs of ASCII letters, digits and underscores; these runs mark candidate positions
     * where a defined name may start.
     */
    private static final Pattern DELIMITERS_PATTERN = Pattern.compile("[a-zA-Z0-9_]+");
    /**
     * Shared result meaning "no argument list parsed": no values and zero characters consumed.
     */
    private static final Pair<String[], Integer> EMPTY_PARAMETERS = new Pair<>(new String[0], 0);
    /**
     * A matching pair shares an index in these two strings, so extractSentence can push and
     * compare indexes.
     */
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
    private static final Map<String, FreeConsumer<String, String, List<DefinitionDescription>>> CMD_HANDLERS = new HashMap<>();
    /**
     * Root-locale symbols keep '.' as the separator, and the "#" pattern has no grouping; with the
     * 10 fraction digits set below, 3.0 formats as "3" and 0.5 as "0.5".
     */
    private static final NumberFormat EVALUATION_DECIMAL_FORMAT = new DecimalFormat("#", DecimalFormatSymbols.getInstance(Locale.ROOT));
    /**
     * Holds names such as "Color.X" mapped to doubles, which tryEvaluate passes to the evaluator.
     */
    private static final StaticVariableSet<Double> CONSTANTS = new StaticVariableSet<>();

    // Predefined constants
    static {
        addEnumConstants(PricePerRow.class, PricePerRow::getId);
        addEnumConstants(Color.class, Color::getScriptColor);
        addEnumConstants(AggregationPeriod.class, item -> CandlePeriodScriptUtilsKt.toScriptValue(item.getPeriod()));

        EVALUATION_DECIMAL_FORMAT.setMaximumFractionDigits(10);
        // Keys are the command word exactly as read after "#", so matching is case-sensitive.
        CMD_HANDLERS.put(COMMAND_DEFINE, DefinitionsProcessor::processDefinition);
        CMD_HANDLERS.put(COMMAND_INCLUDE, DefinitionsProcessor::processInclude);
        CMD_HANDLERS.put(COMMAND_UNDEF, DefinitionsProcessor::processUndef);
    }

    public DefinitionsProcessor(Map<Integer, ChangeHistory> historyMap) {
        super(historyMap);
    }

    @Override
    public String process(UUID uuid, String inputString) {
        // Each call starts with an empty definitions list, so definitions never carry over between
        // calls, while history goes into this instance's map.
        return process(inputString, new ArrayList<>(), historyMap);
    }

    private static <T extends Enum<T>> void addEnumConstants(Class<T> aEnum, Function<T, Double> getter) {
        addEnumConstants(aEnum, aEnum.getSimpleName(), getter);
    }

    private static <T extends Enum<T>> void addEnumConstants(Class<T> aEnum, String namePrefix,
        Function<T, Double> getter) {
        // A null or empty prefix registers bare constant names; otherwise names take the form
        // "Prefix.CONSTANT".
        boolean emptyPrefix = namePrefix == null || namePrefix.isEmpty();
        for (T value : aEnum.getEnumConstants()) {
            CONSTANTS.set(emptyPrefix ? value.name() : namePrefix + "." + value.name(), getter.apply(value));
        }
    }

    @VisibleForTesting
    static String process(String src, List<DefinitionDescription> definitions,
        Map<Integer, ChangeHistory> historyMap)
    {
        // String.split drops trailing empty strings, so trailing newlines are not present in the
        // joined result.
        String[] lines = src.split("\n");
        for (int i = 0; i < lines.length; i++) {
            // One fresh history per line; it stays null when no map is kept, which turns off
            // recording further down.
            ChangeHistory history = (historyMap != null) ? new ChangeHistory() : null;
            String wasLine = lines[i];
            String strippedLine = wasLine.strip();

            // skip commented lines
            if (strippedLine.startsWith(ONE_LINE_COMMENT) && historyMap != null) {
                historyMap.put(i, history);
                continue;
            }

            // The original, unstripped line is passed on so history positions stay relative to it.
            lines[i] = strippedLine.startsWith(COMMAND_SPECIFIER) ?
                processCommands(lines[i], definitions, history) : makeSubstitutions(lines[i], definitions, history);
            if (historyMap != null) {
                historyMap.put(i, history);
            }
        }

        // Handled directive lines become empty strings rather than being removed, so line indexes
        // in historyMap still match the output.
        return String.join("\n", lines);
    }

    /**
     * Makes substitutions of terms in the specified line according to the information
     * from the specified {@code definitions} list and returns the result.
     *
     * @param line line to be processed
     * @param definitions list of term definitions
     * @param history change history to be filled
     */
    @VisibleForTesting
    static String makeSubstitutions(String line, List<DefinitionDescription> definitions,
        Collection<ChangeHistoryItem> history)
    {
        return makeSubstitutions(line, definitions, history, null);
    }

    @VisibleForTesting
    static String makeSubstitutions(String line, List<DefinitionDescription> definitions,
        Collection<ChangeHistoryItem> history, DefinitionDescription barrierDefinition)
    {

        if (definitions.isEmpty()) {
            return line;
        }

        StringBuilder outLine = new StringBuilder();
        int processedPosition = 0;
        // Only definitions stored before this index are eligible. MAX_VALUE means the whole list.
        int barrierDefinitionIndex = barrierDefinition != null ? definitions.indexOf(barrierDefinition) : Integer.MAX_VALUE;
        // Running difference between output and input length, so history positions are in output
        // coordinates. For "X + X" with X defined as 10, the items are (0,1,2) and then (5,1,2).
        int lengthDelta = 0;
        Matcher matcher = DELIMITERS_PATTERN.matcher(line);

        while (matcher.find()) {
            int startPos = matcher.start();
            // skip matches in already processed regions
            if (startPos < processedPosition) {
                continue;
            }

            // extractToken also accepts non-ASCII letters, so the token can run past the regex
            // match, e.g. "abé" gives "abé".
            String token = extractToken(line.substring(startPos), true);
            // Several definitions can share a name with different parameter counts. They are tried
            // oldest first, and the first whose count matches the arguments wins.
            List<DefinitionDescription> descriptions = getDefinitions(definitions, token, barrierDefinitionIndex);
            if (descriptions.isEmpty()) {
                continue;
            }
            String restString = line.substring(startPos + token.length());

            // attempt substitution
            for (DefinitionDescription description : descriptions) {
                // Arguments are recognised only when "(" follows the name directly. A
                // zero-parameter name consumes no arguments, so "F(1)" becomes F's body followed
                // by "(1)".
                Pair<String[], Integer> parameters = extractParameters(restString, description);
                String[] parametersValues = parameters.getFirst();
                // For example, a two-parameter definition used as "F(1)" is skipped. If nothing
                // matches, the token is kept as written.
                if (parametersValues.length != description.getParamsCount()) {
                    continue;
                }
                // apply definitions to the parameter values
                for (int i = 0; i < parametersValues.length; i++) {
                    // Arguments are expanded under the caller's barrier before insertion, and they
                    // produce no history.
                    parametersValues[i] = makeSubstitutions(parametersValues[i], definitions, null, barrierDefinition);
                }
                // The body is expanded using only definitions older than the one being applied.
                // This stops self-reference and cycles: with A defined as B and B defined as A+1,
                // expanding B reaches A, and A's body can no longer see B.
                DefinitionDescription barrier = (definitions.indexOf(description) < barrierDefinitionIndex) ? description : barrierDefinition;
                String substitution = makeSubstitutions(createSubstitution(description, parametersValues), definitions, null,
                    barrier);
                outLine.append(line, processedPosition, startPos).append(substitution);
                // Skips the name plus its "(...)", whose length includes the closing parenthesis.
                processedPosition = startPos + token.length() + parameters.getSecond();
                if (history != null) {
                    history.add(new ChangeHistoryItem(startPos + lengthDelta, token.length() + parameters.getSecond(), substitution.length()));
                }
                lengthDelta = lengthDelta + substitution.length() - token.length() - parameters.getSecond();
                break;
            }
        }

        outLine.append(line.substring(processedPosition));
        return outLine.toString();
    }

    /**
     * Returns matches in list order, looking only below barrierIndex.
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
     * Extracts parameters from the specified string, related to a given definition.
     *
     * @param string string containing term invocation
     * @param description term definition description
     *
     * @return extracted parameters and the length of the processed string
     */
    @VisibleForTesting
    @NotNull
    static Pair<String[], Integer> extractParameters(String string, DefinitionDescription description) {
        // && binds tighter than ||, so a null description, as used by #define, always goes on to
        // parse whenever the string is non-empty.
        if (description != null &&
            description.getParamsCount() == 0 ||
            string.isEmpty())
        {
            return EMPTY_PARAMETERS;
        }

        int i = 0;
        if (string.charAt(i++) != '(') {
            return EMPTY_PARAMETERS;
        }

        Collection<String> values = new ArrayList<>();
        int paramIndex = 0;
        // With no description, any number of values is read; this is how #define collects its
        // parameter names.
        while ((description == null || paramIndex < description.getParamsCount()) &&
            i < string.length())
        {
            String value = extractSentence(string, i);
            if (value == null) {
                return EMPTY_PARAMETERS;
            }
            i += value.length();
            // A sentence that runs to the end of the string means no closing parenthesis was
            // found, so the parse fails.
            if (i == string.length()) {
                return EMPTY_PARAMETERS;
            }
            value = value.trim();
            char nextChar = string.charAt(i);
            // When the expected count is reached after a comma, the loop exits and the check below
            // fails, so extra arguments reject the match. An empty "()" yields one empty value.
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

        // For "(a, f(b,c)) + 1" this returns ["a", "f(b,c)"] and 11, the length consumed including
        // the closing parenthesis.
        return i < string.length() && string.charAt(i) == ')' ? new Pair<>(values.toArray(new String[0]), i + 1) : EMPTY_PARAMETERS;
    }

    /**
     * Tries to extract single sentence starting at the specified initialPosition.
     *
     * @param string input string
     * @param initialPosition initial position in the input string
     *
     * @return extracted sentence or null if a sentence cannot be parsed
     */
    @VisibleForTesting
    static String extractSentence(String string, int initialPosition) {
        // Inside double quotes, braces and separators are ignored. The stack records which opening
        // brace is still pending.
        boolean quoted = false;
        Stack<Integer> braces = new Stack<>();
        int position = initialPosition;
        while (position < string.length()) {
            char curChar = string.charAt(position);
            // suppress any parsing if there are any pending quotes
            if (curChar == '"') {
                quoted = !quoted;
                position++;
                continue;
            }

            if (quoted) {
                position++;
                continue;
            }

            // Only a top-level ',' or ')' ends a sentence; ']' and '}' just close brackets.
            if ((curChar == ',' || curChar == ')') &&
                braces.empty())
            {
                return string.substring(initialPosition, position);
            }

            int index;
            if ((index = OPENING_BRACES.indexOf(curChar)) >= 0) {
                braces.add(index);
            }

            if ((index = CLOSING_BRACES.indexOf(curChar)) >= 0) {
                // A closing brace that does not match the innermost open one makes the whole
                // sentence unparsable.
                if (braces.empty() || braces.peek() != index) {
                    return null;
                }
                braces.pop();
            }

            position++;
        }

        // if we reach end of the string than there can be only a case
        // when sequence is not quoted and all braces are closed
        if (!quoted && braces.empty() && position == string.length()) {
            return string.substring(initialPosition);
        } else {
            return null;
        }
    }

    /**
     * @param description description of the definition to be substituted.
     * @param parameters   definition parameters.
     * @return substitution
     */
    @VisibleForTesting
    static String createSubstitution(@NotNull DefinitionDescription description, String... parameters) {
        // Replaces one parameter occurrence per pass and then rescans with a new matcher.
        // searchStartPos skips text that was already inserted, so argument text is never rescanned
        // for parameter names. SQ(x) = x*x with argument "x+1" becomes "x+1*x+1". parameters must
        // hold at least getParamsCount() entries.
        String value = description.definition;
        int searchStartPos = 0;
        boolean isUpdated;
        do {
            Matcher matcher = DELIMITERS_PATTERN.matcher(value);
            isUpdated = false;
            while (!isUpdated && matcher.find()) {
                int startPos = matcher.start();
                int endPos = matcher.end();
                if (startPos < searchStartPos) {
                    continue;
                }

                String token = value.substring(startPos, endPos);
                for (int i = 0; i < description.getParamsCount() && !isUpdated; i++) {
                    if (token.equals(description.paramNames[i])) {
                        searchStartPos = startPos + parameters[i].length();
                        value = value.substring(0, startPos) +
                            parameters[i] +
                            value.substring(endPos);
                        isUpdated = true;
                    }
                }
            }
        } while (isUpdated);

        return tryEvaluate(value);
    }

    @VisibleForTesting
    static String tryEvaluate(String expression) {
        // Any evaluation failure returns the text unchanged, so non-arithmetic bodies pass through
        // as written.
        LocalizedEvaluator evaluator = new LocalizedEvaluator();
        try {
            return EVALUATION_DECIMAL_FORMAT.format(evaluator.evaluate(expression, CONSTANTS));
        } catch (Exception e) {
            return expression;
        }
    }

    /**
     * Extracts token starting at the specified position.
     * @param string input string.
     * @param allowQuotes if {@code true} than quoted list of characters allowed as token.
     * @return extracted token or an empty string if no token extracted.
     */
    @VisibleForTesting
    @NotNull
    static String extractToken(@NotNull String string, boolean allowQuotes) {
        // A quoted token runs through the closing quote, or to the end if the quote is
        // unterminated. Otherwise the token is the leading run of letters, digits and underscores;
        // a run starting with a digit gives "", so "12ab" gives "" and "abc(1)" gives "abc".
        int i;
        if (allowQuotes && string.startsWith("\"")) {
            int endPos = string.indexOf('"', 1);
            return endPos == -1 ? string : string.substring(0, endPos + 1);
        }
        for (i = 0; i < string.length() &&
            (Character.isAlphabetic(string.charAt(i)) ||
                Character.isDigit(string.charAt(i)) ||
                string.charAt(i) == '_'); i++)
        {
        }

        if (i > 0 && Character.isDigit(string.charAt(0))) {
            return "";
        } else {
            return string.substring(0, i);
        }
    }

    @VisibleForTesting
    static String processCommands(String string, List<DefinitionDescription> definitions,
        Collection<ChangeHistoryItem> history)
    {
        // For "  #define  SQ(x) x*x" the command is "define", the argument is "SQ", and the tail
        // passed on is "(x) x*x".
        String workLine = string.strip();
        int position = skipSpaces(workLine, COMMAND_SPECIFIER.length());
        // Spaces between '#' and the command are allowed, and they are skipped before the command
        // is read.
        String command = extractToken(workLine.substring(position).trim(), false);
        position += command.length();
        position = skipSpaces(workLine, position);
        String argument = extractToken(workLine.substring(position), true);
        position += argument.length();

        FreeConsumer<String, String, List<DefinitionDescription>> handler = CMD_HANDLERS.get(command);
        // An unknown command or a failing handler leaves the line untouched, and no substitutions
        // are applied to it.
        if (handler != null && handler.accept(argument, workLine.substring(position), definitions)) {
            if (history != null) {
                history.add(new ChangeHistoryItem(0, string.length(), 0));
            }

            // A handled directive becomes an empty line, recorded as one change covering the whole
            // original line.
            return "";
        } else {
            return string;
        }
    }

    private static int skipSpaces(CharSequence string, int position) {
        while (position < string.length() &&
            Character.isWhitespace(string.charAt(position)))
        {
            position++;
        }

        return position;
    }

    private static boolean processDefinition(String parameter, String tailString,
        List<DefinitionDescription> definitions)
    {
        // Parameter names must follow the name immediately: "#define F (x) x" defines F with no
        // parameters and the body "(x) x", while "#define N 10" gives the body "10".
        Pair<String[], Integer> parameters = extractParameters(tailString, null);
        int position = parameters.getSecond();
        DefinitionDescription newDefinition = new DefinitionDescription(parameter,
            parameters.getFirst(), tailString.substring(position).trim());
        // replace a previous definition with the same name and parameter count
        Collection<DefinitionDescription> existing = getDefinitions(definitions, parameter, Integer.MAX_VALUE);
        for (DefinitionDescription definition : existing) {
            if (definition.name.equals(parameter) &&
                definition.getParamsCount() == newDefinition.getParamsCount())
            {
                log.warn("Definition override found for '{}'", parameter);
                definitions.remove(definition);
                break;
            }
        }
        // The new entry goes to the end of the list, so its body can expand every definition made
        // before it.
        definitions.add(newDefinition);

        return true;
    }

    private static boolean processInclude(String parameter, String tailString, List<DefinitionDescription> definitions) {
        // Anything after the name fails the directive. An unquoted name is cut at the first
        // non-token character, so "foo.dxh" needs quotes; otherwise ".dxh" is left as the tail.
        if (!tailString.isEmpty()) {
            log.warn("Wrong {} directive format.", COMMAND_INCLUDE);
            return false;
        }

        // strip surrounding quotes from the resource name
        if (parameter.startsWith("\"")) {
            if (!parameter.endsWith("\"")) {
                log.warn("Invalid {} resource name '{}'", COMMAND_INCLUDE, parameter);
                return false;
            }
            parameter = parameter.substring(1, parameter.length() - 1);
        }

        // add default extension if needed
        if (parameter.indexOf('.') < 0) {
            parameter += DEFAULT_EXTENSION;
        }

        // Resolved by Class.getResource: names are relative to DxPreprocessor's package unless
        // they start with "/".
        URL url = DxPreprocessor.class.getResource(parameter);
        if (url == null) {
            log.warn("Invalid {} resource name '{}'", COMMAND_INCLUDE, parameter);
            return false;
        }

        try (InputStream is = url.openStream()) {
            String content = new BufferedReader(new InputStreamReader(is)).lines()
                .collect(Collectors.joining("\n"));
            // The processed text is discarded; only the definitions the file adds to the shared
            // list are kept. The reader uses the platform default charset.
            process(content, definitions, new HashMap<>());
        } catch (Exception e) {
            log.warn("Error including resource with name '{}'", parameter);
            return false;
        }

        return true;
    }

    private static boolean processUndef(String parameter, String tailString, List<DefinitionDescription> definitions) {
        // Removes every definition with that name whatever its parameter count, and succeeds even
        // when there is none, so the line is always blanked.
        definitions.removeAll(getDefinitions(definitions, parameter, Integer.MAX_VALUE));

        return true;
    }

    @VisibleForTesting
    @EqualsAndHashCode
    @AllArgsConstructor
    static class DefinitionDescription {
        /**
         * Lombok-generated equality is what indexOf and remove use. processDefinition keeps at
         * most one entry per name and parameter count.
         */
        private String name;
        private String[] paramNames;
        private String definition;

        public int getParamsCount() {
            // extractParameters never returns a null array, so a null paramNames arises only from
            // direct construction.
            return paramNames == null ? 0 : paramNames.length;
        }
    }

    @FunctionalInterface
    private interface FreeConsumer<P, Q, R> {
        /**
         * Returns true when the directive was handled; processCommands then blanks its line.
         */
        boolean accept(P parameter, Q tailString, R definitions);
    }
}
