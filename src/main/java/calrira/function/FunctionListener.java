package calrira.function;

/**
 * This FunctionListener is passed to
 * {@link FunctionRegistry#callFunction} and is told which function was
 * resolved.  It is passed null when the arguments had to be evaluated
 * before a function could be chosen.
 */

public interface FunctionListener {
   /**
    * FunctionManager does not call this for functions found in an object's scope.
    */
   public void onResolved(FunctionDefinition f);
}
