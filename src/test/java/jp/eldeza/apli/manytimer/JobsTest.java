/*
 * Each test starts the app through AppHost.launch, so the real MainService runs its own timer
 * threads and MainActivity is bound to it. The test then drives the app by clicks on the screen or
 * by calls on IfSvc. Because the service counts real seconds, checks on a running timer go through
 * waitFor, which idles the main looper and polls until the screen or the recorded messages show
 * the expected state. State the screen cannot show (alarm players, keyguard lock, callback list)
 * is read from the service's private fields by reflection. Timers are indexed 0 to 5, the same
 * index that ends preference keys such as SECOND0.
 */
package jp.eldeza.apli.manytimer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

/** One test for each job that the README lists, each from the app's start. */
public class JobsTest extends AppHost {

	/**
	 * Saved preferences decide the first screen: timer 1 gets 05 minutes and timer 4 gets 01 hour
	 * and 30 seconds, so they show 00:05:00 and 01:00:30, while the four timers with no saved keys
	 * show 00:00:00.
	 */
	@Test
	public void start() {
		prefs.edit().putString("MINUTE1", "05").putString("HOUR4", "01").putString("SECOND4", "30").commit();
		MainActivity a = launch();

		// Besides binding, the activity also starts the service with the IfSvc action, which is
		// what keeps it running after the activity goes.
		assertEquals(IfSvc.class.getName(), shadowOf(app).getNextStartedService().getAction());
		ShadowService service = shadowOf(svc.get());
		Notification n = service.getLastForegroundNotification();
		assertFalse(service.isForegroundStopped());
		assertEquals("service", n.getChannelId());
		assertEquals("沢山タイマー", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("アプリを開始しました", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_launcher_background, n.getSmallIcon().getResId());
		assertEquals("沢山タイマー", app.getSystemService(NotificationManager.class).getNotificationChannel("service").getName());
		// Right after launch the only registered callback is the activity's own.
		assertEquals(1, callbacks().getRegisteredCallbackCount());

		String[] shown = {"00:00:00", "00:05:00", "00:00:00", "00:00:00", "01:00:30", "00:00:00"};
		for (int t = 0; t < 6; t++) {
			assertEquals(shown[t], time(t));
			assertEquals(Color.WHITE, background(timer(t, 0)));
			assertEquals("設定", timer(t, 1).getText().toString());
			assertEquals("スタート", timer(t, 2).getText().toString());
		}
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	/**
	 * Index 2's settings screen is titled TimerNo.3. Digits enter at the right of the selected
	 * two-digit field and → shifts it right: minute 00, then ４ makes 04, → makes 00, クリア keeps 00,
	 * and ４ then ５ make 45. The field being edited has a red background.
	 */
	@Test
	public void set() throws RemoteException {
		launch();
		click(timer(2, 1));
		view("TimerNo.3");
		click("00時間");
		click("１");
		click("00分");
		click("４");
		click("→");
		click("クリア");
		click("４");
		click("５");
		assertEquals(Color.RED, background(click("45分")));
		click("設定");

		click(timer(5, 1));
		click("00秒");
		click("２");
		click("設定");

		// Pressing 設定 stores the time both in the service and in preferences, under keys made of
		// the field name and the timer index.
		assertArrayEquals(new String[] {"01", "45", "00"}, ifsvc.getTimeTexts(2));
		assertArrayEquals(new String[] {"00", "00", "02"}, ifsvc.getTimeTexts(5));
		assertEquals("01", prefs.getString("HOUR2", null));
		assertEquals("45", prefs.getString("MINUTE2", null));
		assertEquals("02", prefs.getString("SECOND5", null));
		// The top screen learns of the new times through the service's messages, so it is polled
		// rather than read at once.
		waitFor("both set times", () -> time(2).equals("01:45:00") && time(5).equals("00:00:02"));
	}

	/**
	 * Starting turns the time's background yellow and relabels the two buttons 一時停止 and 終了.
	 */
	@Test
	public void countDown() {
		prefs.edit().putString("SECOND0", "05").commit();
		launch();
		click(timer(0, 2));
		// seconds(0) < 5 only holds once the service has counted at least one second.
		waitFor("the time going down", () -> seconds(0) < 5 && background(timer(0, 0)) == Color.YELLOW);
		assertEquals("一時停止", timer(0, 1).getText().toString());
		assertEquals("終了", timer(0, 2).getText().toString());
	}

	/**
	 * Button 1 pauses a counting timer and resumes a paused one.
	 */
	@Test
	public void pauseAndResume() {
		prefs.edit().putString("SECOND0", "09").commit();
		launch();
		click(timer(0, 2));
		waitFor("counting", () -> seconds(0) < 9);
		click(timer(0, 1));
		waitFor("paused", () -> background(timer(0, 0)) == Color.GREEN && timer(0, 1).getText().toString().equals("再開"));
		// After the green pause shows, the time is read, left alone for 1.5 s and read again, so
		// any tick during the pause would fail the test.
		String held = time(0);
		sleep(1500);
		idle();
		assertEquals(held, time(0));
		assertEquals(Color.GREEN, background(timer(0, 0)));

		click(timer(0, 1));
		// Resuming continues from the held value, not from the set time, so the time must drop
		// below held.
		waitFor("counting on", () -> seconds(0) < seconds(held));
		assertEquals(Color.YELLOW, background(timer(0, 0)));
		assertEquals("一時停止", timer(0, 1).getText().toString());
	}

	/**
	 * Button 2 (終了) ends a timer both while counting and while paused; either way it returns to
	 * its set 00:00:07 with a white background and its first buttons.
	 */
	@Test
	public void end() {
		prefs.edit().putString("SECOND3", "07").commit();
		launch();
		click(timer(3, 2));
		waitFor("counting", () -> seconds(3) < 7);
		click(timer(3, 2));
		waitFor("back to the setting", () -> time(3).equals("00:00:07") && background(timer(3, 0)) == Color.WHITE);
		assertEquals("設定", timer(3, 1).getText().toString());
		assertEquals("スタート", timer(3, 2).getText().toString());

		click(timer(3, 2));
		waitFor("counting", () -> seconds(3) < 7);
		click(timer(3, 1));
		waitFor("paused", () -> background(timer(3, 0)) == Color.GREEN);
		click(timer(3, 2));
		waitFor("back to the setting", () -> time(3).equals("00:00:07") && background(timer(3, 0)) == Color.WHITE);
		assertEquals("スタート", timer(3, 2).getText().toString());
	}

	/**
	 * Timer 1 has 1 second and rings almost at once; timer 2's 2 seconds serve the second half,
	 * started while the activity is paused.
	 */
	@Test
	public void timeUp() {
		prefs.edit().putString("SECOND1", "01").putString("SECOND2", "02").commit();
		launch();
		click(timer(1, 2));
		waitFor("time up", () -> background(timer(1, 0)) == Color.RED);
		// keylock stays null until a time-up creates it, hence the null check before reading its
		// shadow.
		waitFor("keyguard off", () -> keyguard() != null && !shadowOf(keyguard()).isEnabled());
		assertEquals(Color.YELLOW, timer(1, 0).getCurrentTextColor());
		assertEquals("終了", timer(1, 1).getText().toString());
		assertEquals(View.INVISIBLE, timer(1, 2).getVisibility());
		// Alarm players are kept per timer index and each timer has its own sound: index 1 plays
		// sound2, looping until it is ended.
		MediaPlayer sound = players()[1];
		assertEquals(R.raw.sound2, shadowOf(sound).getSourceResId());
		assertTrue(sound.isLooping());
		assertTrue(sound.isPlaying());
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		assertTrue(first.isHeld());
		// The sleep gives the service time to start an activity if it were going to; with
		// MainActivity resumed it starts none.
		sleep(300);
		assertNull("the app was in front", shadowOf(app).getNextStartedActivity());

		// With timer 2 counting and the activity paused, timer 2's time-up brings MainActivity
		// forward as a new task.
		click(timer(2, 2));
		acty.pause();
		waitFor("the app brought forward", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent forward = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), forward.getComponent().getClassName());
		assertTrue((forward.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(R.raw.sound3, shadowOf(players()[2]).getSourceResId());
		// The second time-up takes a fresh wake lock and lets the first one go.
		assertFalse("the first time-up's wake lock is let go", first.isHeld());
		acty.resume();

		// In time-up button 1 reads 終了: it releases timer 1's player (END) and resets the timer to
		// its set 00:00:01.
		click(timer(1, 1));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
		waitFor("reset", () -> background(timer(1, 0)) == Color.WHITE && time(1).equals("00:00:01"));
		// The wake lock and the disabled keyguard stay while timer 2 still rings; ending timer 2
		// releases the lock and re-enables the keyguard.
		assertTrue("timer 3 still rings", ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(shadowOf(keyguard()).isEnabled());
		click(timer(2, 1));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(keyguard()).isEnabled());
	}

	/**
	 * Timers count and stop on their own: timer 0 runs out, timer 3 is paused with time left, and
	 * timer 5 is never started.
	 */
	@Test
	public void severalTimers() {
		prefs.edit().putString("SECOND0", "02").putString("SECOND3", "05").putString("MINUTE5", "10").commit();
		launch();
		click(timer(0, 2));
		click(timer(3, 2));
		waitFor("timer 4 counting", () -> seconds(3) < 5);
		click(timer(3, 1));
		waitFor("timer 1 up", () -> background(timer(0, 0)) == Color.RED);
		waitFor("timer 4 paused", () -> background(timer(3, 0)) == Color.GREEN);
		String held = time(3);
		// held above zero shows timer 3 was paused before it could run out as well.
		assertTrue(held, seconds(3) > 0);
		// After 1.2 s the finished timer stays at zero, the paused one has not moved, and the
		// untouched one keeps its set time and white background.
		sleep(1200);
		idle();
		assertEquals("00:00:00", time(0));
		assertEquals(held, time(3));
		assertEquals("00:10:00", time(5));
		assertEquals(Color.WHITE, background(timer(5, 0)));
	}

	/**
	 * Launch sets the music stream to half its maximum, with integer division: a maximum of 15
	 * gives 7.
	 */
	@Test
	public void volume() {
		AudioManager am = app.getSystemService(AudioManager.class);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		launch();
		assertEquals(max * 50 / 100, am.getStreamVolume(AudioManager.STREAM_MUSIC));

		// The seek bar is the fifth child of the top screen's layout.
		SeekBar bar = (SeekBar) ((ViewGroup) content()).getChildAt(4);
		bar.setProgress(80);
		// The volume is applied when the touch stops: at 80 with a maximum of 15 the stream goes
		// to 12, and 80 is saved as seekBarNum.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(max * 80 / 100, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(80, prefs.getInt("seekBarNum", 0));
		acty.pause();
		// Pausing the activity puts the stream back to the half level.
		assertEquals(max * 50 / 100, am.getStreamVolume(AudioManager.STREAM_MUSIC));

		// A new activity sets the stream from the saved seekBarNum, so after it is lowered to 1 it
		// returns to 80 percent.
		acty.stop().destroy();
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		acty = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(max * 80 / 100, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/**
	 * The options menu has two items, each loading a page into the webview; the first page runs
	 * with JavaScript off, the second with it on.
	 */
	@Test
	public void menu() {
		MainActivity a = launch();
		RoboMenu menu = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(menu));

		assertEquals("プライバシーポリシー", menu.getItem(0).getTitle().toString());
		a.onOptionsItemSelected(menu.getItem(0));
		WebView page = a.findViewById(R.id.webview);
		assertEquals("https://apli.samplesoft.example/android_appli/ex/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
		assertFalse(page.getSettings().getJavaScriptEnabled());

		assertEquals("Sample Soft Home Page", menu.getItem(1).getTitle().toString());
		a.onOptionsItemSelected(menu.getItem(1));
		page = a.findViewById(R.id.webview);
		assertEquals("https://apli.samplesoft.example/home/", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled());
	}

	/**
	 * Wrapped by across, each binder yields a proxy rather than the stub, so every call and
	 * callback here is marshalled through Parcels.
	 */
	@Test
	public void serviceInterface() throws RemoteException {
		MainActivity a = launch();
		IfSvc remote = IfSvc.Stub.asInterface(across(ifsvc.asBinder()));
		assertFalse(remote instanceof IfSvc.Stub);
		List<String> got = Collections.synchronizedList(new ArrayList<>());
		IfManyTimerActy listener = IfManyTimerActy.Stub.asInterface(across(recorder(got)));
		remote.register(listener);
		// setTimeTexts takes hours, minutes and seconds, then the timer index.
		remote.setTimeTexts("00", "00", "03", 4);
		assertArrayEquals(new String[] {"00", "00", "03"}, remote.getTimeTexts(4));
		remote.setStatus(4, 2);
		assertEquals(2, remote.getStatus(4));

		remote.start(4);
		// Messages starting 0@ carry the six times and 1@ the six statuses, split by slashes;
		// status 1 is counting, 2 paused, 0 set. Three seconds after one tick read 00:00:02.
		waitFor("counting", () -> heard(got, 0, "0@", 4, "00:00:02") && heard(got, 0, "1@", 4, "1"));
		// Each later wait only looks at messages recorded after the call it checks, from the count
		// taken just before that call.
		final int stopped = got.size();
		remote.stop(4);
		waitFor("paused", () -> heard(got, stopped, "1@", 4, "2"));
		final int restarted = got.size();
		remote.restart(4);
		waitFor("counting on", () -> heard(got, restarted, "0@", 4, "00:00:01"));
		final int ended = got.size();
		remote.exit(4);
		waitFor("ended", () -> heard(got, ended, "1@", 4, "0"));
		remote.unregister(listener);
		// Unregistering the test's listener leaves only the activity's callback.
		assertEquals(1, callbacks().getRegisteredCallbackCount());

		// After launch the activity's own callback answers true to getForwardFlg.
		IfManyTimerActy screen = IfManyTimerActy.Stub.asInterface(across(ReflectionHelpers.getField(a, "callback")));
		assertTrue(screen.getForwardFlg());

		// The raw transaction writes the callback interface's token instead of IfSvc's, so the
		// service's stub refuses it and the reply carries a SecurityException.
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken("jp.eldeza.apli.manytimer.IfManyTimerActy");
		data.writeInt(4);
		Parcel reply = Parcel.obtain();
		ifsvc.asBinder().transact(IfSvc.Stub.TRANSACTION_getStatus, data, reply, 0);
		assertThrows(SecurityException.class, reply::readException);
	}

	/**
	 * Destroying the activity unregisters its callback and unbinds it, but the started service
	 * keeps working and is driven through the local ifsvc.
	 */
	@Test
	public void close() throws RemoteException {
		launch();
		ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
		acty.pause().stop().destroy();
		acty = null;
		assertEquals(0, callbacks().getRegisteredCallbackCount());
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));

		List<String> got = Collections.synchronizedList(new ArrayList<>());
		ifsvc.register(recorder(got));
		ifsvc.setTimeTexts("00", "00", "05", 0);
		ifsvc.start(0);
		// Timer 1 has no saved time, so starting it at 00:00:00 makes it ring at once and creates
		// keylock.
		ifsvc.start(1);
		waitFor("counting, and timer 2 up at once", () -> heard(got, 0, "0@", 0, "00:00:04") && keyguard() != null);
		MediaPlayer sound = players()[1];
		KeyguardManager.KeyguardLock keylock = keyguard();
		assertFalse(shadowOf(keylock).isEnabled());
		// svc is nulled so that shutDown does not destroy the service a second time.
		svc.destroy();
		svc = null;
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(keylock).isEnabled());
		// The short sleep lets a tick already under way finish; after it, 1.3 s with no new
		// message and no change in timer 0's seconds show the counting has stopped.
		sleep(150);
		int heard = got.size();
		String held = ifsvc.getTimeTexts(0)[2];
		sleep(1300);
		assertEquals(heard, got.size());
		assertEquals(held, ifsvc.getTimeTexts(0)[2]);
	}

	/**
	 * Null until the service's first time-up.
	 */
	private KeyguardManager.KeyguardLock keyguard() {
		return ReflectionHelpers.getField(svc.get(), "keylock");
	}

	/**
	 * The service's list of registered callbacks, counted by the tests.
	 */
	private RemoteCallbackList<?> callbacks() {
		return ReflectionHelpers.getField(svc.get(), "CallBackList");
	}

	/**
	 * "01:00:30" gives 1 × 3600 + 0 × 60 + 30 = 3630 seconds.
	 */
	private int seconds(int n) {
		return seconds(time(n));
	}

	private static int seconds(String hms) {
		String[] f = hms.split(":");
		return Integer.parseInt(f[0]) * 3600 + Integer.parseInt(f[1]) * 60 + Integer.parseInt(f[2]);
	}

	/** A Binder of its own that carries each call in a Parcel to the target, as a remote caller does. */
	private static IBinder across(IBinder target) {
		// This Binder has no local interface attached, so Stub.asInterface on it falls back to the
		// proxy.
		return new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return target.transact(code, data, reply, flags);
			}
		};
	}
}
