package calrira.expr;

import calrira.rule.MatchContext;

/**
 * A singleton expression that carries no type or useful information, used to
 * represent the absence of a value.
 */
public final class VoidExpression extends TerminalExpression {

   public static final String VOID_NAME = "Void";
   /**
    * The only instance, since the constructor is private.
    */
   public static final VoidExpression INSTANCE = new VoidExpression();

   private VoidExpression() {};

   /**
    * Returns true.
    */
   public final boolean isConstant() {
      return true;
   }

   public Expression evaluate(Environment env) throws ExpressionException {
      return this;
   }

   public boolean isEquivalent(Expression template, MatchContext matchConstraints, Environment env, boolean permitExtraTerms) {
      // Identity comparison is enough because there is only one instance.
      return this == template;
   }
   

   public String getTypeName() { return VOID_NAME; }

}
