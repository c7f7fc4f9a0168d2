/*
 * Represents an uncertain date as a lower and an upper JulianDate, with an optional main value
 * between them. It exposes the parts both as dates and as one interval of Julian numbers. Callers
 * normally use the static factories: they order the bounds with RealMath.compare, check that any
 * main value lies between them, and return a plain CalendarDate instead of an interval when the
 * bounds are equal. getJulian rebuilds a RealInterval from the parts' Julian values, so an
 * interval built from a RealInterval converts back to an equivalent one. The RealValue overloads
 * only check realness and cast before delegating to the Numeric overloads.
 */
package calrira.date;

import calrira.interval.BugReportException;
import calrira.interval.Interval;
import calrira.interval.Numeric;
import calrira.interval.NumericException;
import calrira.interval.RealInterval;
import calrira.interval.RealMath;
import calrira.interval.RealValue;

/** A date interval, represented by upper, lower, and main values.  The lower
 *  values, upper values, and main values are all specified by the JulianDate
 *  type, so you can store a number of types in there (as long as they're
 *  not something weird like a DateInterval in a DateInterval or something).
 */
public class DateInterval implements JulianDate, Interval
{
    /**
     * Each part is set at construction and never replaced; mainPart is null for a two-valued
     * interval.
     */
    private JulianDate lowerPart;
    private JulianDate upperPart;
    private JulianDate mainPart;

    
	/**  Creates a date interval from a Calrira RealInterval.  If the interval
	 *     is ternary, the main date value is preserved.
	 */
	public DateInterval(RealInterval rinterval)
	{
		// The bounds are taken as given; unlike the factories, this constructor neither sorts nor
		// checks them.
		lowerPart = new CalendarDate(rinterval.getLowerBound());
		
		// Without a main value, mainPart stays null and getJulian builds a two-valued interval.
		if (rinterval.getMainValue() != null)
			mainPart = new CalendarDate(rinterval.getMainValue());
		
		upperPart = new CalendarDate(rinterval.getUpperBound());
	}
    
    /**
     * Private, so outside code goes through the factories, which pass lower < upper here.
     */
    private DateInterval(JulianDate lowerPart, JulianDate upperPart)
    {
        this.lowerPart = lowerPart;
        this.upperPart = upperPart;
        this.mainPart  = null;
    }

    private DateInterval(JulianDate lowerPart, JulianDate mainPart, JulianDate upperPart)
    {
        this.lowerPart = lowerPart;
        this.mainPart  = mainPart;
        this.upperPart = upperPart;
    }

    /**
     * Throws BugReportException, not NumericException, when either bound is not a real number.
     */
    public static JulianDate createInterval(RealValue lowerBound, RealValue upperBound)
        throws NumericException
    {
    	if (!lowerBound.isReal() || !upperBound.isReal())
    		throw new BugReportException("DateInterval.construct passed non-real values.", true);

    	return createInterval((Numeric) lowerBound, (Numeric) upperBound);
    }
    
    public static JulianDate createBoundedInterval(RealValue lowerBound, RealValue mainBound, 
    	RealValue upperBound)
        throws NumericException
    {
    	// A null main value is allowed and leads to a two-valued interval.
    	if (!lowerBound.isReal() || !upperBound.isReal() || 
    		((mainBound != null) && !mainBound.isReal()))
    		throw new BugReportException("DateInterval.construct passed non-real values.", true);
    
    	return createBoundedInterval((Numeric) lowerBound, (Numeric) mainBound,
    		 (Numeric) upperBound);
	}
	    
    public static JulianDate createInterval(Numeric firstValue, Numeric
        secondValue) throws NumericException
    {
        JulianDate upper;
        JulianDate lower;

        // The order of the arguments does not matter: (7, 3) and (3, 7) both give lower 3 and
        // upper 7.
        switch (RealMath.compare(firstValue, secondValue))
        {
            case -1:
            { // a < b, create a valid interval
                lower = new CalendarDate(firstValue);
                upper = new CalendarDate(secondValue);
                return new DateInterval(lower, upper);
            }

            case 0:
            { // a == b, just create a CalendarDate
                // Equal values collapse to a single date, so callers may receive a CalendarDate
                // instead of a DateInterval.
                return new CalendarDate(firstValue);
            }

            case 1:
            { // a > b, reverse order intervals
                lower = new CalendarDate(secondValue);
                upper = new CalendarDate(firstValue);
                return new DateInterval(lower, upper);
            }

            // Reached only if compare returns something other than -1, 0 or 1.
            default:
            { // should never happen.  Returns null.
                return null;
            }
        }
    } // createInterval

    public static JulianDate createBoundedInterval(Numeric lowerBound,
        Numeric mainBound, Numeric upperBound)
        throws NumericException
    {

        // Without a main value this is the same as createInterval, including the collapse to a
        // CalendarDate when the bounds are equal.
        if (mainBound == null)
        {
            return createInterval(lowerBound, upperBound);
        }
        // The bounds are ordered first and the main value is checked against the ordered pair, so
        // (5, 4, 3) becomes lower 3, main 4, upper 5.
        int comparison = RealMath.compare(lowerBound, upperBound);
        switch (comparison)
        {
            case -1:
                { // already sorted correctly
                  break;
                }
            case 1:
                { // bounds reversed; swap them
                  Numeric swapNum = upperBound;
                  upperBound = lowerBound;
                  lowerBound = swapNum;
                  break;
                }
            case 0:
                {

                JulianDate tempNum;

                // With equal bounds the main value must equal them too, and the result is then a
                // single date.
                if (RealMath.compare(lowerBound, mainBound) != 0)
                    throw new BugReportException("DateInterval::construct: main value does not lie between bounds", true);
                else {
                    tempNum = new CalendarDate(lowerBound);
                    // Number appears to be degenerate ternary interval.  Can
                    // convert as special case.
                    return tempNum;
                }
            }
            default:
            {
                throw new BugReportException("DateInterval::construct: compare " +
                           "returned invalid value " + comparison, true);
            }
        }
        // The ordered bounds are strictly unequal here, so lower <= main <= upper is checked in
        // two steps; for example (5, 7, 3) becomes 3..5 with main 7 and throws.
        switch (RealMath.compare(lowerBound, mainBound))
        {
            case -1:
                { // lower < main
                  switch (RealMath.compare(mainBound, upperBound))
                  {
                      case -1:
                      { // lower < main < upper
                        return new DateInterval(new CalendarDate
                                                (lowerBound),
                                                new CalendarDate(mainBound),
                                                new CalendarDate(upperBound));
                      }
                      // A main value equal to the upper bound is accepted and kept as a separate
                      // part.
                      case 0:
                      { // upper == main
                        return new DateInterval(new CalendarDate
                                                (lowerBound), new CalendarDate
                                                (mainBound), new CalendarDate
                                                (upperBound));
                      }
                      default:
                      { // main > upper
                        throw new BugReportException("DateInterval::construct:" +
                                                   " main value does not lie " +
                                                   "between bounds", true);
                      }
                  }
            }
            // A main value equal to the lower bound is also accepted, as long as it stays below
            // the upper bound.
            case 0:
                { // lower == main
                  switch (RealMath.compare(mainBound, upperBound))
                  {
                      case -1:
                      { // lower < main < upper
                        return new DateInterval(new CalendarDate
                                                (lowerBound), new CalendarDate
                                                (mainBound), new CalendarDate
                                                (upperBound));
                      }
                      default:
                      { // main > upper
                        throw new BugReportException("DateInterval::construct:" +
                                                   " main value does not lie " +
                                                   "between bounds", true);
                      }
                  }
                }
            default:
                { // lower > main
                  throw new BugReportException("DateInterval::construct: main " +
                                             "value does not lie between " +
                                             "bounds", true);
                }
        } // switch
    } // createInterval

    /**
     * The accessors return the stored parts themselves; mainValue returns null for a two-valued
     * interval.
     */
    public JulianDate lowerValue()
    {
        return lowerPart;
    }

    public JulianDate upperValue()
    {
        return upperPart;
    }

    public JulianDate mainValue()
    {
        return mainPart;
    }
    
    public RealValue getJulian()
    {
    	try
    	{
        	// The parts are converted on every call, and each CalendarDate caches its own Julian
        	// value.
        	if (mainPart == null)
            	return RealInterval.create(lowerPart.getJulian(), upperPart.getJulian());
        	else
            	return RealInterval.createTernaryDefault(lowerPart.getJulian(), 
            		mainPart.getJulian(), upperPart.getJulian());
        } catch (NumericException nfe)
        {
        	// On NumericException the message is printed and null is returned, so callers must
        	// check for null.
        	System.err.println("DateInterval.getJulian threw error: " + nfe);
        	
        	return null;
        }
    }
    
    /**
     * getMain, getUpper and getLower satisfy Interval with Object results and return the same
     * parts as the typed accessors.
     */
    public Object getMain()
    {
    	return this.mainValue();
    }
    
    public Object getUpper()
    {
    	return this.upperValue();
    }
    
    public Object getLower()
    {
    	return this.lowerValue();
    }
    

} // class DateInterval
