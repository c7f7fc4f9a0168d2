package calrira.expr;

// Interface to implement for an object holding a compiled regular expression.

public interface Regexp {
	// The name for a Regexp expression
	public static final String REGEXP_NAME = "Regexp";

	// Returns the compiled pattern.
	public b.a.a.b.a.g getPattern();

	public boolean isAnchored();

}
