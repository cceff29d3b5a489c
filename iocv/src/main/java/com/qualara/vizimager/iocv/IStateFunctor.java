package com.qualara.vizimager.iocv;

/**
 * Handles one token in one state of a StateMachine and answers the next state, -1 to stop.
 */
public interface IStateFunctor
{
   public int process(int pState, IToken pToken, Object pContext) throws IOCVException;
}
