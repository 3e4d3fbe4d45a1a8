/*
 * Static helpers that test arrays for membership and accumulate values in maps, either summing
 * integers per key or appending to a per-key list.
 */
package collections;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionManager {

	public static boolean charArrayContains(char[] charArray, char target) {
		for (char ch: charArray) {
	        if (target == ch)
	        	return true;
	    }
		return false;
	}

	public static <T> boolean arrayContains(T[] array, T target) {
		for (T element: array) {
			// The identity check lets a null target match a null element, while equals matches
			// distinct but equal objects.
			if (element == target || (element != null && element.equals(target)))
				return true;
		}
		return false;
	}

	/**
	 * Returns the new running total. A missing key starts from value itself.
	 */
	public static <K> int addValueToMap(Map<K, Integer> map, K key, Integer value) {
		if (map.containsKey(key)) {
			value += map.get(key);
		}
		map.put(key, value);
		return value;
	}
	
	public static <K, T> boolean addValueToListInMap(Map<K, List<T>> map, K key, T value) {
		boolean existingKey = true;
		if (!map.containsKey(key)) {
			map.put(key, new ArrayList<T>());
			existingKey = false;
		}
		map.get(key).add(value);
		// False means a new list had to be created for this key.
		return existingKey;
	}


}
