package com.qualara.vizimager.iocv.iocvfactory;

/**
 * The specification given to a factory is null.
 */
public class SpecificationNullError extends Exception {

    public SpecificationNullError(String message)
    {
        super(message);
    }
}
