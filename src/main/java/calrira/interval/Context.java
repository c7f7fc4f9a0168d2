/*
 * Holds an immutable ICU MathContext that BigReal reads directly through the package-private
 * field. withRounding builds a separate MathContext for one call instead of changing this one, so
 * a single Context can be shared between calls.
 */
package calrira.interval;

import com.ibm.icu.math.MathContext;

/**
 *  The precision and rounding context passed to every BigReal operation.
 *  It carries an ICU MathContext: the number of significant digits, the
 *  exponent form (0 plain, 1 scientific, 2 engineering) and the rounding
 *  mode, coded as in java.math (2 ceiling, 3 floor, 4 half up).
 *
 * @see BigReal
 */
public final class Context
{
   /**
    * Package-private so that BigReal can pass it straight to ICU; it is set once in a constructor.
    */
   final MathContext mathContext;

   /**
    * A context of the given digits and form that rounds half up.
    */
   public Context(int digits, int form)
   {
      // ICU's two-argument MathContext leaves lostDigits off and rounds half up.
      mathContext = new MathContext(digits, form);
   }

   public Context(int digits, int form, boolean lostDigits, int rounding)
   {
      mathContext = new MathContext(digits, form, lostDigits, rounding);
   }

   /**
    * Returns the number of significant digits results are rounded to.
    */
   public int getPrecision()
   {
      return mathContext.getDigits();
   }

   /**
    * Returns this context with its rounding mode replaced by the passed one.
    */
   MathContext withRounding(int rounding)
   {
      // Copies the digits, form and lostDigits so that only the mode differs; BigReal.round uses
      // it when given an explicit mode.
      return new MathContext(mathContext.getDigits(), mathContext.getForm(),
                             mathContext.getLostDigits(), rounding);
   }
}
