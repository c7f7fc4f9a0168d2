/*
 * A checked exception that adds nothing to Exception itself.
 */
package calrira.units;

public class UnitException2 extends java.lang.Exception {

}
