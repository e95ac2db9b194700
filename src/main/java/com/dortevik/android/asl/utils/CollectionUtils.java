package com.dortevik.android.asl.utils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CollectionUtils
{
	private CollectionUtils()
	{
	}

	/**
	 * The array and every element in it must be non-null, because each element's equals() is
	 * called with t. A null t never matches.
	 */
	public static <T> boolean contains(T[] array, T t)
	{
		boolean contains = false;
		for (T a : array)
		{
			if (a.equals(t))
			{
				contains = true;
				break;
			}
		}

		return contains;
	}

	public static <T> boolean isNullOrEmpty(T[] array)
	{
	    return array == null || array.length == 0;
	}

	/**
	 * Performs deep copy of given set. Objects in given set must implement
	 * Copyable and its copy() method.
	 * @param set - set to be deep copied.
	 * @return - deep copy of given set.
	 */
	public static <T extends Copyable<T>> Set<T> deepSetCopy(Set<T> set)
	{
		// The copy is always a HashSet, whatever the input type, so sort order is lost and copies
		// that compare equal collapse into one entry.
		Set<T> copySet = new HashSet<>();
		for(T object : set)
		{
			copySet.add(object.copy());
		}
		return copySet;
	}

    public static boolean isNullOrEmpty(Collection<?> collection) { return collection == null || collection.isEmpty();}

    public static boolean isNullOrEmpty(Map<?, ?> collection) { return collection == null || collection.isEmpty();}
}
