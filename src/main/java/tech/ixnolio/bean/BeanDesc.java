/*
 * Builds a name-keyed table of the JavaBean properties that introspection finds on a class,
 * leaving out those inherited from Object. getProp then answers lookups from that table.
 */
package tech.ixnolio.bean;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bean描述: the bean class and its properties by name.
 */
public class BeanDesc {

    private final Class<?> beanClass;

    private final Map<String, PropertyDescriptor> props = new LinkedHashMap<>();

    public BeanDesc(Class<?> beanClass) throws IntrospectionException {
        this.beanClass = beanClass;
        // Stopping at Object.class keeps getClass's "class" property out of the table, and the
        // linked map keeps the descriptors in the order introspection gives them.
        for (PropertyDescriptor pd : Introspector.getBeanInfo(beanClass, Object.class).getPropertyDescriptors()) {
            this.props.put(pd.getName(), pd);
        }
    }

    public Class<?> getBeanClass() {
        return beanClass;
    }

    /**
     * 获得属性描述，不存在返回null
     */
    public PropertyDescriptor getProp(String name) {
        return props.get(name);
    }
}
