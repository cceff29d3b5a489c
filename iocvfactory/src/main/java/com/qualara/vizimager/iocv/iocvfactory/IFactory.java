package com.qualara.vizimager.iocv.iocvfactory;

/**
 * A factory hands each specification to the workers hired for its class.
 */
public interface IFactory {

    public void hire(IWorker worker) throws ClassNotFoundException;

    public Object create(Object specification) throws WorkerNotFoundError,
            SpecificationNullError, Exception;
}
