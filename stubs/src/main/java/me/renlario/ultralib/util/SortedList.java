// Stand-in for UltraLib: values sorted by priority, lowest first, ties in insertion order.
package me.renlario.ultralib.util;

import java.util.ArrayList;
import java.util.List;

public class SortedList<T> {

    private final List<T> values = new ArrayList<>();
    private final List<Integer> priorities = new ArrayList<>();

    public void put(T value, int priority) {
        int index = 0;
        while (index < priorities.size() && priorities.get(index) <= priority)
            index++;
        values.add(index, value);
        priorities.add(index, priority);
    }

    public List<T> getSortedValues() {
        return values;
    }
}
