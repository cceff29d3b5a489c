package com.qualara.vizimager.iocv;

/**
 * Splits text into tokens: a run of digits is one token of type 1 and a run of blanks one of
 * type 3; ':' 4, '/' 5, '$' 6, '%' 7, '.' 8, '-' 9, '+' 10, a letter 2, any other character 0.
 * After the text comes an end token of type 13.
 */
public class Tokenizer
{
   private String fText;
   private int fPos;

   public Tokenizer(String pText)
   {
      fText = pText;
   }

   public IToken nextToken()
   {
      if (fPos >= fText.length())
      {
         return new CharacterToken("", 13);
      }
      int start = fPos;
      int type = typeOf(fText.charAt(fPos++));
      if (isRun(type))
      {
         while (fPos < fText.length() && typeOf(fText.charAt(fPos)) == type)
         {
            fPos++;
         }
      }
      return new CharacterToken(fText.substring(start, fPos), type);
   }

   /**
    * Whether a run of characters of this type makes one token: digits and blanks do.
    */
   protected boolean isRun(int pType)
   {
      return pType == 1 || pType == 3;
   }

   protected int typeOf(char pChar)
   {
      if (pChar >= '0' && pChar <= '9')
      {
         return 1;
      }
      if (pChar == ' ')
      {
         return 3;
      }
      if (Character.isLetter(pChar))
      {
         return 2;
      }
      // ':' 4, '/' 5, '$' 6, '%' 7, '.' 8, '-' 9, '+' 10
      int delimiter = ":/$%.-+".indexOf(pChar);
      return delimiter < 0 ? 0 : delimiter + 4;
   }
}
