package calrira.expr;

import calrira.rule.MatchContext;

/**
 *  The <code>ArrayStatementList</code> class represents a list of 
 *  statements that are evaluated in order.
 */
public class ArrayStatementList extends NonTerminalExpression {

    /**
     *  Create an empty-list.
     */
    public ArrayStatementList() {
       super(0);
    }

    /**
     * Add a (sub) expressions to this array of expressions.
     *
     * @param arg the expression to add
     */
    public void addStatement(Expression arg) {
        addChild(arg);
    }


    /**
     *  Evaluate the expression.
     */
    public Expression evaluate(final Environment env) throws ExpressionException {

          Expression temp;
       
          // evaluates every expression in the Array
          int size = getArgCount();
          // An empty list evaluates to void.
          temp = VoidExpression.INSTANCE;

          for(int i=0;i < size ;i++) {
                // Each result overwrites the last, so the list's value is that of its final
                // statement. An exception skips the remaining statements.
                temp = getArg(i).evaluate(env);
          } 

          return temp;
    }


    /** 
     * Report on whether this expression is a constant, that is, it is composed
     * only of constants and immutable standard library functions or operators.
     */
    public boolean isConstant() {
        return false;
    }

    /** 
     * Returns a simpler equivalent of this node.
     * <p>
     * This implementation simplifies a statement list with one element as
     * that element.
     */
    public Expression simplify() {
       // A one-element list collapses to that element. Every other size, including empty, becomes
       // an ArrayStatementList2.
       if (getArgCount() == 1) {
           try {
              return getArg(0);
           } catch (ExpressionFailure e) {
              System.out.println("Invalid child exception when creating ArrayStatementList");
              return null;
           }
       } else {
           return new ArrayStatementList2(this);
       }
    }

    /** 
     * Attempt to match self, other, with is-equivalent-to relation.  See 
     * Expression.isEquivalent() for details. 
     * @see Expression.isEquivalent() for comparison with other methods to
     * test expressions for equality.
     */
    public boolean isEquivalent(final Expression other, final MatchContext c, 
                                final Environment env, final boolean ignoreUncertainty) 
    {
        return (this == other);
    }


    /**
     * Report on the type of this expression
     *
     * @return the name of the type
     */
    public String  getTypeName()    { 
        // The type name is "array", though this is a statement list.
        return "array";
    }

}
