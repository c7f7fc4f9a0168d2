package calrira.parser;

import calrira.access.NullHandler;
import calrira.access.WebUserPermissions;
import calrira.source.CurrencySource;
import calrira.currency.GbpCurrencySource;
import calrira.currency.UsdCurrencySource;
import calrira.date.CalendarDate;
import calrira.date.DateFunctionSource;
import calrira.errors.CalriraEvaluationException;
import calrira.errors.NotRealException;
import calrira.errors.UnexpectedTypeException;
import calrira.errors.UnknownUnitException;
import calrira.errors.UnknownVariableException;
import calrira.expr.Accumulator;
import calrira.expr.ArrayExpression;
import calrira.expr.AssignmentException;
import calrira.expr.BooleanExpression;
import calrira.expr.ConstraintNotFoundException;
import calrira.expr.ContextFrame;
import calrira.expr.DateExpression;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionSyntaxException;
import calrira.expr.NonTerminalExpression;
import calrira.expr.NumericExpression;
import calrira.expr.ParseException;
import calrira.expr.StringExpression;
import calrira.expr.UncaughtExitException;
import calrira.expr.UnitExpression;
import calrira.expr.UnitValue;
import calrira.function.BuiltinFunctions;
import calrira.function.FunctionTable;
import calrira.function.MathFunctions;
import calrira.interval.DecimalNumber;
import calrira.interval.NumericException;
import calrira.interval.NumericValue;
import calrira.interval.RealValue;
import calrira.io.ConsoleInput;
import calrira.io.IOFunctionSource;
import calrira.javabridge.JavaFunctionSource;
import calrira.javabridge.JavaMapper;
import calrira.javabridge.JavaWrapper;
import calrira.misc.MiscFunctionSource;
import calrira.units.BaseUnit;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * A wrapper for the Calrira expression engine, used for expression parsing
 * and evaluation.
 */

public class Calrira
{
	/**
	 * The environment of the Calrira interpreter, including its variables and functions
	 */
	private Environment environment;

	/**
	 * The parser for the interpreter.
	 */
	private ParseDriver parser;

	/**
	 * True if Calrira should enter interactive mode after processing the
	 * other command-line arguments.
	 */
	private boolean interactive;

	/**
	 * The filename of the units file, or null if we use the built-in
	 * units.txt file
	 */
	private String unitsFile = null;

	/**
	 * True if the "noUnits" option has been passed to the Calrira engine,
	 * indicating that we should not use ANY units data, skipping the
	 * loading of units.txt.
	 */
	private boolean noUnits = false;

	/**
	 * Whether to ignore parse errors and try to continue parsing
	 * the script.
	 */
	private boolean ignoreErrors = false;

	/**
	 * The encoding for files read with the parseFilename() command,
	 * or null to use the platform's default encoding.
	 */
	private String encoding;

	/**
	 * The script evaluator that feeds sources to the parser.
	 */
	private ScriptEvaluator sourceParser;

	/**
	 * True if the interpreter has already been initialized
	 */
	private boolean initialized;

	/**
	 * True if we are in file mode.  (Not interactive, but reading from a file.)
	 */
	private boolean fileMode = false;

	/**
	 * If true, then this is running in sandbox mode, with restrictive security.
	 */
	private boolean sandbox;

	/**
	 * The command-line option for setting the file encoding.
	 */
	private static final String encodingOption = "--encoding";

	/**
	 * The scope for variables that are filled in via the setVariable
	 * and getVariable methods.
	 */
	private ContextFrame variableScope;

	/**
	 * Default constructor.
	 */
	public Calrira()
	{
		// Only the environment and parser are built here. Units, date formats and libraries load
		// lazily in initialize(), so options set first (units file, noUnits, encoding, sandbox)
		// are in place before anything loads.
		environment = new BasicEnvironment();
		parser = new ParseDriver(environment);
		sourceParser = null;
		initialized = false;
		interactive = false;
		encoding = null;
		variableScope = null;
		sandbox = false;
	}

	//================ String evaluation ================

	/**
	 * Parse and evaluate a string.
	 *
	 * <P>Throws CalriraEvaluationException if there were any parse errors
	 * or if there is some other error.
	 *
	 * <P>Returns null if input string is null rather than throwing an
	 * exception.
	 *
	 */
	public String parseString(String input) throws CalriraEvaluationException
	{
		// Must run before a source is queued, because initialize() creates sourceParser and parses
		// the data files through it.
		if (!initialized) initialize();

		if (input == null) return null;

		try
		{
			// The first source creates the evaluator and later sources are appended to it, so
			// definitions from earlier calls stay visible.
			if (sourceParser == null)
			{
				sourceParser =
					new ScriptEvaluator(new StringInputSource(input, "<String>"), environment);
				parser.setScriptEvaluator(sourceParser);
			}
			else
				sourceParser.addSource(new StringInputSource(input, "<String>"));

			parser.parse();
		}
		catch (ParseException e)
		{
			// The rest of the denied input is dropped, so it does not run into the next input.
			sourceParser.setSource(new StringInputSource("", "<String>"));
			StringBuffer msgBuffer = new StringBuffer();
			msgBuffer.append("Operation denied due to security policy: ");
			msgBuffer.append(e);

			if (sandbox)
				msgBuffer.append("\nCalrira was started with the \"--sandbox\" command-line option which is probably the reason that this operation was denied.");
			else
 				msgBuffer.append("\nYou appear to be running Calrira on a computer that's not your own.  Some operations are denied due to security concerns.  To use this feature, please download Calrira and run it on your own system, or use the Calrira Applet, which runs entirely on your own system.");

			String msg = new String(msgBuffer);
			throw new CalriraEvaluationException(msg);
		}
		catch (Throwable e)
		{
			// Any other Throwable, Errors included, is printed and rethrown as its toString()
			// text.
			e.printStackTrace();
			throw new CalriraEvaluationException(e.toString());
		}

		// With ignoreErrors set, a parse that reported errors is still evaluated.
		int errorCount = 0;
		errorCount = parser.getErrorCount();

		if (errorCount != 0 && !ignoreErrors)
			throw new CalriraEvaluationException(errorCount + " error(s) occurred during parsing.");

		try
		{
			// Evaluates in the shared environment, so variables assigned here persist into later
			// calls.
			return environment.format(parser.result.evaluate(environment));
		}
		catch (ParseException e)
		{
			StringBuffer msgBuffer = new StringBuffer();
			msgBuffer.append("Operation denied due to security policy: ");
			msgBuffer.append(e);

			if (sandbox)
				msgBuffer.append("\nCalrira was started with the \"--sandbox\" command-line option which is probably the reason that this operation was denied.");
			else
 				msgBuffer.append("\nYou appear to be running Calrira on a computer that's not your own.  Some operations are denied due to security concerns.  To use this feature, please download Calrira and run it on your own system, or use the Calrira Applet, which runs entirely on your own system.");

			String msg = new String(msgBuffer);
			throw new CalriraEvaluationException(msg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new CalriraEvaluationException(e.toString());
		}
	}

	/**
	 * Parse a string and return an expression object that can later be evaluated.
	 * If there are parse errors, this returns null.
	 */
	public Expression parseStringToExpression(String input)
	{
		// Unlike parseString(), errors are reported through environment output, and the caller
		// only sees a null return.
		if (!initialized) initialize();

		try
		{
			if (sourceParser == null)
			{
				sourceParser =
					new ScriptEvaluator(new StringInputSource(input, "<String>"), environment);
				parser.setScriptEvaluator(sourceParser);
			}
			else
				sourceParser.addSource(new StringInputSource(input, "<String>"));

			parser.parse();

			int errorCount = parser.getErrorCount();

			if (errorCount > 0 && !ignoreErrors)
			{
				environment.outputln(errorCount + " errors when parsing expression.");
				return null;
			}
		}
		catch (Exception e)
		{
			environment.outputln("Error in parse: " + e);
			return null;
		}

		return parser.result;

	}


	/**
	 * Parse and evaluate a series of strings.
	 *
	 * <P>Throws CalriraEvaluationException if there were any parse errors
	 * or if there is some other error.
	 */
	public void parseStrings(String[] input) throws CalriraEvaluationException
	{
		if (!initialized) initialize();

		// The first failing string throws out of the loop, so the strings after it are not
		// evaluated.
		for (int i = 0; i < input.length; i++)
			environment.outputln(parseString(input[i]));
	}

	/**
	 * Runs Calrira in interactive mode, reading commands from System.in.
	 */
	private void runInteractive()
	{
		if (!initialized) initialize();

		try
		{
			environment.outputln("Calrira - Copyright 2000-2011 Sam Example, maintainer@example.com.");

			String s;
			String result = null;
			// Runs until end of input. A failure on one line is reported and the loop carries on
			// with the next.
			while ((s = ConsoleInput.INSTANCE.readLine()) != null)
			{
				try
				{
					result = parseString(s);
					environment.outputln(result);
				}
				catch (CalriraEvaluationException e)
				{
					environment.outputln("Error in evaluation: " + e.toString());
				}
			}

			// result keeps the last successful result, or null if no line succeeded.
			environment.outputln("Last result was " + result);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Parse a filename for Calrira source.
	 */
	public void parseFilename(String filename)
	{
		if (!initialized) initialize();

		try
		{
			// The path gets a "file:" prefix to make a URL. MalformedURLException is an
			// IOException, so a bad path is caught by the outer handler.
			UrlInputSource source = new UrlInputSource("file:" + filename, encoding);

			if (sourceParser == null)
			{
				sourceParser =
					new ScriptEvaluator(source, environment);
				parser.setScriptEvaluator(sourceParser);
			}
			else
				sourceParser.addSource(source);

			try
			{
				parser.parse();
			}
			catch (Exception e)
			{
				// The rest of the file is dropped, so it does not run with the next input.
				sourceParser.setSource(new StringInputSource("", "<String>"));
				environment.outputln("Error in parsing " + filename + " " + e);
				return;
			}
		}
		catch (IOException e)
		{
			environment.outputln("Can't open file " + filename);
			return;
		}

		try
		{
			// The program is not evaluated if parsing reported errors, unless ignoreErrors is set.
			int errorCount = parser.getErrorCount();
			if (errorCount != 0 && !ignoreErrors)
			{
				environment.outputln(errorCount + " error(s) occured during parsing.  Program will not be run.");
			}
			else environment.outputln(environment.format(parser.result.evaluate(environment)));
		}
		catch (UncaughtExitException ue)
		{
			// All done.  Just quit cleanly.
		}
		catch (ExpressionException ee)
		{
			// A denied operation carries no expression, so only its message is shown.
			environment.outputln("Error: " + ee + (ee.getExpression() == null ? "" : " in " + environment.format(ee.getExpression())));
		}
	}

	/**
	 * Parse command-line options.
	 *
	 * @param	s,	the command-line arguments
	 * @return	the expressions passed with the -e option
	 */
	public String[] parseArguments(String[] s)
	{
		String fileName = null;
		int i;

		// ARGS starts empty and receives every bare argument after the first one.
		NonTerminalExpression argsValue = new ArrayExpression(0);

		try
		{
			try
			{
				// Assign this as the value of an ARGS variable.
				environment.declareVariable("ARGS", null, argsValue);
			}
			catch (ExpressionSyntaxException ese)
			{
				System.err.println("Warning:  parseArguments called multiple times or ARGS variable already exists.");

				// Reuse the existing ARGS variable.
				argsValue = (ArrayExpression) environment.getVariable("ARGS", false).result();
			}
			catch (ConstraintNotFoundException cnfe)
			{
			}
		}
		catch (AssignmentException cce)
		{
			System.err.println("Warning:  could not assign to variable ARGS in Calrira.parseArguments.");
		}

		Vector argumentsToParse = new Vector(s.length);

		for (i = 0; i < s.length; i++)
		{
			// -f parses its file immediately, in argument order. Because that initializes the
			// interpreter, -u, -nu and --encoding must come before it to affect it.
			if (s[i].equals("-f"))
			{
				i++;
				fileMode = true;
				parseFilename(s[i]);
			}
			else if (s[i].equals("-k"))
			{
				interactive = true;
			}
			else if (s[i].equals("-u"))
			{
				i++;
				unitsFile = s[i];
			}
			else if (s[i].equals("-nu") || s[i].equals("--nounits"))
			{
				noUnits = true;
			}
			else if (s[i].equals("--ignore-errors"))
			{
				ignoreErrors = true;
			}
			else if (s[i].equals("-v") || s[i].equals("--version"))
			{
				// Prints the version and exits the JVM, so no argument after this one is
				// processed.
				i++;  // skip next argument
				try
				{
					// The version is looked up by reflection.

					Class versionClass = Class.forName("calrira.parser.CalriraVersion");

					// Relies on the public static VERSION field of CalriraVersion, read with a null
					// instance.
					Field verField = versionClass.getField("VERSION");

					System.err.println(verField.get(null));

				}
				catch (ClassNotFoundException cnfe)
				{
					System.err.println("Could not find version " + cnfe);
				}
				catch (NoSuchFieldException nsfe)
				{
					System.err.println("Could not find version " + nsfe);
				}
				catch (IllegalAccessException iae)
				{
					System.err.println("Could not find version " + iae);
				}

				System.exit(0);
			}
			else if (s[i].equals("-I"))
			{
				i++;
				// The next argument is passed to the source loader as already loaded.
				environment.getSourceLoader().markLoaded(s[i]);
			}
			else if (s[i].equals("--sandbox"))
			{
				// If an earlier -f already initialized the interpreter, restrictions are applied
				// here. Otherwise initialize() applies them once loading is finished.
				sandbox = true;
				// If already initialized, apply the restrictions now.
				if (initialized)
					setRestrictiveSecurity(true);
			}
			else if (s[i].startsWith(encodingOption))
			{
				// Accepts "--encoding=NAME" or "--encoding NAME". For "--encoding=UTF-8", len is
				// 10, charAt(10) is '=', and substring(11) gives "UTF-8". Any other suffix leaves
				// encoding unchanged.
				int len = encodingOption.length();
				if (s[i].length() > len)
				{
					if (s[i].charAt(len) == '=')
						encoding = s[i].substring(len+1);
				}
				else
				{
					i++;  // Skip to next argument, which contains the encoding.
					// A trailing "--encoding" with no value resets the encoding to the platform
					// default.
					if (i < s.length)
						encoding = s[i];
					else
						encoding = null;
				}

				// An empty name, as in "--encoding=", also means the platform default.
				if (encoding != null && encoding.length() == 0)
				{
					encoding = null;
				}
			}
			else if (s[i].equals("-e"))
			{
				i++;
				// -e expressions are only collected here. The caller evaluates them after every
				// option has been applied.
				argumentsToParse.addElement(s[i]);
			}
			else
			{
				// The first bare argument is the script. It is parsed after the loop, so all
				// options apply to it, unlike -f.
				if (fileName != null)
				{
					// Later arguments are added to ARGS variable.
					argsValue.addChild(new StringExpression(s[i]));
				}
				else
				{
					// The first command-line argument without a switch gets
					// treated as a filename.  All others get added to ARGS
					fileName = s[i];
					fileMode = true;
				}
			}
		}

		if (fileName != null)
		{
			parseFilename(fileName);
		}

		String[] returnArr = new String[argumentsToParse.size()];
		for (i = 0; i < argumentsToParse.size(); i++)
			returnArr[i] = (String) argumentsToParse.elementAt(i);

		return returnArr;
	}

	/**
	 * Set the unit filename to be used.
	 */
	public void setUnitsFile(String filename)
	{
		unitsFile = filename;
	}

	/**
	 * Turn restrictive security on or off.
	 */
	public void setRestrictiveSecurity(boolean rs)
	{
		// The restricted flag and the security handler are switched together.
		environment.setRestricted(rs);
		// Set up the security handler.
		if (rs)
			environment.setSecurityHandler(WebUserPermissions.INSTANCE);
		else
			environment.setSecurityHandler(NullHandler.INSTANCE);
	}

	/**
	 * Initialize the interpreter -- set up objects and load units and standard formats
	 */
	private synchronized void initialize()
	{
		// Checked again under the lock, so concurrent first callers load only once.
		if (initialized) return;

		try
		{
			Object sourceURL = null;

			Class initClass = getClass();

			// The order matters. Units are loaded first, because the currency sources below look
			// up units that the units file defines.
			if (!noUnits)
			{
				UrlInputSource unitsFileURL = null;
				if (unitsFile == null)
				{
					sourceURL = initClass.getResource("/data/units.txt");

					if (sourceURL == null)
					{
						System.err.println( new StringBuffer()
							.append("Failed to find Calrira's standard data file, which usually resides inside Calrira's jar file (in \"/data/units.txt\".)  If your jar file correctly contains this file, there is probably a bug in your Java implementation's classloader and its implementation of getResource(String) which is failing to look inside the same calrira.jar file for resources.\n")
							.append("The classloader used is the one that your system provides to '")
							.append(initClass.getName())
							.append("' which is '")
							.append(initClass.getClassLoader().getClass().getName())
							.append("'.\n")
							.append("Attempting to continue without *any* units, but lots of things "
							        + "will probably break.\n\n"
							        + "THE PLATFORM OR CALRIRA DISTRIBUTION YOU ARE RUNNING ON SHOULD PROBABLY "
							        + "BE CONSIDERED BROKEN AND SHOULD NOT BE USED TO RUN CALRIRA.\n")
							.toString());
					}
					else
						unitsFileURL = new UrlInputSource((URL) sourceURL);
				}
				else
				{
					unitsFileURL = new UrlInputSource("file:" + unitsFile, encoding);
				}

				if (unitsFileURL != null)
				{
					// This evaluator becomes the one that date formats, the standard include and
					// later user sources are appended to.
					sourceParser = new ScriptEvaluator(unitsFileURL, environment);
					parser.setScriptEvaluator(sourceParser);
					try
					{
						parser.parse();
					}
					catch (CannotIncludeException e)
					{
						// A units file that cannot be read is reported, and loading goes on
						// without units, as when the standard units file is missing.
						System.err.println(e);
					}
				}
			}

			// Read in date formats
			sourceURL = initClass.getResource("/data/dateformats.txt");
			// A missing date formats file only produces a warning; loading continues.
			if (sourceURL == null)
			{
				// Warn and continue without date formats.

				System.err.println( new StringBuffer()
					.append("Failed to find Calrira's standard date formats file, which usually resides inside Calrira's jar file (in \"/data/dateformats.txt\".)  If your jar file correctly contains this file, there is probably a bug in your Java implementation's classloader and its implementation of getResource(String) which is failing to look inside the same calrira.jar file for resources.\n")
					.append("The classloader used is the one that your system provides to '")
					.append(initClass.getName())
					.append("' which is '")
					.append(initClass.getClassLoader().getClass().getName())
					.append("'.\n")
					.append("Attempting to continue without *any* date formats, so any date processing will probably break.\n\n"
					        + "Please report the details of the platform you're running on and the text of this "
					        + "error message to maintainer@example.com\n\n"
					        + "THE PLATFORM OR CALRIRA DISTRIBUTION YOU ARE RUNNING ON SHOULD PROBABLY "
					        + "BE CONSIDERED BROKEN AND SHOULD NOT BE USED TO RUN CALRIRA.\n")
					.toString());
			}
			else
			{
				UrlInputSource dateFormatURL = new UrlInputSource((URL) sourceURL);
				if (sourceParser == null)
				{
					sourceParser = new ScriptEvaluator(dateFormatURL, environment);
					parser.setScriptEvaluator(sourceParser);
				}
				else
					sourceParser.addSource(dateFormatURL);
				parser.parse();
			}


			// Look up the unit used for "currency", if it is defined.
			BaseUnit currencyAC =
				environment.getBaseUnitManager().getBaseUnit("currency");
			// The currency base unit's name selects a currency code. Any name not listed falls
			// back to the name itself, further down.
			Quantity2 currency = null;
			String currencyName = null;
			String currencyCode = null;
			if (currencyAC != null)
			{
				currencyName = currencyAC.getName();
				currency = environment.getUnitManager().getUnit(currencyName);

				if (currencyName.equals("dollar"))
				{
					currency = environment.getUnitManager().getUnit(currencyName);
				    currencyCode = "USD";
				}
				else if (currencyName.equals("Euro") || currencyName.equals("euro")
						 || currencyName.equals("\u20ac"))
				{
					currency = environment.getUnitManager().getUnit(currencyName);
				    currencyCode = "EUR";
				}
				else if (currencyName.equals("\u0163"))
				{
					currency = environment.getUnitManager().getUnit(currencyName);
				    currencyCode = "GBP";
				}
				else if (currencyName.equals("\u00a5"))
				{
					currency = environment.getUnitManager().getUnit(currencyName);
				    currencyCode = "JPY";
				}

			}

			Quantity2 troyOunceUnit = environment.getUnitManager().getUnit("troyounce");

			// The currency source needs both a currency unit and "troyounce". With noUnits set,
			// neither exists, so the source is skipped.
			if (currency != null && troyOunceUnit != null)
			{
				if (currencyCode == null)
				currencyCode = currencyName;

				environment.getUnitManager().add(new CurrencySource(currencyCode,
														currency,
														troyOunceUnit,
														environment));
			}

			// The USD and GBP sources are each added only if that unit is defined.
			Quantity2 usdUnit = environment.getUnitManager().getUnit("USD");
			if (usdUnit != null)
				environment.getUnitManager().add(new UsdCurrencySource(usdUnit));


			Quantity2 gbpUnit = environment.getUnitManager().getUnit("GBP");
			if (gbpUnit != null)
				environment.getUnitManager().add(new GbpCurrencySource(gbpUnit));

			// Define some built-in functions.
			environment.getFunctionManager().addFunctionSource(BuiltinFunctions.INSTANCE,
			                                             false);

			environment.getFunctionManager().addFunctionSource(new MathFunctions(), false);

			environment.getFunctionManager().addFunctionSource(new MiscFunctionSource(), false);

			environment.getFunctionManager().addFunctionSource(new IOFunctionSource(), false);

			environment.getFunctionManager().addFunctionSource(new DateFunctionSource(), false);

			environment.getFunctionManager().addFunctionSource(JavaFunctionSource.instance, false);

			// The standard include is parsed after every built-in function source is registered.
			ScriptSource functionsFileSource =
				environment.getSourceLoader().loadSource("/stdlib/standardinclude.calrira",
				                                             "UTF8",
				                                             null,
				                                             environment);

			if (sourceParser == null)
			{
				sourceParser = new ScriptEvaluator(functionsFileSource, environment);
				parser.setScriptEvaluator(sourceParser);
			}
			else
				sourceParser.addSource(functionsFileSource);

			parser.parse();

			parser.addFunctionTable(new FunctionTable("UserFunctionSource"));

		}
		catch (Throwable e)
		{
			// Any failure is printed and loading stops there. The interpreter is still marked
			// initialized below, so it is not retried and runs with whatever had loaded.
			System.err.println (e);
			e.printStackTrace();
		}

		// If running in sandbox mode, turn on restrictive security.
		if (sandbox)
			setRestrictiveSecurity(true);

		initialized = true;
	}

	/**
	 * Return the environment that this instance of Calrira is using.
	 */
	public Environment getEnvironment()
	{
		return environment;
	}

	/**
	 * Assign the variable to the value of the string (without parsing or
	 * interpreting the contents of the string.)
	 */
	public void setVariable(String key, String value)
	{
		assignExpression(key, new StringExpression(value));
	}

	/**
	 * Assign the value for the variable as a boolean.
	 */
	public void setVariable(String key, boolean value)
	{
		assignExpression(key, BooleanExpression.valueOf(value));
	}

	/**
	 * Assign the value for the variable as a date.
	 */
	public void setVariable(String key, Calendar value)
	{
		// The Calendar is cloned, so later changes to the caller's object do not change the
		// variable.
		assignExpression(key,
						 new DateExpression(
							new CalendarDate((Calendar)value.clone())));
	}

	/**
	 * Assign the value for the variable as a date, using the default
	 * timezone and locale.
	 */
	public void setVariable(String key, Date value)
		throws UnknownUnitException
	{
		// Uses the default time zone and locale to interpret the Date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(value);
		assignExpression(key,
						 new DateExpression(
							new CalendarDate(calendar)));
	}

	/**
	 * Assign the value for the variable as the value for a double with
	 * the unit named by unitName.  If unitName is null or is the empty string,
	 * the value is assigned without units.
	 *
	 * If the unit does not exist, throws an UnknownUnitException.
	 */
	public void setVariable(String key, double value, String unitName)
		throws UnknownUnitException, UnexpectedTypeException
	{
		RealValue decValue = new DecimalNumber(value);
		assignUnitValue(key, decValue, unitName);
	}

	/**
	 * Assign the value for the variable as the value for an int with
	 * the unit named by unitName.  If unitName is null or is the empty string,
	 * the value is assigned without units.
	 *
	 * If the unit does not exist, throws an UnknownUnitException.
	 */
	public void setVariable(String key, int value, String unitName)
		throws UnknownUnitException, UnexpectedTypeException
	{
		assignUnitValue(key, NumericValue.fromInt(value), unitName);
	}

	/**
	 * Assign the value for the variable as the value for a long with
	 * the unit named by unitName.  If unitName is null or is the empty string,
	 * the value is assigned without units.
	 *
	 * If the unit does not exist, throws an UnknownUnitException.
	 */
	public void setVariable(String key, long value, String unitName)
		throws UnknownUnitException, UnexpectedTypeException
	{
		assignUnitValue(key, NumericValue.fromLong(value), unitName);
	}

	/**
	 * Assign the value for the variable as the value for a BigInteger with
	 * the unit named by unitName.  If unitName is null or is the empty string,
	 * the value is assigned without units.
	 *
	 * If the unit does not exist, throws an UnknownUnitException.
	 */
	public void setVariable(String key, BigInteger value, String unitName)
		throws UnknownUnitException, UnexpectedTypeException
	{
		assignUnitValue(key, NumericValue.fromBigInteger(value), unitName);
	}

	/**
	 * Assign the value for the variable as the Object wrapped into a
	 * Calrira-compatible expression, as a Java wrapper expression.
	 */
	public void setVariable(String key, Object value)
	{
		assignExpression(key, JavaWrapper.wrap(value));
	}

	/**
	 * Assign the value for the variable as the Object wrapped into a
	 * Calrira-compatible expression, using Java mapping.
	 */
	public void setVariableMapped(String key, Object value)
	{
		assignExpression(key, JavaMapper.fromJava(value));
	}

	/**
	 * Assign the value for the variable with the unit named by unitName.
	 * If unitName is null or is the empty string, the value is assigned
	 * without units.
	 *
	 * If the unit does not exist, throws an UnknownUnitException.
	 *
	 * If the value cannot be multiplied by the unit, throws an
	 * UnexpectedTypeException.
	 */
	private void assignUnitValue(String key, RealValue value, String unitName)
		throws UnknownUnitException, UnexpectedTypeException
	{
		// Make sure variableScope is initialized.
		if (variableScope == null)
			ensureVariableScope();

		Quantity2 uq = null;
		// A null or empty unit name means the value is stored as a plain number.
		if (unitName != null && !unitName.equals(""))
		{
			uq = environment.getUnitManager().getUnit(unitName);
			if (uq == null) throw new UnknownUnitException(key, unitName);
		}

		UnitValue uv = null;

		try
		{
			if (uq == null)
				uv = NumericExpression.fromValue(value);
			else
				uv = UnitExpression.of(UnitMath2.multiplyByUnit(value, uq));

			assignExpression(key, uv);
		}
		catch (NumericException e)
		{
			// A failure while multiplying by the unit is rethrown with the key, value and unit
			// name.
			throw new UnexpectedTypeException(key, value, unitName, e);
		}
	}

	/**
	 * Assigns the Calrira variable called "key" to the passed expression, in
	 * the variableScope frame.
	 */
	private void assignExpression(String key, Expression expr)
	{
		// Creating the scope also initializes the interpreter. Every setVariable call writes into
		// this one frame.
		if (variableScope == null)
			ensureVariableScope();

		try
		{
			variableScope.defineValue(key, expr);
		}
		catch (AssignmentException ce)
		{
			// The failure is only printed; the caller gets no exception.
			environment.outputln("Unexpected CannotAssignException in doSetExpression.");
		}
	}

	/**
	 * Get the value of the Calrira variable called "key" as a double, in units
	 * of the unit named by unitName.  If unitName is null or is the empty string,
	 * the value is assumed to be without units.
	 *
	 * If the variable doesn't exist in Calrira, an UnknownVariableException
	 * will be thrown.
	 *
	 * If the variable doesn't have units that are compatible with unitName,
	 * or cannot be converted to a double, throws an UnexpectedTypeException.
	 *
	 * This function can also throw all the same errors as getVariableAsQuantity.
	 */
	public double getVariableAsDouble(String key, String unitName)
		throws UnknownVariableException, UnexpectedTypeException, UnknownUnitException
	{
		// A null quantity means the variable does not exist.
		RealValue value = getVariableAsQuantity(key, unitName);
		if (value == null)
			throw new UnknownVariableException(key);

		try
		{
			return value.toDouble();
		}
		catch (NotRealException e)
		{
			throw new UnexpectedTypeException(key, unitName,
				getVariableAsExpression(key), environment);
		}

	}

	/**
	 * Get the value of the Calrira variable called "key" as a number, in units
	 * of the unit named by unitName.  If unitName is null or is the empty string,
	 * the value is assumed to be without units.
	 *
	 * If the variable doesn't exist in Calrira, returns null.
	 *
	 * If the variable doesn't have units that are compatible with unitName,
	 * throws an UnexpectedTypeException.
	 *
	 * If the unit unitName does not exist, throws an UnknownUnitException.
	 */
	private RealValue getVariableAsQuantity(String key, String unitName)
		throws UnknownUnitException, UnexpectedTypeException
	{
		// Throws if the variable exists but is not a unit value, for example a string.
		Quantity2 variableUnit = getVariableAsUnit(key);

		if (variableUnit == null)
			return null;

		Quantity2 uq2;
		if (unitName != null && unitName.length() != 0)
		{
			uq2 = environment.getUnitManager().getUnit(unitName);
			if (uq2 == null)
				throw new UnknownUnitException(key, unitName);
		}
		else
		{
			uq2 = null;
		}

		try
		{
			Quantity2 ratio;
			// The ratio must be dimensionless. A variable of 3 m read in a unit of 0.3048 m gives
			// about 9.84, while the same variable read in kg throws. With no unit name, the
			// variable must itself be dimensionless.
			if (uq2 != null)
				ratio = UnitMath2.divide(variableUnit, uq2);
			else
				ratio = variableUnit;

			if (!UnitMath2.isDimensionless(ratio))
				throw new UnexpectedTypeException(key, unitName,
					getVariableAsExpression(key), environment);

			return ratio.getNumber();
		}
		catch (NumericException ue)
		{
			throw new UnexpectedTypeException(key, unitName,
				getVariableAsExpression(key), environment);
		}
	}

	/**
	 * Get the value of the Calrira variable called "key" as a Quantity2.
	 *
	 * If the variable doesn't exist in Calrira, returns null.
	 *
	 * If the variable is not a unit value, throws an UnexpectedTypeException.
	 */
	public Quantity2 getVariableAsUnit(String key)
		throws UnexpectedTypeException
	{
		Expression e = getVariableAsExpression(key);
		if (e == null)
			return null;

		Quantity2 uq = null;

		if (e instanceof UnitValue)
		{
			uq = ((UnitValue) e).getUnit2();
		}
		else
			throw new UnexpectedTypeException(key, "Unit", e, environment);

		return uq;
	}

	/**
	 * Get the value of the Calrira variable called "key" as an Expression,
	 * or null if the variable doesn't exist.
	 */
	public Expression getVariableAsExpression(String key)
	{
		Accumulator acc = null;
		try
		{
			// An AssignmentException is treated the same as a missing variable.
			acc = environment.getVariable(key, false);
		}
		catch (AssignmentException re)
		{
		}

		if (acc == null)
			return null;

		return acc.result();
	}

	/**
	 * If the variableScope is null, make sure the Calrira interpreter is loaded, then
	 * initialize it.
	 */
	private void ensureVariableScope()
	{
		// Make variable scope
		if (variableScope != null)
			return;

		if (!initialized)
			initialize();

		// The frame is created and added to the environment only once per instance.
		variableScope = new ContextFrame();
		environment.addContextFrame(variableScope, false);
	}


	/**
	 * Main routine.
	 * Inits the parser, handles command-line args, etc.
	 */
	public static void main(String[] s)
	{
		String[] e;

		Calrira f = new Calrira();
		// This can already parse and run script files, before any -e expression below.
		e = f.parseArguments(s);

		try
		{
			if (e.length > 0) f.parseStrings(e);
		}
		catch (CalriraEvaluationException ee)
		{
			System.err.println(ee.toString());
			// When an -e expression fails, the program returns without entering interactive mode.
			return;
		}

		// Interactive mode runs when there was no -e expression and no script file, or when -k
		// forces it.
		if ((e.length == 0 && !f.fileMode) || f.interactive)
		{
			f.runInteractive();
		}

	}
}
