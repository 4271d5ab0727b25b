/*
 * Expands a map keyed by ";"-joined values ("Red;XL") so that every in-order part of each key
 * ("Red", "XL", "Red;XL") finds a value too: the goods spec picker asks with partial selections.
 * A whole key keeps its own value; a part shared by several keys keeps the first one met.
 */
package com.quanolio.weicai.util;

import java.util.HashMap;
import java.util.Map;

public class KeyComboExpander<T> {

    public Map<String, T> expandKeys(Map<String, T> map) {
        Map<String, T> result = new HashMap<>();
        for (Map.Entry<String, T> entry : map.entrySet()) {
            String[] parts = entry.getKey().split(";");
            int all = (1 << parts.length) - 1;
            for (int mask = 1; mask <= all; mask++) {
                StringBuilder key = new StringBuilder();
                for (int i = 0; i < parts.length; i++) {
                    if ((mask & (1 << i)) != 0) {
                        key.append(";").append(parts[i]);
                    }
                }
                String combo = key.substring(1);
                if (mask == all || !result.containsKey(combo)) {
                    result.put(combo, entry.getValue());
                }
            }
        }
        return result;
    }
}
