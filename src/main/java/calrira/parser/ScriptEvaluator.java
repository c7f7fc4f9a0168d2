/*
 * Turns the text of queued ScriptSources into CUP symbols in three layers. scanRaw cuts characters
 * into raw tokens, plus NEWLINE and END_OF_TEXT markers. scanOne rewrites that stream, dropping,
 * adding and renaming symbols according to the last two symbols given and the open brackets. give
 * records each emitted symbol on the pending queue that next_token drains. Each source's text is
 * read whole into a Frame on a stack, so an included file is finished before its includer resumes.
 * The tracking fields are shared by all frames and are reset only when a top-level source ends.
 */
package calrira.parser;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;

import calrira.expr.ComparisonType;
import calrira.expr.Environment;
import calrira.expr.ParseException;
import calrira.interval.DecimalNumber;
import calrira.interval.DevanagariNumberParser;
import calrira.interval.NumericValue;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The scanner of the parser.  It reads the queued sources one after the
 * other and turns their text into the terminal symbols of the grammar
 * (src/main/cup/calrira.cup), numbered as in ParserSymbols.
 *
 * <P>Each symbol has the line (from 1) as left and the column (from 0) as
 * right.  Symbols without a value of their own carry the source they came
 * from, and so does the end-of-input symbol, whose left and right are -1;
 * ParseDriver.describeError reopens that source to show the line.
 *
 * <P>A line end ends a statement like ";" does, and a run of them gives one
 * SEMI.  Inside ( ) and [ ] a line end counts only after a comma.  Where the
 * grammar wants a SEMI that the text need not write (after "try" and a
 * statement-starting "do", before "finally", after the "{" of a class,
 * interface or transformations declaration, before a "}" that closes a
 * block, between a loop label and its loop, and at the end of a source) one
 * is added.
 *
 * <P>"use name" at the start of a statement gives a USE_FILE symbol; the
 * action for it calls addImport, which loads the file through the
 * Environment's SourceLoader and reads it next.
 */
public class ScriptEvaluator implements Scanner, ParserSymbols
{
    /** Raw symbol numbers for a line end and the end of a source's text. */
    private static final int NEWLINE = -2;
    /**
     * Negative so they cannot clash with the grammar's symbol numbers; scanOne consumes both and
     * never gives them to the parser.
     */
    private static final int END_OF_TEXT = -3;

    /** The keywords and the symbols they give. */
    private static final Hashtable keywords = new Hashtable();

    static
    {
        keyword("return", RETURN);
        keyword("next", NEXT);
        keyword("break", BREAK);
        keyword("for", FOR);
        keyword("multifor", MULTIFOR);
        keyword("in", IN);
        keyword("do", DO);
        keyword("while", WHILE);
        keyword("if", IF);
        keyword("then", THEN);
        keyword("else", ELSE);
        keyword("try", TRY);
        keyword("finally", FINALLY);
        keyword("new", NEW);
        keyword("class", CLASS);
        keyword("interface", INTERFACE);
        keyword("implements", IMPLEMENTS);
        keyword("transformations", TRANSFORMATIONS);
        keyword("var", VAR);
        keyword("is", IS);
        keyword("eval", EVAL);
        keyword("unsafeEval", UNSAFE_EVAL);
        keyword("noEval", NOEVAL);
        keyword("undef", UNDEF);
        // Because "i" is always looked up here first, the word i alone never reaches the parser as
        // an IDENTIFIER.
        keyword("i", IMAGINARY_UNIT);
        keyword("to", RANGE_SEP);
        // "a to b step c": the second separator of a range.
        keyword("step", RANGE_SEP);
        keyword("and", AND_KW);
        keyword("or", OR);
        keyword("xor", XOR);
        keyword("bitAnd", BIT_AND);
        keyword("bitOr", BIT_OR);
        keyword("bitXor", BIT_XOR);
        keyword("conforms", CONFORMS);
        // The keyword per gives LOW_DIVIDE, unlike the divide-sign operator, which gives PER.
        keyword("per", LOW_DIVIDE);
        keyword("mod", MOD_KW);
        keyword("div", DIV);
        keyword("not", NOT);
        keyword("squared", SQUARED);
        keyword("cubed", CUBED);
        keyword("square", SQUARE);
        keyword("cubic", CUBIC);
    }

    private static void keyword(String word, int sym)
    {
        keywords.put(word, Integer.valueOf(sym));
    }

    /**
     * A source being read: its whole text, the read position and the
     * brackets open in it.
     */
    private static class Frame
    {
        ScriptSource source;
        String text;
        /**
         * Index of the next unread character in text; advance keeps line and column in step with
         * it.
         */
        int pos = 0;
        int line = 1;
        int column = 0;
        /** Where the last token read ends. */
        int endLine = 1;
        /**
         * Set in scanOne after each real token and used as the position of END_OF_TEXT, so an
         * error at the end points at text that exists.
         */
        int endColumn = 0;
        /** True if a "use" in another source brought this one in. */
        boolean included;
        /** The open brackets, innermost last. */
        Stack brackets = new Stack();
    }

    /** An open bracket: '(', '[' or '{'. */
    private static class Bracket
    {
        char kind;
        /** For '{': true if it opens a function literal like {|x| ...}. */
        boolean lambda;
        /** For '{': true if a SEMI was given directly inside it. */
        boolean separated;

        Bracket(char kind)
        {
            this.kind = kind;
        }
    }

    /** The Environment whose SourceLoader serves "use". */
    private Environment environment;

    /** The sources waiting to be read. */
    private Vector sources = new Vector();

    /** The sources being read; an included one sits above its includer. */
    private Stack frames = new Stack();

    /** Symbols made ahead of time, given out before anything else. */
    private Vector pending = new Vector();

    /** Raw symbols read ahead of time (the parts of a regular expression). */
    private Vector rawPending = new Vector();

    /** The last source that was read, carried by the end-of-input symbol. */
    private ScriptSource lastSource;

    /** The numbers of the last two symbols given out, -1 if none. */
    private int last = -1;
    private int beforeLast = -1;

    /** True if a SEMI must come before the next symbol. */
    private boolean semiNeeded;

    /** True from "for" or "multifor" up to the "=" or "in" of the loop. */
    private boolean forHeader;
    /**
     * The bracket depth at the for keyword; an "=" turns into IN only at this depth, so an "="
     * inside brackets within the header stays ASSIGN.
     */
    private int forDepth;

    /** True while the head of a class, interface or rule set is read. */
    private boolean declarationHeader;

    /** The '{' just given out, to be told by the next symbol whether it opens a function literal. */
    private Bracket unclassified;

    /**
     * Creates a scanner that reads the given source first.
     */
    public ScriptEvaluator(ScriptSource source, Environment env)
    {
        // The source is only queued here; nothing is read until the first call to next_token.
        environment = env;
        addSource(source);
    }

    /**
     * Queues a source to be read after the ones already queued.
     */
    public void addSource(ScriptSource source)
    {
        sources.addElement(source);
    }

    /**
     * Drops whatever is queued or half read, and reads the given source next.
     */
    public void setSource(ScriptSource source)
    {
        // Symbols already made ahead are dropped as well, so nothing from the old text can reach
        // the parser after the switch.
        sources.removeAllElements();
        frames.removeAllElements();
        pending.removeAllElements();
        rawPending.removeAllElements();
        resetState();
        addSource(source);
    }

    /**
     * Reads the named file next, before the rest of the current source; the
     * action for "use" calls this.  A file already read is not read again.
     */
    public void addImport(String name)
        throws CannotIncludeException, ParseException
    {
        // The including source is passed to the loader together with the environment.
        ScriptSource current = getCurrentSource();
        ScriptSource included;

        try
        {
            included = environment.getSourceLoader().loadSource(name, null, current, environment);
        }
        catch (AlreadyIncludedException e)
        {
            // A repeated use of the same file is skipped without an error.
            return;
        }

        if (included == null)
            throw new CannotIncludeException(name, "File not found.");

        // Pushed above the current frame, so the included text is scanned next and the includer
        // resumes where it stopped; included set to true keeps the shared state when it ends.
        openFrame(included, true);
    }

    /**
     * Returns the source being read, or the last one read if none is.
     */
    public ScriptSource getCurrentSource()
    {
        return frames.empty() ? lastSource : ((Frame) frames.peek()).source;
    }

    /**
     * Returns the next symbol.  When every queued source has been read, this
     * is the end-of-input symbol, until another source is queued.
     */
    public Symbol next_token() throws Exception
    {
        // Loops because scanOne may add nothing, for example for a dropped line end or a repeated
        // ";". Once no sources or frames remain it always adds EOF, so the loop ends.
        while (pending.isEmpty())
            scanOne();

        // First in, first out: scanOne can add several symbols at once, such as an inserted SEMI
        // and then the token, and they leave in that order.
        Symbol s = (Symbol) pending.elementAt(0);
        pending.removeElementAt(0);
        return s;
    }

    /**
     * Reads one raw symbol and puts what it gives (possibly nothing) on the
     * pending list.
     */
    private void scanOne() throws Exception
    {
        // At most one queued source is opened per call.
        if (frames.empty())
        {
            if (sources.isEmpty())
            {
                // Given again on every call while nothing is queued, so the parser can ask
                // repeatedly.
                pending.addElement(new Symbol(EOF, -1, -1, lastSource));
                return;
            }

            ScriptSource next = (ScriptSource) sources.elementAt(0);
            sources.removeElementAt(0);
            openFrame(next, false);
        }

        Frame f = (Frame) frames.peek();
        Symbol raw = scanRaw(f);
        // Line ends and the end of text do not move the end mark, so it stays just after the last
        // real token.
        if (raw.sym != NEWLINE && raw.sym != END_OF_TEXT)
        {
            f.endLine = f.line;
            f.endColumn = f.column;
        }

        switch (raw.sym)
        {
        case END_OF_TEXT:
            // Every source ends its last statement.
            if (last != SEMI)
                give(new Symbol(SEMI, raw.left, raw.right, f.source));
            // Popped only after the SEMI is given, because give reads the top frame's brackets.
            frames.pop();
            // An included file leaves last and the other state as they are, so the includer
            // continues after its use; a top-level source starts the next one fresh.
            if (!f.included)
                resetState();
            return;

        case NEWLINE:
            // Inside ( or [ a line end is dropped unless the last symbol is a comma; after a comma
            // it goes on to the checks below and can become a SEMI.
            if (innermostIsParenOrBracket(f) && last != COMMA)
                return;
            // Folds a run of line ends, and line ends before anything was given, into at most one
            // SEMI.
            if (last == SEMI || last == -1)
                return;
            // After these the statement goes on, on the next line.
            if (last == THEN || last == ELSE || last == FINALLY || (last == DO && !semiNeeded) ||
                last == IN || last == ASSIGN || last == ARROW || last == PLUS || last == MINUS ||
                last == TIMES || last == DIVIDE || last == CARET || last == AND ||
                last == AND_KW || last == XOR || last == COMPARISON || last == RANGE_SEP)
                return;
            // Example: "x = 1" newline "y = 2" gives x = 1 SEMI y = 2, while "x =" newline "1"
            // gives no SEMI because last is ASSIGN.
            give(new Symbol(SEMI, raw.left, raw.right, f.source));
            return;

        case SEMI:
            // A ";" right after a SEMI is dropped, so "a;" newline ";b" reaches the parser with a
            // single SEMI.
            if (last == SEMI)
                return;
            give(raw);
            return;

        default:
            break;
        }

        // The renames below also change raw.sym, because raw is the object give sends on. In "for
        // i = 1 to 10" the "=" becomes IN, and in 2^+3 the + becomes PREFIX_NOOP.
        int sym = raw.sym;

        // Symbols whose meaning depends on what came before.
        if (sym == ASSIGN && forHeader && f.brackets.size() == forDepth)
            sym = raw.sym = IN;
        else if (sym == PLUS && last == CARET)
            sym = raw.sym = PREFIX_NOOP;

        // A SEMI owed after try, a leading do or a declaration's { comes before the next token,
        // whatever that token is.
        if (semiNeeded)
            give(new Symbol(SEMI, raw.left, raw.right, f.source));

        // A label and its loop: "name:" then a line end, and for "while" one more.
        if (sym == FOR || sym == MULTIFOR || sym == WHILE || sym == DO)
        {
            if (last == COLON)
                give(new Symbol(SEMI, raw.left, raw.right, f.source));
            // Because the give just above updates last and beforeLast, "name: while" and "name:"
            // newline "while" both reach the parser as COLON SEMI SEMI WHILE; for and do get one
            // SEMI either way.
            if (sym == WHILE && last == SEMI && beforeLast == COLON)
                give(new Symbol(SEMI, raw.left, raw.right, f.source));
        }

        // Computed after the inserted SEMIs, so a keyword that follows one counts as starting a
        // statement.
        boolean statementStart = (last == -1 || last == SEMI || last == LBRACE);

        switch (sym)
        {
        case FINALLY:
            // "} finally" on one line gets a SEMI before finally, since last is then RBRACE.
            if (last != SEMI)
                give(new Symbol(SEMI, raw.left, raw.right, f.source));
            break;

        case RBRACE:
            if (!f.brackets.empty())
            {
                Bracket b = (Bracket) f.brackets.peek();
                // A block's closing brace gets a SEMI before it unless one is already there or the
                // block is empty. A function literal such as {|x| x+1} gets one only if a SEMI was
                // given inside it, so a one-expression literal stays an expression.
                if (b.kind == '{' && (!b.lambda || b.separated) &&
                    last != SEMI && last != LBRACE)
                    give(new Symbol(SEMI, raw.left, raw.right, f.source));
            }
            break;

        default:
            break;
        }

        give(raw);

        switch (sym)
        {
        case TRY:
            // The body of try must start after a SEMI, which the semiNeeded check adds before the
            // next token.
            semiNeeded = true;
            break;

        case DO:
            // "do" starting a statement begins a do ... while loop.
            if (statementStart)
                semiNeeded = true;
            break;

        case FOR:
        case MULTIFOR:
            // Stays set until give sees a SEMI, IN or DO, so only the first "=" at that depth
            // turns into IN.
            forHeader = true;
            forDepth = f.brackets.size();
            break;

        case INTERFACE:
        case TRANSFORMATIONS:
        case CLASS:
            // Only a class, interface or transformations that starts a statement opens a
            // declaration head; give closes it at the first symbol that cannot belong to the head.
            if (statementStart)
                declarationHeader = true;
            break;

        default:
            break;
        }
    }

    /**
     * Gives out a symbol, keeping track of the brackets and of the symbols
     * that came before.
     */
    private void give(Symbol s)
    {
        // Reads the top frame, so every give must happen before its frame is popped.
        Frame f = (Frame) frames.peek();
        int sym = s.sym;

        if (unclassified != null)
        {
            // The symbol right after a { decides its kind: a bar, || or [ marks a function literal
            // such as {|x| ...}, and anything else, SEMI included, marks a block.
            unclassified.lambda = (sym == BAR || sym == OR || sym == LBRACKET);
            unclassified = null;
        }

        switch (sym)
        {
        case SEMI:
            // A SEMI ends any open for header or declaration head and pays off a pending
            // semiNeeded.
            semiNeeded = false;
            forHeader = false;
            declarationHeader = false;
            if (!f.brackets.empty())
            {
                Bracket b = (Bracket) f.brackets.peek();
                // Records that this { holds a separator directly inside it; the RBRACE rule in
                // scanOne reads the mark.
                if (b.kind == '{')
                    b.separated = true;
            }
            break;

        case LBRACE:
        {
            Bracket b = new Bracket('{');
            // A declaration's { gets no function-literal test; its members must start after a
            // SEMI, which is given before the next token.
            if (declarationHeader)
            {
                // The members of a declaration start on a new line.
                declarationHeader = false;
                semiNeeded = true;
            }
            else
                unclassified = b;
            f.brackets.push(b);
            break;
        }

        case LPAREN:
        case CALL_OPEN:
            // CALL_OPEN pushes a '(' just as LPAREN does, so that the following ) pops it.
            f.brackets.push(new Bracket('('));
            break;

        case LBRACKET:
            f.brackets.push(new Bracket('['));
            break;

        case RBRACE:
        case RPAREN:
        case RBRACKET:
            // With no open bracket the closer is still given to the parser and the stack stays
            // empty.
            if (!f.brackets.empty())
                f.brackets.pop();
            break;

        case IN:
        case DO:
            // IN or DO ends the for header, so a later "=" in the body stays ASSIGN.
            forHeader = false;
            break;

        default:
            break;
        }

        // Names, implements, commas and the declaring keywords keep a head open, so "class A
        // implements B, C {" reaches its { with declarationHeader still set.
        if (declarationHeader && sym != IDENTIFIER && sym != IMPLEMENTS && sym != COMMA &&
            sym != CLASS && sym != INTERFACE && sym != TRANSFORMATIONS)
            declarationHeader = false;

        // Updated for every symbol, inserted SEMIs included, so the rules in scanOne see exactly
        // what the parser received.
        beforeLast = last;
        last = sym;
        pending.addElement(s);
    }

    /** Forgets what came before, at the start of a new source. */
    private void resetState()
    {
        // Bracket stacks live in the frames and pending symbols stay queued; only the tracking
        // fields are cleared.
        last = -1;
        beforeLast = -1;
        semiNeeded = false;
        forHeader = false;
        declarationHeader = false;
        unclassified = null;
    }

    /** Reads the whole text of a source and starts reading it. */
    private void openFrame(ScriptSource source, boolean included) throws CannotIncludeException
    {
        // The whole text is read up front, so scanning can look ahead any distance with peek and
        // indexOf.
        StringBuffer sb = new StringBuffer();
        try
        {
            Reader in = source.openReader();
            char[] buf = new char[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                sb.append(buf, 0, n);
            in.close();
        }
        catch (IOException e)
        {
            // A read failure is reported as CannotIncludeException, for top-level sources as well
            // as included ones.
            throw new CannotIncludeException(source.toString(), e.toString());
        }

        Frame f = new Frame();
        f.source = source;
        f.text = new String(sb);
        f.included = included;
        frames.push(f);
        // lastSource follows the most recently opened source and is not set back when an included
        // frame ends.
        lastSource = source;
    }

    private boolean innermostIsParenOrBracket(Frame f)
    {
        if (f.brackets.empty())
            return false;
        char k = ((Bracket) f.brackets.peek()).kind;
        return k == '(' || k == '[';
    }

    //================ Reading the text ================

    /** Returns the character at offset ahead of the position, or 0 past the end. */
    private static char peek(Frame f, int ahead)
    {
        int p = f.pos + ahead;
        // Returning 0 past the end lets callers test characters without bounds checks;
        // isIdentifierStart rejects 0 as well.
        return (p < f.text.length()) ? f.text.charAt(p) : 0;
    }

    /** Moves past one character, counting lines and columns. */
    private static char advance(Frame f)
    {
        char c = f.text.charAt(f.pos++);
        // Only \n counts as a line end; a \r before it is skipped as a space by scanRaw.
        if (c == '\n')
        {
            f.line++;
            f.column = 0;
        }
        else
            f.column++;
        return c;
    }

    private static boolean startsWith(Frame f, String s)
    {
        return f.text.startsWith(s, f.pos);
    }

    /** Moves past n characters. */
    private static void skip(Frame f, int n)
    {
        for (int i = 0; i < n; i++)
            advance(f);
    }

    private static boolean isDevanagariDigit(char c)
    {
        // Ten consecutive code points starting at DEVANAGARI_ZERO.
        return c >= DevanagariNumberParser.DEVANAGARI_ZERO && c <= DevanagariNumberParser.DEVANAGARI_ZERO + 9;
    }

    private static boolean isIdentifierStart(char c)
    {
        // _ is excluded here because scanRaw reads a leading underscore as a pattern variable.
        return c != '_' && c != 0 && Character.isJavaIdentifierStart(c);
    }

    /** True if the four characters of s from the given offset are hex digits. */
    private static boolean isHex4(String s, int from)
    {
        // The caller must make sure that four characters exist; scanString checks f.pos + 5 <=
        // length first.
        for (int i = 0; i < 4; i++)
            if (Character.digit(s.charAt(from + i), 16) < 0)
                return false;
        return true;
    }

    /**
     * Reads the next raw symbol of a source: a token, a line end (NEWLINE)
     * or the end of its text (END_OF_TEXT).
     */
    private Symbol scanRaw(Frame f) throws Exception
    {
        // Regex parts read ahead come out first, so SUBST_REPLACEMENT and REGEX_FLAGS follow REGEX
        // without any new scanning.
        if (!rawPending.isEmpty())
        {
            Symbol s = (Symbol) rawPending.elementAt(0);
            rawPending.removeElementAt(0);
            return s;
        }

        // Skip spaces, comments and escaped line ends.
        while (f.pos < f.text.length())
        {
            char c = peek(f, 0);
            if (c == ' ' || c == '\t' || c == '\r' || c == '\f')
                advance(f);
            else if (c == '\\' && (peek(f, 1) == '\n' || (peek(f, 1) == '\r' && peek(f, 2) == '\n')))
            {
                // A backslash at the end of a line joins the next line to it.
                advance(f);
                // Skips the backslash, any \r and the \n without making a NEWLINE, so the next
                // line continues the statement; advance still counts the line.
                while (peek(f, 0) != '\n')
                    advance(f);
                advance(f);
            }
            else if (c == '/' && peek(f, 1) == '/')
            {
                // A // comment stops before the \n, so the line end still gives its NEWLINE.
                while (f.pos < f.text.length() && peek(f, 0) != '\n')
                    advance(f);
            }
            else if (c == '/' && peek(f, 1) == '*')
            {
                skip(f, 2);
                while (f.pos < f.text.length() && !startsWith(f, "*/"))
                    advance(f);
                if (f.pos < f.text.length())
                    skip(f, 2);
            }
            else
                break;
        }

        // Start of the token after the skipping; it becomes the symbol's left and right.
        int line = f.line;
        int column = f.column;

        // The end is placed just after the last token, on a line that exists.
        if (f.pos >= f.text.length())
            return new Symbol(END_OF_TEXT, f.endLine, f.endColumn, f.source);

        char c = peek(f, 0);

        if (c == '\n')
        {
            advance(f);
            return new Symbol(NEWLINE, line, column, f.source);
        }

        // Numbers.
        if (Character.isDigit(c) && c < 128 || (c == '.' && Character.isDigit(peek(f, 1)) && peek(f, 1) < 128))
            return scanNumber(f, line, column);

        if (isDevanagariDigit(c))
        {
            int start = f.pos;
            while (isDevanagariDigit(peek(f, 0)))
                advance(f);
            // Only Devanagari digits are read here, so the result is always an INTEGER with no
            // point or exponent.
            return new Symbol(INTEGER, line, column,
                              DevanagariNumberParser.parse(f.text.substring(start, f.pos)));
        }

        // Names and keywords.
        if (isIdentifierStart(c))
        {
            int start = f.pos;
            while (f.pos < f.text.length() && Character.isJavaIdentifierPart(peek(f, 0)))
                advance(f);
            String word = f.text.substring(start, f.pos);

            // use is special only where a statement can start; elsewhere, or when scanUse returns
            // null, the word goes on as an identifier.
            if (word.equals("use") && (last == -1 || last == SEMI || last == LBRACE))
            {
                Symbol use = scanUse(f, line, column);
                if (use != null)
                    return use;
            }

            // bitAnd, bitOr and bitXor right before "[" call the built-in functions of
            // the same names, as bitNot and bitNand do.
            Integer k = (Integer) keywords.get(word);
            if (k != null && !(word.startsWith("bit") && peek(f, 0) == '['))
                return new Symbol(k.intValue(), line, column, f.source);

            ComparisonType ct = ComparisonType.fromSymbol(word);
            // Only capitalised three-letter words that ComparisonType knows become comparisons;
            // the same word in lower case stays a name.
            if (ct != null && word.length() == 3 && Character.isUpperCase(word.charAt(0)))
                return new Symbol(COMPARISON, line, column, ct);

            return new Symbol(IDENTIFIER, line, column, word);
        }

        // Pattern variables: _name.
        if (c == '_')
        {
            // The underscore is dropped from the value, so _x gives PATTERN_VAR "x" and a lone _
            // gives an empty name.
            advance(f);
            int start = f.pos;
            while (f.pos < f.text.length() && Character.isJavaIdentifierPart(peek(f, 0)))
                advance(f);
            return new Symbol(PATTERN_VAR, line, column, f.text.substring(start, f.pos));
        }

        switch (c)
        {
        case '"':
        {
            String s = scanString(f);
            if (s == null)
                return unclosed(f, line, column);
            return new Symbol(STRING, line, column, s);
        }

        case '#':
        {
            // ###...### gives a format and #...# a date, and the closing delimiter must match the
            // opening one.
            boolean format = startsWith(f, "###");
            skip(f, format ? 3 : 1);
            String s = readUntil(f, format ? "###" : "#");
            if (s == null)
                return unclosed(f, line, column);
            return new Symbol(format ? DATE_FORMAT : DATE, line, column, s);
        }

        case '%':
            // % starts a regex only as %r/ or %s/; otherwise it is MOD, so "a % b" still works.
            if ((peek(f, 1) == 'r' || peek(f, 1) == 's') && peek(f, 2) == '/')
                return scanRegex(f, line, column);
            advance(f);
            return new Symbol(MOD, line, column, f.source);

        case ';':
            advance(f);
            return new Symbol(SEMI, line, column, f.source);

        case '(':
        {
            // Empty parentheses call the function that the expression before them gives.
            int p = f.pos + 1;
            while (p < f.text.length() && (f.text.charAt(p) == ' ' || f.text.charAt(p) == '\t'))
                p++;
            advance(f);
            if (p < f.text.length() && f.text.charAt(p) == ')')
                return new Symbol(CALL_OPEN, line, column, f.source);
            return new Symbol(LPAREN, line, column, f.source);
        }

        default:
            break;
        }

        // Operators and punctuation, longest first.
        for (int i = 0; i < operators.length; i++)
        {
            // The first match wins, so "==" must stay before "=" for "a == b" not to read as two
            // assignments.
            if (startsWith(f, operators[i]))
            {
                skip(f, operators[i].length());
                int sym = operatorSymbols[i];
                // Comparison operators carry their ComparisonType as the value; all other
                // operators carry the source.
                if (sym == COMPARISON)
                    return new Symbol(COMPARISON, line, column, ComparisonType.fromSymbol(operators[i]));
                return new Symbol(sym, line, column, f.source);
            }
        }

        // A character that begins no symbol is given to the parser as an error.
        advance(f);
        // The character is consumed, so the next call does not meet it again.
        return new Symbol(error, line, column, f.source);
    }

    /**
     * A string, date or regular expression that is not closed is given to the
     * parser as an error where it starts, and the rest of the text is skipped.
     */
    private Symbol unclosed(Frame f, int line, int column)
    {
        // After this the next raw symbol is END_OF_TEXT, so one unclosed quote gives a single
        // error.
        while (f.pos < f.text.length())
            advance(f);
        return new Symbol(error, line, column, f.source);
    }

    /** The operators, longest first where one begins another, and their symbols. */
    private static final String[] operators =
    {
        "::-", "::=", ":->", ":=", ":-", ":",
        "===", "=!=", "=!>", "==", "=~", "=",
        "<=>", "<->", "<=", "<",
        ">=", ">",
        "!=", "!",
        "->", "-",
        "&&", "||", "|",
        "+", "*", "/", "^", "\u00f7", "\u2190", "\u00b2", "\u00b3",
        ".", ",", "@", "?", ")", "[", "]", "{", "}"
    };

    /**
     * Parallel to operators: entry i is the symbol for operators[i], so an insertion must go at
     * the same index in both arrays.
     */
    private static final int[] operatorSymbols =
    {
        DEF_PREFIX, DEF_IGNORED, DEF_FORMAT, DEFINE, DEF_UNIT, COLON,
        SOLVE_EQ, DEF_BASE, DEF_DIMENSION, COMPARISON, MATCH_OP, ASSIGN,
        SPACESHIP, RULE_ARROW, COMPARISON, COMPARISON,
        COMPARISON, COMPARISON,
        COMPARISON, BANG,
        ARROW, MINUS,
        AND, OR, BAR,
        PLUS, TIMES, DIVIDE, CARET, PER, ASSIGN_ALT, SQUARED, CUBED,
        DOT, COMMA, AT, QUESTION, RPAREN, LBRACKET, RBRACKET, LBRACE, RBRACE
    };

    /**
     * Reads a number: an integer (also 0x.., 0o.., 0b..), a decimal with a
     * point, or a number with an exponent.
     */
    private Symbol scanNumber(Frame f, int line, int column)
    {
        char c1 = Character.toLowerCase(peek(f, 1));
        // A prefix counts only if at least one digit of its radix follows; "0b2" falls back to the
        // decimal path, which reads just the 0.
        if (peek(f, 0) == '0' && (c1 == 'x' || c1 == 'o' || c1 == 'b'))
        {
            int radix = (c1 == 'x') ? 16 : (c1 == 'o') ? 8 : 2;
            int start = f.pos + 2;
            int p = start;
            while (p < f.text.length() && Character.digit(f.text.charAt(p), radix) >= 0)
                p++;
            if (p > start)
            {
                skip(f, p - f.pos);
                // Only the digits after the prefix are parsed, in that radix, so 0xff gives 255.
                return new Symbol(INTEGER, line, column,
                                  NumericValue.parse(f.text.substring(start, p), radix));
            }
        }

        int start = f.pos;
        boolean point = false;
        boolean exponent = false;

        while (Character.isDigit(peek(f, 0)) && peek(f, 0) < 128)
            advance(f);

        // A point needs a digit after it, so in "1.foo" or "1..5" the point is left for the DOT
        // operator.
        if (peek(f, 0) == '.' && Character.isDigit(peek(f, 1)) && peek(f, 1) < 128)
        {
            point = true;
            advance(f);
            while (Character.isDigit(peek(f, 0)) && peek(f, 0) < 128)
                advance(f);
        }

        char e = peek(f, 0);
        if (e == 'e' || e == 'E')
        {
            // n covers the e and an optional sign; the exponent is read only if a digit follows,
            // so in "3ex" the e is left for the identifier that follows.
            int n = 1;
            if (peek(f, 1) == '+' || peek(f, 1) == '-')
                n = 2;
            if (Character.isDigit(peek(f, n)) && peek(f, n) < 128)
            {
                exponent = true;
                skip(f, n);
                while (Character.isDigit(peek(f, 0)) && peek(f, 0) < 128)
                    advance(f);
            }
        }

        String text = f.text.substring(start, f.pos);

        // An exponent makes a REAL, a point alone a DECIMAL, and anything else an INTEGER: 2.5e3,
        // 2.5 and 25 give one of each.
        if (exponent)
            return new Symbol(REAL, line, column, new DecimalNumber(text));
        if (point)
            return new Symbol(DECIMAL, line, column, new DecimalNumber(text));
        return new Symbol(INTEGER, line, column, NumericValue.parse(text, 10));
    }

    /**
     * Reads a string literal.  The escapes \" \\ \n \t \r and \\uXXXX are
     * replaced; any other backslash is kept, for the interpolation to read.
     * Returns null if the text ends first.
     */
    private String scanString(Frame f)
    {
        advance(f);
        StringBuffer sb = new StringBuffer();

        while (true)
        {
            if (f.pos >= f.text.length())
                return null;

            char c = advance(f);
            if (c == '"')
                break;

            // A backslash as the very last character falls through to the plain append, and the
            // next pass of the loop returns null.
            if (c == '\\' && f.pos < f.text.length())
            {
                char n = peek(f, 0);
                if (n == '"' || n == '\\')
                {
                    advance(f);
                    sb.append(n);
                }
                else if (n == 'n')
                {
                    advance(f);
                    sb.append('\n');
                }
                else if (n == 't')
                {
                    advance(f);
                    sb.append('\t');
                }
                else if (n == 'r')
                {
                    advance(f);
                    sb.append('\r');
                }
                else if (n == 'u' && f.pos + 5 <= f.text.length() && isHex4(f.text, f.pos + 1))
                {
                    advance(f);
                    // The four digits become one UTF-16 unit, so a character outside the Basic
                    // Multilingual Plane needs two escapes.
                    sb.append((char) Integer.parseInt(f.text.substring(f.pos, f.pos + 4), 16));
                    skip(f, 4);
                }
                else
                    sb.append(c);
            }
            else
                sb.append(c);
        }

        return new String(sb);
    }

    /**
     * Reads the text up to the closing delimiter and moves past it.  Returns
     * null if there is none.
     */
    private String readUntil(Frame f, String end)
    {
        // There is no escape for the delimiter, so "#a#b#" ends the date at the second #.
        int close = f.text.indexOf(end, f.pos);
        if (close < 0)
            return null;
        String s = f.text.substring(f.pos, close);
        skip(f, close - f.pos + end.length());
        return s;
    }

    /**
     * Reads %r/pattern/flags or %s/pattern/replacement/flags.  The pattern
     * gives REGEX, the replacement SUBST_REPLACEMENT and the flags, if any,
     * REGEX_FLAGS.
     */
    private Symbol scanRegex(Frame f, int line, int column)
    {
        boolean substitution = (peek(f, 1) == 's');
        // Moves past the %, the r or s, and the first /.
        skip(f, 3);

        String pattern = readRegexPart(f);
        if (pattern == null)
            return unclosed(f, line, column);
        if (substitution)
        {
            int replLine = f.line;
            int replColumn = f.column;
            String replacement = readRegexPart(f);
            if (replacement == null)
                return unclosed(f, line, column);
            // The replacement and the flags wait in rawPending, each with its own position, and
            // come out right after REGEX.
            rawPending.addElement(new Symbol(SUBST_REPLACEMENT, replLine, replColumn, replacement));
        }

        int flagsLine = f.line;
        int flagsColumn = f.column;
        int start = f.pos;
        // The flags are the letters right after the closing /; when there are none, no REGEX_FLAGS
        // symbol is made.
        while (Character.isLetter(peek(f, 0)))
            advance(f);
        if (f.pos > start)
            rawPending.addElement(new Symbol(REGEX_FLAGS, flagsLine, flagsColumn, f.text.substring(start, f.pos)));

        return new Symbol(REGEX, line, column, pattern);
    }

    /**
     * Reads up to the next unescaped '/' and moves past it; "\/" gives "/".
     * Returns null if the text ends first.
     */
    private String readRegexPart(Frame f)
    {
        StringBuffer sb = new StringBuffer();
        while (true)
        {
            if (f.pos >= f.text.length())
                return null;
            char c = advance(f);
            if (c == '/')
                break;
            // Only \/ is unescaped; other backslash pairs such as \d stay as written for the
            // pattern.
            if (c == '\\' && peek(f, 0) == '/')
            {
                advance(f);
                sb.append('/');
            }
            else
                sb.append(c);
        }
        return new String(sb);
    }

    /**
     * Reads the name after "use" to the end of the line.  Returns null, and
     * reads nothing, if what follows "use" does not look like a name.
     */
    private Symbol scanUse(Frame f, int line, int column)
    {
        char c = peek(f, 0);
        // use must be followed by a space or tab, so "use[" and "use=" stay names.
        if (c != ' ' && c != '\t')
            return null;

        int p = f.pos;
        while (p < f.text.length() && (f.text.charAt(p) == ' ' || f.text.charAt(p) == '\t'))
            p++;
        // A line end, ;, =, :, [ or ( after the blanks means use is read as a name, as in "use =
        // 3", and nothing has been consumed yet.
        if (p >= f.text.length() || "\n\r;=:[(".indexOf(f.text.charAt(p)) >= 0)
            return null;

        int end = p;
        // The name runs to the line end or ";", so it may hold spaces; trim removes the blanks
        // around it and a \r before the \n.
        while (end < f.text.length() && f.text.charAt(end) != '\n' && f.text.charAt(end) != ';')
            end++;

        String name = f.text.substring(p, end).trim();
        // Quotes are stripped only when both ends have one, so a quoted "util" gives util.
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
            name = name.substring(1, name.length() - 1);

        // Moves to the end of the name but leaves the \n or ";", so the statement still ends
        // there.
        skip(f, end - f.pos);
        return new Symbol(USE_FILE, line, column, name);
    }
}
