/*
 * Checks that the shared BeanDesc cache has no entry for Item at first, then hands back the very
 * descriptor stored for it, and that this descriptor resolves a property type from a getter and
 * setter pair.
 */
package tech.ixnolio.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class BeanDescCacheTest {

    public static class Item {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @Test
    void keepsOneDescriptionPerClass() throws Exception {
        // The null check expects no earlier test to have stored Item in the shared instance.
        assertNull(BeanDescCache.INSTANCE.getBeanDesc(Item.class));
        BeanDesc desc = new BeanDesc(Item.class);
        BeanDescCache.INSTANCE.putBeanDesc(Item.class, desc);
        assertSame(desc, BeanDescCache.INSTANCE.getBeanDesc(Item.class));
        assertEquals(String.class, BeanDescCache.INSTANCE.getBeanDesc(Item.class).getProp("name").getPropertyType());
    }
}
