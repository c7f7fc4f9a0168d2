package calrira.function;

import calrira.expr.ArrayExpression2;
import calrira.expr.Environment;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/** This is an implementation of the FunctionRegistrar interface that stores
 *  function names and definitions in a hashtable.
 */
public class FunctionTable implements FunctionRegistrar {
	private String name;
	private Hashtable functions;

	/** Create a new empty function table */
	public FunctionTable(String name) {
		this.name = name;
		this.functions = new Hashtable();
	}

	public String getName() {
		return name;
	}

	/** Register a named function with the given definition. */
	public void registerFunction(String functionName, FunctionDefinition def) {
		Vector entry = (Vector)functions.get(functionName);
		if (entry == null) {
			// Start with a small size.  This reduces memory usage in the
			// normal case.
			entry = new Vector(1);
			entry.addElement(def);
		} else {
			// Keep the definitions sorted by number of arguments.

			int size = entry.size();
			int fn_num_args = def.getArity();

			int i;
			for (i = 0; i < size; i++) {
				FunctionDefinition cfd;
				cfd = (FunctionDefinition)entry.elementAt(i);
				int xarity = cfd.getArity();

				// Insert before the first definition whose number of
				// arguments is not smaller than this one's.
				if (fn_num_args <= xarity)
					break;
			}

			// At this point, i is the index of the find definition before which
			// we should insert the current definition.  It may also be size.

			if ((i < size) && (fn_num_args == 
						((FunctionDefinition)entry.elementAt(i)).getArity())) {
				// We are replacing this definition!

				entry.setElementAt(def, i);

				System.err.println("Warning: redefining function "
					+ functionName + " with " + fn_num_args + " arguments.");
			} else
				entry.insertElementAt(def, i);
		}

		functions.put(functionName, entry);
	}

	/** Return a FunctionDefinition for a function with a given number of args.
	  * If no function found, returns NULL. */
	public FunctionDefinition resolveWithArgs(
			String functionName, ArrayExpression2 args, Environment env) {
		return resolve(functionName, args.getArgCount(), env);
	}

	public FunctionDefinition resolve(
			String functionName, int fn_num_args, Environment env) {

		Vector entry = (Vector)functions.get(functionName);
		if (entry == null) {
			// No function with that name registered.
			return  null;
		}

		int size = entry.size();

		for (int i = 0; i < size; i++) {
			FunctionDefinition fd;
			fd = (FunctionDefinition)entry.elementAt(i);
			int xarity = fd.getArity();

			if (xarity == fn_num_args) {
				return fd;
			}

			// If the number of arguments in the function signature is higher
			// than what we were given...
			if (xarity > fn_num_args) {
				// If all the extra parameters have default values,
				// this is acceptable
				boolean allOptional = true;
				for (int j = fn_num_args; j < xarity; j++) {
					if (fd.getParameter(j).getDefaultValue() == null) {
						allOptional = false;
						break;
					}
				}

				// Found a polymorphic function.
				if (allOptional)
					return fd;
			}
		}

		// We found a function with that name registered, but not with a
		// matching number args.
		return null;
	}

	/** An enumeration of all the functions in this table.  This doesn't do
	  * anything smart like sorting them, it just enumerates them. */
	public Enumeration names() {
		return new FunctionEnumerator();
	}

	/** This class implements an enumerator of the type returned by the names()
	  * member function. */
	private class FunctionEnumerator implements Enumeration {
		private Enumeration keys;
		private String currentName;
		private Enumeration elements;
		private FunctionSignature nextEntry;

		public FunctionEnumerator() {
			this.keys = functions.keys();
			this.elements = null;
			advance();
		}

		public boolean hasMoreElements() {
			return nextEntry != null;
		}

		public FunctionSignature next() {
			if (nextEntry != null) {
				FunctionSignature current = nextEntry;
				advance();
				return current;
			}

			throw new NoSuchElementException();
		}

		private void advance() {
			// If we're still in a list of definitions with the current name...
			if (elements != null) {
				// If there are more elements with the current name...
				if (elements.hasMoreElements()) {
					// ...just get the next one.
					nextEntry = new FunctionSignature(currentName, 
						(FunctionDefinition)elements.nextElement());
					return;
				} else
					elements = null;
			}

			// We've run out of definitions with the current name, so get the
			// next name if there are any.
			if (keys != null) {
				// ...and if so, make a new enumerator out of those functions.
				if (keys.hasMoreElements()) {
					currentName = (String)keys.nextElement();
					Vector deflist = (Vector)functions.get(currentName);
					elements = deflist.elements();

					// Move on to the first entry from that list.
					advance();
					return;
				} else {
					nextEntry = null;
					keys = null;
				}
			}

			// If we got down here, we're done.
		}

		public Object nextElement() { return next(); }
	}
}
