/*
 * A mutable holder pairing a value with a label, a start-to-end range, an optional step and an
 * enabled flag. The five-argument constructor leaves the step null.
 */
package calrira.graphics;

import calrira.units.Quantity2;

public class LabeledValue
{
    public Object value;
    public String label;
    public Quantity2 start, end, step;

    public boolean enabled;

    public LabeledValue(Object value, String label, Quantity2 start, Quantity2 end, boolean enabled)
    {
        this(value, label, start, end, null, enabled);
    }

    public LabeledValue(Object value, String label, Quantity2 start,
                        Quantity2 end, Quantity2 step, boolean enabled)
    {
        this.value = value;
        this.label = label;
        this.start = start;
        this.end = end;
        this.step = step;
        this.enabled = enabled;
    }
}
