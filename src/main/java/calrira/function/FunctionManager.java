/*
 * Resolves functions by name and argument count against a stack of FunctionTable2 sources, then
 * calls them with their arguments bound. callFunction tries the context object's scope first, then
 * searches the stack from the top down. If resolution throws RequiresArgumentsException,
 * callFunction evaluates the arguments and retries. invokeFunction fills in defaults, binds named
 * parameters, and pushes the context, frames and the context's scope, then pops them all in a
 * finally block. addFunctionSource and popManager must be paired so that depth, frameMarks and the
 * manager stack stay in step.
 */
package calrira.function;

import calrira.expr.ArgumentException;
import calrira.expr.ArrayExpression;
import calrira.expr.ArrayExpression2;
import calrira.expr.ConstraintViolation;
import calrira.expr.ContextFrame;
import calrira.expr.EnumerationStacker;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionFailure;
import calrira.expr.VariableBindings;
import calrira.runtime.ObjectValue;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

public class FunctionManager implements FunctionRegistry {
   private static final boolean DEBUG = false;

   /**
    * The most recently added source is at index size()-1 and is searched first; null entries are
    * allowed and skipped.
    */
   private Stack managers = new Stack();
   private int currentFrame;
   private int depth;
   /**
    * frameMarks[d] records currentFrame after the d-th push, so popManager can restore it.
    */
   private int[] frameMarks;
   private Stack contexts;

   public FunctionManager() {
	  frameMarks = new int[16];
	  
	  // Initialize level 0 frame
	  frameMarks[0] = 0;
	  currentFrame = 0;
	  depth = 0;
	  contexts = new Stack();
	  // Seeding with null lets peekContext return null at top level instead of Stack.peek throwing
	  // EmptyStackException.
	  pushContext((ObjectValue) null);
   }

   // Searches the managers from the top of the stack down.  Returns the
   // first function whose arity matches the arguments, otherwise the last
   // partial match found.
   private FunctionDefinition findFunction(String msg, ArrayExpression2 parms,
										   Environment env) {

	  FunctionDefinition rval = null;
	  FunctionDefinition partial = null;
	  int howmany;
	  FunctionTable2 currentManager;

	  howmany = parms.getArgCount();

	  // An exact arity match wins at once; otherwise the last partial match seen, the lowest in
	  // the stack, is kept. For example, with two arguments, a one-argument f on top and a
	  // three-argument f below, the lower one is returned.
	  for (int k = managers.size()-1; k >= 0; k--) {
		 currentManager = (FunctionTable2) managers.elementAt(k);
		 if (currentManager == null) continue;

		 rval = currentManager.resolveWithArgs(msg, parms, env);
		 if (rval != null) {
			if (howmany == rval.getArity()) {
			   return rval;
			} else {
			   partial = rval;
			   // Keep looking for an exact match.
			}
		 }
	  }


	  return partial;
   }

   public FunctionDefinition lookupFunction(String msg, int howmany,
											Environment env)
	  throws RequiresArgumentsException {
	  FunctionDefinition rval = null;
	  FunctionDefinition partial = null;
	  FunctionTable2 currentManager;

	  for (int k = managers.size()-1; k >= 0; k--) {
		 currentManager = (FunctionTable2) managers.elementAt(k);
		 if (currentManager == null) continue;

		 // A RequiresArgumentsException from resolve propagates; callFunction relies on it to
		 // switch to evaluated arguments.
		 rval = currentManager.resolve(msg,howmany,env);
		 if (rval != null) {
			if (howmany == rval.getArity()) {
			   return rval;
			} else {
			   partial = rval;
			}
		 }
	  }

	  return partial;
   }


   public void addFunctionSource(FunctionTable2 fm, boolean scoped) {
	  // For example, from depth 0 a scoped push gives depth 1 and currentFrame 1, and an unscoped
	  // push then gives depth 2 with frameMarks[2] still 1.
	  depth++;
	  if (scoped)
		 currentFrame = depth;

	  synchronized (frameMarks) {
		 // frameMarks is indexed by depth, so at depth 16 the 16-entry array doubles to 32 before
		 // the write.
		 if (depth >= frameMarks.length) {
			growFrameMarks();
		 }

		 frameMarks[depth] = currentFrame;
	  }
	  managers.push(fm);
   }

   public void install(FunctionTable2 fm, boolean scoped) {
	  addFunctionSource(fm, scoped);
   }

   public void popManager() {
	  if (managers.size() == 0) {
		 System.out.println("BasicFunctionManager: attempted to pop empty stack");
		 return;
	  }

	  depth--;

	  managers.pop();

	  // Restores the mark for the new depth: in the example above, popping to depth 1 leaves
	  // currentFrame 1, and popping again returns it to 0.
	  currentFrame = frameMarks[depth];
   }

   public Expression invokeFunction(FunctionDefinition f, Environment env,
                                    Expression parms, boolean evaluate, ObjectValue context,
									boolean newScope)
	  throws ExpressionException {

	   // Non-cacheable functions get their arguments as written, and below they are also denied a
	   // new scope.
	   if (!f.isCacheable())
		   evaluate = false;

	   boolean isSingle = false;
	   int pass = 0;
	   // pass counts the supplied arguments: 0 for null, the array's count, or 1 for a single
	   // non-array expression, which then serves as argument 0.
	   if (parms == null)
		   pass = 0;
	   else if (parms instanceof ArrayExpression2)
		   pass = parms.getArgCount();
	   else {
		   isSingle = true;
		   pass = 1;
	   }

	   int expect = f.getArity();
	   boolean hasParams = f.hasNamedParams();
	   ContextFrame parmFrame = null;
	   
	   // Named parameters are bound in their own frame.
	   if (expect > 0 && hasParams) {
		   parmFrame = new ContextFrame();
	   }

	   ArrayExpression2 evaluatedArgs;
	   // Without evaluation, the caller's array or a one-element wrapper is reused, so setElement
	   // writes into it; otherwise a fresh array sized to the arity is filled.
	   if (evaluate || parms == null)
		   evaluatedArgs = new ArrayExpression(expect);
	   else {
		   if (isSingle) {
			   ArrayExpression singleArg = new ArrayExpression(1);
			   singleArg.add(parms);
			   evaluatedArgs = singleArg;
		   } else
			   evaluatedArgs = (ArrayExpression2) parms;
	   }
	   
	   Expression arg = null;
	   Expression eval = null;
	   int i=0;
	   String argname = null;
	   try {
		   // Only the first getArity() arguments are used. A missing trailing argument takes its
		   // default, e.g. arity 3 with 2 passed uses parameter 3's default; if there is no
		   // default, the error names its 1-based position.
		   for (i=0; i < expect; i++) {
			   ParameterInfo pi = f.getParameter(i);
			   
			   if (i < pass) {
				   if (isSingle)
					   arg = parms;
				   else 
					   arg = parms.getArg(i);
			   } else {
				   arg = pi.getDefaultValue();
				   if (arg == null) {
					   throw new FunctionException("Argument mismatch--argument number "+(i+1)+" ("+pi.getName()+") was passed no value and has no default value.", parms);
				   }
			   }
			   
			   if (evaluate)
				   eval = arg.evaluate(env);
			   else
				   eval = arg;
			   
			   evaluatedArgs.setElement(i,eval);
			   
			   if (hasParams) {
				   argname = pi.getName();
				   if (argname != null) {
					   Vector typev = pi.getTypes();
					   // Typed parameters get constraints from the environment's constraint
					   // manager; a ConstraintViolation is rethrown below as ArgumentException.
					   if (typev == null)
						   parmFrame.defineValue(argname,eval);
					   else {
						   parmFrame.defineConstrained(argname,env.getConstraintManager().getConstraints(typev),eval);
					   }
				   }
			   }
		   }
	   }
	   catch (ExpressionFailure cc) {
		   throw new FunctionException("Unexpectedly short arguments mismatch", parms);
	   }
	   catch (ConstraintViolation cm) {
		   throw new ArgumentException("Invalid argument "+env.format(eval)+
							   " passed as argument number "+(i+1)+
							   " ("+argname+"):\n  "+cm, eval);
	   }

	   if (!f.isCacheable())
		   newScope = false;
	   
	   VariableBindings frame = null;

	   if (context != null) {
		   pushContext(context);

		   // When the object has its own frame, that frame carries newScope and the parameter
		   // frame stacks on it without one; otherwise the parameter frame carries newScope.
		   frame = context.getFrame(env);

		   if (frame != null) {
			   env.addContextFrame(frame,newScope);
			   env.addContextFrame(parmFrame,false);
		   } else {
			   env.addContextFrame(parmFrame,newScope);
		   }
		   addFunctionSource(context.getScope(env),newScope);
	   } else
		   env.addContextFrame(parmFrame,newScope);


	   // The finally block undoes every push above in reverse, even when apply throws.
	   try {
		   return f.apply(env, evaluatedArgs);
	   } finally {
	   	env.removeContextFrame();
		   if (context != null) {
			   if (frame != null) {
				   // Removes the object's own frame.
				   env.removeContextFrame();
			   }

			   popManager();
			   popContext();
		   }
	   }

   }

   public Expression callFunction(String msg, Environment env,
								  ArrayExpression2 parms, ObjectValue con, boolean newScope, FunctionListener listener)
	  throws ExpressionException {

	  FunctionDefinition f = null;

	  int howmany;

	  if (parms != null) {
		 howmany = parms.getArgCount();
	  }
	  else {
		 howmany = 0;
	  }

	  try {
		 // With no context given, the top of the context stack is used, which is null at top
		 // level.
		 if (con == null)
			con = peekContext();
		 if (con != null) {
			FunctionTable2 scope = con.getScope(env);
			if (scope != null) {
			   // A match in the context's scope is invoked without notifying the listener.
			   f = scope.resolve(msg,howmany,env);
			   if (f != null) {
				  return invokeFunction(f, env, parms, true, con, newScope);
			   }
			}
		 }

		 // No things in context, look at global manager.
		 f = lookupFunction(msg,howmany,env);
		 if (f != null) {
			if (listener != null)
			   listener.onResolved(f);
			return invokeFunction(f, env, parms, true, con, newScope);
		 }
	  } catch (RequiresArgumentsException re) {
		 // Full resolution failed. Try evaluating the terms and trying again.
		 ArrayExpression newargs = new ArrayExpression(howmany);
		 for (int i=0; i < howmany; i++) {
			newargs.setElement(i, parms.getArg(i).evaluate(env));
		 }

		 if (con == null)
			con = peekContext();
		 if (con != null) {
			FunctionTable2 scope = con.getScope(env);
			if (scope != null) {
			   f = scope.resolveWithArgs(msg,newargs, env);
			   if (f != null) {
				  if (listener != null)
					 listener.onResolved(null);
				  return invokeFunction(f, env, newargs, false, con, newScope);
			   }
			}
		 }

		 f = findFunction(msg,newargs,env);
		 if (f != null) {
			if (listener != null)
			   listener.onResolved(null);
			return invokeFunction(f, env, newargs, false, con, newScope);
		 }
	  }

	  throw new NamedFunctionException(msg, "Function "+msg+" not found that matches argument list.", null);
   }

   public Expression invoke(String msg, Environment env,
							ArrayExpression2 parms, ObjectValue con, boolean newScope, FunctionListener listener)
	  throws ExpressionException {
	  return callFunction(msg, env, parms, con, newScope, listener);
   }

   /**
	* Retrieve a FunctionTable2 by name if it exists.
	*/
   public FunctionTable2 lookup(String name) {
	  FunctionTable2 fr = null;
	  // Returns the topmost source with the name, so a later-added table shadows an earlier one.
	  for (int k = managers.size()-1; k >= 0; k--) {
		 try {
			fr = (FunctionTable2) managers.elementAt(k);
			if (fr != null) {
			   if (fr.getName().equals(name)) {
				  return fr;
			   }
			}
		 } catch (ArrayIndexOutOfBoundsException e) {
		 }
	  }

	  return null;
   }

   private synchronized void growFrameMarks() {
	  int[] oi, vv;

	  oi = frameMarks;
	  vv = new int[oi.length*2];

	  System.arraycopy(oi,0,vv,0,oi.length);

	  frameMarks = vv;

	  oi = null;
   }


   public ObjectValue peekContext() {
	  return (ObjectValue) contexts.peek();
   }


   public void pushContext(ObjectValue c) {
	  contexts.push(c);
   }

   public ObjectValue popContext() {
	  return (ObjectValue) contexts.pop();
   }

   /**
	* Returns an enumeration that chains the enumerations of all the
	* managers on the current stack, from the bottom up.
	*/
   public Enumeration getFunctions() {
	  EnumerationStacker es = new EnumerationStacker();

	  FunctionTable2 cm;

	  synchronized (managers) {
		 int l = managers.size();

		 // Names are chained bottom-up, the reverse of the resolution order.
		 for (int i=0; i < l; i++) {
			cm = (FunctionTable2) managers.elementAt(i);
			if (cm == null) continue;
			es.push(cm.names());
		 }

		 return es;
	  }
   }

}
