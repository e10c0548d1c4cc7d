package com.welnodor.taflib.helpers;

import java.util.Arrays;
import java.util.Collections;

public class LangHelper
{
	public static <T extends Comparable<? super T>> T max(T[] values)
	{
		// Throws NoSuchElementException on an empty array, and NullPointerException on a null
		// element.
		return Collections.max(Arrays.asList(values));
	}

	public static void sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
		} catch (InterruptedException e)
		{
			LogHelper.logx(e);
		}
	}

	/**
	 * Surrounding blanks are ignored; anything else that is not a number throws
	 * NumberFormatException.
	 */
	public static int toInt(String text)
	{
		// For example, " 42 " gives 42. A null text throws NullPointerException.
		return Integer.parseInt(text.trim());
	}
}
