package calrira.interval;

import calrira.errors.NotRealException;

/**
 * ComplexNumber is a complex value with a real and an imaginary part.
 *
 * @see NumericValue
 * @see Numeric
 */
public class ComplexNumber implements RealValue
{

   private Numeric real;
   private Numeric imag;

   /** Convenient instance for i.*/
   public static final ComplexNumber IMAGINARY_UNIT = new ComplexNumber(SmallInteger.ZERO, SmallInteger.ONE);
   
   /**
    * Zero plus one half i, using the already reduced RationalNumber.UNIT_FRACTION.
    */
   public static final ComplexNumber HALF_IMAGINARY_UNIT = new ComplexNumber(SmallInteger.ZERO, RationalNumber.UNIT_FRACTION);
   /** Convenient instance for -i.*/
   public static final ComplexNumber NEGATIVE_IMAGINARY_UNIT = new ComplexNumber(SmallInteger.ZERO, SmallInteger.NEG_ONE);

   /**
    * Private, so callers go through fromParts or fromDoubles, which return a plain real when the
    * imaginary part is zero.
    */
   private ComplexNumber(Numeric real, Numeric imag)
   {
      this.real = real;
      this.imag = imag;
   }

   /** Return the real part of this complex. */
   public Numeric getReal() { return real; }

   /** Return the imaginary part of this complex. */
   public Numeric getImag() { return imag; }

   /**
    * This is the static factory method to return a RealValue for a
    * given real and imaginary part.
    */
   public static RealValue fromParts(Numeric real, Numeric imag) throws NumericException
   {
      if (real.isComplex() || imag.isComplex())
      {
         throw new BugReportException("CalriraComplex.construct(real, imag) passed non-real parts.", false);
      }

      // A zero imaginary part collapses to the real part, so this may return a value that is not
      // complex.
      if (imag.signum() == 0)
      {
         return real;
      }
      return new ComplexNumber(real, imag);
   }

   /**
    * This is the static factory for creating Complex numbers from
    * a real and imaginary double.
    */
   public static RealValue fromDoubles(double real, double imag)
   {
      // Negative zero also equals 0.0 here, so it gives a real DecimalNumber too.
      if (imag == 0.0)
         return new DecimalNumber(real);

      return new ComplexNumber(new DecimalNumber(real),
                               new DecimalNumber(imag));
   }

   /**
    * Always throws, since a complex value has no real conversion.
    */
   public double toDouble() throws NotRealException { throw new NotRealException("Value is complex."); }

   /**
    * Always throws, since a complex value has no real conversion.
    */
   public DecimalNumber toFloat(Context context) throws NotRealException { throw new NotRealException("Value is complex."); }

   public String toString()
   {
      if (real.signum() == 0)
         return new StringBuffer().append(imag.toString()).append(" i").toString();

      // A negative imaginary part is printed negated after a minus sign, as ( 3 - 2 i ) rather
      // than ( 3 + -2 i ).
      if (imag.signum() < 0)
         return new StringBuffer().append("( ").append(real.toString()).append(" - ").append(imag.negate().toString()).append(" i )").toString();

      return new StringBuffer().append("( ").append(real.toString()).append(" + ").append(imag.toString()).append(" i )").toString();
   }

   public boolean isInteger() {return false;}

   public boolean isBigInteger() { return false; }
   public boolean isSmallInteger() { return false; }

   public boolean isRational() {return false;}

   public boolean isDecimal() {return false;}

   /** Complex numbers are not real.*/
   public boolean isReal() {return false;}

   public boolean isComplex() {return true;}

   // Not an interval
   public boolean isInterval() {return false;}


   /** Returns a new complex with both parts negated. */
   public ComplexNumber conjugate()
   {
      return new ComplexNumber(real.negate(), imag.negate());
   }

   public int hashCode()
   {
      // Addition binds tighter than |, so bit 29 is set on the sum of the two part hashes.
      return real.hashCode() + imag.hashCode() | 0x20000000;
   }

   public boolean equals(Object o)
   {
      if (this == o)
      {
         return true;
      }
      if (o instanceof ComplexNumber)
      {
         ComplexNumber n = (ComplexNumber)o;
         // Both parts must match by their own classes' equals for the complex values to be equal.
         if (n.real.equals(real) && n.imag.equals(imag))
         {
            return true;
         }
      }
      return false;
   }

   // Doesn't need object pooling/ resusability.
   public void reset() {}
   // Doesn't need object pooling/ resusability.
   public void release() {}

}
