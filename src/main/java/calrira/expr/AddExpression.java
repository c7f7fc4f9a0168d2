package calrira.expr;

import calrira.date.DateMath;
import calrira.date.JulianDate;
import calrira.errors.ConformanceException;
import calrira.errors.NotAnIntegerException;
import calrira.interval.NumericException;
import calrira.rule.MatchContext;
import calrira.rule.ScopedMatchContext;
import calrira.rule.SymbolicUtils;
import calrira.units.UnitMath2;

/**
 * This class represents an arbitrary-precision addition or subtraction
 * of two expressions.
 */

public class AddExpression extends CachingExpression implements Operator {

   /**
    * The number of children that we know are flat internally.
    */
   private int flatCount = 0;   // Initially, it's assumed that no children are flat.

   /**
    * The flag indicating whether we believe this AddExpression is canonicalized.
    */
   private boolean canonical = false;

   public static final String ADD_NAME = "Add";

   private static final boolean DEBUG = false;


   public static final Expression subtract(Expression left, Expression right, Environment env) 
      throws ConformanceException,
             NumericException,
             ExpressionFailure {
      return addPair(left, MultiplyExpression.tryMultiply(right, env), env);
   }

   /**
    * Add two expressions together and simplify the sum.
    */
   public static final Expression addPair(Expression left, Expression right, Environment env)
         throws ExpressionFailure,
                ConformanceException,
                NumericException {
      // Built as a two-term array so simplifySum does the flattening, unit summing and term
      // combining.
      ArrayExpression ae = new ArrayExpression(2);
      ae.add(left);
      ae.add(right);
      return simplifySum(ae, env);
   }

   public static final Expression addOrSimplify(Expression left, Expression right, Environment env)
         throws ExpressionFailure,
                ConformanceException,
                NumericException {

      // Only two UnitValues are summed at once; anything else becomes an unsimplified
      // AddExpression that splices in nested sums.
      if ((left instanceof UnitValue) && (right instanceof UnitValue)) {
         ArrayExpression ae = new ArrayExpression(2);
         ae.add(left);
         ae.add(right);
         return simplifySum(ae, env);
      } else
         return new AddExpression(left, right);
   }



   /**
    * Splits the terms into one summed unit and a list of the rest, flattening nested sums one
    * level. 2 + x + 3 gives a sum of 5 and x. Unit terms of different dimensions make
    * UnitMath2.add throw ConformanceException.
    */
   public final static Expression simplifySum(ArrayExpression2 terms, Environment env)
         throws ExpressionFailure,
                ConformanceException,
                NumericException {

      calrira.units.Quantity2 unit = null;
      ArrayExpression symbolic = null;
      int oldLength = terms.getArgCount();

      // One term is returned as is, with no flattening or expansion.
      if (oldLength == 1) {  // No change.
         return terms.getArg(0);
      }

      for (int i=0; i<oldLength; i++) {
         Expression child = terms.getArg(i);
         // The child is flattened first so its own children hold no sums, and one level of
         // unpacking here is enough.
         if (child instanceof AddExpression) {
            ((AddExpression) child).flattenNested();
            int childLength = child.getArgCount();
   
            for (int j=0; j<childLength; j++) {
               Expression subchild = child.getArg(j);
               if (subchild instanceof UnitValue) {
                  if (unit == null) {
                     unit = ((UnitValue) subchild).getUnit2();
                  } else {
                     unit = UnitMath2.add(unit, ((UnitValue) subchild).getUnit2());
                  }
               } else {
                  if (symbolic == null)
                     symbolic = new ArrayExpression(1);
                  symbolic.add(subchild);
               }
   
            }
         } else {   // Not an AddExpression
            if (child instanceof UnitValue) {
               if (unit == null) {
                  unit = ((UnitValue) child).getUnit2();
               } else {
                  unit = UnitMath2.add(unit, ((UnitValue) child).getUnit2());
               }
            } else {
               if (symbolic == null)
                  symbolic = new ArrayExpression(1);
               symbolic.add(child);
            }
         }
      }

      if (unit != null) {
         // of() may yield a NumericExpression for a dimensionless total.
         UnitValue finalUnit = UnitExpression.of(unit);

         // If our sum consists of ONLY a unit, return it.
         if (symbolic == null)
            return finalUnit;

         // Units that are equal to zero don't do anything in a sum,
         // so they are excluded.
         boolean addSum = true;   // Unless shown otherwise.

         // A unit is zero-valued if and only if it is an integer with value 0.
         try {
            // Only an exact integer zero is dropped; a non-integer such as 0.5 throws
            // NotAnIntegerException and is kept.
            if (UnitMath2.toInt(unit) == 0)
               addSum = false;
         } catch (NotAnIntegerException nai) {
            // NOP - it can't be an integer of value 0, so we'll want to include it.
         }

         int newElements = symbolic.getArgCount();
         // With more than one symbolic term the zero unit is still left out, through addSum, when
         // the sum is built below.
         if ((newElements == 1) && (addSum == false)) {
            // If we don't want the unit, the single remaining symbolic is
            // the result.
            return symbolic.getArg(0);
         }

         // Combining can shrink the list, so its length is read again.
         if (newElements > 1) {
            // Expand the symbolic terms and gather like terms together.
            SymbolicUtils.expandAll(symbolic, env);
            symbolic = combineTerms(symbolic, env);
   
            newElements = symbolic.getArgCount();
         }

         // If combining left one unit value, it is added into the unit and the result is no longer
         // a sum.
         if ((newElements == 1) &&
             (symbolic.getArg(0) instanceof UnitValue)) {
            // The only remaining term is a unit value; add the two units.
            return addPair(finalUnit, symbolic.getArg(0), env);
         }

         // One extra slot when the unit is kept; the unit is always the first child.
         AddExpression r = new AddExpression(addSum ? newElements + 1 : newElements);

         if (addSum)
            r.addChild(finalUnit);
         for (int i=0; i<newElements; i++) {
            r.addChild(symbolic.getArg(i));
         }

         // We know that our children are flat since we explicitly filtered out
         // any nested AddExpressions above in the construction loop.     
         r.flatCount = r.getArgCount();
         
         // We know that our children are gathered in a "canonical form" as far
         // as we can see in the above loop.
         r.canonical = true;
         
         return r;
      }

      // If we fall out here, there was no unit value present in the sum.
      // Expand the terms and gather like terms together.

      int newElements = symbolic.getArgCount();
      if (newElements > 1) {
         SymbolicUtils.expandAll(symbolic, env);
         symbolic = combineTerms(symbolic, env);
         newElements = symbolic.getArgCount();
      }

      // A single remaining term is returned unwrapped.
      if (newElements == 1) {
         return symbolic.getArg(0);
      }

      AddExpression r = new AddExpression(newElements);
      
      for (int i=0; i<newElements; i++) {
         r.addChild(symbolic.getArg(i));
      }

      // We know that our children are flat since we explicitly filtered out
      // any nested AddExpressions above in the construction loop.     
      r.flatCount = r.getArgCount();
      
      // We know that our children are gathered in a "canonical form" as far
      // as we can see in the above loop.
      r.canonical = true;
      
      return r;
   }

   

   /**
    * Try to gather together like terms.
    * Adjacent terms that are equivalent apart from a leading unit coefficient
    * are combined by summing their coefficients.
    */
   private static ArrayExpression combineTerms(ArrayExpression terms, Environment env)
         throws ExpressionFailure,
                NumericException,
                ConformanceException {

      // Terms containing a placeholder are returned unchanged, without any merging.
      if (SymbolicUtils.containsPlaceholder(terms))
         return terms;
         
      ArrayExpression newTerms = null; // The final sum terms that we'll turn into a sum
      int i=0;
      int j=1;
      // The loop needs at least two terms; with fewer, the array is returned as given.
      int lastTerm = terms.getArgCount()-1;

      ScopedMatchContext matchContext = null;
      ArrayExpression coefficients = null;   // The coefficients that we'll sum
      Expression currentTerm = null;         // The term that will stay the same
      int currentFactorIndex = -1;           // Index of the first factor after the coefficient
      int j2Comp = -1;                       // index of 2nd component to compare to
      int currentSize = -1;                  // Number of factors in current term
      int j2Size = -1;                       // Number of factors in term 2
      Expression currentCoefficient = null;  // Current term's coefficient
      Expression currentFactor = null;       // Current term without its coefficient
      int currentIsMul = 0;                  // 1 == current is MultiplyExpression
      int currentIsUnit = 0;                 // Never set

      // Only runs of adjacent like terms merge: 2*x + 3*x + y gives 5*x + y, but x + y + x is left
      // as it is.
      while ((i < lastTerm) && (j <= lastTerm)) {
         if (matchContext == null)
            matchContext = new ScopedMatchContext();

         
         currentTerm = terms.getArg(i);
         Expression j2Term = terms.getArg(j);

         currentSize = currentTerm.getArgCount();
         j2Size = j2Term.getArgCount();

         // Extract the leading coefficients of the multiply expressions.

         if ((currentTerm instanceof MultiplyExpression) &&
             (currentSize >= 2)) {
            currentIsMul = 1;

            // A leading UnitValue factor is taken as the coefficient; otherwise the coefficient is
            // ONE and every factor takes part in the comparison. 3*x*y has coefficient 3 and
            // factors x, y.
            if (currentTerm.getArg(0) instanceof UnitValue) {
               currentCoefficient = currentTerm.getArg(0);
               currentFactor = currentTerm.getArg(1);
               currentFactorIndex = 1;
            } else {
               currentCoefficient = NumericExpression.ONE;
               currentFactor = currentTerm.getArg(0);
               currentFactorIndex = 0;
            }
         } else {
            currentCoefficient = NumericExpression.ONE;
            currentFactor = currentTerm;
            currentIsMul = 0;
            currentFactorIndex = 0;
         }

         Expression j2Coefficient;
         Expression j2Factor;
         int j2IsMul;

         if ((j2Term instanceof MultiplyExpression) &&
             (j2Size >= 2)) {
            // j2Term is actually a multiply expression.  Get its coefficient.

            j2IsMul = 1;

            if (j2Term.getArg(0) instanceof UnitValue) {
               j2Coefficient = j2Term.getArg(0);
               j2Factor = j2Term.getArg(1);
               j2Comp = 1;
            } else {
               j2Coefficient = NumericExpression.ONE;
               j2Factor = j2Term.getArg(0);
               j2Comp = 0;
            }
         } else {
            j2Coefficient = NumericExpression.ONE;
            j2Factor = j2Term;
            j2IsMul = 0;
            j2Comp = 0;
         }

         boolean happy = true;

         // A product matches a non-product only when the product has exactly one factor after its
         // coefficient, as 3*x does with x.
         if (currentIsMul != 0) {  // First term is a multiplication expression
            if (j2IsMul != 0) {  // 2nd term is also multiplication expression
               // Factors are compared pairwise in order, so the counts after the coefficients must
               // be equal.
               if ((currentSize - currentFactorIndex) == (j2Size - j2Comp)) {
                  // make sure the terms of the expression are equivalent.
                  for (int k=0; k<(currentSize - currentFactorIndex); k++) {
                     if (currentTerm.getArg(currentFactorIndex+k).isEquivalent(j2Term.getArg(j2Comp+k), matchContext, env, true) == false) {
                        happy = false;
                        break;
                     }
                  }

               } else {
                  // Different numbers of factors in both
                  // can't be equal
                  happy = false;
               }
            } else { // j2Term not a multiply expression
               // currentTerm is, though.
               happy = ((currentSize - currentFactorIndex) == 1) &&
                       (currentFactor.isEquivalent(j2Factor, matchContext, env, true));
            }
         } else {
            // going into this case, currentIsMul == false
            if (j2IsMul != 0) {
               happy = ((j2Size - j2Comp) == 1) &&
                       (currentFactor.isEquivalent(j2Factor, matchContext, env, true));
            } else {
               // Neither currentTerm nor j2Term are multiply expressions
               happy = currentFactor.isEquivalent(j2Factor, matchContext, env, true);
            }
         }

         if (happy) {
            // The two terms are like terms.
            if (newTerms == null) {
               // first term added.  Initialize our arrays

               newTerms = new ArrayExpression(i);
               for (int k=0; k<i; k++)
                  newTerms.add(terms.getArg(k));
            }

            if (coefficients == null) { // If first time around
               // The keeper's coefficient goes first, then one coefficient for each matching term.
               coefficients = new ArrayExpression(2);
               coefficients.add(currentCoefficient);
            }

            coefficients.add(j2Coefficient);

            // Only j advances; i stays on the keeper, so the whole run of like terms merges into
            // it.
            j++;
            continue;  // matches
         } else {  // Terms don't match.
            // Before the first merge, unmatched terms are not copied here; the copy at that merge
            // covers them.
            if (newTerms != null) { // See if previous terms were added
               if (coefficients != null) {
                  // currentTerm is our "keeper" term that we add as a single term
                  // to newTerms.  Sum up the coefficients and multiply it by the
                  // keeper term.

                  if (currentIsMul != 0) {
                     // Rebuilds the product as the summed coefficient followed by the keeper's
                     // factors: 2*x*y + 3*x*y gives factors 5, x, y.
                     ArrayExpression factors = new ArrayExpression(currentSize);
                     factors.add(simplifySum(coefficients, env));

                     int ft = currentSize;

                     // add the rest of the terms for a total of ft.
                     for (int k=currentFactorIndex; k<ft; k++)
                        factors.add(currentTerm.getArg(k));

                     newTerms.add(MultiplyExpression.combineProduct(factors, env));
                  } else {
                     // currentIsMul == 0
                     newTerms.add(MultiplyExpression.multiply(simplifySum(coefficients, env), currentFactor, env));
                  }

                  // Cleared so the next keeper starts its own run.
                  coefficients = null;
               } else {
                  // This term had no others that matched it
                  newTerms.add(currentTerm);
               }
            }
         }

         // The term that failed to match becomes the new keeper.
         i = j;   // Restart matching
         j = i+1;
      }

      // Done with the matching.
      if (newTerms != null) {  // New term either started or added

         // The loop can end with a run still pending; it is written out here. Without one, the
         // last term was never appended and is added alone.
         if (coefficients != null) {

            if (currentIsMul != 0) {
               ArrayExpression factors = new ArrayExpression(currentSize);
               factors.add(simplifySum(coefficients, env));
               int ft = currentSize;

               // add the rest of the terms for a total of ft.
               for (int k=currentFactorIndex; k<ft; k++)
                  factors.add(currentTerm.getArg(k));

               newTerms.add(MultiplyExpression.combineProduct(factors, env));
            } else {
               newTerms.add(MultiplyExpression.multiply(simplifySum(coefficients, env), currentFactor, env));
            }
         } else {
            newTerms.add(terms.getArg(lastTerm));
         }

         // When nothing matched, the input array itself is returned.
         terms = newTerms;
      }

      return terms;
   }


   /**
    * Nested sums among the operands are spliced in, so every child is known to be flat.
    */
   private AddExpression(Expression left, Expression right) {
      this(2);
      flattenAndAppend(left);
      flattenAndAppend(right);
      flatCount = getArgCount();
   }

   /**
    * flatCount 0 means no child is known to be flat yet; callers that add flat children set it
    * themselves.
    */
   private AddExpression(int childCount) {
      super(childCount);
      flatCount = 0;
   }


   private void flattenAndAppend(Expression newParam) {
      if (newParam instanceof AddExpression) {
         try {
            AddExpression mex = (AddExpression) newParam;
            mex.flattenNested();
            int numParams = newParam.getArgCount();
            for (int i=0; i<numParams; i++) {
               addChild(newParam.getArg(i));
            }
         } catch (ExpressionFailure expfail) {
            // The failure is printed and not rethrown; any children already appended stay.
            System.out.println("AddExpression.flattenAndAppend got bad child.");
         }
      } else {
         addChild(newParam);
      }

      // Any append invalidates the canonical form.
      canonical = false;
   }


   /**
    * Evaluate by adding all of our child terms together.
    */
   protected Expression computeValue(Environment env)
         throws ExpressionException {

      int count = getArgCount();
   
      if (flatCount < count) {
         flattenNested();
         count = getArgCount();
      }

      ArrayExpression symbolic = null;
      JulianDate curDate = null;
      StringBuffer buf = null;
      calrira.units.Quantity2 unit = null;

      for (int i=0; i<count; i++) {
         Expression temp; // The child that we're adding

         try {
            temp = getArg(i).evaluate(env); // After this, temp is always a new expression
         } catch (ExpressionFailure expfail) {
            throw new ArgumentException("Error getting child " + i, this);
         }

         if (temp instanceof UnitValue) {
            calrira.units.Quantity2 term = ((UnitValue) temp).getUnit2();
            if (unit != null) // If this isn't the first term
               try {
                  unit = UnitMath2.add(unit, term);
                  // A non-null unit here with two children means both are units, so 3 m + 2 m
                  // returns 5 m directly.
                  if (count == 2) {
                     // Adding exactly two units returns the sum directly.
                     return UnitExpression.of(unit);
                  }
               } catch (ConformanceException ce) {
                  // Units of different dimensions surface as UnitsMismatchException.
                  throw new UnitsMismatchException(ce.getMessage(), this);
               } catch (NumericException ne) {
                  throw new ExpressionException2(ne.getMessage(), this);
               } else
                  unit = term;
         } else if (temp instanceof StringExpression) {
            // Concatenate everything so far as a string.
            if (buf == null)
               buf = new StringBuffer();

            // A string term makes the sum text. Pending parts are written before the string in
            // this order: symbolic terms, then the unit (added to a pending date if possible),
            // then the date.
            if (symbolic != null) {
               if (symbolic.getArgCount() == 1) {
                  buf.append(env.format(symbolic.getArg(0)));
               } else {
                  buf.append(env.format(symbolic));
               }
               symbolic = null;
            }

            if (unit != null) {
               if (curDate != null) {
                  try {
                     // If the interval cannot be added, unit and date are both written as text,
                     // unit first, and both are cleared.
                     curDate = DateMath.addInterval(curDate, unit, env.getUnitManager());
                     unit = null;
                  } catch (ConformanceException ce) {
                     buf.append(env.format(UnitExpression.of(unit)));
                     buf.append(env.format(new DateExpression(curDate)));
                     unit = null;
                     curDate = null;
                  } catch (NumericException ne) {
                     buf.append(env.format(UnitExpression.of(unit)));
                     buf.append(env.format(new DateExpression(curDate)));
                     unit = null;
                     curDate = null;
                  }
               } else {
                  buf.append(env.format(UnitExpression.of(unit)));
                  unit = null;
               }
            }

            if (curDate != null) {
               buf.append(env.format(new DateExpression(curDate)));
               curDate = null;
            }

            buf.append(((StringExpression) temp).getValue());
         } else if (temp instanceof DateValueExpression) {
            if (curDate == null)
               curDate = ((DateValueExpression) temp).getDate();
            else {
               JulianDate nextDate = ((DateValueExpression) temp).getDate();

               // Exactly one of the two dates may be a SimpleJulianDate, and it becomes a day
               // count against the other; when both are, durn stays null and an error is raised.
               if ((nextDate instanceof calrira.date.SimpleJulianDate) ||
                   (curDate instanceof calrira.date.SimpleJulianDate)) {

                  // At least one of the two is a SimpleJulianDate, so they can
                  // be combined into a duration.
                  try {
                     calrira.units.Quantity2 durn = null;

                     if ((nextDate instanceof calrira.date.SimpleJulianDate) &&
                         !(curDate instanceof calrira.date.SimpleJulianDate)) {
                        durn = DateMath.daysBetween(curDate, nextDate, env.getUnitManager());
                     } else if (!(nextDate instanceof calrira.date.SimpleJulianDate)) {
                        durn = DateMath.daysBetween(nextDate, curDate, env.getUnitManager());
                     }

                     if (durn == null) {
                        throw new ArgumentException("Could not add multiple negative dates in " + env.format(this), this);
                     }

                     if (unit == null)
                        unit = durn;
                     else {
                        try {
                           unit = UnitMath2.add(unit, durn);
                        } catch (ConformanceException ce) {
                           throw new UnitsMismatchException(ce.getMessage(), this);
                        }
                     }
                  } catch (NumericException ne) {
                     throw new ExpressionException2(ne.getMessage(), this);
                  }

                  // Both dates went into the duration, so no date remains pending.
                  curDate = null;
               } else {
                  throw new ArgumentException("Cannot add a date to a date in " + env.format(this), this);
               }
            }
         } else {
            if (temp instanceof SymbolExpression) {
               // Only a warning, and only outside symbolic mode; the symbol is still kept as a
               // symbolic term.
               if (! env.isSymbolicMode())
                  env.outputln("Warning: undefined symbol \"" +
                           ((SymbolExpression) temp).getName() + "\".");
            }

            if (symbolic == null)
               symbolic = new ArrayExpression(1);

            symbolic.add(temp);
         }
      }

      // Units that arrived around a date are added to it as an interval once all terms are seen;
      // on failure both become text.
      if ((curDate != null) && (unit != null)) {
         // A date was added above, and subsequently we received more
         // units.  Add the unit to the date if possible.

         try {
            curDate = DateMath.addInterval(curDate, unit, env.getUnitManager());
            unit = null;
         } catch (ConformanceException ce) {
            if (buf == null)
               buf = new StringBuffer();
            buf.append(env.format(UnitExpression.of(unit)));
            buf.append(env.format(new DateExpression(curDate)));
            unit = null;
            curDate = null;
         } catch (NumericException ne) {
            if (buf == null)
               buf = new StringBuffer();
            buf.append(env.format(UnitExpression.of(unit)));
            buf.append(env.format(new DateExpression(curDate)));
            unit = null;
            curDate = null;
         }
      }

      // We have multiple kinds of terms.  Build a string from the unit, date, and symbolic terms.
      if (buf != null) {
         // Remaining parts go into the text in the order date, symbolic terms, unit.
         if ((curDate != null) && (unit == null)) {
            buf.append(env.format(new DateExpression(curDate)));
            curDate = null;
         }

         if (symbolic != null) {
            if (symbolic.getArgCount() == 1) {
               buf.append(env.format(symbolic.getArg(0)));
            } else {
               buf.append(env.format(symbolic));
            }
            symbolic = null;
         }

         if (unit != null) {
            buf.append(env.format(UnitExpression.of(unit)));
            unit = null;
         }

         // Once any string term appeared, the whole sum is a string.
         return new StringExpression(new String(buf));
      }


      // Now, we have just a single date, a single unit, a single symbolic array, or are blank.

      if (symbolic == null) {  // No symbolic.  Return the unit or the date.
         // Only a unit or only a date remains.
         if (curDate == null)
            return UnitExpression.of(unit);
         else
            return new DateExpression(curDate);
      } else if (curDate == null) {   // No date.  If unit != null, put it in front of symbolic.
         if (unit != null) {
            try {
               // An integer zero unit is dropped: 0 + x gives x.
               if (UnitMath2.toInt(unit) == 0) {  // If unit is integer 0, return the symbolic.
                  if (symbolic.getArgCount() == 1)
                     return symbolic.getArg(0);
                  else
                     try {
                        return simplifySum(symbolic, env);
                     } catch (ConformanceException ce) {
                        throw new UnitsMismatchException(ce.getMessage(), this);
                     } catch (NumericException ne) {
                        throw new ExpressionException2(ne.getMessage(), this);
                     }
               }
            } catch (NotAnIntegerException nai) {
               // Falling through here is OK -- it's not an integer 0.
            }

            // The unit goes first, matching the layout simplifySum builds.
            symbolic.insertElement(0, UnitExpression.of(unit)); // Make our first element the unit.
         }

         try {
            return simplifySum(symbolic, env);
         } catch (ConformanceException ce) {
            throw new UnitsMismatchException(ce.getMessage(), this);
         } catch (NumericException ne) {
            throw new ExpressionException2(ne.getMessage(), this);
         }

      } else {  // Date exists and was not added to a unit already
         // Last element, if we have the date, is the date.
         symbolic.add(new DateExpression(curDate));

         // The unit is always null here, because a pending unit was either added to the date or
         // written out with it as text above.
         try {
            return simplifySum(symbolic, env);
         } catch (ConformanceException ce) {
            throw new UnitsMismatchException(ce.getMessage(), this);
         } catch (NumericException ne) {
            throw new ExpressionException2(ne.getMessage(), this);
         }
      }
   }



   /**
    * Both sides are flattened and canonicalized before their children are
    * compared in any order.
    */
   public boolean isEquivalent(
            Expression template,
            MatchContext matchContext,
            Environment env,
            boolean resultantSymbolicsIsMatch ) {
      if (this == template)
         return true;

      int count = getArgCount();

      try {
         // Both sides are flattened and canonicalized in place before comparison; this happens to
         // the receiver even when the template turns out not to be a sum.
         if (flatCount < count) {
            flattenNested();
            canonicalize(env);
         } else if (canonical == false) {
            canonicalize(env);
         }
   
         if (!(template instanceof AddExpression))
            return false;
   
         AddExpression reflatten = ((AddExpression) template);
   
         if (reflatten.flatCount < reflatten.getArgCount()) {
            reflatten.flattenNested();
            reflatten.canonicalize(env);
         } else if (reflatten.canonical == false) {
            reflatten.canonicalize(env);
         }
   
         // Children may match in any order.
         return childrenEqualPermuted(reflatten, matchContext, env, resultantSymbolicsIsMatch);
      } catch (ExpressionFailure expfail) {
         System.err.println("InvalidChildException in AddExpression.structureEquals:\n" +
            "  " + expfail);
         return false;
      }
   }

   private void flattenNested() throws ExpressionFailure {
      int count = getArgCount();
      // Children before flatCount are known not to be sums, so the scan starts there.
      if (flatCount >= count)
         return;

      // Child AddExpressions are replaced by their children, so the
      // canonical form no longer holds.
      canonical = false;

      // The children change, so any cached value is discarded.
      clearCache();
      Expression subChild;

      for (int i=flatCount; i<getArgCount(); i++) {
         // A nested sum is flattened first, then its first child takes its slot and the rest are
         // inserted after it: (a, b+c, d) becomes (a, b, c, d).
         if ((subChild = getArg(i)) instanceof AddExpression) {
            ((AddExpression) subChild).flattenNested();
            int subCount = subChild.getArgCount();
            setChild(i, subChild.getArg(0));
            for (int j=1; j<subCount; j++) {
               insertChild(i+j, subChild.getArg(j));
            }
         }

      }

      flatCount = getArgCount();
   }


   /**
    * Reduce this AddExpression to a canonical form if possible:
    * children flattened and expanded, and like terms collected.
    */
   private void canonicalize(Environment env) throws ExpressionFailure {
      int count = getArgCount();
      if (flatCount < count) {
         flattenNested();
      }

      ArrayExpression ogChildren = new ArrayExpression(count);

      for (int i=0; i<count; i++)
         ogChildren.add(getArg(i));

      try {
         // Works on a separate array holding the children.
         SymbolicUtils.expandAll(ogChildren, env); // Make our children expanded form
         setChildren(combineTerms(ogChildren, env)); // Accumulate like terms.
         // Set only when expansion and combining succeed; on failure the message is printed and
         // the flag stays false, so the next isEquivalent tries again.
         canonical = true;
      } catch (NumericException ne) {
         System.err.println("AddExpression:  NumericException in canonicalize:\n" +
            "  " + ne);
      } catch (ConformanceException ce) {
         System.err.println("AddExpression:  Conformance in canonicalize:\n" +
            "  " + ce);
      }
   }


   /**
    * Returns the operator's symbol.
    */
   public String getSymbol() {
      return " + ";
   }

   public int getPrecedence() {
      return 400;
   }

   public int getAssociativity() {
      return -1;
   }

   public String getTypeName() { return ADD_NAME; }
}
