/*
 * Checks how a TagInfo gathers selected ids and names from itself and its direct sub-tags, both
 * when the parent is selected and when it is not.
 */
package com.calvidor.littlehome.search.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TagInfoTest {

    /**
     * Builds a tag with id 0 and mutable lists, so the test can add children to sub_list.
     */
    private static TagInfo tag(String name, boolean selected, Integer... ids) {
        return new TagInfo(0, name, new ArrayList<>(Arrays.asList(ids)), new ArrayList<>(), selected, false);
    }

    @Test
    public void selectedIdsAndNamesComeFromTheTagAndItsSelectedChildren() {
        TagInfo parent = tag("room", true, 1, 2);
        parent.sub_list.add(tag("kitchen", true, 3));
        parent.sub_list.add(tag("bath", false, 4));
        // The selected parent's own ids 1 and 2 come first, then the selected child's 3; the
        // unselected "bath" adds nothing.
        assertEquals(Arrays.asList(1, 2, 3), parent.getSelectedTagIds());
        assertEquals(Arrays.asList("room", "kitchen"), parent.getSelectedTagNameArray());

        // Deselecting the parent drops its ids and name but keeps those of its selected child.
        parent.selected = false;
        assertEquals(Arrays.asList(3), parent.getSelectedTagIds());
        assertEquals(Arrays.asList("kitchen"), parent.getSelectedTagNameArray());
    }
}
