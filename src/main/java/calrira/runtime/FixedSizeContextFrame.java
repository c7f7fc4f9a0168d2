package calrira.runtime;

import calrira.expr.Accumulator;
import calrira.expr.AssignmentException;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionChildAccessor;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionHolder;
import calrira.expr.ExpressionSyntaxException;
import calrira.expr.ReadOnlyExpression;
import calrira.expr.VariableBindings;

import java.util.Vector;

/**
 * A context frame whose set of variables is fixed by a FieldLayout.
 * Slot 0 holds "this"; member variables start at slot 1.
 * No new variables can be declared in it.
 */

public class FixedSizeContextFrame implements VariableBindings,
  SettableFrame {

  //==================================
  //== Member variables
  //==================================

  private FieldLayout layout;
  /**
   * Indexed by FieldLayout.indexOf; length is fixed at construction.
   */
  private Accumulator frames[];

  //==================================
  //== Constructors
  //==================================

  public FixedSizeContextFrame(FieldLayout layout, Environment env)
    throws ExpressionException {
    this.layout = layout;
    this.frames = layout.buildValues(env);
  }


  /**
   * A copy constructor.  Member values are copied at the given level;
   * slot 0 ("this") is not copied.
   */
  public FixedSizeContextFrame(FixedSizeContextFrame frame, int level) {
    this.layout = frame.layout;
    
    int len = frame.frames.length;
    this.frames = new Accumulator[len];
    // Starts at 1, so slot 0 stays null until setThis is called on the copy.
    for (int i=1; i<len; i++) {
      Expression expr = frame.frames[i].result();
      
      // Negative levels are passed on unchanged, positive ones are
      // decremented.  Level 0 keeps the value as it is.

      int newLevel;
      if (level < 0)
        newLevel = level;
      else if (level == 0)
        newLevel = 0;
      else
        newLevel = level-1;
      
      // Level 0 never unwraps children. For example, level 2 asks for getChild(1), and level -1
      // asks for getChild(-1).
      if ((level!=0) && (expr instanceof ExpressionChildAccessor)) {
        expr = ((ExpressionChildAccessor)expr).getChild(newLevel);
      }

      // Each copied value gets its own holder, so later accepts on the copy do not reach the
      // source frame's accumulators.
      this.frames[i] = new ExpressionHolder(expr);
    }
  }

  //==================================
  //== Public methods
  //==================================

  /**
   * Returns the accumulator of the named variable, or null if the
   * layout does not contain it.
   */
  public Accumulator defineBoolean(String name, boolean val) {
    int index = layout.indexOf(name);
    if (index == -1)
      return null;
    else
      return frames[index];
  }


  /**
   * Sets the value of an existing member variable.
   */
  public Accumulator defineValue(String name, Expression val)
    throws AssignmentException {

    // Fields are offset by one because frame 0 is "this".
    int index = layout.indexOf(name);
    // This rejects both a missing name (-1) and slot 0, so "this" cannot be reassigned through
    // here.
    if (index < 1) {
      throw new AssignmentException("FixedSizeContextFrame: Variable " + name +
        " does not exist in class.", val);
    }

    Accumulator acc = frames[index];
    acc.accept(val);

    return acc;
  }


  public Accumulator defineConstrained(String name, Vector constraints,
    Expression val) throws ExpressionSyntaxException, AssignmentException {
    // Always throws because the layout cannot grow.
    throw new ExpressionSyntaxException(
      "FixedSizeContextFrame:  Cannot declare new variables: " + name, val);
  }

  public boolean isConstant() {return false;}

  public boolean isExternal() {return true;}

  /**
   * Wrapped read-only so "this" cannot be assigned through the frame.
   */
  public void setThis(Expression thisObj) {
    this.frames[0] = new ReadOnlyExpression(thisObj);
  }

  public FixedSizeContextFrame copyAtLevel(int desiredLevel) {
    return new FixedSizeContextFrame(this, desiredLevel);
  }

  public SettableFrame deepCopy(int desiredLevel) {
    return copyAtLevel(desiredLevel);
  }

}
