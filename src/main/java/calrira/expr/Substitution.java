package calrira.expr;

/** We not only want a regular expression but we want to substitute for matches.
*/
public interface Substitution
{
   /** Return the name of the type of this expression */
   public static final String SUBSTITUTION_NAME="Substitution";

	/** Returns the regex pattern */
	public org.apache.oro.text.regex.Pattern getPattern();

	/** Returns the expression we are substituting */
	public org.apache.oro.text.regex.Substitution getSubstitution();

	/** Returns the options */
	public int getOptions();

	/** Should this substitution replace all matches rather
	  * than just the first match? */
	public boolean isGlobal();
}
