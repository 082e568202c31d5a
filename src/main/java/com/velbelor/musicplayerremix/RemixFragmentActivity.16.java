/*
 * Keeps a playback position display refreshing. A handler message starts a background task that
 * reads the position from mService, and the task hands that result on the main thread to
 * refreshNow, whose return value goes to queueNextRefresh. A second message shows a dialog that
 * closes the activity. The activity's m_updateCurrentPosTask field tracks the latest task, and the
 * handler holds the activity only weakly.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.util.Log;
import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

public abstract class RemixFragmentActivity extends RemixActivity implements RecognitionListener {
	/**
	 * Gates the error log written when a task cannot be started.
	 */
	private static boolean m_ERROR=true;


	public UpdateCurrentPositionTask m_updateCurrentPosTask;
	public class UpdateCurrentPositionTask extends android.os.AsyncTask<String, Void, Long>
	{


		protected Long doInBackground(String... data) {
			if (mService != null)
			{
				try {
					// Raising the priority is best effort, and any failure is ignored.
					Thread.currentThread().setPriority(Thread.MAX_PRIORITY-1);
				}
				catch (Exception e)
				{

				}
				try {
					return mService.position(false);
				} catch (Exception e) {
					e.printStackTrace();  
				}  
			}
			// Reached when there is no service or the position call threw, so the result is then
			// zero.
			return (long) 0;
		}
		protected void onPostExecute(Long result) {
			try {
				
				// Runs on the main thread after the background read.
				long next = refreshNow(result,false);
				queueNextRefresh(next);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


	}



	static class hHandler extends Handler {
		/**
		 * Weak so a pending message does not keep a finished activity alive; once it is collected,
		 * messages are dropped.
		 */
		private final WeakReference<RemixFragmentActivity> mTarget;
		hHandler(RemixFragmentActivity target) {
			mTarget = new WeakReference<RemixFragmentActivity>(target);
		}

		@Override
		public void handleMessage(Message msg) {
			final RemixFragmentActivity target = mTarget.get();
			if (target == null)
			{
				return;
			}
			switch (msg.what) {
			// refresh the playback position in the background
			case 1:
				// Cancelling first means a newer read replaces any older one still pending.
				if (target.m_updateCurrentPosTask!=null)
				{
					target.m_updateCurrentPosTask.cancel(true);
					target.m_updateCurrentPosTask=null;
				}
				target.m_updateCurrentPosTask = target.new UpdateCurrentPositionTask();

				try
				{
					target.m_updateCurrentPosTask.execute(new String[]{""});
				}
				catch (RejectedExecutionException e)
				{
					if (m_ERROR)
					{
						Log.e("com.velbelor.musicplayerremix:ERROR in "+RemixActivity.m_currentContext.getClass().getSimpleName()+" hHandler HandleMessage (RejectedExecutionException)", e.getMessage(), e);
					}
				}
				break;

			// the media service died: tell the user and close the activity
			case 2:
				new AlertDialog.Builder(target).setTitle(R.string.service_dead_title)
				.setMessage(R.string.service_dead)
				.setPositiveButton(R.string.service_dead_ok,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						target.finish();
					}
				}).setCancelable(false).show();
				break;
			}
		}
	};
}
