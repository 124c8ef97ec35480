/*
 * Exposes two pure script functions in the ts module that round a double to a number of decimal
 * places: Round rounds half-up and RoundDown rounds toward zero. Both go through BigDecimal and
 * return NaN and infinities unchanged.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions;

import com.fenvetro.dxsp.ji.Fun;
import com.fenvetro.dxsp.ji.In;
import com.fenvetro.dxsp.type.FunKind;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class ThinkScriptMathFunctions {

    /**
     * Rounds a number to a certain number of digits
     */
    @Fun(
            name = "Round",
            module = "ts",
            kind = FunKind.PURE,
            doc = "Rounds a number to a certain number of digits."
    )
    public static double Round(
            @In(name = "number", doc = "Defines the number to round.") double number,
            @In(name = "numberOfDigits", doc = "Defines the number of digits to which the number is rounded.") double numberOfDigits
    ) {
        // BigDecimal.valueOf rejects NaN and infinities with NumberFormatException, so those
        // values are returned as they are.
        if (!Double.isFinite(number)) {
            return number;
        }

        // valueOf works from the shortest decimal string of the double, so 2.345 with 2 digits
        // gives 2.35. The digit count is cut to an int, so 1.9 acts as 1. A negative count rounds
        // left of the point, e.g. 1250 with -2 gives 1300.
        return BigDecimal.valueOf(number)
                .setScale((int) numberOfDigits, RoundingMode.HALF_UP)
                .doubleValue();
    }

    /**
     * Rounds a number to a certain number of digits
     */
    @Fun(
            name = "RoundDown",
            module = "ts",
            kind = FunKind.PURE,
            doc = "Rounds a number to a certain number of digits."
    )
    public static double RoundDown(
            @In(name = "number", doc = "Defines the number to round.") double number,
            @In(name = "numberOfDigits", doc = "Defines the number of digits to which the number is rounded.") double numberOfDigits
    ) {

        if (!Double.isFinite(number)) {
            return number;
        }

        // DOWN truncates toward zero, so -2.349 with 2 digits gives -2.34.
        return BigDecimal.valueOf(number)
                .setScale((int) numberOfDigits, RoundingMode.DOWN)
                .doubleValue();
    }

    private ThinkScriptMathFunctions() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
