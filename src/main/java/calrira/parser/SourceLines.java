package calrira.parser;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;

/**
 * Provides access to the lines of a line-oriented text file, usually
 * for generating messages with syntax errors.
 */
public class SourceLines {

    private LineNumberReader reader;

    /**
     * Creates a SourceLines object to return lines from the given
     * reader.  The line number will be set to 1 (the first line of
     * the file).
     */
    public SourceLines(Reader r) {
        this.reader = new LineNumberReader(r);
        // LineNumberReader starts counting at 0. Starting at 1 makes getLineNumber() equal the
        // number of the next line to be read.
        this.reader.setLineNumber(1);
    }


    /**
     * Gets a single line from this source.  The lines in the source are
     * numbered starting at 1.  If the requested line number is negative,
     * 0, or higher than the last line, null is returned.
     *
     * @param lineNumber the line to return
     * @return the line in the source at the given position, or null if
     *   the position is out of bounds.
     */
    public String getLine(int lineNumber) {
	String foundLine = null;

	try {
	    // Keep reading lines until we find the one we want.
	    while (this.reader.getLineNumber() <= lineNumber) {
		foundLine = this.reader.readLine();
		if (foundLine == null) {
		    // End of input reached before the requested line.
		    break;
		}
	    }
	    // The reader is closed after every lookup. A later call on this instance returns null, so
	    // each instance serves one line.
	    this.reader.close();
	} catch (IOException e) {
	    // We couldn't read the line; just give up.
	}

	return foundLine;
    }

    /**
     * Gets a source line, and another line consisting only of a
     * caret under the given character.  The characters in the line
     * are numbered starting at 0.  If the requested line is out of range,
     * null is returned.
     *
     * @param lineNumber the line to return
     * @param caretPosition the index of the character on which to
     *    place a caret.
     * @return the line and a caret under the given position.
     */
    String getLineWithCaret(int lineNumber,
			    int caretPosition) {
	String s = getLine(lineNumber);
	if (s != null) {
	    // For caretPosition 3 the second line is three spaces then "^".
	    StringBuffer sb = new StringBuffer(caretPosition + 1);
	    for (int i = 0; i < caretPosition; i++)
		sb.append(' ');
	    sb.append('^');
	    s = s + "\n" + sb;
	}

	return s;
    }
}
