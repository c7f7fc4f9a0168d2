package calrira.expr;

import java.util.Vector;
import calrira.rule.MatchContext;

/**
 *  Represents the declaration of a variable, optionally with constraints.
 *
 *  This is implemented as a node with a single child (the value, which can
 *  be UndefinedExpression, if not explicitly set).  The name of the variable
 *  and the list of constraint expressions are part of this object; they can
 *  be retrieved with the getVariableName() and getConstraints() accessors.
 *
 */

public class VariableDeclaration extends NonTerminalExpression {

    /**
     *  The name of the variable that is declared
     */
    private String variableName;

    /**
     *  The list of constraints to the declaration of this variable.
     */
    private Vector constraints;

    /**
     *  Flag indicating whether this variable declaration has an initial
     *  value.  Set to "true" at construction if an initial value is specified.
     */
    private boolean hasInitialValue;

    /**
     *  Creates a new VariableDeclaration with the given name, constraints
     *  and initial value (which can be null).
     */
    public VariableDeclaration(String variableName,
                               Vector constraints,
                               Expression initialValue) {
        // There is always exactly one child, either the value or a placeholder, so getArg(0) is
        // valid whichever way the object was built.
        super(1);
        if (initialValue != null) {
            hasInitialValue = true;
            addChild(initialValue);
        } else {
            hasInitialValue = false;
            // Add child as a place-holder.  initialValue() returns the
            // UndefinedExpression singleton in this case.
            addChild(UndefinedExpression.INSTANCE);
        }
        this.variableName = variableName;
        this.constraints = constraints;
    }

    /**
     *  A convenience constructor for making a simple variable declaration
     *  from a function call.
     */
    public VariableDeclaration(VariableDefinition fc) {
        // The call's arguments become the constraint list, and its body becomes the initial value.
        this(fc.getName(), fc.getArguments(), fc.getBody());
    }

    public Expression evaluate(Environment env) throws ExpressionException {
        // The initial value is evaluated at each evaluation of the declaration, not once at
        // construction.
        Accumulator accum = env.defineLocalConstrained(variableName,
                            constraints, initialValue(env));
        return accum.result();
    }

    public boolean isConstant() {
        return false;
    }

    /**
     *  Retrieves the name of the variable being declared
     */
    public String getVariableName() {
        return variableName;
    }

    /**
     *  Retrieves the constraints to this variable.
     */
    public Vector getConstraints() {
        return constraints;
    }

    /**
     *  Treats the given expression as a list of constraints for the
     *  given variable and returns a vector with a string for each constraint
     *  found.  Throws an ArgumentException with a descriptive error
     *  message for the given variable if the constraint expression is
     *  improperly formatted.
     *
     *  @param varName the name of the variable for which constraint names
     *    will be extracted.
     *  @param expr the expression of the list of constraints.  This must
     *    be an ArrayExpression of constraint names.
     *
     *  @return a Vector containing a string for each constraint.
     */
    public static Vector constraintNamesOf(String varName, Expression expr)
    throws ArgumentException {
        // Only an array of bare symbols is accepted. For example, [positive, integer] yields the
        // strings "positive" and "integer".
        if (expr instanceof ArrayExpression2) {
            ArrayExpression2 array = (ArrayExpression2)expr;
            int fCount = array.getArgCount();

            Vector newConstraints = new Vector(fCount);

            for (int fI = 0; fI < fCount; ++fI) {
                Expression c;
                try {
                    c = array.getArg(fI);
                } catch (ExpressionFailure ife) {
                    throw new ArgumentException("When declaring constraints for variable " +
                                                varName + ", got a weird InvalidChildException: \n" + ife,
                                                expr);
                }
                // Any element that is not a symbol rejects the whole list, so no partial vector is
                // ever returned.
                if (!(c instanceof SymbolExpression)) {
                    throw new ArgumentException("Constraint in declaration for variable " +
                                                varName + " is not a constraint name.", c);
                }
                newConstraints.addElement(((SymbolExpression)c).getName());
            }
            return newConstraints;
        } else {
            throw new ArgumentException("Constraints in declaration of variable " +
                                        varName + " is not a constraint name.", expr);
        }
    }

    /**
     *  Returns the initial value of the variable being declared in the
     *  given environment.  If no initial value has been specified for this
     *  variable declaration, returns the singleton
     *  UndefinedExpression.INSTANCE.
     *
     *  @param env the environment in which the initial value will be evaluated
     */
    public Expression initialValue(Environment env) throws ExpressionException {
        // The placeholder child is never evaluated. The flag alone decides whether getArg(0) is
        // used.
        if (hasInitialValue)
            return getArg(0).evaluate(env);
        return UndefinedExpression.INSTANCE;
    }

    public boolean isEquivalent(Expression expr, MatchContext context,
                                Environment env, boolean strict) {
        // Declarations never match any expression, including themselves.
        return false;
    }

    public String getTypeName() {
        return typeName;
    }

    private static final String typeName = "VariableDeclaration";
}
