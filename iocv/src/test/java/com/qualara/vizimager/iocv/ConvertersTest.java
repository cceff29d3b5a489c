/*
 * Hires OBIF and OBITIM in one factory and checks results by format code. OBITIM answers only
 * format 21, so the number formats here are answered by OBIF. Error texts are compared in full as
 * they come from the messages bundle.
 */
package com.qualara.vizimager.iocv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.qualara.vizimager.iocv.iocvfactory.Factory;
import org.junit.Test;

public class ConvertersTest
{
   /**
    * The value IOCVSettings.getSystemMissing returns.
    */
   private static final double SYSMIS = -Double.MAX_VALUE;

   /**
    * A new factory for each call, so no test sees another's workers.
    */
   private static Object create(int pFormat, String pText) throws Exception
   {
      Factory factory = new Factory() {};
      factory.hire(new OBIF(factory));
      factory.hire(new OBITIM(factory));
      return factory.create(new InputConverterSpec(pText, pFormat, new IOCVSettings()));
   }

   /**
    * Unboxing a null result would throw NullPointerException, which is why the null case calls
    * create directly.
    */
   private static double convert(int pFormat, String pText) throws Exception
   {
      return (Double) create(pFormat, pText);
   }

   /**
    * Fails unless an IOCVException is thrown, and returns its message.
    */
   private static String error(int pFormat, String pText)
   {
      return assertThrows(IOCVException.class, () -> create(pFormat, pText)).getMessage();
   }

   @Test
   public void convertsNumber() throws Exception
   {
      assertEquals(12.34, convert(5, "12.34"), 0.0);
   }

   @Test
   public void convertsTime() throws Exception
   {
      assertEquals(45015.0, convert(21, "12:30:15"), 0.0);
   }

   @Test
   public void formatNoWorkerTakesGivesNull() throws Exception
   {
      // Both workers accept the specification class, but neither returns a product for format 1,
      // so the factory answers null instead of throwing.
      assertNull(create(1, "12"));
   }

   @Test
   public void readsSignsExponentsAndLongDigitRuns() throws Exception
   {
      assertEquals(-12.0, convert(5, "-12"), 0.0);
      assertEquals(1500.0, convert(5, "1.5E3"), 0.0);
      // The minus after a digit acts as an exponent sign: 1 * 10^-2.
      assertEquals(0.01, convert(5, "1-2"), 0.0);
      assertEquals(0.3, convert(5, "0.3"), 0.0);
      assertEquals(0.0015, convert(5, "1.5-3"), 0.0);
      assertEquals(1.234567890123E12, convert(5, "1234567890123"), 0.0);
   }

   @Test
   public void emptyNumberIsZeroAndLonePeriodIsMissing() throws Exception
   {
      // The empty text is 0.0 in format 5 but missing in format 21.
      assertEquals(0.0, convert(5, ""), 0.0);
      assertEquals(SYSMIS, convert(5, "."), 0.0);
   }

   @Test
   public void eachFormatTakesItsOwnSigns() throws Exception
   {
      // Each of these formats accepts its own grouping, decimal, dollar or percent sign, and
      // format 5 rejects them all.
      assertEquals(1234.5, convert(3, "1,234.5"), 0.0);
      assertEquals(1234.5, convert(32, "1.234,5"), 0.0);
      assertEquals(1234.5, convert(4, "$1,234.50"), 0.0);
      assertEquals(50.0, convert(31, "50%"), 0.0);
      assertEquals("A comma was not expected in this format.", error(5, "1,234"));
      assertEquals("The character \".\" is not valid here.", error(5, "1.2.3"));
      assertEquals("A dollar sign was not expected in this format.", error(5, "$5"));
      assertEquals("A percent sign was not expected in this format.", error(5, "50%"));
   }

   @Test
   public void rejectsExponentsBeyondTheLimits()
   {
      assertEquals("The exponent 1000 is larger than the largest allowed, 999.",
                   error(17, "1E1000"));
      // 1E40 stays below the exponent limit but is still out of range for format 17.
      assertEquals("The number is out of range.", error(17, "1E40"));
   }

   @Test
   public void timeFractionBlanksAndMissing() throws Exception
   {
      assertEquals(45015.25, convert(21, "12:30:15.25"), 0.0);
      assertEquals(3723.0, convert(21, "1 2 3"), 0.0);
      assertEquals(SYSMIS, convert(21, ""), 0.0);
      assertEquals(SYSMIS, convert(21, "."), 0.0);
   }

   @Test
   public void rejectsInvalidTimes()
   {
      // The hours check fires before the minutes are read.
      assertEquals("Invalid hours: 25.", error(21, "25:00"));
      assertEquals("Invalid minutes: 61.", error(21, "12:61"));
      assertEquals("Invalid seconds: 61.", error(21, "12:30:61"));
      assertEquals("The text is not a valid time.", error(21, "12:ab"));
   }
}
