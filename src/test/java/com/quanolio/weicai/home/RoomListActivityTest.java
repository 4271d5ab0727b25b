/*
 * Exercises the room channel screen. It covers the list of rooms the user created, the joined
 * list, creating through the create dialog, searching by id and entering with a password,
 * disbanding, deleting and clearing rooms, and the full lists behind the preview. Each test starts
 * from openRoomChannel, which signs the seed user in and taps through from the home tab.
 * createRoom returns right after confirming, so each caller waits for the toast or list text it
 * expects. Lists are checked by their joined text, so the order inside those strings is part of
 * each assertion.
 */
package com.quanolio.weicai.home;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.quanolio.weicai.R;
import com.quanolio.weicai.common.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RoomListActivityTest extends HomeTestCase {

    private void createRoom(RoomListActivity rooms, String name, String password) throws Exception {
        click(rooms.findViewById(R.id.ivCreateHouse));
        // The create icon brings up the dialog; its name and password fields are filled only once
        // the dialog is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText(name);
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        // No wait follows this tap; the result depends on the input, for example an empty name
        // yields a toast instead of a new row.
        click(dialog.findViewById(R.id.tvConfirm));
    }

    @Test
    public void roomChannelListsMyRoomsAndCreatesOne() throws Exception {
        RoomListActivity rooms = openRoomChannel();
        View created = rooms.findViewById(R.id.recyclerCreate);
        // Before anything is created, room 100001 heads the created list; on failure the message
        // is the list's full text.
        assertTrue(texts(created), texts(created).startsWith("|小彩的房间|玩家可见|ID:100001|"));
        assertTrue(texts(root(rooms)).contains("|快三交流|玩家不可见|ID:100003|"));
        // A joined room's row shows its owner and its own enter button.
        assertTrue(texts(root(rooms)).contains("|房主：彩友小美|进入房间|"));

        // An empty name is refused with a toast before any room is made.
        createRoom(rooms, "", "");
        waitUntil(() -> "请输入房间名称".equals(ShadowToast.getTextOfLatestToast()));
        createRoom(rooms, "周末球局", "8888");
        // The new room takes the next id, 100004 after the three seeded rooms 100001–100003, and
        // goes to the top of the created list; the older room stays below it.
        waitUntil(() -> texts(created).startsWith("|周末球局|玩家可见|ID:100004|"));
        assertTrue(texts(created).contains("|小彩的房间|"));
    }

    @Test
    public void searchARoomAndEnterWithItsPassword() throws Exception {
        RoomListActivity rooms = openRoomChannel();
        click(rooms.findViewById(R.id.llSearch));
        SearchRoomActivity search = (SearchRoomActivity) follow(rooms);
        EditText key = search.findViewById(R.id.etKey);
        key.setText("999999");
        click(search.findViewById(R.id.tvSearch));
        // An id that matches no room shows the empty view instead of a row.
        waitUntil(() -> search.findViewById(R.id.llEmpty).isShown());

        key.setText("100002");
        click(search.findViewById(R.id.tvSearch));
        waitUntil(() -> texts(root(search)).contains("|阿强的球迷群|玩家可见|ID:100002|"));
        assertTrue(texts(root(search)).contains("|房主：球迷阿强|进入房间|"));
        // The wrong password "1111" must raise the password-error toast. The right one, "1234", is
        // checked after the loop through the session's room id. Each pass reopens the password
        // dialog through the enter button.
        for (String password : new String[]{"1111", "1234"}) {
            click(find(root(search), "进入房间"));
            waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etPassword) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
            click(dialog.findViewById(R.id.tvConfirm));
            if (password.equals("1111")) {
                waitUntil(() -> "房间密码错误".equals(ShadowToast.getTextOfLatestToast()));
            }
        }
        waitUntil(() -> UserSession.getRoomId() == 100002);
        // Entering from search starts MainActivity with index 0. The default of -1 makes a missing
        // extra fail the check.
        Intent mainTab = started(search);
        assertEquals(MainActivity.class.getName(), mainTab.getComponent().getClassName());
        assertEquals(0, mainTab.getIntExtra("index", -1));
    }

    @Test
    public void disbandDeleteAndClearRooms() throws Exception {
        RoomListActivity rooms = openRoomChannel();
        View created = rooms.findViewById(R.id.recyclerCreate);
        createRoom(rooms, "临时房间", "");
        waitUntil(() -> texts(created).startsWith("|临时房间|"));

        // The disband icon sits in the new room's own row. After confirming, the row stays and
        // shows the disbanded label along with a delete button.
        click(row(created, "临时房间").findViewById(R.id.ivDisband));
        confirm();
        waitUntil(() -> texts(row(created, "临时房间")).contains("|已解散|"));
        click(find(row(created, "临时房间"), "删除房间"));
        confirm();
        // Deleting a disbanded room takes its row out of the created list.
        waitUntil(() -> !texts(created).contains("临时房间"));

        click(rooms.findViewById(R.id.ivClearHouse));
        confirm();
        // Clearing empties the joined list and shows its empty text, while the created list is
        // untouched.
        waitUntil(() -> texts(root(rooms)).contains("|还没有参与房间|"));

        close(rooms);
        // A fresh screen built with no intent must show the same state: the seeded room is there,
        // the deleted room is gone and the joined list is still empty.
        RoomListActivity again = open(RoomListActivity.class, null);
        waitUntil(() -> texts(root(again)).contains("|小彩的房间|"));
        assertFalse(texts(root(again)).contains("临时房间"));
        assertTrue(texts(root(again)).contains("|还没有参与房间|"));
    }

    @Test
    public void moreListsEveryRoomCreatedAndJoined() throws Exception {
        RoomListActivity rooms = openRoomChannel();
        // Each create waits for its row before the next one starts, so no two requests overlap.
        for (int i = 1; i <= 5; i++) {
            createRoom(rooms, "房间" + i, "");
            String name = "|房间" + i + "|";
            waitUntil(() -> texts(rooms.findViewById(R.id.recyclerCreate)).contains(name));
        }
        // With six created rooms (five new plus the seeded one), the preview holds the five
        // newest.
        String preview = texts(rooms.findViewById(R.id.recyclerCreate));
        for (int i = 1; i <= 5; i++) {
            assertTrue(preview, preview.contains("|房间" + i + "|"));
        }
        assertFalse(preview.contains("|小彩的房间|")); // the sixth is past the preview
        click(rooms.findViewById(R.id.tvMoreCreate));
        // The more link opens the full list of created rooms.
        RoomCreateActivity all = (RoomCreateActivity) follow(rooms);
        waitUntil(() -> texts(root(all)).contains("|房间5|"));
        RecyclerView list = all.findViewById(R.id.recycler);
        // The RecyclerView binds only rows on screen, so the oldest room's text exists only after
        // scrolling to the last position.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // the user scrolls down
        waitUntil(() -> texts(root(all)).contains("|小彩的房间|"));

        // The joined rooms' full list, built directly, shows the room joined by the seed user.
        RoomPartInActivity joined = open(RoomPartInActivity.class, null);
        waitUntil(() -> texts(root(joined)).contains("|快三交流|"));
        assertTrue(texts(root(joined)).contains("|房主：彩友小美|"));
    }
}
