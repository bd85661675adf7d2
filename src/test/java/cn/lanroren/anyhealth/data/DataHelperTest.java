/*
 * Tests DataHelper's local store directly on the Robolectric application. It syncs home modules
 * and cards as two separate lists, looks up a paired device by category, and deletes chat messages
 * from a conversation. Before each test the DataBaseHelper singleton is reset by reflection, so
 * the database opens against that test's application. module() and chat() build the string-keyed
 * rows that DataHelper takes, with fixed values in the fields the tests do not vary.
 */
package cn.lanroren.anyhealth.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.lanroren.anyhealth.model.DeviceDataInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
    private Context context;

    @Before
    public void freshHelper() throws Exception {
        // the helper keeps the first context for the process; each test has its own application
        Field instance = DataBaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
    }

    private static HashMap<String, String> module(String gnid, String gkey, String name, int sort) {
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("GNID", gnid);
        m.put("GNFL", "1");
        m.put("GKEY", gkey);
        m.put("GNMC", name);
        m.put("GNMS", "");
        m.put("ICON", "");
        m.put("YLTP", "");
        m.put("GNCS", "");
        m.put("GXCS", "");
        m.put("MRXS", "1");
        m.put("XYYZ", "0");
        // Stored as a string; queryModule is expected to return rows in ascending SORT, so Weight
        // (1) comes before Walk (2).
        m.put("SORT", String.valueOf(sort));
        return m;
    }

    private static List<String> names(List<HashMap<String, String>> rows) {
        List<String> names = new ArrayList<String>();
        for (HashMap<String, String> row : rows) {
            names.add(row.get("GNMC"));
        }
        return names;
    }

    @Test
    public void moduleSyncAddsUpdatesDeletesAndKeepsCardsApart() {
        // The last argument picks the list: false for home modules, true for cards, and each sync
        // replaces only the chosen list.
        DataHelper.syncModule(context, Arrays.asList(module("1", "walk", "Walk", 2),
                module("2", "weight", "Weight", 1)), false);
        DataHelper.syncModule(context, Arrays.asList(module("9", "card", "Card A", 2),
                module("8", "card", "Card B", 1)), true);
        assertEquals(Arrays.asList("Weight", "Walk"), names(DataHelper.queryModule(context, false)));
        assertEquals(Arrays.asList("Card B", "Card A"), names(DataHelper.queryModule(context, true)));

        // the new module list drops 2, renames and moves 1, adds 3; cards stay as they were
        DataHelper.syncModule(context, Arrays.asList(module("1", "walk", "Walking", 5),
                module("3", "bp", "BP", 4)), false);
        // BP (SORT 4) now comes before Walking (5); GNID 1 was updated in place and GNID 2
        // deleted, as the hasOneModule checks confirm.
        assertEquals(Arrays.asList("BP", "Walking"), names(DataHelper.queryModule(context, false)));
        assertEquals(Arrays.asList("Card B", "Card A"), names(DataHelper.queryModule(context, true)));
        assertTrue(DataHelper.hasOneModule(context, "1"));
        assertFalse(DataHelper.hasOneModule(context, "2"));

        // an empty card list removes every card
        DataHelper.syncModule(context, new ArrayList<HashMap<String, String>>(), true);
        assertTrue(DataHelper.queryModule(context, true).isEmpty());
        // Clearing the cards leaves both home modules in place.
        assertEquals(2, DataHelper.queryModule(context, false).size());
    }

    @Test
    public void deviceByCategoryNeedsExactlyOneDevice() {
        // Counts for "fat" go 0 → null, 1 → the AA:BB scale, then 2 → null again below.
        assertNull(DataHelper.queryDeviceByCategory(context, "fat"));
        DataHelper.insertDeviceInfo(context, "Scale", "BodyFat", "AA:BB", "scale.png", "fat", "2026-01-01");
        DataHelper.insertDeviceInfo(context, "Cuff", "BP", "CC:DD", "cuff.png", "bp", "2026-01-02");
        DeviceDataInfo.DeviceDataInfos fat = DataHelper.queryDeviceByCategory(context, "fat");
        assertEquals("AA:BB", fat.Address);
        assertEquals("BodyFat", fat.standardName);

        DataHelper.insertDeviceInfo(context, "Scale 2", "BodyFat", "EE:FF", "scale.png", "fat", "2026-01-03");
        assertNull(DataHelper.queryDeviceByCategory(context, "fat"));

        // Deleting by category removes both fat scales and leaves the bp cuff found.
        assertTrue(DataHelper.deleteDeviceByCateGory(context, "fat"));
        assertNull(DataHelper.queryDeviceByCategory(context, "fat"));
        assertEquals("CC:DD", DataHelper.queryDeviceByCategory(context, "bp").Address);
    }

    private static HashMap<String, String> chat(int msgId, String text, String time) {
        HashMap<String, String> c = new HashMap<String, String>();
        c.put("UID", "u1");
        c.put("MSGID", String.valueOf(msgId));
        c.put("SFBZ", "true");
        c.put("TZLX", "1");
        c.put("TZNR", text);
        c.put("TZCS", "");
        c.put("TZSJ", time);
        return c;
    }

    @Test
    public void deletingTheNewestChatShowsThePreviousOneInTheConversation() {
        HashMap<String, String> conversation = new HashMap<String, String>();
        conversation.put("UID", "u1");
        conversation.put("KHNC", "Li");
        conversation.put("KHXB", "1");
        conversation.put("PHOTO", "");
        conversation.put("ZHSJ", "2026-01-01 09:00:00");
        conversation.put("ZHNR", "third");
        conversation.put("WDSL", "3");
        // Stores the conversation summary together with its three chats; the summary's ZHNR and
        // ZHSJ match the newest chat.
        assertTrue(DataHelper.synConversation(context, conversation, Arrays.asList(
                chat(1, "first", "2026-01-01 07:00:00"), chat(2, "second", "2026-01-01 08:00:00"),
                chat(3, "third", "2026-01-01 09:00:00"))));

        // Deleting message 3, the newest, must recompute the summary from the newest remaining
        // chat, message 2, with its text and time.
        assertTrue(DataHelper.deleteChat(context, "u1", 3));
        assertEquals(2, DataHelper.getChatCount(context, "u1"));
        HashMap<String, String> after = DataHelper.getOneConversation(context, "u1");
        assertEquals("second", after.get("ZHNR"));
        assertEquals("2026-01-01 08:00:00", after.get("ZHSJ"));

        // a message that is not there, or belongs to someone else, deletes nothing
        assertFalse(DataHelper.deleteChat(context, "u1", 3));
        assertFalse(DataHelper.deleteChat(context, "u2", 1));
        // Neither failed delete changes the count.
        assertEquals(2, DataHelper.getChatCount(context, "u1"));
    }
}
