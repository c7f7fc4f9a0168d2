package calrira.parser;

import calrira.access.NullHandler;
import calrira.access.SecurityChecker;
import calrira.access.WebUserPermissions;
import calrira.date.DateRegistry;
import calrira.date.DefaultDateRegistry;
import calrira.date.DefaultLocaleFormat;
import calrira.date.DefaultUnitRegistry;
import calrira.date.JulianDateFormatter;
import calrira.date.JulianDateFormatterSource;
import calrira.date.JulianDateParser;
import calrira.date.SimpleDateFormatter;
import calrira.date.TimeZones;
import calrira.date.UnitRegistry;
import calrira.expr.AbstractEnvironment;
import calrira.expr.Accumulator;
import calrira.expr.AssignmentException;
import calrira.expr.BasicContext;
import calrira.expr.BooleanExpression;
import calrira.expr.BuiltinConstraintSource;
import calrira.expr.BuiltinObjectFactory;
import calrira.expr.ConstraintNotFoundException;
import calrira.expr.ConstraintTable;
import calrira.expr.ContextFrame;
import calrira.expr.DateFormatterExpression;
import calrira.expr.DimensionListConstraintSource;
import calrira.expr.EnvironmentBinding;
import calrira.expr.Expression;
import calrira.expr.ExpressionContext;
import calrira.expr.ExpressionSyntaxException;
import calrira.expr.ReadOnlyVariable;
import calrira.expr.Scope;
import calrira.expr.UnitExpression;
import calrira.expr.UnitValue;
import calrira.expr.VariableBindings;
import calrira.formatter.DefaultConverterFormatter;
import calrira.formatter.DefaultParserFactory;
import calrira.formatter.ExpressionFormatter;
import calrira.formatter.SymbolBindings;
import calrira.function.FunctionManager;
import calrira.function.FunctionRegistry;
import calrira.graphics.GraphicsContext;
import calrira.graphics.GraphicsObjectSource;
import calrira.graphics.ImageLoader;
import calrira.graphics.ImageLoader2;
import calrira.graphics.RendererRegistry;
import calrira.io.ConsoleInput;
import calrira.io.ConsoleOutput;
import calrira.io.InputSource;
import calrira.io.OutputSink;
import calrira.rule.RuleManager;
import calrira.rule.RuleRegistry;
import calrira.runtime.BasicClassManager;
import calrira.runtime.ClassBuilder;
import calrira.runtime.ClassRegistry;
import calrira.runtime.CalriraClassConstraintSource;
import calrira.runtime.FunctionDispatcher;
import calrira.runtime.InterfaceMap;
import calrira.runtime.InterfaceRegistry;
import calrira.units.DefaultFunctionTable;
import calrira.units.EnglishUnitManager;
import calrira.units.EvalContext;
import calrira.units.HashSymbolTable;
import calrira.units.ResolverTable;
import calrira.units.Quantity2;

import java.text.DateFormat;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/** Basic implementation of environment */


public class BasicEnvironment extends AbstractEnvironment {

    /** The symbol table for this environment. */
    private EvalContext symbols = new HashSymbolTable();

    /** The debug flag. */
    private boolean debug;

    /** The quiet mode flag. */
    private boolean quiet;




    /** The function table used to define functions for this environment. */
    private calrira.units.UnitRegistry functions = new DefaultFunctionTable(symbols);




    /** The unit manager used to resolve named quantities in this environment. */
    private ResolverTable resolvers = new EnglishUnitManager(symbols);




    /** Date formatting rules */
    private DateRegistry formatter = null;




    /** The default date formatter to use for this environment. */
    private JulianDateFormatter dateFormat = null;




    /** The registry of named date formatters. */
    private UnitRegistry timeFormatter = null;




    /** The formatter used for outputting values from this environment. */
    private ExpressionFormatter outputFormatter;


    /** The Parser factory used for this environment. */
    private SymbolBindings parserFactory;


    /** The tree of variable scopes used for this environment. */
    private Scope variables;


    /** The session storage for this environment. */
    private FunctionRegistry sessionStore;


    /** The current scope used in this environment for global variables. */
    private VariableBindings scope;


    /** The core Calrira scriptRunner we use for this environment. */
    private ParseDriver scriptRunner = null;


    /** The evaluator used by scriptRunner for evaluating strings in
	this environment, created on first use. */
    private ScriptEvaluator scriptEvaluator = null;


    /** The time zone for dates for this environment. */
    private TimeZone timeZone = null;


    /** Where to send output in this environment. */
    private OutputSink outputPrinter;


    /** Where to get input in this environment. */
    private InputSource printStyle;

    /** Output security mode */
    private SecurityChecker outputMode;


    /** Cache of read-only variables created for unit names. */
    private Hashtable valueCache;



    /** The class which allows us to load include files and libraries. */
    private SourceLoader sourceResolver;



    /** The evaluation context, created on first use. */
    private ExpressionContext functionLookup;



    /** The class that dispatches function evaluations */
    private ClassBuilder evalResult;



    /** The class that holds the settings for user function definitions */
    private InterfaceRegistry evalSettings;




    /** The class that holds functions for the user interfaces for this
     *  environment. */
    private BasicClassManager evalContext;



    /** The class that holds the display rules. */
    private RuleRegistry displaySettings;



    /** The graphics window to display graphics for this environment.
        (Will be instantiated on-demand) */
    private GraphicsContext graphicsWindow;


    /** The class that holds the default graphics settings for
     *  this environment. */
    private ImageLoader graphicsSettings;



    /** The strict mode flag. */
    private boolean strictMode;


    /**
     * The default constructor for this environment.
     */
    public BasicEnvironment() {
        // Only the symbol, function and resolver fields are set before this body runs. The rest
        // stay null until assigned below.
        variables = new BasicContext();
        outputFormatter = new DefaultConverterFormatter();
        sessionStore = new FunctionManager();
        evalSettings = null;
        evalContext = null;
        scriptEvaluator = null;
        // ParseDriver receives this environment before the lines that follow have run. Its
        // constructor therefore sees those fields at their defaults.
        scriptRunner = new ParseDriver(this);
        outputPrinter = ConsoleOutput.INSTANCE;
        printStyle = ConsoleInput.INSTANCE;
        outputMode = null;
        valueCache = new Hashtable();
        parserFactory = null;
        sourceResolver = null;
        functionLookup = null;
        evalResult = null;
        scope = new ContextFrame();
        // true and false are names in the global frame; the grammar has no literal for them.
        try {
            scope.defineValue("true", BooleanExpression.TRUE);
            scope.defineValue("false", BooleanExpression.FALSE);
        } catch (AssignmentException e) {
            // A new frame is modifiable and assignable.
        }
        displaySettings = null;
        graphicsWindow = null;
        graphicsSettings = null;
        strictMode = false;
    }

    /**
     * Find out if a variable is defined in this environment.
     * true if defined, false otherwise.
     *
     * @param symbol the symbol to be checked (may also be an unprefixed
     *               unit name)
     */
    public boolean hasVariable (String symbol) {
        try {
            // Passing false means this check never creates the variable. Only the variable scopes
            // are consulted. Global frames, unit names and date formatters are not, so this can
            // return false where getVariable finds something.
            return this.variables.lookup(symbol, false) != null;
        } catch (AssignmentException e) {
            // Shouldn't happen.
            System.err.println(
                "BasicEnvironment.isVariableDefined:  Unexpected CannotAssignException:\n  "
                + e);
            // Any AssignmentException is logged to stderr and treated as "not defined".
            return false;
        }
    }


    /**
     * Looks up a symbol, checking the variable scopes first, then unit
     * names, then named date formatters.  Returns null if nothing matches.
     *
     * @param symbol the symbol to look up
     * @param create passed on to the variable scope lookup
     */
    public Accumulator lookup(String symbol, boolean create)
    throws AssignmentException {
        // Search order sets precedence: variable scopes, then the global frame, then unit names,
        // then named date formatters. An earlier match hides later ones. The create flag applies
        // only to this first lookup.
        Accumulator value = this.variables.lookup(symbol, create);
        if (value != null) {
            return value;
        }

        Accumulator scoped = this.scope.defineBoolean(symbol, false);
        if (scoped != null) {
            return scoped;
        }

        Quantity2 unit = getUnitManager().getUnit(symbol);
        if (unit != null) {
            // Reuse the cached variable if it still refers to the same unit.
            ReadOnlyVariable cached = (ReadOnlyVariable) valueCache.get(symbol);
            // Identity comparison: if the unit name now resolves to a different Unit object, a new
            // variable is built and replaces the cached one.
            if (cached != null && ((UnitValue) cached.result()).getUnit2() == unit) {
                return cached;
            }
            ReadOnlyVariable var = new ReadOnlyVariable(UnitExpression.of(unit));
            valueCache.put(symbol, var);
            return var;
        }

        JulianDateFormatter dateFormatter = getDateFormatters().findUnit(symbol);
        if (dateFormatter != null) {
            // Date formatter variables are not cached, so each lookup returns a new wrapper.
            return new ReadOnlyVariable(new DateFormatterExpression(dateFormatter));
        }

        return null;
    }


    /**
     * Assigns a value to a symbol in the variable table for this
     * environment.
     *
     * @param symbol        the symbol to be add
     * @param value the value to assign to the symbol
     */
    public Accumulator assign(String symbol, Expression value)
    throws AssignmentException {
        try {
            return this.variables.assign(symbol, value);
        } catch (AssignmentException e) {
            throw e;
        }
    }


    /**
     * Defines a value in the current variable scope.
     *
     * @param symbol the symbol to define
     * @param value the value to give it
     */
    public Accumulator defineValue(String symbol, Expression value)
    throws AssignmentException {
        return this.variables.defineValue(symbol, value);
    }


    /**
     * Declares a name in the variable scopes with the given bindings
     * (evaluated by the evaluation context) and body.
     *
     * @param name the name of the function
     * @param bindings the bindings to evaluate
     * @param body the body expression
     */
    public Accumulator defineLocalConstrained(String name, Vector bindings,
				    Expression body)
	throws ExpressionSyntaxException, AssignmentException,
	       ConstraintNotFoundException {

	ExpressionContext context = getExpressionContext();

	// Arguments are evaluated by the evaluation context, which is built on first use.
	Vector new_symtab = context.evaluateAll(bindings);

	// Declares in the current variable scope tree, unlike invokeFunction, which defines in the
	// global frame.
	return this.variables.declare(name, new_symtab, body);
    }


    /**
     * Defines a name in the global scope with the given arguments
     * (evaluated by the evaluation context) and body.
     *
     * @param constructorArgs the args to be evaluated.
     * @param body    the expression which holds the code for this function.
     */
    public Accumulator defineConstrained(String name, Vector constructorArgs,
				      Expression body)
	throws ExpressionSyntaxException, AssignmentException,
	       ConstraintNotFoundException {

	ExpressionContext context = getExpressionContext();

	Vector new_symtab = context.evaluateAll(constructorArgs);

	// Defines in the global frame held by scope, not in the current variable scopes.
	return this.scope.defineConstrained(name, new_symtab, body);
    }


    // Group 3:  Accessor functions

    /**
     * Retrieve the symbol table used for this environment.
     */
    public EvalContext getEvalContext () {
        return this.symbols;
    }


    /**
     * Retrieve the function table used for this environment.
     */
    public calrira.units.UnitRegistry getUnitRegistry () {
        return this.functions;
    }


    /**
     * Retrieve the unit manager used for this environment.
     */
    public ResolverTable getUnitManager () {
        return this.resolvers;
    }

    /** Retrieve the allowed Julian date input syntax formatter used for this
        environment. */
    public synchronized DateRegistry getDateRegistry() {
        if ( this.formatter == null ) {
            // Built lazily under the lock, so concurrent first calls share one registry with one
            // JulianDateParser source.
            this.formatter = new DefaultDateRegistry();

            this.formatter.addSource( new JulianDateParser() );
        }

        return this.formatter;
    }

    /**
     * Retrieve the default date formatter used for this environment.
     */
    public synchronized JulianDateFormatter getDateFormatter() {
        if (this.dateFormat == null) {
            // Create a default formatter upon request

            DateFormat nativeformat = DateFormat.getDateTimeInstance();
            if (nativeformat == null)
                System.out.println("DateFormat.getDateTimeInstance() " +
                                   "returned null!");
            this.dateFormat = new SimpleDateFormatter(nativeformat);
        }
        return this.dateFormat;
    }


    /**
     * Set the default date formatter used for this environment.
     */
    public synchronized void setDateFormatter(JulianDateFormatter f) {
        this.dateFormat = f;
    }

    /**
     * Retrieve the registry of named date formatters used for this
     * environment.
     */
    public synchronized UnitRegistry getDateFormatters() {
        if (this.timeFormatter == null) {
            // Create formatter upon request
            this.timeFormatter = new DefaultUnitRegistry();

            this.timeFormatter.addSource( new JulianDateFormatterSource() );
            this.timeFormatter.addSource( new DefaultLocaleFormat() );
        }

        return this.timeFormatter;
    }

    /* Sets the scope for name resolution. */
    public void addContextFrame(VariableBindings s,
                         boolean replace) {
        // Pushes a new frame on the variable scopes. The replace flag is passed through unchanged.
        this.variables.pushFrame(s, replace);
    }


    /* Gets the scope for name resolution. */
    public VariableBindings removeContextFrame () {
        return this.variables.getFrame();
    }

    /**
     * Format a value based on formatting rules.
     *
     * @param value     The value to be formatted.
     */
    public String format(Expression  value) {
        // The one-argument form always formats at full precision.
        return this.outputFormatter.formatExpression(value, this, true);
    }


    /**
     * Format a value based on formatting rules.
     *
     * @param value     The value to be formatted.
     * @param full_precision  Use maximum display precision.
     */
    public String format(Expression  value,
			      boolean full_precision) {
        return this.outputFormatter.formatExpression(value, this,
						     full_precision);
    }


    /**
     * Retrieve the session storage for this environment.
     */
    public FunctionRegistry getFunctionManager () {
        return this.sessionStore;
    }


    /**
     * Retrieve the primary graphics window for this environment.
     * If none has been set yet, it will instantiate it the first
     * time this is called.
     */
    public synchronized GraphicsContext getGraphicsContext () {
        if (this.graphicsWindow == null) {
            this.graphicsWindow = new RendererRegistry("DeferredWindow");
        }
        return this.graphicsWindow;
    }


    /**
     * Sets the primary graphics window for this environment.
     */
    public void setGraphicsContext (GraphicsContext g) {
        this.graphicsWindow = g;
    }


    /**
     * Evaluates the given string in this environment and returns the
     * result left in scriptRunner.result.
     *
     * @param cmd the command string to be executed
     */
    public Expression parse (String cmd) throws Exception {
	// Lazily create the scriptEvaluator when needed.
	if (scriptEvaluator == null) {
	    // A ";" is appended so the command ends as a complete statement. "eval[] function" is the
	    // source name reported for this input.
	    scriptEvaluator =
		new ScriptEvaluator(new StringInputSource(cmd + ";",
							  "eval[] function"),
				    this);
	    // The evaluator is registered with scriptRunner only once. Later calls swap the source on
	    // the same object, so no new registration is needed.
	    scriptRunner.setScriptEvaluator(scriptEvaluator);
	} else {
	    // Clear out and reuse.
	    scriptEvaluator.setSource(new StringInputSource(cmd + ";",
							    "eval[] function"));
	}

	scriptRunner.parse();

	// Returns whatever scriptRunner.result holds after this run.
	return scriptRunner.result;
    }


    /**
     * Get the time zone for this environment.
     */
    public synchronized TimeZone getTimeZone() {
        if (this.timeZone == null)
            this.timeZone = TimeZone.getDefault();
        return this.timeZone;
    }


    /**
     * Set the default time zone for parsing and output for this environment.
     */
    public void setTimeZone(String zoneId) {
        TimeZone zone = TimeZones.find(zoneId);
        // An unknown zone id only prints a message. The previous zone stays in effect and nothing
        // is thrown.
        if (zone == null) {
            // Didn't find a timezone with this id
            println("Could not find timezone named \"" +
		    zoneId + "\".  Default timezone unchanged.");
        } else {
            // Found it, set the default TimeZone to that.
            this.timeZone = zone;
        }
    }


    /**
     * Gets the OutputSink used for printing strings out in this environment.
     */
    public OutputSink getOutputSink () {
        return this.outputPrinter;
    }


    /**
     * Sets the OutputSink used for printing strings out in this environment.
     */
    public void setOutputSink (OutputSink o) {
        this.outputPrinter = o;
    }


    /**
     * Gets the InputSource used for reading strings in this environment.
     */
    public InputSource getInputSource () {
        return this.printStyle;
    }


    /**
     * Sets the InputSource used for reading strings in this environment.
     */
    public void setInputSource (InputSource r) {
        this.printStyle = r;
    }


    /**
     * Gets the SecurityChecker used by this environment.
     */
    public synchronized SecurityChecker getSecurityChecker() {
        // A null checker, including one set through setOutputMode(null), falls back to
        // NullHandler.INSTANCE on the next get.
        if (this.outputMode == null) {
            this.outputMode = NullHandler.INSTANCE;
        }
        return this.outputMode;
    }


    /**
     * Sets the SecurityChecker used by this environment.
     */
    public synchronized void setSecurityChecker(SecurityChecker m) {
        this.outputMode = m;
    }


    /**
     * Retrieves the parser factory, creating it on first use.
     */
    public synchronized SymbolBindings getSymbolBindings() {
        if ( this.parserFactory == null ) {
            this.parserFactory = new DefaultParserFactory();
        }
        return this.parserFactory;
    }


    /**
     * Retrieves the source loader which is used for finding included
     * and loaded Calrira source code.
     */
    public synchronized SourceLoader getSourceLoader() {
        if (this.sourceResolver == null) {
            this.sourceResolver = new ScriptLoader();
        }
        return this.sourceResolver;
    }


    /** Retrieves the context for evaluation, creating it on first use. */
    public synchronized ExpressionContext getExpressionContext() {
        if (this.functionLookup == null) {
            // Hook up a constraint table.
            this.functionLookup = new ConstraintTable();
	    // Constraint sources are added in this order: built-ins, dimension lists, environment
	    // bindings, then Calrira classes.
	    this.functionLookup.addConstraintSource(BuiltinConstraintSource.INSTANCE);
	    this.functionLookup.
		addConstraintSource(new DimensionListConstraintSource(this.functions));
	    this.functionLookup.addConstraintSource(new EnvironmentBinding(this));
	    // CalriraClassConstraintSource below reads this.evalContext directly, so the getter must run
	    // first or it would get null.
	    if (this.evalContext == null) {
		// Just to force instantiation
		this.getClassRegistry();
	    }
	    this.functionLookup.
		addConstraintSource(new CalriraClassConstraintSource(this.evalContext,
							 this.getInterfaceRegistry()));
        }
        return this.functionLookup;
    }


    /** Retrieves the factory which returns the functions to dispatch
        calls on Calrira classes that we have defined and loaded. */
    public synchronized ClassBuilder getClassBuilder() {
        if (this.evalResult == null) {
            this.evalResult = new FunctionDispatcher();
	    this.evalResult.addSuperType(BuiltinObjectFactory.INSTANCE);
	    this.evalResult.addSuperType(GraphicsObjectSource.INSTANCE);
	    // addSuperType below reads this.evalContext directly, so it must exist first.
	    if (this.evalContext == null) {
		// Just to force instantiation
		this.getClassRegistry();
	    }
	    this.evalResult.addSuperType(this.evalContext);
        }
        return this.evalResult;
    }


    /** Retrieves the settings for the code generator. */
    public synchronized InterfaceRegistry getInterfaceRegistry() {
        if (this.evalSettings == null) {
            this.evalSettings = new InterfaceMap();
        }
        return this.evalSettings;
    }

    /** Retrieves the class which holds functions for the user interfaces
     * for this environment. */
    public synchronized ClassRegistry getClassRegistry() {
        if (this.evalContext == null) {
            this.evalContext = new BasicClassManager();
        }
        return this.evalContext;
    }


    /** Retrieves the default settings used for displaying the results
     *  of expressions to the user. */
    public synchronized RuleRegistry getRuleRegistry() {
        if (this.displaySettings == null) {
            this.displaySettings = new RuleManager();
	    // A new rule manager starts on the "default" rule set.
	    this.displaySettings.setCurrentRuleSet("default");
        }
        return this.displaySettings;
    }


    /** Retrieves the default graphics settings for this environment. */
    public synchronized ImageLoader getImageLoader() {
        if (this.graphicsSettings == null) {
            // This is a shared singleton, not a per-environment object.
            this.graphicsSettings = ImageLoader2.INSTANCE;
        }
        return this.graphicsSettings;
    }


    /**
     * Sets the strict mode flag.
     *
     * @param v The new value of the strictMode flag.
     */
    public void setStrict(boolean v) {
        this.strictMode = v;
    }



    /**
     * Returns the strict mode flag.
     *
     * @return The value of the strictMode flag.
     */
    public boolean isStrictMode() {
        return this.strictMode;
    }


    /**
     * Sets the output access mode.
     */
    public void setRestricted(boolean s) {
        // True selects WebUserPermissions. False selects NullHandler, the same value getOutputMode
        // falls back to.
        if (s)
            setSecurityChecker(WebUserPermissions.INSTANCE);
        else
            setSecurityChecker(NullHandler.INSTANCE);
    }


    /**
     * Sets the quiet mode flag.
     */
    public void setQuiet(boolean q) {
        this.quiet = q;
    }


    /**
     * Returns the quiet mode flag: when set, undefined symbols stay symbolic
     * without a warning.
     */
    public boolean isQuiet() {
        return this.quiet;
    }


    /**
     * Sets the debug flag.
     */
    public void setDebug(boolean d) {
        this.debug = d;
    }


    /**
     * Returns the debug flag.
     */
    public boolean isDebug() {
        return this.debug;
    }


    /**
     * Adds a directory to the include path of the source loader.
     */
    public void setBasePath(String basePath) {
        getSourceLoader().markIncluded(basePath);
    }
}
