/*
 * Drives the room page that the main screen's home tab shows once the signed-in user is in a room,
 * and the room detail screen reached from it. Each test enters a room, either by tapping through
 * the room channel or by calling DataRepository.enterRoom directly. It then opens
 * RoomDetailActivity from the main screen's detail icon. Member actions run through a long-press
 * list and are checked by the toast they raise. A detail screen is closed and opened again so that
 * the new one shows the members after a change.
 */
package com.quanolio.weicai.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.common.DataRepository;
import com.quanolio.weicai.common.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RoomFragmentTest extends HomeTestCase {

    /** Long-presses the member and picks the action from the list that comes up. */
    private void memberAction(RoomDetailActivity detail, String member, String action) throws Exception {
        RecyclerView list = detail.findViewById(R.id.recycler);
        row(list, member).performLongClick();
        // The action list is the latest dialog, so waiting until the action's text appears there
        // ensures the long-press was handled before the tap.
        waitUntil(() -> find(root(ShadowDialog.getLatestDialog()), action) != null);
        // click sleeps 210 ms first, which clears the app's 200 ms guard against taps that come
        // too close together.
        click(find(root(ShadowDialog.getLatestDialog()), action));
    }

    /**
     * Opens the detail screen from the main screen and waits for it to load: first the
     * member-count header, then more than one row in the member list.
     */
    private RoomDetailActivity openDetail(MainActivity main) throws Exception {
        click(main.findViewById(R.id.ivDetail));
        RoomDetailActivity detail = (RoomDetailActivity) follow(main);
        waitUntil(() -> texts(root(detail)).contains("|参与人数("));
        // Rows are looked up by member name later, so the list must be filled before this method
        // returns.
        waitUntil(() -> ((RecyclerView) detail.findViewById(R.id.recycler)).getChildCount() > 1);
        return detail;
    }

    @Test
    public void enteredRoomShowsItsPageAndTheOwnerKicks() throws Exception {
        RoomListActivity rooms = openRoomChannel();
        // The enter button sits inside the created-rooms row for room 100001, and entering asks
        // for confirmation first.
        click(find(row(rooms.findViewById(R.id.recyclerCreate), "小彩的房间"), "进入房间"));
        confirm();
        // The session's room id changes only once entering succeeds, so it is polled before
        // following what the room list started.
        waitUntil(() -> UserSession.getRoomId() == 100001);
        // openRoomChannel set main, so follow hands this intent to that same MainActivity as a new
        // intent rather than building a second one.
        MainActivity main = (MainActivity) follow(rooms);
        waitUntil(() -> texts(root(main)).contains("|房间 ID:100001|房间当前2人|"));
        waitUntil(() -> texts(root(main)).contains("|房主|小彩|球迷阿强|彩友小美|房间公告|"));

        RoomDetailActivity detail = openDetail(main);
        assertTrue(texts(root(detail)).contains("|小彩的房间|玩家可见|ID:100001|"));
        assertTrue(texts(root(detail)).contains("|正在房间中|参与人数(2人)|小彩|房主|球迷阿强|彩友小美|"));
        // As owner, kicks a member and expects the kick's success toast.
        memberAction(detail, "球迷阿强", "踢出");
        waitUntil(() -> "已踢出".equals(ShadowToast.getTextOfLatestToast()));
        close(detail);
        // A fresh detail screen must list only the owner and the one member left.
        RoomDetailActivity again = openDetail(main);
        assertTrue(texts(root(again)).contains("|小彩|房主|彩友小美|"));
        assertFalse(texts(root(again)).contains("球迷阿强"));
        close(again);

        click(main.findViewById(R.id.ivOut));
        confirm();
        waitUntil(() -> texts(root(main)).contains("|公告|欢迎来到微彩")); // the home page's notice bar
        // Leaving resets the session's room id to 0, and the room header leaves the home tab.
        assertEquals(0, UserSession.getRoomId());
        assertFalse(texts(root(main)).contains("房间 ID"));
    }

    @Test
    public void onlyTheOwnerEditsTheRoomOrItsMembers() throws Exception {
        signInWithAccount();
        // Enters room 100001 with an empty password without going through the channel screens; the
        // call answers asynchronously, so the room id is polled.
        DataRepository.enterRoom(100001, "", true, null);
        waitUntil(() -> UserSession.getRoomId() == 100001);
        MainActivity main = openMain();
        RoomDetailActivity detail = openDetail(main);
        // This edit icon shows only for the owner; the second half of the test asserts that it is
        // hidden in another user's room.
        click(detail.findViewById(R.id.ivRight));
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etName) != null);
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.etName);
        // The edit dialog's name field starts filled with the room's current name.
        assertEquals("小彩的房间", name.getText().toString());
        name.setText("小彩的新房间");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm));
        waitUntil(() -> "修改房间成功".equals(ShadowToast.getTextOfLatestToast()));
        // The title updates on the open detail screen without reopening it.
        assertEquals("小彩的新房间", ((TextView) detail.findViewById(R.id.tvName)).getText().toString());
        close(detail);
        // Both screens are closed so that openMain builds a fresh main screen for the next room
        // and replaces main.
        close(main);

        // Room 100002 belongs to another user, and "1234" is its password.
        DataRepository.enterRoom(100002, "1234", true, null);
        waitUntil(() -> UserSession.getRoomId() == 100002);
        MainActivity other = openMain();
        RoomDetailActivity notMine = openDetail(other);
        assertFalse(notMine.findViewById(R.id.ivRight).isShown());
        // A non-owner may open the member action list, but the block action is refused with the
        // owner-only toast.
        memberAction(notMine, "小彩", "拉黑");
        waitUntil(() -> "只有房主可以操作".equals(ShadowToast.getTextOfLatestToast()));
        close(notMine);

        click(other.findViewById(R.id.ivInvite)); // back to the room channel
        RoomListActivity rooms = (RoomListActivity) follow(other);
        // The rename from the first half still shows in the channel, so it outlived the screens
        // that made it.
        waitUntil(() -> texts(root(rooms)).contains("|小彩的新房间|"));
    }
}
