/*
 * Returns n! as an exact NumericValue and keeps a shared, lazily grown table of factorials up to
 * maxCacheSize. factorial first extends the table through fillCache. It then either reads the
 * entry or, past the limit, multiplies onward from the last cached value without storing those
 * results.
 */
package calrira.function;

import calrira.interval.RealMath;
import calrira.interval.NumericValue;
import calrira.interval.SmallInteger;

import java.util.Vector;

public class FactorialCache
{
    private static int maxCacheSize = 10000;
    private static Vector cache = null;
    
    public static NumericValue factorial( int n )
    {
        fillCache(n);
        
        // For example, factorial(10003) fills the table up to 10000! and then multiplies that by
        // 10001, 10002 and 10003.
        if ( n <= maxCacheSize )
        	return (NumericValue) cache.elementAt( n );
        else {
        	NumericValue current = (NumericValue) cache.elementAt(maxCacheSize);
        	for (int i = maxCacheSize + 1; i <= n; i++)
        		current = RealMath.multiplyExact(current, NumericValue.fromInt(i));
        	return current;
        }
    }

    /**
     * Synchronized so that only one caller at a time appends to the shared table.
     */
    private static synchronized void fillCache(int maxN)
    {
        int cacheSize;

        if (maxN < 1) // the cache always holds at least 0! and 1!
        	maxN = 1;

        // The table never grows past maxCacheSize, so it holds at most 0! through 10000!.
        if (maxN > maxCacheSize)
        	maxN = maxCacheSize;

        if ( cache == null ) {
            cache = new Vector( maxN + 1 );
            cache.addElement(SmallInteger.ONE);
            cache.addElement(SmallInteger.ONE);
            cacheSize = 2;
        } else {
            cacheSize = cache.size();
            cache.ensureCapacity(maxN + 1);
        }
        
        // Each new entry is the previous one times its index, so growth resumes from the last
        // stored factorial.
        NumericValue current = (NumericValue)cache.elementAt(cacheSize - 1);
        for (int i = cacheSize; i <= maxN; i++) {
        	current = RealMath.multiplyExact(current, NumericValue.fromInt(i));
            cache.addElement( current );
        }
    }
}
