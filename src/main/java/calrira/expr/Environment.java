package calrira.expr;

import java.util.TimeZone;
import java.util.Vector;
import calrira.access.SecurityChecker;
import calrira.function.FunctionRegistry;
import calrira.rule.RuleRegistry;
import calrira.io.InputSource;
import calrira.io.OutputSink;
import calrira.graphics.GraphicsContext;
import calrira.graphics.ImageLoader;
import calrira.units.EvalContext;
import calrira.units.ResolverTable;
import calrira.units.UnitRegistry;
import calrira.formatter.SymbolBindings;
import calrira.date.DateRegistry;
import calrira.date.JulianDateFormatter;
import calrira.runtime.ClassBuilder;
import calrira.runtime.ClassRegistry;
import calrira.runtime.InterfaceRegistry;
import calrira.parser.SourceLoader;

/**
 * The context in which Calrira expressions are parsed and evaluated: the
 * variable scopes, the unit, function, class and rule tables, the date
 * formatters, the security checker and the input and output channels.
 *
 * Where callers know one job under several names, AbstractEnvironment
 * implements the extra names by delegating to the one real method.
 */
public interface Environment {

    // Output

    /** Writes a string, with no line end, to the output sink. */
    public void output(String s);

    /** Writes a string and a line end to the output sink. */
    public void outputln(String s);

    /** Same as output. */
    public void print(String s);

    /** Same as outputln. */
    public void println(String s);

    /** Writes a message line. */
    public void printMessage(String s);

    /** Writes a warning line. */
    public void warn(String s);

    /** Same as warn. */
    public void printWarning(String s);

    /** Writes an error line. */
    public void outputError(String s);

    /** Sets the output sink that this environment will use. */
    public void setOutputSink(OutputSink output);

    /** Gets the output sink that this environment will use. */
    public OutputSink getOutputSink();

    /** Same as getOutputSink. */
    public OutputSink getOutputManager();

    /** Sets the input source that this environment will use. */
    public void setInputSource(InputSource input);

    /** Same as setInputSource. */
    public void setInputManager(InputSource input);

    /** Gets the input source that this environment will use. */
    public InputSource getInputSource();

    // Formatting

    /** Formats a value for display, with the output formatter. */
    public String format(Expression expr);

    /** Formats a value for display, with the output formatter. */
    public String format(Expression expr, boolean nested);

    /** Same as format. */
    public String formatExpression(Expression expr);

    /** Same as format. */
    public String formatExpression(Expression expr, boolean nested);

    /** Same as format. */
    public String describe(Expression expr);

    /** Same as format. */
    public String describe(Expression expr, boolean nested);

    /** Evaluates an expression and returns its value as plain text. */
    public String evaluateToString(Expression expr);

    /** Parses a string of Calrira source into an expression. */
    public Expression parse(String source) throws Exception;

    // Variables and scopes

    /**
     * Looks up a symbol in the variable scopes, the global frame, the unit
     * names and the named date formatters, in that order.
     *
     * @return the cell for the symbol, or null.
     */
    public Accumulator lookup(String name, boolean create)
    throws AssignmentException;

    /** Same as lookup. */
    public Accumulator getVariable(String name, boolean create)
    throws AssignmentException;

    /** Same as lookup. */
    public Accumulator lookupVariable(String name, boolean create)
    throws AssignmentException;

    /** Same as lookup. */
    public Accumulator getSymbolDefinition(String name, boolean create)
    throws AssignmentException;

    /** Checks whether a variable name exists in the variable scopes. */
    public boolean hasVariable(String name);

    /** Assigns a value to a symbol in the variable scopes. */
    public Accumulator assign(String name, Expression value)
    throws AssignmentException;

    /** Defines a value in the current scope. */
    public Accumulator defineValue(String name, Expression expr)
    throws AssignmentException;

    /** Defines a constrained value in the global frame. */
    public Accumulator defineConstrained(String name, Vector constr, Expression expr)
    throws ExpressionSyntaxException, AssignmentException, ConstraintNotFoundException;

    /** Same as defineConstrained. */
    public Accumulator defineMetaclass(String name, Vector constr, Expression expr)
    throws ExpressionSyntaxException, AssignmentException, ConstraintNotFoundException;

    /** Defines a constrained value in the current variable scopes. */
    public Accumulator defineLocalConstrained(String name, Vector constr, Expression expr)
    throws ExpressionSyntaxException, AssignmentException, ConstraintNotFoundException;

    /** Same as defineLocalConstrained. */
    public Accumulator declareVariable(String name, Vector constr, Expression expr)
    throws ExpressionSyntaxException, AssignmentException, ConstraintNotFoundException;

    /**
     * Pushes a frame on the variable scopes.
     *
     * @param hide whether frames below the new one are hidden.
     */
    public void addContextFrame(VariableBindings frame, boolean hide);

    /** Same as addContextFrame. */
    public void pushFrame(VariableBindings frame, boolean hide);

    /** Pops the top frame off the variable scopes and returns it. */
    public VariableBindings removeContextFrame();

    /** Same as removeContextFrame. */
    public VariableBindings popFrame();

    // Modes

    /** Turns strict mode on or off. */
    public void setStrict(boolean s);

    /** Quiet mode: undefined symbols stay symbolic without a warning. */
    public boolean isQuiet();

    /** Same as isQuiet. */
    public boolean isSilent();

    /** Same as isQuiet. */
    public boolean isSymbolicMode();

    // Security

    /** Sets the SecurityChecker for this environment. */
    public void setSecurityChecker(SecurityChecker checker);

    /** Same as setSecurityChecker. */
    public void setPermissions(SecurityChecker checker);

    /** Same as setSecurityChecker. */
    public void setSecurityHandler(SecurityChecker checker);

    /** Selects restrictive (web user) or unrestricted security. */
    public void setRestricted(boolean restricted);

    /** Gets the SecurityChecker for this environment. */
    public SecurityChecker getSecurityChecker();

    /** Same as getSecurityChecker. */
    public SecurityChecker getSecurityHelper();

    /** Same as getSecurityChecker. */
    public SecurityChecker getOutputMode();

    // Units

    /** Gets the unit manager that resolves unit names. */
    public ResolverTable getUnitManager();

    /** Same as getUnitManager. */
    public ResolverTable getResolverTable();

    /** Same as getUnitManager. */
    public ResolverTable getBaseUnitManager();

    /** Same as getUnitManager. */
    public ResolverTable getFunctionTable();

    /** Same as getUnitManager. */
    public ResolverTable getUnits();

    /** Same as getUnitManager: the unit sources that the parser adds to. */
    public ResolverTable getFunctionSources();

    /** Gets the registry of dimension names. */
    public UnitRegistry getUnitRegistry();

    /** Same as getUnitRegistry. */
    public UnitRegistry getUnitTypes();

    /** Same as getUnitRegistry. */
    public UnitRegistry getDimensionRegistry();

    /** Gets the symbol table, which names base dimensions and holds unit variables. */
    public EvalContext getEvalContext();

    /** Same as getEvalContext. */
    public EvalContext getSymbolTable();

    /** Same as getEvalContext. */
    public EvalContext getUnitFormat();

    /** Same as getEvalContext. */
    public EvalContext getOutputFormatter();

    /** Same as getEvalContext. */
    public EvalContext getVariables();

    /** Gets the default converters for dimensions. */
    public SymbolBindings getSymbolBindings();

    /** Same as getSymbolBindings. */
    public SymbolBindings getFormatRegistry();

    // Dates

    /** Gets the default date formatter. */
    public JulianDateFormatter getDateFormatter();

    /** Sets the default date formatter. */
    public void setDateFormatter(JulianDateFormatter fmt);

    /** Gets the registry of named date formatters. */
    public calrira.date.UnitRegistry getDateFormatters();

    /** Gets the registry of date input syntaxes. */
    public DateRegistry getDateRegistry();

    /** Same as getDateRegistry. */
    public DateRegistry getDateParser();

    /** Returns the TimeZone associated with this Environment. */
    public TimeZone getTimeZone();

    /** Same as getTimeZone. */
    public TimeZone getDefaultTimeZone();

    // Functions, classes, rules

    /** Gets the function manager of this Environment. */
    public FunctionRegistry getFunctionManager();

    /** Same as getFunctionManager. */
    public FunctionRegistry getFunctionRegistry();

    /** Same as getFunctionManager. */
    public FunctionRegistry getFunctions();

    /** Same as getFunctionManager. */
    public FunctionRegistry getSymbolSpaces();

    /** Same as getFunctionManager. */
    public FunctionRegistry getFunctionTables();

    /** Gets the builder that creates objects of built-in and Calrira classes. */
    public ClassBuilder getClassBuilder();

    /** Same as getClassBuilder. */
    public ClassBuilder getFunctionFactory();

    /** Gets the constraint table that compiles declared constraints. */
    public ExpressionContext getExpressionContext();

    /** Same as getExpressionContext. */
    public ExpressionContext getConstraintManager();

    /** Same as getExpressionContext. */
    public ExpressionContext getConstraintCompiler();

    /** Gets the class registry. */
    public ClassRegistry getClassRegistry();

    /** Same as getClassRegistry. */
    public ClassRegistry getClassTables();

    /** Gets the interface registry. */
    public InterfaceRegistry getInterfaceRegistry();

    /** Same as getInterfaceRegistry. */
    public InterfaceRegistry getInterfaceTables();

    /** Gets the rule registry. */
    public RuleRegistry getRuleRegistry();

    /** Gets the source loader for included files. */
    public SourceLoader getSourceLoader();

    // Graphics

    /** Gets the graphics context, created on first use. */
    public GraphicsContext getGraphicsContext();

    /** Same as getGraphicsContext. */
    public GraphicsContext getGraphicsViewFactory();

    /** Sets the graphics context. */
    public void setGraphicsContext(GraphicsContext gc);

    /** Returns the image loader used by this environment. */
    public ImageLoader getImageLoader();
}
