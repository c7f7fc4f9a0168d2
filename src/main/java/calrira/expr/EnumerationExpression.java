package calrira.expr;

import java.util.Enumeration;

import calrira.rule.MatchContext;

/**
 * This class implements a Calrira expression that covers the contents of
 * another Java Enumeration object.  It is enumerable.
 *
 */

public class EnumerationExpression extends TerminalExpression implements EnumerableExpression {

   /**
    * The one cursor handed out by every enumerate() call, so the wrapped enumeration can be walked
    * only once; a later call resumes where the last stopped.
    */
   private EnumerationCursor enumerationValue;


   public EnumerationExpression(Enumeration e, ExpressionFactory conv) {
      enumerationValue = new EnumerationCursor(e, conv);
   }

   /**
    * Returns the single enumerator that wraps the enumeration.  The same
    * enumerator is returned on every call.
    */
   public Enumerator enumerate(Environment env) throws ExpressionException {
      return enumerationValue;
   }

   public Expression evaluate(Environment variables) throws ExpressionException {
      return this;
   }


   /**
    * Not constant, because enumerating consumes the wrapped enumeration.
    */
   public boolean isConstant() {
      return false;
   }

   public boolean isEquivalent(Expression template, MatchContext matchConstraints, Environment env, boolean permitExtraTerms) {
      // Identity only: two wrappers match only when they are the same object.
      return this == template;
   }
   

   /**
    *  This is an enumeration cursor that wraps an enumeration and converts
    *  all the objects into Calrira expressions.
    */
   private class EnumerationCursor implements Enumerator {
      private Enumeration enumeration;
      private ExpressionFactory converter;

      private EnumerationCursor(Enumeration e, ExpressionFactory factory) {
         enumeration = e;
         converter = factory;
      }

      /**
       * Free resources associated with enumeration.  Done to ensure that they don't live around
       * for the lifetime of this expression.
       */
      public void release() { enumeration = null; }   

      public Expression nextMatch(Environment env) throws ExpressionException {
         if (enumeration != null) {
            if (enumeration.hasMoreElements())
               return converter.makeExpression(enumeration.nextElement(), env);

            // Once exhausted, the reference is dropped, so every further call returns null without
            // touching the enumeration again.
            enumeration = null; // Release after last element was fetched.
         }

         return null;
      }
   }

   public String getTypeName() { return "Enumeration"; }
}
