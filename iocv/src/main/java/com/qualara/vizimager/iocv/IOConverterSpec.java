package com.qualara.vizimager.iocv;

/**
 * What to convert, in which format code, with which settings.
 */
public interface IOConverterSpec
{
   public Object getSource();

   public int getFormat();

   public IOCVSettings getIOCVSettings();
}
