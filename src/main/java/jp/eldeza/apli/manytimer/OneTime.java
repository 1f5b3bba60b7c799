/*
 * Holds one timer slot's position, status, hour, minute, second and a push flag, with plain
 * getters and setters. Its STATUS_ constants are the codes MainService writes into timerStatus.
 */
package jp.eldeza.apli.manytimer;

public class OneTime {
	/**
	 * Codes 0 to 3 appear, in slot order, in the "1@" status message.
	 */
	static final int STATUS_READY = 0;
	static final int STATUS_COUNTING = 1;
	static final int STATUS_PAUSE = 2;
	static final int STATUS_TIMEUP = 3;

	public static final String TIMERNUM = "ManyTimer Select Num";
	public static final String SOUNDFLG = "ManyTimer Sound Flag No.";

	private int posNum = 0;
	private int status = STATUS_READY;
	private int hour = 0;
	private int minute = 0;
	private int second = 0;
	private boolean push = false;

	public OneTime(int position, int stat){
		posNum = position;
		status = stat;
	}

	public int getPosNum(){return posNum;}
	public int getStatus(){return status;}
	public int getHour(){return hour;}
	public int getMinute(){return minute;}
	public int getSecond(){return second;}
	public boolean getPush(){return push;}

	public void setPosNum(int num){posNum = num;}
	public void setStatus(int stat){status = stat;}
	public void setHour(int hr){hour = hr;}
	public void setMinute(int min){minute = min;}
	public void setSecond(int sec){second = sec;}
	public void setPush(boolean frag){push = frag;}
}
