/*
 * Tests of NumberInfo.getDisplayName and getMetaphorId on unmanaged Realm objects set through
 * their realmSet$ accessors, so no database is opened. The first test layers a server tag, a user
 * tag and a contact onto one object. The second swaps server tags to map category and source
 * values to icons and the community mark.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelmetro.callfilter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the caller-ID and the lists show for a number: contact, then user tag, then server tag. */
@RunWith(RobolectricTestRunner.class)
public class NumberInfoDisplayTest {

    /**
     * Builds a standalone ServerTag; sourceCategory is the label shown in place of an empty name
     * when getDisplayName is called with true.
     */
    private static ServerTag serverTag(String name, int category, int source, String sourceCategory) {
        ServerTag tag = new ServerTag();
        tag.realmSet$name(name);
        tag.realmSet$category(category);
        tag.realmSet$source(source);
        tag.realmSet$sourceCategory(sourceCategory);
        return tag;
    }

    @Test
    public void contactThenUserTagThenServerTagDecideNameAndIcon() {
        NumberInfo info = new NumberInfo();
        info.realmSet$serverTag(serverTag("Loan Co", 1, 1, "Finance"));
        assertEquals("Loan Co", info.getDisplayName(true));
        // Category 1 with source 1 gives the spam icon.
        assertEquals(R.drawable.ic_spam, info.getMetaphorId());

        UserTag userTag = new UserTag();
        userTag.realmSet$tag("Plumber");
        info.realmSet$userTag(userTag);
        assertEquals("Plumber", info.getDisplayName(true));
        assertEquals(R.drawable.icon_tag, info.getMetaphorId());

        info.realmSet$contactName("Alice");
        assertEquals("Plumber", info.getDisplayName(true)); // a name without a contact id is no contact
        info.realmSet$contactId(7);
        assertEquals("Alice", info.getDisplayName(true));
        assertEquals(R.drawable.ic_contact, info.getMetaphorId());
    }

    @Test
    public void serverCategoryPicksIconAndCommunityMark() {
        NumberInfo info = new NumberInfo();
        info.realmSet$serverTag(serverTag("", 1, 3, "Telemarketing"));
        // Source 3 with category 1 gives the community icon and the community mark. With an empty
        // name, getDisplayName(true) shows the source category and getDisplayName(false) shows
        // nothing.
        assertEquals(R.drawable.ic_community, info.getMetaphorId());
        assertTrue(info.isCommunityTagged());
        assertEquals("Telemarketing", info.getDisplayName(true));
        assertEquals("", info.getDisplayName(false));

        info.realmSet$serverTag(serverTag("", 4, 3, null));
        // Category 4 gives the no-internet icon and, even with source 3, no community mark.
        assertEquals(R.drawable.ic_no_internet, info.getMetaphorId());
        assertFalse(info.isCommunityTagged());
        info.realmSet$serverTag(serverTag("", 0, 0, null));
        // Category 0 with source 0 gives the unknown icon, and category 2 gives the business icon.
        assertEquals(R.drawable.icon_unknown, info.getMetaphorId());
        info.realmSet$serverTag(serverTag("Shop", 2, 1, null));
        assertEquals(R.drawable.ic_biz, info.getMetaphorId());
    }
}
