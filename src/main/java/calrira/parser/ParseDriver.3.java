package calrira.parser;

public class ParseDriver extends a.a.d {
    /** Parse table unpacked from its string-encoded form. */
    protected static final short[][] table = a.a.d.a(new String[]{""});
}
