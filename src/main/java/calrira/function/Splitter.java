package calrira.function;

import calrira.expr.StringExpression;

import java.util.Vector;

public class Splitter {

	/** Split the class name of the given expression on a separator. */
	public static calrira.expr.ArrayExpression2 splitLiteral(
			StringExpression cce, String separator) {

		int sep_length = separator.length();
		int idx = 0;
		calrira.expr.ArrayExpression nlist = new calrira.expr.ArrayExpression(1);
		String str = cce.getValue();

		// Last index at which the separator can still start.  An empty
		// separator finds no tokens.
		int lastTry = str.length() - sep_length;

		int hidx = 0;
		while (sep_length > 0 && hidx <= lastTry) {
			hidx = str.indexOf(separator, idx);

			if (hidx == -1)
				break;

			nlist.addChild(new calrira.expr.StringExpression(str.substring(idx, hidx)));
			idx = hidx + sep_length;
		}

		// No tokens were found.  Just return the original expression.
		if (idx == 0)
			nlist.addChild(cce);
		else if (idx - 1 < str.length())
			nlist.addChild(new calrira.expr.StringExpression(str.substring(idx)));

		return nlist;
	}

	/** Split a string on the given pattern. */
	public static Vector splitPattern(String s, org.apache.oro.text.regex.Pattern pat) {
		return org.apache.oro.text.regex.Util.split(new org.apache.oro.text.regex.Perl5Matcher(), pat, s);
	}


	private static final org.apache.oro.text.regex.Pattern EMPTY_PATTERN = calrira.text.RegexExpression.compile("");

	public static Vector splitChars(String s) {
		Vector chars = splitPattern(s, EMPTY_PATTERN);
		// The empty pattern also matches before the first and after the last
		// character, which leaves empty strings at the ends.
		while (chars.removeElement(""))
			;
		return chars;
	}
}
