/*
 * Builds a table of named mathematical functions by creating small function objects and
 * registering each one under one or more names through the inherited registerFunction. Each
 * function is an anonymous subclass of one of several adapters: SingleArgNumericFunction,
 * MapOverListFunction, BinaryFunction, DoubleArgNumericFunction or TernaryFunction. Each overrides
 * a single hook (compute, applyToElement or evaluateArgs) that checks its argument types, calls a
 * helper in NumericMath, UnitMath2, DateMath, BigInteger or a local helper class, and wraps the
 * result back into an Expression. Bad arguments are usually turned into ArgumentException or
 * UnitsMismatchException, while a few cases return UndefinedExpression or false instead. All
 * registration happens once, in defineFunctions, called from the constructor; the inner
 * BaseFunction class registers itself from its own constructor, and collapseIntervals writes a
 * static flag in RealInterval that is shared by the whole process.
 */
package calrira.function;

import calrira.interval.BitwiseOps;
import calrira.interval.DecimalNumber;
import calrira.interval.Numeric;
import calrira.interval.NumericException;
import calrira.interval.NumericMath;
import calrira.interval.NumericValue;
import calrira.interval.RationalNumber;
import calrira.interval.RealInterval;
import calrira.interval.RealMath;
import calrira.interval.RealValue;
import calrira.interval.SmallInteger;
import calrira.errors.ConformanceException;
import calrira.errors.NotAnIntegerException;
import calrira.errors.NotRealException;
import calrira.expr.ArgumentException;
import calrira.expr.ArrayExpression2;
import calrira.expr.BooleanExpression;
import calrira.expr.ConditionEvaluator;
import calrira.expr.DateExpression;
import calrira.expr.DateValueExpression;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.NumericExpression;
import calrira.expr.ParseException;
import calrira.expr.PowerExpression;
import calrira.expr.StringExpression;
import calrira.expr.UndefinedExpression;
import calrira.expr.UnitExpression;
import calrira.expr.UnitValue;
import calrira.expr.UnitsMismatchException;
import calrira.expr.VoidExpression;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;
import calrira.date.DateMath;
import calrira.date.JulianDate;

import java.math.BigInteger;

public class MathFunctions extends FunctionTable
{
   private Quantity2 radianUnit = null;
   private final static String radianName = "radian";
   private void initRadianUnit(Environment environment)
   {
      if (radianUnit != null)
         return;

      radianUnit = environment.getFunctionTable().getUnit(radianName);
   }


   /**
    * Any NumericException or ExpressionException raised while the functions are built propagates
    * out of the constructor, so a caller never gets a partly filled table back without seeing the
    * failure.
    */
   public MathFunctions() throws NumericException, ExpressionException
   {
      super("MathFunctionSource");
      // This must come after the superclass constructor, because every registration goes through
      // the inherited registerFunction.
      defineFunctions();
   }

   /**
    * Straight-line setup: each block builds one function object, registers it under its names, and
    * then lets the shared local variable move on to the next object.
    */
   private void defineFunctions() throws NumericException, ExpressionException
   {
      // These locals are reused block after block; each object is handed to registerFunction
      // before the variable is reassigned, so reuse loses nothing.
      SingleArgNumericFunction f;
      MapOverListFunction listFunction;
      BinaryFunction binaryFunction;
      DoubleArgNumericFunction numberPairFunction;
      TernaryFunction ternaryFunction;

      // Here are all the functions that accept radians.

      f = new SingleArgNumericFunction(radianName, null, true)
      {
         // Each trigonometric function in this group passes its real argument straight to the
         // matching NumericMath routine; pulling the argument out of the expression is left to
         // SingleArgNumericFunction, which receives radianName as its first constructor argument.
         protected RealValue compute(Environment environment, RealValue m) throws NumericException
         {
            return NumericMath.sin(m);
         }
      };
      // The same object is registered under both names, so the short and long spellings share one
      // instance and always behave alike.
      registerFunction("sin", f);
      registerFunction("sine", f);

      f = new SingleArgNumericFunction(radianName, null, true)
      {
         protected RealValue compute(Environment environment, RealValue m) throws NumericException
         {
            return NumericMath.csc(m);
         }
      };
      // Like the sine entry, one object serves both the abbreviation and the full word.
      registerFunction("csc", f);
      registerFunction("cosecant", f);

      f = new SingleArgNumericFunction(radianName, null, true)
      {
         protected RealValue compute(Environment environment, RealValue m) throws NumericException
         {
            return NumericMath.cos(m);
         }
      };

      // The cosine object goes in under two names, in the same way as sin/sine.
      registerFunction("cos", f);
      registerFunction("cosine", f);

      f = new SingleArgNumericFunction(radianName, null, true)
      {
         protected RealValue compute(Environment environment, RealValue m) throws NumericException
         {
            return NumericMath.sec(m);
         }
      };

      // Registered under two names, sharing one instance.
      registerFunction("sec", f);
      registerFunction("secant", f);

      f = new SingleArgNumericFunction(radianName, null, true)
      {
         protected RealValue compute(Environment environment, RealValue m) throws NumericException
         {
            return NumericMath.tan(m);
         }
      };

      // Registered under two names, sharing one instance.
      registerFunction("tan", f);
      registerFunction("tangent", f);


      f = new SingleArgNumericFunction(radianName, null, true)
      {
         protected RealValue compute(Environment environment, RealValue m) throws NumericException
         {
            return NumericMath.cot(m);
         }
      };

      // Registered under two names, sharing one instance.
      registerFunction("cot", f);
      registerFunction("cotangent", f);

      // Here are all the inverse trig functions


      f = new SingleArgNumericFunction(radianName, null, true)
      {
         // The inverse functions are built with radianName as the first constructor argument,
         // exactly like the forward functions above.
         protected RealValue compute(Environment environment, RealValue m) throws NumericException
         {
            return NumericMath.arcsin(m);
         }
      };
      // Both spellings share this one object.
      registerFunction("asin", f);
      registerFunction("arcsin", f);

      f = new SingleArgNumericFunction(radianName, null, true)
      {
         protected RealValue compute(Environment environment, RealValue m) throws NumericException
         {
            return NumericMath.arccsc(m);
         }
      };
      // Only one name is given here, unlike arcsin and arccos, which also get the short a-prefixed
      // form.
      registerFunction("arccsc", f);

      f = new SingleArgNumericFunction(radianName, null, true)
      {
         protected RealValue compute(Environment environment, RealValue m) throws NumericException
         {
            return NumericMath.arccos(m);
         }
      };
      // Both spellings share this one object.
      registerFunction("acos", f);
      registerFunction("arccos", f);


      f = new SingleArgNumericFunction(radianName, null, true)
      {
         protected RealValue compute(Environment environment, RealValue m) throws NumericException
         {
            return NumericMath.arcsec(m);
         }
      };
      // Registered under a single name.
      registerFunction("arcsec", f);

      f = new SingleArgNumericFunction(radianName, null, true)
      {
         protected RealValue compute(Environment environment, RealValue m) throws NumericException
         {
            return NumericMath.arctan(m);
         }
      };
      // atan and arctan are registered again further down with Atan2Function, so each of these
      // names receives two registerFunction calls.
      registerFunction("atan", f);
      registerFunction("arctan", f);

      f = new SingleArgNumericFunction(radianName, null, true)
      {
         protected RealValue compute(Environment environment, RealValue m) throws NumericException
         {
            return NumericMath.arccot(m);
         }
      };
      // Registered under a single name.
      registerFunction("arccot", f);



      // ln, exp and log pass null where the trigonometric functions pass radianName.
      f = new SingleArgNumericFunction(null, null, true)
      {
         protected RealValue compute(Environment environment, RealValue m) throws NumericException
         {
            return NumericMath.ln(m);
         }
      };

      registerFunction("ln", f);

      f = new SingleArgNumericFunction(null, null, true)
      {
         protected RealValue compute(Environment environment, RealValue m) throws NumericException
         {
            return NumericMath.exp(m);
         }
      };
      registerFunction("exp", f);

      f = new SingleArgNumericFunction(null, null, true)
      {
         // Computed once, when this anonymous instance is created, from the double value of
         // Math.log(10.0) (about 2.302585); every later call reuses it.
         private final DecimalNumber logTen = new DecimalNumber(Math.log(10.0));

         protected RealValue compute(Environment environment, RealValue m) throws NumericException
         {
            // Change of base: the natural-log result is divided by ln 10. For example, an ln(1000)
            // of about 6.9078 divided by about 2.3026 gives about 3.
            return NumericMath.divide3(NumericMath.ln(m), logTen);
         }
      };
      registerFunction("log", f);


      // One object serves both atan and arctan; these names were already given single-argument
      // functions above, and how the table chooses between the two registrations is up to
      // FunctionTable.
      Atan2Function atan2Function = new Atan2Function();
      registerFunction("atan", atan2Function);
      registerFunction("arctan", atan2Function);



      MapOverListFunction reciprocalFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg)
            throws ExpressionException, NumericException
         {
            // Only UnitValue arguments are accepted: a reciprocal power expression is built and
            // then evaluated in the same environment, so the caller gets a value rather than an
            // unevaluated expression.
            if (arg instanceof UnitValue)
               try {
                  return PowerExpression.reciprocal(arg, environment).evaluate(environment);
               } catch (ConformanceException ce) {
                  // A ConformanceException from building or evaluating the power is reported as a
                  // units mismatch, keeping the original message and pointing at the offending
                  // element.
                  throw new UnitsMismatchException(ce.getMessage(), arg);
               }
            // Any other element, such as a string or a date, reaches this line and is rejected.
            throw new ArgumentException("Argument to reciprocal should be Unit.", arg);
         }
      };
      // Three names share one instance.
      registerFunction("inv", reciprocalFunction);
      registerFunction("recip", reciprocalFunction);
      registerFunction("reciprocal", reciprocalFunction);



      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg)
            throws ExpressionException, NumericException
         {
            // floor works on the Quantity2 inside the UnitValue and rewraps the result through
            // UnitExpression.of.
            if (arg instanceof UnitValue) {
               Quantity2 m = ((UnitValue) arg).getUnit2();
               try {
                  Quantity2 result = UnitMath2.floor(m);
                  return UnitExpression.of(result);
               } catch (ConformanceException e) {
                  // A ConformanceException from UnitMath2.floor becomes an ArgumentException
                  // carrying the same message.
                  throw new ArgumentException(e.getMessage(), arg);
               }
            }

            throw new ArgumentException("Argument to floor should be a Unit.", arg);
         }
      };
      registerFunction("floor", listFunction);

      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg)
            throws ExpressionException, NumericException
         {
            if (arg instanceof UnitValue) {
               Quantity2 m = ((UnitValue) arg).getUnit2();

               try {
                  // Same shape as floor: unwrap the Quantity2, apply the UnitMath2 operation,
                  // rewrap the result, and turn a ConformanceException into an ArgumentException.
                  Quantity2 result = UnitMath2.ceil(m);
                  return UnitExpression.of(result);
               } catch (ConformanceException e) {
                  throw new ArgumentException(e.getMessage(), arg);
               }
            }

            throw new ArgumentException("Argument to ceil should be Unit.", arg);
         }
      };
      // ceil and ceiling share one instance.
      registerFunction("ceil", listFunction);
      registerFunction("ceiling", listFunction);

      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg)
            throws ExpressionException, NumericException
         {
            if (arg instanceof UnitValue) {
               Quantity2 m = ((UnitValue) arg).getUnit2();
               try {
                  // Same unwrap, apply and rewrap pattern as floor and ceil.
                  Quantity2 m2 = UnitMath2.round(m);
                  return UnitExpression.of(m2);
               } catch (ConformanceException e) {
                  throw new ArgumentException(e.getMessage(), arg);
               }
            }
            throw new ArgumentException("Argument to round should be Unit.", arg);
         }
      };
      // This single-argument round is registered under the same name as the two-argument
      // round[x,y] below.
      registerFunction("round", listFunction);

      binaryFunction = new BinaryFunction(true)
      {
         // Round x to a multiple of y.

         protected Expression compute(Environment environment, Expression arg1, Expression arg2)
            throws ExpressionException, NumericException
         {
            // Both arguments must be UnitValue; the error is attached to arg1 even when only arg2
            // fails the test.
            if (!(arg1 instanceof UnitValue) || !(arg2 instanceof UnitValue))
               throw new ArgumentException("Arguments to round[x,y] should be Unit.", arg1);

            Quantity2 m = ((UnitValue) arg1).getUnit2();
            Quantity2 n = ((UnitValue) arg2).getUnit2();
            try {
               // Both quantities go to UnitMath2.roundToMultiple together, so a failure there
               // means the pair could not be combined.
               Quantity2 m2 = UnitMath2.roundToMultiple(m, n);
               return UnitExpression.of(m2);
            } catch (ConformanceException e) {
               // The ConformanceException's own message is dropped and replaced by this fixed
               // text.
               throw new UnitsMismatchException("Arguments to round[x,y] must be conformal.", arg1);
            }
         }
      };
      // A second registration under "round", this time with a two-argument function; the
      // single-argument version above was registered first.
      registerFunction("round", binaryFunction);


      numberPairFunction = new DoubleArgNumericFunction(true)
      {
         protected Expression compute(Environment environment, RealValue m, RealValue n)
            throws ExpressionException
         {
            // When both values are SmallInteger the gcd is computed on plain ints through
            // NumericValue.gcd3, with no BigInteger created. For example, gcd[12,18] takes this
            // path.
            if (m.isSmallInteger() && n.isSmallInteger()) {
               int mnum = ((SmallInteger) m).toInt();
               int nnum = ((SmallInteger) n).toInt();
               return NumericExpression.smallValueOf(NumericValue.gcd3(mnum, nnum));
            }

            // If either value is too large for the int path but both are integers, BigInteger.gcd
            // is used. For example, gcd[10^30, 6] ends up here, and BigInteger.gcd never returns a
            // negative value.
            if (m.isInteger() && n.isInteger())
               return NumericExpression.valueOf(((NumericValue) m).toBigInteger().gcd(((NumericValue) n).toBigInteger()));

            // Non-integer inputs such as 2.5 reach this line; the error is attached to the
            // function object itself rather than to an argument.
            throw new ArgumentException("Arguments to gcd[x,y] must both be integers.", this);
         }
      };
      registerFunction("gcd", numberPairFunction);


      numberPairFunction = new DoubleArgNumericFunction(true)
      {
         protected Expression compute(Environment environment, RealValue m, RealValue n)
            throws ExpressionException
         {
            // Both values must be integers before the casts to NumericValue on the next line.
            if (!m.isInteger() || !n.isInteger())
               throw new ArgumentException("Arguments to lcm[x,y] must both be integers.", this);
            return NumericExpression.valueOf(NumericValue.lcm((NumericValue) m, (NumericValue) n));
         }
      };
      registerFunction("lcm", numberPairFunction);



      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg)
            throws ExpressionException, NumericException
         {
            if (arg instanceof UnitValue) {
               Quantity2 m = ((UnitValue) arg).getUnit2();
               try {
                  // Same unwrap, apply and rewrap pattern as floor, using UnitMath2.truncate.
                  return UnitExpression.of(UnitMath2.truncate(m));
               } catch (ConformanceException e) {
                  throw new ArgumentException(e.getMessage(), arg);
               }
            }
            throw new ArgumentException("Argument to int should be Unit.", arg);
         }
      };
      // Three names share one instance.
      registerFunction("int", listFunction);
      registerFunction("truncate", listFunction);
      registerFunction("trunc", listFunction);



      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg)
            throws ExpressionException, NumericException
         {
            // The power expression is built and then evaluated immediately; a ConformanceException
            // from either step is reported as a units mismatch.
            if (arg instanceof UnitValue)
               try {
                  return PowerExpression.power(arg, NumericExpression.LARGE_CONSTANT, environment).evaluate(environment);
               } catch (ConformanceException ce) {
                  throw new UnitsMismatchException(ce.getMessage(), arg);
               }
            throw new ArgumentException("Argument to sqrt should be Unit.", arg);
         }
      };
      registerFunction("sqrt", listFunction);


      binaryFunction = new BinaryFunction(true)
      {
         protected Expression compute(Environment environment, Expression num, Expression base)
            throws ExpressionException
         {
            // The first check only needs UnitValue wrappers; dimension and integer rules are
            // tested next.
            if (!(num instanceof UnitValue) || !(base instanceof UnitValue))
               throw new ArgumentException("Arguments to base[num, base] should be integers.", num);

            Quantity2 numw = ((UnitValue) num).getUnit2();
            Quantity2 baseUnit = ((UnitValue) base).getUnit2();

            // The base has to pass isSmallInteger, not just isInteger, so the SmallInteger cast
            // and toInt below cannot fail on a large value. The number itself may be any integer
            // size.
            if (!UnitMath2.isDimensionless(numw) || !UnitMath2.isDimensionless(baseUnit) ||
                !numw.getNumber().isInteger() || !baseUnit.getNumber().isSmallInteger())
               throw new ArgumentException("Arguments to base[num,base] must be dimensionless integers.", num);

            NumericValue n = (NumericValue) numw.getNumber();
            int b = ((SmallInteger) baseUnit.getNumber()).toInt();

            // Bases outside 2 to 36 are rejected before toRadixString is called. For example,
            // base[10, 37] and base[10, 1] both fail here.
            if (b < 2 || b > 36)
               throw new ArgumentException("Arguments for base base[num,base] must be 2 <= base <= 36", num);

            // The result is a StringExpression holding the digits, not a number, so it cannot be
            // used in further arithmetic.
            return new StringExpression(n.toRadixString(b));
         }
      };
      registerFunction("base", binaryFunction);


      binaryFunction = new BinaryFunction(true)
      {
         protected Expression compute(Environment environment, Expression a, Expression n)
            throws ExpressionException
         {
            if (!(a instanceof UnitValue) || !(n instanceof UnitValue))
               throw new ArgumentException("Arguments to JacobiSymbol[a, n] should be integers.", a);

            Quantity2 aw = ((UnitValue) a).getUnit2();
            Quantity2 nw = ((UnitValue) n).getUnit2();

            // Both arguments must be dimensionless integers; the casts to NumericValue on the next
            // line rely on isInteger having passed.
            if (!UnitMath2.isDimensionless(aw) || !UnitMath2.isDimensionless(nw) ||
                !aw.getNumber().isInteger() || !nw.getNumber().isInteger())
               throw new ArgumentException("Arguments to JacobiSymbol[a,n] must be dimensionless integers.", a);

            return NumericExpression.smallValueOf(
               JacobiSymbol.jacobiSymbolOfNumbers((NumericValue) aw.getNumber(), (NumericValue) nw.getNumber()));
         }
      };

      // Registered with a capitalised name, so calls have to match that spelling.
      registerFunction("JacobiSymbol", binaryFunction);


      listFunction = new MapOverListFunction(true)
      {

         protected Expression applyToElement(Environment environment, Expression arg)
            throws ExpressionException, NumericException
         {
            if (arg instanceof UnitValue) {
               Quantity2 mm = ((UnitValue) arg).getUnit2();
               Quantity2 result = UnitMath2.simplify(mm);

               // When the UnitMath2 helper returns the very same Quantity2 object, the original
               // argument expression is returned as is and no new wrapper is built; any other
               // result is rewrapped.
               return (result == mm) ? arg : UnitExpression.of(result);
            }
            throw new ArgumentException("Argument to abs should be Unit.", arg);
         }

         // Reports list mapping as on, matching the true passed to the MapOverListFunction
         // constructor.
         public boolean isListMapped()
         {
            return true;
         }
      };
      registerFunction("abs", listFunction);


      listFunction = new MapOverListFunction(true)
      {

         protected Expression applyToElement(Environment environment, Expression arg)
            throws ExpressionException, NumericException
         {
            if (arg instanceof UnitValue) {
               Quantity2 mm = ((UnitValue) arg).getUnit2();
               Quantity2 result = UnitMath2.toSIUnits(mm);
               // The same identity test as above: an unchanged Quantity2 gives back the caller's
               // own expression object.
               return (result == mm) ? arg : UnitExpression.of(result);
            }
            throw new ArgumentException("Argument to magnitude should be Unit.", arg);
         }

         public boolean isListMapped()
         {
            return true;
         }
      };
      registerFunction("magnitude", listFunction);

      listFunction = new MapOverListFunction(true)
      {

         protected Expression applyToElement(Environment environment, Expression arg)
            throws ExpressionException, NumericException
         {
            if (arg instanceof UnitValue) {
               Quantity2 mm = ((UnitValue) arg).getUnit2();
               Quantity2 result = UnitMath2.toCanonical(mm);
               // Returns the original expression when UnitMath2.toCanonical hands back the same
               // object.
               return (result == mm) ? arg : UnitExpression.of(result);
            }
            throw new ArgumentException("Argument to mignitude should be Unit.", arg);
         }

         public boolean isListMapped()
         {
            return true;
         }
      };
      registerFunction("mignitude", listFunction);


      listFunction = new MapOverListFunction(true)
      {

         protected Expression applyToElement(Environment environment, Expression arg)
            throws ExpressionException, NumericException
         {
            if (arg instanceof UnitValue) {
               Quantity2 mm = ((UnitValue) arg).getUnit2();
               Quantity2 result = UnitMath2.removePrefix(mm);

               // The unit branch reuses the original expression when UnitMath2.removePrefix
               // returns the same Quantity2.
               return (result == mm) ? arg : UnitExpression.of(result);
            }

            // Dates are also accepted: the JulianDate is passed to DateMath.lowerBound and
            // rewrapped in a DateExpression only if a different object comes back.
            if (arg instanceof DateValueExpression) {
               JulianDate date = ((DateValueExpression) arg).getDate();
               JulianDate result = DateMath.lowerBound(date);

               return (result == date) ? arg : new DateExpression(result);
            }

            throw new ArgumentException("Argument to infimum should be Unit or Date.", arg);
         }

         public boolean isListMapped()
         {
            return true;
         }
      };
      registerFunction("infimum", listFunction);


      listFunction = new MapOverListFunction(true)
      {

         protected Expression applyToElement(Environment environment, Expression arg)
            throws ExpressionException, NumericException
         {
            if (arg instanceof UnitValue) {
               Quantity2 mm = ((UnitValue) arg).getUnit2();
               Quantity2 result = UnitMath2.toBase(mm);

               // The unit branch reuses the original expression when nothing changed.
               return (result == mm) ? arg : UnitExpression.of(result);
            }

            // For dates, DateMath.upperBound is used, with the same rule of reusing the argument
            // when the date object is unchanged.
            if (arg instanceof DateValueExpression) {
               JulianDate date = ((DateValueExpression) arg).getDate();
               JulianDate result = DateMath.upperBound(date);

               return (result == date) ? arg : new DateExpression(result);
            }
            throw new ArgumentException("Argument to supremum should be Unit or Date.", arg);
         }

         public boolean isListMapped()
         {
            return true;
         }
      };
      registerFunction("supremum", listFunction);


      listFunction = new MapOverListFunction(true)
      {

         protected Expression applyToElement(Environment environment, Expression arg)
            throws ExpressionException, NumericException
         {
            if (arg instanceof UnitValue) {
               Quantity2 mm = ((UnitValue) arg).getUnit2();
               Quantity2 result = UnitMath2.cancelUnits(mm);
               // A null from cancelUnits is mapped to UndefinedExpression instead of an exception,
               // so the caller gets an undefined value for that element.
               if (result == null)
                  return UndefinedExpression.INSTANCE;

               return (result == mm) ? arg : UnitExpression.of(result);
            }

            if (arg instanceof DateValueExpression) {
               JulianDate date = ((DateValueExpression) arg).getDate();
               // For dates, DateMath.mainValue is applied, again reusing the argument when the
               // returned date is the same object.
               JulianDate result = DateMath.mainValue(date);

               return (result == date) ? arg : new DateExpression(result);
            }

            throw new ArgumentException("Argument to main should be Unit or Date.", arg);
         }

         public boolean isListMapped()
         {
            return true;
         }
      };
      // Registered as mainValue, while the error message below says main.
      registerFunction("mainValue", listFunction);


      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg)
         {
            try {
               // asNumber failing with NotRealException is not an error here: the catch below
               // returns the argument unchanged.
               RealValue r = BuiltinFunctions.asNumber(arg);
               // Values that are real but not rational are also returned untouched rather than
               // rejected.
               if (!(r.isRational()))
                  return arg;

               RationalNumber rn = (RationalNumber) r;
               // For a rational value the numerator is wrapped as a new numeric expression.
               return NumericExpression.valueOf(rn.getNumerator());
            } catch (NotRealException e) {
               return arg;
            }
         }
      };
      registerFunction("numerator", listFunction);


      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg)
         {
            try {
               RealValue r = BuiltinFunctions.asNumber(arg);
               // Only rational values produce a computed denominator; every other real value, and
               // anything that is not real, gives 1.
               if (r.isRational()) {

                  RationalNumber rn = (RationalNumber) r;
                  return NumericExpression.valueOf(rn.getDenominator());
               }
               return NumericExpression.ONE;
            } catch (NotRealException e) {
               // A non-real argument gives 1 instead of an error, unlike numerator, which hands
               // back the argument itself.
               return NumericExpression.ONE;
            }
         }
      };
      registerFunction("denominator", listFunction);


      // base2 through base36
      for (int i = 2; i <= 36; i++) {
         // Each BaseFunction registers itself in its constructor, so the new object does not need
         // to be stored; this loop adds base2 through base36, 35 names in all.
         new BaseFunction(i);
      }

      // Named aliases create further BaseFunction objects; bases 3, 6, 8, 10, 12 and 16 get more
      // than one name, each a separate instance with its own name used in error messages.
      new BaseFunction(2, "binary");
      new BaseFunction(3, "ternary");
      new BaseFunction(3, "trinary");
      new BaseFunction(4, "quaternary");
      new BaseFunction(5, "quinary");
      new BaseFunction(6, "senary");
      new BaseFunction(6, "sexenary");
      new BaseFunction(7, "septenary");
      new BaseFunction(8, "octal");
      new BaseFunction(8, "oct");
      new BaseFunction(8, "octonary");
      new BaseFunction(9, "nonary");

      new BaseFunction(10, "decimal");
      new BaseFunction(10, "denary");
      new BaseFunction(11, "undenary");
      new BaseFunction(12, "duodecimal");
      new BaseFunction(12, "duodenary");
      new BaseFunction(13, "tridecimal");

      new BaseFunction(14, "quattuordecimal");

      new BaseFunction(15, "quindecimal");
      new BaseFunction(16, "hexadecimal");
      new BaseFunction(16, "sexadecimal");
      new BaseFunction(16, "hex");
      new BaseFunction(17, "septendecimal");
      new BaseFunction(18, "octodecimal");
      new BaseFunction(19, "nonadecimal");
      new BaseFunction(20, "vigesimal");


      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg) throws ExpressionException
         {
            try {
               // asInt throws NotAnIntegerException for anything that is not an integer, and that
               // exception is turned into an ArgumentException naming factorial.
               return NumericExpression.valueOf(FactorialCache.factorial(BuiltinFunctions.asInt(arg)));
            } catch (NotAnIntegerException e) {
               throw new ArgumentException("Argument to factorial[x] must be a dimensionless integer", arg);
            }
         }
      };
      registerFunction("factorial", listFunction);


      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg) throws ExpressionException
         {
            // Only UnitValue arguments go on to the checks below; anything else fails at once.
            if (!(arg instanceof UnitValue))
               throw new ArgumentException("Argument to factor[num] should be a positive integer.", arg);

            Quantity2 wu = ((UnitValue) arg).getUnit2();
            if (UnitMath2.isDimensionless(wu)) {
               RealValue r = wu.getNumber();
               if (r.isInteger()) {
                  NumericValue n = (NumericValue) r;
                  // Zero and negative integers fail the signum test and fall through to the
                  // exception below, so only values of 1 or more reach Factorizer.factorize.
                  if (n.signum() > 0) {
                     return Factorizer.factorize(n);
                  }
               }
            }

            throw new ArgumentException("Argument to factor[num] must be a positive, dimensionless integer.",
                                        arg);
         }
      };
      registerFunction("factor", listFunction);


      ternaryFunction = new TernaryFunction(true)
      {
         protected Expression evaluateArgs(Environment environment, Expression baseExpr, Expression expExpr,
                                           Expression modExpr) throws ExpressionException
         {
            try {
               // All three arguments are converted before any arithmetic, so a non-integer in any
               // position raises NotAnIntegerException before the computation starts.
               BigInteger a = BuiltinFunctions.asBigInteger(baseExpr);
               BigInteger b = BuiltinFunctions.asBigInteger(expExpr);
               BigInteger c = BuiltinFunctions.asBigInteger(modExpr);

               // BigInteger.modPow computes base^exp mod modulus. For example, modPow[4,13,497]
               // gives 445. An ArithmeticException from a non-positive modulus is not caught here
               // and propagates.
               return NumericExpression.valueOf(a.modPow(b, c));

            } catch (NotAnIntegerException e) {
               throw new ArgumentException("Arguments to modPow must all be dimensionless integers.", this);
            }
         }
      };
      registerFunction("modPow", ternaryFunction);


      ternaryFunction = new TernaryFunction(true)
      {
         protected Expression evaluateArgs(Environment environment, Expression aExpr, Expression bExpr,
                                           Expression modExpr) throws ExpressionException
         {
            try {
               BigInteger a = BuiltinFunctions.asBigInteger(aExpr);
               BigInteger b = BuiltinFunctions.asBigInteger(bExpr);
               BigInteger n = BuiltinFunctions.asBigInteger(modExpr);

               // Divides a by b modulo n: it multiplies a by the modular inverse of b and then
               // reduces. For example, modDiv[3,2,7] uses 2^-1 = 4 (mod 7), and 3*4 = 12 gives 5.
               // BigInteger.mod never returns a negative result.
               return NumericExpression.valueOf(a.multiply(b.modInverse(n)).mod(n));

            } catch (NotAnIntegerException e) {
               throw new ArgumentException("Arguments to modDiv must all be dimensionless integers.", this);
            } catch (ArithmeticException e) {
               // BigInteger.modInverse throws ArithmeticException when b has no inverse modulo n
               // or n is not positive; both cases give undefined rather than an error.
               return UndefinedExpression.INSTANCE;
            }
         }
      };
      registerFunction("modDiv", ternaryFunction);


      binaryFunction = new BinaryFunction(true)
      {
         protected Expression compute(Environment environment, Expression aExpr, Expression modExpr)
            throws ExpressionException
         {
            try {
               BigInteger a = BuiltinFunctions.asBigInteger(aExpr);
               BigInteger n = BuiltinFunctions.asBigInteger(modExpr);

               // For example, modInverse[3,11] gives 4, because 3*4 = 12 is 1 mod 11, while
               // modInverse[2,4] has no inverse and goes to the catch below.
               return NumericExpression.valueOf(a.modInverse(n));

            } catch (NotAnIntegerException e) {
               throw new ArgumentException("Arguments to modInverse must be dimensionless integers.", this);
            } catch (ArithmeticException e) {
               // No inverse exists for these values.  Return undefined.
               return UndefinedExpression.INSTANCE;
            }
         }
      };
      registerFunction("modInverse", binaryFunction);


      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg) throws ExpressionException,
            NumericException
         {
            if (arg instanceof UnitValue) {
               Quantity2 wu = ((UnitValue) arg).getUnit2();
               // Only dimensionless numbers are passed on; anything with units, and anything not
               // wrapped as a unit, ends at the exception below.
               if (UnitMath2.isDimensionless(wu))
                  return NumericExpression.valueOf(NumericMath.approxLog2(wu.getNumber()));
            }

            throw new ArgumentException("Argument to approxLog2 should be a dimensionless number.", arg);
         }
      };
      registerFunction("approxLog2", listFunction);


      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg) throws NumericException,
            ArgumentException
         {
            // The instanceof guard runs first, so the argument passed to BuiltinFunctions.asUnit
            // is always a UnitValue; the error text includes the formatted value for the user.
            if (!(arg instanceof UnitValue))
               throw new ArgumentException(
                  "Re[x] requires unit to be a unit.  Value was " + environment.format(arg), arg);
            return UnitExpression.of(UnitMath2.toLongNumber(BuiltinFunctions.asUnit(arg)));
         }

         public boolean isListMapped()
         {
            return true;
         }
      };
      registerFunction("Re", listFunction);


      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg) throws NumericException,
            ArgumentException
         {
            // The same guard as the function above, followed by a conversion through UnitMath2.
            if (!(arg instanceof UnitValue))
               throw new ArgumentException(
                  "Im[x] requires unit to be a unit.  Value was " + environment.format(arg), arg);
            return UnitExpression.of(UnitMath2.toPlainNumber(BuiltinFunctions.asUnit(arg)));
         }

         public boolean isListMapped()
         {
            return true;
         }
      };
      registerFunction("Im", listFunction);

      // Hyperbolic functions

      f = new SingleArgNumericFunction(null, null, true)
      {
         // The hyperbolic group passes null as the first constructor argument, unlike the
         // trigonometric group, which passes radianName.
         protected RealValue compute(Environment environment, RealValue x) throws NumericException
         {
            return NumericMath.sinh(x);
         }
      };
      registerFunction("sinh", f);

      f = new SingleArgNumericFunction(null, null, true)
      {
         protected RealValue compute(Environment environment, RealValue x) throws NumericException
         {
            return NumericMath.lnSqrtDifference(x);
         }
      };
      // One object is shared by both spellings.
      registerFunction("arcsinh", f);
      registerFunction("asinh", f);

      f = new SingleArgNumericFunction(null, null, true)
      {
         protected RealValue compute(Environment environment, RealValue x) throws NumericException
         {
            return NumericMath.cosh(x);
         }
      };
      registerFunction("cosh", f);


      f = new SingleArgNumericFunction(null, null, true)
      {
         protected RealValue compute(Environment environment, RealValue x) throws NumericException
         {
            return NumericMath.arccosh(x);
         }
      };
      // One object is shared by both spellings.
      registerFunction("arccosh", f);
      registerFunction("acosh", f);


      f = new SingleArgNumericFunction(null, null, true)
      {
         protected RealValue compute(Environment environment, RealValue x) throws NumericException
         {
            return NumericMath.arccsch(x);
         }
      };
      // One object is shared by both spellings.
      registerFunction("arccsch", f);
      registerFunction("acsch", f);

      f = new SingleArgNumericFunction(null, null, true)
      {
         protected RealValue compute(Environment environment, RealValue x) throws NumericException
         {
            return NumericMath.tanh(x);
         }
      };
      registerFunction("tanh", f);

      f = new SingleArgNumericFunction(null, null, true)
      {
         protected RealValue compute(Environment environment, RealValue x) throws NumericException
         {
            return NumericMath.arctanh(x);
         }
      };
      // One object is shared by both spellings.
      registerFunction("arctanh", f);
      registerFunction("atanh", f);


      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg) throws ExpressionException
         {
            if (arg instanceof UnitValue) {
               Quantity2 wu = ((UnitValue) arg).getUnit2();
               if (UnitMath2.isDimensionless(wu)) {
                  RealValue r = wu.getNumber();
                  if (r.isInteger()) {
                     NumericValue n = (NumericValue) r;
                     if (n.signum() > 0) {
                        // The same gate as factor: only dimensionless integers of 1 or more get
                        // here. Zero, negatives, fractions and unit-bearing values throw instead
                        // of answering false.
                        return BooleanExpression.valueOf(Factorizer.isPrime(n));
                     }
                  }
               }
            }

            throw new ArgumentException("Argument to isPrime[x] must be a dimensionless positive integer", arg);
         }
      };
      registerFunction("isPrime", listFunction);


      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg) throws ExpressionException
         {
            if (arg instanceof UnitValue) {
               Quantity2 wu = ((UnitValue) arg).getUnit2();
               if (UnitMath2.isDimensionless(wu)) {
                  RealValue r = wu.getNumber();
                  // Only real dimensionless numbers are tested. Zero has signum 0, so it gives
                  // false here and also in isNegative.
                  if (r.isReal()) {
                     Numeric n = (Numeric) r;
                     return BooleanExpression.valueOf(n.signum() > 0);
                  }
               }
            }

            // Anything else, such as a string, a quantity with units, or a non-real number,
            // answers false rather than raising an error.
            return BooleanExpression.FALSE;
         }
      };
      registerFunction("isPositive", listFunction);


      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg) throws ExpressionException
         {
            if (arg instanceof UnitValue) {
               Quantity2 wu = ((UnitValue) arg).getUnit2();
               if (UnitMath2.isDimensionless(wu)) {
                  RealValue r = wu.getNumber();
                  if (r.isReal()) {
                     Numeric n = (Numeric) r;
                     // The mirror of isPositive: strictly below zero is true, and every other case
                     // falls through to false.
                     return BooleanExpression.valueOf(n.signum() < 0);
                  }
               }
            }

            return BooleanExpression.FALSE;
         }
      };
      registerFunction("isNegative", listFunction);


      binaryFunction = new BinaryFunction(true)
      {
         protected Expression compute(Environment environment, Expression n, Expression base)
            throws ExpressionException
         {
            try {
               // Both the number and the base go through asIntegerNumber, and a
               // NotAnIntegerException from either one becomes the single ArgumentException below.
               return BooleanExpression.valueOf(Factorizer.isStrongPseudoprime(BuiltinFunctions.asIntegerNumber(n),
                                                                               BuiltinFunctions.asIntegerNumber(base)));
            } catch (NotAnIntegerException e) {
               throw new ArgumentException("Arguments to isStrongPseudoprime[num, base] must be integers.", n);
            }
         }
      };
      registerFunction("isStrongPseudoprime", binaryFunction);


      listFunction = new MapOverListFunction(false) // Note: NOT list mapped
      {
         protected Expression applyToElement(Environment environment, Expression arg)
            throws ExpressionException, ParseException
         {
            // Setting a global flag must be allowed by the security checker.
            environment.getSecurityChecker().checkGlobalFlags();
            try {
               // The flag is a static setting on RealInterval, so the change affects every later
               // interval comparison in the process, not just this environment. Because the
               // security check comes first, an exception thrown by that check leaves the flag
               // unchanged.
               RealInterval.setStrictEquality(ConditionEvaluator.isConditionTrue(environment, arg));
            } catch (ExpressionException e) {
               // A non-boolean argument shows up as an ExpressionException from the condition
               // evaluator and is reported with a clearer message.
               throw new ArgumentException("Argument to collapseIntervals[x] should be boolean.", arg);
            }
            // The call is made for its side effect only, so it returns VoidExpression.
            return VoidExpression.INSTANCE;
         }
      };
      registerFunction("collapseIntervals", listFunction);


      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg)
            throws ExpressionException, ParseException
         {
            try {
               // asInt must succeed first; a non-integer argument never reaches
               // CachedSequence.valueAt.
               return NumericExpression.valueOf(CachedSequence.valueAt(BuiltinFunctions.asInt(arg)));
            } catch (NotAnIntegerException e) {
               throw new ArgumentException("Argument to partitionCount[x] must be a dimensionless integer", arg);
            }
         }
      };
      registerFunction("partitionCount", listFunction);


      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg)
            throws ExpressionException, ParseException
         {
            if (arg instanceof UnitValue) {
               Quantity2 wu = ((UnitValue) arg).getUnit2();
               if (UnitMath2.isDimensionless(wu)) {
                  // A quantity with units answers false even if its number is whole, because the
                  // dimension check comes first.
                  return BooleanExpression.valueOf(wu.getNumber().isInteger());
               }
            }
            return BooleanExpression.FALSE;
         }
      };
      registerFunction("isInteger", listFunction);


      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg)
            throws ExpressionException, ParseException
         {
            if (arg instanceof UnitValue) {
               Quantity2 wu = ((UnitValue) arg).getUnit2();
               if (UnitMath2.isDimensionless(wu)) {
                  // Same rule as isInteger, with isRational as the test.
                  return BooleanExpression.valueOf(wu.getNumber().isRational());
               }
            }
            return BooleanExpression.FALSE;
         }
      };
      registerFunction("isRational", listFunction);


      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg)
            throws ExpressionException, ParseException
         {
            // True for every UnitValue, including dimensioned quantities and intervals.
            return BooleanExpression.valueOf(arg instanceof UnitValue);
         }
      };
      registerFunction("isUnit", listFunction);


      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg)
            throws ExpressionException, ParseException
         {
            if (arg instanceof UnitValue) {
               Quantity2 u = ((UnitValue) arg).getUnit2();
               // Unlike isInteger and isRational, this test does not require the value to be
               // dimensionless.
               return BooleanExpression.valueOf(u.getNumber().isInterval());
            }
            return BooleanExpression.FALSE;
         }
      };
      registerFunction("isInterval", listFunction);


      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg)
            throws ExpressionException, ParseException
         {
            return ListEvaluator.evaluateWithin(arg, environment);
         }
      };
      registerFunction("sum", listFunction);


      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression arg)
            throws ExpressionException, ParseException
         {
            return ExpressionReducer.reduce(arg, environment);
         }
      };
      registerFunction("product", listFunction);


      binaryFunction = new BinaryFunction(true)
      {
         protected Expression compute(Environment environment, Expression argN, Expression argK)
            throws ExpressionException
         {
            try {
               // Both arguments are converted with asIntegerNumber before Binomial.binomial is
               // called; the error message below echoes both formatted arguments so the user sees
               // what was passed.
               return NumericExpression.valueOf(Binomial.binomial(BuiltinFunctions.asIntegerNumber(argN),
                                                                  BuiltinFunctions.asIntegerNumber(argK)));
            } catch (NotAnIntegerException e) {
               throw
                  new ArgumentException(
                     "Arguments to binomial[n,m] must be integers.  Arguments were binomial[" +
                     environment.format(argN) + ", " + environment.format(argK) + "]",
                     this);
            }
         }
      };
      registerFunction("binomial", binaryFunction);


      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression nExpr)
            throws ExpressionException
         {
            NumericValue n;
            try {
               n = BuiltinFunctions.asIntegerNumber(nExpr);
               // Integers go straight to Factorizer.nextPrime.
               return NumericExpression.valueOf(Factorizer.nextPrime(n));

            } catch (NotAnIntegerException e) {
               try {
                  // Non-integers are floored first, so 7.5 is handled as nextPrime of 7; non-real
                  // input and numeric failures are each mapped to their own ArgumentException.
                  return NumericExpression.valueOf(Factorizer.nextPrime(RealMath.floor(BuiltinFunctions.asRealNumber(nExpr))));
               } catch (NotRealException e2) {
                  throw new ArgumentException("Argument to nextPrime[x] must be a real number", nExpr);
               } catch (NumericException e2) {
                  throw new ArgumentException("Numeric exception in nextPrime:\n  " + e2, nExpr);
               }
            }
         }
      };
      registerFunction("nextPrime", listFunction);


      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression nExpr)
            throws ExpressionException
         {
            NumericValue n;
            try {
               n = BuiltinFunctions.asIntegerNumber(nExpr);
               return NumericExpression.valueOf(ProductBuilder.buildProduct(n));
            } catch (NotAnIntegerException e) {
               throw new ArgumentException("Argument to eulerPhi[x] must be a real number", nExpr);
            } catch (NumericException e2) {
               throw new ArgumentException("Numeric exception in eulerPhi:\n  " + e2, nExpr);
            }
         }
      };
      registerFunction("eulerPhi", listFunction);
      // Two names share one instance.
      registerFunction("eulerTotient", listFunction);


      ternaryFunction = new TernaryFunction(true)
      {
         protected Expression evaluateArgs(Environment environment, Expression nExpr, Expression aIterations,
                                           Expression aDoRescaling)
            throws ExpressionException
         {
            try {
               // The first argument must already be an ArrayExpression2; the other two are read as
               // ints and passed on to Fourier.transformExpressions unchanged.
               if (nExpr instanceof ArrayExpression2) {
                  int iterations = BuiltinFunctions.asInt(aIterations);
                  int doRescaling = BuiltinFunctions.asInt(aDoRescaling);

                  return Fourier.transformExpressions((ArrayExpression2) nExpr, iterations, doRescaling);
               } else {
                  throw new ArgumentException("First argument to DFT[x] must be an array of numbers.", this);
               }
            } catch (NotAnIntegerException e) {
               // A non-integer second or third argument lands here.
               throw new ArgumentException("Argument to DFT[x] must be a real number", this);
            } catch (NumericException e2) {
               throw new ArgumentException("Numeric exception in DFT:\n  " + e2, this);
            }
         }
      };
      ((TernaryFunction) ternaryFunction).setParameterValue(1, NumericExpression.NEG_ONE);
      ((TernaryFunction) ternaryFunction).setParameterValue(2, NumericExpression.ONE);
      // The values for the parameters at index 1 and 2 (NEG_ONE and ONE) are set on the object
      // before it is registered.
      registerFunction("DFT", ternaryFunction);


      ternaryFunction = new TernaryFunction(true)
      {
         protected Expression evaluateArgs(Environment environment, Expression a, Expression b,
                                           Expression c)
            throws ExpressionException
         {
            try {
               // The same argument rules as DFT, with the array and the two ints passed on to
               // Fourier.inverseTransformExpressions.
               if (a instanceof ArrayExpression2) {
                  int direction = BuiltinFunctions.asInt(b);
                  int rescaling = BuiltinFunctions.asInt(c);

                  return Fourier.inverseTransformExpressions((ArrayExpression2) a, direction, rescaling);
               } else {
                  throw new ArgumentException("First argument to InverseDFT[x] must be an array of numbers.", this);
               }
            } catch (NotAnIntegerException e) {
               throw new ArgumentException("Argument to InverseDFT[x] must be a real number", this);
            } catch (NumericException e2) {
               throw new ArgumentException("Numeric exception in InverseDFT:\n  " + e2, this);
            }
         }
      };
      ((TernaryFunction) ternaryFunction).setParameterValue(1, NumericExpression.NEG_ONE);
      ((TernaryFunction) ternaryFunction).setParameterValue(2, NumericExpression.ONE);
      // This entry gets the same NEG_ONE and ONE parameter values as DFT before it is registered.
      registerFunction("InverseDFT", ternaryFunction);


      listFunction = new MapOverListFunction(true)
      {

         protected Expression applyToElement(Environment environment, Expression arg)
            throws ExpressionException, NumericException
         {
            // Unlike its neighbours there is no instanceof check here; conversion is left entirely
            // to BuiltinFunctions.asUnit.
            Quantity2 wu = BuiltinFunctions.asUnit(arg);
            return UnitExpression.of(UnitMath2.toIntegerNumber(wu));
         }
      };
      registerFunction("signum", listFunction);



      // Bitwise operations

      binaryFunction = new BinaryFunction(true)
      {
         protected Expression compute(Environment environment, Expression aExpr, Expression bExpr)
            throws ExpressionException
         {
            try {
               // Every bitwise function converts its arguments with asIntegerNumber and hands them
               // to a BitwiseOps routine; a fractional or non-numeric argument raises
               // NotAnIntegerException.
               return NumericExpression.valueOf(BitwiseOps.or2(BuiltinFunctions.asIntegerNumber(aExpr),
                                                               BuiltinFunctions.asIntegerNumber(bExpr)));
            } catch (NotAnIntegerException e) {
               // The message echoes both formatted arguments and is attached to the function
               // object rather than to either argument.
               throw
                  new ArgumentException(
                     "Arguments to bitOr[n,m] must be integers.  Arguments were bitOr[" + environment.format(aExpr) +
                     ", " + environment.format(bExpr) + "]",
                     this);
            }
         }
      };
      registerFunction("bitOr", binaryFunction);


      binaryFunction = new BinaryFunction(true)
      {
         protected Expression compute(Environment environment, Expression aExpr, Expression bExpr)
            throws ExpressionException
         {
            try {
               // Same conversion and error handling as bitOr.
               return NumericExpression.valueOf(BitwiseOps.and2(BuiltinFunctions.asIntegerNumber(aExpr),
                                                                BuiltinFunctions.asIntegerNumber(bExpr)));
            } catch (NotAnIntegerException e) {
               throw
                  new ArgumentException(
                     "Arguments to bitAnd[n,m] must be integers.  Arguments were bitAnd[" + environment.format(aExpr) +
                     ", " + environment.format(bExpr) + "]",
                     this);
            }
         }
      };
      registerFunction("bitAnd", binaryFunction);



      binaryFunction = new BinaryFunction(true)
      {
         protected Expression compute(Environment environment, Expression aExpr, Expression bExpr)
            throws ExpressionException
         {
            try {
               // Same conversion and error handling as bitOr.
               return NumericExpression.valueOf(BitwiseOps.xor2(BuiltinFunctions.asIntegerNumber(aExpr),
                                                                BuiltinFunctions.asIntegerNumber(bExpr)));
            } catch (NotAnIntegerException e) {
               throw
                  new ArgumentException(
                     "Arguments to bitXor[n,m] must be integers.  Arguments were bitXor[" + environment.format(aExpr) +
                     ", " + environment.format(bExpr) + "]",
                     this);
            }
         }
      };
      registerFunction("bitXor", binaryFunction);


      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression aExpr) throws ExpressionException
         {
            try {
               // The single-argument member of the group, mapped over list elements like the other
               // MapOverListFunction entries.
               return NumericExpression.valueOf(BitwiseOps.not2(BuiltinFunctions.asIntegerNumber(aExpr)));
            } catch (NotAnIntegerException e) {
               throw
                  new ArgumentException(
                     "Arguments to bitNot[n] must be an integer.  Argument was bitNot[" + environment.format(aExpr) +
                     "]",
                     this);
            }
         }
      };
      registerFunction("bitNot", listFunction);


      binaryFunction = new BinaryFunction(true)
      {
         protected Expression compute(Environment environment, Expression aExpr, Expression bExpr)
            throws ExpressionException
         {
            try {
               // Same conversion and error handling as the other binary bitwise functions.
               return NumericExpression.valueOf(BitwiseOps.nor(BuiltinFunctions.asIntegerNumber(aExpr),
                                                               BuiltinFunctions.asIntegerNumber(bExpr)));
            } catch (NotAnIntegerException e) {
               throw
                  new ArgumentException(
                     "Arguments to bitNor[n,m] must be integers.  Arguments were bitNor[" + environment.format(aExpr) +
                     ", " + environment.format(bExpr) + "]",
                     this);
            }
         }
      };
      registerFunction("bitNor", binaryFunction);

      binaryFunction = new BinaryFunction(true)
      {
         protected Expression compute(Environment environment, Expression aExpr, Expression bExpr)
            throws ExpressionException
         {
            try {
               // Same conversion and error handling as the other binary bitwise functions.
               return NumericExpression.valueOf(BitwiseOps.nand(BuiltinFunctions.asIntegerNumber(aExpr),
                                                                BuiltinFunctions.asIntegerNumber(bExpr)));
            } catch (NotAnIntegerException e) {
               throw
                  new ArgumentException(
                     "Arguments to bitNand[n,m] must be integers.  Arguments were bitNand[" +
                     environment.format(aExpr) + ", " + environment.format(bExpr) + "]",
                     this);
            }
         }
      };
      registerFunction("bitNand", binaryFunction);

// Gray codes

      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression aExpr) throws ExpressionException
         {
            try {
               // Converts with asIntegerNumber and delegates to GrayCode.grayCodeNumber; a
               // non-integer becomes an ArgumentException echoing the formatted argument.
               return NumericExpression.valueOf(GrayCode.grayCodeNumber(BuiltinFunctions.asIntegerNumber(aExpr)));
            } catch (NotAnIntegerException e) {
               throw
                  new ArgumentException(
                     "Argument to binaryToGray[n] must be an integer.  Argument was binaryToGray[" +
                     environment.format(aExpr) + "]",
                     this);
            }
         }
      };
      registerFunction("binaryToGray", listFunction);


      listFunction = new MapOverListFunction(true)
      {
         protected Expression applyToElement(Environment environment, Expression aExpr) throws ExpressionException
         {
            try {
               // The counterpart of binaryToGray, delegating to GrayCode.inverseGrayNumber with
               // the same error handling.
               return NumericExpression.valueOf(GrayCode.inverseGrayNumber(BuiltinFunctions.asIntegerNumber(aExpr)));
            } catch (NotAnIntegerException e) {
               throw
                  new ArgumentException(
                     "Argument to grayToBinary[n] must be an integer.  Argument was grayToBinary[" +
                     environment.format(aExpr) + "]",
                     this);
            }
         }
      };
      registerFunction("grayToBinary", listFunction);


   }



   /**
    * One instance per registered name; each one turns a dimensionless integer into a string of
    * digits in its fixed radix, and registers itself in its constructor.
    */
   private class BaseFunction extends MapOverListFunction
   {
      /**
       * Set once in a constructor and then used on every call to choose the digit base.
       */
      private int radix;
      /**
       * The registration name, also used in error messages so the user sees the name they called.
       */
      private String name;

      /**
       * Builds the name from the radix, so radix 16 registers as base16.
       */
      public BaseFunction(int radix)
      {
         super(true);
         this.radix = radix;
         this.name = "base" + radix;
         // Registration through the outer instance, which is why BaseFunction is a non-static
         // inner class and can only be created inside a MathFunctions.
         MathFunctions.this.registerFunction(name, this);
      }

      /**
       * Used for the spelled-out aliases; the given name is both the registration key and the name
       * shown in errors.
       */
      public BaseFunction(int radix, String name)
      {
         super(true);
         this.radix = radix;
         this.name = name;
         MathFunctions.this.registerFunction(name, this);

      }

      /**
       * Reports list mapping as on, matching the true passed to super.
       */
      public boolean isListMapped()
      {
         return true;
      }

      protected Expression applyToElement(Environment environment, Expression arg)
         throws ExpressionException
      {
         // Non-unit arguments such as strings fail first, with a message naming this particular
         // alias.
         if (!(arg instanceof UnitValue))
            throw new ArgumentException("Argument to " + name + "[num] should be integer.", arg);
         Quantity2 n = ((UnitValue) arg).getUnit2();

         // The value must be both dimensionless and an integer, so the cast to NumericValue on the
         // next line relies on isInteger having passed.
         if (!UnitMath2.isDimensionless(n) || !(n.getNumber().isInteger()))
            throw new ArgumentException("Argument to " + name + "[num] must be a dimensionless integer.",
                                        arg);

         NumericValue nn = (NumericValue) n.getNumber();
         // Returns a StringExpression, so the result is text in the fixed radix rather than a
         // number.
         return new StringExpression(nn.toRadixString(radix));
      }
   }
}
