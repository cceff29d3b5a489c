package com.qualara.vizimager.iocv.iocvfactory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles the dispatching for an object factory. A factory is also an IWorker,
 * so it can itself be hired as a worker by other factories.
 * <p>
 * A factory implements a function create(spec) but delegates it to its workers:
 * <ul>
 * <li> A worker implements create(spec) to handle a specific specification type
 * <li> It declares that specification type via getSpec
 * </ul>
 */
public abstract class Factory implements IFactory, IWorker {

    private Hashtable<Class<?>,Vector<IWorker>> fSpecifications = 
        new Hashtable<Class<?>,Vector<IWorker>>();

    protected Factory()
    {
    }

    /**
     * Connects the object as a "worker" for its spec
     * @throws ClassNotFoundException 
     */
    public final void hire(IWorker worker) throws ClassNotFoundException
    {
        // Find declared matching spec
        Vector<IWorker> workers = fSpecifications.get(worker.getSpec());

        // Add the worker to it
        if ( workers == null )
        {
            workers = new Vector<IWorker>();
            fSpecifications.put(worker.getSpec(), workers);
        }
        // Duplicates are not checked, so a worker hired twice is tried twice.
        workers.addElement(worker);
    }

    
	public Object create(Object specification) throws WorkerNotFoundError,
			SpecificationNullError, Exception {
		Object thing = null;
		if (specification != null) {
			// Find the attached worker(s) for the given specification
			Vector<IWorker> workers = fSpecifications.get(specification.getClass());
			// The lookup uses the specification's exact runtime class, so an instance of a
			// subclass of a hired spec type finds no workers.
			if (workers != null) {
				// Try them to produce the product
				Enumeration<IWorker> enumWorkers = workers.elements();
				// Workers are tried in hiring order, and the first non-null product wins. If every
				// worker returns null, create returns null instead of throwing.
				while (enumWorkers.hasMoreElements() && thing == null)
					thing = enumWorkers.nextElement().create(specification);
				// If none could be found...
			} else {
				// Generate the exception
				MessageFormatter formatter = new MessageFormatter(
						"com.qualara.vizimager.iocv.iocvfactory.Errors");
				String msg = formatter.formatMessage("worker_not_found",
						new Object[] { getClass().getName(),
								specification.getClass().getName() });
				throw new WorkerNotFoundError(msg);
			}
			// If spec is null...
		} else {
			throw new SpecificationNullError("Creation specification is null.");
		}
		return thing;
	}
    
    /**
     * Describes what this is a factory for.
     * <p>
     * This declares what the factory is able to produce.
     */
    public Class<? extends Factory> getSpec() throws ClassNotFoundException
    {
        // By default the spec is this factory's runtime class, so a hired factory handles
        // specifications of exactly that class.
        return getClass();
    }
}
