/*
 * Runs six countdown timers in a bound foreground service and reports them to clients. A client
 * binds with the IfSvc action, registers a callback, sets a slot's texts and calls start. That
 * slot's Timer then runs OrigTimerTask every second, which lowers countTime, rewrites the slot's
 * zero-padded texts in AryTimeTexts and sets timerStatus. At zero the task plays a looping sound,
 * takes the shared wake lock, disables the keyguard and may open MainActivity. A separate display
 * task sends every text and status to all callbacks each 100 ms and reads forwardFlg back.
 */
package jp.eldeza.apli.manytimer;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * いくつもタイマー:メインサービス<br>
 *
 */
public class MainService extends Service {

	//定数群
	public static final long MS = 1000;								//ミリ秒
	/**
	 * Indexes into each slot's three-element String[] in AryTimeTexts.
	 */
	public static final int HOUR = 0;
	public static final int MINUTE = 1;
	public static final int SECOND = 2;
	/**
	 * Prefixes put before "@" in the strings sent to callbacks: 0 marks the time texts, 1 marks
	 * the statuses.
	 */
	public static final int SENDACTHEADER_DSP = 0;
	public static final int SENDACTHEADER_STATUS = 1;

	//変数群
	private ArrayList<String[]> AryTimeTexts = null;				//それぞれのタイマー時間のString[]を格納
	/**
	 * Filled by start and exit from the slot's texts, for example "01","30","05" gives 3600+1800+5
	 * = 5405.
	 */
	private long[] countTime = new long[6];							//設定時間 (単位：秒)
	/**
	 * Holds the OneTime STATUS_ codes; the display task broadcasts these values.
	 */
	private int[] timerStatus = new int[6]; 	//当該タイマーの状態 0=カウント前,1=カウント中,2=ポーズ中, 3=カウント時間経過
	/**
	 * While true the slot's task still runs each second but does not subtract, so the count is
	 * held.
	 */
	private boolean[] timerStopFlg = {false,false,false,false,false,false};			//カウントが一時停止中ならばtrue, 一時停止中でなければfalse
	/**
	 * Only stored and returned through setStatus and getStatus; nothing else in the service reads
	 * it.
	 */
	private int[] status = new int[6];				//ステータス(Activityとのやり取りに用いる)
	private SharedPreferences preferences = null;	//アプリ情報保存用
	private Context context = this;					//コンテキスト

	/**
	 * The display task sets this every 100 ms, once its broadcast is done: true when any registered
	 * callback reports getForwardFlg, so it reflects the latest broadcast.
	 */
	private boolean forwardFlg = false;				//trueならばカウント終了時にActivityを起動しない
	/**
	 * One player per slot, created at time-up and released by exit or onDestroy.
	 */
	private MediaPlayer[] mp = new MediaPlayer[6];	//Timerを起動時に鳴らす音源MediaPlayer
	/**
	 * Set when a slot's sound starts and cleared by exit, which releases the shared locks only
	 * when no slot is still true.
	 */
	private boolean[] soundFlg = {false,false,false,false,false,false};	//鳴っているならtrue 鳴っていないならfalse
	/**
	 * A single wake lock and a single keyguard lock are shared by all six slots.
	 */
	private PowerManager.WakeLock wakelock;						//スリープ解除時に使用するウェイクロック
	private KeyguardManager.KeyguardLock keylock;				//ロック解除時に使用する鍵

	//----- コールバックオブジェクト -----
	private final RemoteCallbackList<IfManyTimerActy> CallBackList	//コールバックリスト
		= new RemoteCallbackList<IfManyTimerActy>();

	//----- インターフェース -----
	private IfSvc.Stub ifsvc = new IfSvc.Stub() {

		//activityのコールバックオブジェクト登録
		public void register(IfManyTimerActy cb)
				throws RemoteException {
			try{
				CallBackList.register(cb);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		//activityのコールバックオブジェクト解除
		public void unregister(IfManyTimerActy cb)
				throws RemoteException {
			try{
				CallBackList.unregister(cb);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		//文字列の渡し
		public void setTimeTexts(String strH, String strM, String strS, int posNum) throws RemoteException {
			try{
				// posNum must be 0 to 5; any other value throws before the first write, and the
				// exception is only printed.
				AryTimeTexts.get(posNum)[HOUR] = strH;
				AryTimeTexts.get(posNum)[MINUTE] = strM;
				AryTimeTexts.get(posNum)[SECOND] = strS;
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		//文字列の読み出し
		public String[] getTimeTexts(int posNum) throws RemoteException {
			String[] aryString = null;
			try{
				// An out-of-range posNum leaves aryString null, so null is returned.
				aryString = AryTimeTexts.get(posNum);
			}catch(Exception e){
				e.printStackTrace();
			}
			return aryString;
		}

		//タイマースタート
		public void start(int posNum) throws RemoteException {
			String strHour = "";
			String strMinute = "";
			String strSecond = "";
			long hour = 0;
			long minute = 0;
			long second = 0;

			try {
				// The list is only null before onCreate has built it.
				if(AryTimeTexts == null){
					return;
				}

				//数値のピックアップ スタート時
				strHour = AryTimeTexts.get(posNum)[HOUR];
				strMinute = AryTimeTexts.get(posNum)[MINUTE];
				strSecond = AryTimeTexts.get(posNum)[SECOND];
				// Text that is not a number throws here, so no timer is created for the slot.
				hour = Long.parseLong(strHour);
				minute = Long.parseLong(strMinute);
				second = Long.parseLong(strSecond);

				//指定の時間をカウント前秒に変換
				countTime[posNum] = hour * 3600;
				countTime[posNum] += minute * 60;
				countTime[posNum] += second;

				//タイマー生成
				timers[posNum] = new Timer();
				//タスク生成
				tasks[posNum] = new OrigTimerTask(posNum);
				//タイマー開始
				timers[posNum].scheduleAtFixedRate(tasks[posNum], 0, MS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//カウント一時停止
		public void stop(int posNum) throws RemoteException {
			try{
				// Only sets the flag; the slot's timer keeps firing and run() holds the count.
				timerStopFlg[posNum] = true;
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		//カウント再開
		public void restart(int posNum) throws RemoteException {
			try{
				timerStopFlg[posNum] = false;
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		//カウント終了
		public void exit(int posNum) throws RemoteException {
			try{
				// --- タイマー廃棄 ---
				if(timers[posNum] != null){
					timers[posNum].cancel();
					timers[posNum] = null;
				}

				// --- タイマー用文字列初期化 ---
				timerStatus[posNum] = OneTime.STATUS_READY;
				// Reloads the slot's saved texts from keys such as "HOUR2", with "00" when a key
				// is missing.
				AryTimeTexts.get(posNum)[HOUR] = preferences.getString("HOUR"+posNum, "00");
				AryTimeTexts.get(posNum)[MINUTE] = preferences.getString("MINUTE"+posNum, "00");
				AryTimeTexts.get(posNum)[SECOND] = preferences.getString("SECOND"+posNum, "00");

				// --- タイマー用countTime設定 ---
				String strH = AryTimeTexts.get(posNum)[HOUR];
				String strM = AryTimeTexts.get(posNum)[MINUTE];
				String strS = AryTimeTexts.get(posNum)[SECOND];
				// If a saved text is not a number, the exception skips the remaining steps, so the
				// pause flag, the sound, the wake lock and the keyguard stay as they were.
				long numH = Long.parseLong(strH);
				long numM = Long.parseLong(strM);
				long numS = Long.parseLong(strS);
				countTime[posNum] = (numH * 3600) + (numM * 60) + numS;
				timerStopFlg[posNum] = false;

				// --- 鳴っている音源があれば止める ---
				if(mp[posNum] != null){
					mp[posNum].reset();
					mp[posNum].release();
					mp[posNum] = null;
					soundFlg[posNum] = false;

					// 鳴っている音源が無くなればウェイクロックを放しキーガードを戻す
					boolean ringing = false;
					// ORs the flags of all six slots, because the locks are shared and must stay
					// held while any slot rings.
					for(int i=0; i<soundFlg.length; i++){
						ringing = ringing || soundFlg[i];
					}
					if(ringing == false){
						releaseLocks();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		//ステータス代入
		public void setStatus(int posNum, int num) throws RemoteException {
			try{
				status[posNum] = num;
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		//ステータス呼び出し
		public int getStatus(int posNum) throws RemoteException {
			// An out-of-range posNum returns 0.
			int getNum = 0;
			try{
				getNum = status[posNum];
			}catch(Exception e){
				e.printStackTrace();
			}
			return getNum;
		}
	};

	//----- onCreate -----
	@Override
	public void onCreate(){
		super.onCreate();

		//ステータス領域生成
		preferences = getApplicationContext().getSharedPreferences("manytimer", MODE_PRIVATE);

		//現在状態表示用の情報をActyに渡すタイマー起動
		timerDsp.schedule(taskDsp, 0, 100);

		// --- 文字列保存用配列リスト ---
		AryTimeTexts = new ArrayList<String[]>();

		// Each slot's texts come from the keys HOUR, MINUTE and SECOND followed by the slot
		// number, with "00" as the default.
		String strHour0 = preferences.getString("HOUR0", "00");
		String strMinute0 = preferences.getString("MINUTE0", "00");
		String strSecond0 = preferences.getString("SECOND0", "00");
		String strHour1 = preferences.getString("HOUR1", "00");
		String strMinute1 = preferences.getString("MINUTE1", "00");
		String strSecond1 = preferences.getString("SECOND1", "00");
		String strHour2 = preferences.getString("HOUR2", "00");
		String strMinute2 = preferences.getString("MINUTE2", "00");
		String strSecond2 = preferences.getString("SECOND2", "00");
		String strHour3 = preferences.getString("HOUR3", "00");
		String strMinute3 = preferences.getString("MINUTE3", "00");
		String strSecond3 = preferences.getString("SECOND3", "00");
		String strHour4 = preferences.getString("HOUR4", "00");
		String strMinute4 = preferences.getString("MINUTE4", "00");
		String strSecond4 = preferences.getString("SECOND4", "00");
		String strHour5 = preferences.getString("HOUR5", "00");
		String strMinute5 = preferences.getString("MINUTE5", "00");
		String strSecond5 = preferences.getString("SECOND5", "00");

		String[] ary0 = {strHour0, strMinute0, strSecond0};
		String[] ary1 = {strHour1, strMinute1, strSecond1};
		String[] ary2 = {strHour2, strMinute2, strSecond2};
		String[] ary3 = {strHour3, strMinute3, strSecond3};
		String[] ary4 = {strHour4, strMinute4, strSecond4};
		String[] ary5 = {strHour5, strMinute5, strSecond5};

		// The order of these adds fixes the slot index that posNum and the broadcast string use.
		AryTimeTexts.add(ary0);
		AryTimeTexts.add(ary1);
		AryTimeTexts.add(ary2);
		AryTimeTexts.add(ary3);
		AryTimeTexts.add(ary4);
		AryTimeTexts.add(ary5);
	}

	//----- onStartCommandメソッド -----
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){

		// --- 通知部分 ---
		NotificationManager notificationManager =
				(NotificationManager)getApplicationContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
        // The channel id "service" must match the id given to the Notification.Builder below.
        NotificationChannel channel = new NotificationChannel(
        			"service", "沢山タイマー", NotificationManager.IMPORTANCE_DEFAULT);
        // Without the manager, the service is never moved to the foreground.
        if(notificationManager != null){
	        notificationManager.createNotificationChannel(channel);
	        Notification notification = new Notification.Builder(getApplicationContext(), "service")
				.setContentTitle("沢山タイマー")
				.setSmallIcon(R.drawable.ic_launcher_background)
				.setContentText("アプリを開始しました")
				.build();
	        final int NOTIFY_ID = 1;
	        startForeground(NOTIFY_ID, notification);
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
	}

	//----- onDestroy -----
	@Override
	public void onDestroy(){
		super.onDestroy();

		// --- タイマー破棄 ---
		for(int i=0; i<timers.length; i++){
			if (timers[i] != null) {
				timers[i].cancel();
				timers[i] = null;
			}
			// --- 鳴っている音源を止めて破棄 ---
			if (mp[i] != null) {
				mp[i].release();
				mp[i] = null;
			}
		}
		if(timerDsp!=null){
			timerDsp.cancel();
			timerDsp = null;
		}
		// --- ウェイクロックを放しキーガードを戻す ---
		releaseLocks();
	}

	//----- 時間経過時に取ったウェイクロックを放しキーガードを戻す -----
	private void releaseLocks(){
		// The isHeld check matters because releasing a wake lock that is not held throws.
		if(wakelock != null && wakelock.isHeld()){
			wakelock.release();
		}
		if(keylock != null){
			keylock.reenableKeyguard();
		}
	}

	//----- Activity側で呼ばれる関数群 -----
	@Override
	public IBinder onBind(Intent intent) {
		// Only an intent whose action is the IfSvc class name gets the binder; any other bind
		// receives null.
		if(IfSvc.class.getName().equals(intent.getAction())){
			return ifsvc;
		}
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind when a client binds again.
		return true;
	}

	@Override
	public void onRebind(Intent intent){
		//ブランク
	}

	@Override
	public void onStart(Intent intent, int startId){
		//ブランク
	}

	//----- プライベートクラス -----
	//----- 演算用スレッドTimerTask継承クラス -----
	private class OrigTimerTask extends TimerTask{

		/**
		 * Slot index 0 to 5, used for every array and list access in run().
		 */
		private int timerNum = 0;

		//コンストラクタ
		public OrigTimerTask(int num) {
			timerNum = num;
		}

		//runメソッド
		@Override
		public void run(){
			long hour = 0;
			long minute = 0;
			long second = 0;
			int limit = 0;
			int index = 0;

			//カウントがまだ残っているならば残り秒数を減らし、カウント中(1)にする。残っていないか一時停止中ならば、ポーズ中{2)にする
			if(countTime[timerNum] > 0 && timerStopFlg[timerNum] == false){
				countTime[timerNum] = countTime[timerNum] - 1;
				timerStatus[timerNum] = OneTime.STATUS_COUNTING;
			}else{
				timerStatus[timerNum] = OneTime.STATUS_PAUSE;
			}

			//秒から各時間への分解
			hour = countTime[timerNum] / 3600;
			minute = (countTime[timerNum] - (hour * 3600)) / 60;
			second = countTime[timerNum] - (hour * 3600) - (minute * 60);

			//現在時刻文字列生成
			AryTimeTexts.get(timerNum)[HOUR] = "" + hour;
			AryTimeTexts.get(timerNum)[MINUTE] = "" + minute;
			AryTimeTexts.get(timerNum)[SECOND] = "" + second;

			//時刻文字列の補正
			limit = 2 - AryTimeTexts.get(timerNum)[HOUR].length();
			for(index = 0; index < limit; index++){
				AryTimeTexts.get(timerNum)[HOUR] = "0" + AryTimeTexts.get(timerNum)[HOUR];
			}
			limit = 2 - AryTimeTexts.get(timerNum)[MINUTE].length();
			for(index = 0; index < limit; index++){
				AryTimeTexts.get(timerNum)[MINUTE] = "0" + AryTimeTexts.get(timerNum)[MINUTE];
			}
			limit = 2 - AryTimeTexts.get(timerNum)[SECOND].length();
			for(index = 0; index < limit; index++){
				AryTimeTexts.get(timerNum)[SECOND] = "0" + AryTimeTexts.get(timerNum)[SECOND];
			}

			//カウント残存数が0ならばタイマー終了
			if(countTime[timerNum] == 0){
				//タイマーを時間経過ステータスにする 3
				timerStatus[timerNum] = OneTime.STATUS_TIMEUP;
				// Cancelling from inside the task lets this run finish and schedules no further
				// runs.
				timers[timerNum].cancel();
				timers[timerNum] = null;

				//アラーム中でなければアラーム音を鳴らす
				if(soundFlg[timerNum] == false){
					// Each slot plays its own raw sound, chosen by timerNum.
					int[] arySound = {R.raw.sound1, R.raw.sound2,R.raw.sound3,R.raw.sound4,R.raw.sound5,R.raw.sound6};
					mp[timerNum] = MediaPlayer.create(context.getApplicationContext(), arySound[timerNum]);
					mp[timerNum].setLooping(true);
					mp[timerNum].start();
					soundFlg[timerNum] = true;
				}

				//スリープに入ってしまっているならば起動させる
				PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
				// ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it on a
				// little after release. A lock still held from an earlier time-up is released first.
				if(wakelock != null && wakelock.isHeld()){
					wakelock.release();
				}
				wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP
						|PowerManager.ON_AFTER_RELEASE, "manytimer:disableLock");
				wakelock.acquire();

				//キーガードを解除する
				KeyguardManager keymg = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
				// The keyguard lock is created once and reused by every later time-up.
				if(keylock == null){
					keylock = keymg.newKeyguardLock("disableLock");
				}
				keylock.disableKeyguard();

				// forwardFlg comes from the display task; when a callback last reported true,
				// MainActivity is not started.
				if(forwardFlg == false){
					Intent intent = new Intent(context, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	//サービス内起動にはFLAG_ACTIVITY_NEW_TASK必須
					System.gc();
					startActivity(intent);
				}
			}
		}
	}

	//----- 現在状態表示用情報をActyに渡す情報取得のスレッドタイマー -----
	private Timer timerDsp = new Timer();

	//----- 現在状態表示用情報をActyに渡すためのTimerTask継承クラス -----
	private TimerTask taskDsp = new TimerTask(){
		//runメソッド
		@Override
		public void run(){
			boolean flg = false;
			// beginBroadcast must be paired with the finishBroadcast after the loop.
			int count = CallBackList.beginBroadcast();
			for(int i=0; i<count; i++){
				// Sends "0@HH:MM:SS/…" with six groups, then "1@s0/s1/s2/s3/s4/s5", to each
				// callback.
				try{
					//現在稼働状況をActyに送信
					CallBackList.getBroadcastItem(i).access(SENDACTHEADER_DSP+"@"
							+AryTimeTexts.get(0)[HOUR]+":" +AryTimeTexts.get(0)[MINUTE]+":"+AryTimeTexts.get(0)[SECOND]+"/"
							+AryTimeTexts.get(1)[HOUR]+":" +AryTimeTexts.get(1)[MINUTE]+":"+AryTimeTexts.get(1)[SECOND]+"/"
							+AryTimeTexts.get(2)[HOUR]+":" +AryTimeTexts.get(2)[MINUTE]+":"+AryTimeTexts.get(2)[SECOND]+"/"
							+AryTimeTexts.get(3)[HOUR]+":" +AryTimeTexts.get(3)[MINUTE]+":"+AryTimeTexts.get(3)[SECOND]+"/"
							+AryTimeTexts.get(4)[HOUR]+":" +AryTimeTexts.get(4)[MINUTE]+":"+AryTimeTexts.get(4)[SECOND]+"/"
							+AryTimeTexts.get(5)[HOUR]+":" +AryTimeTexts.get(5)[MINUTE]+":"+AryTimeTexts.get(5)[SECOND]);
					//各タイマーのステータスをActyに送信
					CallBackList.getBroadcastItem(i).access(SENDACTHEADER_STATUS+"@"
							+timerStatus[0]+"/"+timerStatus[1]+"/"+timerStatus[2]+"/"+timerStatus[3]+"/"+timerStatus[4]+"/"+timerStatus[5]);
					//Activity側からActivityを前面に出す必要があるか否かを判断
					if(CallBackList.getBroadcastItem(i).getForwardFlg()){
						flg = true;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CallBackList.finishBroadcast();
			// Set only after the loop finishes, so it reflects all callbacks from this broadcast.
			forwardFlg = flg;
		}
	};

	//----- タイマー生成用の領域 -----
	private Timer[] timers = new Timer[6];
	/**
	 * tasks[i] holds the task scheduled on timers[i] by start; timers[i] is null again after
	 * time-up, exit or onDestroy.
	 */
	private OrigTimerTask[] tasks = new OrigTimerTask[6];
}
