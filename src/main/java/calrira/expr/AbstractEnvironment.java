package calrira.expr;

import java.util.TimeZone;
import java.util.Vector;
import calrira.access.SecurityChecker;
import calrira.function.FunctionRegistry;
import calrira.rule.RuleRegistry;
import calrira.io.InputSource;
import calrira.io.OutputSink;
import calrira.io.PromptSpec;
import calrira.graphics.GraphicsContext;
import calrira.graphics.ImageLoader;
import calrira.units.EvalContext;
import calrira.units.ResolverTable;
import calrira.formatter.SymbolBindings;
import calrira.date.DateRegistry;
import calrira.date.JulianDateFormatter;
import calrira.runtime.ClassBuilder;
import calrira.runtime.ClassRegistry;
import calrira.runtime.InterfaceRegistry;
import calrira.parser.SourceLoader;

/**
 * A base class for the various environments in the Calrira language.
 *
 */
public abstract class AbstractEnvironment implements Environment {

    /**
     * Each print method fetches the sink on every call, so a sink replaced with setOutputSink
     * takes effect from the next message.
     */
    public void print(String message) {
        getOutputSink().output(message);
    }

    /**
     * Writes the value's description, not its raw form, with no line end.
     */
    public void printValue(Expression message) {
        getOutputSink().output(describe(message));
    }

    public void println(String message) {
        getOutputSink().outputln(message);
    }

    /**
     * Same as printValue but ends the line, through the sink's outputln.
     */
    public void printlnValue(Expression message) {
        getOutputSink().outputln(describe(message));
    }


    /**
     * Delegates to prompt on the current input source. defaultValue is passed through unchanged,
     * along with this environment.
     */
    public String formatValue(String promptString, String defaultValue) {
        return getInputSource().prompt(promptString, defaultValue, this);
    }

    /**
     * Prompts the user.  Passes this method on to the input source's
     * promptAll method, returning the result.
     *
     * @param promptString the string to present to the user
     * @param values an array of PromptSpec objects.
     * @return an array of strings showing the result of each prompt.
     */
    public String[] formatArray(String promptString, final PromptSpec[] values) {
        // Each PromptSpec yields one string in the returned array, as produced by the input
        // source's promptAll.
        return getInputSource().promptAll(promptString, values, this);
    }

    /**
     * Sets this environment to print debugging output as necessary
     *
     * @param d whether or not this environment should print debugging output
     * when debug statements are encountered.
     */
    public abstract void setDebug(boolean d);

    /**
     * Gets whether or not this environment should print debugging output
     * when debug statements are encountered.
     *
     * @return true if evaluation of debug statements is enabled for
     * this environment, else false.
     */
    public abstract boolean isDebug();

    /**
     * Turns strict mode on or off for this environment.
     */
    public abstract void setStrict(boolean s);

    /**
     * Returns the image loader used by this environment.
     */
    public abstract ImageLoader getImageLoader();

    /**
     * Returns the rule registry used by this environment.
     */
    public abstract RuleRegistry getRuleRegistry();

    /**
     * Returns the class registry used by this environment.
     */
    public abstract ClassRegistry getClassRegistry();

    /**
     * Returns the interface registry used by this environment.
     */
    public abstract InterfaceRegistry getInterfaceRegistry();

    /**
     * Returns the class builder used by this environment.
     */
    public abstract ClassBuilder getClassBuilder();

    /**
     * Returns the expression context used by this environment.
     */
    public abstract ExpressionContext getExpressionContext();

    /**
     *  Gets the source loader for this environment.
     *
     * @return the SourceLoader for the environment
     */
    public abstract SourceLoader getSourceLoader();

    /**
     *  Sets the base path for this environment.
     */
    public abstract void setBasePath(String basePath);

    /**
     * Returns the TimeZone associated with this Environment.
     *
     * @return the currently set TimeZone
     */
    public abstract TimeZone getTimeZone();

    /**
     * Sets the graphics context associated with this environment.
     */
    public abstract void setGraphicsContext(GraphicsContext gc);

    /**
     * Gets the graphics context associated with this environment.
     */
    public abstract GraphicsContext getGraphicsContext();

    /**
     *  Sets the input source that this environment will use.
     */
    public abstract void setInputSource(InputSource input);

    /**
     *  Sets the SecurityChecker for this environment.
     */
    public abstract void setSecurityChecker(SecurityChecker checker);

    /**
     *  Gets the SecurityChecker for this environment.
     */
    public abstract SecurityChecker getSecurityChecker();

    /**
     *  Gets the input source that this environment will use.
     */
    public abstract InputSource getInputSource();

    /**
     *  Sets the output sink that this environment will use.
     */
    public abstract void setOutputSink(OutputSink output);

    /**
     *  Gets the output sink that this environment will use.
     */
    public abstract OutputSink getOutputSink();

    /**
     *  Gets the function registry of this Environment.
     *
     *  @return the FunctionRegistry of this environment.
     */
    public abstract FunctionRegistry getFunctionRegistry();

    /**
     *  Returns a human-readable description of the expression.
     *
     *  @param expr the expression to describe
     *  @param printQuotesAroundStrings whether strings are quoted.
     *
     *  @return the descriptive string for this expression.
     */
    public abstract String describe(Expression expr, boolean printQuotesAroundStrings);

    /**
     * Returns a human-readable description of the expression.
     *
     * @param expr the expression to describe
     * @return the descriptive string for this expression.
     */
    public abstract String describe(Expression expr);

    /**
     *  Returns the value bound to the given variable name.
     *
     *  @param varName the name of the variable.
     *
     *  @return the bound value for the given variable.
     */
    public abstract Expression getVariable(String varName)
    throws Exception;

    /**
     *  Retrieve the symbol bindings associated with this environment.
     *
     * @return the SymbolBindings for the environment
     */
    public abstract SymbolBindings getSymbolBindings();

    /**
     * Gets the calrira.date.UnitRegistry used in this environment.
     *
     * @return the UnitRegistry for the current environment
     */
    public abstract calrira.date.UnitRegistry getDateUnitRegistry();

    /**
     * Gets the DateRegistry used within this Environment.
     *
     * @return the current DateRegistry for this environment.
     */
    public abstract DateRegistry getDateRegistry();

    /**
     * Retrieves the ResolverTable maintained by this environment.
     *
     * @return the ResolverTable being used in this environment
     */
    public abstract ResolverTable getResolverTable();

    /**
     * Retrieves the UnitRegistry maintained by this environment.
     *
     * @return the UnitRegistry being used in this environment
     */
    public abstract calrira.units.UnitRegistry getUnitRegistry();

    /**
     *  Retrieves the EvalContext used in this environment.
     *
     *  @return the EvalContext of this environment
     */
    public abstract EvalContext getEvalContext();

    /**
     *  Sets the JulianDateFormatter to be used by this environment.
     *
     *  @param fmt the JulianDateFormatter used to format dates.
     */
    public abstract void setDateFormatter(JulianDateFormatter fmt);

    /**
     *  Gets the JulianDateFormatter currently in effect for this
     *  environment.
     *
     *  @return the JulianDateFormatter used to format dates.
     */
    public abstract JulianDateFormatter getDateFormatter();

    /**
     *  Gets the VariableBindings for the current environment.
     */
    public abstract VariableBindings getVariableBindings();

    /**
     *  Installs the VariableBindings for the current environment.
     *
     *  @param f a VariableBindings object that will be installed in the
     *    Environment.
     *
     *  @param pushFrame whether the new bindings will be pushed.
     */
    public abstract void setVariableBindings(VariableBindings f,
            boolean pushFrame);




    /**
     * Defines a constrained value in the current scope.
     *
     * @param name the name of the variable to define
     * @param constr a vector of constraint expressions
     * @param expr the expression which the variable shall take.
     *
     * @return an Accumulator for the defined value
     */
    public abstract Accumulator defineConstrained(String name,
            Vector constr, Expression expr)
    throws ExpressionSyntaxException, AssignmentException, ConstraintNotFoundException;

    /**
     * Defines a constrained value as a local variable.
     *
     * @param name the name of the variable to define
     * @param constr a vector of constraint expressions
     * @param expr the expression which the variable shall take.
     *
     * @return an Accumulator for the defined value
     */
    public abstract Accumulator defineLocalConstrained(String name,
            Vector constr, Expression expr)
    throws ExpressionSyntaxException, AssignmentException, ConstraintNotFoundException;

    /**
     * Defines a value.
     *
     * @param name the name of the variable to define
     * @param expr the value that the variable name will take
     *
     * @return an Accumulator for the defined value
     */
    public abstract Accumulator defineValue(String name, Expression expr)
    throws AssignmentException;

    /**
     * Checks whether a variable name exists.
     *
     * @param name the name of the variable to test.
     *
     * @return "true" if a variable with the given name exists.
     */
    public abstract boolean hasVariable(String name);

    /**
     * Defines a boolean value.
     *
     * @param name the name of the variable to define
     * @param value the value that the variable will take
     *
     * @return an Accumulator for the defined value
     */
    public abstract Accumulator defineBoolean(String name, boolean value)
    throws AssignmentException;


}
