/*
 * The tests check the rules under the jobs: how the keypad edits the two-digit fields, how
 * MainActivity turns the service's two kinds of messages into each timer's time, colours and
 * buttons, and how the count borrows and stops at zero. Like JobsTest, each starts from
 * AppHost.launch.
 */
package jp.eldeza.apli.manytimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.RemoteException;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The rules that the jobs rest on: the keypad, the service's messages, the count itself. */
public class RulesTest extends AppHost {

	/**
	 * The minute field is selected when the settings screen opens. Digits enter at the right: １,
	 * ２, ３, ０ make 01, 12, 23, 30, and → shifts right to 03.
	 */
	@Test
	public void keypadShiftsAndClearsTheSelectedField() {
		launch();
		click(timer(0, 1));
		assertEquals(Color.RED, background(view("00分")));
		assertEquals(Color.GREEN, background(view("00時間")));
		assertEquals(Color.GREEN, background(view("00秒")));
		click("１");
		click("２");
		click("３");
		click("０");
		click("→");
		view("03分");

		// Selecting another field moves the red background to it; クリア clears only that field,
		// オールクリア all three.
		assertEquals(Color.RED, background(click("00秒")));
		assertEquals(Color.GREEN, background(view("03分")));
		click("９");
		click("クリア");
		view("00秒");
		view("03分");

		click("00時間");
		click("７");
		click("オールクリア");
		view("00時間");
		view("00分");
		view("00秒");
	}

	@Test
	public void serviceMessagesSetEachTimersTimeColoursAndButtons() throws RemoteException {
		MainActivity a = launch();
		IfManyTimerActy.Stub callback = ReflectionHelpers.getField(a, "callback");
		// From here the test speaks for the service.
		ifsvc.unregister(callback);
		// The pause and idle let any message already on its way from the service land first, so
		// none overwrites the test's own.
		sleep(200);
		idle();
		callback.access("0@01:02:03/00:00:04/00:10:00/02:00:00/00:00:59/00:00:00");
		// Statuses 0 to 3 go to timers 0 to 3, so each loop step checks one status: 0 set, 1
		// counting, 2 paused, 3 time up with a blank, hidden second button.
		callback.access("1@0/1/2/3/1/0");
		idle();

		String[] times = {"01:02:03", "00:00:04", "00:10:00", "02:00:00", "00:00:59", "00:00:00"};
		int[][] colours = {{Color.WHITE, Color.BLACK}, {Color.YELLOW, Color.BLACK}, {Color.GREEN, Color.BLACK}, {Color.RED, Color.YELLOW}};
		String[][] buttons = {{"設定", "スタート"}, {"一時停止", "終了"}, {"再開", "終了"}, {"終了", ""}};
		for (int t = 0; t < 6; t++) {
			assertEquals(times[t], time(t));
		}
		for (int status = 0; status < 4; status++) {
			assertEquals(colours[status][0], background(timer(status, 0)));
			assertEquals(colours[status][1], timer(status, 0).getCurrentTextColor());
			assertEquals(buttons[status][0], timer(status, 1).getText().toString());
			assertEquals(buttons[status][1], timer(status, 2).getText().toString());
			assertEquals(status == 3 ? View.INVISIBLE : View.VISIBLE, timer(status, 2).getVisibility());
		}
	}

	/**
	 * 01:00:01 counts to 01:00:00 and then 00:59:59, borrowing from both hours and minutes.
	 */
	@Test
	public void countBorrowsFromMinutesAndHours() throws RemoteException {
		prefs.edit().putString("HOUR0", "01").putString("SECOND0", "01").commit();
		launch();
		List<String> got = Collections.synchronizedList(new ArrayList<>());
		ifsvc.register(recorder(got));
		click(timer(0, 2));
		waitFor("an hour less a second", () -> heard(got, 0, "0@", 0, "00:59:59"));
		assertTrue(heard(got, 0, "0@", 0, "01:00:00"));
	}

	/**
	 * Timer 5 has no saved time, so starting it at 00:00:00 puts it in time-up at once, playing
	 * sound6.
	 */
	@Test
	public void timerStartedAtZeroIsUpAtOnce() {
		launch();
		click(timer(5, 2));
		waitFor("time up", () -> background(timer(5, 0)) == Color.RED);
		assertEquals("00:00:00", time(5));
		waitFor("the alarm", () -> players()[5] != null);
		assertEquals(R.raw.sound6, shadowOf(players()[5]).getSourceResId());
	}
}
