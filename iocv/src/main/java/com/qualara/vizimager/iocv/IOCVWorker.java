package com.qualara.vizimager.iocv;

import com.qualara.vizimager.iocv.iocvfactory.IFactory;
import com.qualara.vizimager.iocv.iocvfactory.IWorker;

/**
 * Base of the input converters: runs a tokenizer's tokens through a state machine.
 */
public abstract class IOCVWorker implements IWorker
{
   protected IFactory fFactory;

   protected IOCVWorker(IFactory pFactory)
   {
      fFactory = pFactory;
   }

   /**
    * Starts the machine at state 0 and feeds it tokens until a handler returns -1.
    */
   protected void process(StateMachine pMachine, Tokenizer pTokenizer, Object pContext)
       throws IOCVException
   {
      pMachine.reset();
      while (pMachine.process(pTokenizer.nextToken(), pContext) != -1)
      {
      }
   }
}
