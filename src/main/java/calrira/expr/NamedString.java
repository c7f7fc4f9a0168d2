/*
 * Holds one string, set at construction, and returns it unchanged as the label.
 */
package calrira.expr;

/** 
 * This holds a label.
 */
public class NamedString implements Labeled {

    private String name;

    public NamedString(String name) {
        this.name = name;
    }

    public String getLabel() {
        return name;
    }

}
