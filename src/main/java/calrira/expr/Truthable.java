package calrira.expr;

/**
 * Any Calrira expression that can be considered "true" or "false" should
 * implement this interface.
 */
public interface Truthable {
   /**
    * ConditionEvaluator asks Truthable expressions directly for their truth value.
    */
   boolean isTrue();
}
