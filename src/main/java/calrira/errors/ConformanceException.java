package calrira.errors;

import calrira.units.Exponents;

/**
 * Thrown when two values do not have the same dimensions where they must,
 * for example when adding meters to seconds.  The dimensions of each side
 * may be given; either may be null.
 */
public class ConformanceException extends CalriraException
{
    private Exponents left;
    private Exponents right;

    public ConformanceException(String message)
    {
        super(message);
    }

    public ConformanceException(String message, Exponents left, Exponents right)
    {
        super(message);
        this.left = left;
        this.right = right;
    }

    public Exponents getLeft() { return left; }

    public Exponents getRight() { return right; }
}
