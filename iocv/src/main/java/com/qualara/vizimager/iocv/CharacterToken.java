package com.qualara.vizimager.iocv;

/**
 * A character, or a run of characters of one type, from a Tokenizer.
 */
public class CharacterToken implements IToken
{
   private String fText;
   private int fType;

   public CharacterToken(char pChar, int pType)
   {
      this(String.valueOf(pChar), pType);
   }

   public CharacterToken(String pText, int pType)
   {
      fText = pText;
      fType = pType;
   }

   public int type()
   {
      return fType;
   }

   /**
    * The value of a run of digits.
    */
   public int asInt()
   {
      return (int) asDouble();
   }

   public double asDouble()
   {
      return Double.parseDouble(fText);
   }

   public String asString()
   {
      return fText;
   }

   public int length()
   {
      return fText.length();
   }
}
