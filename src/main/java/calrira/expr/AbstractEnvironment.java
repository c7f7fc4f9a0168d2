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
    public void output(String message) {
        getOutputSink().output(message);
    }

    public void print(String message) {
        output(message);
    }

    /**
     * Writes the value's description, not its raw form, with no line end.
     */
    public void printValue(Expression message) {
        getOutputSink().output(describe(message));
    }

    public void outputln(String message) {
        getOutputSink().outputln(message);
    }

    public void println(String message) {
        outputln(message);
    }

    public void printMessage(String message) {
        outputln(message);
    }

    public void warn(String message) {
        outputln(message);
    }

    public void printWarning(String message) {
        warn(message);
    }

    public void outputError(String message) {
        outputln(message);
    }

    public OutputSink getOutputManager() {
        return getOutputSink();
    }

    public void setInputManager(InputSource input) {
        setInputSource(input);
    }

    /**
     * Evaluates the expression and returns the text of a string value, or
     * the formatted value otherwise.  If evaluation fails, the unevaluated
     * expression is formatted.
     */
    public String evaluateToString(Expression expr) {
        Expression value;
        try {
            value = expr.evaluate(this);
        } catch (ExpressionException e) {
            value = expr;
        }
        if (value instanceof StringExpression)
            return ((StringExpression) value).getValue();
        return format(value, false);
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
     * Returns whether quiet mode is on: undefined symbols then stay symbolic
     * without a warning.
     */
    public abstract boolean isQuiet();

    public boolean isSilent() {
        return isQuiet();
    }

    public boolean isSymbolicMode() {
        return isQuiet();
    }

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

    public ClassRegistry getClassTables() {
        return getClassRegistry();
    }

    /**
     * Returns the interface registry used by this environment.
     */
    public abstract InterfaceRegistry getInterfaceRegistry();

    public InterfaceRegistry getInterfaceTables() {
        return getInterfaceRegistry();
    }

    /**
     * Returns the class builder used by this environment.
     */
    public abstract ClassBuilder getClassBuilder();

    public ClassBuilder getFunctionFactory() {
        return getClassBuilder();
    }

    /**
     * Returns the expression context used by this environment.
     */
    public abstract ExpressionContext getExpressionContext();

    public ExpressionContext getConstraintManager() {
        return getExpressionContext();
    }

    public ExpressionContext getConstraintCompiler() {
        return getExpressionContext();
    }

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

    public TimeZone getDefaultTimeZone() {
        return getTimeZone();
    }

    /**
     * Sets the graphics context associated with this environment.
     */
    public abstract void setGraphicsContext(GraphicsContext gc);

    /**
     * Gets the graphics context associated with this environment.
     */
    public abstract GraphicsContext getGraphicsContext();

    public GraphicsContext getGraphicsViewFactory() {
        return getGraphicsContext();
    }

    /**
     *  Sets the input source that this environment will use.
     */
    public abstract void setInputSource(InputSource input);

    /**
     *  Sets the SecurityChecker for this environment.
     */
    public abstract void setSecurityChecker(SecurityChecker checker);

    public void setPermissions(SecurityChecker checker) {
        setSecurityChecker(checker);
    }

    public void setSecurityHandler(SecurityChecker checker) {
        setSecurityChecker(checker);
    }

    /**
     *  Gets the SecurityChecker for this environment.
     */
    public abstract SecurityChecker getSecurityChecker();

    public SecurityChecker getSecurityHelper() {
        return getSecurityChecker();
    }

    public SecurityChecker getOutputMode() {
        return getSecurityChecker();
    }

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
    public abstract FunctionRegistry getFunctionManager();

    public FunctionRegistry getFunctionRegistry() {
        return getFunctionManager();
    }

    public FunctionRegistry getFunctions() {
        return getFunctionManager();
    }

    public FunctionRegistry getSymbolSpaces() {
        return getFunctionManager();
    }

    public FunctionRegistry getFunctionTables() {
        return getFunctionManager();
    }

    /**
     *  Returns a human-readable description of the expression.
     *
     *  @param expr the expression to describe
     *  @param printQuotesAroundStrings whether strings are quoted.
     *
     *  @return the descriptive string for this expression.
     */
    public abstract String format(Expression expr, boolean printQuotesAroundStrings);

    public String describe(Expression expr, boolean printQuotesAroundStrings) {
        return format(expr, printQuotesAroundStrings);
    }

    public String formatExpression(Expression expr, boolean printQuotesAroundStrings) {
        return format(expr, printQuotesAroundStrings);
    }

    /**
     * Returns a human-readable description of the expression.
     *
     * @param expr the expression to describe
     * @return the descriptive string for this expression.
     */
    public abstract String format(Expression expr);

    public String describe(Expression expr) {
        return format(expr);
    }

    public String formatExpression(Expression expr) {
        return format(expr);
    }

    /**
     *  Returns the value bound to the given variable name.
     *
     *  @param varName the name of the variable.
     *
     *  @return the bound value for the given variable.
     */
    public Expression getVariable(String varName)
    throws Exception {
        Accumulator value = lookup(varName, false);
        return value == null ? null : value.result();
    }

    public Accumulator getVariable(String name, boolean create)
    throws AssignmentException {
        return lookup(name, create);
    }

    public Accumulator lookupVariable(String name, boolean create)
    throws AssignmentException {
        return lookup(name, create);
    }

    public Accumulator getSymbolDefinition(String name, boolean create)
    throws AssignmentException {
        return lookup(name, create);
    }

    /**
     *  Retrieve the symbol bindings associated with this environment.
     *
     * @return the SymbolBindings for the environment
     */
    public abstract SymbolBindings getSymbolBindings();

    public SymbolBindings getFormatRegistry() {
        return getSymbolBindings();
    }

    /**
     * Gets the calrira.date.UnitRegistry used in this environment.
     *
     * @return the UnitRegistry for the current environment
     */
    public abstract calrira.date.UnitRegistry getDateFormatters();

    /**
     * Gets the DateRegistry used within this Environment.
     *
     * @return the current DateRegistry for this environment.
     */
    public abstract DateRegistry getDateRegistry();

    public DateRegistry getDateParser() {
        return getDateRegistry();
    }

    /**
     * Retrieves the ResolverTable maintained by this environment.
     *
     * @return the ResolverTable being used in this environment
     */
    public abstract ResolverTable getUnitManager();

    public ResolverTable getResolverTable() {
        return getUnitManager();
    }

    public ResolverTable getBaseUnitManager() {
        return getUnitManager();
    }

    public ResolverTable getFunctionTable() {
        return getUnitManager();
    }

    public ResolverTable getUnits() {
        return getUnitManager();
    }

    public ResolverTable getFunctionSources() {
        return getUnitManager();
    }

    /**
     * Retrieves the UnitRegistry maintained by this environment.
     *
     * @return the UnitRegistry being used in this environment
     */
    public abstract calrira.units.UnitRegistry getUnitRegistry();

    public calrira.units.UnitRegistry getUnitTypes() {
        return getUnitRegistry();
    }

    public calrira.units.UnitRegistry getDimensionRegistry() {
        return getUnitRegistry();
    }

    /**
     *  Retrieves the EvalContext used in this environment.
     *
     *  @return the EvalContext of this environment
     */
    public abstract EvalContext getEvalContext();

    public EvalContext getSymbolTable() {
        return getEvalContext();
    }

    public EvalContext getUnitFormat() {
        return getEvalContext();
    }

    public EvalContext getOutputFormatter() {
        return getEvalContext();
    }

    public EvalContext getVariables() {
        return getEvalContext();
    }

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
     *  Removes the VariableBindings on top of the scopes and returns them.
     */
    public abstract VariableBindings removeContextFrame();

    public VariableBindings popFrame() {
        return removeContextFrame();
    }

    /**
     *  Installs the VariableBindings for the current environment.
     *
     *  @param f a VariableBindings object that will be installed in the
     *    Environment.
     *
     *  @param pushFrame whether the new bindings will be pushed.
     */
    public abstract void addContextFrame(VariableBindings f,
            boolean pushFrame);

    public void pushFrame(VariableBindings f, boolean pushFrame) {
        addContextFrame(f, pushFrame);
    }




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

    public Accumulator defineMetaclass(String name, Vector constr, Expression expr)
    throws ExpressionSyntaxException, AssignmentException, ConstraintNotFoundException {
        return defineConstrained(name, constr, expr);
    }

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

    public Accumulator declareVariable(String name, Vector constr, Expression expr)
    throws ExpressionSyntaxException, AssignmentException, ConstraintNotFoundException {
        return defineLocalConstrained(name, constr, expr);
    }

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
     * Looks up a variable, as VariableBindings.defineBoolean does.
     *
     * @param name the name of the variable to look up
     * @param value whether the variable is created if it is not found
     *
     * @return an Accumulator for the variable, or null
     */
    public Accumulator defineBoolean(String name, boolean value)
    throws AssignmentException {
        return lookup(name, value);
    }


}
