/*
 * Holds the source, format code and settings exactly as given, without checks. OBITIM accepts only
 * format 21 and reads the settings only when the input is a missing value.
 */
package com.qualara.vizimager.iocv;

/**
 * The specification the input converters are hired for.
 */
public class InputConverterSpec implements IOConverterSpec
{
   private Object fSource;
   private int fFormat;
   private IOCVSettings fSettings;

   public InputConverterSpec(Object pSource, int pFormat, IOCVSettings pSettings)
   {
      fSource = pSource;
      fFormat = pFormat;
      fSettings = pSettings;
   }

   public Object getSource()
   {
      return fSource;
   }

   public int getFormat()
   {
      return fFormat;
   }

   public IOCVSettings getIOCVSettings()
   {
      return fSettings;
   }
}
