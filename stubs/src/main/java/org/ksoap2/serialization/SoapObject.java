/*
 * Stand-in for ksoap2's SoapObject (ksoap2 is not served by any reachable registry): an element
 * with child properties in document order, either a request being built or a parsed reply.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public int getPropertyCount() {
        return values.size();
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    public String getPropertyName(int index) {
        return names.get(index);
    }

    public boolean hasProperty(String name) {
        return names.contains(name);
    }

    /**
     * The first child with that local name, or null when there is none.
     */
    public Object getProperty(String name) {
        // A missing name gives null here, unlike ksoap2, which throws a RuntimeException.
        int index = names.indexOf(name);
        return index < 0 ? null : values.get(index);
    }
}
