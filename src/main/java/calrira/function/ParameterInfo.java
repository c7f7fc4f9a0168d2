/*
 * Holds the four facts a signature records about one parameter; they are set once in the
 * constructor and there are no setters.
 */
package calrira.function;

import calrira.expr.Expression;

import java.util.Vector;

/**
 * Describes one parameter of a function: its name, the names of the
 * constraints on its value, its default value and the name of its unit.
 * Any of them may be null.
 */
public class ParameterInfo {
	private String name;
	private Vector types;
	private Expression defaultValue;
	private String unitName;

	public ParameterInfo(String name, Vector types, Expression defaultValue,
						 String unitName) {
		this.name = name;
		// The Vector is kept as the same object, so changes the caller later makes to it show
		// through getTypes.
		this.types = types;
		this.defaultValue = defaultValue;
		this.unitName = unitName;
	}

	/** The name the argument is bound to, or null for an unnamed parameter. */
	public String getName() {
		return name;
	}

	/** A Vector of constraint names, or null if the parameter is unconstrained. */
	public Vector getTypes() {
		return types;
	}

	/** The value used when the argument is not passed, or null if it must be passed. */
	public Expression getDefaultValue() {
		return defaultValue;
	}

	/** The name of the unit the argument is given in, or null. */
	public String getUnitName() {
		return unitName;
	}
}
