package collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AllSorts {

	/** The entries of the map in a new list, sorted by value (largest first when descending) */
	public static <K> List<Map.Entry<K, Integer>> valueSortMap2List(Map<K, Integer> map, final boolean descending) {
		List<Map.Entry<K, Integer>> list = new ArrayList<Map.Entry<K, Integer>>(map.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<K, Integer>>() {
			@Override
			public int compare(Map.Entry<K, Integer> e1, Map.Entry<K, Integer> e2) {
				return descending ? e2.getValue().compareTo(e1.getValue()) : e1.getValue().compareTo(e2.getValue());
			}
		});
		return list;
	}
}
