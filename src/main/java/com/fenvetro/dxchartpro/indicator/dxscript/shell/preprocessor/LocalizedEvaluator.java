/*
 * Extends javaluator's double evaluator with six comparison operators that give 1 for true and 0
 * for false. It parses number literals with a US-locale format whose decimal separator is forced
 * to '.', so the result does not depend on the default locale. The equality operators have
 * precedence -1 and the relational ones have 0, both below the default arithmetic operators. So
 * "1+2<4" is read as 3<4 and gives 1. "1<2==1" groups as (1<2)==1, which also gives 1.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor;

import com.fathzer.soft.javaluator.DoubleEvaluator;
import com.fathzer.soft.javaluator.Operator;
import com.fathzer.soft.javaluator.Parameters;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

/**
 * Operator-based evaluator with localization support
 */
public class LocalizedEvaluator extends DoubleEvaluator {
    public static final Operator EQ_OPERATOR = new Operator("==", 2,
        Operator.Associativity.LEFT, -1);
    public static final Operator NEQ_OPERATOR = new Operator("!=", 2,
        Operator.Associativity.LEFT, -1);
    public static final Operator LT_OPERATOR = new Operator("<", 2,
        Operator.Associativity.LEFT, 0);
    public static final Operator GT_OPERATOR = new Operator(">", 2,
        Operator.Associativity.LEFT, 0);
    public static final Operator LE_OPERATOR = new Operator("<=", 2,
        Operator.Associativity.LEFT, 0);
    public static final Operator GE_OPERATOR = new Operator(">=", 2,
        Operator.Associativity.LEFT, 0);

    /**
     * Each evaluator holds its own DecimalFormat, since DecimalFormat keeps parse state and should
     * not be shared across threads.
     */
    private final DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);

    public LocalizedEvaluator() {
        super(getAdjustedParameters(), true);
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        format.setDecimalFormatSymbols(symbols);
    }

    private static Parameters getAdjustedParameters() {
        Parameters parameters = getDefaultParameters();
        parameters.add(EQ_OPERATOR);
        parameters.add(NEQ_OPERATOR);
        parameters.add(GT_OPERATOR);
        parameters.add(LT_OPERATOR);
        parameters.add(GE_OPERATOR);
        parameters.add(LE_OPERATOR);
        return parameters;
    }

    @Override
    protected Double toValue(String literal, Object evaluationContext) {
        try {
            // NumberFormat.parse reads a number from the start of the literal and throws
            // ParseException if none is found, which is turned into IllegalArgumentException here.
            return format.parse(literal).doubleValue();
        } catch (ParseException e) {
            throw new IllegalArgumentException(literal + " is not a number");
        }
    }

    @Override
    protected Double evaluate(Operator operator, Iterator<Double> operands, Object evaluationContext) {
        // Any operator other than the six comparisons keeps the base arithmetic behaviour.
        if (!(Objects.equals(operator, EQ_OPERATOR) || Objects.equals(operator, NEQ_OPERATOR)
                || Objects.equals(operator, GT_OPERATOR) || Objects.equals(operator, LT_OPERATOR)
                || Objects.equals(operator, GE_OPERATOR) || Objects.equals(operator, LE_OPERATOR)))
        {
            return super.evaluate(operator, operands, evaluationContext);
        }
        // The left operand is taken first. Double.compare treats NaN as equal to itself and
        // greater than any other value, and treats -0.0 as less than 0.0, so these operators
        // differ from Java's == and < in those cases.
        int result = Double.compare(operands.next(), operands.next());
        return (Objects.equals(operator, EQ_OPERATOR) && result == 0
            || Objects.equals(operator, NEQ_OPERATOR) && result != 0
            || Objects.equals(operator, GT_OPERATOR) && result > 0
            || Objects.equals(operator, LT_OPERATOR) && result < 0
            || Objects.equals(operator, GE_OPERATOR) && result >= 0
            || Objects.equals(operator, LE_OPERATOR) && result <= 0)
                ? 1.
                : 0.;
    }
}
