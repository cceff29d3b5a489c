package com.qualara.vizimager.iocv;

/**
 * A piece of the text being converted, with its type.
 */
public interface IToken
{
   public int type();

   public int asInt();

   public double asDouble();

   public String asString();

   public int length();
}
