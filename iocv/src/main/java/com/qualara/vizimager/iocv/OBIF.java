/*
 * Converts a string into a double by running its character tokens through a state machine that is
 * built once and shared by all instances. create checks the spec's format and source, resets the
 * per-parse fields, and runs the machine with this object as the context. Each transition functor
 * casts that context back to OBIF and updates its digit, scale, sign and exponent fields.
 * EndOfField then combines those fields into fVal. The fields persist on the instance, so create
 * resets them every call and holds the instance lock while parsing.
 */
package com.qualara.vizimager.iocv;

import com.qualara.vizimager.iocv.iocvfactory.IFactory;

public class OBIF extends IOCVWorker
{
   /**
    * Built once in the static block and shared by every instance. Per-parse state lives in the
    * worker passed as context, not here.
    */
   private static StateMachine fStateMachine;
   /**
    * Result of the last parse; create sets it to 0 before running the machine and returns it
    * afterwards.
    */
   private double fVal;


   /**
    * Value returned when the field holds no digits, read from the spec's settings on each create
    * call.
    */
   private double sysmis;
   private int format;
   /**
    * Set once a decimal delimiter is seen; BeginningOfExponent checks it before resetting iScale.
    */
   private boolean qDec;
   private boolean qExpNeg;
   /**
    * Set when a type 9 token arrives as the leading sign; EndOfField negates only a non-zero
    * result.
    */
   private boolean qFracNeg;
   /**
    * Decremented once per digit after the decimal, so "12.5" ends with -1; the exponent is later
    * added to it.
    */
   private int iScale;
   /**
    * Digits in the current chunk in iWork, from 1 to INMAXMAG; a chunk that would exceed this is
    * folded into dWork.
    */
   private int ndgwrk;
   /**
    * Digits in the chunks already folded into dWork; EndOfField adds ndgwrk so it becomes the
    * total digit count.
    */
   private int ndigit;
   private int expon;
   /**
    * Earlier full chunks of INMAXMAG digits, combined as dWork = DMAX10LI * dWork + iWork.
    */
   private double dWork;
   private long iWork;
   /**
    * Digits per chunk, and also the largest scale that EndOfField applies directly with a power of
    * ten.
    */
   private static long INMAXMAG = 9;
   /**
    * If the scale is below -OBMAXMAG, or scale plus digit count exceeds it, EndOfField scales
    * through logarithms instead.
    */
   private static long OBMAXMAG = 37;
   private static double DMAX10LI = 1000000000.0;
   /**
    * Bounds on the natural log of the scaled result; a log outside them throws Number_Outof_Range.
    */
   private static double XMNOLG = -88.723;
   private static double XMXOLG = 88.0296;
   /**
    * NextExponentDigit throws once the exponent passes this, so at most three exponent digits are
    * accepted.
    */
   private static int kMaxExponent = 999;
   /**
    * Natural log of 10, so log(x) + LR10LOGE * s equals the log of x scaled by ten to the power s.
    */
   private static double LR10LOGE = 2.302585092994046;
   /**
    * State numbers returned by the functors. The start state is 0, and HaveLeadingBlank has no
    * table row of its own.
    */
   private static int HaveLeadingBlank = 1;
   private static int HaveCurrency = 2;
   private static int HaveSign = 3;
   private static int HaveDigit = 4;
   private static int HaveDecimal = 5;
   private static int HaveExponent = 6;
   private static int HaveExponentBlank = 7;
   private static int HaveExponentSign = 8;
   private static int HaveExponentPrefix = 9;
   private static int HaveExponentDigit = 10;
   private static int HaveTrailingBlank = 11;
   static
   {
      // One functor instance per action, shared by every state that uses it and by every worker.
      IStateFunctor ignoreCharacter = new IgnoreCharacter();
      IStateFunctor haveDollar = new HaveDollar();
      IStateFunctor commaBeforeDecimal = new CommaBeforeDecimal();
      IStateFunctor signForFraction = new SignForFraction();
      IStateFunctor digitBeforeDecimal = new DigitBeforeDecimal();
      IStateFunctor decimalDelim = new DecimalDelim();
      IStateFunctor digitAfterDecimal = new DigitAfterDecimal();
      IStateFunctor beginningOfExponent = new BeginningOfExponent();
      IStateFunctor blankAfterExponent = new BlankAfterExponent();
      IStateFunctor exponentSign = new ExponentSign();
      IStateFunctor blankAfterExponentSign = new BlankAfterExponentSign();
      IStateFunctor firstExponentDigit = new FirstExponentDigit();
      IStateFunctor nextExponentDigit = new NextExponentDigit();
      IStateFunctor havePercent = new HavePercent();
      IStateFunctor trailingBlanks = new TrailingBlanks();
      IStateFunctor endOfField = new EndOfField();
      IStateFunctor nonBlankInTrailingBlanks = new NonBlankInTrailingBlanks();
      IStateFunctor terminate = new Terminate();
      IStateFunctor comma = new Comma();
      IStateFunctor period = new Period();
      IStateFunctor invalid = new InvalidCharacter();

      fStateMachine = new StateMachine();
      synchronized (fStateMachine)
      {
         // Start state 0: a type 9 or 10 token records the sign, digits start the integer part,
         // type 3 tokens are skipped, and type 13 ends parsing through terminate without setting
         // fVal.
         fStateMachine.addToken(0, 10, signForFraction);
         fStateMachine.addToken(0, 9, signForFraction);
         fStateMachine.addToken(0, 1, digitBeforeDecimal);
         fStateMachine.addToken(0, 6, haveDollar);
         fStateMachine.addToken(0, 13, terminate);
         fStateMachine.addToken(0, 3, ignoreCharacter);
         fStateMachine.addToken(0, 8, decimalDelim);
         fStateMachine.addToken(0, 15, comma);
         fStateMachine.addToken(0, 16, period);

         fStateMachine.addToken(HaveCurrency, 10, signForFraction);
         fStateMachine.addToken(HaveCurrency, 9, signForFraction);
         fStateMachine.addToken(HaveCurrency, 1, digitBeforeDecimal);
         fStateMachine.addToken(HaveCurrency, 6, haveDollar);
         fStateMachine.addToken(HaveCurrency, 13, endOfField);
         fStateMachine.addToken(HaveCurrency, 3, ignoreCharacter);
         fStateMachine.addToken(HaveCurrency, 8, decimalDelim);
         fStateMachine.addToken(HaveCurrency, 16, period);
         fStateMachine.addToken(HaveCurrency, 15, comma);

         fStateMachine.addToken(HaveSign, 1, digitBeforeDecimal);
         fStateMachine.addToken(HaveSign, 6, haveDollar);
         fStateMachine.addToken(HaveSign, 13, endOfField);
         fStateMachine.addToken(HaveSign, 3, ignoreCharacter);
         fStateMachine.addToken(HaveSign, 8, decimalDelim);
         fStateMachine.addToken(HaveSign, 16, period);
         fStateMachine.addToken(HaveSign, 15, comma);

         // After a digit, a type 9, 10 or 14 token begins the exponent, so a sign that follows
         // digits starts the exponent rather than signing the value.
         fStateMachine.addToken(HaveDigit, 10, beginningOfExponent);
         fStateMachine.addToken(HaveDigit, 9, beginningOfExponent);
         fStateMachine.addToken(HaveDigit, 1, digitBeforeDecimal);
         fStateMachine.addToken(HaveDigit, 17, commaBeforeDecimal);
         fStateMachine.addToken(HaveDigit, 14, beginningOfExponent);
         fStateMachine.addToken(HaveDigit, 13, endOfField);
         fStateMachine.addToken(HaveDigit, 3, trailingBlanks);
         fStateMachine.addToken(HaveDigit, 8, decimalDelim);
         fStateMachine.addToken(HaveDigit, 7, havePercent);
         fStateMachine.addToken(HaveDigit, 16, period);
         fStateMachine.addToken(HaveDigit, 15, comma);

         // After the decimal, commas and periods have no entry, so a second delimiter is not
         // accepted as another decimal.
         fStateMachine.addToken(HaveDecimal, 1, digitAfterDecimal);
         fStateMachine.addToken(HaveDecimal, 10, beginningOfExponent);
         fStateMachine.addToken(HaveDecimal, 9, beginningOfExponent);
         fStateMachine.addToken(HaveDecimal, 14, beginningOfExponent);
         fStateMachine.addToken(HaveDecimal, 13, endOfField);
         fStateMachine.addToken(HaveDecimal, 3, trailingBlanks);
         fStateMachine.addToken(HaveDecimal, 7, havePercent);

         // An exponent needs at least one digit; both exponent states accept an optional sign
         // first.
         fStateMachine.addToken(HaveExponent, 10, exponentSign);
         fStateMachine.addToken(HaveExponent, 9, exponentSign);
         fStateMachine.addToken(HaveExponent, 1, firstExponentDigit);

         fStateMachine.addToken(HaveExponentBlank, 10, exponentSign);
         fStateMachine.addToken(HaveExponentBlank, 9, exponentSign);
         fStateMachine.addToken(HaveExponentBlank, 1, firstExponentDigit);

         // A type 3 token after the exponent sign moves to HaveExponentPrefix, which accepts only
         // a digit.
         fStateMachine.addToken(HaveExponentSign, 1, firstExponentDigit);
         fStateMachine.addToken(HaveExponentSign, 3, blankAfterExponentSign);

         fStateMachine.addToken(HaveExponentPrefix, 1, firstExponentDigit);

         fStateMachine.addToken(HaveExponentDigit, 1, nextExponentDigit);
         fStateMachine.addToken(HaveExponentDigit, 13, endOfField);
         fStateMachine.addToken(HaveExponentDigit, 3, trailingBlanks);
         fStateMachine.addToken(HaveExponentDigit, 7, havePercent);

         // Once trailing blanks or a percent are seen, only more type 3 tokens or type 13 are
         // accepted.
         fStateMachine.addToken(HaveTrailingBlank, 13, endOfField);
         fStateMachine.addToken(HaveTrailingBlank, 3, trailingBlanks);

         fStateMachine.setError(invalid);
      }
   }

   /**
    * Leaves the state unchanged, so skipped tokens have no effect on the parse.
    */
   private static class IgnoreCharacter implements IStateFunctor
   {
      public int process(int pState, IToken pToken, Object pContext)
      {
         return pState;
      }
   }

   private static class HaveDollar implements IStateFunctor
   {
      /**
       * For format 4 the state stays the same unless it is HaveLeadingBlank, which moves to
       * HaveCurrency; any other format throws.
       */
      public synchronized int process(int pState, IToken pToken, Object pContext) throws
          IOCVException
      {
         OBIF worker = (OBIF)pContext;
         int newState = -1;
         if (worker.format == 4)
         {
            newState = pState;
            if (newState == HaveLeadingBlank)
            {
               newState = HaveCurrency;
            }
         }
         else
         {
            throw new IOCVException(this, "Dollar_Not_Expected",
                                    null);
         }
         return newState;
      }
   }

   // a comma before the decimal is only accepted for a few formats

   private static class CommaBeforeDecimal implements IStateFunctor
   {
      public synchronized int process(int pState, IToken pToken, Object pContext) throws
          IOCVException
      {
         OBIF worker = (OBIF)pContext;
         // Reached through type 17 tokens, which Comma and Period create for a grouping separator.
         // The state is kept, so grouping characters add no digits.
         if (!((worker.format == 4) ||
               (worker.format == 3) ||
               (worker.format == 32)))
         {
            throw new IOCVException(this, "Comma_Not_Expected",
                                    null);
         }
         return pState;
      }
   }

   private static class SignForFraction implements IStateFunctor
   {
      public synchronized int process(int pState, IToken pToken, Object pContext)
      {
         OBIF worker = (OBIF)pContext;
         // Type 9 marks the value negative; type 10 clears the flag.
         worker.qFracNeg = (pToken.type() == 9);
         return HaveSign;
      }
   }

   private static class DigitBeforeDecimal implements IStateFunctor
   {
      public synchronized int process(int pState, IToken pToken, Object pContext)
      {
         OBIF worker = (OBIF)pContext;
         int digit = pToken.asInt();

         // Example with ten digits "1234567890": after nine digits iWork is 123456789 and ndgwrk
         // is 9. The tenth digit moves 123456789 into dWork, sets ndigit to 9, and restarts iWork
         // at 0 with ndgwrk 1.
         if (++worker.ndgwrk <= INMAXMAG)
         {
            worker.iWork = worker.iWork * 10 + digit;
         }
         else
         {
            worker.dWork = DMAX10LI * worker.dWork + worker.iWork;
            worker.ndigit += INMAXMAG;
            worker.iWork = digit;
            worker.ndgwrk = 1;
         }
         return HaveDigit;
      }
   }

   private static class DecimalDelim implements IStateFunctor
   {
      public synchronized int process(int pState, IToken pToken, Object pContext)
      {
         OBIF worker = (OBIF)pContext;
         // iScale is reset to 0 here, so the digits counted after the decimal start from zero.
         worker.qDec = true;
         worker.iScale = 0;
         return HaveDecimal;
      }
   }

   private static class DigitAfterDecimal implements IStateFunctor
   {
      public synchronized int process(int pState, IToken pToken, Object pContext)
      {
         OBIF worker = (OBIF)pContext;
         int digit = pToken.asInt();

         if (++worker.ndgwrk <= INMAXMAG)
         {
            worker.iWork = worker.iWork * 10 + digit;
         }
         else
         {
            worker.dWork = DMAX10LI * worker.dWork + worker.iWork;
            worker.ndigit += INMAXMAG;
            worker.iWork = digit;
            worker.ndgwrk = 1;
         }
         // The scale is decremented even when a chunk rolls over, so iScale always equals minus
         // the count of fractional digits.
         worker.iScale--;
         return pState;
      }
   }

   // record exponent sign, if present
   private static class BeginningOfExponent implements IStateFunctor
   {
      public synchronized int process(int pState, IToken pToken, Object pContext)
      {
         OBIF worker = (OBIF)pContext;
         int newState = pState;

         if (!worker.qDec)
         {
            // Integral value - 0 will be OK in the add
            // with exponent
            worker.iScale = 0;
         }

         // When the exponent is started by a sign token, that sign is the exponent's sign and the
         // state skips straight to HaveExponentSign.
         if (pToken.type() == 9 ||
             pToken.type() == 10)
         {
            worker.qExpNeg = (pToken.type() == 9);
            newState = HaveExponentSign;
         }
         else
         {
            newState = HaveExponent;
         }
         return newState;
      }
   }

   private static class BlankAfterExponent implements IStateFunctor
   {
      public int process(int pState, IToken pToken, Object pContext)
      {
         return HaveExponentBlank;
      }
   }

   private static class ExponentSign implements IStateFunctor
   {
      public synchronized int process(int pState, IToken pToken, Object pContext)
      {
         OBIF worker = (OBIF)pContext;
         worker.qExpNeg = (pToken.type() == 9);
         return HaveExponentSign;
      }
   }

   private static class BlankAfterExponentSign implements IStateFunctor
   {
      public int process(int pState, IToken pToken, Object pContext)
      {
         return HaveExponentPrefix;
      }
   }

   private static class FirstExponentDigit implements IStateFunctor
   {
      public synchronized int process(int pState, IToken pToken, Object pContext)
      {
         OBIF worker = (OBIF)pContext;
         // The first digit overwrites expon instead of adding to it.
         worker.expon = pToken.asInt();
         return HaveExponentDigit;
      }
   }

   private static class NextExponentDigit implements IStateFunctor
   {
      public synchronized int process(int pState, IToken pToken, Object pContext) throws
          IOCVException
      {
         OBIF worker = (OBIF)pContext;
         worker.expon = worker.expon * 10 + pToken.asInt();
         // Example: digits 1,0,0,0 build expon 1000, which exceeds 999 and throws.
         if (worker.expon > kMaxExponent)
         {
            throw new IOCVException(this, "Exponent_Too_Large",
                                    new Object[] {worker.expon, kMaxExponent});
         }
         return HaveExponentDigit;
      }
   }

   private static class HavePercent implements IStateFunctor
   {
      public synchronized int process(int pState, IToken pToken, Object pContext) throws
          IOCVException
      {
         OBIF worker = (OBIF)pContext;
         // Only format 31 accepts a percent, and the percent is not applied to the value.
         if (worker.format == 31)
         {
            return HaveTrailingBlank;
         }
         else
         {
            throw new IOCVException(this, "Percent_Not_Expected",
                                    null);
         }
      }
   }

   private static class TrailingBlanks implements IStateFunctor
   {
      public int process(int pState, IToken pToken, Object pContext)
      {
         return HaveTrailingBlank;
      }
   }

   private static class EndOfField implements IStateFunctor
   {
      public int process(int pState, IToken pToken, Object pContext) throws
          IOCVException
      {
         OBIF worker = (OBIF)pContext;

         int theScale;
         double theNumber;

         // compute number of digits including current digits
         worker.ndigit += worker.ndgwrk;

         // set number to absolutes
         if (worker.ndigit == 0)
         {
            // A field with no digits gives the system-missing value, which is never negated or
            // scaled.
            theNumber = worker.sysmis;
         }

         else
         {
            // If no chunk was folded, iWork alone holds every digit.
            if (worker.ndgwrk == worker.ndigit)
            {
               // Single work field
               theNumber = worker.iWork;
            }
            else
            {
               // dWork is shifted left by the digits in the last chunk before iWork is added.
               theNumber = worker.dWork *
                           Functions.LPWR10(worker.ndgwrk) +
                           worker.iWork;
            }

            // correct for exponent
            if (theNumber != 0.0)
            {
               // Example "12.5E2": iWork is 125, iScale is -1 and expon is 2, so theScale is 1 and
               // 125 is multiplied by LPWR10(1).
               theScale = worker.iScale +
                          (worker.qExpNeg ? -worker.expon : worker.expon);

               if (theScale != 0)
               {
                  // Scales from -9 to 9 are applied directly.
                  if (theScale >= -INMAXMAG && theScale <= INMAXMAG)
                  {
                     if (theScale > 0)
                     {
                        theNumber *= Functions.LPWR10(theScale);
                     }
                     else
                     {
                        theNumber /= Functions.LPWR10(-theScale);
                     }
                  }
                  // too large for direct scaling, go through logarithms
                  else if (theScale < -OBMAXMAG ||
                           (theScale + worker.ndigit) > OBMAXMAG)
                  {

                     // Example: three digits with scale 50 give 53 > 37, so the scale is added in
                     // log space and the result is range-checked before exp.
                     double logNumber = Math.log(theNumber) +
                         LR10LOGE * theScale;

                     // If the log falls outside the bounds, the conversion throws instead of
                     // returning an overflowed or underflowed result.
                     if (logNumber >= XMNOLG && logNumber <= XMXOLG)
                     {
                        theNumber = Math.exp(logNumber);
                     }
                     else
                     {
                        throw new IOCVException(this,
                                                "Number_Outof_Range", null);
                     }
                  }

                  else
                  {
                     if (theScale > 0)
                     {
                        theNumber *= Functions.LPWR10(theScale);
                     }
                     else
                     {
                        theNumber /= Functions.LPWR10(-theScale);
                     }
                  }
               }
               // The sign is applied last, and only inside the non-zero branch, so a zero result
               // stays positive.
               if (worker.qFracNeg)
               {
                  theNumber= -theNumber;
               }
            }
         }
         // Returns -1, the same value Terminate returns, once the value is stored.
         worker.fVal = theNumber;
         return -1;
      }
   }

   private static class NonBlankInTrailingBlanks implements IStateFunctor
   {
      public int process(int pState, IToken pToken, Object pContext)
      {
         return -1;
      }
   }

   private static class Terminate implements IStateFunctor
   {
      public int process(int pState, IToken pToken, Object pContext)
      {
         return -1;
      }
   }


   private static class Comma implements IStateFunctor
   {
      public int process(int pState, IToken pToken, Object pContext)
          throws IOCVException
      {
         int commatype;
         OBIF worker = (OBIF)pContext;

         // The comma is reissued as a new token whose type depends on the format. For format 32 it
         // becomes type 8, which the table maps to decimalDelim. Otherwise it becomes type 17,
         // which maps to commaBeforeDecimal.
         if (worker.format == 32)
         {
            commatype = 8;
         }
         else
         {
            commatype = 17;
         }
         // The state returned by this nested dispatch becomes the result of this transition.
         return fStateMachine.process(new CharacterToken(',', commatype),
                                      pContext);
      }
   }

   private static class Period implements IStateFunctor
   {
      public int process(int pState, IToken pToken, Object pContext)
          throws IOCVException
      {
         int periodtype;
         OBIF worker = (OBIF)pContext;
         // This mirrors Comma: for format 32 a period becomes the grouping type 17, and otherwise
         // it becomes the decimal type 8.
         if (worker.format == 32)
         {
            periodtype = 17;
         }
         else
         {
            periodtype = 8;
         }
         return fStateMachine.process(new CharacterToken('.', periodtype),
                                      pContext);
      }
   }

   private static class InvalidCharacter implements IStateFunctor
   {
      public int process(int pState, IToken pToken, Object pContext) throws
          IOCVException
      {
         // Registered through setError, and reports the offending token's text.
         throw new IOCVException(this, "Invalid_Character",
                                 new Object[] {pToken.asString()});
      }
   }

   private static class Invalid implements IStateFunctor
   {
      public int process(int pState, IToken pToken, Object pContext) throws
          IOCVException
      {
         throw new IOCVException(this, "Invalid Character",
                                 new Object[] {pToken.asString()});
      }
   }

   public OBIF(IFactory pFactory)
   {
      super(pFactory);

   }

   public Class getSpec() throws ClassNotFoundException
   {
      return Class.forName("com.qualara.vizimager.iocv.InputConverterSpec");
   }

   public Object create(Object pSpec) throws Exception
   {
      Double returnVal = null;
      synchronized (this)
      {
         // Holding the instance lock keeps two create calls on one worker from mixing their field
         // values.
         IOConverterSpec spec = (IOConverterSpec)pSpec;

         format = spec.getFormat();
         Object source = spec.getSource();
         // Any other format, or a source that is not a String, skips parsing and returns null.
         if (source instanceof String &&
             (format == 5 ||
              format == 17 ||
              format == 31 ||
              format == 4 ||
              format == 3 ||
              format == 32 ||
              format == 33 ||
              format == 34 ||
              format == 35 ||
              format == 36 ||
              format == 37))
         {
            dWork = 0;
            fVal = dWork;

            // tokenize the source for the state machine
            CharacterTokenizer tokenizer = new CharacterTokenizer( (String) source);

            // Every parse field is reset because the fields keep their values from the previous
            // call.
            qDec = false;
            qExpNeg = false;
            qFracNeg = false;
            iScale = 0;
            ndigit = 0;
            ndgwrk = 0;
            expon = 0;
            iWork = 0;
            sysmis = spec.getIOCVSettings().getSystemMissing();

            // Passes this worker as the context that each functor casts to OBIF; exceptions from
            // the functors propagate out of create.
            process(fStateMachine, tokenizer, this);

            returnVal = Double.valueOf(fVal);
         }
      }

      // Null when parsing was skipped; otherwise fVal boxed as a Double.
      return returnVal;
   }
}
