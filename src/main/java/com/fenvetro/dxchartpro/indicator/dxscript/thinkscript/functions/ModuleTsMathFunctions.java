/*
 * Offers three script functions that round a number to a given count of decimal digits: half up,
 * toward zero, or away from zero. All of them go through BigDecimal, except that Round with zero
 * digits and a value within long range uses Math.round.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions;

import com.fenvetro.dxsp.ji.Fun;
import com.fenvetro.dxsp.ji.In;

import java.math.BigDecimal;
import java.math.RoundingMode;

import static com.fenvetro.dxsp.type.FunKind.PURE;

/**
 * Math functions module.
 */
public final class ModuleTsMathFunctions {

    @Fun(
            name = "Round",
            module = "ts",
            kind = PURE,
            doc = "Rounds a number to a certain number of digits."
    )
    public static double Round(
            @In(name = "number", doc = "Defines the number to round.") double number,
            @In(name = "numberOfDigits", doc = "Defines the number of digits to which the number is rounded.")
                    double numberOfDigits)
    {
        // NaN fails the comparison and infinities exceed the limit, so both go to roundEx, which
        // returns them unchanged; Math.round rounds halves toward positive infinity, so -2.5 gives
        // -2.
        if (numberOfDigits == 0.0 && Math.abs(number) < Long.MAX_VALUE) {
            return Math.round(number);
        }

        return roundEx(number, numberOfDigits, RoundingMode.HALF_UP);
    }

    @Fun(
            name = "RoundDown",
            module = "ts",
            kind = PURE,
            doc = "Rounds a number down to a certain number of digits."
    )
    public static double RoundDown(
            @In(name = "number", doc = "Defines the number to round.") double number,
            @In(name = "numberOfDigits", doc = "Defines the number of digits to which the number is rounded.")
                    double numberOfDigits)
    {
        // DOWN cuts toward zero, so -1.29 rounded to 1 digit gives -1.2.
        return roundEx(number, numberOfDigits, RoundingMode.DOWN);
    }

    @Fun(
            name = "RoundUp",
            module = "ts",
            kind = PURE,
            doc = "Rounds a number up to a certain number of digits."
    )
    public static double RoundUp(
            @In(name = "number", doc = "Defines the number to round.") double number,
            @In(name = "numberOfDigits", doc = "Defines the number of digits to which the number is rounded.")
                    double numberOfDigits)
    {
        // UP moves away from zero, so 1.21 rounded to 1 digit gives 1.3.
        return roundEx(number, numberOfDigits, RoundingMode.UP);
    }

    private static double roundEx(double number, double numberOfDigits, RoundingMode mode) {
        if (Double.isFinite(number)) {
            // BigDecimal.valueOf uses the shortest decimal text of the double, so 2.675 rounded to
            // 2 digits gives 2.68; the digit count is truncated to int, and a negative count
            // rounds left of the point, so 1234 with -2 gives 1200.
            return BigDecimal.valueOf(number).setScale((int) numberOfDigits, mode).doubleValue();
        }
        return number;
    }

    private ModuleTsMathFunctions() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
