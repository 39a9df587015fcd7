/*
 * Checks SpcTL.tree, which nests rows under the row whose id matches their parent field, and
 * SpcTL.join, which attaches to each master row a list of matching slave rows, optionally
 * splitting the slave key on a delimiter.
 */
package tech.ixnolio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import tech.ixnolio.qson.JSONArray;
import tech.ixnolio.qson.JSONObject;

class SpcTLTest {

    private static JSONObject row(String k1, Object v1, String k2, Object v2) {
        return new JSONObject().fluentPut(k1, v1).fluentPut(k2, v2);
    }

    @Test
    void treeNestsChildrenUnderTheirParent() {
        JSONArray<Object> data = new JSONArray<>().fluentAdd(row("pid", 0, "id", 1)).fluentAdd(row("pid", 1, "id", 2))
                .fluentAdd(row("pid", 1, "id", 3)).fluentAdd(row("pid", 0, "id", 4));

        // Rows with pid 0 become roots, matching the root given as the text "0" although pid holds
        // ints; ids 2 and 3 go under id 1 in input order.
        JSONArray<Object> tree = SpcTL.tree(data, "pid", "id", "0", "kids");

        assertEquals(2, tree.size());
        assertEquals(1, tree.getJSONObject(0).getIntValue("id"));
        assertEquals(2, tree.getJSONObject(0).getJSONArray("kids").size());
        assertEquals(3, tree.getJSONObject(0).getJSONArray("kids").getJSONObject(1).getIntValue("id"));
        // A row with no children still gets an empty kids array, not a missing field.
        assertEquals(0, tree.getJSONObject(1).getJSONArray("kids").size());
    }

    @Test
    void joinMatchesOnTheKeyOrOnEachDelimitedValue() {
        JSONArray<Object> masters = new JSONArray<>().fluentAdd(row("id", 1, "n", "a")).fluentAdd(row("id", 2, "n", "b"));
        JSONArray<Object> slaves = new JSONArray<>().fluentAdd(row("mid", "1", "v", "x")).fluentAdd(row("mid", "1,2", "v", "y"));

        // Without a delimiter the slave key "1" matches master id 1 though one is text and one a
        // number, while "1,2" matches neither, so master 2 gets an empty list.
        JSONArray<Object> plain = SpcTL.join("items", masters, "id", slaves, "mid");
        assertEquals(1, plain.getJSONObject(0).getJSONArray("items").size());
        assertEquals("x", plain.getJSONObject(0).getJSONArray("items").getJSONObject(0).getString("v"));
        assertEquals(0, plain.getJSONObject(1).getJSONArray("items").size());

        // With "," each part of "1,2" is matched on its own, so master 1 collects x and y and
        // master 2 collects y.
        JSONArray<Object> split = SpcTL.join("items", masters, "id", slaves, "mid", ",");
        assertEquals(2, split.getJSONObject(0).getJSONArray("items").size());
        assertEquals("y", split.getJSONObject(1).getJSONArray("items").getJSONObject(0).getString("v"));
        // join leaves the input masters unchanged, so the result rows are separate objects.
        assertEquals(false, masters.getJSONObject(0).containsKey("items"));
    }
}
