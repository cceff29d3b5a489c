package com.qualara.vizimager.iocv;

import com.qualara.vizimager.iocv.iocvfactory.MessageFormatter;

/**
 * A text that a converter cannot read. The message is the key's text from the Errors bundle.
 */
public class IOCVException extends Exception
{
   public IOCVException(Object pSource, String pKey, Object[] pArgs)
   {
      super(new MessageFormatter("com.qualara.vizimager.iocv.Errors").formatMessage(pKey, pArgs));
   }
}
