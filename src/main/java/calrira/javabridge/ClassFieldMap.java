package calrira.javabridge;

import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * An object that represents all the public fields in a class and allows
 * looking up those fields by name.
 *
 */
public class ClassFieldMap {


    /**
     * The type we correspond to.
     */
    private Class type;


    /**
     * The table of fields we know about.  Maps String(name)->Field(reflection
     * instance).
     */
    private Hashtable fields;


    /**
     * A cache for finding the field map for a particular class.
     */
    private static Hashtable cache = new Hashtable();


    private ClassFieldMap(Class type) {
        this.type = type;
        loadFields();
    }


    private void loadFields() {
        // getFields() returns only public fields, including inherited and static ones.
        Field[] fields = type.getFields();

        this.fields = new Hashtable();

        // Go through all the fields
        for (Field f : fields) {
            // Names are unique keys, so when several fields share a name, the last one returned by
            // getFields() is kept.
            this.fields.put(f.getName(), f);
        }
    }


    /**
     * Find a Field with the specified name, or null if none has that name.
     */
    public Field getField(String name) {
        return (Field)fields.get(name);
    }


    /**
     * Retrieve the class field map for the given Class.
     */
    public static ClassFieldMap forClass(Class clazz) {
        // One map per Class, built on first request and kept for the life of the program.
        ClassFieldMap map = (ClassFieldMap) cache.get(clazz);
        if (map == null) {
            map = new ClassFieldMap(clazz);
            cache.put(clazz, map);
        }

        return map;
    }
}
