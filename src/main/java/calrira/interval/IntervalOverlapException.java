/*
 * Builds an error whose message names both bounds found overlapping during an interval comparison.
 */
package calrira.interval;

import calrira.errors.CalriraException;

public class IntervalOverlapException extends CalriraException {
    public IntervalOverlapException(RealValue lower, RealValue upper) {
        super("Overlap when comparing intervals: " + " " + lower.toString() + "," + upper.toString());
    }
}
