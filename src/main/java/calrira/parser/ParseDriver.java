package calrira.parser;

public class ParseDriver extends a.a.d {
    // Parser table unpacked from its string encoding
    protected static final short[][] tableData = a.a.d.a(new String[]{""});
}
