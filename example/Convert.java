/*
 * Reads a format code and texts from the command line, converts each text through a factory that
 * hires OBIF and OBITIM, and prints each text beside its result or beside its exception's message.
 */
import com.qualara.vizimager.iocv.IOCVSettings;
import com.qualara.vizimager.iocv.InputConverterSpec;
import com.qualara.vizimager.iocv.OBIF;
import com.qualara.vizimager.iocv.OBITIM;
import com.qualara.vizimager.iocv.iocvfactory.Factory;

/**
 * Converts each TEXT in the given FORMAT code through a factory:
 * java -cp CLASSES example/Convert.java FORMAT TEXT...
 */
public class Convert
{
   public static void main(String[] args) throws Exception
   {
      Factory factory = new Factory() {};
      factory.hire(new OBIF(factory));
      factory.hire(new OBITIM(factory));
      // A missing or non-numeric first argument throws here, before any text is converted.
      int format = Integer.parseInt(args[0]);
      for (int i = 1; i < args.length; i++)
      {
         try
         {
            // For example, format 21 with 12:30:15 prints "12:30:15 -> 45015.0".
            System.out.println(args[i] + " -> " +
                factory.create(new InputConverterSpec(args[i], format, new IOCVSettings())));
         }
         catch (Exception e)
         {
            System.out.println(args[i] + " -> " + e.getMessage());
         }
      }
   }
}
