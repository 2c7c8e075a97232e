/*
 * Steps through a list of positions on a background thread, posting one index to the handler every
 * 1.5 seconds. Message what 0 carries the index under "index" in its bundle. Message what 1 marks
 * the end, and the loop then exits. mysuspend and myresume pause and wake the loop through this
 * object's monitor. Setting mStop ends it at the next check.
 */
package com.brasavel.capsule.ui.slidingmenu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brasavel.capsule.bean.json.HolderPositionDto;

import java.util.List;

public class PlayerThread extends Thread {
	public volatile boolean suspendFlag = false;
	List<HolderPositionDto> localPositions;
	Handler playhandler;
	public int isCurrentIndex = 0;
	public volatile boolean mStop = false;

	public PlayerThread(List<HolderPositionDto> localPositions,
						Handler playhandler) {
		this.localPositions = localPositions;
		this.playhandler = playhandler;
	}

	public synchronized void mysuspend() {
		suspendFlag = true;
	}

	public synchronized void myresume() {
		suspendFlag = false;
		notify();
	}

	@Override
	public void run() {
		while (!mStop) {
			while (suspendFlag) {
				try {
					synchronized (this) {
						// The flag is re-read under the lock so a myresume between the outer check
						// and wait() is not missed.
						if (suspendFlag) wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (mStop == false) {
				if (localPositions.size() > isCurrentIndex) {
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putInt("index", isCurrentIndex);
					msg.setData(bundle);
					playhandler.sendMessage(msg);
					// At the last index both the index and the end message are sent, and
					// isCurrentIndex stays at that index; an empty list sends only the end
					// message.
					if (localPositions.size() - 1 == isCurrentIndex) {
						playhandler.sendEmptyMessage(1);
						break;
					}
					isCurrentIndex++;
				} else {
					playhandler.sendEmptyMessage(1);
					break;
				}
			}
			try {
				sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
