/*
 * Converts a time text in format 21 into a number of seconds. A fresh Tokenizer splits the text,
 * and IOCVWorker.process feeds its tokens to one static StateMachine. The machine's handlers
 * receive this worker as context and add hours*3600, minutes*60, seconds and a fraction into its
 * fVal. create zeroes fVal, runs the machine while holding the machine's lock, and returns fVal as
 * a Double.
 */
package com.qualara.vizimager.iocv;

import com.qualara.vizimager.iocv.iocvfactory.IFactory;

public class OBITIM extends IOCVWorker
{
   /**
    * Built once in the static block and shared by every instance. It also holds the current state,
    * which is why create locks it.
    */
   private static StateMachine fStateMachine;

   /**
    * DelimiterFunctor moves to the next field with pState + 1, so hourDelimiter→minutes,
    * minuteDelimiter→seconds and fractionDelimiter→fraction. These values must stay consecutive.
    */
   private final static int hourDelimiter = 2;
   private final static int minutes = 3;
   private final static int minuteDelimiter = 4;
   private final static int seconds = 5;
   private final static int secondDelimiter = 6;
   private final static int fractionDelimiter = 7;
   private final static int fraction = 8;
   /**
    * Running total in seconds, written by the handlers through the context they are given and read
    * back by create.
    */
   private double fVal;
   private double sysmis;

   /**
    * Runs once when the class loads. Any state and token type pair not added here falls to
    * ErrorFunctor. For example, "12.5" fails because '.' is accepted only after the seconds.
    */
   static
   {
      IStateFunctor blank = new BlankFunctor();
      IStateFunctor hours = new HoursFunctor();
      IStateFunctor delimiter = new DelimiterFunctor();
      IStateFunctor minutesFunctor = new MinutesFunctor();
      IStateFunctor secondsFunctor = new SecondsFunctor();
      IStateFunctor fractionFunctor = new FractionFunctor();
      IStateFunctor end = new EndFunctor();
      IStateFunctor error = new ErrorFunctor();
      fStateMachine = new StateMachine();
      // Leading blanks are skipped. An end token in any field state stops with whatever has been
      // added so far, so "12" alone gives 43200.
      fStateMachine.addToken(0, 3, blank);
      fStateMachine.addToken(0, 1, hours);
      fStateMachine.addToken(0, 13, end);
      // Colon, slash or one blank run ends the hours. "12 : 30" fails because after the blank the
      // minutes state gets ':'.
      fStateMachine.addToken(hourDelimiter, 4, delimiter);
      fStateMachine.addToken(hourDelimiter, 5, delimiter);
      fStateMachine.addToken(hourDelimiter, 3, delimiter);
      fStateMachine.addToken(hourDelimiter, 13, end);

      fStateMachine.addToken(minutes, 1, minutesFunctor);
      fStateMachine.addToken(minutes, 13, end);

      fStateMachine.addToken(minuteDelimiter, 4, delimiter);
      fStateMachine.addToken(minuteDelimiter, 5, delimiter);
      fStateMachine.addToken(minuteDelimiter, 3, delimiter);
      // Trailing blanks after the minutes are fine ("12:30 " ends in state 5), but a blank after
      // the seconds has no handler in state 7 and raises the error.
      fStateMachine.addToken(minuteDelimiter, 13, end);

      fStateMachine.addToken(seconds, 1, secondsFunctor);
      fStateMachine.addToken(seconds, 13, end);

      // Only type 8 opens the fraction. The other separators are accepted between hours, minutes
      // and seconds.
      fStateMachine.addToken(fractionDelimiter, 8, delimiter);
      fStateMachine.addToken(fractionDelimiter, 13, end);

      // "12:30:15.25" gives 45015 + 25/10^2 = 45015.25.
      fStateMachine.addToken(fraction, 1, fractionFunctor);
      fStateMachine.addToken(fraction, 13, end);

      fStateMachine.setError(error);
   }

   /**
    * The factory is kept by IOCVWorker as fFactory.
    */
   public OBITIM(IFactory pFactory)
   {
      super(pFactory);
   }

   /**
    * The factory uses this class to decide which specifications it offers to this worker.
    */
   public Class getSpec() throws ClassNotFoundException
   {
      return Class.forName("com.qualara.vizimager.iocv.InputConverterSpec");
   }

   /**
    * Registered only at state 0, so only leading blanks are skipped. The Tokenizer merges a blank
    * run into one token, so a run costs one call.
    */
   private static class BlankFunctor implements IStateFunctor
   {
      public int process(int pState, IToken pToken, Object pContext)
      {
         return pState;
      }
   }

   /**
    * asInt casts a parsed double, so a very long digit run becomes Integer.MAX_VALUE and is still
    * rejected. The largest sum, 23*3600, fits easily in an int.
    */
   private static class HoursFunctor implements IStateFunctor
   {
      public synchronized int process(int pState, IToken pToken, Object pContext) throws
          IOCVException
      {
         OBITIM worker = (OBITIM)pContext;
         int hours = pToken.asInt();
         // Hours run 0 to 23, while the minutes and seconds checks below accept up to 60.
         if (hours > 23)
         {
            throw new IOCVException(this, "Invalid_Hours",
                                    new Object[] {pToken.asString()});
         }
         worker.fVal += hours * 3600;
         return hourDelimiter;
      }
   }

   /**
    * Used only at states 2, 4 and 7.
    */
   private static class DelimiterFunctor implements IStateFunctor
   {
      public int process(int pState, IToken pToken, Object pContext)
      {
         return pState + 1;
      }
   }

   private static class MinutesFunctor implements IStateFunctor
   {
      public synchronized int process(int pState, IToken pToken, Object pContext) throws
          IOCVException
      {
         OBITIM worker = (OBITIM)pContext;
         int minutes = pToken.asInt();
         if (minutes > 60)
         {
            throw new IOCVException(this, "Invalid_Minutes",
                                    new Object[] {pToken.asString()});
         }
         worker.fVal += minutes * 60;
         return minuteDelimiter;
      }
   }

   /**
    * Answering fractionDelimiter lets only '.' or the end follow the seconds.
    */
   private static class SecondsFunctor implements IStateFunctor
   {
      public synchronized int process(int pState, IToken pToken, Object pContext) throws
          IOCVException
      {
         OBITIM worker = (OBITIM)pContext;
         int seconds = pToken.asInt();
         if (seconds > 60)
         {
            throw new IOCVException(this, "Invalid_Seconds",
                                    new Object[] {pToken.asString()});
         }
         worker.fVal += seconds;
         return fractionDelimiter;
      }
   }

   /**
    * Leading zeros count toward the length: "05" adds 5/100 = 0.05.
    */
   private static class FractionFunctor implements IStateFunctor
   {
      public synchronized int process(int pState, IToken pToken, Object pContext)
      {
         OBITIM worker = (OBITIM)pContext;
         // The digits are divided by LPWR10 of their count so they count as a fraction of a
         // second. The parse ends right after them.
         worker.fVal += pToken.asDouble() / Functions.LPWR10(pToken.
             length());
         return -1;

      }
   }

   /**
    * -1 stops the token loop in IOCVWorker.process.
    */
   private static class EndFunctor implements IStateFunctor
   {
      public int process(int pState, IToken pToken, Object pContext)
      {
         return -1;
      }
   }

   private static class ErrorFunctor implements IStateFunctor
   {
      public int process(int pState, IToken pToken, Object pContext) throws
          IOCVException
      {
         throw new IOCVException(this, "Invalid_Time", null);
      }
   }

   public Object create(Object pSpec) throws Exception
   {
      // Returns null unless the source is a String in format 21. Missing-value strings give
      // system-missing without parsing.
      Double returnVal = null;
      // A specification that is not an IOConverterSpec fails here with ClassCastException.
      IOConverterSpec spec = (IOConverterSpec)pSpec;

      Object source = spec.getSource();
      if (source instanceof String && spec.getFormat()==21)
      {
         String sourceString = (String) source;
         // For example, "" or " . " gives -Double.MAX_VALUE with default settings.
         if (Functions.isMissingValue(sourceString))
         {
            fVal = spec.getIOCVSettings().getSystemMissing();
         }
         else
         {
            // fVal starts at zero because each handler adds to it. For example, "12:30:15" gives
            // 43200 + 1800 + 15 = 45015.
            fVal = 0.0;
            // Each call gets a new Tokenizer reading from the start of this text.
            Tokenizer tokenizer = new Tokenizer(sourceString);
            // process resets the shared machine to state 0 and then moves it token by token.
            // Without the lock, two conversions would overwrite each other's state.
            synchronized (fStateMachine)
            {
               process(fStateMachine, tokenizer, this);
            }
         }
         // If a handler threw, this line is not reached, and the partial sum left in fVal is not
         // returned.
         returnVal = Double.valueOf(fVal);
      }
      return returnVal;
   }
}
