package jp.eldeza.apli.manytimer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that Android does on a device: it creates the real MainService, hands its binder
 * to MainActivity's bindService, and launches MainActivity. Robolectric creates no service by
 * itself.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	protected Application app;
	protected SharedPreferences prefs;
	protected ServiceController<MainService> svc;
	protected ActivityController<MainActivity> acty;
	protected IfSvc ifsvc;

	@Before
	public void host() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("manytimer", 0);
		// Robolectric plays no sound: it is told that every data source is playable media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Starts the app as the launcher does and runs its connection to the service. */
	protected MainActivity launch() {
		svc = Robolectric.buildService(MainService.class, bindIntent()).create().startCommand(0, 1);
		ifsvc = IfSvc.Stub.asInterface(svc.get().onBind(bindIntent()));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				bindIntent(), new ComponentName(app, MainService.class), ifsvc.asBinder());
		acty = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return acty.get();
	}

	/** The intent MainActivity binds with; buildService adds a component to the one it is given. */
	private static Intent bindIntent() {
		return new Intent(IfSvc.class.getName()).setPackage("jp.eldeza.apli.manytimer");
	}

	@After
	public void shutDown() {
		// java.util.Timer threads are no daemons: the service must be destroyed.
		if (acty != null) {
			acty.destroy();
		}
		if (svc != null) {
			svc.destroy();
		}
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The service counts real seconds on its own threads: this polls the screen until it shows. */
	protected void waitFor(String what, BooleanSupplier shown) {
		long end = System.currentTimeMillis() + 8000;
		while (true) {
			idle();
			if (shown.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("not shown in time: " + what);
			}
			sleep(20);
		}
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	protected View content() {
		return ((ViewGroup) acty.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Timer n's view on the top screen: 0 its time, 1 and 2 its buttons. */
	protected TextView timer(int n, int part) {
		ViewGroup row = (ViewGroup) ((ViewGroup) content()).getChildAt(n / 2);
		return (TextView) ((ViewGroup) row.getChildAt(n % 2)).getChildAt(part);
	}

	protected String time(int n) {
		return timer(n, 0).getText().toString();
	}

	/** A callback that keeps what the service sends it. */
	protected static IfManyTimerActy.Stub recorder(List<String> got) {
		return new IfManyTimerActy.Stub() {
			public void access(String tnumTxt) {
				got.add(tnumTxt);
			}

			public boolean getForwardFlg() {
				return false;
			}
		};
	}

	/** Whether a message with the header, kept since the given count, gives the timer slot that value. */
	protected static boolean heard(List<String> got, int from, String header, int slot, String value) {
		synchronized (got) {
			for (String message : got.subList(from, got.size())) {
				if (message.startsWith(header) && message.substring(2).split("/")[slot].equals(value)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The service's alarm players, one a timer. */
	protected MediaPlayer[] players() {
		return ReflectionHelpers.getField(svc.get(), "mp");
	}

	protected static int background(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	protected void click(View v) {
		v.performClick();
		idle();
	}

	/** Clicks the view on screen whose text, without blanks, is the given one. */
	protected TextView click(String text) {
		TextView v = view(text);
		click(v);
		return v;
	}

	protected TextView view(String text) {
		TextView v = find(content(), text);
		if (v == null) {
			fail("no view with text " + text);
		}
		return v;
	}

	private static TextView find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().replaceAll("\\s", "").equals(text)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
