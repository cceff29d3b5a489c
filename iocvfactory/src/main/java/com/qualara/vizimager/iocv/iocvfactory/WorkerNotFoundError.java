package com.qualara.vizimager.iocv.iocvfactory;

/**
 * No worker was hired for the specification's class.
 */
public class WorkerNotFoundError extends Exception {

    public WorkerNotFoundError(String message)
    {
        super(message);
    }
}
