/*
 * Exposes an interval's lower, upper and main values as untyped Objects.
 */
package calrira.interval;

public interface Interval {
    public Object getLower();

    public Object getUpper();


    public Object getMain();
}
