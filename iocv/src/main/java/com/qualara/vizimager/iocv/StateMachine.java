package com.qualara.vizimager.iocv;

import java.util.Hashtable;

/**
 * A table of handlers by state and token type, and the current state.
 */
public class StateMachine
{
   private Hashtable<Integer, Hashtable<Integer, IStateFunctor>> fTable =
       new Hashtable<Integer, Hashtable<Integer, IStateFunctor>>();
   private IStateFunctor fError;
   private int fState;

   public void addToken(int pState, int pTokenType, IStateFunctor pFunctor)
   {
      Hashtable<Integer, IStateFunctor> types = fTable.get(pState);
      if (types == null)
      {
         types = new Hashtable<Integer, IStateFunctor>();
         fTable.put(pState, types);
      }
      types.put(pTokenType, pFunctor);
   }

   /**
    * The handler for every (state, token type) that has none of its own.
    */
   public void setError(IStateFunctor pFunctor)
   {
      fError = pFunctor;
   }

   public void reset()
   {
      fState = 0;
   }

   /**
    * Hands the token to the handler for the current state and keeps its answer as the new state.
    */
   public int process(IToken pToken, Object pContext) throws IOCVException
   {
      Hashtable<Integer, IStateFunctor> types = fTable.get(fState);
      IStateFunctor functor = types == null ? null : types.get(pToken.type());
      if (functor == null)
      {
         functor = fError;
      }
      fState = functor.process(fState, pToken, pContext);
      return fState;
   }
}
