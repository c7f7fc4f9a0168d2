/*
 * Static arithmetic over real numeric values (integers, rationals and decimals), dispatching on
 * the runtime kind through isInteger, isRational and isDecimal and then casting. add2, subtract3,
 * multiply2 and divide2 keep integer and rational results exact through addExact, subtractExact
 * and multiplyExact, which try int arithmetic first and fall back to BigInteger. Once a decimal
 * takes part, the result becomes a BigReal rounded under the Context. power tries exact routes
 * first, such as integer powers and perfect roots found with Newton's method, before falling back
 * to double Math.pow or the complex routines. Transcendental functions go through double, and
 * defaultRational is set once in the static initializer.
 */
package calrira.interval;

import java.math.BigInteger;
import java.util.Random;

import calrira.errors.NotAnIntegerException;

public class RealMath {

  /**
   * Tries routes from most to least exact: integer powers, exact rational roots, BigReal decimal
   * powers, then Math.pow on doubles. Negative bases with fractional exponents are handed to
   * ComplexMath when the real result is NaN.
   */
  public static RealValue power(Numeric b, Numeric n, Context ctx)
      throws NumericException {
    // A base of one returns one for any exponent, so this shortcut runs before the exponent is
    // even converted.
    if(b.isSmallInteger() && ((SmallInteger)b).toInt() == 1)
      return SmallInteger.ONE;
    if(n.isInteger()) {
      int nint;
      try {
        // The exponent must fit an int for the exact routes; otherwise toInt throws and the
        // failure is reported as a BugReportException rather than falling back to doubles.
        nint = ((NumericValue)n).toInt();
      } catch(NotAnIntegerException nai) {
        throw new BugReportException("RealMath:power: exponent "+n.toString()+" is too large for my little head to handle.", false);
      }
      if(nint==1) return b;
      if(nint==0) return SmallInteger.ONE;
      if(b.isInteger()) {
        NumericValue v = (NumericValue)b;
        // A negative exponent is computed as 1 over the positive power, e.g. 2^-3 = 1/8 as a
        // RationalNumber.
        if(nint<0)
          return RationalNumber
            .fromNumbers(SmallInteger.ONE,(NumericValue)power(b,SmallInteger.valueOf(-nint), ctx));
        BigInteger big = v.toBigInteger();
        if(big.signum()>0) {
          // Factors of two are stripped so that part becomes a single shift. For 12^3: ls=2,
          // big2=3, big3=1<<6=64, giving 27*64=1728. For 8^5, big2 is one, so the result is just
          // 1<<15 = 32768.
          int ls = big.getLowestSetBit();
          if(ls>0) {
            BigInteger big2 = big.shiftRight(ls);
            BigInteger big3 = BigIntegerValue.ONE.shiftLeft(ls*nint);
            if(big2.equals(BigIntegerValue.ONE))
              return NumericValue.fromBigInteger(big3);
            return NumericValue.fromBigInteger(big2.pow(nint).multiply(big3));
          }
        }
        // Zero, negative and odd bases take a plain BigInteger.pow; nint is at least 2 here.
        return NumericValue.fromBigInteger(big.pow(nint));
      } else if(b.isRational()) {
        RationalNumber r = (RationalNumber)b;
        NumericValue n1 = r.getNumerator();
        NumericValue d1 = r.getDenominator();
        // A negative exponent swaps numerator and denominator, so (2/3)^-2 becomes (3/2)^2 = 9/4.
        if(nint<0) {
          NumericValue tmp = d1;
          d1 = n1;
          n1 = tmp;
          nint = -nint;
        }
        return RationalNumber.fromNumbers(
            NumericValue.fromBigInteger(n1.toBigInteger().
                pow(nint)), NumericValue
                .fromBigInteger(d1.toBigInteger().pow(nint)));
      } else if(b.isDecimal()) {
        // A decimal base with an integer exponent uses BigReal.power under ctx; an
        // ArithmeticException there drops through to the later double-based paths.
        try {
          return new DecimalNumber(((DecimalNumber)b).
              getDecimal().power(new BigReal(((NumericValue)n).toBigInteger()), ctx));
        } catch(ArithmeticException ignore) { }
      }
    }
    // Exponent p/q. Exact roots are attempted first; any NotAnIntegerException from a non-perfect
    // root or a too-large part is swallowed so the next route runs.
    if(n.isRational()) {
      RationalNumber r = (RationalNumber)n;
      if(b.isInteger()) {
        try {
          int an = r.getNumerator().toInt();
          int ad = r.getDenominator().toInt();
          // With numerator one this is a q-th root, e.g. 8^(1/3) = exactRoot(8,3) = 2. Otherwise
          // the base is raised to p first and then rooted, e.g. 8^(2/3): 8^2 = 64, and
          // exactRoot(64,3) = 4.
          if(an==1)
            return exactRoot((NumericValue)b, ad);
          RealValue r2 = power(b, r.getNumerator(), ctx);
          if(r2.isInteger())
            return exactRoot((NumericValue)r2, ad);
        } catch(NotAnIntegerException ignore) { }
      }
      // (a/b)^n is computed as a^n / b^n, so (4/9)^(1/2) reaches divideWithContext with the exact
      // roots 2 and 3.
      if(b.isRational()) { // fractional numerator and denominator
        RationalNumber q = (RationalNumber)b;
        return NumericMath.divideWithContext(
            power(q.getNumerator(), n, ctx),
            power(q.getDenominator(), n, ctx), ctx);
      }
      // For other bases, raise to the numerator and then take the 1/ad power. If the intermediate
      // has no double value (NumberFormatException), the order is reversed: root first, then the
      // power.
      NumericValue an = r.getNumerator();
      NumericValue ad = r.getDenominator();
      try {
        if(an.toInt()!=1) {
          RealValue r2 = power(b, an, ctx);
          if(r2.isReal()) {
            try {
              // This route is taken only when the intermediate's double value is nonzero; a zero
              // falls through to the code below.
              if(((Numeric)r2).toDouble()!=0)
                return power((Numeric)r2, RationalNumber.fromInts(1,ad.toInt()), ctx);
            } catch(NumberFormatException nf) {
              RealValue r3 = power(b, RationalNumber.fromInts(1,ad.toInt()), ctx);
              if(r3.isReal())
                return power((Numeric)r3, an, ctx);
            }
          }
        }
      } catch(NotAnIntegerException ignore) { }
      try {
        // For an odd denominator, the real odd root of a negative base is -((-b)^n). For b=-9,
        // n=1/3 this gives -Math.pow(9, 1/3) ≈ -2.08. For a positive base, -b is negative,
        // Math.pow returns NaN, and the complex routine takes over.
        if((r.getDenominator().toInt()&1)==1) {
          double v = - Math.pow(- b.toDouble(), n.toDouble());
          if(Double.isNaN(v)) {
            return ComplexMath.powerRealReal(b, n, ctx);
          } else {
            return new DecimalNumber(new BigReal(v));
          }
        }
      } catch(NotAnIntegerException ignore) { } 
    }
    // Otherwise, universal case!
    double v = Math.pow(b.toDouble(), n.toDouble());
    // Math.pow yields NaN for a negative base with a non-integer exponent, so such cases become
    // complex results.
    if(Double.isNaN(v))
      return ComplexMath.powerRealReal(b, n, ctx);
    // A zero base with a negative exponent is a division by zero.
    if(Double.isInfinite(v) && b.signum()==0)
      throw new DivideByZeroError();
    if(Double.isInfinite(v) || (v == 0)) {
      // Split the exponent so the double result stays in range
      BigReal intExp = n.toFloat(ctx).getDecimal();
      BigReal floorie = intExp.scaleBy(BigReal.ROUNDING_SCALE);
      // The exponent is split into floorie, obtained through scaleBy, and the remainder
      // partialExp. BigReal.power carries the magnitude that overflowed or underflowed the double,
      // while Math.pow handles only the small remainder. Because exponents add, b^floorie *
      // b^partialExp equals b^n.
      double partialExp = 
        intExp.subtract(floorie, ctx).doubleValue();
      BigReal res = b.toFloat(ctx).getDecimal();
      res = res.power(floorie, ctx).multiply(new BigReal(Math.pow(b.toDouble(), partialExp)), ctx);
      return new DecimalNumber(res);
    }
    // The double result is in range and not NaN, so it is wrapped directly.
    return new DecimalNumber(new BigReal(v));
  }

  /** Computes sin(x) */
  public static Numeric sin(Numeric a, Context ctx) {
    // The trigonometric functions below all pass through a double, so their results carry only
    // double precision whatever ctx holds.
    return new DecimalNumber(Math.sin(a.toDouble()));
  }

  /** Computes asin(x) */
  public static Numeric asin(Numeric a, Context ctx) {
    return new DecimalNumber(Math.asin(a.toDouble()));
  }

  /** Computes cos(x) */
  public static Numeric cos(Numeric a, Context ctx) {
    return new DecimalNumber(Math.cos(a.toDouble()));
  }

  /** Computes acos(x) */
  public static Numeric acos(Numeric a, Context ctx) {
    return new DecimalNumber(Math.acos(a.toDouble()));
  }

  /** Computes tan(x) */
  public static Numeric tan(Numeric a, Context ctx) {
    return new DecimalNumber(Math.tan(a.toDouble()));
  }

  /** Computes atan(x) */
  public static Numeric atan(Numeric a, Context ctx) {
    return new DecimalNumber(Math.atan(a.toDouble()));
  }

  /** Computes atan2(a, b) */
  public static Numeric atan2(Numeric a, Numeric b, Context ctx) {
    return new DecimalNumber(Math.atan2(a.toDouble(),b.toDouble()));
  }

  /**
   * Uses arcsec(x) = acos(1/x). For x=0, 1/0.0 is Infinity, and acos then yields NaN.
   */
  public static Numeric arcsec(Numeric a, Context ctx) {
    return new DecimalNumber(Math.acos(1/a.toDouble()));
  }

  public static Numeric arccsc(Numeric a, Context ctx) {
    return new DecimalNumber(Math.asin(1/a.toDouble()));
  }

  /**
   * atan(1/x) keeps the sign of x, so arccot(-1) = -π/4. At x=0 it gives atan(Infinity) = π/2.
   */
  public static Numeric arccot(Numeric a, Context ctx) {
    return new DecimalNumber(Math.atan(1/a.toDouble()));
  }

  public static Numeric sinh(Numeric b, Context ctx) {
    double v = b.toDouble();
    // Computed as (e^v - e^-v)/2 in double; for large |v| the exponentials overflow to Infinity.
    return new DecimalNumber((Math.exp(v)-Math.exp(-v))/2);
  }

  public static Numeric cosh(Numeric b, Context ctx) {
    double v = b.toDouble();
    return new DecimalNumber((Math.exp(v)+Math.exp(-v))/2);
  }

  /**
   * Rounds under ctx; the mixed rational/decimal paths below use it to turn p/q into a BigReal.
   */
  public static BigReal divideBig(BigReal a, BigReal b, Context ctx) {
    return a.divide(b, ctx);
  }


  public static Numeric abs(Numeric n, Context ctx) {
    // Negative values are negated; zero and positive values are returned as the same object.
    if(n.signum()<0)
      return n.negate();
    return n;
  }

  /**
   * Only integer kinds convert; everything else throws the shared NotAnIntegerException.INSTANCE,
   * as do toLong and toBigInteger.
   */
  public static int toInt(Numeric n) throws NotAnIntegerException {
    if(n.isInteger())
      return ((NumericValue)n).toInt();
    else
      throw NotAnIntegerException.INSTANCE;
  }
  public static long toLong(Numeric n) throws NotAnIntegerException {
    if(n.isInteger())
      return ((NumericValue)n).toLong();
    else
      throw NotAnIntegerException.INSTANCE;
  }

  public static BigInteger toBigInteger(Numeric n) throws NotAnIntegerException {
    if(n.isInteger())
      return ((NumericValue)n).toBigInteger();
    else
      throw NotAnIntegerException.INSTANCE;
  }

  /**
   * When both operands fit an int, the sum is formed in long, so Integer.MAX_VALUE + 1 gives
   * 2147483648 without wrapping. If either toInt throws, the BigInteger path runs.
   */
  public static NumericValue addExact(NumericValue a, NumericValue b) {
    try {
      int ai = a.toInt();
      return NumericValue.fromLong((long)ai + b.toInt());
    } catch(NotAnIntegerException e1) { }
    return NumericValue.fromBigInteger(a.toBigInteger().add(b.toBigInteger()));
  }

  public static NumericValue subtractExact(NumericValue a, NumericValue b) {
    try {
      int ai = a.toInt();
      return NumericValue.fromLong((long)ai - b.toInt());
    } catch(NotAnIntegerException e1) { }
    return NumericValue.fromBigInteger(a.toBigInteger().subtract(b.toBigInteger()));
  }

  /**
   * Multiplying by one returns the other operand itself. A product of two ints fits a long because
   * its magnitude is at most 2^62.
   */
  public static NumericValue multiplyExact(NumericValue a, NumericValue b) {
    try {
      int ai = a.toInt();
      int bi = b.toInt();
      if(ai==1) return b;
      if(bi==1) return a;
      return NumericValue.fromLong((long)ai * bi);
    } catch(NotAnIntegerException e1) { }
    return NumericValue.fromBigInteger(a.toBigInteger().multiply(b.toBigInteger()));
  }

  /**
   * Natural log of two, used below to change the logarithm base to two.
   */
  public static final double LOG_2 = Math.log(2);
  
  /**
   * Returns an approximate double log base two. A small integer zero returns 0, and rationals use
   * log2(p) - log2(q).
   */
  public static double log2(Numeric n) throws NumericException {
    if(n.isSmallInteger()) {
      int i = ((SmallInteger)n).toInt();
      if(i==0) return 0;
      return Math.log(i)/LOG_2;      
    } else if(n.isInteger()) {
      double d1 = ((NumericValue)n).toBigInteger().doubleValue();
      // Integers too large for a double use bitLength-1, the floor of log2, so 2^2000 gives 2000.
      if(Double.isInfinite(d1))
        return ((NumericValue)n).toBigInteger().bitLength()-1;
      return Math.log(d1)/LOG_2;
    } else if(n.isDecimal()) {
      BigReal br = ((DecimalNumber)n).getDecimal();
      return Math.log(br.toDouble())/LOG_2;
    } else if(n.isRational()) {
      RationalNumber r = (RationalNumber)n;
      NumericValue num = r.getNumerator();
      NumericValue den = r.getDenominator();
      return log2(num)-log2(den);
    }
    throw new BugReportException("RealMath.approxLog2 passed invalid argument "+n.toString(), true);
  }
  
  /**
   * Negative inputs give an imaginary result, e.g. -9 becomes 0 + 3i. A non-square throws
   * NotAnIntegerException.
   */
  private static RealValue exactSqrt(NumericValue n) throws NotAnIntegerException, NumericException {
    if(n.isSmallInteger()) {
      int i = n.toInt();
      if(i>=0)
        return sqrtInt(i);
      return ComplexNumber.fromParts(SmallInteger.ZERO, sqrtInt(-i));
    }
    
    BigInteger big = n.toBigInteger();
    BigInteger zilch = BigIntegerValue.ZERO;
    if(big.compareTo(zilch)>=0) {
      return exactSqrtBig(big);
    } else {
      return ComplexNumber.fromParts(SmallInteger.ZERO, exactSqrtBig(big.negate()));
    }
  }
        
  private static NumericValue exactSqrtBig(BigInteger big) throws NotAnIntegerException {
    BigInteger small = isqrtBig(big);
    // Rejects anything that is not a perfect square, e.g. 10 has isqrt 3, and 9 ≠ 10.
    if(small.multiply(small).compareTo(big)!=0)
      throw NotAnIntegerException.INSTANCE;
    return NumericValue.fromBigInteger(small);    
  }

  /**
   * Compute isqrt of a positive BigInteger. In other words, the largest
   * Integer r such that r^2 &lt;= big.<p>
   * 
   * Uses Newton's method.
   * 
   * @param big the BigInteger
   * @return the result
   */
  private static BigInteger isqrtBig(BigInteger big) {
    // The start 2^ceil(bits/2) is at least the root, so Newton steps fall steadily; next starts
    // one below root only to enter the loop. For 10: root=4, next=3, then next = (9+10)/6 = 3, no
    // further drop, so the result is 3.
    BigInteger root = BigIntegerValue.ONE.shiftLeft(
        (big.bitLength()+1)/2);
    BigInteger next = root.subtract(BigIntegerValue.ONE);
    while(next.compareTo(root)<0) {
      root = next;
      next = root.multiply(root).add(big).divide(root.shiftLeft(1));
    }
    return root;
  }
  
  /**
   * Compute isqrt of a non-negative int. In other words, the largest
   * integer r such that r^2 &lt;= j.<p>
   * 
   * Uses Newton's method.
   * 
   * @param j the int
   * @return the result
   */
  private static int isqrtInt(int j) {
    // Works in long so root*root cannot overflow. For j=10: 10 → 5 → (25+10)/10 = 3 → (9+10)/6 =
    // 3, then it stops at 3. For 0 and 1 the loop never runs.
    long i = j;
    long root = i;
    long next = ((i+1)/2);
    while(next<root) {
      root = next;
      next = (root*root + i)/(2*root);
    }
    return (int)root;
  }

  public static NumericValue sqrtInt(int i1) throws NotAnIntegerException {
    int i2 = isqrtInt(i1);
    // i2 is at most 46340, so i2*i2 stays in int range. 49 gives 7, while 50 throws.
    if(i2*i2 != i1)
      throw NotAnIntegerException.INSTANCE;
    return NumericValue.fromInt(i2);
  }

  
  /**
   * Square roots go through exactSqrt, which can return an imaginary value. Other roots of a
   * negative value are taken only when the root is odd, e.g. exactRoot(-27,3) = -3. An even root
   * of a negative value throws.
   */
  private static RealValue exactRoot(NumericValue n, int root) throws NotAnIntegerException, NumericException {
    if(root==2) return exactSqrt(n);
    BigInteger big = n.toBigInteger();
    BigInteger zilch = BigIntegerValue.ZERO;
    if(big.compareTo(zilch)>=0) {
      return exactRootBig(big, root);
    } else if(root%2==1) {
      return exactRootBig(big.negate(),root).negate();
    }
    throw NotAnIntegerException.INSTANCE;
  }
        
  /**
   * Compute the exact integer root of a positive BigInteger. Throws an exception
   * if the BigInteger is not a perfect root.<p>
   * 
   * Uses Newton's method.
   *  
   * @param big the BigInteger
   * @param root the root to take
   * @return the result
   */
  private static NumericValue exactRootBig(BigInteger big, int root) throws NotAnIntegerException {
    BigInteger big2 = integerRoot(big, root);
    if(big2.pow(root).compareTo(big)!=0)
      throw NotAnIntegerException.INSTANCE;
    return NumericValue.fromBigInteger(big2);    
  }
  
  /**
   * Compute the integer root of a positive BigInteger, rounding down. It is guaranteed not to round down
   * across integer boundaries. That is, the value of <code>integerRoot(big,root)^root</code> is guaranteed
   * to be &le;<code>big</code>.<p>
   * 
   * Uses Newton's method.
   *  
   * @param big the BigInteger
   * @param root the root to take
   * @return the result
   */
  private static BigInteger integerRoot(BigInteger big, int root) {
    // The start 2^ceil(bits/root) is at least the true root. For 27 with root 3: bitLength 5,
    // (5+2)/3 = 2, so guess=4 and guess2=3. The step 3 - (27-27)/(9*3) stays 3, the loop stops,
    // and the result is 3.
    BigInteger broot = BigInteger.valueOf((long)root);
    BigInteger smallrt = BigInteger.valueOf(root-1);
    BigInteger guess = BigInteger.ONE.shiftLeft(
    ((big.bitLength()+(root-1))/root));
    BigInteger guess2 = guess.subtract(BigIntegerValue.ONE);
    
    while(guess2.compareTo(guess)<0) {
      guess = guess2;
      // Newton's method: x[n+1] = x - (x^root - big) / (root * x^(root-1))
      guess2 = guess.subtract(guess.pow(root)
          .subtract(big).divide(guess.pow(root-1).multiply(broot)));
    }
    // Whatever value the Newton loop stops on, this loop lowers guess until guess^root ≤ big,
    // which gives the guarantee stated above.
    while(guess.pow(root).compareTo(big)>0) {
      guess = guess.subtract(BigInteger.ONE);
    }
    return guess;
  }  

  public static int compare(Numeric a, Numeric b) {
    // Uses NumericMath.defaultContext for any decimal rounding.
    return compare(a, b, NumericMath.defaultContext);
  }
  
  /**
   * Integer and rational pairs compare exactly by cross-multiplying, so 1/3 against 2/5 compares 5
   * with 6 and returns a negative value. Other mixes are converted with toFloat and compared
   * again.
   */
  public static int compare(Numeric a, Numeric b, Context ctx) {
    if(a.isInteger()) {
      NumericValue ai = (NumericValue)a;
      if(b.isInteger())
        return NumericValue.compare((NumericValue)a, (NumericValue)b);
      else if(b.isRational()) {
        RationalNumber bc = (RationalNumber)b;
        return NumericValue.compare(
            multiplyExact(ai,bc.getDenominator()),bc.getNumerator());
      }
    } else if(a.isRational()) {
      RationalNumber ac = (RationalNumber)a;
      if(b.isInteger()) {
        NumericValue bi = (NumericValue)b;
        return NumericValue.compare(
            ac.getNumerator(), multiplyExact(ac.getDenominator(),bi));
      } else if(b.isRational()) {
        RationalNumber bc = (RationalNumber)b;
        return NumericValue.compare(
            multiplyExact(ac.getNumerator(),bc.getDenominator()),
            multiplyExact(bc.getNumerator(),ac.getDenominator()));
      }
    } else if(a.isDecimal() && b.isDecimal()) {
      BigReal bd = ((DecimalNumber)a).getDecimal();
      BigReal cd = ((DecimalNumber)b).getDecimal();
      return bd.compare(cd);
    }
    // fallback
    return compare(a.toFloat(ctx),b.toFloat(ctx),ctx);
  }

  public static Numeric min(Numeric a, Numeric b, Context ctx) {
    // On a tie the first argument is returned; max does the same.
    if(compare(a,b,ctx)<=0)
      return a;
    return b;
  }

  public static Numeric max(Numeric a, Numeric b, Context ctx) {
    if(compare(a,b,ctx)>=0)
      return a;
    return b;
  }

  public static Numeric reciprocal(Numeric a, Context ctx)
    throws NumericException {
    if(a.isRational()) {
      // A zero non-rational argument reaches divide2, which throws DivideByZeroError.
      return ((RationalNumber)a).reciprocal();      
    }
    return divide2(SmallInteger.ONE, a, ctx);
  }

  public static RealValue log(Numeric a, Context ctx) {
    // Zero goes through Math.log and gives -Infinity; negative values are handed to
    // ComplexMath.logReal.
    if(a.signum()>=0)
      return new DecimalNumber(Math.log(a.toDouble()));
    return ComplexMath.logReal(a, ctx);    
  }

  public static Numeric exp(Numeric a, Context ctx) {
    return new DecimalNumber(Math.exp(a.toDouble()));
  }

  public static NumericValue floor(Numeric a)
  throws NumericException {
  return floor(a, NumericMath.defaultContext);
  }

  /**
   * Rational floors rely on Java division truncating toward zero and then subtract one for
   * negative numerators, so -7/2 gives -3 - 1 = -4.
   */
  public static NumericValue floor(Numeric a, Context ctx)
    throws NumericException {
    if(a.isInteger())
      return (NumericValue)a;
    else if(a.isRational()) {
      RationalNumber c = (RationalNumber)a;
      try {
        int an = c.getNumerator().toInt();
        int ad = c.getDenominator().toInt();
        if(an<0)
          return NumericValue.fromInt(an/ad - 1);
        return NumericValue.fromInt(an/ad);
      } catch(NotAnIntegerException nai) {
        BigInteger bi = c.getNumerator().toBigInteger();
        BigInteger bd = c.getDenominator().toBigInteger();
        if(bi.signum()==-1)
          return NumericValue.fromBigInteger(bi.divide(bd).subtract(BigIntegerValue.ONE));
        return NumericValue.fromBigInteger(bi.divide(bd));
      }
    } else if(a.isDecimal()) {
      BigReal r = ((DecimalNumber)a).getDecimal();
      try {
        // longValueExact succeeds only for an integral value within long range, which is returned
        // as is; otherwise the integer part is used, lowered by one when the value is negative.
        return NumericValue.fromLong(r.longValueExact());
      } catch(ArithmeticException ignore) { }
      BigInteger i = r.integerPart();
      if(r.signum()==-1)
        return NumericValue.fromBigInteger(i.subtract(BigIntegerValue.ONE));
      return NumericValue.fromBigInteger(i);
    }
    throw new BugReportException("Unsupported type in RealMath.floor():"+
        a.getClass().getName(),
          false);
  }

  public static NumericValue ceil(Numeric a)
  throws NumericException {
  return ceil(a, NumericMath.defaultContext);
  }

  /**
   * Mirrors floor: -7/2 truncates to -3 and is kept, while 7/2 gives 3 + 1 = 4.
   */
  public static NumericValue ceil(Numeric a, Context ctx)
  throws NumericException {
    if(a.isInteger())
      return (NumericValue)a;
    else if(a.isRational()) {
      RationalNumber c = (RationalNumber)a;
      try {
        int an = c.getNumerator().toInt();
        int ad = c.getDenominator().toInt();
        if(an<0) {
          return NumericValue.fromInt(an/ad);
        }
        return NumericValue.fromInt(an/ad + 1);
      } catch(NotAnIntegerException nai) {
        BigInteger bi = c.getNumerator().toBigInteger();
        BigInteger bd = c.getDenominator().toBigInteger();
        if(bi.signum()==-1)
          return NumericValue.fromBigInteger(bi.divide(bd));
        return NumericValue.fromBigInteger(bi.divide(bd).add(BigIntegerValue.ONE));
      }
    } else if(a.isDecimal()) {
      BigReal r = ((DecimalNumber)a).getDecimal();
      try {
        return NumericValue.fromLong(r.longValueExact());
      } catch(ArithmeticException ignore) { }
      BigInteger i = r.integerPart();
      if(r.signum()==-1)
        return NumericValue.fromBigInteger(i);
      else
        return NumericValue.fromBigInteger(i.add(BigIntegerValue.ONE));
    }
    throw new BugReportException("Unsupported type in RealMath.ceil(): "+
        a.getClass().getName(),
          false);
  }


  /**
   * The result takes the sign of b. -7 mod 3: -7%3 = -1, plus 3 gives 2. 7 mod -3: 7%-3 = 1, plus
   * -3 gives -2. Other types use a - b*floor(a/b), e.g. 7/2 mod 1/1 would give 7/2 - 3 = 1/2.
   */
  public static Numeric mod2(Numeric a, Numeric b, Context ctx)
    throws NumericException {
    if(b.signum()==0)
      throw new DivideByZeroError();
    if(a.isSmallInteger() && b.isSmallInteger()) {
      int ab = ((SmallInteger)a).toInt();
      int bb = ((SmallInteger)b).toInt();
      if(ab >= 0) {
        if(bb > 0)
          return SmallInteger.valueOf(ab%bb);
        int sb = ab%bb;
        if(sb != 0)
          sb = sb + bb;
        return SmallInteger.valueOf(sb);
      } else {
        if(bb < 0)
          return SmallInteger.valueOf(ab%bb);
        int sb = ab%bb;
        if(sb != 0)
          sb = sb + bb;
        return SmallInteger.valueOf(sb);
      }
    } else if(a.isInteger() && b.isInteger()) {
      BigInteger bbig = ((NumericValue)b).toBigInteger();
      if(bbig.signum()>0) {
        // BigInteger.mod needs a positive modulus and returns a non-negative result. Big negative
        // divisors fall to the general formula.
        return NumericValue.fromBigInteger(((NumericValue)a).toBigInteger().mod(bbig));
      }
    }
    return subtract3(a, multiply2(b, floor(divide2(a,b,ctx),ctx), ctx), ctx);
  }

  /**
   * Integer and rational pairs stay exact; any decimal operand makes a rounded BigReal result. For
   * example, 2 + 1/3 = (2*3 + 1)/3 = 7/3. Type pairs not covered throw BugReportException.
   */
  public static Numeric add2(Numeric a, Numeric b, Context ctx)
  throws NumericException {
  if(a.isInteger()) {
    if(b.isInteger()) {
      return addExact((NumericValue)a, (NumericValue)b);
    } else if(b.isDecimal()) {
      return new DecimalNumber(new BigReal(((NumericValue)a).toBigInteger())
          .add(((DecimalNumber)b).getDecimal(),ctx));
    } else if(b.isRational()) {
      RationalNumber brn = (RationalNumber)b;
      return RationalNumber.fromNumbers(
        addExact(multiplyExact((NumericValue)a, brn.getDenominator()), 
          brn.getNumerator()),
        brn.getDenominator());
    }
  } 
  if(a.isDecimal()) {
    if(b.isDecimal()) {
      return new DecimalNumber(((DecimalNumber)a).getDecimal().add(
          ((DecimalNumber)b).getDecimal(), ctx));
    } else if(b.isInteger()) {
      return new DecimalNumber(((DecimalNumber)a).getDecimal().add(
          new BigReal(((NumericValue)b).toBigInteger()), ctx));
    } else if(b.isRational()) {
      DecimalNumber ad = (DecimalNumber)a;
      RationalNumber brn = (RationalNumber)b;
      // The rational is first turned into a BigReal by division under ctx, so the sum is rounded
      // twice.
      BigReal bbr = divideBig(
          BigReal.fromNumeric(brn.getNumerator()),
          BigReal.fromNumeric(brn.getDenominator()), ctx);
      return new DecimalNumber(ad.getDecimal().add(bbr, ctx));
    }
  }
  if(a.isRational()) {
    if(b.isRational()) {
      RationalNumber arn = (RationalNumber)a;
      RationalNumber brn = (RationalNumber)b;
      return RationalNumber.fromNumbers(
          addExact(multiplyExact(arn.getNumerator(),brn.getDenominator()),
              multiplyExact(brn.getNumerator(),arn.getDenominator())),
          multiplyExact(arn.getDenominator(), brn.getDenominator()));
    } else if(b.isInteger()) {
      RationalNumber q = (RationalNumber)a;
      return RationalNumber.fromNumbers(
          addExact(q.getNumerator(),
              multiplyExact((NumericValue)b,q.getDenominator())),
          q.getDenominator());
    } else if(b.isDecimal()) {
      RationalNumber q = (RationalNumber)a;
      DecimalNumber bdn = (DecimalNumber)b;
      BigReal qbr = divideBig(
          BigReal.fromNumeric(q.getNumerator()),
          BigReal.fromNumeric(q.getDenominator()), ctx);
      return new DecimalNumber(qbr.add(bdn.getDecimal(),ctx));
    }
  }
  
  // types incomplete
  throw new BugReportException("Unknown types in RealMath.add: "+
      a.toString()+"+"+b.toString(),true);
}

  public static Numeric subtract2(Numeric a, Numeric b)
  throws NumericException {
    // Uses NumericMath.defaultContext for any decimal rounding.
    return subtract3(a, b, NumericMath.defaultContext);
  }

  /**
   * Same dispatch as add2, e.g. 2 - 1/3 = (6 - 1)/3 = 5/3, with a decimal operand forcing a
   * rounded BigReal.
   */
  public static Numeric subtract3(Numeric a, Numeric b, Context ctx)
  throws NumericException {
  if(a.isInteger()) {
    NumericValue ai = (NumericValue)a;
    if(b.isInteger()) {
      return subtractExact(ai, (NumericValue)b);
    } else if(b.isDecimal()) {
      return new DecimalNumber(BigReal.fromNumeric(ai)
          .subtract(((DecimalNumber)b).getDecimal(),ctx));
    } else if(b.isRational()) {
      RationalNumber brn = (RationalNumber)b;
      return RationalNumber.fromNumbers(
        subtractExact(multiplyExact(ai, brn.getDenominator()), 
          brn.getNumerator()),
        brn.getDenominator());
    }
  } 
  if(a.isDecimal()) {
    if(b.isDecimal()) {
      return new DecimalNumber(((DecimalNumber)a).getDecimal().subtract(
          ((DecimalNumber)b).getDecimal(), ctx));
    } else if(b.isInteger()) {
      return new DecimalNumber(((DecimalNumber)a).getDecimal().subtract(
          BigReal.fromNumeric((NumericValue)b), ctx));
    } else if(b.isRational()) {
      DecimalNumber ad = (DecimalNumber)a;
      RationalNumber brn = (RationalNumber)b;
      BigReal bbr = divideBig(
          BigReal.fromNumeric(brn.getNumerator()),
          BigReal.fromNumeric(brn.getDenominator()), ctx);
      return new DecimalNumber(ad.getDecimal().subtract(bbr, ctx));
    }
  }
  if(a.isRational()) {
    if(b.isRational()) {
      RationalNumber arn = (RationalNumber)a;
      RationalNumber brn = (RationalNumber)b;
      return RationalNumber.fromNumbers(
          subtractExact(multiplyExact(arn.getNumerator(),brn.getDenominator()),
              multiplyExact(brn.getNumerator(),arn.getDenominator())),
          multiplyExact(arn.getDenominator(), brn.getDenominator()));
    } else if(b.isInteger()) {
      RationalNumber q = (RationalNumber)a;
      return RationalNumber.fromNumbers(
          subtractExact(q.getNumerator(),
              multiplyExact((NumericValue)b,q.getDenominator())),
          q.getDenominator());
    } else if(b.isDecimal()) {
      RationalNumber q = (RationalNumber)a;
      DecimalNumber bdn = (DecimalNumber)b;
      BigReal qbr = divideBig(
          BigReal.fromNumeric(q.getNumerator()),
          BigReal.fromNumeric(q.getDenominator()), ctx);
      return new DecimalNumber(qbr.subtract(bdn.getDecimal(),ctx));
    }
  }
  
  // types incomplete
  throw new BugReportException("Unknown types in RealMath.subtract: "+
                               a.toString()+"-"+b.toString(),true);
}
  
  public static Numeric multiply2(Numeric a, Numeric b, Context ctx)
  throws NumericException {
    // This is a reference check, so only the shared ZERO instance short-circuits; other zero
    // values go through the normal paths.
    if ((a == SmallInteger.ZERO) || (b == SmallInteger.ZERO))
      return SmallInteger.ZERO;
    if(a.isInteger()) {
      NumericValue ai = (NumericValue)a;
      if(b.isInteger()) {
        return multiplyExact(ai, (NumericValue)b);
      } else if(b.isDecimal()) {
        return new DecimalNumber(BigReal.fromNumeric(ai)
            .multiply(((DecimalNumber)b).getDecimal(),ctx));
      } else if(b.isRational()) {
        RationalNumber brn = (RationalNumber)b;
        // p/q times a becomes (a*p)/q, e.g. 2 * 3/4 = 6/4 passed to fromNumbers.
        return RationalNumber.fromNumbers(
          multiplyExact(ai, brn.getNumerator()),
          brn.getDenominator());
      }
    } 
    if(a.isDecimal()) {
      if(b.isDecimal()) {
        return new DecimalNumber(((DecimalNumber)a).getDecimal().multiply(
            ((DecimalNumber)b).getDecimal(), ctx));
      } else if(b.isInteger()) {
        try {
          int nb = ((NumericValue)b).toInt();
          if(nb==1) return a;
        } catch(NotAnIntegerException ignore) { }
        return new DecimalNumber(((DecimalNumber)a).getDecimal().multiply(
            BigReal.fromNumeric((NumericValue)b), ctx));
      } else if(b.isRational()) {
        DecimalNumber ad = (DecimalNumber)a;
        RationalNumber brn = (RationalNumber)b;
        BigReal bbr = divideBig(
            BigReal.fromNumeric(brn.getNumerator()),
            BigReal.fromNumeric(brn.getDenominator()), ctx);
        return new DecimalNumber(ad.getDecimal().multiply(bbr, ctx));
      }
    }
    if(a.isRational()) {
      if(b.isRational()) {
        RationalNumber arn = (RationalNumber)a;
        RationalNumber brn = (RationalNumber)b;
        return RationalNumber.fromNumbers(
            multiplyExact(arn.getNumerator(),brn.getNumerator()),
            multiplyExact(arn.getDenominator(), brn.getDenominator()));
      } else if(b.isInteger()) {
        try {
          int nb = ((NumericValue)b).toInt();
          if(nb==1) return a;
        } catch(NotAnIntegerException ignore) { }
        RationalNumber q = (RationalNumber)a;
        return RationalNumber.fromNumbers(
            multiplyExact(q.getNumerator(),
                (NumericValue)b),
            q.getDenominator());
      } else if(b.isDecimal()) {
        RationalNumber q = (RationalNumber)a;
        DecimalNumber bdn = (DecimalNumber)b;
        BigReal qbr = divideBig(
            BigReal.fromNumeric(q.getNumerator()),
            BigReal.fromNumeric(q.getDenominator()), ctx);
        return new DecimalNumber(qbr.multiply(bdn.getDecimal(),ctx));
      }
    }
    
    // types incomplete
    throw new BugReportException("Unknown types in RealMath.multiply: "+
        a.toString()+"*"+b.toString(),true);
  }

  public static Numeric divide2(Numeric a, Numeric b, Context ctx)
  throws NumericException {
  // A zero divisor is rejected before any type dispatch, including for decimals.
  if(b.signum()==0)
    throw new DivideByZeroError();
  // Reference identity only: the same object divided by itself returns one without any arithmetic.
  if(a==b)
    return SmallInteger.ONE;
  if(a.isInteger()) {
    if(b.isInteger()) {
      try {
        if(((NumericValue)b).toInt()==1)
          return a;
      } catch(NotAnIntegerException ignore) { }      
      // Integer by integer builds an exact RationalNumber rather than a decimal, e.g. 7/2 stays
      // 7/2.
      return RationalNumber.fromNumbers((NumericValue)a, (NumericValue)b);
    } else if(b.isDecimal()) {
      return new DecimalNumber(divideBig(new BigReal(
          ((NumericValue)a).toBigInteger()), 
          ((DecimalNumber)b).getDecimal(), ctx));
    } else if(b.isRational()) {
      RationalNumber ar = (RationalNumber)b;
      return RationalNumber.fromNumbers(
          multiplyExact((NumericValue)a,ar.getDenominator()),
          ar.getNumerator());
    }
  }
  if(a.isDecimal()) {
    if(b.isDecimal()) {
      return new DecimalNumber(divideBig(((DecimalNumber)a).getDecimal(),
          ((DecimalNumber)b).getDecimal(), ctx));
    } else if(b.isInteger()) {
      try {
        if(((NumericValue)b).toInt()==1)
          return a;
      } catch(NotAnIntegerException ignore) { }
      return new DecimalNumber(((DecimalNumber)a).getDecimal().divide(
          BigReal.fromNumeric((NumericValue)b), ctx));
    } else if(b.isRational()) {
      DecimalNumber ad = (DecimalNumber)a;
      RationalNumber brn = (RationalNumber)b;
      // Dividing by p/q is done as multiplying by the BigReal q/p.
      return new DecimalNumber(ad.getDecimal().multiply(
          divideBig(BigReal.fromNumeric(brn.getDenominator()),
                   BigReal.fromNumeric(brn.getNumerator()),ctx),ctx));
    }
  }
  if(a.isRational()) {
    if(b.isRational()) {
      RationalNumber arn = (RationalNumber)a;
      RationalNumber brn = (RationalNumber)b;
      return RationalNumber.fromNumbers(
          multiplyExact(arn.getNumerator(),brn.getDenominator()),
          multiplyExact(arn.getDenominator(), brn.getNumerator()));
    } else if(b.isInteger()) {
      try {
        if(((NumericValue)b).toInt()==1)
          return a;
      } catch(NotAnIntegerException ignore) { }      
      RationalNumber q = (RationalNumber)a;
      return RationalNumber.fromNumbers(
          q.getNumerator(),
          multiplyExact(q.getDenominator(),
              (NumericValue)b));
    } else if(b.isDecimal()) {
      RationalNumber q = (RationalNumber)a;
      DecimalNumber bdn = (DecimalNumber)b;
      // a / (d*q) with the product formed in BigReal, so p/q divided by a decimal d gives p /
      // (q*d).
      return new DecimalNumber(divideBig(BigReal.fromNumeric(q.getNumerator()),
          BigReal.fromNumeric(q.getDenominator()).multiply(bdn.getDecimal(),ctx),ctx));
    }
  }
  
  // types incomplete
  throw new BugReportException("Unknown types in RealMath.divide: "+
                               a.toString()+"/"+b.toString(),true);
}

  /**
   * Self-test for integerRoot. Each i^99 must root back to exactly i. Random 100-bit values raised
   * to a power j between 1 and 20 must also root back to themselves, and any mismatch is printed.
   */
  public static void main(String[] args) {
    int multiplier = 99;
    for(int i=1; i<2000; i++) {
      BigInteger bi = BigInteger.valueOf(i);
      BigInteger bi2 = RealMath.integerRoot(bi.pow(multiplier), multiplier);
      if(!bi2.equals(bi))
        System.out.println(i+": "+bi2+" "+bi.subtract(bi2));
    }
    Random r = new Random();
    for(int i=1; i<2000000; i++) {
      BigInteger bi = new BigInteger(100, r);
      int j = r.nextInt(20)+1;
      BigInteger bi2 = RealMath.integerRoot(bi.pow(j), j);
      if((bi2.compareTo(bi)>0) || (bi2.add(BigInteger.ONE).compareTo(bi)<=0))
        System.out.println(bi+"^"+j+": "+bi2+" "+bi.subtract(bi2));
    }
  }

  /**
   * Holds 1/2, built in the static block below; if fromNumbers threw DivideByZeroError the field
   * would stay null.
   */
  public static RationalNumber defaultRational;
  static {
    try {
    defaultRational = (RationalNumber)
      RationalNumber.fromNumbers(SmallInteger.ONE, SmallInteger.TWO);
    } catch(DivideByZeroError dze) { }
  }
  
}
