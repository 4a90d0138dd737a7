package app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Spinner items from a map, in its order; each item reads key=value. */
public class ZoneSpinnerAdapter<K, V> extends ArrayAdapter<Map.Entry<K, V>> {

    public ZoneSpinnerAdapter(Context context, int layout, LinkedHashMap<K, V> items) {
        super(context, layout, new ArrayList<>(items.entrySet()));
    }
}
