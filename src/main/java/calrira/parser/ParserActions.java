package calrira.parser;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

import calrira.date.JulianDate;
import calrira.date.SimpleDateFormatter;
import calrira.errors.ConformanceException;
import calrira.expr.AddExpression;
import calrira.expr.ArrayExpression;
import calrira.expr.ArrayExpression2;
import calrira.expr.ArrayStatementList;
import calrira.expr.AssignableExpression;
import calrira.expr.AssignmentExpression;
import calrira.expr.BlockPairStatement;
import calrira.expr.BooleanAlgebraExpression;
import calrira.expr.ComparisonExpression;
import calrira.expr.ComparisonType;
import calrira.expr.ConditionEvaluator;
import calrira.expr.ConditionalExpression;
import calrira.expr.ConformsExpression;
import calrira.expr.ConvertExpression;
import calrira.expr.DateExpression;
import calrira.expr.DateFormatterExpression;
import calrira.expr.DereferenceExpression;
import calrira.expr.DivExpression;
import calrira.expr.DoWhileLoop;
import calrira.expr.EvalExpression;
import calrira.expr.Expression;
import calrira.expr.ExpressionCall;
import calrira.expr.FactorialExpression;
import calrira.expr.ForLoop;
import calrira.expr.HelpFunction;
import calrira.expr.LabeledStatement;
import calrira.expr.LiteralExpression;
import calrira.expr.LogicalOperator;
import calrira.expr.MatchExpression;
import calrira.expr.ModulusExpression;
import calrira.expr.MultiForExpression;
import calrira.expr.MultiplyExpression;
import calrira.expr.NewVariableExpression;
import calrira.expr.NoEvalExpression;
import calrira.expr.NonTerminalExpression;
import calrira.expr.NumericExpression;
import calrira.expr.OperatorExpression;
import calrira.expr.PowerExpression;
import calrira.expr.RangeExpression;
import calrira.expr.ReturnExpression;
import calrira.expr.SimpleStatement;
import calrira.expr.SolveExpression;
import calrira.expr.StringExpression;
import calrira.expr.SymbolExpression;
import calrira.expr.ThreeWayComparisonExpression;
import calrira.expr.UndefinedExpression;
import calrira.expr.UnitValue;
import calrira.expr.UnsafeEvalExpression;
import calrira.expr.VariableDeclaration;
import calrira.expr.VariableDefinition;
import calrira.expr.VoidExpression;
import calrira.expr.WhileLoop;
import calrira.function.ExpressionFunction;
import calrira.function.FunctionCall;
import calrira.function.FunctionSignature2;
import calrira.interval.DecimalNumber;
import calrira.interval.NumericValue;
import calrira.interval.RealValue;
import calrira.runtime.MetaclassObject;
import calrira.runtime.MethodCall;
import calrira.runtime.ObjectDereferenceExpression;
import calrira.runtime.SimpleInterfaceSpec;
import calrira.runtime.UserClass;
import calrira.rule.AnythingPattern;
import calrira.rule.BasicTransformationRule;
import calrira.rule.ConstrainedPattern;
import calrira.rule.FunctionPattern;
import calrira.rule.MultiPattern;
import calrira.rule.TransformationRule;
import calrira.text.RegexExpression;
import calrira.text.RegexSubstitution;
import calrira.text.StringInterpolation;
import calrira.units.Exponents;
import calrira.units.Quantity2;
import calrira.units.UnitException2;

import java.util.Stack;
import java.util.Vector;

/**
 * The semantic actions of the grammar.  Each production has an action that
 * builds the value of its left-hand side from the values on the parse stack.
 */
/*package*/ class ParserActions {

   /**
    * The driver whose state the actions share. result receives the simplified program; functions,
    * units, importer, interfaces and classes receive definitions made during parsing; environment
    * supplies registries, evaluation and printing; and currentInterface and currentClass hold a
    * body under construction between its opening and closing actions. Because the field is final,
    * it stays bound to one driver for the object's lifetime.
    */
   private final ParseDriver parser;

   /**
    * Binds the actions to the driver that owns the parse. Nothing is read from the driver here,
    * but many actions dereference parser.environment and the other driver fields as soon as they
    * run, so those must be set before the first reduction.
    */
   ParserActions(ParseDriver _parser) {
      parser = _parser;
   }

   /**
    * Executes one reduction. On entry the production's right-hand side occupies the top of jjstack
    * with its last symbol at topIndex, so elementAt(topIndex - k) is the symbol k places before
    * the end, and a production of n symbols reads offsets 0 to n-1. Each new Symbol takes its left
    * position from the deepest offset the case uses for positions and its right position from
    * offset 0. cursor is used only by case 1, to stop parsing. Exceptions that a case does not
    * catch, including those from evaluate and the registries, propagate to the caller.
    */
   public final Symbol runAction(int actionNumber, lr_parser cursor, Stack jjstack, int topIndex)
      throws Exception  {
      // Cases 0 to 246 cover every action number with no gaps. Many are single-symbol productions
      // that pass the value at offset 0 up under a different id without building a node, so chains
      // of such reductions leave the original object in place. Cases 218, 224, 238 and 242 are
      // empty productions: both ends of their span come from the right position of the symbol
      // below them, giving a zero-width span just after it.
      switch(actionNumber) {

      case 0: {
                // The cast requires an ArrayStatementList at offset 0, the type cases 6 and 7
                // build; any other value makes this action throw ClassCastException before
                // parser.result is touched.
                ArrayStatementList statements = (ArrayStatementList) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                // The whole program is simplified once. The result is kept on the driver as
                // result and is also this symbol's value.
                parser.result = statements.simplify();
                // The span copies the list symbol's positions, so the program symbol covers
                // exactly what the statements covered.
                return new Symbol(1, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, parser.result);
      }
      case 1: {
                Expression top = (Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;
                // Only offset 1 carries a value; the symbol at offset 0 contributes just its right
                // position, so the span reaches past it while the value is the expression at
                // offset 1.
                Symbol v = new Symbol(0, ((Symbol)jjstack.elementAt(topIndex - 1)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, top);
                // The start production ends the parse.
                cursor.done_parsing();
                return v;
      }
      // Cases 2 and 3 are alternatives that pass the single value at offset 0 through unchanged
      // under id 3, keeping that symbol's span.
      case 2: {
                Expression nextValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(3,  ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, nextValue);
      }
      case 3: {
                Expression nextValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(3,  ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, nextValue);
      }
      // Forwards the single value at offset 0 under id 4; case 5 produces the same id from a
      // two-symbol form.
      case 4: {
                Expression nextValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(4, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, nextValue);
      }
      // The value at offset 1 becomes the result and the value of the top symbol is never read,
      // though its right position ends the span. The cast is to Expression rather than
      // ArrayStatementList, so whatever expression sits at offset 1 passes on as it is.
      case 5: {
                Expression statements = (Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                return new Symbol(4,
                        ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right,
                        statements);
      }
      // Appends the statement to the list already built and returns that same list object, so a
      // statement list grows in place across successive reductions instead of being copied. For
      // statements s1, s2 and s3, case 7 creates [s1] and this case then runs twice, giving [s1,
      // s2] and then [s1, s2, s3] in one object, with the span widening to cover all three.
      case 6: {
                ArrayStatementList statements = (ArrayStatementList) ((Symbol)jjstack.elementAt(topIndex - 1)).value;
                Expression statement = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // A null value at offset 0 is skipped, so the list holds no null entries; several
                // cases below return null values.
                if(statement != null)
                   statements.addStatement(statement);
                return new Symbol(5,
                        ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right,
                        statements);
      }
      // Starts a new list from the first statement. If that statement is null the list starts
      // empty and case 6 still appends later statements, so an input whose statements are all null
      // yields an empty ArrayStatementList rather than null.
      case 7: {
                Expression statement = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                ArrayStatementList statements = new ArrayStatementList();
                if(statement != null)
                   statements.addStatement(statement);
                return new Symbol(5,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right,
                        statements);
      }
      // Simplifies the list at offset 1 straight away and returns the simplified expression, not
      // the list, over a three-symbol span whose outer two symbols supply only positions. Because
      // this happens at each reduction and the parser reduces bottom-up, a list reduced here is
      // already simplified before any enclosing list that contains it is simplified.
      case 8: {
                Expression result = ((ArrayStatementList) ((Symbol)jjstack.elementAt(topIndex - 1)).value).simplify();
                return new Symbol(2,
                        ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right,
                        result);
      }
      case 9: {
                // With nothing between the two symbols the value is the shared
                // VoidExpression.INSTANCE rather than an empty list, so every such empty pair
                // yields the same singleton instead of a new object.
                VoidExpression result = VoidExpression.INSTANCE;
                return new Symbol(2,
                        ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right,
                        result);
      }
      // Cases 10 to 13 keep the value at offset 1 and ignore the value of the top symbol, which
      // only supplies the right end of the span. All four produce id 6, the same id as the
      // one-symbol forwards in cases 14 to 19.
      case 10: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;
                return new Symbol(6,
                        ((Symbol)jjstack.elementAt(topIndex - 1)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 11: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                return new Symbol(6, ((Symbol)jjstack.elementAt(topIndex - 1)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 12: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                return new Symbol(6, ((Symbol)jjstack.elementAt(topIndex - 1)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 13: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                return new Symbol(6, ((Symbol)jjstack.elementAt(topIndex - 1)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      // Cases 14 to 19 pass one value up under id 6 unchanged. Case 19 casts to
      // BlockPairStatement, the type case 109 builds, so a value of any other type at that point
      // throws ClassCastException.
      case 14: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(6, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 15: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(6, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 16: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(6, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 17: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(6, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 18: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(6, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 19: {
                BlockPairStatement value = (BlockPairStatement) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(6, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      // Cases 20 and 21 span two symbols and case 22 spans one; all three read no values from the
      // stack and return a null value under id 6.
      case 20:
        return new Symbol(6, ((Symbol)jjstack.elementAt(topIndex - 1)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, null);
      case 21:
        return new Symbol(6, ((Symbol)jjstack.elementAt(topIndex - 1)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, null);
      case 22:
                return new Symbol(6, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, null);
      // Cases 23 to 36 each span one symbol, discard its value and return null under id 58.
      // Because the parser reduces bottom-up, whatever that symbol's own action did, such as
      // registering a function or a unit, has already happened before this case runs.
      case 23:
                return new Symbol(58, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, null);
      case 24:
                return new Symbol(58, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, null);
      case 25:
        return new Symbol(58, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, null);
      case 26:
                return new Symbol(58, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, null);
      case 27:
                return new Symbol(58, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, null);
      case 28:
                return new Symbol(58, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, null);
      case 29:
                return new Symbol(58, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, null);
      case 30:
                return new Symbol(58, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, null);
      case 31:
                return new Symbol(58, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, null);
      case 32:
                return new Symbol(58, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, null);
      case 33:
                return new Symbol(58, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, null);
      case 34:
                return new Symbol(58, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, null);
      case 35:
                return new Symbol(58, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, null);
      case 36:
                return new Symbol(58, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, null);
      case 37: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                // Wraps the value at offset 0 in a new ReturnExpression; the span starts one
                // symbol earlier. Case 43 looks for these nodes when a function body is a return
                // or ends with one.
                ReturnExpression ret = new ReturnExpression(value);

                return new Symbol(38, ((Symbol)jjstack.elementAt(topIndex - 1)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, ret);
      }
      case 38: {
                // A return with no value reuses the shared ReturnExpression.EMPTY instead of
                // allocating a node. Case 43 substitutes a trailing return only when it has at
                // least one argument, and leaves other returns in place.
                ReturnExpression ret = ReturnExpression.EMPTY;

                return new Symbol(38, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, ret);
      }
      case 39: {
                // Builds a new SimpleStatement with no arguments; the single symbol's value is not
                // read.
                SimpleStatement ret = new SimpleStatement();

                return new Symbol(39, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, ret);
      }
      case 40: {
                // Builds a LabeledStatement with no name from one symbol; case 41 builds the same
                // statement with an identifier.
                LabeledStatement ret = new LabeledStatement();

                return new Symbol(40, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, ret);
      }
      case 41: {
                String identifier = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // The name comes from offset 0, and the span also covers the symbol before it.
                LabeledStatement ret = new LabeledStatement(identifier);
                return new Symbol(40, ((Symbol)jjstack.elementAt(topIndex - 1)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, ret);
      }
      // Defines a named function during parsing: the signature at offset 2 and the body at offset
      // 0 go into a new ExpressionFunction, which is registered in parser.functions under the
      // signature's name. The symbol at offset 1 supplies no value, and the reduction's own value
      // is null, so the definition has effect only through the registry.
      case 42: {
                Object returnValue = null;

                FunctionSignature2 signature = (FunctionSignature2) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression body = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // The security checker must allow function definitions before the function is
                // registered.
                parser.environment.getSecurityChecker().checkDefineFunctions();

                // Unlike case 43, this case registers the body exactly as parsed, with any return
                // expressions left in place.
                parser.functions.registerFunction(signature.getName(), new ExpressionFunction(signature, body));

                return new Symbol(54, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      // Same registration as case 42, but the production has one more symbol before the body, so
      // the signature sits at offset 3 and the span starts there.
      case 43: {
                // If the body is a bare return, its argument becomes the body.  If the
                // body is an array whose last element is a return, that element is
                // replaced by the return's argument.
                Object returnValue = null;

                FunctionSignature2 signature = (FunctionSignature2) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                Expression body = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Same order as case 42: the security check runs before the body is rewritten and
                // registered.
                parser.environment.getSecurityChecker().checkDefineFunctions();

                // This step runs before the array step and reassigns body, so when a bare return's
                // argument is itself an ArrayExpression2, that array's trailing return is
                // unwrapped as well.
                if ((body instanceof ReturnExpression)) {
                    body = ((ReturnExpression)body).getArg(0);
                }

                if (body instanceof ArrayExpression2) {
                    int argCount = body.getArgCount();
                    // An empty array is left unchanged; for it argCount - 1 would be -1.
                    if (argCount > 0) {
                        ArrayExpression2 temp = (ArrayExpression2) body;

                        // For a body [a, b, return c], argCount is 3, index 2 holds the return,
                        // and it is overwritten with c, so [a, b, c] is registered. The overwrite
                        // changes the array in place, because temp and body refer to the same
                        // object.
                        Expression lastExpr = temp.getArg(argCount - 1);
                        if ((lastExpr instanceof ReturnExpression)) {
                            NonTerminalExpression retExpr = (ReturnExpression) lastExpr;
                            // A trailing return with no argument stays in the array, since there
                            // is no value to put in its place.
                            if (retExpr.getArgCount() > 0)
                                temp.setElement(argCount-1, retExpr.getArg(0));
                        }
                    }
                }

                // Registration comes only after the rewrite, so the stored ExpressionFunction
                // holds the unwrapped body.
                parser.functions.registerFunction(signature.getName(), new ExpressionFunction(signature, body));

                return new Symbol(54, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 44: {
                String functionName = (String) ((Symbol)jjstack.elementAt(topIndex - 1)).value;
                ArrayExpression parameters = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Signatures built here carry the function's name from offset 1 and its parameter
                // array from offset 0. Cases 42, 43, 223 and 231 to 236 take FunctionSignature2
                // values as input, and case 241 builds one under the fixed name "new".
                FunctionSignature2 signature = new FunctionSignature2(functionName, parameters);

                return new Symbol(67, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, signature);
      }
      case 45: {
                Expression sourceObj = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                String selector = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Pairs the object expression at offset 2 with the member name at offset 0; the
                // middle symbol contributes only its position, not a value.
                ObjectDereferenceExpression expr = new ObjectDereferenceExpression(sourceObj, selector);
                return new Symbol(30, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expr);
      }
      // Cases 46 to 53 pass one value up under id 31 unchanged. Only the cast differs:
      // FunctionCall in case 48 and FunctionPattern in case 49, so a value of another type at
      // those points throws ClassCastException.
      case 46: {
                Expression selectorValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                return new Symbol(31, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, selectorValue);
      }
      case 47: {
                Expression selectorValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                return new Symbol(31, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, selectorValue);
      }
      case 48: {
                FunctionCall value = (FunctionCall) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                return new Symbol(31, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 49: {
                FunctionPattern value = (FunctionPattern) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                return new Symbol(31, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 50: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                return new Symbol(31, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 51: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                return new Symbol(31, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 52: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                return new Symbol(31, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 53: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                return new Symbol(31, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 54: {
                Expression objectExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                FunctionCall function = (FunctionCall) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                // Builds a MethodCall from the receiver expression at offset 2 and the
                // FunctionCall at offset 0, the kind case 115 builds; the symbol between them
                // supplies no value.
                MethodCall call = new MethodCall(objectExpr, function);
                return new Symbol(32, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, call);
      }
      case 55: {
                String identifier = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                // Creates a NewVariableExpression from the name at offset 0; the span also covers
                // the symbol before the name.
                NewVariableExpression newVarValue = new NewVariableExpression(identifier);
                return new Symbol(41, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, newVarValue);
      }
      case 56: {
                String functionName = (String) ((Symbol)jjstack.elementAt(topIndex - 1)).value;
                ArrayExpression constraints = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                // Same as case 55, but with a constraint array at offset 0, so the name moves to
                // offset 1 and the span starts at offset 2.
                NewVariableExpression newVarValue = new NewVariableExpression(functionName, constraints);
                return new Symbol(41, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, newVarValue);
      }
      case 57: {
                Expression arrayValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                ArrayExpression params = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                // Calls the value of an arbitrary expression, read at offset 3, with the argument
                // array at offset 0; offsets 1 and 2 supply no values.
                ExpressionCall call = new ExpressionCall(arrayValue, params);
                return new Symbol(42, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, call);
      }
      case 58: {
                String varName = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Wraps the name at offset 0 in a SymbolExpression for HelpFunction with the flag
                // false; case 59 builds the same node with true from a three-symbol form.
                HelpFunction help = new HelpFunction(new SymbolExpression(varName), false);

                return new Symbol(24, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, help);
      }
      case 59: {
                String varName = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Differs from case 58 only in the true flag and in spanning one more leading
                // symbol.
                HelpFunction help = new HelpFunction(new SymbolExpression(varName), true);

                return new Symbol(24, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, help);
      }
      case 60: {
                Object returnValue = null;

                String className = (String) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Object value = ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(56, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      // Adds the import through parser.importer while parsing is still in progress, not when the
      // parsed program runs; the symbol's value is null.
      case 61: {
                Object returnValue = null;

                String importItem = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                parser.importer.addImport(importItem);
                return new Symbol(55, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 62: {
                Object returnValue = null;

                String dateFormat = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                // Installs a new SimpleDateFormatter built from the format string at offset 0,
                // replacing the environment's formatter while parsing is under way, before any of
                // the parsed program runs.
                parser.environment.setDateFormatter(new SimpleDateFormatter(dateFormat));
                return new Symbol(57, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      // Evaluates the expression at offset 0 immediately, at parse time, against the environment.
      // A UnitValue result is stored twice under the same name: as a variable and as a unit in
      // parser.units. Any other result stores nothing and prints a message, and the parse
      // continues. Case 65 stores only the variable and case 66 only the unit.
      case 63: {
                Object returnValue = null;

                final String variableName = (String) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                final Expression valueExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                Expression value = valueExpr.evaluate(parser.environment);
                if (value instanceof UnitValue) {
                    // Both tables receive the same Quantity2 object taken from the UnitValue.
                    Quantity2 v = ((UnitValue)value).getUnit2();
                    parser.environment.getVariables().put(variableName, v);
                    parser.units.add(variableName, v);
                }
                else
                    parser.environment.println("Expression not numeric when defining "+variableName);
                return new Symbol(12, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      // Looks the name up in the dimension registry first; an unknown name prints a message and
      // sets nothing. For a known dimension the expression at offset 0 is passed unevaluated to
      // the format registry, together with the environment. A ConformanceException from
      // setFormatter is caught and printed along with the formatted expression and the exception's
      // message, so one bad default does not stop the parse.
      case 64: {
                Object returnValue = null;

                final String dimensionName = (String) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                final Expression valueExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                Exponents dims = parser.environment.getDimensionRegistry().getUnit(dimensionName);
                if (dims == null) {
                    parser.environment.println("Dimension list not defined for name "+dimensionName);
                } else {
                    try {
                        parser.environment.getFormatRegistry().setFormatter(dims, valueExpr, parser.environment);
                    } catch (ConformanceException ce) {
                        parser.environment.println("Conformance exception when setting default formatter for "+dimensionName+
                                                  " to "+ parser.environment.formatExpression(valueExpr)+ ":\n "+ce.getMessage());
                    }
                }

                return new Symbol(9, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      // Like case 63, but the quantity goes only into the environment's variables and not into
      // parser.units.
      case 65: {
                Object returnValue = null;

                final String variableName = (String) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                final Expression valueExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                Expression value = valueExpr.evaluate(parser.environment);
                if (value instanceof UnitValue) {
                    Quantity2 v = ((UnitValue)value).getUnit2();
                    parser.environment.getVariables().put(variableName, v);
                } else
                    parser.environment.println("Expression not numeric when defining "+variableName);
                return new Symbol(8, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      // Like case 63, but the quantity goes only into parser.units; the environment's variables
      // are not changed.
      case 66: {
                Object returnValue = null;

                final String variableName = (String) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                final Expression valueExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                Expression value = valueExpr.evaluate(parser.environment);
                if (value instanceof UnitValue) {
                    Quantity2 v = ((UnitValue)value).getUnit2();
                    parser.units.add(variableName, v);
                } else
                    parser.environment.println("Expression not numeric when defining "+variableName);
                return new Symbol(7, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 67: {
                Object returnValue = null;

                Expression from = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression to = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                BasicTransformationRule newRule = new BasicTransformationRule(from, to, null);

                parser.environment.getRuleRegistry().addRule(newRule, parser.environment);
                return new Symbol(53, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 68: {
                Object returnValue = null;

                Expression from = (Expression) ((Symbol)jjstack.elementAt(topIndex - 4)).value;
                Expression test = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression to = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                BasicTransformationRule newRule = new BasicTransformationRule(from, to, test);
                parser.environment.getRuleRegistry().addRule(newRule, parser.environment);
                return new Symbol(53, ((Symbol)jjstack.elementAt(topIndex - 4)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      // Creates a unit in the unit registry from the name at offset 2 and the abbreviation at
      // offset 0. The unit is added to parser.units under the abbreviation only, and then a
      // dimension is defined under the full name from newUnit.getUnit(). The three steps run in
      // that order inside one try, so if define throws UnitException2 the unit has already been
      // created and added. A failure in either call prints the same message saying the unit
      // exists.
      case 69: {
                Object returnValue = null;

                String unitName = (String) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                String abbrev = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                try {
                    Quantity2 newUnit = parser.environment.getUnitRegistry().create(unitName, abbrev);
                    parser.units.add(abbrev, newUnit);
                    parser.environment.getDimensionRegistry().define(unitName, newUnit.getUnit());
                   } catch (UnitException2 e) {
                    parser.environment.println("Unit "+unitName+" exists");
                   }
                return new Symbol(11, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      // Evaluates the expression at offset 2 at parse time and, for a UnitValue, defines the
      // dimension named at offset 0 from its quantity's getUnit(). A UnitException2 from define
      // prints that the combination exists; a result that is not a UnitValue prints a different
      // message instead.
      case 70: {
                Object returnValue = null;

                Expression dimensionExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                String newDimension = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                Expression value = dimensionExpr.evaluate(parser.environment);
                if (value instanceof UnitValue) {
                    Quantity2 v = ((UnitValue)value).getUnit2();
                    try {
                        parser.environment.getDimensionRegistry().define(newDimension, v.getUnit());
                    } catch (UnitException2 e) {
                        parser.environment.println("Combination exists for "+newDimension);
                    }
                } else {
                    parser.environment.println("Expression not numeric when defining "+newDimension);
                }
                return new Symbol(13, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      // Builds an anonymous function value from the argument list at offset 2 and the body at
      // offset 1; the span covers four symbols, and the outer ones give positions only. Cases 71
      // to 76 all produce ExpressionFunction values under id 65 and differ only in which parts are
      // present.
      case 71: {
                ArrayExpression argList = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression statements = (Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                ExpressionFunction newFunction = new ExpressionFunction(argList, statements);
                return new Symbol(65, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, newFunction);
      }
      case 72: {
                // Same as case 71, except that the list at offset 2 holds constraints; the same
                // two-argument ExpressionFunction constructor receives it.
                ArrayExpression constraintList = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression statements = (Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                ExpressionFunction newFunction = new ExpressionFunction(constraintList, statements);
                return new Symbol(65, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, newFunction);
      }
      case 73: {
                // With no body, the function gets VoidExpression.INSTANCE as its body, and the
                // argument list is read from offset 1.
                ArrayExpression argList = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;
                ExpressionFunction newFunction = new ExpressionFunction(argList, VoidExpression.INSTANCE);
                return new Symbol(65, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, newFunction);
      }
      case 74: {
                // The body here is an ArrayStatementList and is simplified before the function is
                // built, so the function holds the simplified expression rather than the list. The
                // argument list sits at offset 3, and the span covers five symbols.
                ArrayExpression argList = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                ArrayStatementList statements = (ArrayStatementList) ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                Expression statementExpr = statements.simplify();

                ExpressionFunction newFunction = new ExpressionFunction(argList, statementExpr);
                return new Symbol(65, ((Symbol)jjstack.elementAt(topIndex - 4)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, newFunction);
      }
      case 75: {
                // No argument list is present, so a new empty ArrayExpression is supplied; the
                // function therefore always receives a non-null argument list.
                Expression statements = (Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                ArrayExpression argList = new ArrayExpression(0);
                ExpressionFunction newFunction = new ExpressionFunction(argList, statements);
                return new Symbol(65, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, newFunction);
      }
      case 76: {
                // Combines case 74's simplified statement list with case 75's empty argument list.
                ArrayStatementList statements = (ArrayStatementList) ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                Expression statementExpr = statements.simplify();
                ArrayExpression argList = new ArrayExpression(0);
                ExpressionFunction newFunction = new ExpressionFunction(argList, statementExpr);
                return new Symbol(65, ((Symbol)jjstack.elementAt(topIndex - 4)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, newFunction);
      }
      case 77: {
                // Passes an existing argument array at offset 1 through unchanged. Across cases 77
                // to 79 the value is always an ArrayExpression: case 78 wraps a single argument
                // and case 79 gives an empty pair a new empty array, so a cast to ArrayExpression
                // succeeds for zero, one or many arguments.
                ArrayExpression arguments = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;
                return new Symbol(66, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, arguments);
      }
      case 78: {
                Expression firstArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                // A lone argument becomes a new one-element ArrayExpression; the object is an
                // ArrayExpression even though the variable is typed NonTerminalExpression.
                NonTerminalExpression arguments = new ArrayExpression(1);
                arguments.addChild(firstArg);
                return new Symbol(66, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, arguments);
      }
      case 79: {
                // Two symbols with nothing between them give an empty ArrayExpression, never null.
                ArrayExpression arguments = new ArrayExpression(0);
                return new Symbol(66, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, arguments);
      }
      case 80: {
                // Cases 80 to 82 mirror cases 77 to 79 for id 47: they pass an existing array
                // through, wrap one argument, or create an empty array.
                ArrayExpression arguments = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;
                return new Symbol(47, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, arguments);
      }
      case 81: {
                Expression firstArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                NonTerminalExpression arguments = new ArrayExpression(1);
                arguments.addChild(firstArg);
                return new Symbol(47, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, arguments);
      }
      case 82: {
                ArrayExpression arguments = new ArrayExpression(0);
                return new Symbol(47, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, arguments);
      }
      case 83: {
                // Appends the item at offset 0 to the list at offset 3 and returns the same list
                // object, so the list grows in place; offsets 1 and 2 supply no values. Starting
                // from case 84's [a, b], a third item c gives [a, b, c], with the span widened to
                // reach c.
                NonTerminalExpression paramList = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                Expression param = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                paramList.addChild(param);

                return new Symbol(48, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, paramList);
      }
      case 84: {
                // Starts a list with two items read from offsets 3 and 0, so the smallest list
                // these productions build has two elements; case 83 then adds one item per
                // reduction.
                Expression firstArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                Expression secondArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                NonTerminalExpression list = new ArrayExpression(2);
                list.addChild(firstArg);
                list.addChild(secondArg);
                return new Symbol(48, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, list);
      }
      case 85: {
                // Same in-place append as case 83, but with a single symbol between list and item,
                // so the list is at offset 2.
                NonTerminalExpression constraintList = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression constraint = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                constraintList.addChild(constraint);

                return new Symbol(48, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, constraintList);
      }
      case 86: {
                // Two-item start like case 84, with one symbol between the items instead of two.
                Expression firstArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression secondArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                NonTerminalExpression list = new ArrayExpression(2);
                list.addChild(firstArg);
                list.addChild(secondArg);
                return new Symbol(48, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, list);
      }
      case 87: {
                // Cases 87 to 94 pass one value up under id 14 unchanged. The casts to
                // ExpressionFunction, VariableDeclaration and SolveExpression in cases 91, 93 and
                // 94 match the types built by cases 71 to 76, 120 to 123 and 132.
                Expression modifyExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(14, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, modifyExpr);
      }
      case 88: {
                Expression modifyExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(14, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, modifyExpr);
      }
      case 89: {
                Expression modifyExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(14, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, modifyExpr);
      }
      case 90: {
                Expression modifyExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(14, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, modifyExpr);
      }
      case 91: {
                ExpressionFunction modifyExpr = (ExpressionFunction) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(14, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, modifyExpr);
      }
      case 92: {
                Expression modifyExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(14, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, modifyExpr);
      }
      case 93: {
                VariableDeclaration modifyExpr = (VariableDeclaration) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(14, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, modifyExpr);
      }
      case 94: {
                SolveExpression modifyExpr = (SolveExpression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(14, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, modifyExpr);
      }
      // Builds a ForLoop over the parameter array at offset 3, with the expression at offset 2 and
      // the body at offset 0; the label argument is null because this form has no label.
      case 95: {
                ArrayExpression params = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                Expression whereExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression statements = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                ForLoop loop = new ForLoop(params, whereExpr, statements, null);

                return new Symbol(61, ((Symbol)jjstack.elementAt(topIndex - 4)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, loop);
      }
      case 96: {
                // Same ForLoop constructor, with the parameters one slot deeper at offset 4 and a
                // six-symbol span.
                ArrayExpression params = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 4)).value;
                Expression fromExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression statements = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                ForLoop loop = new ForLoop(params, fromExpr, statements, null);

                return new Symbol(61, ((Symbol)jjstack.elementAt(topIndex - 5)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, loop);
      }
      case 97: {
                // A single parameter name, passed as a String, selects ForLoop's String overload
                // instead of the array one; the name is at offset 4.
                String param = (String) ((Symbol)jjstack.elementAt(topIndex - 4)).value;
                Expression fromExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression statements = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                ForLoop loop = new ForLoop(param, fromExpr, statements, null);

                return new Symbol(61, ((Symbol)jjstack.elementAt(topIndex - 5)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, loop);
      }
      case 98: {
                // String-parameter form with the name at offset 3 and a five-symbol span.
                String param = (String) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                Expression fromExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression statements = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                ForLoop loop = new ForLoop(param, fromExpr, statements, null);

                return new Symbol(61, ((Symbol)jjstack.elementAt(topIndex - 4)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, loop);
      }
      case 99: {
                // Labelled form of case 95: the label is the deepest symbol, at offset 7, and the
                // span starts there. Cases 99 to 102 pass the label where the unlabelled forms
                // pass null.
                final String label = (String) ((Symbol)jjstack.elementAt(topIndex - 7)).value;
                ArrayExpression params = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                Expression whereExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression statements = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                ForLoop loop = new ForLoop(params, whereExpr, statements, label);

                return new Symbol(61, ((Symbol)jjstack.elementAt(topIndex - 7)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, loop);
      }
      case 100: {
                // Labelled form of case 96, with the label at offset 8 and the parameters at
                // offset 4.
                String label = (String) ((Symbol)jjstack.elementAt(topIndex - 8)).value;
                ArrayExpression params = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 4)).value;
                Expression whereExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression statements = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                ForLoop loop = new ForLoop(params, whereExpr, statements, label);

                return new Symbol(61, ((Symbol)jjstack.elementAt(topIndex - 8)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, loop);
      }
      case 101: {
                // Labelled String-parameter form, with the label at offset 8 and the name at
                // offset 4.
                final String label = (String) ((Symbol)jjstack.elementAt(topIndex - 8)).value;
                String param = (String) ((Symbol)jjstack.elementAt(topIndex - 4)).value;
                Expression whereExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression statements = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                ForLoop loop = new ForLoop(param, whereExpr, statements, label);

                return new Symbol(61, ((Symbol)jjstack.elementAt(topIndex - 8)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, loop);
      }
      case 102: {
                // Labelled String-parameter form, with the label at offset 7 and the name at
                // offset 3.
                final String label = (String) ((Symbol)jjstack.elementAt(topIndex - 7)).value;
                String param = (String) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                Expression whereExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression statements = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                ForLoop loop = new ForLoop(param, whereExpr, statements, label);

                return new Symbol(61, ((Symbol)jjstack.elementAt(topIndex - 7)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, loop);
      }
      case 103: {
                Expression paramExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 4)).value;
                Expression arrayExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression statements = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // loop stays null unless the loop variable at offset 4 is an AssignableExpression;
                // otherwise reportError receives a message containing the formatted expression,
                // and this symbol's value is null.
                MultiForExpression loop = null;
                if(paramExpr instanceof AssignableExpression) {
                    loop = new MultiForExpression((AssignableExpression)paramExpr, arrayExpr, statements, null);
                } else {
                    parser.reportError("Cannot assign to expression "+
                            parser.environment.formatExpression(paramExpr), null);
                }

                return new Symbol(62, ((Symbol)jjstack.elementAt(topIndex - 5)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, loop);
      }
      case 104: {
                final String label = (String) ((Symbol)jjstack.elementAt(topIndex - 8)).value;
                Expression paramExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 4)).value;
                Expression arrayExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression statements = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Labelled form of case 103, with the label at offset 8; the same assignability
                // check applies, and a failure leaves the value null.
                MultiForExpression loop = null;
                if(paramExpr instanceof AssignableExpression) {
                    loop = new MultiForExpression(
                        (AssignableExpression)paramExpr, arrayExpr, statements, label);
                } else {
                    parser.reportError("Cannot assign to expression "+
                            parser.environment.formatExpression(paramExpr), null);
                }

                return new Symbol(62, ((Symbol)jjstack.elementAt(topIndex - 8)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, loop);
      }
      case 105: {
                Expression testExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression statements = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Takes the test from offset 2 and the body from offset 0 and uses the unlabelled
                // WhileLoop constructor.
                WhileLoop loop = new WhileLoop(testExpr, statements);
                return new Symbol(59, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, loop);
      }
      case 106: {
                final String label = (String) ((Symbol)jjstack.elementAt(topIndex - 7)).value;
                Expression testExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression statements = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Labelled form, with the label at offset 7 passed to the three-argument
                // constructor.
                WhileLoop loop = new WhileLoop(testExpr, statements, label);
                return new Symbol(59, ((Symbol)jjstack.elementAt(topIndex - 7)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, loop);
      }
      case 107: {
                Expression statements = (Expression) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                Expression testExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                // Here the body comes before the test: the body is at offset 3 and the test at
                // offset 1, and the top symbol only closes the six-symbol span.
                DoWhileLoop loop = new DoWhileLoop(statements, testExpr);
                return new Symbol(60, ((Symbol)jjstack.elementAt(topIndex - 5)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, loop);
      }
      case 108: {
                final String label = (String) ((Symbol)jjstack.elementAt(topIndex - 8)).value;
                Expression statements = (Expression) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                Expression testExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                // Labelled form of case 107, with the label at offset 8 and the same offsets for
                // body and test.
                DoWhileLoop loop = new DoWhileLoop(statements, testExpr, label);
                return new Symbol(60, ((Symbol)jjstack.elementAt(topIndex - 8)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, loop);
      }
      case 109: {
                Expression numerator = (Expression) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                Expression denominator = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Pairs the expressions at offsets 3 and 0, in that order, in a BlockPairStatement
                // over a six-symbol span; case 19 passes this type through.
                BlockPairStatement result = new BlockPairStatement(numerator, denominator);
                return new Symbol(80, ((Symbol)jjstack.elementAt(topIndex - 5)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, result);
      }
      case 110: {
                Expression predicateExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                Expression trueBranch = (Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                // A conditional with no false branch, built from the predicate at offset 3 and the
                // branch at offset 1 over five symbols.
                ConditionalExpression conditional = new ConditionalExpression(predicateExpr, trueBranch);
                return new Symbol(63, ((Symbol)jjstack.elementAt(topIndex - 4)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, conditional);
      }
      case 111: {
                Expression predicateExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 5)).value;
                Expression trueBranch = (Expression) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                Expression falseBranch = (Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                // A conditional with both branches: the predicate is at offset 5, the true branch
                // at 3 and the false branch at 1, over seven symbols.
                ConditionalExpression conditional = new ConditionalExpression(predicateExpr, trueBranch, falseBranch);
                return new Symbol(63, ((Symbol)jjstack.elementAt(topIndex - 6)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, conditional);
      }
      case 112: {
                Expression predicateExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression trueBranch = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Single-branch form in which the branch ends the production: the predicate is at
                // offset 2 and the branch at offset 0.
                ConditionalExpression conditional = new ConditionalExpression(predicateExpr, trueBranch);
                return new Symbol(63, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, conditional);
      }
      case 113: {
                Expression predicateExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                Expression trueBranch = (Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;
                Expression falseBranch = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // The false branch sits directly at offset 0, with no symbol between it and the
                // true branch at offset 1; this form covers five symbols.
                ConditionalExpression conditional = new ConditionalExpression(predicateExpr, trueBranch, falseBranch);
                return new Symbol(63, ((Symbol)jjstack.elementAt(topIndex - 4)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, conditional);
      }
      case 114: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Forwards the value at offset 0, while the span begins two symbols earlier.
                return new Symbol(64, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 115: {
                String functionName = (String) ((Symbol)jjstack.elementAt(topIndex - 1)).value;
                ArrayExpression functionParams = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // A named call: the function name at offset 1 and its argument array at offset 0.
                // Case 116 builds a FunctionPattern from the same two parts.
                FunctionCall fcall = new FunctionCall(functionName, functionParams);
                return new Symbol(25, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, fcall);
      }
      case 116: {
                final String functionName = (String) ((Symbol)jjstack.elementAt(topIndex - 1)).value;
                ArrayExpression functionParams = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Same shape as case 115 but produces a FunctionPattern, which case 49 passes
                // through.
                FunctionPattern f = new FunctionPattern(functionName, functionParams);
                return new Symbol(26, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, f);
      }
      case 117: {
                NonTerminalExpression evalParams = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // The optional arguments are evaluated as conditions now, at parse time, with
                // ConditionEvaluator and the current environment, and are fixed into the
                // EvalExpression as booleans. With one argument both flags stay false; with two
                // only rounding is evaluated; with three both are; a fourth or later argument is
                // never read.
                boolean rounding = false;
                boolean throwing = false;

                if(evalParams.getArgCount() > 1) {
                    rounding = ConditionEvaluator.isConditionTrue(parser.environment, evalParams.getArg(1));
                }

                if(evalParams.getArgCount() > 2) {
                    throwing = ConditionEvaluator.isConditionTrue(parser.environment, evalParams.getArg(2));
                }

                // The first argument is passed to the EvalExpression as parsed.
                EvalExpression evalExpr = new EvalExpression(evalParams.getArg(0), rounding, throwing);
                return new Symbol(27, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, evalExpr);
      }
      case 118: {
                ArrayExpression evalParams = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // The whole argument array is handed over, with no count check and no flags
                // extracted, unlike case 117.
                UnsafeEvalExpression evalExpr = new UnsafeEvalExpression(evalParams);
                return new Symbol(28, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, evalExpr);
      }
      case 119: {
                NonTerminalExpression evalParams = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // The argument count must be exactly one; any other count is reported through
                // reportError with a fixed message.
                if(evalParams.getArgCount() != 1)
                    parser.reportError("noEval[x] must have exactly 1 argument.", null);

                // Only the first argument is kept, wrapped as parsed in a NoEvalExpression.
                NoEvalExpression noEvalExpr = new NoEvalExpression(evalParams.getArg(0));

                return new Symbol(29, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, noEvalExpr);
      }
      case 120: {
                VariableDefinition param = (VariableDefinition) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Wraps a complete VariableDefinition, as cases 124 to 127 build, in a
                // declaration; the span also covers one leading symbol.
                VariableDeclaration declaration = new VariableDeclaration(param);
                return new Symbol(49, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, declaration);
      }
      case 121: {
                String param = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // A bare name gives a declaration whose constraints and value are both null.
                VariableDeclaration declaration = new VariableDeclaration(param, null, null);
                return new Symbol(49, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, declaration);
      }
      case 122: {
                final String varName = (String) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Takes the name from offset 2 and an initial value from offset 0; the constraints
                // are null.
                VariableDeclaration declaration = new VariableDeclaration(varName, null, value);
                return new Symbol(49, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, declaration);
      }
      case 123: {
                VariableDefinition param = (VariableDefinition) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Same as case 120 without the leading symbol, so the span is just the definition.
                VariableDeclaration declaration = new VariableDeclaration(param);
                return new Symbol(49, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, declaration);
      }
      case 124: {
                String varName = (String) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                String constraint = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // A single constraint name becomes a one-element Vector, the same shape
                // constraintNamesOf returns for the array forms; the value is null.
                Vector<String> constraints = new Vector<String>(1);
                constraints.addElement(constraint);
                VariableDefinition definition = new VariableDefinition(varName, constraints, null);
                return new Symbol(50, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, definition);
      }
      case 125: {
                final String varName = (String) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                ArrayExpression constraints = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // constraintNamesOf turns the constraint array at offset 0 into a Vector of names;
                // it also receives the variable name.
                Vector constraintList = VariableDeclaration.constraintNamesOf(varName, constraints);
                VariableDefinition definition = new VariableDefinition(varName, constraintList, null);
                return new Symbol(50, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, definition);
      }
      case 126: {
                final String varName = (String) ((Symbol)jjstack.elementAt(topIndex - 4)).value;
                ArrayExpression constraints = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // As case 125, plus an initial value at offset 0, which moves the constraints to
                // offset 2 and the name to offset 4.
                Vector constraintList = VariableDeclaration.constraintNamesOf(varName, constraints);

                VariableDefinition definition = new VariableDefinition(varName, constraintList, value);
                return new Symbol(50, ((Symbol)jjstack.elementAt(topIndex - 4)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, definition);
      }
      case 127: {
                final String varName = (String) ((Symbol)jjstack.elementAt(topIndex - 4)).value;
                String constraint = (String) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // As case 124, plus an initial value at offset 0, so the name moves to offset 4
                // and the constraint to offset 2.
                Vector<String> constraints = new Vector<String>(1);
                constraints.addElement(constraint);
                VariableDefinition definition = new VariableDefinition(varName, constraints, value);
                return new Symbol(50, ((Symbol)jjstack.elementAt(topIndex - 4)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, definition);
      }
      case 128: {
                String varName = (String) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                String constraint = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                Vector<String> constraints = new Vector<String>(1);
                constraints.addElement(constraint);
                // Uses the same one-element Vector shape as case 124 but builds a
                // ConstrainedPattern under id 51 instead of a definition.
                ConstrainedPattern constrainedPattern = new ConstrainedPattern(varName, constraints);
                return new Symbol(51, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, constrainedPattern);
      }
      case 129: {
                final String varName = (String) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                ArrayExpression constraints = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // The array form converts the constraints with the same constraintNamesOf helper
                // that case 125 uses.
                ConstrainedPattern constrainedPattern =
                    new ConstrainedPattern(varName, VariableDeclaration.constraintNamesOf(varName, constraints));
                return new Symbol(51, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, constrainedPattern);
      }
      case 130: {
                // The name at offset 0 goes to AnythingPattern.getInstance, a factory method
                // rather than a constructor.
                AnythingPattern p = AnythingPattern.getInstance((String) ((Symbol)jjstack.elementAt(topIndex - 0)).value);
                return new Symbol(52, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, p);
      }
      case 131: {
                String varName = (String) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                Expression expr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                // Combines an AnythingPattern for the name at offset 3 with the expression at
                // offset 1 through MultiPattern.of, over five symbols.
                MultiPattern mp = MultiPattern.of(AnythingPattern.getInstance(varName), expr);

                return new Symbol(52, ((Symbol)jjstack.elementAt(topIndex - 4)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, mp);
      }
      case 132: {
                Expression expr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression varList = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Takes the expression from offset 2 and the variable list from offset 0; the list
                // is cast only to Expression, so this case takes any expression there, not only
                // arrays.
                SolveExpression result = new SolveExpression(expr, varList);
                return new Symbol(79, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, result);
      }
      case 133: {
                Expression firstArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression secondArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Only an assignable expression can be the target of an assignment.
                AssignmentExpression aexpr = null;
                if(firstArg instanceof AssignableExpression) {
                    aexpr = new AssignmentExpression((AssignableExpression)firstArg, secondArg);
                } else {
                    // On failure the symbol's value is null, and the message includes the target
                    // as formatted by the environment.
                    parser.reportError("Cannot assign to expression "+
                            parser.environment.formatExpression(firstArg), null);
                }

                return new Symbol(16, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, aexpr);
      }
      // Same assignment rule as case 133; the two productions differ only in their middle symbol,
      // whose value is not read.
      case 134: {
                Expression firstArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression secondArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                AssignmentExpression aexpr = null;
                if(firstArg instanceof AssignableExpression) {
                    aexpr = new AssignmentExpression((AssignableExpression)firstArg, secondArg);
                } else {
                    parser.reportError("Cannot assign to expression "+
                            parser.environment.formatExpression(firstArg), null);
                }

                return new Symbol(16, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, aexpr);
      }
      case 135: {
                Expression firstArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                String dateFormat = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                AssignmentExpression aexpr = null;
                if(firstArg instanceof AssignableExpression) {
                   // The right side is a date format string, turned at parse time into a
                   // SimpleDateFormatter inside a DateFormatterExpression, so the assigned value
                   // is a formatter object rather than the text.
                   aexpr = new AssignmentExpression((AssignableExpression)firstArg, new DateFormatterExpression(new SimpleDateFormatter(dateFormat)));
                } else {
                    parser.reportError("Cannot assign to expression "+
                            parser.environment.formatExpression(firstArg), null);
                }

                return new Symbol(16, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, aexpr);
      }
      case 136: {
                Expression firstArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression secondArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Builds a MatchExpression from the values at offsets 2 and 0.
                MatchExpression matchExpr = new MatchExpression(firstArg, secondArg);
                return new Symbol(45, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, matchExpr);
      }
      case 137: {
                Expression firstArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression secondArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // ConvertExpression with any expression as its target; case 138 supplies an array
                // target and case 139 a date format.
                ConvertExpression convertExpr = new ConvertExpression(firstArg, secondArg);
                return new Symbol(15, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, convertExpr);
      }
      case 138: {
                Expression firstArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                ArrayExpression secondArg = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // The target at offset 0 is cast to ArrayExpression and goes to the same
                // constructor as in case 137.
                ConvertExpression convertExpr = new ConvertExpression(firstArg, secondArg);
                return new Symbol(15, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, convertExpr);
      }
      case 139: {
                Expression firstArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                String secondArg = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // A format-string target is wrapped as a DateFormatterExpression around a new
                // SimpleDateFormatter, the same construction as in case 135.
                ConvertExpression convertExpr = new ConvertExpression(firstArg, new DateFormatterExpression(new SimpleDateFormatter(secondArg)));
                return new Symbol(15, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, convertExpr);
      }
      case 140: {
                Expression startValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression endValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Two-endpoint range from the values at offsets 2 and 0.
                RangeExpression rangeExpr = new RangeExpression(startValue, endValue);
                return new Symbol(46, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, rangeExpr);
      }
      case 141: {
                Expression startValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 4)).value;
                Expression increment = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression endValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // "a to b step c": offsets -4, -2 and 0 go in as (first, last, step), so the
                // value named increment here is the last one and endValue is the step.
                RangeExpression rangeExpr = new RangeExpression(startValue, increment, endValue);
                return new Symbol(46, ((Symbol)jjstack.elementAt(topIndex - 4)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, rangeExpr);
      }
      case 142: {
                // A lone value passes through unchanged; no RangeExpression is built for it.
                Expression endExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(46, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, endExpr);
      }
      case 143: {
                Expression testExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 4)).value;
                Expression ifTrue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression ifFalse = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Ternary form: test at offset 4, true value at 2, false value at 0, using the
                // same ConditionalExpression class as the statement-level cases 110 to 113.
                ConditionalExpression expr = new ConditionalExpression(testExpr, ifTrue, ifFalse);
                return new Symbol(36, ((Symbol)jjstack.elementAt(topIndex - 4)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expr);
      }
      case 144: {
                // Forwards one value under id 36 when no ternary is present.
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(36, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      // Builds AND through createBinary, which also receives the environment. Cases 145 and 146
      // are identical except for their operator symbol at offset 1, whose value is not read.
      case 145: {
                Expression firstArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;

                BooleanAlgebraExpression booleanExpr = BooleanAlgebraExpression.createBinary(firstArg,
                        (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, LogicalOperator.AND, parser.environment);
                return new Symbol(44, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, booleanExpr);
      }
      case 146: {
                Expression firstArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;

                BooleanAlgebraExpression booleanExpr = BooleanAlgebraExpression.createBinary(firstArg,
                        (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, LogicalOperator.AND, parser.environment);
                return new Symbol(44, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, booleanExpr);
      }
      // Cases 147 and 148 make the same createBinary call with OR and XOR; cases 150 to 152 do the
      // same with the bitwise operators under id 43.
      case 147: {
                Expression firstArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;

                BooleanAlgebraExpression booleanExpr = BooleanAlgebraExpression.createBinary(firstArg,
                        (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, LogicalOperator.OR, parser.environment);
                return new Symbol(44, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, booleanExpr);
      }
      case 148: {
                Expression firstArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;

                BooleanAlgebraExpression booleanExpr = BooleanAlgebraExpression.createBinary(firstArg,
                        (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, LogicalOperator.XOR, parser.environment);
                return new Symbol(44, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, booleanExpr);
      }
      // Forwards one value under id 44 when no logical operator is present.
      case 149: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(44, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 150: {
                Expression firstArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;

                BooleanAlgebraExpression booleanExpr = BooleanAlgebraExpression.createBinary(firstArg,
                        (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, LogicalOperator.BITWISE_AND, parser.environment);
                return new Symbol(43, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, booleanExpr);
      }
      case 151: {
                Expression firstArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;

                BooleanAlgebraExpression booleanExpr = BooleanAlgebraExpression.createBinary(firstArg,
                        (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, LogicalOperator.BITWISE_OR, parser.environment);
                return new Symbol(43, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, booleanExpr);
      }
      case 152: {
                Expression firstArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;

                BooleanAlgebraExpression booleanExpr = BooleanAlgebraExpression.createBinary(firstArg,
                        (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, LogicalOperator.BITWISE_XOR, parser.environment);
                return new Symbol(43, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, booleanExpr);
      }
      // Forwards one value under id 43 when no bitwise operator is present.
      case 153: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(43, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 154: {
                Expression firstArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                // The comparison kind is the value of the operator symbol at offset 1, a
                // ComparisonType. The operands are added left first, then right, and that order
                // becomes the child order of the node.
                ComparisonType type = (ComparisonType) ((Symbol)jjstack.elementAt(topIndex - 1)).value;
                Expression secondArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                OperatorExpression expr = new ComparisonExpression(type);
                expr.addChild(firstArg);
                expr.addChild(secondArg);
                return new Symbol(35, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expr);
      }
      case 155: {
                Expression firstArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression secondArg = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // A ThreeWayComparisonExpression takes both operands in its constructor instead of
                // through addChild.
                ThreeWayComparisonExpression expr = new ThreeWayComparisonExpression(firstArg, secondArg);

                return new Symbol(35, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expr);
      }
      case 156: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(35, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 157: {
                Expression objectExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression typeExpr = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Builds a ConformsExpression from the object expression at offset 2 and the type
                // expression at offset 0.
                ConformsExpression conformsExpr = new ConformsExpression(objectExpr, typeExpr);
                return new Symbol(37, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, conformsExpr);
      }
      // Cases 158 to 160 pass one value up under id 33; case 159 requires an ArrayExpression.
      case 158: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                return new Symbol(33, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 159: {
                ArrayExpression value = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                return new Symbol(33, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 160: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                return new Symbol(33, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 161: {
                Expression numerator = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;

                Expression result = MultiplyExpression.multiplyOrFallback(numerator, (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, parser.environment);
                return new Symbol(23, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, result);
      }
      case 162: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(23, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      // Adds through AddExpression.addOrSimplify with the environment. Case 164 is the four-symbol
      // form, with the left operand at offset 3, and cases 165 and 166 subtract with the same two
      // layouts.
      case 163: {
                Expression firstValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;

                Expression result = AddExpression.addOrSimplify(firstValue, (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, parser.environment);
                return new Symbol(21, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, result);
      }
      case 164: {
                Expression firstValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 3)).value;

                Expression result = AddExpression.addOrSimplify(firstValue, (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, parser.environment);
                return new Symbol(21, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, result);
      }
      case 165: {
                Expression firstValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;

                Expression result = AddExpression.subtract(firstValue, (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, parser.environment);
                return new Symbol(21, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, result);
      }
      case 166: {
                Expression firstValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 3)).value;

                Expression result = AddExpression.subtract(firstValue, (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, parser.environment);
                return new Symbol(21, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, result);
      }
      case 167: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(21, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      // A single operand at offset 1 followed by one symbol becomes power(operand, THREE); case
      // 169 uses TWO instead. The exponent comes from the production, not from any value in the
      // input.
      case 168: {
                Expression result = PowerExpression.power((Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value, NumericExpression.THREE, parser.environment);
                return new Symbol(34, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, result);
      }
      case 169: {
                Expression result = PowerExpression.power((Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value, NumericExpression.TWO, parser.environment);
                return new Symbol(34, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, result);
      }
      case 170: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(34, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      // Multiplies with MultiplyExpression.multiply. In the four-symbol forms (cases 172, 175,
      // 177, 179, 181, 183 and 190) the right operand at offset 0 first goes through
      // MultiplyExpression.tryMultiply before the outer operation; the three-symbol forms pass it
      // directly.
      case 171: {
                Expression firstValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;

                Expression result = MultiplyExpression.multiply(firstValue, (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, parser.environment);
                return new Symbol(20, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, result);
      }
      case 172: {
                Expression firstValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 3)).value;

                Expression result = MultiplyExpression.multiply(firstValue,
                        MultiplyExpression.tryMultiply((Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, parser.environment), parser.environment);
                return new Symbol(20, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, result);
      }
      // Two adjacent operands at offsets 1 and 0 are multiplied with no symbol between them.
      case 173: {
                Expression firstValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                Expression result = MultiplyExpression.multiply(firstValue, (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, parser.environment);
                return new Symbol(20, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, result);
      }
      // Cases 174 to 177 use multiplyOrFallback rather than multiply; 174 and 176 are identical
      // apart from their unread middle symbol, and so are 175 and 177.
      case 174: {
                Expression firstValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;

                Expression result = MultiplyExpression.multiplyOrFallback(firstValue, (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, parser.environment);
                return new Symbol(20, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, result);
      }
      case 175: {
                Expression firstValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 3)).value;

                Expression result = MultiplyExpression.multiplyOrFallback(firstValue,
                        MultiplyExpression.tryMultiply((Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, parser.environment), parser.environment);
                return new Symbol(20, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, result);
      }
      case 176: {
                Expression firstValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;

                Expression result = MultiplyExpression.multiplyOrFallback(firstValue, (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, parser.environment);
                return new Symbol(20, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, result);
      }
      case 177: {
                Expression firstValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 3)).value;

                Expression result = MultiplyExpression.multiplyOrFallback(firstValue,
                        MultiplyExpression.tryMultiply((Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, parser.environment), parser.environment);
                return new Symbol(20, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, result);
      }
      // Modulus is built with the ModulusExpression constructor directly rather than through a
      // static helper as multiplication and addition are. Cases 178 and 180 are the same action
      // reached through different middle symbols, and so are 179 and 181.
      case 178: {
                Expression firstValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression secondValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                ModulusExpression expr = new ModulusExpression(firstValue, secondValue);
                return new Symbol(20, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expr);
      }
      case 179: {
                Expression firstValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                Expression secondValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                ModulusExpression expr = new ModulusExpression(firstValue,
                        MultiplyExpression.tryMultiply(secondValue, parser.environment));
                return new Symbol(20, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expr);
      }
      case 180: {
                Expression firstValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression secondValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                ModulusExpression expr = new ModulusExpression(firstValue, secondValue);
                return new Symbol(20, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expr);
      }
      case 181: {
                Expression firstValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                Expression secondValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                ModulusExpression expr = new ModulusExpression(firstValue,
                        MultiplyExpression.tryMultiply(secondValue, parser.environment));
                return new Symbol(20, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expr);
      }
      case 182: {
                Expression firstValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression secondValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Division likewise uses the DivExpression constructor directly; case 183 is the
                // four-symbol form.
                DivExpression expr = new DivExpression(firstValue, secondValue);
                return new Symbol(20, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expr);
      }
      case 183: {
                Expression firstValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                Expression secondValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                DivExpression expr = new DivExpression(firstValue,
                        MultiplyExpression.tryMultiply(secondValue, parser.environment));
                return new Symbol(20, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expr);
      }
      case 184: {
                // One leading symbol followed by the operand at offset 0, which is passed through
                // tryMultiply.
                Expression result = MultiplyExpression.tryMultiply((Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, parser.environment);

                return new Symbol(20, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, result);
      }
      case 185: {
                // One leading symbol before the value, which passes through unchanged while the
                // span widens to include the symbol.
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(20, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 186: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Cases 186 and 187 wrap the operand with BooleanAlgebraExpression's one-argument
                // constructor, unlike the binary createBinary path.
                BooleanAlgebraExpression expr = new BooleanAlgebraExpression(value);
                return new Symbol(20, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expr);
      }
      case 187: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                BooleanAlgebraExpression expr = new BooleanAlgebraExpression(value);
                return new Symbol(20, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expr);
      }
      case 188: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(20, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 189: {
                Expression firstValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;

                // Raises the value at offset 2 to the value at offset 0 through
                // PowerExpression.power with the environment.
                Expression result = PowerExpression.power(firstValue, (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, parser.environment);
                return new Symbol(19, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, result);
      }
      case 190: {
                Expression firstValue = (Expression) ((Symbol)jjstack.elementAt(topIndex - 3)).value;

                Expression result = PowerExpression.power(firstValue,
                        MultiplyExpression.tryMultiply((Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, parser.environment), parser.environment);
                return new Symbol(19, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, result);
      }
      case 191: {
                // A leading symbol with the operand after it: cases 191 and 192 raise to TWO and
                // THREE as cases 169 and 168 do, but with the operand at offset 0.
                Expression result = PowerExpression.power((Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, NumericExpression.TWO, parser.environment);
                return new Symbol(19, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, result);
      }
      case 192: {
                Expression result = PowerExpression.power((Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value, NumericExpression.THREE, parser.environment);
                return new Symbol(19, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, result);
      }
      case 193: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(19, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 194: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(19, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 195: {
                Expression base = (Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                // The operand at offset 1, followed by one symbol, becomes a FactorialExpression.
                FactorialExpression expr = new FactorialExpression(base);
                return new Symbol(22, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expr);
      }
      case 196: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(22, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 197: {
                Expression base = (Expression) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression index = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Indexes the base at offset 2 with the index at offset 0.
                DereferenceExpression expr = new DereferenceExpression(base, index);
                return new Symbol(18, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expr);
      }
      case 198: {
                Expression base = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(18, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, base);
      }
      case 199: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(18, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 200: {
                Expression base = (Expression) ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                // Only the value at offset 1 survives. The enclosing symbols add no node to the
                // tree and affect only its shape and the span, which still covers all three.
                return new Symbol(10, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, base);
      }
      case 201: {
                // Cases 201 to 203 convert token values of three numeric types with matching
                // NumericExpression factories: fromNumeric for NumericValue, fromDecimal for
                // DecimalNumber and fromValue for RealValue.
                NumericExpression expr = NumericExpression.fromNumeric((NumericValue) ((Symbol)jjstack.elementAt(topIndex - 0)).value);
                return new Symbol(17, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expr);
      }
      case 202: {
                NumericExpression expr = NumericExpression.fromDecimal((DecimalNumber) ((Symbol)jjstack.elementAt(topIndex - 0)).value);
                return new Symbol(17, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expr);
      }
      case 203: {
                NumericExpression expr = NumericExpression.fromValue((RealValue) ((Symbol)jjstack.elementAt(topIndex - 0)).value);
                return new Symbol(17, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expr);
      }
      case 204: {
                // Reuses the shared NumericExpression.SPECIAL_CONSTANT; the token's value is not
                // read.
                NumericExpression expr = NumericExpression.SPECIAL_CONSTANT;
                return new Symbol(17, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expr);
      }
      case 205: {
                String symbolName = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                // An identifier becomes a SymbolExpression holding the name.
                SymbolExpression expr = new SymbolExpression(symbolName);
                return new Symbol(17, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expr);
      }
      case 206: {
                // The string text goes to StringInterpolation.create, a factory declared to return
                // Expression, so the result need not be a StringExpression.
                Expression expr = StringInterpolation.create((String) ((Symbol)jjstack.elementAt(topIndex - 0)).value);
                return new Symbol(17, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expr);
      }
      case 207: {
                String stringValue = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Cases 207 and 209 build a RegexExpression from one or two strings; cases 208 and
                // 210 build a RegexSubstitution from two or three.
                RegexExpression pattern = new RegexExpression(stringValue);
                return new Symbol(17, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, pattern);
      }
      case 208: {
                String stringValue = (String) ((Symbol)jjstack.elementAt(topIndex - 1)).value;
                String replacement = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                RegexSubstitution sub = new RegexSubstitution(stringValue, replacement);
                return new Symbol(17, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, sub);
      }
      case 209: {
                String stringValue = (String) ((Symbol)jjstack.elementAt(topIndex - 1)).value;
                String replacement = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                RegexExpression sub = new RegexExpression(stringValue, replacement);
                return new Symbol(17, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, sub);
      }
      case 210: {
                String stringValue = (String) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                String replacement = (String) ((Symbol)jjstack.elementAt(topIndex - 1)).value;
                String replacement2 = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                RegexSubstitution sub = new RegexSubstitution(stringValue, replacement, replacement2);
                return new Symbol(17, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, sub);
      }
      case 211: {
                // Reuses the shared UndefinedExpression.INSTANCE.
                UndefinedExpression undefExpr = UndefinedExpression.INSTANCE;
                return new Symbol(17, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, undefExpr);
      }
      case 212: {
                String dateString = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Parses the date text immediately with the environment's date parser. A null
                // result prints a message and keeps the text as a StringExpression wrapped in #
                // characters, so text T yields the string #T# and parsing continues; otherwise the
                // value is a DateExpression of the JulianDate.
                JulianDate result = parser.environment.getDateParser().parse(dateString);
                LiteralExpression expr;
                if(result == null) {
                    parser.environment.println("Can't parse date "+dateString);
                    expr = new StringExpression("#"+dateString+"#");
                } else {
                    expr = new DateExpression(result);
                }
                return new Symbol(17, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expr);
      }
      // Cases 213 to 217 pass one value up under id 17; case 216 requires a ConstrainedPattern.
      case 213: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                return new Symbol(17, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 214: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                return new Symbol(17, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 215: {
                Expression value = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                return new Symbol(17, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 216: {
                ConstrainedPattern value = (ConstrainedPattern) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                return new Symbol(17, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, value);
      }
      case 217: {
                Expression expression = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;
                return new Symbol(17, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, expression);
      }
      // Runs before the interface body: a new SimpleInterfaceSpec named from offset 0 goes into
      // parser.currentInterface, so that case 223 can add method signatures to it while the body
      // reduces. Its span has zero width at the name's right edge.
      case 218: {
                Object returnValue = null;

                final String intrName = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                parser.currentInterface = new SimpleInterfaceSpec(intrName);
                return new Symbol(81, ((Symbol)jjstack.elementAt(topIndex - 0)).right,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 219: {
                Object returnValue = null;

                // The value at offset 4 becomes this reduction's value when it is non-null;
                // otherwise the value stays null.
                if(	((Symbol)jjstack.elementAt(topIndex - 4)).value != null )
                   returnValue = ((Symbol)jjstack.elementAt(topIndex - 4)).value;

                String interfaceName = (String) ((Symbol)jjstack.elementAt(topIndex - 5)).value;
                SimpleInterfaceSpec assignments = (SimpleInterfaceSpec) ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                // Registers the spec held in parser.currentInterface, the object that case 218
                // created and case 223 filled, under the name at offset 5.
                parser.interfaces.add(interfaceName, parser.currentInterface);

                // Clearing the slot ends the body; until case 218 runs again, currentInterface is
                // null.
                parser.currentInterface = null;

                return new Symbol(68, ((Symbol)jjstack.elementAt(topIndex - 6)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 220: {
                Object returnValue = null;

                SimpleInterfaceSpec interfaceExpr = (SimpleInterfaceSpec) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                return new Symbol(70, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 221: {
                Object returnValue = null;

                Object value = ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                return new Symbol(70, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 222: {
                Object returnValue = null;

                 return new Symbol(70, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 223: {
                Object returnValue = null;

                final FunctionSignature2 signature = (FunctionSignature2) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Requires parser.currentInterface to have been set by case 218 and not yet
                // cleared by case 219; the signature is added to that spec.
                parser.currentInterface.addMethod(signature);
                return new Symbol(72, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 224: {
                Object returnValue = null;

                final String className = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Class counterpart of case 218: a new UserClass named from offset 0 is stored in
                // parser.currentClass before the body reduces, so cases 229 to 240 can add to it.
                // Its span again has zero width.
                parser.currentClass = new UserClass(className);
                return new Symbol(82, ((Symbol)jjstack.elementAt(topIndex - 0)).right,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      // Closes a class in a fixed order: check for an existing class, register it in
      // parser.classes, define a metaclass if the class has one, link interfaces, then clear
      // currentClass. The value at offset 5, when non-null, becomes this symbol's value.
      case 225: {
                Object returnValue = null;

                if(	((Symbol)jjstack.elementAt(topIndex - 5)).value != null )
                   returnValue = ((Symbol)jjstack.elementAt(topIndex - 5)).value;

                final String className = (String) ((Symbol)jjstack.elementAt(topIndex - 6)).value;
                Object userClass = ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // The check consults the environment's class registry, and a duplicate is reported
                // through reportError with the class name.
                if(parser.environment.getClassRegistry().findClass(className) != null) {
                    parser.reportError("Error: class "+className+" is already defined.",
                        null);
                }

                // Registration uses the driver's currentClass, built up by the member actions,
                // rather than a value from the stack.
                parser.classes.add(className, parser.currentClass);

                MetaclassObject metaclass = parser.currentClass.getMetaclass();

                // A metaclass is defined in the environment only when it is non-null; it is
                // defined under the class name, with null as the second argument.
                if(metaclass != null)
                    parser.environment.defineMetaclass(className, null, metaclass);

                try {
                    // A linking failure is reported through reportError instead of propagating as
                    // CalriraParserException.
                    parser.currentClass.linkInterfaces(parser.environment.getInterfaceRegistry());
                } catch(CalriraParserException fpe) {
                    parser.reportError(fpe.toString(), null);
                }

                // Until case 224 runs again, currentClass is null, so member actions 229 to 240
                // have no class to write to.
                parser.currentClass = null;

                return new Symbol(73, ((Symbol)jjstack.elementAt(topIndex - 7)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 226: {
                Object returnValue = null;

                Object value = ((Symbol)jjstack.elementAt(topIndex - 2)).value;

                return new Symbol(74, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 227: {
                Object returnValue = null;
                Object value = ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                return new Symbol(74, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 228: {
                Object returnValue = null;

                 return new Symbol(74, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      // Member actions 229 to 240 all write into parser.currentClass and return null. This one
      // passes the declaration at offset 0 to addBodyDeclaration over a two-symbol span; case 230
      // passes a bare declaration to addDeclaration.
      case 229: {
                Object returnValue = null;

                final VariableDeclaration decl = (VariableDeclaration) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                parser.currentClass.addBodyDeclaration(decl);
                return new Symbol(75, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 230: {
                Object returnValue = null;

                final VariableDeclaration decl = (VariableDeclaration) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                parser.currentClass.addDeclaration(decl);
                return new Symbol(75, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 231: {
                Object returnValue = null;

                final FunctionSignature2 signature = (FunctionSignature2) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression expression = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Cases 231 and 232 store a signature and an expression as a static member; they
                // differ in whether one or two symbols separate the two parts.
                parser.currentClass.addStaticMember(signature, expression);
                return new Symbol(75, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 232: {
                Object returnValue = null;

                final FunctionSignature2 signature = (FunctionSignature2) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                Expression expression = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                parser.currentClass.addStaticMember(signature, expression);
                return new Symbol(75, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 233: {
                Object returnValue = null;

                final FunctionSignature2 signature = (FunctionSignature2) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression expression = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Cases 233 to 236 wrap the signature and expression in an ExpressionFunction and
                // add it as a field keyed by the signature's name, the same wrapping case 42 uses
                // for top-level functions.
                parser.currentClass.addField(signature.getName(), new ExpressionFunction(signature, expression));
                return new Symbol(75, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 234: {
                Object returnValue = null;

                final FunctionSignature2 signature = (FunctionSignature2) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                Expression expression = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                parser.currentClass.addField(signature.getName(), new ExpressionFunction(signature, expression));
                return new Symbol(75, ((Symbol)jjstack.elementAt(topIndex - 4)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 235: {
                Object returnValue = null;

                final FunctionSignature2 signature = (FunctionSignature2) ((Symbol)jjstack.elementAt(topIndex - 2)).value;
                Expression expression = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                parser.currentClass.addField(signature.getName(), new ExpressionFunction(signature, expression));
                return new Symbol(75, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 236: {
                Object returnValue = null;

                final FunctionSignature2 signature = (FunctionSignature2) ((Symbol)jjstack.elementAt(topIndex - 3)).value;
                Expression expression = (Expression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                parser.currentClass.addField(signature.getName(), new ExpressionFunction(signature, expression));
                return new Symbol(75, ((Symbol)jjstack.elementAt(topIndex - 3)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 237: {
                Object returnValue = null;

                Object value = ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                return new Symbol(76, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 238: {
                Object returnValue = null;

                return new Symbol(76, ((Symbol)jjstack.elementAt(topIndex - 0)).right, ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 239: {
                Object returnValue = null;

                final String interfaceName = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Each interface name at offset 0 is recorded on the current class; case 239
                // continues a list over three symbols and case 240 takes one name alone. Linking
                // against the interface registry happens later, in case 225.
                parser.currentClass.addInterfaceName(interfaceName);
                return new Symbol(77, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 240: {
                Object returnValue = null;

                final String interfaceName = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                parser.currentClass.addInterfaceName(interfaceName);
                return new Symbol(77, ((Symbol)jjstack.elementAt(topIndex - 0)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 241: {
                ArrayExpression parameters = (ArrayExpression) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Constructor-style signature with the fixed name "new" and the parameter array at
                // offset 0.
                FunctionSignature2 signature = new FunctionSignature2("new", parameters);
                return new Symbol(78, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, signature);
      }
      // Empty production like cases 218 and 224; case 243 sets the current rule set back to null
      // once the block ends.
      case 242: {
                Object returnValue = null;

                final String ruleName = (String) ((Symbol)jjstack.elementAt(topIndex - 0)).value;

                // Mid-rule action after the rule-set name, so the set is selected before any
                // reduction inside the block's body.
                parser.environment.getRuleRegistry().setCurrentRuleSet(ruleName);
                return new Symbol(83, ((Symbol)jjstack.elementAt(topIndex - 0)).right,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 243: {
                Object returnValue = null;

                if(	((Symbol)jjstack.elementAt(topIndex - 4)).value != null )
                   returnValue = ((Symbol)jjstack.elementAt(topIndex - 4)).value;

                String ruleName = (String) ((Symbol)jjstack.elementAt(topIndex - 5)).value;
                Object rule = ((Symbol)jjstack.elementAt(topIndex - 1)).value;
                // Resetting to null closes the bracket that case 242 opened; as in cases 219 and
                // 225, the value at offset 4, when non-null, becomes the symbol's value.
                parser.environment.getRuleRegistry().setCurrentRuleSet(null);

                return new Symbol(69, ((Symbol)jjstack.elementAt(topIndex - 6)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 244: {
                Object returnValue = null;

                Object value = ((Symbol)jjstack.elementAt(topIndex - 2)).value;

                return new Symbol(71, ((Symbol)jjstack.elementAt(topIndex - 2)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 245: {
                Object returnValue = null;

                final TransformationRule rule = (TransformationRule) ((Symbol)jjstack.elementAt(topIndex - 1)).value;

                return new Symbol(71, ((Symbol)jjstack.elementAt(topIndex - 1)).left,
                        ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      case 246: {
                Object returnValue = null;

                return new Symbol(71, ((Symbol)jjstack.elementAt(topIndex - 0)).left, ((Symbol)jjstack.elementAt(topIndex - 0)).right, returnValue);
      }
      // An action number outside 0 to 246 means the parse table and this switch disagree; it is
      // reported by throwing a plain Exception.
      default:
        throw new Exception("Invalid action number found in internal parse table");
    }
   }
}
