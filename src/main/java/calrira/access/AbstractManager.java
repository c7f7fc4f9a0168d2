/*
 * Keeps an ordered list of Source objects and answers lookups by asking each source in the order
 * it was added. The first non-null answer wins. Sources are told apart by their getName() value:
 * addSource refuses a second source whose name is already present, and removeEntry drops the one
 * with a given name. getKeys walks every source in turn and chains the enumerations from their
 * getNames() into one stream of names, using the inner ObjectEnumeration over the same list.
 */
package calrira.access;

import calrira.errors.ErrorCategory;
import calrira.errors.ErrorLevel;
import calrira.errors.ErrorLogger;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 ** An <tt>AbstractManager</tt> is a registry composed of
 ** a number of sources.
 **
 */

public class AbstractManager implements Registry {

	/**
	 * Holds the sources in insertion order, which is also lookup priority; it starts with room for
	 * four.
	 */
	private Vector sources;

	AbstractManager() {
		sources = new Vector(4);
	}

	/**
	 * Returns the value from the earliest source whose get gives non-null, so if sources A then B
	 * both map "x", A's value wins. A source returning null counts as not having the key, and an
	 * empty list gives null.
	 */
	public Object getEntry(String key) {
		int i, max;
		Source source = null;

		// The size is read once; if the list shrinks during the loop, elementAt throws and the
		// lookup gives up with null instead of trying later sources.
		max = sources.size();
		// Index-based access together with the
		// ArrayIndexOutOfBoundsException handler below tolerates
		// concurrent modification of sources.
		for (i = 0; i < max; i++) {
			try {
				source = (Source)sources.elementAt(i);
			}
			catch (ArrayIndexOutOfBoundsException e) {
				ErrorLogger.report("AbstractManager.get.concurrent"
				,ErrorLevel.WARNING,

					ErrorCategory.GENERAL,
					"AbstractManager.get: " +
					"Concurrent modification of sources.");
				return null;
			}
			Object out;
			if ((out = source.get(key)) != null) {
				return out;
			}
		}
		return null;
	}

	public Enumeration getKeys() {
		return new ObjectEnumeration();
	}

	private Enumeration sourceElements() {
		return sources.elements();
	}

	/**
	 ** Adds a source unless one with the same name exists.
	 **
	 */
	public void addSource(Source newSource) {
		Source source;
		int i, max;

		// A name match against any existing source logs a warning and leaves the list unchanged.
		// Otherwise the new source goes to the end, behind all earlier ones in lookup order.
		max = sources.size();

		for (i = 0; i < max; i++) {
			try {
				source = (Source)sources.elementAt(i);
				if (source.getName().equals(newSource.getName())) {
					ErrorLogger.report(
						"AbstractManager.addSource.exists"
						,ErrorLevel.WARNING,
						
						ErrorCategory.GENERAL,
						"AbstractManager.addSource: " +
						"source " + newSource.getName()
						+ " already exists in manager.");
					return;
				}
			}
			catch (ArrayIndexOutOfBoundsException e) {
				// Here the index error is only logged and the scan goes on, so the new source can
				// still be appended.
				ErrorLogger.report(
					"AbstractManager.addSource.concurrent"
					,ErrorLevel.WARNING,

					ErrorCategory.GENERAL,
					"AbstractManager.addSource: " +
					"Concurrent modification of sources.");
			}
		}
		sources.addElement(newSource);
	}

	/**
	 ** Removes the source with the given name.
	 **
	 */
	public void removeEntry(String sourceName) {
		Source source;
		int i, max;

		// Only the first source with a matching name is removed, after which the method returns;
		// when no name matches, a warning is logged and nothing is thrown.
		max = sources.size();

		for (i = 0; i < max; i++) {
			try {
				source = (Source)sources.elementAt(i);
				if (source.getName().equals(sourceName)) {
					sources.removeElementAt(i);
					return;
				}
			}
			catch (ArrayIndexOutOfBoundsException e) {
				ErrorLogger.report(
					"AbstractManager.removeSource" +
					".concurrent"
					,ErrorLevel.WARNING,

					ErrorCategory.GENERAL,
					"AbstractManager.removeSource: " +
					"Concurrent modification of sources.");
			}

		}
		ErrorLogger.report(
			"AbstractManager.removeSource" +
			".nonexistent"
			,ErrorLevel.WARNING,
			
			ErrorCategory.GENERAL,
			"AbstractManager.removeSource: " +
			"source " + sourceName
			+ " does not exist in manager.");
	}

	/**
	 ** An enumeration of the names from all sources.
	 **
	 */
	protected class ObjectEnumeration implements Enumeration {

		/**
		 * Enumeration over the list of sources; it is set to null once every source is used up,
		 * which is the end signal checked by hasMoreElements and nextObject.
		 */
		private Enumeration sourceEnumeration;
		/**
		 * Names of the source currently being drained.
		 */
		private Enumeration currentEnumeration;

		protected ObjectEnumeration() {
			sourceEnumeration = sourceElements();
			advance();
		}

		/**
		 * When the current source has no names left, advance moves on to the next source that has
		 * some; only if none remains does this return false.
		 */
		public boolean hasMoreElements() {	
			if (currentEnumeration != null && 
			    currentEnumeration.hasMoreElements()) {
				return true;
			}
			advance();
			if (sourceEnumeration == null) {
				return false;
			}
			return true;
		}

		/**
		 * Names from several sources are concatenated with no duplicate check, so a name held by
		 * two sources is returned twice; each element is cast to String.
		 */
		public String nextObject() {
			if (currentEnumeration != null && 
			    currentEnumeration.hasMoreElements()) {
				return (String)currentEnumeration
					.nextElement();
			}
			
			advance();
			if (sourceEnumeration == null) {
				String msg = "AbstractManager.ObjectEnumeration.nextElement:  " +
					"no more objects exist. ";
				ErrorLogger.report("AbstractManager.ObjectEnumeration.nextElement"
					,ErrorLevel.ERROR,
					
					ErrorCategory.GENERAL,
					msg);
				throw new NoSuchElementException(msg);
			}
			return (String)currentEnumeration.nextElement();
		}

		/**
		 * Skips null sources and sources whose getNames gives null or an empty enumeration,
		 * stopping at the first with a name to give. With sources A (no names) then B (names p,
		 * q), the constructor's call leaves currentEnumeration on B.
		 */
		private void advance() {
			Source source;

			if (sourceEnumeration == null) {
				return;
			}
			while (sourceEnumeration.hasMoreElements()) {
				source = (Source)sourceEnumeration
					.nextElement();
				if (source == null) {
					continue;
				}
				currentEnumeration = source.getNames();
				if (currentEnumeration != null && 
				    currentEnumeration.hasMoreElements()) {
					return;
				}
			}
			// Clearing both fields makes later calls to advance return at once and marks the
			// enumeration finished.
			sourceEnumeration = null;
			currentEnumeration = null;
		}
		public Object nextElement() { return nextObject(); }

	} // ObjectEnumeration

}
