package calrira.parser;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

import calrira.date.DateRegistry;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.function.FunctionTable;
import calrira.function.FunctionTable2;
import calrira.runtime.ClassTable;
import calrira.runtime.InterfaceTable;
import calrira.runtime.SimpleInterfaceSpec;
import calrira.runtime.UserClass;
import calrira.units.Image2;
import calrira.units.UnitProvider;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

public class ParseDriver extends lr_parser {

	protected ParserActions actions;
	
	/**
	   * The Environment into which this parser registers its tables.
	   */
	  protected Environment environment;

	  /**
	   * The function source registered under this parser's source name.
	   */
	  protected Image2 functionSource;

	  /**
	   * The InterfaceTable corresponding to this source.
	   */
	  protected InterfaceTable gotoFunction;

	  /**
	   * The ClassTable corresponding to this source.
	   */
	  protected ClassTable sourceRegistry;

	  /**
	   * A fresh table registered with the Environment on construction.
	   */
	  protected DateRegistry functionTable;

	  /**
	   * The symbol space installed in the Environment by this parser.
	   */
	  protected FunctionTable symbolSpace;

	  protected Expression voidFunction;

	  protected UserClass longFunction;
	  protected SimpleInterfaceSpec lFunction;

	protected int errorCount;

	@Override
	public short[][] production_table() {
		return productionTable;
	}

	@Override
	public short[][] action_table() {
		return actionTable;
	}

	@Override
	public short[][] reduce_table() {
		return reduceTable;
	}

	@Override
	protected void init_actions() {
		actions = new ParserActions(this);
	}

	@Override
	public Symbol do_action(int GOTO, lr_parser CST, Stack VALUE, int RESULT)
			throws Exception {
		// actions is created in init_actions, which CUP runs before any reduction, so it is never
		// null here.
		return actions.runAction(GOTO, CST, VALUE, RESULT);
	}

	public ParseDriver() {
		
	}
	
	public ParseDriver(Scanner A) {
	     super(A);
	  }
	/**
	 * The start state, start production, EOF and error symbol numbers must agree with the parse
	 * tables and the scanner's symbol codes.
	 */
	@Override
	public int start_state() {
		return 0;
	}
	
	@Override
	public int start_production() {
		return 1;
	}
	
	@Override
	public int EOF_sym() {
		return 0;
	}
	
	@Override
	public int error_sym() {
		return 1;
	}
	
	@Override
	public void user_init() throws Exception {
	    // CUP calls user_init at the start of each parse, so getErrorCount reports errors from the
	    // latest parse only.
	    resetErrorCount();
	  }
	
	/** Registers this source's tables with acceptEnv, reusing existing ones where present. */
	  public ParseDriver(Environment acceptEnv) {
	    this();

	    environment = acceptEnv;

	    String sourceName = "BootstrapFunctionSource";

	    UnitProvider su =
	      environment.getFunctionSources().find(sourceName);
	    if (su == null) {
	      functionSource = new Image2(sourceName);
	      environment.getFunctionSources().add(functionSource);
	    } else {
	      functionSource = (Image2)su;
	    }

	    // Locate the symbol space for this source.
	    FunctionTable2 f =
	      environment.getSymbolSpaces().lookup(sourceName);
	    // A newly made symbol space is installed in the Environment through setSymbolSpace; an
	    // existing one is only assigned, since it is already there.
	    if (f == null)
	      setSymbolSpace(new FunctionTable(sourceName));
	    else
	      symbolSpace = (FunctionTable)f;

	    UnitProvider it = environment.getInterfaceTables().lookup(sourceName);
	    if (it == null) {
	      gotoFunction = new InterfaceTable(sourceName);
	      environment.getInterfaceTables().add(gotoFunction);
	    } else {
	      gotoFunction = (InterfaceTable)it;
	    }

	    UnitProvider ct = environment.getClassTables().lookup(sourceName);
	    if (ct == null) {
	      sourceRegistry = new ClassTable(sourceName);
	      environment.getClassTables().add(sourceRegistry);
	    } else {
	      sourceRegistry = (ClassTable)ct;
	    }

	    // Register a new table for this source.
	    functionTable = new DateRegistry();
	    // A new DateRegistry is added on every construction, even when the other tables for this
	    // source name were reused, so each parser adds one more function table to the Environment.
	    environment.getFunctionTables().add(functionTable);
	  }
	  
	  /**
	   * Outputs a message through the Environment and counts it as an error.
	   */
	  @Override
	  public void report_error(String message, Object throwable) {
	    // Only the Environment constructor sets environment, so report_error and syntax errors
	    // need a parser built that way.
	    errorCount++;
	    environment.output(message);
	    if (throwable != null)
	      environment.output("  " + throwable);
	  }
	  
	  @Override
	  public void syntax_error(Symbol arg0) {
	    reportSyntaxError(arg0);
	  }
	  
	  public void resetErrorCount() {
	    errorCount = 0;
	  }

	  public int getErrorCount() {
	    return errorCount;
	  }
	  
	  public void reportSyntaxError(Symbol p) {
		    // Left and right both -1 mark a syntax error at end of input; the symbol's value, if
		    // present, names what ended.
		    if ((p.left == -1) && (p.right == -1)) {
		      // Calling syntax error on eof we get here.  Report an end of file error.
		      String type = "input";
		      if (p.value != null)
		        type = p.value.toString();

		      String message = "Syntax error at end of " + type + ".\n" +
		        "  This is probably a missing \"}\", \"]\", or \")\".";

		      report_error(message, null);
		    } else {
		      String message =
		        "Syntax error: " + p.value + ", line " + p.left +
		        ", near column " + p.right + "\n";

		      report_error(message + describeError(p), null);
		    }
		  }
	  
	  public FunctionTable2 setSymbolSpace(FunctionTable st) {
		    symbolSpace = st;
		    environment.getSymbolSpaces().install(symbolSpace, false);
		    return st;
		  }
	
   /**
   * If we can find where this error occurred, we spit a line out describing
   * it; otherwise we return "".
   */
  public String describeError(Symbol cv) {
    String s = "";

    // The offending line is shown only when the symbol's value is a ScriptSource that can be
    // reopened; otherwise the result is "".
    if (cv.value instanceof ScriptSource) {
      ScriptSource scriptSource = (ScriptSource)cv.value;
      try {
        Reader in = scriptSource.openReader();

        if (in != null) {
          s = new SourceLines(in).getLineWithCaret(cv.left, cv.right);
        }
      } catch (IOException e) {
        // The source could not be read again; no line is shown.
      }
    }

    return s;
  }

}
