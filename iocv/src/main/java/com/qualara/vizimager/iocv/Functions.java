package com.qualara.vizimager.iocv;

public class Functions
{
   /**
    * Ten to the n, for negative n too.
    */
   public static double LPWR10(int n)
   {
      return Math.pow(10.0, n);
   }

   /**
    * True for null, empty or all-blank text, or a lone "." once blanks are trimmed.
    */
   public static boolean isMissingValue(String pText)
   {
      if (pText == null)
      {
         return true;
      }
      String trimmed = pText.trim();
      return trimmed.length() == 0 || trimmed.equals(".");
   }
}
