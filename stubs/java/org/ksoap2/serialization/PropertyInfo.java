// Stand-in for the ksoap2 SOAP client (no registry serves it): only the members this app calls, written from its callers.
package org.ksoap2.serialization;

public class PropertyInfo {
    String name;
    Object value;

    public void setName(String name) { this.name = name; }
    public void setValue(Object value) { this.value = value; }
    public void setType(Object type) { }
}
