/*
 * Runs OBITIM alone behind a factory on format 21 and checks its sums in seconds, its fraction,
 * blank separators, the missing value and the texts of its four errors.
 */
package com.qualara.vizimager.iocv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.qualara.vizimager.iocv.iocvfactory.Factory;
import org.junit.Test;

/**
 * This module's own OBITIM, which comes before the one in iocv on its class path.
 */
public class OBITIMTest
{
   private static Object create(String pText) throws Exception
   {
      Factory factory = new Factory() {};
      // Only OBITIM is hired, so any other format makes the factory answer null.
      factory.hire(new OBITIM(factory));
      return factory.create(new InputConverterSpec(pText, 21, new IOCVSettings()));
   }

   private static String error(String pText)
   {
      return assertThrows(IOCVException.class, () -> create(pText)).getMessage();
   }

   @Test
   public void convertsTime() throws Exception
   {
      // 12*3600 + 30*60 + 15 = 45015.
      assertEquals(45015.0, (Double) create("12:30:15"), 0.0);
   }

   @Test
   public void timeFractionBlanksAndMissing() throws Exception
   {
      assertEquals(45015.25, (Double) create("12:30:15.25"), 0.0);
      // The blank runs act as separators: 3600 + 2*60 + 3.
      assertEquals(3723.0, (Double) create("1 2 3"), 0.0);
      assertEquals(-Double.MAX_VALUE, (Double) create("."), 0.0);
   }

   @Test
   public void rejectsInvalidTimes()
   {
      assertEquals("Invalid hours: 25.", error("25:00"));
      assertEquals("Invalid minutes: 61.", error("12:61"));
      assertEquals("Invalid seconds: 61.", error("12:30:61"));
      // 'a' reaches the minutes state as a letter token, which has no handler there, so the error
      // handler answers.
      assertEquals("The text is not a valid time.", error("12:ab"));
   }
}
