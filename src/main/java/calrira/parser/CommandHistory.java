/*
 * Keeps the entered commands in insertion order in a Vector, and callers read them back by index,
 * either as a whole Entry or one field at a time. save writes them out in the same order. Entries
 * are mutable objects with public fields, so a caller can set the result after the command has
 * run.
 */
package calrira.parser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * The list of commands entered in an interactive session, oldest first.
 * Each entry keeps the "from" text and, in conversion mode, the "to" text
 * separately.
 */
public class CommandHistory
{
	/**
	 * One entered command. The to text is null when it was not entered in
	 * conversion mode; the result is null unless one was recorded.
	 */
	public static class Entry
	{
		public String from;
		public String to;
		public String result;

		public Entry(String from, String to)
		{
			this.from = from;
			this.to = to;
			// Nothing in this class sets the result; callers write it through the public field.
			result = null;
		}

		/**
		 * The command as it is evaluated: "from -> to" when there is a to
		 * text, otherwise just from.
		 */
		public String toString()
		{
			// An empty to text counts as absent, so Entry("x", "") prints just x rather than "x ->
			// ".
			if ((to != null) && (to.length() != 0))
				return from + " -> " + to;
			else
				return from;
		}
	}

	private Vector entries;

	public CommandHistory()
	{
		entries = new Vector();
	}

	/** Adds an entry at the end (newest position). */
	public void add(String from, String to)
	{
		entries.addElement(new Entry(from, to));
	}

	/** Returns the number of entries. */
	public int size()
	{
		return entries.size();
	}

	/** Returns the entry at the given index, 0 being the oldest. */
	public Entry getEntry(int index)
	{
		// An index out of range throws ArrayIndexOutOfBoundsException from Vector.elementAt.
		return (Entry) entries.elementAt(index);
	}

	public String getFromText(int index)
	{
		return getEntry(index).from;
	}

	public String getToText(int index)
	{
		return getEntry(index).to;
	}

	public String getResultText(int index)
	{
		return getEntry(index).result;
	}

	/**
	 * Writes every entry, oldest first, one command per line in the form
	 * it is evaluated, so the file can be read back as a program.
	 */
	public void save(File f) throws IOException
	{
		// FileWriter truncates an existing file and writes in the platform default encoding.
		PrintWriter out = new PrintWriter(new FileWriter(f));
		try
		{
			for (int i = 0; i < entries.size(); i++)
				out.println(getEntry(i).toString());
		}
		finally
		{
			// Closed in finally so the file is released even when a write throws; checkError is
			// read afterward because close flushes the last buffered text.
			out.close();
		}
		// PrintWriter hides write errors; checkError reports them.
		if (out.checkError())
			throw new IOException("Error writing " + f.getPath());
	}
}
