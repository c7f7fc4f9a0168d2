package calrira.expr;

/**
 * Precedences are plain ints compared by value. Associativity uses -1, 0 and 1 as documented
 * below.
 */
public interface Operator extends Expression {
  /**
   * These constants define symbolic names for some of the precedence values
   * found in operators.
   */
  public final static int PRECEDENCE_MINUS_ONE = -1;
  public final static int PRECEDENCE_ONE = 1;
  public final static int PRECEDENCE_ZERO = 0;

  public final static int PRECEDENCE_3000 = 3000;
  public final static int PRECEDENCE_2000 = 2000;
  public final static int PRECEDENCE_1000 = 1000;
  public final static int PRECEDENCE_500 = 500;
  public final static int PRECEDENCE_400 = 400;
  public final static int PRECEDENCE_300 = 300;
  public final static int PRECEDENCE_200 = 200;
  public final static int PRECEDENCE_100 = 100;
  public final static int PRECEDENCE_50 = 50;
  public final static int PRECEDENCE_40 = 40;
  public final static int PRECEDENCE_30 = 30;

  /**
   * This lies below every named level, including PRECEDENCE_MINUS_ONE.
   */
  public final static int PRECEDENCE_MIN_VALUE = Integer.MIN_VALUE;

  /** Retrieve the symbol for use in infix, prefix, or postfix rendering of
   *  the operator. */
  public String getSymbol();

  /** Get the precedence of the operator.
   *
   * @return precedence An integer precedence. */
  public int getPrecedence();

  /**
   * Return associativity as an integer.  -1 means left-assoc.  0 means both
   * sides are allowed.  1 means right-assoc.
   */
  public int getAssociativity();

}
