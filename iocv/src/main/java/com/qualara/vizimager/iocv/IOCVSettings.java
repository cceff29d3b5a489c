package com.qualara.vizimager.iocv;

public class IOCVSettings
{
   /**
    * The value given for a missing field.
    */
   public double getSystemMissing()
   {
      return -Double.MAX_VALUE;
   }
}
