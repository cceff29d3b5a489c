package com.qualara.vizimager.iocv;

/**
 * Splits text into one token a character, typed as Tokenizer does but for 'E' or 'e' 14,
 * ',' 15 and '.' 16.
 */
public class CharacterTokenizer extends Tokenizer
{
   public CharacterTokenizer(String pText)
   {
      super(pText);
   }

   protected boolean isRun(int pType)
   {
      return false;
   }

   protected int typeOf(char pChar)
   {
      if (pChar == 'E' || pChar == 'e')
      {
         return 14;
      }
      if (pChar == ',')
      {
         return 15;
      }
      if (pChar == '.')
      {
         return 16;
      }
      return super.typeOf(pChar);
   }
}
