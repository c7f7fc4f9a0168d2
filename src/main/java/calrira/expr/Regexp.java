package calrira.expr;

// Interface to implement for an object holding a compiled regular expression.

public interface Regexp {
	// The name for a Regexp expression
	public static final String REGEXP_NAME = "Regexp";

	// Returns the compiled pattern.
	public org.apache.oro.text.regex.Pattern getPattern();

	public boolean isAnchored();

}
