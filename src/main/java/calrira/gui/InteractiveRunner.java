package calrira.gui;

import calrira.errors.CalriraEvaluationException;
import calrira.parser.CommandHistory;
import calrira.parser.Calrira;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;
import java.util.Vector;

/**
 * Evaluates queued input on its own low-priority thread, one entry at a time in arrival order. It
 * also keeps a command history that the view can step through.
 */
public class InteractiveRunner implements Runnable {
	private boolean running;
	private Calrira interpreter;
	private int mode;					// Current mode
	private Vector inputQueue;
	private File currentFile;			// File most recently loaded
	private File savedFile;				// File most recently saved
	private CommandHistory history;
	public static final int MODE_CONVERSION = 0;	// Mode constant for conversion mode
	public static final int MODE_EVALUATE = 1;		// Mode constant for evaluate mode
	public static final int MODE_FILE = 2;			// Mode constant for file view mode
	public static final int MODE_SIMPLE = 3;		// Mode constant for simple append mode
	private InteractiveView display;
	/**
	 * Ranges from 0 to history.size(). The value size means past the newest entry, which is an
	 * empty input line.
	 */
	int historyIndex;
	private String openFilePath = null;				// If set, open file specified
	private Thread thread;

	private boolean interactive;			// If true, show the version at startup

	public static final boolean DEBUG = false;		// If true, the views print debugging output
	/**
	 * The top entry holds the text in the view's input fields that has not been entered yet.
	 */
	public Stack<CommandHistory.Entry> evens;

	public InteractiveRunner(int mode, InteractiveView display, boolean interactive) {
		this.mode = mode;
		this.display = display;
		interpreter = new Calrira();
		history = new CommandHistory();
		evens = new Stack<CommandHistory.Entry>();
		evens.push(new CommandHistory.Entry("", null));
		running = false;
		historyIndex = 0;
		currentFile = null;
		savedFile = null;
		// First in, first out: enqueueInput appends at the end and run takes from index 0.
		inputQueue = new Vector(1);
		this.interactive = interactive;
		startThread();
	}

	public void startThread() {
		thread = new Thread(this, "InteractivePanel runner");
		thread.setPriority(Thread.MIN_PRIORITY + 2);
		thread.start();
	}

	/** Returns the current operation mode */
	public int getMode() {
		return mode;
	}

	/**
	 *  Method run for the interactive evaluation thread.
	 */
	public void run() {

		/* Show version */
		if (interactive) {
			try {
				// An error from the version query is ignored so that startup continues.
				display.appendOutput("Version: " + interpreter.parseString("CalriraVersion[]"));
			}
			catch (CalriraEvaluationException e) {}
		}

		String input;
		while (true) {
			input = null;
			synchronized(inputQueue) {
				// Running is cleared only when the queue is empty, so it stays true across
				// back-to-back inputs.
				if (inputQueue.size() == 0) {
					try {
						setRunning(false);
						inputQueue.wait();
					} catch (InterruptedException ie) {
						interpreter.getEnvironment().outputError("Calculation interrupted in wait.");
					}
				}
				else {
					input = (String)inputQueue.elementAt(0);
					inputQueue.removeElementAt(0);
				}
			}
			if (input != null) {
				try {
					setRunning(true);
					// The input is echoed before evaluation so it appears above its result.
					display.appendInput("\n\n" + input + "\n");
					String result = interpreter.parseString(input);
					if (result.length() > 0)
						display.appendOutput(result);
				}
				catch (CalriraEvaluationException evalException) {
					interpreter.getEnvironment().outputError(evalException.toString());
				}
				catch (ThreadDeath tde) {
					interpreter.getEnvironment().outputError("Calculation interrupted.");
					return;
				}
				catch (Throwable aw) {
					interpreter.getEnvironment().outputError("Got serious error: " + aw);
					if (aw instanceof ExceptionInInitializerError) {
						ExceptionInInitializerError eiie =
							(ExceptionInInitializerError)aw;
						interpreter.getEnvironment().getOutputManager()
							.outputln("Initial exception was: " +
							eiie.getException());
					}
				}
			}
		}
	}

	/** Adds and calculates the given expression */
	public void enqueueInput(String expr) {
		synchronized (inputQueue) {
			inputQueue.addElement(expr);
			inputQueue.notifyAll();
		}
	}

	/** Sets the running state of this interpreter, updating display appropriately */
	public void setRunning(boolean b) {
		running = b;
		display.setInteractiveRunning(b);
	}

	/** Stops the calculation thread if it is running, optionally starting a new one */
	public void restartThread(boolean createNew) {
		// Only a thread that is busy evaluating is stopped; an idle thread waiting on the queue is
		// left alone.
		if (running) {
			try {
				thread.stop();
			} catch (Throwable et) {
				interpreter.getEnvironment().outputError("The calculation could not be interrupted: " + et);
				return;
			}
			setRunning(false);
			if  (createNew)
				startThread();
		}
	}

	public Calrira getInterpreter() {
		return interpreter;
	}

	/** Simulates a use [filename] */
	public void loadFile(File f) {
		String path = f.getPath();
		URL url;

		try {
			// The path becomes a file: URL for a "use" statement. Because it goes through
			// addEntry, it is recorded in the history and runs on the evaluation thread.
			url = new URL("file", "", path);
		} catch  (MalformedURLException mue) {
			display.appendOutput(mue.toString());
			return;
		}

		String expression = "use " + url.toString();
		addEntry(expression, null);
		// Set as soon as the load is queued, before it has been evaluated.
		currentFile = f;
	}

	/** Returns the file last loaded */
	public File getCurrentFile() {
		return currentFile;
	}

	/** Returns the file most recently saved */
	public File getSavedFile() {
		return savedFile;
	}

	/** Writes the contents of the internal history buffer to the
	 *  specified File.
	 */
	public void saveToFile(File f) {
		try {
			history.save(f);
			savedFile =  f;
		} catch (IOException ie) {
			display.appendOutput("\nError on writing " + f.getPath() + ":\n" + ie);
		}
	}

	/** Goes back to the previous item in the history buffer */
	public void previous() {
		// Clamped at 0. At the oldest entry, a further previous() leaves the display unchanged.
		historyIndex--;
		if (historyIndex < 0)
			historyIndex = 0;
		else {
			if (mode == MODE_CONVERSION) {
				display.setFromText(history.getFromText(historyIndex));
				display.setToText(history.getToText(historyIndex));
			}
			else if ((mode == MODE_EVALUATE) || (mode == MODE_SIMPLE)) {
				String result =  history.getResultText(historyIndex);
				if ((result != null) && (result.length() > 0))
						display.setFromText(history.getFromText(historyIndex)+" -> "+result);
				else
					display.setFromText(history.getFromText(historyIndex));
			}
		}
	}

	/** Goes forward to the next item in the history buffer */
	public void next() {
		historyIndex++;
		// Stepping past the newest entry clears the inputs and holds the index at size(), so
		// previous() returns to the newest entry.
		if (historyIndex >= history.size()) {
			historyIndex = history.size();
			display.setFromText("");
			if (mode == MODE_CONVERSION)
				display.setToText("");
		}
		else {
			if (mode == MODE_CONVERSION) {
				display.setFromText(history.getFromText(historyIndex));
				display.setToText(history.getToText(historyIndex));
			}
			else if ((mode == MODE_EVALUATE) || (mode == MODE_SIMPLE)) {
				String result =  history.getResultText(historyIndex);
				if ((result != null) && (result.length() > 0))
						display.setFromText(history.getFromText(historyIndex)+" -> "+result);
				else
					display.setFromText(history.getFromText(historyIndex));
			}
		}
	}

	/** Examines the command line arguments */
	public void handleArguments(String[] args) {
		// GUI options are removed first, so only the remaining arguments reach the interpreter.
		args = parseOptions(args);

		interpreter.parseArguments(args);

		if (openFilePath != null) {
			// Opening a file switches to file mode
			setMode(MODE_FILE);
			// setMode can refuse the change, so the file is opened only if file mode was actually
			// accepted.
			if (mode == MODE_FILE)
				display.doLoadFile(new File(openFilePath));
		}
	}

	/** Sets the operation mode.
	 *  If the display does not support the given mode, the mode is left unchanged.
	 */
	public void setMode(int newMode) {
		// Trivial case
		if (mode == newMode)
			return;

		try {
			// The display can veto the change by throwing. The mode is stored only after it
			// accepts.
			display.modeChangeRequested(mode, newMode);
			mode = newMode;
		} catch (ModeUnsupportedException mue) {
			// Just don't change the mode.
			System.err.println("GUI mode not implemented.");
		}

	}

	/** Call this when a user-generated command has been entered.
		The command is added to the history and queued for evaluation.
		The second part is only used in conversion mode.
	 */
	public void addEntry(String firstPart, String secondPart) {
		// The second part is kept only in conversion mode.
		if (mode != MODE_CONVERSION)
			secondPart = null;

   		// Empty input is neither recorded nor evaluated, but focus still returns to the display.
   		if (firstPart.length() != 0) {
			history.add(firstPart, secondPart);
			// The two parts are joined for evaluation, while the history stores them separately.
			// For example, "3 feet" and "m" are sent as "3 feet -> m".
			if ((mode == MODE_CONVERSION) && (secondPart != null) && (secondPart.length() != 0))
				firstPart += " -> " + secondPart;

			enqueueInput(firstPart);
			// The index is reset to just past the newest entry.
			historyIndex = history.size();
			display.setFromText("");
			if (mode == MODE_CONVERSION)
				display.setToText("");
		}
		display.setFocus();
	}

	/** Takes a list of String arguments and looks for GUI options.  Any it does not recognize it
	    will pass through and not modify.
	*/
	private String[] parseOptions(String[] args) {
		int i;
		int length = args.length;

		Vector returnedArguments = new Vector(args.length);

		for (i = 0; i < length; i++) {
			// Each option takes the next argument as its value. A missing value throws
			// ArrayIndexOutOfBoundsException, and a non-numeric width or height throws
			// NumberFormatException.
			if (args[i].equals("-width")) {
				i++;
				display.setWidth(Integer.parseInt(args[i]));
			}
			else if (args[i].equals("-height")) {
				i++;
				display.setHeight(Integer.parseInt(args[i]));
			}
			else if (args[i].equals("-open")) {
				i++;
				openFilePath = args[i];
			}
			else
				returnedArguments.addElement(args[i]);
		}

		String[] value = new String[returnedArguments.size()];
		for (i = 0; i < returnedArguments.size(); i++) {
			value[i] = (String)returnedArguments.elementAt(i);
		}

		return value;
	}
	
	/** Sets the filename to open at startup */
	public void setOpenFile(String filename) {
		openFilePath = filename;
	}
	
	/** Suspends the thread */
	public void suspendThread() {
		try {
			// Suspend and resume act only while an evaluation is in progress.
			if (running && (thread != null))
				thread.suspend();
		} catch (Throwable ex) {
		}
	}
	
	/** Resumes the thread */
	public void resumeThread() {
		try {
			if (running && (thread != null))
				thread.resume();
		} catch (Throwable ex) {
		}
	}
}
