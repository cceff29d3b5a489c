/*
 * Parses a string of hours, minutes, seconds and an optional fraction into a total number of
 * seconds, returned as a Double. One static StateMachine is built once. It maps each pair of
 * current state and token type to a functor, and each functor returns the next state. The number
 * functors add their part to the fVal field of the OBITIM passed in as source. create resets fVal,
 * runs the inherited process over a Tokenizer while holding the shared machine's lock, and then
 * boxes fVal.
 */
package com.qualara.vizimager.iocv;

import com.qualara.vizimager.iocv.iocvfactory.IFactory;

/**
 * convert string of hours:minutes:seconds to seconds
 *
 */
public class OBITIM extends IOCVWorker {

    /**
     * Rejects hours above 23, adds hours times 3600 to the converter's total and moves to the hour
     * delimiter state. The source argument must be the OBITIM being filled.
     */
    static private class HoursFunctor implements IStateFunctor {

        public synchronized int process( int state, IToken token, Object source ) throws IOCVException {
            OBITIM obitim = ( OBITIM )source;
            int tokenValue = token.asInt();
            if( tokenValue > 23 ) {
                throw new IOCVException( this, "Invalid_Hours", new Object[] { token.asString() } );
            }
            obitim.fVal += tokenValue * 3600;
            return OBITIM.hourDelimiter;
        }
    }

    /**
     * Moves forward exactly one state. That is why each delimiter state is numbered one below the
     * field that follows it: 2 leads to 3, 4 leads to 5 and 7 leads to 8.
     */
    static private class DelimiterFunctor implements IStateFunctor {

        public int process( int state, IToken token, Object source ) {
            return ++state;
        }
    }

    /**
     * Rejects minutes above 60 and adds minutes times 60, so 30 minutes adds 1800.
     */
    static private class MinutesFunctor implements IStateFunctor {

        public synchronized int process( int state, IToken token, Object source ) throws IOCVException {
            OBITIM obitim = ( OBITIM )source;
            int tokenValue = token.asInt();
            if( tokenValue > 60 ) {
                throw new IOCVException( this, "Invalid_Minutes", new Object[] { token.asString() } );
            }
            obitim.fVal += tokenValue * 60;
            return OBITIM.minuteDelimiter;
        }
    }

    /**
     * Adds the seconds unscaled and moves to the fraction delimiter state, where either a fraction
     * or the end token may follow.
     */
    static private class SecondsFunctor implements IStateFunctor {

        public synchronized int process( int state, IToken token, Object source ) throws IOCVException {
            OBITIM obitim = ( OBITIM )source;
            int tokenValue = token.asInt();
            if( tokenValue > 60 ) {
                throw new IOCVException( this, "Invalid_Seconds", new Object[] { token.asString() } );
            }
            obitim.fVal += tokenValue;
            return OBITIM.fractionDelimiter;
        }
    }

    /**
     * Adds the token's value divided by Functions.LPWR10 of the token's length, so the fraction's
     * scale comes from its digit count. It returns -1, the same value EndFunctor returns.
     */
    static private class FractionFunctor implements IStateFunctor {

        public synchronized int process( int state, IToken token, Object source ) {
            OBITIM obitim = ( OBITIM )source;
            double tokenValue = token.asDouble();
            obitim.fVal += tokenValue / Functions.LPWR10( token.length() );
            return -1;
        }
    }

    /**
     * Leaves the state unchanged, so tokens of this type are passed over while still in state 0.
     */
    static private class BlankFunctor implements IStateFunctor {

        public int process( int state, IToken token, Object source ) {
            return state;
        }
    }

    static private class EndFunctor implements IStateFunctor {

        public int process( int state, IToken token, Object source ) {
            return -1;
        }
    }

    /**
     * Installed through setError, it fails the conversion with Invalid_Time.
     */
    static private class ErrorFunctor implements IStateFunctor {

        public int process( int state, IToken token, Object source ) throws IOCVException {
            throw new IOCVException( this, "Invalid_Time", null );
        }
    }

    /**
     * Shared by every OBITIM instance; create locks on it while a conversion runs.
     */
    static private StateMachine fStateMachine;
    /**
     * State numbers; each number a functor returns must match a state that has rows added in the
     * static block.
     */
    private static final int minutes = 3;
    private static final int hourDelimiter = 2;
    private static final int minuteDelimiter = 4;
    private static final int seconds = 5;
    private static final int secondDelimiter = 6;
    private static final int fraction = 8;
    private static final int fractionDelimiter = 7;

    static {
        IStateFunctor blank = new BlankFunctor();
        IStateFunctor hours = new HoursFunctor();
        IStateFunctor delimiter = new DelimiterFunctor();
        IStateFunctor minutesFunctor = new MinutesFunctor();
        IStateFunctor secondsFunctor = new SecondsFunctor();
        IStateFunctor fractionFunctor = new FractionFunctor();
        IStateFunctor end = new EndFunctor();
        IStateFunctor error = new ErrorFunctor();
        fStateMachine = new StateMachine();  // create state machine
        // transitions: current state, token type, functor giving the next state
        fStateMachine.addToken( 0, 3, blank );
        fStateMachine.addToken( 0, 1, hours );
        // Token type 13 maps to the end functor in every state, so input may stop after any part,
        // and the parts not read add nothing.
        fStateMachine.addToken( 0, 13, end );
        fStateMachine.addToken( hourDelimiter, 4, delimiter );
        fStateMachine.addToken( hourDelimiter, 5, delimiter );
        // In each delimiter state, token types 4, 5 and 3 all move to the next field.
        fStateMachine.addToken( hourDelimiter, 3, delimiter );
        fStateMachine.addToken( hourDelimiter, 13, end );
        fStateMachine.addToken( minutes, 1, minutesFunctor );
        fStateMachine.addToken( minutes, 13, end );
        fStateMachine.addToken( minuteDelimiter, 4, delimiter );
        fStateMachine.addToken( minuteDelimiter, 5, delimiter );
        fStateMachine.addToken( minuteDelimiter, 3, delimiter );
        fStateMachine.addToken( minuteDelimiter, 13, end );
        fStateMachine.addToken( seconds, 1, secondsFunctor );
        fStateMachine.addToken( seconds, 13, end );
        fStateMachine.addToken( fractionDelimiter, 8, delimiter );
        fStateMachine.addToken( fractionDelimiter, 13, end );
        fStateMachine.addToken( fraction, 1, fractionFunctor );
        fStateMachine.addToken( fraction, 13, end );
        fStateMachine.setError( error );
    }
    private double fVal;
    private double sysmis;

    public OBITIM( IFactory inputFactory ) {
        super( inputFactory );
    }

    public Class getSpec() throws ClassNotFoundException {
        return Class.forName( "com.qualara.vizimager.iocv.InputConverterSpec" );
    }

    /**
     * Returns null unless the source is a String and the format is 21. A missing value yields the
     * settings' system-missing value without parsing.
     */
    public Object create( Object param ) throws Exception {
        Double result = null;
        Object source = ( ( IOConverterSpec )param ).getSource();
        if( source instanceof String && ( ( IOConverterSpec )param ).getFormat() == 21 ) {
            String val = ( String )source;
            if( Functions.isMissingValue( val ) ) {
                fVal = ( ( IOConverterSpec )param ).getIOCVSettings().getSystemMissing();
            } else {
                // The functors only add to fVal, so it must start at zero; for "1:30:15" they add
                // 3600, 1800 and 15, giving 5415.
                fVal = 0.0;
                Tokenizer tokenizer = new Tokenizer( val );
                // Locking the static machine lets only one conversion run at a time across all
                // instances.
                synchronized( fStateMachine ) {
                    process( fStateMachine, tokenizer, this );
                }
            }
            result = Double.valueOf( fVal );
        }
        return result;
    }
}
