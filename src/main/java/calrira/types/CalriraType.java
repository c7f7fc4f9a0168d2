package calrira.types;

import calrira.function.FunctionTable2;

/**
 * The type of a Java object seen from Calrira: the table of the methods
 * that can be called on it.
 */
public interface CalriraType extends FunctionTable2 {
}
