package calrira.date;

import calrira.errors.ConformanceException;
import calrira.errors.NotRealException;
import calrira.interval.IntervalOverlapException;
import calrira.interval.NumericException;
import calrira.interval.NumericMath;
import calrira.interval.Numeric;
import calrira.interval.RealInterval;
import calrira.interval.RealValue;
import calrira.units.Quantity2;
import calrira.units.ResolverTable;
import calrira.units.Scalar;
import calrira.units.UnitMath2;

/**
 * Does date arithmetic on JulianDate values: differences and sums are computed on Julian day
 * numbers and carried as quantities in the environment's "day" unit. The day unit is looked up in
 * the first environment passed to daysBetween or addInterval and kept in a static field for every
 * later call, whichever environment that call passes. The bound helpers let callers treat single
 * dates and DateIntervals alike.
 */
public class DateMath
{
    /**
     * Shared by all calls once set; null until the first lookup.
     */
    private static Quantity2 dayUnit = null;
    
    public static Quantity2 daysBetween(JulianDate b, JulianDate a,
        ResolverTable environment) throws NumericException
    {
        if (dayUnit == null)
            dayUnit = environment.getUnit("day");
            
        // Computes b minus a in Julian days, so a later b gives a positive count; interval dates
        // carry through subtract4 as intervals.
        return UnitMath2.multiply(Scalar.ofValue(NumericMath.subtract4(b.getJulian(), a.getJulian())), 
            dayUnit);
    }
    
    public static JulianDate addInterval(JulianDate b, Quantity2 interval,
        ResolverTable environment) throws ConformanceException, NumericException
    {
        if (dayUnit == null)
            dayUnit = environment.getUnit("day");

        // Dividing by the day unit turns the interval into a day count; for example, 36 hours
        // gives a dimensionless 1.5.
        Quantity2 temp = UnitMath2.divide(interval, dayUnit);  
  
        // Check and make sure the interval actually has units of time.
        if (!UnitMath2.isDimensionless(temp))
            throw new ConformanceException("Interval does not have the same " +
                    "dimensions as \"day\".");
            
        // A real sum becomes a CalendarDate and an interval sum a DateInterval; any other result
        // raises NotRealException.
        RealValue realResult = NumericMath.add3(b.getJulian(), temp.getNumber());
        if (realResult.isReal())
        {
            // Construct a CalendarDate.
            return new CalendarDate((Numeric) realResult);
        }
        else if (realResult.isInterval())
        {
            return new DateInterval((RealInterval) realResult);
        }
        else
            throw new NotRealException("DateMath.add: Time Interval is not real: " + realResult);
    }
    
    public static int compare(JulianDate a, JulianDate b)
    {
        // Identical references count as equal without computing any Julian values.
        if (a == b)
            return 0;
        
        try {    
            return NumericMath.compare(a.getJulian(), b.getJulian());
        } catch (NumericException nfe)
        {
            // Should never happen.
            System.out.println("Warning:  Dates were somehow constructed with non-real parts.");
            // Both failure cases print a warning and then report the dates as equal.
            return 0;
        } catch (IntervalOverlapException ioe)
        {
            System.out.println("Warning:  Dates were somehow constructed with non-real parts.");
            return 0;
        }
    }
    
    public static JulianDate lowerBound(JulianDate a)
    {
        // A date that is not an interval serves as its own lower, upper and main value; mainValue
        // of a DateInterval may be null.
        if (a instanceof DateInterval)
            return ((DateInterval) a).lowerValue();
        else
            return a;    
    }
    
    public static JulianDate upperBound(JulianDate a)
    {
        if (a instanceof DateInterval)
            return ((DateInterval) a).upperValue();
        else
            return a;    
    }
    
    public static JulianDate mainValue(JulianDate a)
    {
        if (a instanceof DateInterval)
            return ((DateInterval) a).mainValue();
        else
            return a;    
    }
}
