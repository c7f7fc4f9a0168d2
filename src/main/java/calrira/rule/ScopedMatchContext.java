package calrira.rule;

import calrira.expr.Environment;
import calrira.expr.Expression;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * This is the standard implementation of the MatchContext interface which holds
 * the bindings for variables, which can be marked and rolled back, and a stack
 * of constraint scopes used during rule application.
 * 
 * @see MatchContext
 */
public class ScopedMatchContext implements MatchContext {
	/**
	 * Variable bindings. Bindings made after a mark can be undone by rolling back to it.
	 */
	private UndoableMap bindings;
	
	private Stack scopes;
	private Choice activeRule = null;

	private final static boolean traceEnabled = false;
	private final static boolean verbose = false;

	public ScopedMatchContext() {
		bindings = new UndoableMap();
		scopes = new Stack();
		// Base scope. unify, recordBinding, backtrack, applyFrame and printState all read the top
		// element of scopes.
		scopes.push(new ConstraintList());	
	}

	/**
	 * Returns the value of the specified variable in this context.
	 * 
	 * @param key the name of the variable
	 * @return the value bound to the variable or null if the variable is not
	 * bound in this context.
	 */
	public Expression getVariable(String key) {
		Object val = bindings.get(key);
		return (Expression) val;
	}

	public int variableCount() {
		return bindings.size();
	}
	public String variableNameAt(int index) {
		return (String)bindings.keyAt(index);
	}
	
	/**
	 * Binds the specified expression to the specified variable. If the
	 * variable is already bound, the binding is replaced.
	 * 
	 * @param key the name of the variable
	 * @param bound the expression to which the variable is bound.
	 */
	public void setVariable(String key, Expression bound) {
		bindings.put(key,  bound);
    }
    
    public Choice currentFrame() {
        return activeRule;
    }
    
    public void setCurrentFrame(Choice ch) {
        activeRule = ch;
    }
    
	/**
	 * Marks the current state of the context in order that it can be
	 * restored with resetToMark.
	 * 
	 * @return the marked state.
	 */
	public int getMark() {
		// Returns the previous scope index, not the new one. Passing it to resetToMark undoes
		// every binding added after this call.
		int mark = bindings.pushMark();
		return mark;
	}

	/**
	 * Restores the state of the context to the specified mark.
	 * 
	 * @param mark the mark to restore.
	 */
	public void resetToMark(int mark) {
		bindings.rollbackTo(mark);
	}
	
	/**
	 * Moves the current mark up to include all bindings made so far.
	 */
	
	public void popMark() {
		// Moves the current mark to the present count, so rolling back to the index from getMark
		// keeps the bindings made since then. Rolling back further still removes them.
		bindings.setMark();
	}

	/**
	 * Pushes a new empty constraint scope and returns its index. restoreDepth with that index pops
	 * it and every scope above it. With only the base scope, this returns 1, and restoreDepth(1)
	 * brings the stack back to one scope.
	 */
	public int getDepth() {
		scopes.push(new ConstraintList());
		return scopes.size()-1;
	}
	
	public void restoreDepth(int to) {
		for (int i=scopes.size()-1; i>=to; i--) {
			scopes.pop();
		}
	}
	
	public Choice unify(Expression a,
			Expression b,
			Environment env) {
		ConstraintList top = (ConstraintList) scopes.elementAt(scopes.size()-1);
		return top.find(a, b, env);
	}
	
	public void recordBinding(Expression a, Expression b, Choice cause, Choice trig) {
		ConstraintList top = (ConstraintList) scopes.elementAt(scopes.size()-1);
		top.add(new Constraint(a, b, cause, trig));
	}

	public boolean nextMatch(Environment env) {
		// With a null choice, no constraint counts as the caller's own, unless one was recorded
		// with a null cause.
		return backtrack(null, env);
	}
	public boolean backtrack(Choice c, Environment env) {
		ConstraintList top = (ConstraintList) scopes.elementAt(scopes.size()-1);
		return top.hasConflict(c, env);
	}
									
	public void applyFrame(Choice c, boolean conflict, Environment env) {
		ConstraintList top = (ConstraintList) scopes.elementAt(scopes.size()-1);
		top.removeFor(c, conflict, env);
	}
	
	/**
	 * Only prints the top scope's constraints to standard error. Nothing is removed.
	 */
	public void printState(Environment env) {
		(((ConstraintList)scopes.elementAt(scopes.size()-1))).printConstraints(env);
	}

	/**
	 * A map whose insertions can be undone back to a mark. marks[s] is the key count when scope s
	 * opened. For example, with count 3, pushMark returns 0 and sets marks[1]=3. Two new keys make
	 * count 5, and rollbackTo(0) pops both and restores count 3. Replacing an existing key's value
	 * adds no key and is not undone.
	 */
	private static class UndoableMap {
		private Hashtable table; // hash of key -> value mappings
		private Stack keys; // stack of keys in order of creation
		public int scopeIndex = 0; // stack pointer -- increases when mark is set, decreases when rolled back
		public int count = 0; // current number of bindings in this context
		public int[] marks; // vector of marks set -- index is scopeIndex
		
		public UndoableMap() {
			// lazy creation
			table = null;
			keys = null;
			// Scope 0 starts with mark 0. pushMark doubles the array when it is full.
			marks = new int[5*4];
			marks[0] = 0;
		}	
		
		public Object get(Object key) {
			if (table != null) {
				return table.get(key);
			} else {
				return null;
			}
		}
		
		public int size() {
			// Number of keys added since the current mark.
			return count - marks[scopeIndex];
		}
		
		// get the key at index i, counted from the current mark
		public Object keyAt(int i) {
			// Index i is counted from the current mark. keys is null until the first put.
			return keys.elementAt(i+marks[scopeIndex]);
		}
		
		public void put(Object key, Object value) {
			if (table == null) {
				table = new Hashtable();
			}
			
			Object bnd = table.get(key);
			
			// Hashtable rejects null values, so a null here means the key is new.
			if (bnd == null) {
				if (keys == null) {
					keys = new Stack();	
				}
				
				keys.push(key);
				count++;
			}
			
			table.put(key,  value);
		}
		
		public int pushMark() { // push marker and return old marker value
			int old = scopeIndex;
			scopeIndex++;

			int arrsize = marks.length;
			if (scopeIndex >= arrsize) {
				// resize scope vector
				int[] tmp = new int[arrsize * 2];
				System.arraycopy(marks, 0, tmp, 0, arrsize);
				marks = tmp;
			}
			
			// the new mark starts at the current count
			marks[scopeIndex]=count;
			return old;
		}
	
		// roll back until scopeIndex equals the given mark
		public void rollbackTo(int scope) {
			while (scopeIndex > scope) {
				popMark();
			}
		}
	
		private void popMark() {
			// take off to old scope
			int len = marks[scopeIndex]; // length to equal key size
			scopeIndex--;

			// Removes the keys added after the popped scope's mark, newest first, from both the
			// stack and the table.
			for (int i=count-1; i>=len; i--) {
				Object key = keys.pop();
				if (table != null) {
					table.remove(key);
				}
			}
			
			count = len;
		}
		
		public void setMark() { // set the mark for the current scope
            marks[scopeIndex] = count;
		}
        
        public void remove(Object key) { // remove mention of key from the map
            if (table.remove(key) != null) {
                --count;
                int ind = keys.lastIndexOf(key);
                if (ind == -1) {
                    System.err.println("Removing unfound state");
                } else {
                    keys.removeElementAt(ind);
                }
            }
		}
		
	}
	
	/**
	 * Constraints of one scope, in the order they were recorded. The vector is created on the
	 * first add.
	 */
	private static class ConstraintList {
		private Vector constraints = null;
		
		public ConstraintList() {}
		public void add(Constraint c) {
			if (constraints == null) {
				constraints = new Vector();
			}
			constraints.addElement(c);	
		}
		
		public Choice find(Expression left, Expression right, Environment env) {
			if (constraints == null) {
				return null;
			}
			
			int sz = constraints.size();
			for (int i=0; i<sz; i++) {
				Constraint c = (Constraint) constraints.elementAt(i);
				// Matched by identity of both expressions, not by equivalence. The first recorded
				// match wins.
				if (c.left == left && c.right == right) {
						return c.c;
				}
			}
			return null;
		}
		
		private void printConstraints(Environment env) {
			if (constraints != null) {
				int sz = constraints.size();
				for (int i=0; i<sz; i++) {
					Constraint c = (Constraint)constraints.elementAt(i);
					System.err.print("  "+i+": "+env.format(c.left)+", "+env.format(c.right)+
						"="+c.c.describe());
				}
			}
			System.err.println();
		}
		
		/**
		 * Scans newest first. Reaching c's own constraint means nothing newer conflicts. A
		 * constraint whose choice still matchesNext is a conflict. Any other constraint is
		 * dropped. Removing index i while counting down leaves the lower indices unchanged.
		 */
		public boolean hasConflict(Choice c, Environment env) {
			if (constraints == null) {
				return false;
			}
			
			for (int i = constraints.size()-1; i>=0; i--) {
				Constraint cn = (Constraint)constraints.elementAt(i);
				if (cn.c == c) {
					// this is the constraint from our last pass -- so no conflict. 
					return false;
				} else if (cn.c.matchesNext(env)) {
					// does the next subrule match?
					// there's a conflict at constraint #i -- the child rule wants to match
					return true;
				} else {
					// this constraint is no longer valid
					constraints.removeElementAt(i);
				}
			}
			return false;
		}
		
		/**
		 * When deep is true, as with a conflict passed from applyFrame, constraints caused by c
		 * are kept and only its dependents are removed.
		 */
		public void removeFor(Choice c, boolean deep, Environment env) {
			// removes the constraints that depend on this choice,
			// and, unless deep, the constraints bound to it
			
			if (constraints == null) {
				return;
			}
			
			removeDependent(c); // always delete dependents of this choice

			int i = constraints.size()-1;	
			if (!deep) {
				for (; i>=0; i--) {
					Constraint cn = (Constraint)constraints.elementAt(i);
					if (c == cn.c) {
						constraints.removeElementAt(i);
					}
				}
			}
		}
        		
        /**
         * Also removes constraints triggered by the causes of removed constraints. The scan
         * restarts from the end after each removal, because the recursive call may remove entries
         * at any index.
         */
        public void removeDependent(Choice t) { // removes bindings made by t and by bindings dependent
            int i=constraints.size()-1;
            while (i>=0) { // repeat until no more bindings otherwise ok because remove only moves down list
                Constraint cc = (Constraint)constraints.elementAt(i);                
                if (cc.trig == t) { // binding was set by t -> remove
                    constraints.removeElementAt(i);
                    removeDependent(cc.c);
                    i = constraints.size()-1;
                } else {
                    --i;
                }
            }
        }
        
		public void clear() {
			if (constraints != null)
				constraints.removeAllElements();
		}
	
	}
	
	private static class Constraint {
		public Expression left, right;
		public Choice c;
		public Choice trig;
	
		public Constraint(Expression l, Expression r, Choice c, Choice trig) {
			left = l;
			right = r;
			this.c = c;	
			this.trig = trig;
		}
		
	}

	
}
