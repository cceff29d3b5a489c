/*
 * Checks that the factory asks workers for a specification class in hiring order and stops at the
 * first non-null product. fTried records which workers were asked. The test also checks the errors
 * for an unhired class and for null.
 */
package com.qualara.vizimager.iocv.iocvfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class FactoryTest
{
   /**
    * JUnit builds a new test instance for each test, so the factory and the log start empty.
    */
   private final Factory fFactory = new Factory() {};
   private final List<String> fTried = new ArrayList<String>();

   /** Takes String specifications and answers its product, which may be null. */
   private class Worker implements IWorker
   {
      private final String fName;
      private final Object fProduct;

      Worker(String pName, Object pProduct)
      {
         fName = pName;
         fProduct = pProduct;
      }

      public Object create(Object pSpec)
      {
         // Records the call before answering, so a worker that returns null still shows up as
         // tried.
         fTried.add(fName);
         return fProduct;
      }

      public Class getSpec()
      {
         return String.class;
      }
   }

   @Test
   public void triesWorkersInHiringOrderAndTheFirstProductWins() throws Exception
   {
      fFactory.hire(new Worker("a", null));
      fFactory.hire(new Worker("b", "B"));
      fFactory.hire(new Worker("c", "C"));
      assertEquals("B", fFactory.create("spec"));
      // "c" is never asked because "b" already returned a product.
      assertEquals(List.of("a", "b"), fTried);
   }

   @Test
   public void rejectsSpecificationsWithoutWorkersAndNull() throws Exception
   {
      fFactory.hire(new Worker("a", "A"));
      String message = assertThrows(WorkerNotFoundError.class,
                                    () -> fFactory.create(Integer.valueOf(1))).getMessage();
      // The message names the factory's runtime class and the specification's class.
      assertEquals("Factory " + fFactory.getClass().getName()
                   + " has no worker hired for specifications of class java.lang.Integer.",
                   message);
      // A null specification raises its own error, separate from WorkerNotFoundError.
      assertThrows(SpecificationNullError.class, () -> fFactory.create(null));
   }
}
