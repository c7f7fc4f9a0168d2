package calrira.units;

/**
 *  A general exception in defining a unit.
 */

public class UnitException extends Exception {
}
