/*
 * Runs the main screen of a six-slot countdown timer. It starts and binds a background service,
 * keeps each slot's set time (AryTimeTexts) and status (oneTimes) on the screen, and turns button
 * taps into start, pause, resume and end calls on that service. The service pushes time lists and
 * statuses back through the callback stub, whose messages the handler parses on the main thread to
 * repaint the views. Set times are stored in SharedPreferences under HOURn, MINUTEn and SECONDn
 * and also sent to the service. The settings keypad replaces the content view, and its Set button
 * goes back to the cached top layout.
 */
package jp.eldeza.apli.manytimer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

/*
 * メインクラス（アクティビティ）
 */
public class MainActivity extends Activity {

	private static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

	public final static int SCRN_MAIN = 0;
	public final static int SCRN_SET = 1;

	private Window window = null;

	/**
	 * Status holder for each of the six slots, index equal to the timer number; button handlers
	 * and the status messages from the service both write it, and chgButton and chgTextView read
	 * it to pick labels and colours.
	 */
	private ArrayList<OneTime> oneTimes = null;
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;

	/**
	 * Shared slot index: displayOneTime and dspSet write it, the click listeners copy it when they
	 * are built, and the Set button reads it; -1 means no slot has been chosen yet, which the Set
	 * button checks.
	 */
	private int timerNum = -1;
	/**
	 * One {hour, minute, second} array of two-character strings per slot, first read from
	 * preferences and later replaced by the service's lists.
	 */
	private ArrayList<String[]> AryTimeTexts = null;

	private LinearLayout topLayout = null;
	private TextView[] tvTimers = null;
	private Button[] button1s = null;
	private Button[] button2s = null;
	private TextView tvHour = null;
	private TextView tvMinute = null;
	private TextView tvSecond = null;
	/**
	 * Index into timeText of the field the keypad edits: 0 hour, 1 minute, 2 second; it starts at
	 * 1 because the minute field is drawn selected.
	 */
	private int selectText = 1;

	/**
	 * Counter used only while dspSet builds the keypad, so that each digit button captures its own
	 * digit.
	 */
	private int setNum = 0;

	private boolean forwardFlg = false;

	/**
	 * Volume slider position from 0 to 100, stored in preferences under "seekBarNum".
	 */
	private int seekBarNum = 0;

	private float vol = 0;
	private float volMax = 0;
	private AudioManager am = null;

	/**
	 * Music stream level read in onResume and put back in onPause.
	 */
	private int ringVolume = 0;

	private IfSvc ifsvc = null;

	/**
	 * Binder stub registered with the service so that the service can push updates and query
	 * foreground state.
	 */
	private IfManyTimerActy callback = new IfManyTimerActy.Stub() {

		// サービスからの呼び出し部分
		// 受け取った文字列をそのままハンドラに渡す（種別は文字列先頭の数値で判断）
		@Override
		public void access(String tnumTxt) throws RemoteException {
			// access runs on a binder thread, so the text is posted to the handler, which runs on
			// the main thread where views may be changed.
			try {
				handler.sendMessage(Message.obtain(
						handler, 0, tnumTxt));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean getForwardFlg() {
			// Lets the service ask whether this screen is in the foreground; the flag is true only
			// from onStart or onResume until onPause or onStop.
			return forwardFlg;
		}
	};

	/**
	 * Parses messages of the form "header@payload"; the number before @ picks the case, and the
	 * payload lists the six slots separated by "/".
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// サービスからの呼び出し部分
			// @ の前の数値が 0 なら各キッチンタイマーの現在設定文字列リスト受け渡し
			// @ の前の数値が 1 なら各キッチンタイマーのステータスを受け渡し
			String[] tempTimeStr = (msg.obj+"").split("@");
			// A header that matches neither constant leaves the screen unchanged; a header that is
			// not a number throws NumberFormatException.
			int wNo = Integer.parseInt(tempTimeStr[0]);
			switch(wNo){
			case MainService.SENDACTHEADER_DSP :
				// 各キッチンタイマーの現在設定文字列リストを受け取る文字列配列 ※各キッチンタイマーに区切りは / 文字列の区切りは :
				String[] timeTexts = tempTimeStr[1].split("/");
				// Each slot is "hh:mm:ss", so a payload like "00:05:00/00:00:30/..." gives
				// {"00","05","00"} for slot 0; exactly six slots are expected here.
				String[] temp1 = timeTexts[0].split(":");
				String[] temp2 = timeTexts[1].split(":");
				String[] temp3 = timeTexts[2].split(":");
				String[] temp4 = timeTexts[3].split(":");
				String[] temp5 = timeTexts[4].split(":");
				String[] temp6 = timeTexts[5].split(":");
				AryTimeTexts.set( 0 , temp1 );
				AryTimeTexts.set( 1 , temp2 );
				AryTimeTexts.set( 2 , temp3 );
				AryTimeTexts.set( 3 , temp4 );
				AryTimeTexts.set( 4 , temp5 );
				AryTimeTexts.set( 5 , temp6 );
				// Repaints the slot labels from the fresh lists so that the top screen shows the
				// service's values.
				for ( int r = 0 ; r < AryTimeTexts.size() ; r++ ) {
					String[] tex = AryTimeTexts.get(r);
					tvTimers[r].setText(tex[0] + ":" + tex[1] + ":" + tex[2]);
				}
				break;
			case MainService.SENDACTHEADER_STATUS :
				// 各キッチンタイマーのステータスを受け取る（/ 区切り）
				String[] statusTexts = tempTimeStr[1].split("/");
				// The status list may be shorter than six; only the slots it names are updated,
				// and each gets its colour and button labels redrawn.
				for ( int t = 0 ; t < statusTexts.length ; t++ ) {
					oneTimes.get(t).setStatus( Integer.parseInt(statusTexts[t]) );
					chgTextView( t );
					chgButton( t );
				}
				break;
			}
		}
	};

	/**
	 * サービスにバインド
	 */
	private ServiceConnection serviceConnection  = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Turns the raw binder into the service interface; every later command goes through
			// ifsvc.
			ifsvc = IfSvc.Stub.asInterface(service);
			try {
				// Registers first, so that updates sent while the lists are being fetched still
				// reach this screen.
				ifsvc.register(callback);
				try {
					if (ifsvc != null) {
						// Replaces the list read from preferences in onCreate with the service's
						// current texts for slots 0 to 5.
						AryTimeTexts = new ArrayList<String[]>();
						for (int r = 0; r < 6; r++) {
							AryTimeTexts.add( ifsvc.getTimeTexts(r) );
						}
					}
				} catch ( RemoteException e ) {
					e.printStackTrace();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Because topLayout is already cached by this point, this only sets the top screen as
			// the content view again; the slot label texts are not rebuilt from the new list.
			dspTopLayout();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// 異常系
			ifsvc = null;
		}
	};

	/**
	 * Working copy of the slot being edited; dspSet points it at that slot's array in
	 * AryTimeTexts, so key presses change that entry directly.
	 */
	private String[] timeText = { "00","00","00" };

	/*
	 * onCreate()処理
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// フルスクリーン表示
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setTheme(android.R.style.Theme_Holo);

		// preference用
		preferences = getApplicationContext().getSharedPreferences(
				"manytimer", MODE_PRIVATE);
		editor = preferences.edit();

		// ボリューム用
		am = (AudioManager)getSystemService(AUDIO_SERVICE);
		// Maps the saved slider position onto the device's music stream range.
		volMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		seekBarNum = preferences.getInt("seekBarNum", 50);
		// Float arithmetic keeps the fraction until the cast: with a maximum of 15 and a slider at
		// 50, vol is 7.5 and the stream is set to 7.
		vol = volMax * seekBarNum / 100;
		am.setStreamVolume(AudioManager.STREAM_MUSIC, (int)vol ,0);

		// Loads the six stored set times; a slot never saved reads as 00:00:00.
		AryTimeTexts = new ArrayList<String[]>();
		String[] temp1 = {
				preferences.getString("HOUR0", "00"),
				preferences.getString("MINUTE0", "00"),
				preferences.getString("SECOND0", "00") };
		String[] temp2 = {
				preferences.getString("HOUR1", "00"),
				preferences.getString("MINUTE1", "00"),
				preferences.getString("SECOND1", "00") };
		String[] temp3 = {
				preferences.getString("HOUR2", "00"),
				preferences.getString("MINUTE2", "00"),
				preferences.getString("SECOND2", "00") };
		String[] temp4 = {
				preferences.getString("HOUR3", "00"),
				preferences.getString("MINUTE3", "00"),
				preferences.getString("SECOND3", "00") };
		String[] temp5 = {
				preferences.getString("HOUR4", "00"),
				preferences.getString("MINUTE4", "00"),
				preferences.getString("SECOND4", "00") };
		String[] temp6 = {
				preferences.getString("HOUR5", "00"),
				preferences.getString("MINUTE5", "00"),
				preferences.getString("SECOND5", "00") };

		AryTimeTexts.add(temp1);
		AryTimeTexts.add(temp2);
		AryTimeTexts.add(temp3);
		AryTimeTexts.add(temp4);
		AryTimeTexts.add(temp5);
		AryTimeTexts.add(temp6);

		/*
		 * バックグランド処理(Service) の起動・Binder取得
		 */
		Intent sevIntent = new Intent(IfSvc.class.getName());
		sevIntent.setPackage("jp.eldeza.apli.manytimer");
		// Starts the service so that it keeps running after unbinding; the bind then delivers
		// onServiceConnected later on the main thread, after onCreate returns.
		startForegroundService(sevIntent);
		bindService( // 接続後にonServiceConnectedが呼ばれる
				sevIntent,
				serviceConnection,
				Context.BIND_AUTO_CREATE
				);

		// These arrays are filled here, before any connection callback can run, because
		// dspTopLayout and the handler index into them.
		oneTimes = new ArrayList<OneTime>();
		tvTimers = new TextView[6];
		button1s = new Button[6];
		button2s = new Button[6];
		for ( int t = 0 ; t < 6 ; t++ ) {
			// ステータス 0（設定）で作成
			OneTime oneTime = new OneTime( t , OneTime.STATUS_READY );
			// Every slot starts as READY locally; statuses pushed from the service later override
			// this.
			oneTimes.add( oneTime );
			tvTimers[t] = new TextView(this);
			button1s[t] = new Button(this);
			button2s[t] = new Button(this);
		}
	}
	/**
	 * 起動開始時処理
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Shows the top screen on every start, which also brings the user back from the settings
		// or web view screens.
		dspTopLayout();
		forwardFlg = true;
	}
	/**
	 * メモリクリア後の再開時処理
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	/**
	 * resume時処理
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Set again on resume, since a pause without a stop has cleared it.
		forwardFlg = true;

		//現在のボリュームを保持
		ringVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

		// 対象のwindow を取得
		window = getWindow();
		// 画面をオンのままにする
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	/**
	 * スクリーン回転処理
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	}
	/**
	 * pause時処理
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Tells the service, through getForwardFlg, that this screen is no longer in front.
		forwardFlg = false;

		//レストア
		am.setStreamVolume(am.STREAM_MUSIC, ringVolume,0);

		// 画面をオンのままにしないようにする
		window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	/**
	 * 停止時処理
	 */
	@Override
	protected void onStop() {
		super.onStop();
		forwardFlg = false;
	}
	/**
	 * 破棄時処理
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		/*
		 * serviceに登録したcallbackの解除
		 */
		try {
			if (ifsvc != null) {
				// Unregisters while still bound, before the connection is dropped below.
				ifsvc.unregister(callback);
			}
		} catch ( RemoteException e ) {
			e.printStackTrace();
		}

		// Unbinding does not stop the service started in onCreate.
		unbindService(serviceConnection);
	}
	/**
	 * 再開時処理
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	//*************************************************************************
	// メインのレイアウト作成
	//*************************************************************************
	/**
	 * トップ画面作成
	 */
	public void dspTopLayout(){
		// The top layout and its child views are built only once and reused; later calls only
		// reinstate it as the content view.
		if ( topLayout == null ) {
			topLayout = new LinearLayout(this);
			topLayout.setOrientation(LinearLayout.VERTICAL);
			// 表示処理
			dspProc( topLayout );
		}
		// Also the return path from dspSet and from the web view screens.
		setContentView( topLayout );
	}
	/**
	 * 表示処理
	 */
	public void dspProc(LinearLayout fl){
		/*
		 * 各行のテーブル配置
		 */
		fl.setGravity(Gravity.CENTER);
		fl.setBackgroundColor(Color.DKGRAY);
		// 一行目
		TableRow row1 = new TableRow(this);
		row1.setGravity(Gravity.CENTER);
		// Slots are laid out two per row in index order: 0 and 1, then 2 and 3, then 4 and 5.
		row1.addView( displayOneTime( 0 ) );
		row1.addView( displayOneTime( 1 ) );
		fl.addView( row1 );
		// 二行目
		TableRow row2 = new TableRow(this);
		row2.setGravity(Gravity.CENTER);
		row2.addView( displayOneTime( 2 ) );
		row2.addView( displayOneTime( 3 ) );
		fl.addView( row2 );
		// 三行目
		TableRow row3 = new TableRow(MainActivity.this);
		row3.setGravity(Gravity.CENTER);
		row3.addView( displayOneTime( 4 ) );
		row3.addView( displayOneTime( 5 ) );
		fl.addView( row3 );
		// Adds a blank line between the timer grid and the volume slider.
		br( fl );
		// ボリューム調整用シークバー
		SeekBar sb = new SeekBar(this);
		sb.setMax(100);
		sb.setProgress(seekBarNum);
		// Only releasing the thumb applies the volume, so dragging does not change the stream on
		// every step.
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			/** ツマミをドラッグしたときに呼ばれる */
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			/** ツマミをタッチで移動した直後に呼ばれる */
			@Override
			public void onProgressChanged(SeekBar seekBar,int progress, boolean fromTouch) {
			}

			/** ツマミから指を離したときに呼ばれる */
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekBarNum = seekBar.getProgress();
				// ボリュームセット
				vol = volMax * seekBarNum / 100;
				am.setStreamVolume(AudioManager.STREAM_MUSIC, (int)vol, 0);
				editor.putInt("seekBarNum", seekBarNum);
				editor.commit();
			}
		});
		fl.addView(sb);
	}
	/**
	 * 対象のタイマーを作成表示する
	 */
	public LinearLayout displayOneTime( int tNum ) {

		LinearLayout lnr = new LinearLayout(MainActivity.this);

		// Stored in the shared field so that the listeners built below can copy it in their field
		// initialisers.
		timerNum = tNum;

		TableRow.LayoutParams params=new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				);
		params.setMargins(3,3,3,3);
		lnr.setLayoutParams(params );
		lnr.setOrientation(LinearLayout.VERTICAL);
		// TextViewの作成
		String[] str = AryTimeTexts.get(timerNum);
		// Label reads "hh:mm:ss" from the slot's current set time.
		tvTimers[timerNum].setText(
				str[0] + ":" +
						str[1] + ":" +
						str[2]
		);
		tvTimers[timerNum].setGravity(Gravity.CENTER);
		tvTimers[timerNum].setSingleLine();
		// Colours the label by status: white for ready, yellow for counting, green for paused, red
		// for time up.
		chgTextView(timerNum);

		tvTimers[timerNum].setTextSize(20);
		lnr.addView(tvTimers[timerNum] );
		button1s[timerNum].setTextSize(20);
		// Both buttons of a slot carry the slot number as their view id.
		button1s[timerNum].setId(timerNum);
		// Left button: opens the keypad when ready, pauses a counting slot, resumes a paused one,
		// and clears a slot whose time is up.
		button1s[timerNum].setOnClickListener(
				new View.OnClickListener() {
					// 作成時のタイマー番号を保持
					private final int tnum = timerNum;
					@Override
					public void onClick(View v) {
						// The local status and labels change before the service call, so the
						// screen reflects the tap even when ifsvc is null.
						try {
							// 各時計の動作ステータスを判断
							switch ( oneTimes.get(tnum).getStatus() ) {
							case OneTime.STATUS_READY :
								dspSet( tnum );
								break;
							case OneTime.STATUS_COUNTING :
								oneTimes.get(tnum).setStatus(OneTime.STATUS_PAUSE);
								chgButton( tnum );
								if ( ifsvc != null ) {
									ifsvc.stop(tnum);
								}
								break;
							case OneTime.STATUS_PAUSE :
								oneTimes.get(tnum).setStatus(OneTime.STATUS_COUNTING);
								chgButton( tnum );
								if ( ifsvc != null ) {
									ifsvc.restart(tnum);
								}
								break;
							case OneTime.STATUS_TIMEUP :
								oneTimes.get(tnum).setStatus(OneTime.STATUS_READY);
								chgButton( tnum );
								if ( ifsvc != null ) {
									ifsvc.exit(tnum);
								}
								break;
							}
						} catch ( Exception e ) {
							e.printStackTrace();
						}
					}
				}
				);
		// The label, then button1, then button2, stacked vertically in this order.
		lnr.addView( button1s[timerNum] );
		button2s[timerNum].setTextSize(20);
		button2s[timerNum].setId(timerNum);
		// Right button: starts a ready slot and ends a counting or paused slot; when time is up it
		// is hidden and does nothing.
		button2s[timerNum].setOnClickListener(
				new View.OnClickListener() {
					// 作成時のタイマー番号を保持
					private final int tnum = timerNum;
					@Override
					public void onClick(View v) {
						try {
							// 各時計の動作ステータスを判断
							switch ( oneTimes.get(tnum).getStatus() ) {
							case OneTime.STATUS_READY :
								// The slot shows its stored set time; counting itself happens in
								// the service, which reports back through the handler.
								oneTimes.get(tnum).setStatus(OneTime.STATUS_COUNTING);
								chgButton( tnum );
								if ( ifsvc != null ) {
									ifsvc.start(tnum);
								}
								break;
							case OneTime.STATUS_COUNTING :
							case OneTime.STATUS_PAUSE :
								oneTimes.get(tnum).setStatus(OneTime.STATUS_READY);
								chgButton( tnum );
								if ( ifsvc != null ) {
									ifsvc.exit(tnum);
								}
								break;
							case OneTime.STATUS_TIMEUP :
								break;
							}
						} catch ( Exception e ) {
							e.printStackTrace();
						}
					}
				}
				);
		lnr.addView( button2s[timerNum] );

		// Sets the initial button labels for the slot's current status.
		chgButton( timerNum );

		return lnr;
	}
	//***************************************************************
	// ボタン表示更新（ステータス 0:設定 1:動作中 2:一時停止 3:終了）
	//***************************************************************
	private void chgButton( int tnum ) {
		// Left button labels by status: 設定 for ready, 一時停止 for counting, 再開 for paused, 終了 for
		// time up.
		switch ( oneTimes.get(tnum).getStatus() ) {
		case OneTime.STATUS_READY :
			button1s[tnum].setText("設定");
			break;
		case OneTime.STATUS_COUNTING :
			button1s[tnum].setText("一時停止");
			break;
		case OneTime.STATUS_PAUSE :
			button1s[tnum].setText("再開");
			break;
		case OneTime.STATUS_TIMEUP :
			button1s[tnum].setText("終了");
			break;
		}
		// The right button is hidden once time is up, so only the left button can clear the slot.
		switch ( oneTimes.get(tnum).getStatus() ) {
		case OneTime.STATUS_READY :
			button2s[tnum].setText("スタート");
			button2s[tnum].setVisibility( Button.VISIBLE );
			break;
		case OneTime.STATUS_COUNTING :
		case OneTime.STATUS_PAUSE :
			button2s[tnum].setText("終了");
			button2s[tnum].setVisibility( Button.VISIBLE );
			break;
		case OneTime.STATUS_TIMEUP :
			button2s[tnum].setText("");
			button2s[tnum].setVisibility( Button.INVISIBLE );
			break;
		}
	}
	//***************************************************************
	// テキスト作成
	//***************************************************************
	private void chgTextView( int tnum ) {
		switch ( oneTimes.get(tnum).getStatus() ) {
		case OneTime.STATUS_READY :
			tvTimers[tnum].setBackgroundColor(Color.WHITE);
			tvTimers[tnum].setTextColor(Color.BLACK);
			break;
		case OneTime.STATUS_COUNTING :
			tvTimers[tnum].setBackgroundColor(Color.YELLOW);
			tvTimers[tnum].setTextColor(Color.BLACK);
			break;
		case OneTime.STATUS_PAUSE :
			tvTimers[tnum].setBackgroundColor(Color.GREEN);
			tvTimers[tnum].setTextColor(Color.BLACK);
			break;
		case OneTime.STATUS_TIMEUP :
			tvTimers[tnum].setBackgroundColor(Color.RED);
			tvTimers[tnum].setTextColor(Color.YELLOW);
			break;
		}
	}
	//***************************************************************
	// セット画面表示
	//***************************************************************
	/**
	 * 設定画面表示処理
	 */
	private void dspSet( int tnum ) {
		// Resets the keypad state: digit numbering starts again at 0 and the minute field is
		// selected.
		setNum = 0;
		timerNum = tnum;
		selectText = 1;
		TableLayout myTable = new TableLayout(this);
		myTable.setBackgroundColor(Color.WHITE);
		myTable.setGravity(Gravity.CENTER);
		// TextViewの作成
		TextView gap1 = new TextView(this);
		gap1.setText( "Timer No." + (tnum + 1) );
		gap1.setGravity(Gravity.CENTER);
		gap1.setSingleLine();
		gap1.setBackgroundColor(Color.WHITE);
		gap1.setTextColor(Color.BLUE);
		gap1.setTextSize(20);
		myTable.addView( gap1 );
		gap1 = new TextView(this);
		gap1.setText( "" );
		gap1.setSingleLine();
		myTable.addView( gap1 );
		// Shares the array object with AryTimeTexts, so edits take effect there without a copy.
		timeText = AryTimeTexts.get(timerNum);
		tvHour = new TextView(this);
		tvHour.setText( timeText[0]  + "時間" );
		tvHour.setGravity(Gravity.CENTER);
		tvHour.setSingleLine();
		tvHour.setBackgroundColor(Color.GREEN);
		tvHour.setTextColor(Color.BLACK);
		tvHour.setTextSize(20);
		// クリックで時間を入力対象にする
		tvHour.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a field selects it: it turns red and the other two turn green.
						TextView tv = (TextView)v;
						tv.setText( timeText[0]  + "時間" );
						tv.setBackgroundColor(Color.RED);
						tvMinute.setBackgroundColor(Color.GREEN);
						tvSecond.setBackgroundColor(Color.GREEN);
						selectText = 0;
					}
				}
				);
		myTable.addView( tvHour );
		gap1 = new TextView(this);
		gap1.setText( "" );
		gap1.setSingleLine();
		myTable.addView( gap1 );
		tvMinute = new TextView(this);
		tvMinute.setText( timeText[1]  + "分" );
		tvMinute.setGravity(Gravity.CENTER);
		tvMinute.setSingleLine();
		// Drawn red to match selectText starting at 1.
		tvMinute.setBackgroundColor(Color.RED);
		tvMinute.setTextColor(Color.BLACK);
		tvMinute.setTextSize(20);
		// クリックで分を入力対象にする
		tvMinute.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TextView tv = (TextView)v;
						tv.setText( timeText[1]  + "分" );
						tv.setBackgroundColor(Color.RED);
						tvHour.setBackgroundColor(Color.GREEN);
						tvSecond.setBackgroundColor(Color.GREEN);
						selectText = 1;
					}
				}
				);
		myTable.addView( tvMinute );
		gap1 = new TextView(this);
		gap1.setText( "" );
		gap1.setSingleLine();
		myTable.addView( gap1 );
		tvSecond = new TextView(this);
		tvSecond.setText( timeText[2]  + "秒" );
		tvSecond.setGravity(Gravity.CENTER);
		tvSecond.setSingleLine();
		tvSecond.setBackgroundColor(Color.GREEN);
		tvSecond.setTextColor(Color.BLACK);
		tvSecond.setTextSize(20);
		// クリックで秒を入力対象にする
		tvSecond.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TextView tv = (TextView)v;
						tv.setText( timeText[2]  + "秒" );
						tv.setBackgroundColor(Color.RED);
						tvHour.setBackgroundColor(Color.GREEN);
						tvMinute.setBackgroundColor(Color.GREEN);
						selectText = 2;
					}
				}
				);
		myTable.addView( tvSecond );
		gap1 = new TextView(this);
		gap1.setText( "" );
		gap1.setSingleLine();
		myTable.addView( gap1 );
		gap1 = new TextView(this);
		gap1.setText( "" );
		gap1.setSingleLine();
		myTable.addView( gap1 );

		// Keypad labels; the last column of the first three rows holds the clear-all, clear and
		// shift-right controls, and the last row holds 0 and Set.
		String[][] buttonText = new String[][] {
				{ " １ " , " ２ " , " ３ " , "オール\nクリア" } ,
				{ " ４ " , " ５ " , " ６ " , "クリア" },
				{ " ７ " , " ８ " , " ９ " , "→" },
				{ " ０ " , " 設定 "}
		};

		// Builds only the first three rows; the last row is built by hand below because Set spans
		// three columns.
		for ( int y = 0 ; y < buttonText.length-1 ; y++ ) {
			TableRow rowbutton = new TableRow(this);
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
					);
			rowbutton.setLayoutParams(params);
			rowbutton.setGravity(Gravity.CENTER);
			myTable.addView(rowbutton);
			for ( int x = 0 ; x < buttonText[y].length ; x++ ) {
				Button btn = new Button(this);
				btn.setText( buttonText[y][x] );
				if ( x != buttonText[y].length-1 ) {
					// Digit buttons take numbers from this running count: the three buttons in
					// each of rows 0, 1 and 2 get 1 to 3, 4 to 6 and 7 to 9.
					setNum++;
					btn.setOnClickListener(
							new View.OnClickListener() {
								// Copies the count at construction time; reading setNum inside
								// onClick would give 9 for every digit button.
								String strNum = setNum+"";
								// Keeps each field two characters by dropping the first character
								// and appending the digit: "05" followed by 3 becomes "53".
								@Override
								public void onClick(View v) {
									// 左へ送って末尾に数字を追加
									timeText[selectText] = timeText[selectText].substring(1) + strNum ;
									tvHour.setText( timeText[0] +"時間" );
									tvMinute.setText( timeText[1] +"分" );
									tvSecond.setText( timeText[2] +"秒" );
								}
							}
							);
				} else {
					// Picks the control action by row, since the last column has a different job
					// in each row.
					switch ( y ) {
					case 0 :
						btn.setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// 時・分・秒をすべてクリア
										timeText[0] = "00";
										timeText[1] = "00";
										timeText[2] = "00";
										tvHour.setText( timeText[0] +"時間" );
										tvMinute.setText( timeText[1] +"分" );
										tvSecond.setText( timeText[2] +"秒" );
									}
								}
								);
						break;
					case 1 :
						btn.setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// 選択中の項目のみクリア
										timeText[selectText] = "00";
										tvHour.setText( timeText[0]  +"時間" );
										tvMinute.setText( timeText[1]  +"分" );
										tvSecond.setText( timeText[2]  +"秒" );
									}
								}
								);
						break;
					case 2 :
						btn.setOnClickListener(
								new View.OnClickListener() {
									// Drops the last digit and pads on the left: "53" becomes
									// "05".
									@Override
									public void onClick(View v) {
										// 選択中の項目を右へ一桁送る
										timeText[selectText] = ("0" + timeText[selectText].substring(0,1) );
										tvHour.setText( timeText[0]  +"時間" );
										tvMinute.setText( timeText[1]  +"分" );
										tvSecond.setText( timeText[2]  +"秒" );
									}
								}
								);
						break;
					}
				}
				rowbutton.addView(btn);
			}
		}

		// Last row: 0 in the first column and Set spanning the other three.
		TableRow rowbutton = new TableRow(this);
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				);
		Button btn = new Button(this);
		btn.setText( buttonText[3][0] );
		btn.setOnClickListener(
				new View.OnClickListener() {
					// Same left shift as the digit buttons: "05" becomes "50".
					@Override
					public void onClick(View v) {
						// 左へ送って末尾に0を追加
						timeText[selectText] = timeText[selectText].substring(1) + "0";
						tvHour.setText( timeText[0] +"時間" );
						tvMinute.setText( timeText[1] +"分" );
						tvSecond.setText( timeText[2] +"秒" );
					}
				}
				);
		rowbutton.addView(btn, params);
		rowbutton.setGravity(Gravity.CENTER);
		TableRow.LayoutParams params2 = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				);
		// Makes the Set button span three columns so the row is as wide as the rows above it.
		params2.span = 3;
		btn = new Button(this);
		btn.setText( buttonText[3][1] );
		btn.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// サービスに登録
							if ( ifsvc != null ) {
								// Sends the edited time to the service only when a slot has been
								// chosen and the service is bound.
								if ( timerNum != -1 ) {
									ifsvc.setTimeTexts( timeText[0] , timeText[1] , timeText[2] , timerNum );
								}
							}
						} catch ( RemoteException e ) {
							e.printStackTrace();
						}
						// pref保存
						editor.putString( "HOUR" + timerNum , timeText[0] );
						editor.putString( "MINUTE" + timerNum , timeText[1] );
						editor.putString( "SECOND" + timerNum , timeText[2] );
						editor.commit();
						// The new time is saved to preferences even when the service call was
						// skipped or failed, and then the top screen comes back.
						dspTopLayout();
					}
				}
				);
		rowbutton.addView(btn, params2);
		myTable.addView(rowbutton);
		setContentView( myTable );
	}
	//***************************************************************
	// br表示
	//***************************************************************
	public void br(ViewGroup fl){
		// Blank single-line text used as vertical spacing.
		TextView br = new TextView(this);
		br.setText("");
		br.setSingleLine();
		fl.addView(br);
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		super.onCreateOptionsMenu( menu );
		// Item ids 1 and 2 must match the cases in onOptionsItemSelected.
		menu.add( 0, 1, 0, "プライバシーポリシー" );
		menu.add( 0, 2, 0, "Sample Soft Home Page" );

		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch ( item.getItemId() )
		{
		// Each item replaces the whole screen with a web view; onStart later shows the top screen
		// again.
		case 1:
			// プライバシーポリシー選択時処理
			this.setContentView(R.layout.main);
			// 「WebView」を設定
			WebView wv1 = this.findViewById(R.id.webview);
			wv1.loadUrl("https://apli.samplesoft.example/android_appli/ex/privacy_policy.html");
			break;
		case 2:
			// ホームページ選択時処理
			this.setContentView(R.layout.main);
			// 「WebView」を設定
			WebView wv2 = this.findViewById(R.id.webview);
			// JavaScript is turned on only for the second page.
			wv2.getSettings().setJavaScriptEnabled(true);
			wv2.loadUrl("https://apli.samplesoft.example/home/");
			break;
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu )
	{
		// Returning true lets the menu be shown every time it is opened.
		return true;
	}

}
