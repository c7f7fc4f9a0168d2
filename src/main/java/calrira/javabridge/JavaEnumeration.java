package calrira.javabridge;

import calrira.expr.Environment;
import calrira.expr.ExpressionException;
import calrira.expr.EnumerableExpression;
import calrira.expr.Expression;
import calrira.expr.Enumerator;

import java.util.Enumeration;

/**
 * A wrapper for a Java enumeration.  This will just call
 * hasMoreElements() and nextElement() on the underlying
 * Enumeration.
 *
 */
public class JavaEnumeration extends JavaObjectValue implements EnumerableExpression
{
    public JavaEnumeration( java.util.Enumeration enumeration )
    {
        super( enumeration );
    }


    /**
     * Returns the underlying Java enumeration as an EnumerationIterator.
     */
    public Enumerator enumerate( Environment env ) throws ExpressionException
    {
        // Every call wraps the same underlying Enumeration, which cannot be rewound, so a second
        // enumeration continues where the first one stopped.
        return new EnumerationIterator( (java.util.Enumeration) getObject() );
    }


    /**
     * This is an enumerator that will return every element in the
     * Enumeration.
     */
    private static class EnumerationIterator implements Enumerator
    {
        private Enumeration enumeration;

        public EnumerationIterator( Enumeration enumeration )
        {
            this.enumeration = enumeration;
        }

        public Expression nextMatch( Environment env ) throws ExpressionException
        {
            if ( enumeration == null )
                return null;

            if ( !enumeration.hasMoreElements() ) {
                // Dropping the reference once it is exhausted makes later calls return null
                // without touching the Enumeration again.
                enumeration = null;
                return null;
            } else {
                Object obj = enumeration.nextElement();
                return JavaMapper.fromJava( obj );
            }
        }

        public void release()
        {
            // After release, nextMatch always returns null.
            enumeration = null;
        }
    }
}
