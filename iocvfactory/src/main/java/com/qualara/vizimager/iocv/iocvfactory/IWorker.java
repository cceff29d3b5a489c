package com.qualara.vizimager.iocv.iocvfactory;

/**
 * A worker produces things from specifications of the one class it declares with getSpec.
 */
public interface IWorker {

    /**
     * Produces a thing from the specification, or null when this worker cannot.
     */
    public Object create(Object specification) throws Exception;

    /**
     * The class of the specifications this worker takes.
     */
    public Class getSpec() throws ClassNotFoundException;
}
