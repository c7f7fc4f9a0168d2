/*
 * Turns a node type name and its list of already-built children into an expression by looking up a
 * factory in a shared static table. The first call to construct fills the table with the built-in
 * factories. Arithmetic nodes delegate to simplifying helpers and turn their numeric and
 * conformance errors into expression exceptions. Structural nodes such as functions, symbols,
 * method calls and rules check their children and wrap them. Comparison and logical operators get
 * one factory per symbol, and each factory reads the operator back from the name it is called
 * with.
 */
package calrira.rule;

import calrira.expr.AddExpression;
import calrira.expr.ArgumentException;
import calrira.expr.ArrayExpression;
import calrira.expr.ArrayExpression2;
import calrira.expr.AssignableExpression;
import calrira.expr.AssignmentExpression;
import calrira.expr.BooleanAlgebraExpression;
import calrira.expr.BuiltinObjectFactory;
import calrira.expr.CachingExpression;
import calrira.expr.StringExpression;
import calrira.expr.ComparisonExpression;
import calrira.expr.ComparisonType;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionException2;
import calrira.expr.ExpressionFailure;
import calrira.expr.FunctionFactory;
import calrira.expr.LogicalOperator;
import calrira.expr.ModulusExpression;
import calrira.expr.MultiplyExpression;
import calrira.expr.NewVariableExpression;
import calrira.expr.PowerExpression;
import calrira.expr.SolveExpression;
import calrira.expr.SymbolExpression;
import calrira.expr.UnitsMismatchException;
import calrira.errors.ConformanceException;
import calrira.interval.NumericException;
import calrira.function.FunctionCall;
import calrira.runtime.MethodCall;
import calrira.runtime.ObjectValue;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Maps each node type name to the FunctionFactory that builds it. The table is filled on the first
 * construct call. If a factory registered earlier has the same name as a built-in one, initialize
 * replaces it.
 */
public class ExpressionBuilder {
	/**
	 * Keys are node type names and values are FunctionFactory objects. The Hashtable is raw, so
	 * lookups are cast back to FunctionFactory.
	 */
	private static final Hashtable constructors = new Hashtable();
	
	private static boolean initialized = false;

	public static void register(String name, FunctionFactory factory) {
		constructors.put(name, factory);
	}
	
	/**
	 * An unknown type name does not throw. The method prints a message through env and returns
	 * null, so callers must be ready for a null result.
	 */
	public static Expression construct(String arrayType,
			ArrayExpression2 childList, Environment env)
		throws ExpressionException, ExpressionFailure {
		
		if (!initialized) {
			initialize();
		}
		
		FunctionFactory c =
			(FunctionFactory) constructors.get(arrayType);
		if (c == null) {
			env.print("Error:  No expression constructor implemented yet "+
				"for (" + arrayType + " " +
				env.format(childList) +
				").\nIf this is critical, please report this to bugs@mail.example .");
			return null;
		} 

		return c.createFunction(arrayType, childList, env);
	}
	
	/**
	 * The initialized flag is checked again inside the synchronized method, so two callers that
	 * both saw false fill the table only once. The flag is set only after every built-in factory
	 * has been stored.
	 */
	private static synchronized void initialize() {
		if (initialized)
			return;
		
		FunctionFactory f;
		
		// Add delegates to AddExpression.simplifySum. A ConformanceException becomes a
		// UnitsMismatchException and a NumericException becomes an ExpressionException2, and both
		// messages include the original exception text.
		f = new FunctionFactory() {
			public Expression createFunction(
				String arrayType,
				ArrayExpression2 childList,
				Environment env)
				throws
					ExpressionException2,
				UnitsMismatchException,
				ExpressionFailure {
				try {
					return AddExpression.simplifySum(childList, env);
				} catch (ConformanceException e) {
					throw new UnitsMismatchException(
						"ExpressionConstructor: conformance error in construction of AddExpression:\n "
							+ e,
						childList);
				} catch (NumericException e) {
					throw new ExpressionException2(
						"ExpressionConstructor: numeric error in construction of AddExpression:\n "
							+ e,
						childList);
				}
			}
		};
		
		constructors.put("Add", f);
		
		// Unlike Add, Multiply reports both numeric and conformance errors as
		// ExpressionException2, not as a units mismatch.
		f = new FunctionFactory() {
			public Expression createFunction(
				String arrayType,
				ArrayExpression2 childList,
				Environment env)
				throws
					ExpressionException,
					ExpressionFailure {
				try {
					return MultiplyExpression.combineProduct(
						childList,
						env);
				} catch (NumericException e) {
					throw new ExpressionException2(
						"ExpressionConstructor: numeric error in construction of MultiplyExpression:\n "
							+ e,
						childList);
				} catch (ConformanceException e) {
					throw new ExpressionException2(
						"ExpressionConstructor: Conformance error in construction of MultiplyExpression:\n "
							+ e,
						childList);
				}
			}
		};
		
		constructors.put("Multiply", f);
		
		f = new FunctionFactory() {
			public Expression createFunction(
				String arrayType,
				ArrayExpression2 childList,
				Environment env)
				throws
					ExpressionException,
					ExpressionFailure {
	
				// Power needs exactly two children, a base and an exponent, which are passed to
				// PowerExpression.power in that order.
				if (childList.getArgCount() != 2) {
					throw new ArgumentException(
						"ExpressionConstructor: PowerExpression constructor requires 2 arguments.",
						childList);
				}
	
				try {
					return PowerExpression.power(
						childList.getArg(0),
						childList.getArg(1),
						env);
				} catch (NumericException e) {
					throw new ExpressionException2(
						"ExpressionConstructor: unexpected NumericException:\n "
							+ e,
						childList);
				} catch (ConformanceException e) {
					throw new UnitsMismatchException(
						"ExpressionConstructor: conformance error in construction of PowerExpression:\n "
							+ e,
						childList);
				}
			}
		};
		
		constructors.put("Power", f);
		
		f = new FunctionFactory() {
			public Expression createFunction(
				String arrayType,
				ArrayExpression2 childList,
				Environment env)
				throws ArgumentException,
					ExpressionFailure {
	
				// Child 0 holds the name as a StringExpression, and the rest become
				// arguments. For children [name, x, y], this builds a call of name with the two
				// arguments x and y.
				int len = childList.getArgCount();
	
				Expression c0 = (Expression) childList.getArg(0);
	
				if (len < 1 || !(c0 instanceof StringExpression)) {
					throw new ArgumentException(
						"ExpressionConstructor: Argument 0 should be name of the function.",
						childList);
				}
	
				String fname = ((StringExpression) c0).getValue();
	
				// Capacity is len - 1 because child 0 is the name and is not copied into the
				// argument list.
				ArrayExpression args = new ArrayExpression(len - 1);
				for (int i = 1; i < len; i++) {
					args.addChild(childList.getArg(i));
				}
				
				return new FunctionCall(fname, args); 
			}
		};
		
		constructors.put("Function", f);
		
		f = new FunctionFactory() {
			public Expression createFunction(
				String arrayType,
				ArrayExpression2 childList,
				Environment env)
				throws ArgumentException,
					ExpressionFailure {
	
				int len = childList.getArgCount();
	
				// Only the name in child 0 is used. Any children after it are ignored when the
				// SymbolExpression is built.
				Expression c0 = (Expression) childList.getArg(0);
	
				if (len < 1 || !(c0 instanceof StringExpression)) {
					throw new ArgumentException(
						"ExpressionConstructor for SymbolExpression:  "
							+ "The first argument in the list of children should "
							+ "be name of the symbol.",
						childList);
				}
	
				String fname = ((StringExpression) c0).getValue();
	
				return new SymbolExpression(fname);
			}
		};
		
		constructors.put("Symbol", f);
		
		f = new FunctionFactory() {
			public Expression createFunction(
				String arrayType,
				ArrayExpression2 childList,
				Environment env)
				throws ExpressionException2,
				UnitsMismatchException,
				ExpressionFailure {
				// Child 0 is cast to AssignableExpression, so a target that does not implement it
				// fails here with a ClassCastException.
				return new AssignmentExpression(
					(AssignableExpression) childList.getArg(0),
					(Expression) childList.getArg(1));
			}
		};
		
		constructors.put("Assignment", f);
		
		f = new FunctionFactory() {
			public Expression createFunction(
				String arrayType,
				ArrayExpression2 childList,
				Environment env) {
				// The child list is returned unchanged as the array expression itself.
				return childList;
			}
		};
		
		constructors.put("array", f);
		
		f = new FunctionFactory() {
			public Expression createFunction(
				String arrayType,
				ArrayExpression2 childList,
				Environment env)
				throws ExpressionException,
					ExpressionFailure {
				// Only the first two children are used, as dividend and modulus in that order.
				return new ModulusExpression(
					(Expression) childList.getArg(0),
					(Expression) childList.getArg(1));
			}
		};
		
		constructors.put("mod", f);
		
		f = new FunctionFactory() {
			public Expression createFunction(
				String arrayType,
				ArrayExpression2 childList,
				Environment env)
				throws ExpressionException,
				ExpressionFailure {
	
				// Exactly two children give a rule with a null condition. Any other count reads
				// three children, with the third as the condition.
				if (childList.getArgCount() == 2)
					return new BasicTransformationRule(
						(Expression) childList.getArg(0),
						(Expression) childList.getArg(1),
						null);
				else {
	
					return new BasicTransformationRule(
						(Expression) childList.getArg(0),
						(Expression) childList.getArg(1),
						(Expression) childList.getArg(2));
				}
			}
		};
		
		constructors.put(TransformationRule.typeName, f);
		
		f = new FunctionFactory() {
			public Expression createFunction(
				String arrayType,
				ArrayExpression2 childList,
				Environment env)
				throws ArgumentException,
				ExpressionFailure {
	
				if (childList.getArgCount() != 2) {
					throw new ArgumentException(
						"ExpressionConstructor for MethodCallExpression: must have 2 children",
						childList);
				}
	
				Expression c0 = (Expression) childList.getArg(0);
				Expression c1 = (Expression) childList.getArg(1);
	
				// The receiver must be an ObjectValue and the second child a FunctionCall. Each
				// wrong type raises its own ArgumentException.
				if (c0 instanceof ObjectValue) {
					if (c1 instanceof FunctionCall) {
						return new MethodCall(c0, (FunctionCall) c1);
					} else {
						throw new ArgumentException(
							"ExpressionConstructor for MethodCallExpression: Argument 1 should be a FunctionCallExpression",
							childList);
					}
				} else {
					throw new ArgumentException(
						"ExpressionConstructor for MethodCallExpression: Argument 0 should be a CalriraObject.",
						childList);
				}
			}
		};
		
		constructors.put("MethodCall", f);
		
		f = new FunctionFactory() {
			public Expression createFunction(
				String arrayType,
				ArrayExpression2 childList,
				Environment env)
				throws ExpressionException,
					ExpressionFailure {
				// Child 0 is passed on without a cast, and child 1 is cast to Expression.
				return new SolveExpression(
					childList.getArg(0),
					(Expression) childList.getArg(1));
			}
		};
		
		constructors.put("Solve", f);
		
		f = new FunctionFactory() {
			public Expression createFunction(
				String arrayType,
				ArrayExpression2 childList,
				Environment env)
				throws ArgumentException,
					ExpressionFailure {
				int len = childList.getArgCount();
	
				Expression c0 = (Expression) childList.getArg(0);
	
				if (len < 1 || !(c0 instanceof StringExpression)) {
					throw new ArgumentException(
						"ExpressionConstructor: Argument 0 should be name of the object to create.",
						childList);
				}
	
				String fname = ((StringExpression) c0).getValue();
	
				// With no children after the name, the no-argument NewVariableExpression constructor is
				// used rather than an empty argument list.
				if (len > 1) {
	
					ArrayExpression args = new ArrayExpression(len - 1);
					for (int i = 1; i < len; i++) {
						args.addChild(childList.getArg(i));
					}
	
					return new
							NewVariableExpression(fname, args);
				}
	
				return new NewVariableExpression(fname);
			}
		};
		
		constructors.put("new", f);
		
		f = new FunctionFactory() {
			public Expression createFunction(
				String arrayType,
				ArrayExpression2 childList,
				Environment env)
				throws ArgumentException,
				ExpressionFailure,
				ExpressionException {
	
				// Range construction, including any checks on the children, is left entirely to
				// BuiltinObjectFactory.constructRange.
				Expression constructed =
					BuiltinObjectFactory.constructRange(childList, env);
				return constructed;
			}
		};
		
		constructors.put("range", f);
		
		// Each comparison symbol gets its own factory. The factory ignores the loop variable and
		// rebuilds the comparison type from the name argument, which construct fills with the
		// looked-up key. For a symbol s, construct(s, list, env) calls the factory with name s, so
		// ComparisonType.fromSymbol(s) chooses the type.
		Enumeration e = ComparisonType.symbols();
		String sym;
		while (e.hasMoreElements()) {
			sym = (String) e.nextElement();
			f = new FunctionFactory() {
				public Expression createFunction(
					String name,
					ArrayExpression2 childList,
					Environment env)
					throws
						ExpressionException2, UnitsMismatchException,
						ExpressionFailure {
					CachingExpression comparison =
						new ComparisonExpression(
							ComparisonType.fromSymbol(name));
							
					int len = childList.getArgCount();
					
					// The children are added in their original order, so the order of the
					// comparison operands is kept.
					for (int i = 0; i < len; i++) {
						comparison.addChild((Expression) childList.getArg(i));
					}
					
					return comparison;
				}
			};
			
			constructors.put(sym, f);
		}
		
		// Logical operators follow the same pattern. Each factory maps its name back to an
		// operator with LogicalOperator.forName and lets BooleanAlgebraExpression build from the
		// whole child list.
		e = LogicalOperator.getAllOperators();
		while (e.hasMoreElements()) {
			sym = (String) e.nextElement();
			f = new FunctionFactory() {
				public Expression createFunction(
					String name,
					ArrayExpression2 childList,
					Environment env)
					throws
						ExpressionException2, UnitsMismatchException,
						ExpressionFailure {
					return BooleanAlgebraExpression.createFromList(
						LogicalOperator.forName(name),
						childList,
						env);
				}
			};
			
			constructors.put(sym, f);
		}
		
		// The flag is set last, after every put, so construct never sees it as true while the
		// table is still partly filled.
		initialized = true;
	}

}
